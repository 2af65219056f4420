/*
 * Renders a zoom-and-roll photo effect into an offscreen bitmap, one frame per call. init must run
 * first: it builds the reset matrix, an output bitmap the size of the item's draw bitmap, a canvas
 * on that bitmap and a filtering paint. Each onDrawBitmap call clears the output bitmap and draws
 * the given bitmap into it. The drawn image is scaled from 2.5 toward 1 during the first 35% of
 * the clip and rotated from 0 toward 90 degrees over the whole clip. The call then fills the
 * caller's matrix with position, scale and rotation and passes the bitmap and alpha to the
 * callback.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.TransformCombo
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ObjectDataTransformZoomRoll : BaseObjectTransformPhoto() {
    lateinit var mBmAnim: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mMatrixOrigin: Matrix
    lateinit var mPaintOrigin: Paint

    /**
     * Set in createBitmap and added to both pivot coordinates. Example: a 1080x1920 input gives
     * (1920 - 1080) / 4 - 2 = 208.
     */
    var radX = 0F
    var mDx = 2F

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    /**
     * Does nothing when bitmapDraw is null, which leaves the lateinit bitmap, canvas and paint
     * unset, so onDrawBitmap cannot run afterward.
     */
    private fun createBitmap(itemPhoto: ItemPhoto) {
        itemPhoto.bitmapDraw?.let { bmInput ->
            mBmAnim = Bitmap.createBitmap(
                bmInput.width,
                bmInput.height,
                Bitmap.Config.ARGB_8888
            )
            // offset of the rotation pivot from the bitmap center
            radX = (mBmAnim.height - mBmAnim.width) / 4F - mDx
            mCanvasDraw = Canvas(mBmAnim)

            mPaintOrigin = Paint()
            // Filtering smooths the bitmap when the canvas scales and rotates it.
            mPaintOrigin.isFilterBitmap = true
        }
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(0F, 0F)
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
        // reset matrix origin to default
        resetMatrixOrigin()
        clearCanvas()
        // This outer save is paired with the final restore, so it stays balanced even when the
        // frame falls outside the animation range.
        mCanvasDraw.save()
        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)

        // Frames per percent of the clip. Example: totalFrame 60 gives 0.6, so endScaleUp is
        // frameStart + 21 and endAnimation is frameStart + 60.
        val ratio = totalFrame / 100F

        val endScaleUp = frameStart + (35 * ratio).toInt()
        // The zero percent offset makes rotation start at frameStart, so floatRotate is 0 only on
        // that first frame.
        val startRotation = frameStart + (0 * ratio).toInt()
        val endAnimation = frameStart + totalFrame


        // Outside this range nothing is drawn, and the callback still receives the cleared,
        // transparent bitmap.
        if (indexFrame in frameStart..endAnimation) {
            val floatScale = if (indexFrame in frameStart..endScaleUp) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    endScaleUp,
                    2.5f,
                    1.0f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            } else 1F

            val floatRotate = if (indexFrame in frameStart..startRotation) {
                00F
            } else {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    startRotation,
                    endAnimation,
                    00F,
                    90F,
                    EasingInterpolator(Ease.CUBIC_IN)
                )
            }
            mCanvasDraw.save()

            // Scales about the center of the bitmap. After endScaleUp no scaling is applied, which
            // matches a floatScale of 1.
            if (indexFrame in frameStart..endScaleUp) {
                mCanvasDraw.scale(
                    floatScale,
                    floatScale,
                    bitmap.width / 2F,
                    bitmap.height / 2F
                )

            }
            // Rotation pivots on the bitmap center moved by radX on both axes, so the image rolls
            // around an off-center point.
            if (indexFrame in startRotation..endAnimation) {
                mCanvasDraw.rotate(
                    floatRotate,
                    bitmap.width / 2F + radX,
                    bitmap.height / 2F + radX
                )

            }


            mCanvasDraw.drawBitmap(
                bitmap,
                mMatrixOrigin,
                mPaintOrigin
            )

            // Undoes the scale and rotation from the inner save.
            mCanvasDraw.restore()

        }

        // update data matrix current
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        // Applied after the translate, and pivoting on the bitmap center offset by
        // valPointCurrent, so the scale and the later rotation both follow the moved position.
        matrix.postScale(
            scaleXCurrent,
            scaleYCurrent,
            valPointCurrent.x + bitmap.width / 2F,
            valPointCurrent.y + bitmap.height / 2F
        )
        matrix.postRotate(
            rotateCurrent,
            valPointCurrent.x + bitmap.width / 2F,
            valPointCurrent.y + bitmap.height / 2F
        )
        mCanvasDraw.restore()

        onDrawSuccess(mBmAnim, alphaCurrent)
    }
}
