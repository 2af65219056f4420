/*
 * Renders a sliding transition for one photo, frame by frame. init prepares, once, a strip made of
 * the photo joined on its right by its mirror image, a blurred version of that strip, and a
 * photo-sized output with its own Canvas and Paints. Each onDrawBitmap call clears the output,
 * slides both strips left by an eased offset, and zooms them. It draws the blurred strip over the
 * sharp one with rising alpha, then fills the caller's matrix and passes the output and alpha to
 * the callback.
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

class ObjectDataTransformTrain1 : BaseObjectTransformPhoto() {

    /**
     * Pixels by which the mirrored copy overlaps the photo's right edge, so no transparent column
     * is left at the join.
     */
    val mDxMerge = 2f

    /**
     * Final leftward offset of the strips, set in createBitmap to minus the output width divided
     * by 1.15. A 1150-pixel-wide photo gives -1000.
     */
    var mTranX = 0f

    /**
     * Sharp strip in the top half of a 2W x 2H bitmap; the bottom half stays transparent.
     */
    lateinit var mBmScaleOrigin: Bitmap

    /**
     * The same strip after the Toolkit blur with radius 5 and the horizontal RadialBlur pass. It
     * is drawn over the sharp strip through mPaintOriginBlur.
     */
    lateinit var mBmScaleOriginBlur: Bitmap

    lateinit var mCanvasDraw: Canvas

    lateinit var mBmAnim: Bitmap

    lateinit var mMatrixOrigin: Matrix

    lateinit var mPaintOrigin: Paint

    lateinit var mPaintOriginBlur: Paint

    /**
     * Needs a non-null bitmapDraw before onDrawBitmap is called. Otherwise the lateinit fields
     * stay unset and their first access throws.
     */
    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        itemPhoto.bitmapDraw?.let { bitmapDraw ->
            val bitmapResult = Bitmap.createBitmap(
                bitmapDraw.width,
                bitmapDraw.height,
                Bitmap.Config.ARGB_8888
            )
            mBmAnim = bitmapResult

            //flip horizontal
            val matrixFlipH = Matrix()
            matrixFlipH.preScale(-1f, 1f)
            val bmFlipH = Bitmap.createBitmap(
                bitmapDraw,
                0,
                0,
                bitmapDraw.width,
                bitmapDraw.height,
                matrixFlipH,
                false
            )

            // original on the left, mirrored copy joined on its right
            val bmScale = Bitmap.createBitmap(
                bitmapDraw.width * 2,
                bitmapDraw.height * 2,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bmScale)
            canvas.drawBitmap(
                bitmapDraw,
                0f,
                0f,
                null
            )
            // Drawn after the photo, so the mirror covers the photo's last 2 columns.
            canvas.drawBitmap(
                bmFlipH,
                bitmapDraw.width - mDxMerge,
                0f,
                null
            )

            mBmScaleOrigin = bmScale.copy(bmScale.config, true)

            // blur
            val bmBlur = Toolkit.blur(bmScale, 5, null)

            // horizontal radial blur
            val bmResult = RadialBlur.horizontalRadialBlur(
                bmBlur = bmBlur,
                degree = 65,
                iterationStride = 7,
                speed = 1.5f
            )
            mBmScaleOriginBlur = bmResult.copy(bmResult.config, true)

            mCanvasDraw = Canvas(mBmAnim)
            mPaintOrigin = Paint()
            mPaintOrigin.isFilterBitmap = true

            mPaintOriginBlur = Paint()
            mPaintOriginBlur.alpha = 255
            mPaintOriginBlur.isFilterBitmap = true

            mTranX = (mBmAnim.width.toFloat() / -1.15f)
        }
    }


    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // With zero offset, the strip's top-left sits on the output's origin: the photo fills the
        // output and its mirror starts just past the right edge.
        mMatrixOrigin.setTranslate(0f, 0f)
        return mMatrixOrigin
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
        onDrawSuccess: (Bitmap, Int) -> Unit
    ) {

        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()
        val point = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        pointCurrent = point


        // Truncated half of the range: totalFrame 30 with frameStart 10 gives frameMid 25 and
        // frameEnd 40. Outside 10..40 the output stays cleared.
        val frameMid = frameStart + (totalFrame / 100f * 50).toInt()
        val frameEnd = frameStart + totalFrame

        if (indexFrame in frameStart..frameEnd) {

            val scale: Float
            // Zoom runs from 2.0 to 1.0 over the first half and from 1.0 to 1.10 over the second,
            // meeting at 1.0 at frameMid.
            if (indexFrame in frameStart..frameMid) {
                scale = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameMid,
                    2.0f,
                    1.0f,
                    EasingInterpolator(Ease.QUART_OUT)
                )
            } else {
                scale = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameMid,
                    frameEnd,
                    1.0f,
                    1.10f,
                    EasingInterpolator(Ease.QUART_OUT)
                )
            }

            // Offset and blur alpha both span the whole range rather than its halves, so the slide
            // and the fade happen together.
            val translateOther = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                frameStart,
                frameEnd,
                0f,
                mTranX,
                EasingInterpolator(Ease.EASE_IN_OUT_EXPO)
            )

            val alphaOther = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                frameStart,
                frameEnd,
                0f,
                255f,
                EasingInterpolator(Ease.EASE_IN_OUT_EXPO)
            )

            mPaintOriginBlur.alpha = alphaOther.toInt()

            mCanvasDraw.save()
            if (indexFrame in frameStart..frameMid) {//scale around center
                mCanvasDraw.scale(scale, scale, bitmap.width / 2f, bitmap.height / 2f)
            } else {//scale around right edge
                // With the pivot at the middle of the right edge, a scale above 1 pushes content
                // leftward while that edge stays fixed.
                mCanvasDraw.scale(
                    scale,
                    scale,
                    bitmap.width.toFloat(),
                    bitmap.height / 2f
                )
            }

            //move origin
            mMatrixOrigin.postTranslate(translateOther, 0f)
            // Both bitmaps use the same shifted matrix, so the blurred copy lines up with the
            // sharp one. For a 1150-wide photo at the end of the range, the mirror starts at 1148
            // - 1000 = 148.
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)

            //move blur
            mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)

            mCanvasDraw.restore()

        }


        // Places the photo at valPointCurrent, then scales and rotates it about its own center
        // there.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val centerX = valPointCurrent.x + (bitmap.width / 2f)
        val centerY = valPointCurrent.y + (bitmap.height / 2f)
        matrix.postScale(scaleXCurrent, scaleYCurrent, centerX, centerY)
        matrix.postRotate(rotateCurrent, centerX, centerY)

        // Closes the save made before drawing, so transforms do not build up on the reused canvas.
        mCanvasDraw.restore()


        // mBmAnim is the same bitmap on every call, so the next frame replaces its contents.
        onDrawSuccess(mBmAnim, alphaCurrent)
    }
}
