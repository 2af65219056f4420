/*
 * Builds an oversized backdrop of the photo surrounded by mirrored copies, then swings it like a
 * pendulum to animate a frame. init() must run first: it fills the lateinit bitmaps, canvas and
 * paints that onDrawBitmap reads. Each frame, onDrawBitmap clears the shared mBmAnim, rotates the
 * canvas about the photo's bottom or top edge, and draws the sharp backdrop with a fading blurred
 * copy over it. It then hands mBmAnim to the callback. The same output bitmap is reused for every
 * frame.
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

class ObjectDataTransformPirateShip1 : BaseObjectTransformPhoto() {
    /**
     * Output frame with the same size as the source photo. It is redrawn in place on every call,
     * so callers get the same object each time.
     */
    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mMatrixOrigin: Matrix
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    /**
     * Each neighbouring tile overlaps by this many pixels (2 per step), which hides seams at tile
     * edges when the backdrop is rotated and filtered.
     */
    val mDxMerge = 2f
    val mDyMerge = 2f

    /**
     * If itemPhoto.bitmapDraw is null, createBitmap returns early and the lateinit fields stay
     * unset. Any later onDrawBitmap call then throws UninitializedPropertyAccessException.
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

        val bitmapOrigin = itemPhoto.bitmapDraw ?: return

        mBmAnim = Bitmap.createBitmap(
            bitmapOrigin.width,
            bitmapOrigin.height, Bitmap.Config.ARGB_8888
        )

        // Horizontal, vertical and double flips are made so each tile's edges mirror its
        // neighbour's edges, giving a continuous surface around the photo.
        val matrixHorizontal = Matrix()
        matrixHorizontal.preScale(-1f, 1f)
        val bitmapHorizontal = Bitmap.createBitmap(
            bitmapOrigin, 0, 0,
            bitmapOrigin.width, bitmapOrigin.height, matrixHorizontal, false
        )

        val matrixVertical = Matrix()
        matrixVertical.preScale(1f, -1f)
        val bitmapVertical = Bitmap.createBitmap(
            bitmapOrigin, 0, 0,
            bitmapOrigin.width, bitmapOrigin.height, matrixVertical, false
        )

        val matrixBoth = Matrix()
        matrixBoth.preScale(-1f, -1f)
        val bitmapBoth = Bitmap.createBitmap(
            bitmapOrigin, 0, 0,
            bitmapOrigin.width, bitmapOrigin.height, matrixBoth, false
        )
        // Tile the photo and its mirrored copies over a 4x2 sized bitmap
        val bitmapScale = Bitmap.createBitmap(
            bitmapOrigin.width * 4,
            bitmapOrigin.height * 2, Bitmap.Config.ARGB_8888
        )
        val canvasScale = Canvas(bitmapScale)
        // The top row uses flipped copies. Column left edges are -w/2+4, w/2+2, 1.5w, 2.5w-2 and
        // 3.5w-4, so each pair of adjacent tiles overlaps by 2 px. Within each row the centre
        // column is drawn last, so it sits on top.
        canvasScale.drawBitmap(
            bitmapVertical,
            bitmapOrigin.width / -2f + 2 * mDxMerge,
            bitmapOrigin.height / -2f + mDyMerge,
            null
        )
        canvasScale.drawBitmap(
            bitmapBoth,
            bitmapOrigin.width / 2f + mDxMerge,
            bitmapOrigin.height / -2f + mDyMerge,
            null
        )
        canvasScale.drawBitmap(
            bitmapVertical,
            bitmapOrigin.width * 3f + bitmapOrigin.width / 2f - 2 * mDxMerge,
            bitmapOrigin.height / -2f + mDyMerge,
            null
        )
        canvasScale.drawBitmap(
            bitmapBoth,
            bitmapOrigin.width * 2f + bitmapOrigin.width / 2f - mDxMerge,
            bitmapOrigin.height / -2f + mDyMerge,
            null
        )
        canvasScale.drawBitmap(
            bitmapVertical,
            bitmapOrigin.width + bitmapOrigin.width / 2f,
            bitmapOrigin.height / -2f + mDyMerge,
            null
        )

        // The bottom row starts at 1.5h-2, which overlaps the middle row (h/2 to 1.5h) by 2 px.
        canvasScale.drawBitmap(
            bitmapVertical,
            bitmapOrigin.width / -2f + 2 * mDxMerge,
            bitmapOrigin.height * 1.5f - mDyMerge,
            null
        )
        canvasScale.drawBitmap(
            bitmapBoth,
            bitmapOrigin.width / 2f + mDxMerge,
            bitmapOrigin.height * 1.5f - mDyMerge,
            null
        )
        canvasScale.drawBitmap(
            bitmapVertical,
            bitmapOrigin.width * 3f + bitmapOrigin.width / 2f - 2 * mDxMerge,
            bitmapOrigin.height * 1.5f - mDyMerge,
            null
        )
        canvasScale.drawBitmap(
            bitmapBoth,
            bitmapOrigin.width * 2f + bitmapOrigin.width / 2f - mDxMerge,
            bitmapOrigin.height * 1.5f - mDyMerge,
            null
        )
        canvasScale.drawBitmap(
            bitmapVertical,
            bitmapOrigin.width + bitmapOrigin.width / 2f,
            bitmapOrigin.height * 1.5f - mDyMerge,
            null
        )

        // The middle row is drawn after both outer rows so it wins at the overlaps. The unflipped
        // photo at (1.5w, h/2) is the tile that lines up exactly with the output frame.
        canvasScale.drawBitmap(
            bitmapOrigin,
            bitmapOrigin.width / -2f + 2 * mDxMerge,
            bitmapOrigin.height / 2f,
            null
        )
        canvasScale.drawBitmap(
            bitmapHorizontal,
            bitmapOrigin.width / 2f + mDxMerge,
            bitmapOrigin.height / 2f,
            null
        )
        canvasScale.drawBitmap(
            bitmapOrigin,
            bitmapOrigin.width * 3f + bitmapOrigin.width / 2f - 2 * mDxMerge,
            bitmapOrigin.height / 2f,
            null
        )
        canvasScale.drawBitmap(
            bitmapHorizontal,
            bitmapOrigin.width * 2f + bitmapOrigin.width / 2f - mDxMerge,
            bitmapOrigin.height / 2f,
            null
        )
        canvasScale.drawBitmap(
            bitmapOrigin,
            bitmapOrigin.width + bitmapOrigin.width / 2f,
            bitmapOrigin.height / 2f,
            null
        )

        // Both backdrops are stored as mutable copies. Toolkit.blur with radius 10 and a null
        // restriction blurs the whole tiled bitmap.
        mBmScaleOrigin = bitmapScale.copy(bitmapScale.config, true)
        val bitmapScaleBlur = Toolkit.blur(bitmapScale, 10, null)
        mBmScaleOriginBlur = bitmapScaleBlur.copy(bitmapScaleBlur.config, true)

        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true
        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // Shifts the 4w x 2h backdrop by (-1.5w, -h/2). For example, the centre photo drawn at
        // (1.5w, h/2) lands at (0, 0), so the unrotated frame shows the plain photo and the
        // mirrored tiles lie outside it.
        mMatrixOrigin.setTranslate(mBmAnim.width * -1.5f, mBmAnim.height / -2f)
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    /**
     * The caller's matrix is overwritten in place: it is translated to valPointCurrent, then
     * scaled and rotated about the centre of the passed bitmap at that point. It does not affect
     * what is drawn into mBmAnim here.
     */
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
        val matrixOrigin = resetMatrixOrigin()

        val canvas = clearCanvas()
        canvas.save()
        pointCurrent = TransformCombo.moveNone(mBmAnim, canvas)
        // Derives the quarter marks of the effect. For example, with totalFrame=40 and
        // frameStart=10: percent=0.4, frame1Per4=20, frameCenter=30, frame3Per4=40 and
        // frameEnd=50.
        val percent = totalFrame / 100f
        val frameCenter = frameStart + (50 * percent).toInt()
        val frame1Per4 = frameStart + (25 * percent).toInt()
        val frame3Per4 = frameStart + (75 * percent).toInt()
        val frameEnd = frameStart + totalFrame
        // For frames outside frameStart..frameEnd, the cleared (fully transparent) mBmAnim is
        // still passed to the callback.
        if (frameStart <= indexFrame && indexFrame <= frameEnd) {
            // Blur opacity uses the range 255 to 0 over the first quarter, stays 0 through the
            // middle half, and uses 0 to 255 over the last quarter. Because of the when order,
            // frame1Per4 itself takes the first branch.
            val alphaBlur =
                when {
                    (frameStart <= indexFrame && indexFrame <= frame1Per4) -> BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        frame1Per4,
                        255f,
                        0f,
                        EasingInterpolator(Ease.EASE_OUT_EXPO)
                    )

                    (frame1Per4 <= indexFrame && indexFrame <= frame3Per4) -> 0f

                    else -> BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frame3Per4,
                        frameEnd,
                        0f,
                        255f,
                        EasingInterpolator(Ease.EASE_OUT_EXPO)
                    )
                }
            // The swing angle uses the range 75 to 0 up to frameCenter with cubic-out easing, then
            // 0 to 75 with cubic-in easing. So the photo arrives tilted, settles, and tilts away
            // again.
            val rotate = when {
                (frameStart <= indexFrame && indexFrame <= frameCenter) -> BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameCenter,
                    75f,
                    0f,
                    EasingInterpolator(Ease.CUBIC_OUT)
                )

                else -> BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameCenter,
                    frameEnd,
                    0f,
                    75f,
                    EasingInterpolator(Ease.CUBIC_IN)
                )
            }

            mPaintOriginBlur.alpha = alphaBlur.toInt()
            canvas.save()
            // The first half pivots about the bottom-centre of the passed bitmap and the second
            // half about its top-centre. The same positive angle therefore swings the photo in
            // from one side and out past the other.
            if (frameStart <= indexFrame && indexFrame <= frameCenter) {
                canvas.rotate(rotate, bitmap.width / 2f, bitmap.height.toFloat())
            } else {
                canvas.rotate(rotate, bitmap.width / 2f, 0f)
            }
            canvas.drawBitmap(mBmScaleOrigin, matrixOrigin, mPaintOrigin)
            // The blurred layer is skipped during the middle half, when its alpha is 0.
            if (alphaBlur > 0) {
                canvas.drawBitmap(mBmScaleOriginBlur, matrixOrigin, mPaintOriginBlur)
            }
            // This restore matches the inner save, and the one below matches the save taken right
            // after clearing. Every draw path leaves the canvas balanced.
            canvas.restore()
        }
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val xCenter = valPointCurrent.x + bitmap.width / 2f
        val yCenter = valPointCurrent.y + bitmap.height / 2f
        matrix.postScale(scaleXCurrent, scaleYCurrent, xCenter, yCenter)
        matrix.postRotate(rotateCurrent, xCenter, yCenter)

        canvas.restore()
        // Passes alphaCurrent through unchanged. This method sets only the blur paint's alpha,
        // never the output's.
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }
}
