/*
 * Renders one transition frame into a reusable bitmap, where a sharp strip of the photo and a
 * blurred copy slide sideways while zooming and cross-fading. init must run with a non-null photo
 * before onDrawBitmap, because it fills every lateinit field. Each onDrawBitmap call resets the
 * strip matrix, clears the output, draws both strips if the frame is in range, and passes the same
 * output bitmap to the callback.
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

class ObjectDataTransformTrain4 : BaseObjectTransformPhoto() {
    lateinit var mMatrixOrigin: Matrix
    lateinit var mCanvasDraw: Canvas
    lateinit var mBmAnim: Bitmap
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    var mTranX1 = 0F
    var mTranX2 = 0F

    /**
     * Pull-in in pixels that makes the side copies overlap the original at the seams.
     */
    val mDxMerge = 2F

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        // With no photo the method returns here, leaving every lateinit field below unset.
        val bitmapOrigin = itemPhoto.bitmapDraw ?: return

        mBmAnim = Bitmap.createBitmap(bitmapOrigin.width, bitmapOrigin.height, Bitmap.Config.ARGB_8888)
        val mat2 = Matrix()
        mat2.preScale(-1f, 1f)
        val mirroredBmp2 = Bitmap.createBitmap(bitmapOrigin, 0, 0, bitmapOrigin.width, bitmapOrigin.height, mat2, false)
        // Strip of mirrored, original and mirrored copies placed side by side
        val bitmapMerge =
            Bitmap.createBitmap(bitmapOrigin.width * 3, bitmapOrigin.height * 3, Bitmap.Config.ARGB_8888)
        val canvasOne = Canvas(bitmapMerge)
        canvasOne.drawBitmap(mirroredBmp2, mDxMerge, 0F, null)
        canvasOne.drawBitmap(bitmapOrigin, bitmapOrigin.width.toFloat(), 0F, null)
        // For width 100 the left copy spans x 2 to 102, the original spans 100 to 200 and the
        // right copy spans 196 to 296, so the seams overlap by 2 and 4 pixels. Only the top third
        // of the 300-pixel-tall bitmap is drawn on.
        canvasOne.drawBitmap(mirroredBmp2, 2 * (bitmapOrigin.width - mDxMerge), 0F, null)
        mBmScaleOrigin = bitmapMerge.copy(bitmapMerge.config, true)

        // Radius-5 Toolkit blur followed by RadialBlur; the result is only laid over the sharp
        // strip with a varying alpha.
        val bmBlurStackBlur = Toolkit.blur(bitmapMerge, 5, null)
        val bmRadialBlur = RadialBlur.horizontalRadialBlur(bmBlurStackBlur, 65, 7, 1.5f)
        mBmScaleOriginBlur = bmRadialBlur.copy(bmRadialBlur.config, true)

        mCanvasDraw = Canvas(mBmAnim)

        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true

        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true

        // Slide targets: for width 1000, mTranX1 is 900 and mTranX2 is 3000 / 1.65, about 1818.
        mTranX1 = bitmapOrigin.width * 0.9F
        mTranX2 = bitmapMerge.width / 1.65F
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // For width 1000 this shifts the strip by -(3000 - 1100) = -1900. It is reset every frame
        // so that the later postTranslate does not accumulate.
        mMatrixOrigin.setTranslate((mBmScaleOrigin.width - mBmAnim.width * 1.1F) * -1, 0F)
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        // Wipes the previous frame to transparent, so frames outside the range hand back an empty
        // bitmap.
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
        onDrawSuccess: ((Bitmap, Int) -> Unit)
    ) {
        resetMatrixOrigin()
        clearCanvas()

        mCanvasDraw.save()

        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)

        val startFrameMove = frameStart
        val endFrameMove = frameStart + totalFrame

        val startFrameOrigin = frameStart
        val endFrameOrigin = frameStart + totalFrame
        // Truncated half: start 10 with totalFrame 30 gives mid 25 and end 40, and both range
        // checks include their ends.
        val midFrameOrigin = startFrameOrigin + (totalFrame.toFloat() / 100 * 50).toInt()

        if (indexFrame >= startFrameMove && indexFrame <= endFrameMove) {
            val sX: Float
            val alphaOrigin: Float
            val transX: Float
            // For width 1000 the net offset eases from -1900 to -1000 at mid, where scale is 1,
            // blur alpha is 0 and the output shows exactly the original (x 1000 to 2000). It then
            // eases to about -82, which is mostly the left mirrored copy.
            if (indexFrame in startFrameOrigin..midFrameOrigin) {
                sX = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    startFrameOrigin,
                    midFrameOrigin,
                    1.1F,
                    1F,
                    EasingInterpolator(Ease.QUAD_OUT)
                )
                alphaOrigin =
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        startFrameOrigin,
                        midFrameOrigin,
                        255F,
                        0F,
                        EasingInterpolator(Ease.QUAD_OUT)
                    )

                transX =
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        startFrameOrigin,
                        midFrameOrigin,
                        0F,
                        mTranX1,
                        EasingInterpolator(Ease.QUAD_OUT)
                    )

            } else {
                sX = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    midFrameOrigin,
                    endFrameOrigin,
                    1F,
                    1.1F,
                    EasingInterpolator(Ease.QUAD_IN)
                )

                alphaOrigin =
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        midFrameOrigin,
                        endFrameOrigin,
                        0F,
                        255F,
                        EasingInterpolator(Ease.QUAD_IN)
                    )
                transX =
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        midFrameOrigin,
                        endFrameOrigin,
                        mTranX1,
                        mTranX2,
                        EasingInterpolator(Ease.QUAD_IN)
                    )
            }
            mPaintOriginBlur.alpha = alphaOrigin.toInt()

            mCanvasDraw.save()
            // The zoom pivots on the centre of the passed bitmap's size, not on mBmAnim.
            mCanvasDraw.scale(sX, sX, bitmap.width / 2f, bitmap.height / 2f)
            mMatrixOrigin.postTranslate(transX, 0F)

            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            // The blur uses the same matrix on top, so its alpha alone sets how blurred the frame
            // looks.
            mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)

            mCanvasDraw.restore()
        }

        // Fills the caller's matrix with position, scale and rotation about the bitmap centre;
        // nothing drawn into mBmAnim uses it.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)

        val centerBitmapX = valPointCurrent.x + (bitmap.width / 2F)
        val centerBitmapY = valPointCurrent.y + (bitmap.height / 2F)

        matrix.postScale(scaleXCurrent, scaleYCurrent, centerBitmapX, centerBitmapY)
        matrix.postRotate(rotateCurrent, centerBitmapX, centerBitmapY)

        mCanvasDraw.restore()
        // The callback receives the shared mBmAnim, not a copy, so the next call overwrites its
        // pixels.
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }
}
