/*
 * Builds a rise-and-spin transition for one photo. init runs once per photo and makes a
 * double-size image with the picture in the middle and mirrored copies on each side, plus a
 * blurred version of that image. Each frame, onDrawBitmap clears the reused mBmAnim and slides the
 * double-size image up while the blurred layer fades out. In the later part of the range it also
 * rotates the image, then passes mBmAnim to the callback. init must get a non-null bitmapDraw
 * before any draw call, because the bitmaps, canvas and paints are only set there.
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

class ObjectDataTransformRiseSpin: BaseObjectTransformPhoto() {

    lateinit var mCanvasDraw: Canvas

    /**
     * Output frame, the same size as the source. Every onDrawBitmap call overwrites it, so callers
     * should not keep it across frames.
     */
    lateinit var mBmAnim: Bitmap

    lateinit var mMatrixOrigin: Matrix

    // ảnh đã scale 2 lần cho hiệu ứng
    lateinit var mBmScaleOrigin: Bitmap

    // ảnh đã blur của mBmScaleOrigin
    lateinit var mBmScaleOriginBlur: Bitmap

    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint

    // độ chồng lấn giữa ảnh gốc và các ảnh đối xứng để che đường nối
    val mDxMerge = 2.0f
    val mDyMerge = 2.0f
    /**
     * End point of the vertical slide, minus half the source height. With the -width/2 shift in
     * resetMatrixOrigin, it lines the centred original up with mBmAnim.
     */
    var mTransYRiseSpin = 0f


    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()

    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        // With no source bitmap, nothing below is set, and later draws fail on the uninitialized
        // lateinit fields.
        val bmDraw = itemPhoto.bitmapDraw ?: return

        mBmAnim = Bitmap.createBitmap(bmDraw.width, bmDraw.height, Bitmap.Config.ARGB_8888)

        val matrixFlipH = Matrix()
        matrixFlipH.preScale(-1f, 1f) // lật ngang
        val bitmapFliped = Bitmap.createBitmap(bmDraw, 0, 0, bmDraw.width, bmDraw.height, matrixFlipH, false)

        val matrixFlipV = Matrix()
        matrixFlipV.preScale(1f, -1f) // lật dọc
        val bitmapFliped2 = Bitmap.createBitmap(bmDraw, 0, 0, bmDraw.width, bmDraw.height, matrixFlipV, false) // lật dọc


        // tạo bitmap với size *2
        val bmScaleOrigin = Bitmap.createBitmap(bmDraw.width * 2, bmDraw.height * 2, Bitmap.Config.ARGB_8888)
        val canvasOScale = Canvas(bmScaleOrigin)

        // vẽ ảnh đối xứng xung quanh, + hiệu ứng smooth
        canvasOScale.drawBitmap(bitmapFliped2, bmDraw.width / 2f, -bmDraw.height / 2f + mDyMerge, null)
        canvasOScale.drawBitmap(bitmapFliped2, bmDraw.width / 2f, bmDraw.height * 1.5f - mDyMerge, null)
        canvasOScale.drawBitmap(bitmapFliped, -bmDraw.width / 2f + mDxMerge, bmDraw.height / 2f, null)
        canvasOScale.drawBitmap(bitmapFliped, bmDraw.width * 1.5f - mDxMerge, bmDraw.height / 2f, null)
        canvasOScale.drawBitmap(bmDraw, bmDraw.width / 2f, bmDraw.height / 2f, null)

        mBmScaleOrigin = bmScaleOrigin.copy(bmScaleOrigin.config, true)

        val blured = Toolkit.blur(bmScaleOrigin, 5)
        val radialBlured = RadialBlur.verticalRadialBlur(blured, 65, 7, 2f)

        mBmScaleOriginBlur = radialBlured.copy(radialBlured.config, true)

        mCanvasDraw = Canvas(mBmAnim)

        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true

        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true


        // Khoảng dịch dọc: nửa chiều cao ảnh
        mTransYRiseSpin = -mBmAnim.height / 2f
    }


    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // Shifts the 2w-wide image left by w/2 so its middle lines up horizontally with mBmAnim.
        // Vertical placement comes later, from transY.
        mMatrixOrigin.setTranslate(-mBmAnim.width / 2f, 0f)

        return mMatrixOrigin
    }
    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    fun onDrawBitmap(
        totalFrame: Int, frameStart: Int, indexFrame: Int,
        bitmap: Bitmap, valPointCurrent: PointF, matrix: Matrix,
        alphaCurrent: Int, scaleXCurrent: Float, scaleYCurrent: Float,
        rotateCurrent: Float, onDrawSuccess: (Bitmap, Int) -> Unit
    ) {

        resetMatrixOrigin()
        clearCanvas()
        // Pairs with the restore just before onDrawSuccess. The inner save/restore limits the
        // rotation to the two layer draws.
        mCanvasDraw.save()

        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)


        // Frames outside frameStart..frameStart+totalFrame draw nothing, so the callback gets a
        // fully transparent mBmAnim.
        val checkRangeFrameTransform = (frameStart <= indexFrame && indexFrame <= frameStart + totalFrame)

        // Percentages are truncated. With totalFrame=25 and frameStart=0, the 40% mark is frame 10
        // and the 10% mark is frame 2.
        val checkRangeFrameTransform40 = frameStart + (totalFrame / 100f * 40).toInt()
        val checkRangeTrans10 = frameStart + (totalFrame / 100f * 10).toInt()
        val checkRangeFrame100 = frameStart + totalFrame
        val checkRangeFrameTransform40From = (frameStart <= indexFrame && indexFrame <= checkRangeFrameTransform40)

        var alpha = 0f
        var transY = mTransYRiseSpin
        var rotate = 0f
        if(checkRangeFrameTransform) {
            if(checkRangeFrameTransform40From) {
                // In the first 40%, the blur alpha drops from 255 to 0 and the image rises from 0
                // to mTransYRiseSpin. After that, alpha stays 0 and transY stays at its end value.
                alpha = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
                    frameStart, checkRangeFrameTransform40, 255f, 0f, EasingInterpolator(Ease.CUBIC_OUT))

                transY = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
                    frameStart, checkRangeFrameTransform40, 0f, mTransYRiseSpin,
                    EasingInterpolator(Ease.EASE_OUT_EXPO))
            }

            val isSpin10From = (frameStart <= indexFrame && indexFrame <= checkRangeTrans10)
            if(!isSpin10From) {
                // From the 10% mark to the end, the rotation eases from 0 to -75 degrees, speeding
                // up toward the end.
                rotate = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
                    checkRangeTrans10, checkRangeFrame100, 0f,
                    -75f, EasingInterpolator(Ease.CUBIC_IN))
            }

            mPaintOriginBlur.alpha = alpha.toInt()

            mCanvasDraw.save()

            // Xoay
            if(!isSpin10From) {
                // The pivot is the centre of the passed bitmap, not of mBmAnim.
                mCanvasDraw.rotate(rotate, bitmap.width / 2f, bitmap.height / 2f)
            }

            // Set lại transform
            mMatrixOrigin.postTranslate(0f, transY)

            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)

            // The blurred layer is drawn over the sharp one only while its alpha is above zero.
            if (alpha > 0f) {
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }

            mCanvasDraw.restore()
        }

        //------------------------------------------------------ //
        // Đặt transform cho ảnh ban đầu
        //------------------------------------------------------ //
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val px = valPointCurrent.x + bitmap.width / 2f
        val py = valPointCurrent.y + bitmap.height / 2f
        matrix.postScale(
            scaleXCurrent, scaleYCurrent,
            px,
            py)

        matrix.postRotate(
            rotateCurrent,
            px,
            py)
        //------------------------------------------------------ //
        mCanvasDraw.restore()
        onDrawSuccess(mBmAnim, alphaCurrent)
    }
}
