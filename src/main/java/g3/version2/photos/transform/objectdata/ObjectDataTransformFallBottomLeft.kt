/*
 * Renders a photo transition in which the view pans across a mirrored copy onto the photo, holds,
 * then drops down, while blurred copies fade out and later fade back in. At setup, createBitmap
 * builds a two-by-two composite around the photo and two blurred versions of it, and fixes the
 * target offsets. Each onDrawBitmap call clears the shared mBmAnim canvas and picks a phase from
 * indexFrame. It then places the composite through mMatrixOrigin so that a photo-sized window of
 * it lands in mBmAnim, overlays one blur, and passes mBmAnim to the callback. The same bitmap,
 * canvas, matrix and paints are reused on every frame, so the callback must consume mBmAnim before
 * the next frame overwrites it.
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

class ObjectDataTransformFallBottomLeft : BaseObjectTransformPhoto() {
    // bitmap sau khi xử lý css cho img photo để animation logic
    lateinit var mBmAnim: Bitmap

    /**
     * Draws into mBmAnim. It is saved at the start of each frame and restored at the end, with an
     * inner save and restore around the animated drawing.
     */
    lateinit var mCanvasDraw: Canvas
    lateinit var mMatrixOrigin: Matrix
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    /**
     * Overlap in pixels between neighbouring tiles of the composite, so adjacent tiles share a 2
     * px strip instead of meeting edge to edge.
     */
    val mDxMerge = 2f
    val mDyMerge = 2f

    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleVerticalOriginBlur: Bitmap
    lateinit var mBmScaleHorizontalOriginBlur: Bitmap
    /**
     * Offsets are added to the base translate of -width/2. For a 1000x1000 photo, mTranX = -500
     * gives a total x of -1000 and mTranYDefault = -1000, so the photo's cell fills mBmAnim.
     * mTranY ≈ -588 moves the composite down by about 412 px.
     */
    var mTranX = 0f
    var mTranY = 0f
    var mTranYDefault = 0f

    /**
     * Must run before any frame. If the photo has no bitmapDraw, createBitmap returns early and
     * the lateinit fields stay unset, so a later onDrawBitmap would throw.
     */
    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix().apply {
            reset()
        }
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        val bm = itemPhoto.bitmapDraw ?: return
        var bmFlipVertical: Bitmap
        var bmFlipHorizontal: Bitmap
        mBmAnim = Bitmap.createBitmap(bm.width, bm.height, Bitmap.Config.ARGB_8888)

        Matrix().let {
            // preScale(-1, 1) mirrors left to right, and the (1, -1) scale below turns the photo
            // upside down.
            it.preScale(-1f, 1f)
            bmFlipVertical = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, it, false)
        }

        Matrix().let {
            it.preScale(1f, -1f)
            bmFlipHorizontal = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, it, false)
        }

        // create BM Test
        run {
            // Composite twice the photo's width and height: the photo in the bottom-right cell,
            // its mirror in the bottom-left, its upside-down copy in the top-right, and the
            // top-left left empty.
            val bmTest = Bitmap.createBitmap(
                (2f * bm.width).toInt(),
                (2f * bm.height).toInt(),
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bmTest)
            // The photo is drawn 2 px left of its cell and the upside-down copy 2 px below the
            // top, which produces the mDxMerge and mDyMerge overlap.
            canvas.drawBitmap(bm, (bm.width - mDxMerge), (bm.height).toFloat(), null)
            canvas.drawBitmap(bmFlipHorizontal, bm.width.toFloat(), mDyMerge, null)
            canvas.drawBitmap(bmFlipVertical, 0f, bm.height.toFloat(), null)
            // Kept as a separate mutable copy of the sharp composite, apart from the blur inputs.
            mBmScaleOrigin = bmTest.copy(bmTest.config, true)
            // Both radial blurs start from the same Gaussian-blurred composite with radius 5.
            val blur = Toolkit.blur(bmTest, 5)
            val bmVerticalBlur = RadialBlur.verticalRadialBlur(blur, 65, 7, 2f)
            val bmHorizontalBlur = RadialBlur.horizontalRadialBlur(blur, 65, 7, 1.5f)
            mBmScaleHorizontalOriginBlur = bmHorizontalBlur.copy(bmHorizontalBlur.config, true)
            mBmScaleVerticalOriginBlur = bmVerticalBlur.copy(bmVerticalBlur.config, true)
        }

        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint().apply {
            isFilterBitmap = true
        }
        mPaintOriginBlur = Paint().apply {
            alpha = 255
            isFilterBitmap = true
        }
        mTranX = -mBmAnim.width / 2f
        mTranY = -mBmAnim.height / 1.7f
        mTranYDefault = -1f * mBmAnim.height
    }

    fun resetMatrixOrigin(): Matrix {
        return mMatrixOrigin.also {
            it.reset()
            // With no extra offset, this base translate puts the window across the mirrored and
            // original bottom cells.
            it.setTranslate(-mBmAnim.width / 2f, 0f)
        }
    }

    fun clearCanvas(): Canvas {
        return mCanvasDraw.also { it.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR) }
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
        onDrawSuccess: (bm: Bitmap, dnAlpha: Int) -> Unit
    ) {
        val matrixOrigin = mMatrixOrigin.also {
            // Resets mMatrixOrigin so that the postTranslate below does not pile up on offsets
            // from the previous frame.
            resetMatrixOrigin()
        }

        val canvasCanvas = mCanvasDraw.also {
            clearCanvas()
            // This save is balanced by the restore inside matrix.apply at the end of the method.
            it.save()
        }

        val pointMoveNoneAnim = TransformCombo.moveNone(
            mBmAnim,
            canvasCanvas,
        )

        canvasCanvas.let {
            pointCurrent = pointMoveNoneAnim
            // Phase bounds are percentages of totalFrame. With totalFrame 60 and frameStart 0,
            // oneFrame is 0.6, giving 30, 12, 42 and 60.
            val oneFrame = totalFrame / 100f
            val fTimeAnimation1 = frameStart + (50 * oneFrame).toInt()
            val fIdleAs1ToFBlur = frameStart + (20 * oneFrame).toInt()
            val fIdleAs2ToFFadeOut = frameStart + (70 * oneFrame).toInt()
            val fTimeAnimation4 = frameStart + totalFrame

            // nothing is drawn outside the animation range
            if (frameStart <= indexFrame && indexFrame <= fTimeAnimation4) {
                // Blur alpha: the first curve runs over frameStart to fTimeAnimation1 but is used
                // only up to fIdleAs1ToFBlur. The alpha is then 0 until fIdleAs2ToFFadeOut and
                // rises back to 255 with QUINT_IN. On a shared boundary frame the earlier branch
                // wins.
                val valAlpha = if (frameStart <= indexFrame && indexFrame <= fIdleAs1ToFBlur) {
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, frameStart, fTimeAnimation1,
                        255f, 0f,
                        EasingInterpolator(Ease.EASE_OUT_EXPO)
                    )
                } else if (fIdleAs1ToFBlur <= indexFrame && indexFrame <= fIdleAs2ToFFadeOut) {
                    0f // Idle time as 1 to blur (20 -70)
                } else {
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, fIdleAs2ToFFadeOut, fTimeAnimation4,
                        0f, 255f,
                        EasingInterpolator(Ease.QUINT_IN)
                    )
                }

                // Phase one grows scaleX from 0.75 to 1 and pans x from 0 to mTranX. Phase two
                // holds. Phase three moves y from mTranYDefault to mTranY with CUBIC_IN, which is
                // the fall.
                val (valScaleX, valTranX, valTranY) = if (frameStart <= indexFrame && indexFrame <= fTimeAnimation1) {
                    Triple(
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            frameStart,
                            fTimeAnimation1,
                            0.75f, 1f,
                            EasingInterpolator(Ease.EASE_OUT_EXPO)
                        ),
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            frameStart,
                            fTimeAnimation1,
                            0f, mTranX,
                            EasingInterpolator(Ease.EASE_OUT_EXPO)
                        ),
                        mTranYDefault
                    )
                } else if (fTimeAnimation1 <= indexFrame && indexFrame <= fIdleAs2ToFFadeOut) {
                    Triple(
                        1f,
                        mTranX,
                        mTranYDefault,
                    )
                } else {
                    Triple(
                        1f,
                        mTranX,
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            fIdleAs2ToFFadeOut,
                            fTimeAnimation4,
                            mTranYDefault, mTranY,
                            EasingInterpolator(Ease.CUBIC_IN)
                        )
                    )
                }

                mPaintOriginBlur.alpha = valAlpha.toInt()

                canvasCanvas.save()
                run {
                    val isScaleFlipVertical =
                        frameStart <= indexFrame && indexFrame <= fTimeAnimation1
                    // The horizontal squash applies only in phase one and pivots on x =
                    // bitmap.width, the width of the passed-in bitmap rather than mBmAnim.
                    if (isScaleFlipVertical) {
                        canvasCanvas.scale(
                            valScaleX, 1f,
                            bitmap.width.toFloat(), bitmap.height / 2f,
                        )
                    }
                }
                // At the end of phase one the total translate is (-width, -height), which puts the
                // photo's cell at the origin of mBmAnim, apart from the 2 px merge.
                matrixOrigin.postTranslate(valTranX, valTranY)
                canvasCanvas.drawBitmap(mBmScaleOrigin, matrixOrigin, mPaintOrigin)
                // Skipped while alpha is 0 during the idle stretch. The horizontal blur is used in
                // the opening frames and the vertical blur in the closing fade-in.
                if (valAlpha > 0f) {
                    val isHorizontalBlur =
                        frameStart <= indexFrame && indexFrame <= fIdleAs1ToFBlur
                    if (isHorizontalBlur) {
                        canvasCanvas.drawBitmap(
                            mBmScaleHorizontalOriginBlur,
                            matrixOrigin,
                            mPaintOriginBlur,
                        )
                    } else {
                        canvasCanvas.drawBitmap(
                            mBmScaleVerticalOriginBlur,
                            matrixOrigin,
                            mPaintOriginBlur,
                        )
                    }
                }
                canvasCanvas.restore()
            }
        }

        // Fills the caller's matrix with a translate to valPointCurrent, then scale and rotate
        // about the bitmap's centre. This matrix is not used for drawing into mBmAnim here.
        matrix.apply {
            setTranslate(valPointCurrent.x, valPointCurrent.y,)
            val pxC = valPointCurrent.x + bitmap.width / 2f
            val pyC = valPointCurrent.y + bitmap.height / 2f
            postScale(scaleXCurrent, scaleYCurrent, pxC, pyC)
            postRotate(rotateCurrent, pxC, pyC)
            // Pairs with the save at the top of the method, and runs even when indexFrame is
            // outside the range and nothing was drawn.
            canvasCanvas.restore()
        }
        // Passes back the shared mBmAnim together with the caller's alphaCurrent, not the blur
        // alpha.
        onDrawSuccess(mBmAnim, alphaCurrent)
    }

}
