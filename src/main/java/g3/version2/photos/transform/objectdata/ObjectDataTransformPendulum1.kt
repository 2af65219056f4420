/*
 * Builds a mirrored, enlarged copy of a photo and a blurred copy of it once, then draws a pendulum
 * swing of them into one reused animation bitmap on each frame. init must run first, because
 * onDrawBitmap reuses the matrix, bitmaps, canvas and paints it creates. If the photo has no
 * bitmapDraw at init, those fields are never set. Each frame resets the shared matrix and clears
 * the canvas. It then swings and tilts the sharp copy, fades the blurred copy over it, and passes
 * the bitmap to the callback.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.util.Log

import com.google.android.renderscript.Toolkit

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.TransformCombo
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ObjectDataTransformPendulum1 : BaseObjectTransformPhoto() {
    lateinit var mMatrixOrigin: Matrix
    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    /**
     * The mirrored pieces are drawn 2 px back over the edge they join, so the seams overlap.
     */
    val mDyMerge = 2.0f
    val mDxMerge = 2.0f
    /**
     * Set in createBitmap: the left swing extents (-width/8 and -width/4) and a -5 px vertical
     * offset.
     */
    var mTransX1 = 0f
    var mTransX2 = 0f
    var mTransY1 = 0f

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix().apply {
            reset()
        }
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // Starting position for every frame. With an 800 px photo this is (-100, -5); onDrawBitmap
        // adds a further translation after it.
        mMatrixOrigin.setTranslate(mBmAnim.width / -8.0f, mTransY1)
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        // CLEAR mode turns every pixel transparent, so nothing from the previous frame remains.
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        val bmOrigin = itemPhoto.bitmapDraw ?: return
        mBmAnim = Bitmap.createBitmap(
            bmOrigin.width,
            bmOrigin.height,
            Bitmap.Config.ARGB_8888
        )
        //horizontal flip
        var matrixFlip = Matrix()
        matrixFlip.preScale(-1f, 1f)
        // Right half, mirrored horizontally. Starting at width - width/2 keeps odd widths in
        // range: for width 801 it starts at 401 and takes 400 px.
        val bmFlipRight = Bitmap.createBitmap(
            bmOrigin,
            bmOrigin.width - bmOrigin.width / 2,
            0,
            bmOrigin.width / 2,
            bmOrigin.height,
            matrixFlip,
            false
        )

        //vertical flip
        matrixFlip = Matrix()
        matrixFlip.preScale(1f, -1f)
        // Bottom quarter, flipped vertically.
        val bmFlipBottom = Bitmap.createBitmap(
            bmOrigin,
            0,
            bmOrigin.height - bmOrigin.height / 4,
            bmOrigin.width,
            bmOrigin.height / 4,
            matrixFlip,
            false
        )

        //horizontal & vertical flip
        matrixFlip = Matrix()
        matrixFlip.preScale(-1f, -1f)
        val bmFlipRightBottom = Bitmap.createBitmap(
            bmOrigin,
            bmOrigin.width - bmOrigin.width / 2,
            bmOrigin.height - bmOrigin.height / 4,
            bmOrigin.width / 2,
            bmOrigin.height / 4,
            matrixFlip,
            false
        )
        // The canvas is 1.5 times as wide and 1.25 times as tall as the photo, so 800x600 becomes
        // 1200x750.
        val bmFlip = Bitmap.createBitmap(
            bmOrigin.width + bmOrigin.width / 2,
            bmOrigin.height + bmOrigin.height / 4,
            Bitmap.Config.ARGB_8888
        )
        val canvasFlip = Canvas(bmFlip)
        canvasFlip.drawBitmap(bmOrigin, 0f, 0f, null)
        // Each piece is placed 2 px before the photo's right or bottom edge.
        canvasFlip.drawBitmap(bmFlipRight, bmOrigin.width - mDxMerge, 0f, null)
        canvasFlip.drawBitmap(bmFlipBottom, 0f, bmOrigin.height - mDyMerge, null)
        canvasFlip.drawBitmap(
            bmFlipRightBottom,
            bmOrigin.width - mDxMerge,
            bmOrigin.height - mDyMerge,
            null
        )
        mBmScaleOrigin = bmFlip.copy(bmFlip.config, true)
        val radius = 5
        // Blurs with radius 5, then applies RadialBlur to the blurred result.
        val blurBitmap = Toolkit.blur(bmFlip, radius)
        val bmBlur = RadialBlur.horizontalRadialBlur(blurBitmap, 65, 7, 1.5f)
        mBmScaleOriginBlur = bmBlur.copy(bmBlur.config, true)
        mCanvasDraw = Canvas(mBmAnim)

        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true

        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true

        mTransX1 = bmOrigin.width / -8f
        mTransX2 = bmOrigin.width / -4f
        mTransY1 = -5f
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
        onDrawSuccess: (Bitmap?, Int) -> Unit
    ) {
        // The matrix must be reset before the postTranslate below, or translations would add up
        // across frames.
        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()

        //region none
        val pointMoveNone = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        pointCurrent = pointMoveNone
        //endregion

        //region direction
        val timeAlphaStart = frameStart
        // The fade covers the first 60% of the run. With totalFrame 50 and frameStart 10, it ends
        // at frame 40.
        val timeAlphaEnd = frameStart + (totalFrame / 100.0f * 60).toInt()

        val timeScaleEnd = frameStart + totalFrame

        val timeAlphaStart1 = frameStart
        val timeAlphaEnd1 = frameStart + totalFrame
        val timeAlphaCenter1 = frameStart + totalFrame / 2

        // Outside this window only the cleared canvas and the moveNone step apply.
        if (frameStart <= indexFrame && indexFrame <= timeScaleEnd) {
            var alpha: Float = 0.0f
            if (timeAlphaStart <= indexFrame && indexFrame <= timeAlphaEnd) {
                // The blur overlay eases from 255 down to 0. After the fade window alpha stays 0.
                alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    timeAlphaStart,
                    timeAlphaEnd,
                    255.0f,
                    0.0f,
                    EasingInterpolator(Ease.SINE_OUT)
                )
            }
            var transX = 0f
            var rotate = 0f
            // The first half swings from -width/8 to +width/24 while tilt eases from 3 to 0. The
            // second half swings on to -width/4 while tilt goes to -3. At the exact centre frame
            // the first branch is taken.
            if (timeAlphaStart1 <= indexFrame && indexFrame <= timeAlphaCenter1) {
                transX = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    timeAlphaStart1,
                    timeAlphaCenter1,
                    mTransX1,
                    bitmap.width / 24.0f,
                    EasingInterpolator(Ease.CIRC_OUT)
                )
                rotate = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    timeAlphaStart1,
                    timeAlphaCenter1,
                    3.0f,
                    0.0f,
                    EasingInterpolator(Ease.CIRC_OUT)
                )
            } else if (timeAlphaCenter1 <= indexFrame && indexFrame <= timeAlphaEnd1) {
                transX = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    timeAlphaCenter1,
                    timeAlphaEnd1,
                    bitmap.width / 24.0f,
                    mTransX2,
                    EasingInterpolator(Ease.CIRC_IN)
                )
                rotate = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    timeAlphaCenter1,
                    timeAlphaEnd1,
                    0.0f,
                    -3.0f,
                    EasingInterpolator(Ease.CIRC_IN)
                )
            }

            Log.e("TAG", "1 mTransX $transX - mRotate $rotate" )

            mPaintOriginBlur.alpha = alpha.toInt()
            mCanvasDraw.save()

            // Rotating about the top centre makes the image hang and swing like a pendulum.
            mCanvasDraw.rotate(rotate, bitmap.width / 2.0f, 0f)
            // The translation is added to the reset offset. On the first frame x becomes -width/4,
            // and y becomes -10 because mTransY1 is applied twice.
            mMatrixOrigin.postTranslate(transX, mTransY1)
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            // The blurred copy is skipped once it is almost fully transparent.
            if (alpha > 1.0f) {
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }
            // Pairs with the save just above; the restore further down pairs with the first save.
            mCanvasDraw.restore()
        }
        //endregion

        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        // The caller's scale and rotation pivot on the bitmap's centre at its placed position.
        val pivotX = valPointCurrent.x + bitmap.width / 2.0f
        val pivotY = valPointCurrent.y + bitmap.height / 2.0f
        matrix.postScale(scaleXCurrent, scaleYCurrent, pivotX, pivotY)
        matrix.postRotate(rotateCurrent, pivotX, pivotY)
        mCanvasDraw.restore()

        // The same mBmAnim is passed on every frame and is cleared again on the next call.
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }

}
