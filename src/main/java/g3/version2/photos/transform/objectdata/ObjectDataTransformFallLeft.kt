/*
 * Builds each frame of a transition in which a photo drops in from above and then slides left,
 * with a blurred copy fading out and back in. init must run first, because it builds the lateinit
 * bitmaps, canvas and paints that onDrawBitmap reads. It makes a double-size tile of the photo
 * with mirrored copies to its right and below, plus a blurred version of that tile. Each
 * onDrawBitmap call clears the shared mBmAnim canvas and draws both tiles through mMatrixOrigin,
 * using an offset and blur alpha chosen from the frame index. It then fills the caller's matrix
 * and passes mBmAnim to the callback; mBmAnim is reused, so the next call replaces its content.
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

class ObjectDataTransformFallLeft : BaseObjectTransformPhoto() {
    lateinit var mCanvasDraw: Canvas
    lateinit var mMatrixOrigin: Matrix
    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    /**
     * Negated half of the frame size, set in createBitmap; the vertical drop starts from mTranY,
     * and the horizontal slide ends at mTranX scaled by 0.65.
     */
    var mTranX = 0f
    var mTranY = 0f
    /**
     * Pixels by which the mirrored copies overlap the original in the tile, so no transparent seam
     * shows at the joins.
     */
    val mDxMerge = 2.0f
    val mDyMerge = 2.0f

    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint

    override fun init(itemPhoto: ItemPhoto) {
        this.initMatrix()
        this.createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        // When bitmapDraw is null, nothing is built and the lateinit fields stay unset.
        itemPhoto.bitmapDraw?.let { bitmapDraw ->
            mBmAnim = Bitmap.createBitmap(bitmapDraw.width, bitmapDraw.height, Bitmap.Config.ARGB_8888)
            val matrixX = Matrix()
            matrixX.preScale(-1.0f, 1.0f)
            val bmScaleX = Bitmap.createBitmap(
                bitmapDraw, 0, 0, bitmapDraw.width, bitmapDraw.height,
                matrixX, false
            )

            val matrixY = Matrix()
            matrixY.preScale(1.0f, -1.0f)
            val bmScaleY = Bitmap.createBitmap(
                bitmapDraw, 0, 0, bitmapDraw.width, bitmapDraw.height,
                matrixY, false
            )

            // Double-sized bitmap: original at top-left, mirrored copies to the right and below
            val bmScaleB = Bitmap.createBitmap(
                (bitmapDraw.width * 2.0f).toInt(),
                (bitmapDraw.height * 2.0f).toInt(), Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bmScaleB)
            // For a 400x300 photo the tile is 800x600, the horizontally flipped copy starts at
            // x=398 and the vertically flipped one at y=298. The original, drawn last, covers the
            // overlap, and the bottom-right quadrant stays transparent.
            canvas.drawBitmap(bmScaleX, bitmapDraw.width - mDxMerge, 0.0f, null)
            canvas.drawBitmap(bmScaleY, 0.0f, bitmapDraw.height - mDyMerge, null)
            canvas.drawBitmap(bitmapDraw, 0.0f, 0.0f, null)

            // The sharp copy is taken before blurring, so both layers share the same geometry.
            mBmScaleOrigin = bmScaleB.copy(bmScaleB.config, true)

            val total = 5
            val out = Toolkit.blur(bmScaleB, total)

            val bmScaleBoro = RadialBlur.horizontalRadialBlur(out, 65, 7, 1.5f)
            mBmScaleOriginBlur = bmScaleBoro.copy(bmScaleBoro.config, true)
            mCanvasDraw = Canvas(mBmAnim)

            mPaintOrigin = Paint()
            mPaintOrigin.isFilterBitmap = true

            mPaintOriginBlur = Paint()
            mPaintOriginBlur.alpha = 255
            mPaintOriginBlur.isFilterBitmap = true

            // mBmAnim has the photo's size, so a 400x300 photo gives -200 and -150.
            mTranX = mBmAnim.width * -1 / 2.0f
            mTranY = mBmAnim.height * -1 / 2.0f
        }
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(0.0f, 0.0f)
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
        // The matrix is reset each frame because postTranslate below accumulates; without the
        // reset, offsets from earlier frames would add up.
        this.resetMatrixOrigin()
        this.clearCanvas()

        mCanvasDraw.save()
        //Giữ nguyên ảnh gốc
        this@ObjectDataTransformFallLeft.pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)

        // frameMid splits the range in half: frameStart 10 and totalFrame 30 give frameMid 25 and
        // frameEnd 40.
        val frameMid: Int = frameStart + ((totalFrame / 100.0f) * 50).toInt()
        val frameEnd: Int = frameStart + totalFrame

        var valAlphaBlurOrigin = 0.0f
        var valPointX = 0.0f
        var valPointY = 0.0f
        // Outside this range, neither tile layer is drawn.
        if (indexFrame in frameStart..frameEnd) {
            // frameMid itself belongs to the first half, where the tile moves from mTranY to 0
            // while the blur alpha goes from 255 to 0. During the drop, the mirrored copy below
            // fills the lower part of the view.
            if (indexFrame in frameStart..frameMid) {
                valAlphaBlurOrigin = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, frameMid,
                    255.0f, 0.0f, EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
                valPointY = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, frameMid,
                    mTranY, 0.0f, EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            } else {
                // In the second half the blur returns while the tile moves left to 0.65 of mTranX
                // (-130 for a 400-wide photo), and the mirrored copy on the right fills the
                // uncovered edge.
                valAlphaBlurOrigin = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameMid, frameEnd,
                    0.0f, 255.0f, EasingInterpolator(Ease.EASE_OUT_EXPO)
                )

                valPointX = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameMid, frameEnd,
                    0.0f, mTranX * 0.65f, EasingInterpolator(Ease.EASE_OUT_EXPO)
                )

            }

            // The blurred tile is drawn over the sharp one with the same matrix, so only this
            // alpha separates the two layers.
            mPaintOriginBlur.alpha = valAlphaBlurOrigin.toInt()
            mCanvasDraw.save()

            mMatrixOrigin.postTranslate(valPointX, valPointY)
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)

            mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)

            mCanvasDraw.restore()
        }

        // Fills the caller's matrix in place: translate to valPointCurrent, then scale and rotate
        // about the bitmap's centre there, e.g. point (10,20) with a 100x50 bitmap pivots at
        // (60,45).
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        matrix.postScale(
            scaleXCurrent,
            scaleYCurrent,
            valPointCurrent.x + (bitmap.width / 2.0f),
            valPointCurrent.y + (bitmap.height / 2.0f)
        )

        matrix.postRotate(
            rotateCurrent,
            valPointCurrent.x + (bitmap.width / 2.0f),
            valPointCurrent.y + (bitmap.height / 2.0f)
        )

        // Closes the save taken before moveNone.
        mCanvasDraw.restore()

        // Passes the shared mBmAnim, not a copy, together with the caller's alpha.
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }
}
