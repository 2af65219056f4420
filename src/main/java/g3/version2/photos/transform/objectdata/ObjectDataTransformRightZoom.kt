/*
 * Builds a pan-and-zoom entrance for a photo. init pads the photo's bitmap with mirrored copies
 * into an image twice its size and keeps a plain and a blurred version of that padded image.
 * onDrawBitmap then paints one frame of the effect into a reusable bitmap the size of the photo.
 * Over the first 30% of the frame range, the padded image slides right by half the photo width
 * while the blurred layer on top fades out; over the rest, it shrinks from full size toward 0.7
 * about the centre. Every frame shares the fields that createBitmap fills, so init must run with a
 * non-null bitmapDraw before any draw call.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff

import com.google.android.renderscript.Toolkit

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.TransformCombo
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ObjectDataTransformRightZoom : BaseObjectTransformPhoto() {
    /**
     * Output frame, the same size as the photo; mCanvasDraw draws into it, and this same instance
     * is handed to onDrawSuccess on every frame.
     */
    lateinit var mBmAnim: Bitmap;
    lateinit var mCanvasDraw: Canvas
    lateinit var mMatrixOrigin: Matrix
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    /**
     * mTranX is half the output width and is the length of the slide. mTranY is a quarter of the
     * output height upward and is applied twice per frame, once in resetMatrixOrigin and once in
     * onDrawBitmap.
     */
    var mTranX = 0f;
    var mTranY = 0f;
    /**
     * Overlap in pixels between each mirrored copy and the photo, so no gap shows at the seams.
     */
    val mDxMerge = 2F
    val mDyMerge = 2F

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix();
        createBitmap(itemPhoto);
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix();
        mMatrixOrigin.reset()
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        // With no source bitmap nothing is built, and the lateinit fields stay unset.
        val bitmapDraw = itemPhoto.bitmapDraw ?: return
        val bitmapAnim = Bitmap.createBitmap(
            bitmapDraw.width, bitmapDraw.height, Bitmap.Config.ARGB_8888
        )
        mBmAnim = bitmapAnim;

        val matrixX = Matrix()
        matrixX.preScale(-1f, 1f)
        val bmFlipX = Bitmap.createBitmap(
            bitmapDraw,
            0,
            0,
            bitmapDraw.width,
            bitmapDraw.height,
            matrixX,
            false
        )
        val matrixY = Matrix()
        matrixY.preScale(1f, -1f)
        val bmFlipY = Bitmap.createBitmap(
            bitmapDraw,
            0,
            0,
            bitmapDraw.width,
            bitmapDraw.height,
            matrixY,
            false
        )

        val matrixXY = Matrix()
        matrixXY.preScale(-1f, -1f)
        val bmFlipXY = Bitmap.createBitmap(
            bitmapDraw,
            0,
            0,
            bitmapDraw.width,
            bitmapDraw.height,
            matrixXY,
            false
        )

        // Surround the photo with mirrored copies so that panning does not reveal empty edges
        val dx = bitmapDraw.width / 2F
        // Padding is half the photo on each side, so the canvas is twice the photo in each
        // dimension: a 1000x600 photo gives 2000x1200, with the photo at (500, 300).
        val dy = bitmapDraw.height / 2F
        val newWidth = bitmapDraw.width + 2 * dx
        val newHeight = bitmapDraw.height + 2 * dy

        val bmOScale = Bitmap.createBitmap(
            newWidth.toInt(), newHeight.toInt(), Bitmap.Config.ARGB_8888
        )
        val canvasBg = Canvas(bmOScale)
        val dxBgOrigin = (newWidth - bitmapDraw.width) / 2
        val dyBgOrigin = (newHeight - bitmapDraw.height) / 2
        // Each mirrored copy sits against an edge of the centred photo and reaches 2 px into it.
        // In the example the left copy starts at 500 - 1000 + 2 = -498 and ends at 502, so its
        // outer half falls off the canvas.
        canvasBg.drawBitmap(bmFlipX, dx - bmFlipX.width + mDxMerge, dyBgOrigin, null)
        canvasBg.drawBitmap(bmFlipX, dxBgOrigin + bitmapDraw.width - mDxMerge, dyBgOrigin, null)
        canvasBg.drawBitmap(bmFlipY, dxBgOrigin, dy - bmFlipY.height + mDyMerge, null)
        canvasBg.drawBitmap(bmFlipY, dxBgOrigin, bitmapDraw.height + dyBgOrigin - mDxMerge, null)
        // The four corners use the copy flipped both ways, at the same offsets as the side copies.
        canvasBg.drawBitmap(bmFlipXY, dx - bmFlipX.width + mDxMerge, dy - bmFlipY.height + mDyMerge, null)
        canvasBg.drawBitmap(bmFlipXY, dx - bmFlipX.width + mDxMerge, bitmapDraw.height + dyBgOrigin - mDxMerge, null)
        canvasBg.drawBitmap(
            bmFlipXY,
            dxBgOrigin + bitmapDraw.width - mDxMerge,
            dy - bmFlipY.height + mDyMerge,
            null
        )
        canvasBg.drawBitmap(
            bmFlipXY,
            dxBgOrigin + bitmapDraw.width - mDxMerge,
            bitmapDraw.height + dyBgOrigin - mDxMerge,
            null
        )


        // The photo is drawn last so that it covers the 2 px overlaps of its neighbours.
        canvasBg.drawBitmap(bitmapDraw, dxBgOrigin, dyBgOrigin, null)
        // mBmScaleOrigin keeps this unblurred composite; the blurred layer is made from it with a
        // Toolkit blur of radius 5 followed by RadialBlur.horizontalRadialBlur.
        val bmOriginBlur = bmOScale.copy(bmOScale.config, true);
        val bmOScaleBg =
            RadialBlur.horizontalRadialBlur(
                Toolkit.blur(bmOScale, 5, null), 65, 7,
                1.5f
            )
        val bmOScaleBgCopy = bmOScaleBg.copy(bmOScaleBg.config, true)
        mBmScaleOriginBlur = bmOScaleBgCopy

        mBmScaleOrigin = bmOriginBlur

        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true
        mPaintOriginBlur = Paint()
        mPaintOriginBlur.setAlpha(0xFF)
        mPaintOriginBlur.isFilterBitmap = true


        mTranX = mBmAnim.width / 2.toFloat()
        mTranY = mBmAnim.height * -0.25F
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()

        // In the example, 2000 minus 1000 gives a shift of -1000, so without further translation
        // the view starts at the padded image's x = 1000.
        val dxTransLeft = mBmScaleOrigin.width - mBmAnim.width * 1.0F
        mMatrixOrigin.setTranslate(-1F * dxTransLeft, mTranY)
        return mMatrixOrigin;
    }

    fun clearCanvas(): Canvas {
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
        onDrawSuccess: (bitmap: Bitmap, alpha: Int) -> Unit
    ) {
        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()
        val config = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        pointCurrent = config
        // The first phase is 30% of totalFrame, truncated: frameStart 10 and totalFrame 30 give a
        // first phase ending at frame 19 and a whole range ending at 40.
        val firstEndAnimFrame = frameStart + ((totalFrame / 100F) * 30).toInt()

        val endAnimFrame = frameStart + totalFrame
        var moveScale = 1f

        var moveTransX = mTranX
        var moveAlpha = 255F
        // Outside this range only the cleared canvas is kept, so a transparent frame is delivered.
        if (indexFrame in frameStart..endAnimFrame) {
            if (indexFrame in frameStart..firstEndAnimFrame) {
                // Over the first phase the blurred layer's alpha is taken between 255 and 0, and
                // moveTransX between 0 and mTranX, both with exponential ease-out.
                moveAlpha = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, firstEndAnimFrame, moveAlpha,
                    0F,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
                moveTransX = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, firstEndAnimFrame, 0F,
                    moveTransX,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            } else {
                // In the second phase the blurred layer is hidden and the slide stays at its full
                // mTranX.
                moveAlpha = 0F
                moveScale = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, firstEndAnimFrame, endAnimFrame, 1f,
                    0.7f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            }

            mPaintOriginBlur.setAlpha(moveAlpha.toInt())
            mCanvasDraw.save()
            // The scale pivots on the centre of the passed bitmap, not of mBmAnim.
            mCanvasDraw.scale(
                moveScale,
                moveScale,
                bitmap.width / 2F,
                bitmap.height / 2F
            )
            // Adding mTranY again makes the vertical shift -0.5 × height. At full slide the
            // horizontal shift is -1000 + 500 = -500 in the example, so the photo lands exactly on
            // the output.
            mMatrixOrigin.postTranslate(moveTransX, mTranY)
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            // Skips the blurred draw once it is practically invisible.
            if (moveAlpha > 1)
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)

            mCanvasDraw.restore()
        }

        // The caller's matrix is filled here, not used: translate to the current point, then scale
        // and rotate about the bitmap's centre at that point.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y);
        val zoomXCurrent = valPointCurrent.x + bitmap.width / 2F;
        val zoomYCurrent = valPointCurrent.y + bitmap.height / 2F;
        matrix.postScale(scaleXCurrent, scaleYCurrent, zoomXCurrent, zoomYCurrent);

        matrix.postRotate(rotateCurrent, zoomXCurrent, zoomYCurrent)
        // Closes the save made before moveNone, leaving the canvas state balanced for the next
        // frame.
        mCanvasDraw.restore()

        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }
}
