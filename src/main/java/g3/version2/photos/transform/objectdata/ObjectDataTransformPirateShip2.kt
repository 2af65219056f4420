/*
 * Builds a "pirate ship" swing transition for one photo. `init` runs first and prepares a 4w x 2h
 * mirrored mosaic of the photo, plus a blurred copy of it. After that, each call to `onDrawBitmap`
 * clears the reusable output bitmap `mBmAnim` and draws the mosaic through `mMatrixOrigin`, so the
 * centre tile lines up with the output. The mosaic is rotated about a top or bottom pivot, and the
 * blur is faded over it by frame. The method then fills the caller's matrix with position, scale
 * and rotation and hands `mBmAnim` to the callback.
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

/**
 * All `lateinit` bitmaps, canvas and paints are set only by `createBitmap`, so `onDrawBitmap`
 * requires a prior `init` with a non-null `bitmapDraw`.
 */
class ObjectDataTransformPirateShip2() : BaseObjectTransformPhoto() {
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    /**
     * Output bitmap, sized like the source photo; the same instance is cleared and redrawn on
     * every frame.
     */
    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mMatrixOrigin: Matrix
    /**
     * Pixel nudges applied to mosaic tiles so neighbouring tiles overlap slightly instead of
     * leaving seams.
     */
    val mDxMerge = 2f
    val mDyMerge = 2f

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        // With no source bitmap this returns early, leaving every `lateinit` property except
        // `mMatrixOrigin` unassigned.
        val bmDraw = itemPhoto.bitmapDraw ?: return
        mBmAnim = Bitmap.createBitmap(bmDraw.width, bmDraw.height, Bitmap.Config.ARGB_8888)

        val matrixFlipX = Matrix().apply { preScale(-1f, 1f) }
        val flipHorizontal: Bitmap = Bitmap.createBitmap(bmDraw, 0, 0, bmDraw.width, bmDraw.height, matrixFlipX, false)

        val matrixFlipY = Matrix().apply { preScale(1f, -1f) }
        val flipVertical: Bitmap = Bitmap.createBitmap(bmDraw, 0, 0, bmDraw.width, bmDraw.height, matrixFlipY, false)

        val matrixFlipXY = Matrix().apply { preScale(-1f, -1f) }
        val flipBoth: Bitmap = Bitmap.createBitmap(bmDraw, 0, 0, bmDraw.width, bmDraw.height, matrixFlipXY, false)

        // Mosaic canvas: with w=100, h=80 it is 400x160, enough for tiles to fill the corners when
        // rotated up to 75 degrees.
        val bmMergeScale = Bitmap.createBitmap(
            bmDraw.width * 4,
            bmDraw.height * 2,
            Bitmap.Config.ARGB_8888
        )

        val canvasMerge = Canvas(bmMergeScale)

        // Tiles start half a tile off-canvas, so with w=100 the columns sit at -50, 50, 150, 250
        // and 350. The unflipped columns at -50, 150 and 350 alternate with horizontally mirrored
        // ones, and rows above and below the middle row are flipped vertically.
        var xDraw: Float = -1f * bmDraw.width / 2f
        var yDraw: Float = -1f * bmDraw.height / 2f

        //region draw row 1 merge
        // vertical left
        canvasMerge.drawBitmap(flipVertical, xDraw + mDxMerge * 2f, yDraw + mDyMerge, null)
        // both right
        canvasMerge.drawBitmap(flipBoth, xDraw + bmDraw.width + mDxMerge, yDraw + mDyMerge, null)
        // vertical left
        canvasMerge.drawBitmap(flipVertical, xDraw + 4f * bmDraw.width - mDxMerge * 2f, yDraw + mDyMerge, null)
        // both right
        canvasMerge.drawBitmap(flipBoth, xDraw + 3f * bmDraw.width - mDxMerge, yDraw + mDyMerge, null)
        // vertical left
        canvasMerge.drawBitmap(flipVertical, xDraw + 2f * bmDraw.width, yDraw + mDyMerge, null)
        //endregion

        //region draw row 2 merge
        yDraw = bmDraw.height * 1.5f
        // vertical left
        canvasMerge.drawBitmap(flipVertical, xDraw + mDxMerge * 2f, yDraw - mDyMerge, null)
        // both right
        canvasMerge.drawBitmap(flipBoth, xDraw + bmDraw.width + mDxMerge, yDraw - mDyMerge, null)
        // vertical left
        canvasMerge.drawBitmap(flipVertical, xDraw + 4f * bmDraw.width - mDxMerge * 2f, yDraw - mDyMerge, null)
        // both right
        canvasMerge.drawBitmap(flipBoth, xDraw + 3f * bmDraw.width - mDxMerge, yDraw - mDyMerge, null)
        // vertical left
        canvasMerge.drawBitmap(flipVertical, xDraw + 2f * bmDraw.width, yDraw - mDyMerge, null)
        //endregion

        //region draw row 3 merge
        yDraw = -1f * bmDraw.height / 2f + bmDraw.height
        // orig
        canvasMerge.drawBitmap(bmDraw, xDraw + mDxMerge * 2f, yDraw, null)
        // flip right
        canvasMerge.drawBitmap(flipHorizontal, xDraw + bmDraw.width + mDxMerge, yDraw, null)
        // orig
        canvasMerge.drawBitmap(bmDraw, xDraw + 4f * bmDraw.width - 2f * mDxMerge, yDraw, null)
        // flip right
        canvasMerge.drawBitmap(flipHorizontal, xDraw + 3f * bmDraw.width - mDxMerge, yDraw, null)
        // orig
        canvasMerge.drawBitmap(bmDraw, xDraw + 2f * bmDraw.width, yDraw, null)
        //endregion

        mBmScaleOrigin = bmMergeScale.copy(bmMergeScale.config, true)
        // Radius 10 blur of the whole mosaic; copying to a mutable bitmap happens for both layers.
        mBmScaleOriginBlur = Toolkit.blur(bmMergeScale, 10, null).let { it.copy(it.config, true) }
        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint().apply { isFilterBitmap = true }
        mPaintOriginBlur = Paint().apply { alpha = 255; isFilterBitmap = true }
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // With w=100, h=80 this shifts the mosaic by (-150, -40). Mosaic point (150, 40), the
        // top-left of the centre unflipped tile, then lands at (0, 0), so an unrotated frame shows
        // exactly the original photo.
        mMatrixOrigin.setTranslate(-1.5f * mBmAnim.width, -1f * mBmAnim.height / 2f)
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        // CLEAR mode wipes `mBmAnim` to fully transparent pixels, so nothing from the previous
        // frame survives.
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    // valPointCurrent: value point qua cac frame
    // w,h,x,y,scaleX, scaleY, matrix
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
        onDrawSuccess: (bitmap: Bitmap, alpha: Int) -> Unit) {
        // reset all
        resetMatrixOrigin()
        clearCanvas()

        val canvas = mCanvasDraw
        canvas.save()
        // Phase marks are truncated to ints. With totalFrame=40 and frameStart=10, percentDivide
        // is 0.4, so the 25%, 50% and 75% marks are frames 20, 30 and 40, and endFrame is 50.
        val percentDivide: Float = totalFrame / 100.0f
        val percentDivide50 = frameStart + (50* percentDivide).toInt()      // rotate
        val percentDivide25 = frameStart + (25* percentDivide).toInt()      // alpha
        val percentDivide75 = frameStart + (75* percentDivide).toInt()      // alpha
        val endFrame = frameStart + totalFrame

        val percentCalculate = TransformCombo.moveNone(mBmAnim, canvas)
        pointCurrent = percentCalculate

        // Outside this range nothing is drawn, so the callback still receives the cleared,
        // transparent `mBmAnim`.
        if (indexFrame in frameStart..endFrame) {
            val alphaBack: Float
            val rotate: Float
            //region // effect
            if (indexFrame >= frameStart && indexFrame <= percentDivide25) {        // 0 -> 25
                // The blur layer goes from 255 at the start to 0 at the 25% mark, stays hidden
                // until 75%, then returns to 255 by endFrame.
                alphaBack = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, percentDivide25, 255f, 0f, EasingInterpolator(Ease.EASE_OUT_EXPO))
            } else if (indexFrame > percentDivide25 && indexFrame <= percentDivide75) { // 25 -> 75
                alphaBack = 0f
            } else { // 75 -> 100
                alphaBack = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, percentDivide75, endFrame, 0f, 255f, EasingInterpolator(Ease.EASE_OUT_EXPO))
            }

            if (indexFrame >= frameStart && indexFrame <= percentDivide50) {        // 0 -> 50
                // The swing runs from -75 degrees to 0 over the first half (cubic out), then from
                // 0 back to -75 over the second half (cubic in).
                rotate = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, percentDivide50, -75f, 0f, EasingInterpolator(Ease.CUBIC_OUT))
            } else {
                rotate = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, percentDivide50, endFrame, 0f, -75f, EasingInterpolator(Ease.CUBIC_IN))
            }
            //endregion

            mPaintOriginBlur.alpha = alphaBack.toInt()
            canvas.save()
            // first half pivots on the top edge, second half on the bottom edge
            if (indexFrame >= frameStart && indexFrame <= percentDivide50) {
                // The pivot is the top centre of `bitmap` in the first half and its bottom centre
                // afterwards, so the swing appears to hang from alternate edges.
                canvas.rotate(rotate, bitmap.width / 2f, 0f)
            } else {
                canvas.rotate(rotate, bitmap.width / 2f, bitmap.height.toFloat())
            }
            canvas.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            // draw anim
            if (alphaBack > 0f) {
                // The blur draw is skipped while its alpha is 0, which is the whole 25% to 75%
                // stretch.
                canvas.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }
            canvas.restore()
        }

        // The caller's matrix is overwritten, not concatenated: translate to `valPointCurrent`,
        // then scale and rotate about the centre of `bitmap` at that position.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        // scale
        val xScale = valPointCurrent.x + (bitmap.width / 2f)
        val yScale = valPointCurrent.y + (bitmap.height / 2f)
        matrix.postScale(scaleXCurrent, scaleYCurrent, xScale, yScale)
        // rotate
        matrix.postRotate(rotateCurrent, xScale, yScale)

        canvas.restore()
        // success call back
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }
}
