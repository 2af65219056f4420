/*
 * Renders a photo transition frame by frame into one reusable bitmap. init builds a double-size
 * composite of the photo with two mirrored copies, plus two blurred versions of that composite.
 * onDrawBitmap then draws the sharp composite, slid and horizontally stretched according to the
 * frame index, with a blurred overlay that fades out and back in. init must run first, because
 * every drawing field is lateinit and is set only there. Each call clears and redraws the shared
 * mBmAnim, so the callback receives a bitmap that the next call overwrites.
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

class ObjectDataTransformFallBottomRight : BaseObjectTransformPhoto() {
    /**
     * Starting X offset of the slide, set in createBitmap to minus width / 2.5. A 1000 px wide
     * photo gives -400.
     */
    var mTranX = 0f
    var mTranY = 0f
    /**
     * Minus the photo height. This shifts the composite up so the original tile, drawn at y =
     * height, lands at the top of mBmAnim.
     */
    var mTranYDefault = 0f
    /**
     * The mirrored tiles are pulled back by 2 px toward their neighbours, so adjacent tiles
     * overlap instead of leaving a gap.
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

    lateinit var mMatrixOrigin: Matrix

    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleHorizontalOriginBlur: Bitmap
    lateinit var mBmScaleVerticalOriginBlur: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    lateinit var mCanvasDraw: Canvas
    private fun createBitmap(itemPhoto: ItemPhoto) {
        val bm = itemPhoto.bitmapDraw
        // With no source bitmap, the method returns and every lateinit field stays unset, so
        // onDrawBitmap needs a non-null bitmapDraw at init time.
        if (bm == null) return
        mBmAnim =
            Bitmap.createBitmap(bm.width, bm.height, Bitmap.Config.ARGB_8888)

        val matrixHorizontal = Matrix()
        matrixHorizontal.preScale(-1f, 1f)
        val bmHorizontal =
            Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrixHorizontal, false)

        val matrixVerticalAll = Matrix()
        matrixVerticalAll.preScale(1f, -1f)
        val bmVertical =
            Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrixVerticalAll, false)

        // For a 100x80 photo the canvas is 200x160. The horizontal mirror goes at (98, 80), the
        // vertical flip at (0, 2) and the original at (0, 80). The original is drawn last, so it
        // covers the overlaps.
        var bmScale = Bitmap.createBitmap(
            (bm.width * 2f).toInt(),
            (bm.height * 2f).toInt(), Bitmap.Config.ARGB_8888
        )
        val canvasScale = Canvas(bmScale)
        canvasScale.drawBitmap(bmHorizontal, bm.width - mDxMerge, bm.height.toFloat(), null)
        canvasScale.drawBitmap(bmVertical, 0f, mDyMerge, null)
        canvasScale.drawBitmap(bm, 0f, bm.height.toFloat(), null)

        // The sharp composite is copied before bmScale is replaced by its blurred version.
        mBmScaleOrigin = bmScale.copy(bmScale.config, true)

        bmScale = Toolkit.blur(bmScale, 5, null)

        val bmHorizontalBlurLeft = RadialBlur.verticalRadialBlur(bmScale, 65, 7, 2f)
        val bm_xform_blurredHorizontal = RadialBlur.horizontalRadialBlur(bmScale, 65, 7, 1.5f)

        mBmScaleHorizontalOriginBlur = bm_xform_blurredHorizontal.copy(
            bm_xform_blurredHorizontal.config,
            true
        )

        // Despite the variable name, this holds the verticalRadialBlur result. It is drawn after
        // the first 20% of the frames.
        mBmScaleVerticalOriginBlur = bmHorizontalBlurLeft.copy(bmHorizontalBlurLeft.config, true)

        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true

        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true

        // The offsets scale with mBmAnim, so for a 1000x1700 photo mTranX is -400, mTranY is -1000
        // and mTranYDefault is -1700.
        mTranX = mBmAnim.width / -(2.5f)
        mTranY = mBmAnim.height / -(1.7f)
        mTranYDefault = mBmAnim.height * -1f
    }

    /**
     * Leaves mMatrixOrigin as identity so that the single postTranslate in onDrawBitmap is the
     * only offset applied this frame.
     */
    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(0f, 0f)
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        // CLEAR mode wipes every pixel to transparent. Without it, the translucent blur overlays
        // from earlier frames would build up.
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
        onDrawSuccess: (bitmapResult: Bitmap?, alphaCurrent: Int) -> Unit
    ) {
        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()

        pointCurrent = TransformCombo.moveNone(
                bitmap = mBmAnim,
                canvas = mCanvasDraw
            )

        // With totalFrame 100 and frameStart 10, the marks are frame20 = 30, frame50 = 60, frame70
        // = 80 and frameMaxNow = 110. toInt truncates fractional marks.
        val onePercent = totalFrame / 100f
        var frame20 = frameStart
        frame20 += (20 * onePercent).toInt()

        var frame50 = frameStart
        frame50 += (50 * onePercent).toInt()

        var frame70 = frameStart
        frame70 += (70 * onePercent).toInt()

        var frameMaxNow = frameStart
        frameMaxNow += totalFrame


        // Outside the range, only the clear runs, and the callback still receives the empty
        // mBmAnim.
        if (frameStart <= indexFrame && indexFrame <= frameMaxNow) {
            // Up to frame20, alpha eases out from 255 on a curve that spans frameStart to frame50.
            // It then stays 0 until frame70 and rises back to 255 by the last frame.
            val mAlpha = if (frameStart <= indexFrame && indexFrame <= frame20) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frame50,
                    255f,
                    0f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            } else if (frame20 <= indexFrame && indexFrame <= frame70) {
                0f
            } else {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frame70,
                    frameMaxNow,
                    0f,
                    255f,
                    EasingInterpolator(Ease.QUINT_IN)
                )
            }

            val mxScaleOrigin = if (frameStart <= indexFrame && indexFrame <= frame50) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frame50,
                    0.75f,
                    1f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            } else {
                1f
            }

            val mxTranX = if (frameStart <= indexFrame && indexFrame <= frame50) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frame50,
                    mTranX,
                    0f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            } else {
                0f
            }

            // Y holds at mTranYDefault until frame70, then eases in toward mTranY. For a 1700 px
            // photo that is -1700 to -1000, moving the image 700 px down.
            val mxTranY = if (frameStart <= indexFrame && indexFrame <= frame50) {
                mTranYDefault
            } else if (frame50 <= indexFrame && indexFrame <= frame70) {
                mTranYDefault
            } else {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frame70,
                    frameMaxNow,
                    mTranYDefault,
                    mTranY,
                    EasingInterpolator(Ease.CUBIC_IN)
                )
            }

            mPaintOriginBlur.alpha = mAlpha.toInt()

            mCanvasDraw.save()
            // Horizontal stretch from 0.75 to 1 in the first half, pivoted on the left edge at
            // half the height of the passed bitmap.
            if (frameStart <= indexFrame && indexFrame <= frame50) {
                mCanvasDraw.scale(mxScaleOrigin, 1f, 0f, bitmap.height / 2f)
            }
            mMatrixOrigin.postTranslate(mxTranX, mxTranY)
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            // Zero alpha skips the blur draw. Up to frame20 the horizontal blur is used, and
            // afterwards the vertical blur.
            if (mAlpha > 0) {
                if (frameStart <= indexFrame && indexFrame <= frame20) {
                    mCanvasDraw.drawBitmap(
                        mBmScaleHorizontalOriginBlur,
                        mMatrixOrigin,
                        mPaintOriginBlur
                    )
                } else {
                    mCanvasDraw.drawBitmap(
                        mBmScaleVerticalOriginBlur, mMatrixOrigin, mPaintOriginBlur
                    )
                }
            }
            mCanvasDraw.restore()
        }

        // The caller's matrix is rebuilt here: a translate to valPointCurrent, then scale and
        // rotation about the centre of the passed bitmap.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y);

        val mxW = valPointCurrent.x + bitmap.width / 2f
        val mxH = valPointCurrent.y + bitmap.height / 2f

        matrix.postScale(scaleXCurrent, scaleYCurrent, mxW, mxH)
        matrix.postRotate(rotateCurrent, mxW, mxH)

        mCanvasDraw.restore()

        // The alpha passed to the callback is alphaCurrent, not the overlay alpha computed above.
        onDrawSuccess.invoke(mBmAnim, alphaCurrent);
    }
}
