/*
 * Renders one frame of a photo transition. At init it builds a mirrored tile of the photo that is
 * larger than the photo, plus a blurred copy of that tile. Per frame it draws the tile into a
 * reusable photo-sized bitmap with a horizontal slide, a blur fade and a perspective skew that
 * flattens out. init must run first, because createBitmap assigns every lateinit bitmap, canvas
 * and paint. onDrawBitmap clears mBmAnim and resets mMatrixOrigin on each call, fills the caller's
 * matrix, and hands mBmAnim back through onDrawSuccess.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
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

class ObjectDataTransformSlipAndSlide2 : BaseObjectTransformPhoto() {

    lateinit var mMatrixOrigin: Matrix
    lateinit var mBmAnim: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    /**
     * Each mirrored copy overlaps its neighbour by this many pixels, on the horizontal and the
     * vertical axis.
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
        // With no bitmapDraw nothing below runs, so the lateinit fields stay unassigned and
        // onDrawBitmap must not be called.
        val bmOrigin = itemPhoto.bitmapDraw ?: return
        mBmAnim =
            Bitmap.createBitmap(bmOrigin.width, bmOrigin.height, Bitmap.Config.ARGB_8888)
        val matrixFlipX = Matrix()
        matrixFlipX.preScale(-1f, 1f);
        val scaleBitmapFlipX = Bitmap.createBitmap(bmOrigin, 0, 0, bmOrigin.width, bmOrigin.height, matrixFlipX, false);
        val matrixFlipY = Matrix()
        matrixFlipY.preScale(1f, -1f);
        val scaleBitmapFlipY = Bitmap.createBitmap(bmOrigin, 0, 0, bmOrigin.width, bmOrigin.height, matrixFlipY, false);

        val matrixFlipXY = Matrix()
        matrixFlipXY.preScale(-1f, -1f);
        val scaleBitmapFlipXY =
            Bitmap.createBitmap(bmOrigin, 0, 0, bmOrigin.width, bmOrigin.height, matrixFlipXY, false);
        // The tile is 1.5 times the photo's width and 1.25 times its height. For a 400x300 photo
        // the tile is 600x375, so the right copies are clipped to 200px wide and the bottom row to
        // 77 rows.
        var bmAnimScale = Bitmap.createBitmap(
            bmOrigin.width + bmOrigin.width / 2,
            bmOrigin.height + bmOrigin.height / 4, Bitmap.Config.ARGB_8888
        )
        var canvasAnimScale = Canvas(bmAnimScale)
        // The original is shifted 2px right, so its right edge overlaps the X-mirrored copy that
        // starts at x = width. The bottom row starts 2px above the original's bottom edge.
        canvasAnimScale.drawBitmap(bmOrigin, mDxMerge, 0f, null)
        canvasAnimScale.drawBitmap(scaleBitmapFlipX, bmOrigin.width.toFloat(), 0f, null)
        canvasAnimScale.drawBitmap(scaleBitmapFlipY, mDxMerge, bmOrigin.height - mDyMerge, null)
        canvasAnimScale.drawBitmap(scaleBitmapFlipXY, bmOrigin.width.toFloat(), bmOrigin.height - mDyMerge, null)

        // Mutable copies are kept and redrawn on every frame.
        mBmScaleOrigin = bmAnimScale.copy(bmAnimScale.config, true)
        // Blur radius 5 via the RenderScript Toolkit. This copy is drawn over the sharp tile only
        // while the blur alpha is above zero.
        val bmBlur = Toolkit.blur(bmAnimScale, 5, null)
        mBmScaleOriginBlur = bmBlur.copy(bmBlur.config, true)
        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true
        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true
    }

    fun resetMatrixOrigin():Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(0f, 0f)
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(0, PorterDuff.Mode.CLEAR)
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
        // Each call starts from an identity matrix and a transparent mBmAnim, so nothing carries
        // over from the previous frame. Outside the frame range the output stays transparent.
        this.resetMatrixOrigin()
        this.clearCanvas()
        mCanvasDraw.save()
        this.pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)

        // Phase boundaries are percentages of totalFrame. With totalFrame 100 and frameStart 0,
        // the blur fades over 0..20, the slide-in ends at 30, the skew ends at 60 and the
        // slide-out ends at 100. Integer truncation can move a boundary by one frame.
        val time = totalFrame / 100f
        val frameStartAlphaEnd = frameStart + (time * 20).toInt()
        val frameNoChange = frameStart + (time * 30).toInt()
        val frameStartRotateEnd = frameStart + (time * 60).toInt()
        val frameEnd = frameStart + totalFrame
        if (indexFrame in frameStart..frameEnd) {
            var alpha = 0f

            if (indexFrame in frameStart..frameStartAlphaEnd) {
                // blur fades out from fully opaque
                alpha =
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameStart,
                        frameStartAlphaEnd, 255f, 0f,EasingInterpolator(Ease.EASE_OUT_EXPO)
                    )
            }
            mPaintOriginBlur.alpha = alpha.toInt()
            var moveX = 0f

            // At frameNoChange both ranges match; the first branch wins and moveX is 0. The slide
            // travels a quarter of mBmAnim's width, for example -100px for a photo 400px wide.
            if (indexFrame in frameStart..frameNoChange) {
                // in
                moveX = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameNoChange,
                    -mBmAnim.width / 4f, 0f,EasingInterpolator(Ease.QUART_OUT)
                )
            } else if (indexFrame in frameNoChange..frameEnd) {
                // out
                moveX = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameNoChange,
                    frameEnd,
                    0f, -mBmAnim.width / 4f,EasingInterpolator(Ease.QUART_IN)
                )
            }

            mCanvasDraw.save()
            mCanvasDraw.translate(moveX, 0f)

            // After frameStartRotateEnd, mMatrixOrigin stays the identity set by
            // resetMatrixOrigin, so the tile is drawn flat.
            if (indexFrame in frameStart..frameStartRotateEnd) {
                val valMove = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameStartRotateEnd, 70f, 0f,EasingInterpolator(Ease.QUAD_IN)
                )
                // The corners span x from -w/2 to 1.5w and y from 0 to 1.25h. dst lifts the
                // top-right corner and lowers the bottom-left corner by valMove, which eases from
                // 70 to 0, giving a skew that flattens out.
                var src = floatArrayOf(
                    -mBmAnim.width / 2f, 0f,
                    mBmAnim.width + mBmAnim.width / 2f, 0f,
                    mBmAnim.width + mBmAnim.width / 2f, mBmAnim.height + mBmAnim.height / 4f,
                    -mBmAnim.width / 2f, mBmAnim.height + mBmAnim.height / 4f
                )
                var dst = floatArrayOf(
                    -mBmAnim.width / 2f, 0f,
                    mBmAnim.width + mBmAnim.width / 2f, 0f - valMove,
                    mBmAnim.width + mBmAnim.width / 2f, mBmAnim.height + mBmAnim.height / 4f,
                    -mBmAnim.width / 2f, mBmAnim.height + mBmAnim.height / 4f + valMove
                )
                // src.size shr 1 gives 4 point pairs, the count setPolyToPoly needs for a full
                // perspective mapping.
                mMatrixOrigin.setPolyToPoly(src, 0, dst, 0, src.size shr 1);
            }
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            if (alpha > 0) {
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }
            mCanvasDraw.restore()
        }
        // The caller's matrix places the output at valPointCurrent, then scales and rotates it
        // about the centre of bitmap. bitmap is used only for its width and height.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val pivotX = valPointCurrent.x + bitmap.width / 2f
        val pivotY = valPointCurrent.y + bitmap.height / 2f
        matrix.postScale(scaleXCurrent, scaleYCurrent, pivotX, pivotY)
        matrix.postRotate(rotateCurrent, pivotX, pivotY)

        // Pairs with the save made before moveNone, undoing any canvas state left from that point.
        mCanvasDraw.restore()
        onDrawSuccess(mBmAnim , alphaCurrent)
    }
}
