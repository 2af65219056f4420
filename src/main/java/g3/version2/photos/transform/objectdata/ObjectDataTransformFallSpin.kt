/*
 * Renders a fall-and-spin transition frame by frame into one reusable bitmap. init builds a padded
 * composite of the photo with mirrored copies around it, plus a blurred version of that composite.
 * Each onDrawBitmap call clears the shared canvas. It then slides the composite down while fading
 * the blurred layer out over the first half of the frame range, and rotates the composite in the
 * second half. The caller's matrix is filled with position, scale and rotation, and the drawn
 * bitmap goes back through the callback. init must run with a non-null photo bitmap first, or the
 * lateinit fields stay unset.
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

class ObjectDataTransformFallSpin: BaseObjectTransformPhoto() {

    lateinit var mBmAnim: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mMatrixOrigin: Matrix

    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint

    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap

    /**
     * Overlap, in pixels, between each mirrored copy and the centre image in the composite, so no
     * transparent seam shows where they meet.
     */
    val mDxMerge = 2f
    val mDyMerge = 2f

    /**
     * These offsets place the composite so the centred original sits at x 0, with half its height
     * above the top edge.
     */
    var mTransXDefault = 0f
    var mTransYDefault = 0f

    /**
     * Distance the composite falls in the first half; with the default offset the original ends at
     * the top-left of mBmAnim. E.g. height 200: the original starts at y -100 and ends at y 0.
     */
    var mTransY = 0f

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        val mBmOrigin = itemPhoto.bitmapDraw ?: return
        mBmAnim = Bitmap.createBitmap(mBmOrigin.width, mBmOrigin.height, Bitmap.Config.ARGB_8888)

        val matrixFlipV = Matrix()
        // Mirrors left-right; the top-bottom flip is built separately below.
        matrixFlipV.preScale(-1f, 1f)
        val bmFlipH = Bitmap.createBitmap(mBmOrigin, 0, 0, mBmOrigin.width, mBmOrigin.height, matrixFlipV, false)

        val matrixFlipV2 = Matrix()
        matrixFlipV2.preScale(1f, -1f)
        val bmFlipV = Bitmap.createBitmap(mBmOrigin, 0, 0, mBmOrigin.width, mBmOrigin.height, matrixFlipV2, false)

        // The composite is 2.2 widths by 2 heights, and the original is drawn last at (w/2, h/2)
        // so it covers the overlapping strips. With w = 100, the right copy starts at x 148 but is
        // cut off at 220.
        val bmScaleOrigin = Bitmap.createBitmap((mBmOrigin.width * 2.2f).toInt(), (mBmOrigin.height * 2f).toInt(), Bitmap.Config.ARGB_8888)
        val canvasDraw = Canvas(bmScaleOrigin)
        canvasDraw.drawBitmap(bmFlipH, (mBmOrigin.width / -2f) + mDxMerge, mBmOrigin.height / 2f, null)
        canvasDraw.drawBitmap(bmFlipH, mBmOrigin.width + mBmOrigin.width / 2f - mDxMerge, mBmOrigin.height / 2f, null)
        canvasDraw.drawBitmap(bmFlipV, mBmOrigin.width / 2f, (mBmOrigin.height / -2f) + mDyMerge, null)
        canvasDraw.drawBitmap(bmFlipV, mBmOrigin.width / 2f, mBmOrigin.height + mBmOrigin.height / 2f - mDyMerge, null)
        canvasDraw.drawBitmap(mBmOrigin, mBmOrigin.width / 2f, mBmOrigin.height / 2f, null)

        // Kept unblurred for the sharp layer; the blur below works from the same composite.
        mBmScaleOrigin = bmScaleOrigin.copy(bmScaleOrigin.config, true)
        val bmOriginBlur = Toolkit.blur(bmScaleOrigin, 5, null)
        val bitmapRadialZoom = RadialBlur.verticalRadialBlur(bmOriginBlur, 65, 7, 2.0f)
        mBmScaleOriginBlur = bitmapRadialZoom.copy(bitmapRadialZoom.config, true)

        // Every frame draws onto this one canvas, so onDrawBitmap clears it first. mBmAnim keeps
        // the photo's size and clips the larger composite.
        mCanvasDraw = Canvas(mBmAnim) //main
        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true
        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true

        mTransXDefault = (mBmOrigin.width / -2f)
        mTransYDefault = (mBmOrigin.height * -1f)

        mTransY = mBmOrigin.height / 2f

    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(mTransXDefault, mTransYDefault)
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    fun onDrawBitmap(totalFrame: Int, frameStart: Int, indexFrame: Int, bitmap: Bitmap, valPointCurrent: PointF, matrix: Matrix, alphaCurrent: Int, scaleXCurrent: Float, scaleYCurrent: Float, rotateCurrent: Float, onDrawSuccess: ((mBmAnim: Bitmap, alphaAnim: Int) -> Unit)) {
        resetMatrixOrigin()

        // Percentage of the frame range given to the fall; the spin uses the rest.
        val valProcess = 50
        clearCanvas() 
        mCanvasDraw.save()

        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)

        // E.g. totalFrame 30, frameStart 10: timeProcess is 25 and timeEndTotal is 40. Frames 10
        // to 25 fall and fade, and frames 26 to 40 spin; frame timeProcess itself belongs to the
        // first half.
        val timeDraw = (totalFrame / 100f * valProcess) //50%
        val timeEnd = totalFrame
        val timeProcess = frameStart + timeDraw.toInt()
        val timeEndTotal = frameStart + timeEnd
        var valAlpha: Float
        // Outside this range nothing is drawn, so the callback receives the cleared, fully
        // transparent bitmap.
        if (indexFrame in frameStart..timeEndTotal) {

            //valAlpha
            valAlpha = if (indexFrame in frameStart..timeProcess) {
                // The blurred overlay fades from opaque to invisible, quickly at first under the
                // quint-out ease.
                BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, timeProcess, 255f, 0f, EasingInterpolator(Ease.QUINT_OUT))
            } else {
                0f
            }

            val valRollOver: Float = if (indexFrame in frameStart..timeProcess) { //0-50
                0f
            } else { //50-100
                // Quarter turn to -90 degrees about the bitmap centre, applied only after the fall
                // completes.
                BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, timeProcess, timeEndTotal, 0f, -90f, EasingInterpolator(Ease.EASE_OUT_EXPO))
            }

            val valTransY = if (indexFrame in frameStart..timeProcess) { //%0-50
                BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, timeProcess, 0f, mTransY, EasingInterpolator(Ease.EASE_OUT_EXPO))
            } else { //50-100%
                mTransY
            }

            val valScaleY = if (indexFrame in frameStart..timeProcess) { //%0-50
                // Starts stretched 10% vertically and settles to 1 as the fall ends.
                BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, frameStart, timeProcess, 1.1f, 1f, EasingInterpolator(Ease.EASE_OUT_EXPO))
            } else {
                1f
            }

            mPaintOriginBlur.alpha = valAlpha.toInt()
            // The inner save scopes the rotate and scale to this draw; the outer save is restored
            // after the matrix work.
            mCanvasDraw.save()
            mCanvasDraw.rotate(valRollOver, bitmap.width / 2f, bitmap.height / 2f)
            mCanvasDraw.scale(1f, valScaleY, bitmap.width / 2f, bitmap.height / 2f)
            // Added after resetMatrixOrigin, so the fall offset applies to the default placement
            // fresh each frame instead of accumulating.
            mMatrixOrigin.postTranslate(0f, valTransY)

            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            // Skips the blurred draw once it has faded out, which is every frame of the spin half.
            if (valAlpha > 0f) {
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }

            mCanvasDraw.restore()
        }

        // Fills the caller's matrix: move to the current point, then scale and rotate about the
        // bitmap's centre at that point. mBmAnim itself is not affected.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val xMid = valPointCurrent.x + bitmap.width / 2f
        val yMid = valPointCurrent.y + bitmap.height / 2f
        matrix.postScale(scaleXCurrent, scaleYCurrent, xMid, yMid)
        matrix.postRotate(rotateCurrent, xMid, yMid)

        mCanvasDraw.restore()

        // alphaCurrent is passed through unchanged.
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }
}
