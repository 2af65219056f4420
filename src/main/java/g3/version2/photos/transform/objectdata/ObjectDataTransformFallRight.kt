/*
 * Builds a sliding, blurring transition for a photo. init first assembles a double-size mosaic of
 * the photo next to mirrored copies of itself, plus a blurred version of that mosaic. Each
 * onDrawBitmap call then draws a photo-sized window of both mosaics into mBmAnim and hands the
 * result to the callback. In the first half of the frame range the window slides vertically onto
 * the original while the blur fades out. In the second half it slides sideways toward the
 * horizontally mirrored copy while the blur fades back in.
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

class ObjectDataTransformFallRight : BaseObjectTransformPhoto() {

    /**
     * Photo-sized output that every frame is cleared and redrawn into through mCanvasDraw, then
     * passed to onDrawSuccess.
     */
    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mMatrixOrigin: Matrix
    lateinit var mCanvasDraw: Canvas

    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint

    var mTranX: Float = 0f
    var mTranY: Float = 0f

    /**
     * Pixel overlap between the mirrored copies and the original in the mosaic; the original is
     * drawn last, so it covers the overlapping strip.
     */
    val mDxMerge: Float = 2f
    val mDyMerge: Float = mDxMerge

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        // When there is no bitmapDraw, nothing is built and the lateinit fields stay unset, so
        // onDrawBitmap must not be called for such a photo.
        val bmItem = itemPhoto.bitmapDraw ?: return

        mBmAnim =
            Bitmap.createBitmap(bmItem.width, bmItem.height, Bitmap.Config.ARGB_8888)

        /**
         * Merge
         */
        var matrix = Matrix()
        matrix.preScale(-1f, 1f)
        val bitmapFlipHorizontal = Bitmap.createBitmap(
            bmItem, 0, 0, bmItem.width, bmItem.height, matrix, false
        )
        matrix = Matrix()
        matrix.preScale(1f, -1f)
        val bitmapFlipVertical = Bitmap.createBitmap(
            bmItem, 0, 0, bmItem.width, bmItem.height, matrix, false
        )

        // Mosaic of size 2w×2h: the horizontal flip sits top-left at x=2, the original sits
        // top-right, and the vertical flip sits bottom-right at y=h-2. The bottom-left quarter
        // stays transparent.
        val bitmap = Bitmap.createBitmap(
            (bmItem.width * 2f).toInt(),
            (bmItem.height * 2f).toInt(),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        canvas.drawBitmap(bitmapFlipHorizontal, mDxMerge, 0f, null)
        canvas.drawBitmap(
            bitmapFlipVertical,
            bmItem.width.toFloat(),
            bmItem.height - mDyMerge,
            null
        )
        canvas.drawBitmap(bmItem, bmItem.width.toFloat(), 0f, null)


        // The sharp mosaic is copied before blurring, so mBmScaleOrigin keeps the unblurred
        // pixels.
        mBmScaleOrigin = bitmap.copy(bitmap.config, true)
        val blurred = Toolkit.blur(bitmap, 5)
        val bitmapBlurRadius = RadialBlur.horizontalRadialBlur(blurred, 65, 7, 1.5f)
        mBmScaleOriginBlur = bitmapBlurRadius.copy(bitmapBlurRadius.config, true)

        mCanvasDraw = Canvas(mBmAnim)

        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true

        mPaintOriginBlur = Paint()
        mPaintOriginBlur.setAlpha(255)
        mPaintOriginBlur.isFilterBitmap = true

        // With the mosaic shifted by -w, the w×h output shows its right column; shifting by -h/2
        // starts the view halfway between the original and its vertical flip.
        mTranX = mBmAnim.width / (-1f)
        mTranY = mBmAnim.height / (-2f)
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(0f, 0f)
        return mMatrixOrigin
    }

    /**
     * Clear (void) canvas
     */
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
        onDrawSuccess: (bm: Bitmap, alpha: Int) -> Unit
    ) {

        // Reuses mMatrixOrigin, so the postTranslate below always starts from identity.
        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()
        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)


        val frameEnd = frameStart + totalFrame
        // Midpoint of the range; for example, frameStart 10 and totalFrame 30 give frameHalf 25
        // and frameEnd 40. Frame 25 still takes the first branch.
        val frameHalf = frameStart + (totalFrame / 100f * 50).toInt()

        if (indexFrame in frameStart..frameEnd) {
            // First half: slide down while the blur fades out; second half: slide right while the blur fades in
            val alpha: Float
            val dT: Float
            val x: Float
            if (frameStart <= indexFrame && indexFrame <= frameHalf) {
                alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameHalf,
                    255f,
                    0f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
                dT = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameHalf,
                    mTranY,
                    0f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
                // The horizontal offset stays fixed at -w while only the vertical offset moves
                // from -h/2 to 0.
                x = mTranX
            } else {
                alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameHalf,
                    frameEnd,
                    0f,
                    255f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
                dT = 0f
                // The offset moves from -w to -0.55w, so the mosaic shifts right and the left
                // mirrored copy enters from the left edge.
                x = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameHalf,
                    frameEnd,
                    mTranX,
                    mTranX * (0.55f),
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            }
            mPaintOriginBlur.alpha = alpha.toInt()
            mCanvasDraw.save()
            mMatrixOrigin.postTranslate(x, dT)
            mCanvasDraw.drawBitmap(
                mBmScaleOrigin, mMatrixOrigin, mPaintOrigin
            )
            // The blurred mosaic is drawn over the sharp one with the same matrix, so its alpha
            // alone sets how blurred the frame looks.
            mCanvasDraw.drawBitmap(
                mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur
            )
            mCanvasDraw.restore()
        }
        // These steps only fill the caller's matrix: a translation to valPointCurrent, then scale
        // and rotation about the centre of the given bitmap. They do not touch mCanvasDraw.
        matrix.setTranslate(
            valPointCurrent.x,
            valPointCurrent.y
        )
        matrix.postScale(
            scaleXCurrent, scaleYCurrent,
            valPointCurrent.x + bitmap.width / (2f),
            valPointCurrent.y + bitmap.height / (2f)
        )
        matrix.postRotate(
            rotateCurrent,
            valPointCurrent.x + bitmap.width / (2f),
            valPointCurrent.y + bitmap.height / (2f)
        )
        // Pairs with the save made right after clearing.
        mCanvasDraw.restore()

        onDrawSuccess(mBmAnim, alphaCurrent)
    }
}
