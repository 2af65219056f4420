/*
 * Renders a swinging pendulum-style transition frame for a photo. init builds an enlarged image
 * once: the photo with mirrored copies of its left half and bottom quarter joined on, plus a
 * blurred version of it. Each onDrawBitmap call then clears one reused output bitmap, rotates the
 * canvas about the top centre, shifts the enlarged image, fades the blurred copy out over it and
 * passes the bitmap to the callback. init must run first, because the lateinit fields are set only
 * there, and only when itemPhoto.bitmapDraw is non-null.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.util.Log

import com.google.android.renderscript.Toolkit

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.TransformCombo
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ObjectDataTransformPendulum2 : BaseObjectTransformPhoto() {

    lateinit var mBmAnim: Bitmap
    lateinit var mMatrixOrigin: Matrix
    lateinit var mCanvasDraw: Canvas
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    var mTransX1 = 0f
    var mTransX2 = 0f
    var mTransY1 = 0f
    /**
     * Mirrored pieces are made 2 px wider or placed 2 px higher, so they overlap the photo by this
     * much at each join.
     */
    val mDyMerge = 2f
    val mDxMerge = 2f

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        val bitmapDraw = itemPhoto.bitmapDraw ?: return
        val bmOut = Bitmap.createBitmap(
            bitmapDraw.width, bitmapDraw.height,
            Bitmap.Config.ARGB_8888
        )
        mBmAnim = bmOut

        val matrix0 = Matrix()
        matrix0.preScale(-1f, 1f)
        // Left half plus mDxMerge, flipped horizontally; a 1000 px wide photo gives a 502 px
        // strip.
        val bmLeft = Bitmap.createBitmap(
            bitmapDraw, 0, 0, (bitmapDraw.width / 2f + mDxMerge).toInt(),
            bitmapDraw.height, matrix0, false
        )
        matrix0.reset()
        matrix0.preScale(1f, -1f)
        // Bottom quarter at full width, flipped vertically; a 1000 px tall photo gives rows
        // 750..999, 250 px tall.
        val bmBottomRight = Bitmap.createBitmap(
            bitmapDraw, 0, bitmapDraw.height - (bitmapDraw.height / 4f).toInt(), bitmapDraw.width,
            (bitmapDraw.height / 4f).toInt(), matrix0, false
        )

        matrix0.reset()
        matrix0.preScale(-1f, -1f)
        // Bottom-left corner flipped both ways, so it lines up under the mirrored left strip.
        val bmBottomLeft = Bitmap.createBitmap(
            bitmapDraw,
            0,
            bitmapDraw.height - (bitmapDraw.height / 4f).toInt(),
            (bitmapDraw.width / 2f + mDxMerge).toInt(),
            (bitmapDraw.height / 4f).toInt(),
            matrix0,
            false
        )

        // The canvas is 1.5 times the photo in each direction: a 1000x1000 photo gives 1500x1500,
        // with the photo at x 500 and the bottom strips starting at y 998.
        val bitmapScale1 = Bitmap.createBitmap(
            bitmapDraw.width + bitmapDraw.width / 2, bitmapDraw.height + bitmapDraw.height / 2,
            Bitmap.Config.ARGB_8888
        )
        val canvasScale1 = Canvas(bitmapScale1)
        canvasScale1.drawBitmap(bmLeft, 0f, 0f, null)
        canvasScale1.drawBitmap(bitmapDraw, bitmapDraw.width / 2f, 0f, null)
        canvasScale1.drawBitmap(bmBottomLeft, 0f, bitmapDraw.height - mDyMerge, null)
        canvasScale1.drawBitmap(
            bmBottomRight,
            bitmapDraw.width / 2f,
            bitmapDraw.height - mDyMerge, null
        )
        mBmScaleOrigin = bitmapScale1.copy(bitmapScale1.config, false)

        // Toolkit.blur with radius 5 runs before the radial pass, and mBmScaleOriginBlur keeps a
        // read-only copy of the result.
        val bitmapScaleBlur = RadialBlur.horizontalRadialBlur(
            Toolkit.blur(bitmapScale1, 5, null), 65, 7, 1.5f
        )
        mBmScaleOriginBlur = bitmapScaleBlur.copy(bitmapScaleBlur.config, false)


        // Canvas
        mCanvasDraw = Canvas(this.mBmAnim)
        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true
        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true

        // Init value
        mTransX1 = -bitmapDraw.width / 4f
        mTransX2 = -bitmapDraw.width / 8f
        mTransY1 = -5f
    }

    /**
     * The base vertical offset is set here, and onDrawBitmap adds mTransY1 again, so the net shift
     * is -10 px.
     */
    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(0f,mTransY1)
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        // CLEAR wipes every pixel, because mBmAnim is reused and would otherwise keep the previous
        // frame.
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }


    fun onDrawBitmap(
        totalFrame: Int,
        frameStart: Int,
        indexFrame: Int,
        bitmap: Bitmap,
        valPointCurrent: PointF,
        matrix: Matrix,
        alphaCurrent: Int,
        scaleXCurrent: Float,
        scaleYCurrent: Float,
        rotateCurrent: Float,
        onDrawSuccess: (imageOut: Bitmap, alpha: Int) -> Unit
    ) {
        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()
        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)

        // With frameStart 0 and totalFrame 100: UP = 60, TOP = 50 and lastFrame = 100. TOP uses
        // integer division, so for 101 frames it is still 50.
        val UP = frameStart + (totalFrame / 100f * 60).toInt()
        val lastFrame = frameStart + totalFrame
        val TOP = frameStart + totalFrame / 2

        var mAlpha = 0f
        var mRotate = 0f
        var mTransX = 0f
        // Outside this range nothing is drawn, and the callback receives a fully transparent
        // bitmap.
        if (indexFrame in frameStart..lastFrame) {
            // The blur fades from 255 to 0 over the first 60% of frames. After that mAlpha stays
            // 0, so the blurred copy is skipped.
            if (indexFrame in frameStart..UP) {
                mAlpha = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, UP,
                    255f, 0f, EasingInterpolator(Ease.SINE_OUT)
                )
            }
            // Frame TOP falls in this first half: the shift eases from 0 to mTransX1 and the angle
            // from -3 to 0. The second half goes on to mTransX2 and +3 degrees.
            if (indexFrame in frameStart..TOP) {
                mTransX = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, TOP,
                    0f, mTransX1, EasingInterpolator(Ease.CIRC_OUT)
                )
                mRotate = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, TOP,
                    -3f, 0f, EasingInterpolator(Ease.CIRC_OUT)
                )
            } else {
                mTransX = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, TOP, lastFrame,
                    mTransX1, mTransX2, EasingInterpolator(Ease.CIRC_IN)
                )
                mRotate = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, TOP, lastFrame,
                    0f, 3f, EasingInterpolator(Ease.CIRC_IN)
                )
            }
            Log.e("TAG", " indexFrame $indexFrame - frameStart $frameStart - halfMaxFrame $TOP - maxFrame $lastFrame")
            Log.e("TAG", "2 mTransX $mTransX - mRotate $mRotate")

            mPaintOriginBlur.alpha = mAlpha.toInt()
            mCanvasDraw.save()
            // The pivot is the top centre of the passed bitmap, so the image swings from its top
            // edge.
            mCanvasDraw.rotate(mRotate, (bitmap.width / 2f), 0f)
            mMatrixOrigin.postTranslate(mTransX, mTransY1)
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            // An alpha of 1 or below would barely show, so the blurred draw is skipped.
            if (mAlpha > 1) {
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }
            mCanvasDraw.restore()
        }

        // The caller's matrix is only filled in here, not used for drawing: it translates to the
        // point, then scales and rotates about the bitmap centre.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val px = valPointCurrent.x + (bitmap.width / 2f)
        val py = valPointCurrent.y + (bitmap.height / 2f)
        matrix.postScale(scaleXCurrent, scaleYCurrent, px, py)
        matrix.postRotate(rotateCurrent, px, py)
        // This pairs with the save before moveNone, so the canvas state is reset for the next
        // call.
        mCanvasDraw.restore()
        // The same mBmAnim object is passed every time, so the next call overwrites its contents.
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }
}
