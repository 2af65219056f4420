/*
 * Renders a pan-left photo transition, one frame at a time, into a reusable bitmap. init builds a
 * canvas for each photo that surrounds the photo with mirrored copies, plus a blurred version of
 * that padded image. onDrawBitmap clears the shared animation bitmap and draws the padded image
 * scaled about a pivot that slides left. It lays the blur over it with fading alpha and passes the
 * bitmap to the callback. The lateinit bitmaps, paints, canvas and matrix are shared across
 * frames, so init must succeed before any frame is drawn.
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

class ObjectDataTransformPanLeft : BaseObjectTransformPhoto() {
    var mTranX = 0f
    var mTranY = 0f

    /**
     * Pixel overlap between each mirrored tile and the neighbouring image, so that tiles meet
     * without a transparent seam.
     */
    val mDxMerge = 2.0f
    val mDyMerge = 2.0f

    /**
     * Wraps mBmAnim, so every frame draws into the same bitmap and the callback gets the same
     * object each time.
     */
    lateinit var mCanvasDraw: Canvas
    lateinit var mPaintOriginBlur: Paint
    lateinit var mPaintOrigin: Paint

    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mBmScaleOrigin: Bitmap

    lateinit var mMatrixOrigin: Matrix


    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        // Without a bitmapDraw nothing is created, and every lateinit field stays unset, so a
        // later onDrawBitmap throws UninitializedPropertyAccessException.
        val bitmapDraw = itemPhoto.bitmapDraw ?: return

        mBmAnim =
            Bitmap.createBitmap(bitmapDraw.width, bitmapDraw.height, Bitmap.Config.ARGB_8888)

        // Horizontally mirrored copy
        val matrix = Matrix()
        matrix.preScale(-1.0f, 1.0f)
        val x =
            Bitmap.createBitmap(
                bitmapDraw,
                0,
                0,
                bitmapDraw.width,
                bitmapDraw.height,
                matrix,
                false
            )

        // Vertically mirrored copy
        val matrix1 = Matrix()
        matrix1.preScale(1.0f, -1.0f)
        val x1 =
            Bitmap.createBitmap(
                bitmapDraw,
                0,
                0,
                bitmapDraw.width,
                bitmapDraw.height,
                matrix1,
                false
            )

        // Copy mirrored on both axes
        val matrix2 = Matrix()
        matrix2.preScale(-1.0f, -1.0f)
        val x2 =
            Bitmap.createBitmap(
                bitmapDraw,
                0,
                0,
                bitmapDraw.width,
                bitmapDraw.height,
                matrix2,
                false
            )

        // Surround the original with mirrored tiles so the scaled pan never shows empty edges
        val dw = bitmapDraw.width / 2.0f
        // The padded canvas is twice the photo on each axis. For a 400x300 photo, dw=200 and
        // dh=150, the canvas is 800x600 and the original sits at (200,150).
        val dh = bitmapDraw.height / 2.0f
        val newWidth = bitmapDraw.width + 2 * dw
        val newHeight = bitmapDraw.height + 2 * dh
        val newbmp = Bitmap.createBitmap(newWidth.toInt(), newHeight.toInt(), Bitmap.Config.ARGB_8888)
        val cv = Canvas(newbmp)
        val dx = (newWidth - bitmapDraw.width) / 2.0f
        val dy = (newHeight - bitmapDraw.height) / 2.0f
        // The left tile lands at 200-400+2 = -198, so its right edge at 202 overlaps the original,
        // which spans 200..600, by mDxMerge. The right tile starts at 598, also overlapping by 2.
        cv.drawBitmap(x, dw - x.width + mDxMerge, dy, null)
        cv.drawBitmap(x, bitmapDraw.width + dx - mDxMerge, dy, null)
        cv.drawBitmap(x1, dx, dh - x1.height + mDyMerge, null)
        cv.drawBitmap(x1, dx, bitmapDraw.height + dy - mDxMerge, null)
        // The four doubly mirrored copies fill the corners, offset on both axes the same way as
        // the side tiles.
        cv.drawBitmap(x2, dw - x.width + mDxMerge, dh - x1.height + mDyMerge, null)
        cv.drawBitmap(x2, dw - x.width + mDxMerge, bitmapDraw.height + dy - mDxMerge, null)
        cv.drawBitmap(x2, bitmapDraw.width + dx - mDxMerge, dh - x1.height + mDyMerge, null)
        cv.drawBitmap(x2, bitmapDraw.width + dx - mDxMerge, bitmapDraw.height + dy - mDxMerge, null)
        // Drawn last so the original covers the overlap strips of the mirrored tiles.
        cv.drawBitmap(bitmapDraw, dx, dy, null)

        mBmScaleOrigin = newbmp!!.copy(newbmp.config, true)

        // Toolkit.blur with radius 5 softens the padded image before the radial pass. The result
        // is laid over the sharp copy early in the transition.
        val mBmScaleOriginBlurOld = RadialBlur.horizontalRadialBlur(
            Toolkit.blur(newbmp, 5, null),
            65,
            7,
            1.5f
        )
        mBmScaleOriginBlur =
            mBmScaleOriginBlurOld!!.copy(mBmScaleOriginBlurOld.config, true)

        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true

        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true

        mTranX = mBmAnim.width / 2.0f
        // Minus half the height; resetMatrixOrigin uses it as the vertical shift.
        mTranY = mBmAnim.height * -0.5f
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // Shifting by half the photo size on each axis moves the original region of the padded
        // image, at (w/2,h/2), to the origin of mBmAnim. The mirrored border then lies just
        // outside the visible bitmap unless the canvas scale pulls it in.
        mMatrixOrigin.setTranslate(mBmAnim.width / -2.0f, mTranY)
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        // CLEAR wipes pixels to transparent; mBmAnim is reused, so without this each frame would
        // stack on the last.
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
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
        val mMatrixOrigin = resetMatrixOrigin()
        val mCanvasDraw = clearCanvas()
        mCanvasDraw.save()
        pointCurrent = TransformCombo.moveNone(
                mBmAnim,
                mCanvasDraw
            )

        // The blur fades out over the first 70% of the frame range
        val iDx = totalFrame / 100.0f * 70
        val iDxRange = frameStart + iDx.toInt()
        val iFrameEnd = frameStart + totalFrame
        if (frameStart <= indexFrame && indexFrame <= iFrameEnd) {
            var alpha = 0f
            if (frameStart in frameStart..indexFrame && indexFrame in indexFrame..iDxRange) {
                // Alpha falls from 255 to 0 over frameStart..iDxRange with an exponential
                // ease-out, so most of the fade happens in the first few frames.
                alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    iDxRange,
                    255f,
                    0f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            }
            // Scale grows linearly from 0.7 to 1.5 over the whole range. While it is below 1, the
            // mirrored border shows around the photo.
            val scale = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                frameStart,
                iFrameEnd,
                0.7f,
                1.5f,
                EasingInterpolator(Ease.LINEAR)
            )

            // The scale pivot slides linearly from the right edge to a quarter of the width, so
            // the zoom centre drifts leftward as the image grows.
            val pX = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                frameStart,
                iFrameEnd,
                bitmap.width.toFloat(),
                bitmap.width * 0.25f,
                EasingInterpolator(Ease.LINEAR)
            )

            mPaintOriginBlur.setAlpha(alpha.toInt())

            mCanvasDraw.save()
            mCanvasDraw.scale(scale, scale, pX, bitmap.height / 2.0f)
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            // The blur draw is skipped once alpha reaches 1 or less, where it would be almost
            // invisible.
            if (alpha > 1f) {
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }
            mCanvasDraw.restore()
        }
        // Fills the caller's matrix with a translate to valPointCurrent, then scale and rotate
        // about the photo's centre at that point. It is not applied to mCanvasDraw here.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val pointCentreScaleRotate = PointF(
            valPointCurrent.x + bitmap.width / 2.0f,
            valPointCurrent.y + bitmap.height / 2.0f
        )
        matrix.postScale(
            scaleXCurrent,
            scaleYCurrent,
            pointCentreScaleRotate.x,
            pointCentreScaleRotate.y
        )

        matrix.postRotate(
            rotateCurrent,
            pointCentreScaleRotate.x,
            pointCentreScaleRotate.y
        )

        // Balances the save made right after clearing, before mBmAnim goes to onDrawSuccess.
        mCanvasDraw.restore()
        onDrawSuccess(mBmAnim, alphaCurrent)
    }


}
