/*
 * Renders a horizontally sliding "train" transition for a photo. init builds a wide strip holding
 * the photo between mirrored copies, plus a blurred version of that strip. onDrawBitmap draws one
 * frame into a reused output bitmap. Each frame resets the shared matrix to a base offset and
 * clears the output canvas. Inside the transition's frame range, it then eases an offset, a zoom
 * and the blur's opacity so the strip slides left, is sharp on the original at the midpoint, and
 * blurs again as the right mirror comes in. init must first run with a non-null source bitmap,
 * since the lateinit fields are set only there.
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

class ObjectDataTransformTrain2 : BaseObjectTransformPhoto() {
    /**
     * Output frame, the same size as the source; it is cleared and redrawn on every onDrawBitmap
     * call, so its contents change with each call.
     */
    lateinit var mBmAnim: Bitmap

    lateinit var mCanvasDraw: Canvas

    lateinit var mMatrixOrigin: Matrix

    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap

    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint

    /**
     * Horizontal offsets, relative to the base offset, reached at the midpoint and at the end of
     * the transition.
     */
    var mTranX1 = 0f
    var mTranX2 = 0f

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
        // With no bitmapDraw the method returns early and every lateinit field stays unset, so
        // drawing would fail.
        val bm: Bitmap = itemPhoto.bitmapDraw ?: return
        mBmAnim = Bitmap.createBitmap(bm.width, bm.height, Bitmap.Config.ARGB_8888)

        val matrix = Matrix()
        matrix.preScale(-1f, 1f)
        val bitmapFlip =
            Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, false)

        // Mirrored copy, original, mirrored copy side by side
        val bmScale = Bitmap.createBitmap(bm.width * 3, bm.height * 3, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmScale)
        // With width 100 the first copy covers x 2..102, the original 100..200 and the last copy
        // 196..296, so each copy overlaps the original by a few pixels; only the top third of the
        // 3x-tall bitmap is drawn into.
        canvas.drawBitmap(bitmapFlip, mDxMerge, 0f, null)
        canvas.drawBitmap(bm, bm.width.toFloat(), 0f, null)
        canvas.drawBitmap(bitmapFlip, (2 * (bm.width - mDxMerge)), 0f, null)
        val bmScaleOrigin = bmScale.copy(bmScale.config, true)
        mBmScaleOrigin = bmScaleOrigin

        // The blurred strip comes from the same composed strip and is later drawn with the same
        // matrix, so it sits over the sharp one.
        val newBitmap = Toolkit.blur(bmScale, 5)
        val blurScale =
            RadialBlur.horizontalRadialBlur(newBitmap, 65, 7, 1.5f)
        val scaleOriginBlur = blurScale.copy(blurScale.config, true)
        mBmScaleOriginBlur = scaleOriginBlur

        mCanvasDraw = Canvas(mBmAnim)

        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true

        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true

        // Added to the -width/8 base offset, for width 100 the total shift is -12.5 at the start,
        // -100 at the midpoint (exactly the original in view) and -192.5 at the end, mostly inside
        // the right mirrored copy.
        mTranX1 = mBmAnim.width * -0.875f
        mTranX2 = mBmAnim.width * -1.8f
    }

    fun resetMatrixOrigin(): Matrix {
        // Needed every frame because postTranslate accumulates onto this shared matrix.
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(mBmAnim.width / -8f, 0f)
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
        onDrawSuccess: ((bitmap: Bitmap, alpha: Int) -> Unit)
    ) {
        resetMatrixOrigin()
        clearCanvas()

        mCanvasDraw.save()

        pointCurrent = TransformCombo.moveNone(
                mBmAnim,
                mCanvasDraw
            )

        // With totalFrame 30 and frameStart 10: frameHalf01 is 15, frameHalf 25 and frameEnd 40.
        val frameHalf01 = (totalFrame / 100f * 50).toInt()
        val frameHalf = frameStart + frameHalf01
        val frameEnd = frameStart + totalFrame
        // Outside this range the strip is not drawn, so the cleared canvas stays empty of it.
        if (indexFrame in frameStart..frameEnd) {
            var valTranX = 0f
            var valSx = 0f
            var valSy = 0f
            var valAlpha = 0f
            // Frame frameHalf matches both ranges but takes this branch; its end values equal the
            // second branch's start values, so the motion is continuous.
            if (indexFrame in frameStart..frameHalf) {
                val sx1 = 1.1f
                val sx2 = 1.0f
                val alpha1 = 255f
                val alpha2 = 0f
                val tranX1 = 0f
                val tranX2 = mTranX1
                valSx = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameHalf,
                    sx1,
                    sx2,
                    EasingInterpolator(Ease.QUAD_OUT)
                )
                valSy = valSx
                valAlpha = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameHalf,
                    alpha1,
                    alpha2,
                    EasingInterpolator(Ease.QUAD_OUT)
                )
                valTranX = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameHalf,
                    tranX1,
                    tranX2,
                    EasingInterpolator(Ease.QUAD_OUT)
                )
            } else if (indexFrame in frameHalf..frameEnd) {
                // Reverses the first half with ease-in: zoom back to 1.1, blur back to full,
                // offset on to mTranX2.
                val sx1 = 1.0f
                val sx2 = 1.1f
                val alpha1 = 0f
                val alpha2 = 255f
                val tranX1 = mTranX1
                val tranX2 = mTranX2
                valSx = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameHalf,
                    frameEnd,
                    sx1,
                    sx2,
                    EasingInterpolator(Ease.QUAD_IN)
                )
                valSy = valSx
                valAlpha = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameHalf,
                    frameEnd,
                    alpha1,
                    alpha2,
                    EasingInterpolator(Ease.QUAD_IN)
                )
                valTranX = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameHalf,
                    frameEnd,
                    tranX1,
                    tranX2,
                    EasingInterpolator(Ease.QUAD_IN)
                )
            }
            // At full opacity the blur hides the sharp strip; at the midpoint it is 0 and only the
            // sharp original shows.
            mPaintOriginBlur.alpha = valAlpha.toInt()

            mCanvasDraw.save()
            // The zoom pivots on the centre of the passed bitmap; the inner restore removes it
            // before the outer one.
            mCanvasDraw.scale(valSx, valSy, bitmap.width / 2f, bitmap.height / 2f)
            mMatrixOrigin.postTranslate(valTranX, 0f)

            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            mCanvasDraw.restore()
        }

        // Position, scale and rotation go into the caller's matrix and are not applied to mBmAnim
        // here.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val px: Float = valPointCurrent.x + bitmap.width / 2f
        val py: Float = valPointCurrent.y + bitmap.height / 2f
        matrix.postScale(scaleXCurrent, scaleYCurrent, px, py)
        matrix.postRotate(rotateCurrent, px, py)

        mCanvasDraw.restore()

        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }
}
