/*
 * Renders a blinds-style transition for one photo into a reusable bitmap the size of that photo.
 * init builds a source twice the photo's width and height, with the photo in the middle and
 * flipped copies on its four sides. Each frame, onDrawBitmap clears the output and zooms that
 * source from 1.7 down to 1 over the first half of the span. It also rotates the source up to 90
 * degrees over roughly the last 65% and grows five black bands across it. It then fills the
 * caller's matrix from the given position, scale and rotation and passes the output bitmap to the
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
import android.graphics.Rect
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.version2.photos.transform.TransformCombo
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ObjectDataTransformBlinds : BaseObjectTransformPhoto() {

    lateinit var mCanvasDraw: Canvas

    lateinit var mBmAnim: Bitmap

    /**
     * Each flipped copy is shifted this many pixels toward the photo, so the copy and the photo
     * overlap at their shared edge.
     */
    val mDxMerge = 2f
    val mDyMerge = 2f
    var mPaint: Paint = Paint()

    lateinit var mMatrixOrigin: Matrix
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mPaintOrigin: Paint

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        // With no source bitmap the method returns early, and the lateinit fields below stay
        // unset.
        val bitmapDraw = itemPhoto.bitmapDraw ?: return
        mBmAnim = Bitmap.createBitmap(
            bitmapDraw.width,
            bitmapDraw.height,
            Bitmap.Config.ARGB_8888
        )
        mPaint.color = Color.BLACK
        mPaint.isAntiAlias = true

        val matrix = Matrix()
        matrix.preScale(-1f, 1f)
        val bmReverseX = Bitmap.createBitmap(
            bitmapDraw, 0, 0,
            bitmapDraw.width, bitmapDraw.height, matrix, false
        )

        val matrix2 = Matrix()
        matrix2.preScale(1f, -1f)
        val bmReverseY = Bitmap.createBitmap(
            bitmapDraw, 0, 0,
            bitmapDraw.width, bitmapDraw.height, matrix2, false
        )

        val bitmap = Bitmap.createBitmap(
            bitmapDraw.width * 2, bitmapDraw.height * 2,
            Bitmap.Config.ARGB_8888
        )

        // Surround the centered photo with mirrored copies on a canvas twice its size
        val canvas = Canvas(bitmap)
        // The photo sits at (w/2, h/2) to (1.5w, 1.5h). This vertically flipped copy starts at
        // -h/2 + 2, so only its lower half lands above the photo. The canvas corners stay
        // transparent.
        canvas.drawBitmap(
            bmReverseY, bitmapDraw.width / 2f,
            -bitmapDraw.height / 2f + mDyMerge, null
        )
        canvas.drawBitmap(
            bmReverseY, bitmapDraw.width / 2f,
            bitmapDraw.height * 1.5f - mDyMerge, null
        )
        canvas.drawBitmap(
            bmReverseX, -bitmapDraw.width / 2f + mDxMerge,
            bitmapDraw.height / 2f, null
        )
        canvas.drawBitmap(
            bmReverseX, bitmapDraw.width * 1.5f - mDxMerge,
            bitmapDraw.height / 2f, null
        )
        // The photo is drawn last so it covers the 2-pixel overlaps of the four copies.
        canvas.drawBitmap(bitmapDraw, bitmapDraw.width / 2f, bitmapDraw.height / 2f, null)

        mBmScaleOrigin = bitmap.copy(bitmap.config, true)

        mCanvasDraw = Canvas(mBmAnim)

        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // The source is twice the output's size. Shifting it by half the output's size puts the
        // photo exactly on the output, with the flipped borders just outside the edges, ready to
        // show when the source is shrunk or rotated.
        mMatrixOrigin.setTranslate(-0.5f * mBmAnim.width, -0.5f * mBmAnim.height)
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    fun onDrawBitmap(
        totalFrame: Int, frameStart: Int,
        indexFrame: Int,
        bitmap: Bitmap,
        valPointCurrent: PointF,
        matrix: Matrix,
        alphaCurrent: Int,
        scaleXCurrent: Float,
        scaleYCurrent: Float,
        rotateCurrent: Float,
        onDrawSuccess: (
            bitmapDraw: Bitmap,
            alpha: Int
        ) -> Unit
    ) {
        resetMatrixOrigin()
        val canvas = clearCanvas().apply { save() }
        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        val scaleStart = 1.7f
        val scaleEnd = 1f
        // Frame marks are truncated to Int. For example, totalFrame 60 and frameStart 0 give
        // percent 0.6, middleTime 30, middleRotateTime 21 and totalTimeEnd 60, so the scale and
        // rotate phases overlap on frames 21 to 30.
        val percent = totalFrame / 100f
        val middleTime = frameStart + (50 * percent).toInt()
        val middleRotateTime = middleTime - (15 * percent).toInt()
        val totalTimeEnd = frameStart + totalFrame

        val easeScale: EasingInterpolator = EasingInterpolator(
            Ease.CIRC_OUT
        )
        val easeRotate: EasingInterpolator = EasingInterpolator(Ease.QUART_IN)

        // Outside this range mBmAnim stays cleared and transparent, yet it is still passed to
        // onDrawSuccess.
        if (indexFrame in frameStart..totalTimeEnd) {

            val valScale: Float
            val valRotate: Float
            if (indexFrame in frameStart..middleTime) {
                valScale = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    middleTime,
                    scaleStart,
                    scaleEnd,
                    easeScale
                )
            } else {
                valScale = scaleEnd
            }

            if (indexFrame in middleRotateTime..totalTimeEnd) {
                valRotate = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    middleRotateTime, totalTimeEnd,
                    0f, 90f,
                    easeRotate
                )
            } else {
                valRotate = 0f
            }

            mCanvasDraw.save()

            // The pivot is the center of the bitmap argument, not of mBmAnim.
            if (indexFrame in frameStart..middleTime) {
                mCanvasDraw.scale(
                    valScale, valScale, bitmap.width / 2f,
                    bitmap.height / 2f
                )
            }

            if (indexFrame in middleRotateTime..totalTimeEnd) {
                mCanvasDraw.rotate(valRotate, bitmap.width / 2f, bitmap.height / 2f)
            }
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)

            if (indexFrame in middleRotateTime..totalTimeEnd) {
                // tY is the spacing between bands. The bottom of band i is at i*tY, and each band
                // grows upward from there by tNow, reaching the full tY at totalTimeEnd, when
                // neighbouring bands meet. For example, height 400 gives tY 108, so band bottoms
                // are at 108 to 540 and the lower bands fall partly outside the bitmap.
                val tY = bitmap.height / 4f + 8
                val tNow = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, middleRotateTime,
                    totalTimeEnd, 0f,
                    tY,
                    easeRotate
                )
                for (i in 1..5) {
                    val rect = Rect(
                        (-mBmAnim.width / 2f).toInt(),
                        (i * tY).toInt() - tNow.toInt(),
                        mBmScaleOrigin.width,
                        (i * tY).toInt()
                    )
                    // The bands are drawn inside the rotated canvas state, so they turn with the
                    // image.
                    mCanvasDraw.drawRect(rect, mPaint)
                }
            }
            mCanvasDraw.restore()
        }
        // The caller's matrix is built from the passed-in values only. It translates to the
        // position, then scales and rotates about the bitmap's center at that position.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        matrix.postScale(
            scaleXCurrent,
            scaleYCurrent,
            valPointCurrent.x + bitmap.width / 2f,
            valPointCurrent.y + bitmap.height / 2f
        )
        matrix.postRotate(
            rotateCurrent,
            valPointCurrent.x + bitmap.width / 2f,
            valPointCurrent.y + bitmap.height / 2f
        )
        // This pairs with the save made on the cleared canvas. The inner save and restore inside
        // the frame check pair on their own.
        canvas.restore()
        onDrawSuccess(
            mBmAnim,
            alphaCurrent
        )
    }
}
