/*
 * Builds a sliding-doors frame in which two 85% copies of the photo enter from opposite edges,
 * meet in the centre, then shrink away, all drawn into one reusable bitmap. init must run first,
 * because it creates the matrices, the scaled copy and the canvas that onDrawBitmap uses. Each
 * onDrawBitmap call clears that bitmap, places both copies from the frame index, writes placement,
 * scale and rotation into the caller's matrix, and passes the bitmap to the callback.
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

class ObjectDataTransformSlidingDoors2 : BaseObjectTransformPhoto() {
    lateinit var mBmAnim: Bitmap// gốc ko resize
    lateinit var mBmInputScale: Bitmap// bm input resize
    lateinit var mCanvasDraw: Canvas
    lateinit var mPaintOrigin: Paint
    lateinit var mMatrixOrigin: Matrix
    lateinit var mMatrixLeft: Matrix
    lateinit var mMatrixRight: Matrix
    var mWidthScale = 0f
    var mHeightScale = 0f
    /**
     * mTransX and mTransY are a quarter of the margin left by the 85% copy, so twice mTransY
     * centres it vertically: a height of 1000 gives 37.5 each, 75 in total.
     */
    var mTransX = 0f
    var mTransY = 0f
    /**
     * Slide distance: for a width of 1000 it is 925, which moves a copy parked at -850 or at 1000
     * to x=75, the horizontally centred spot.
     */
    var mTransL = 0f

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
        mMatrixLeft = Matrix()
        mMatrixLeft.reset()
        mMatrixRight = Matrix()
        mMatrixRight.reset()
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        // Without an input bitmap nothing below is created.
        val bmInput = itemPhoto.bitmapDraw ?: return
        // The output frame is the same size as the input, and every call draws into it.
        mBmAnim = Bitmap.createBitmap(bmInput.width, bmInput.height, Bitmap.Config.ARGB_8888)
        mWidthScale = bmInput.width * 0.85f
        mHeightScale = bmInput.height * 0.85f
        mTransX = (bmInput.width - mWidthScale) / 4
        mTransY = (bmInput.height - mHeightScale) / 4
        mTransL = bmInput.width - ((bmInput.width * 0.15f) / 2)
        mBmInputScale =
            Bitmap.createScaledBitmap(bmInput, mWidthScale.toInt(), mHeightScale.toInt(), true)
        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true
    }

    /**
     * Parks the left copy just past the left edge with half of its vertical offset; onDrawBitmap
     * adds the slide and the other half.
     */
    fun resetMatrixLeft(): Matrix {
        mMatrixLeft.reset()
        mMatrixLeft.setTranslate(
            mBmInputScale.width * -1.0f,
            mTransY
        )
        return mMatrixLeft
    }

    /**
     * Parks the right copy just past the right edge.
     */
    fun resetMatrixRight(): Matrix {
        mMatrixRight.reset()
        mMatrixRight.setTranslate(
            mBmAnim.width.toFloat(),
            mTransY
        )
        return mMatrixRight
    }

    fun clearCanvas(): Canvas {
        // CLEAR mode wipes every pixel to transparent, so nothing from the previous frame remains.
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
        onDrawSuccess: (bitmap: Bitmap, alphaCurrent: Int) -> Unit
    ) {
        // Resetting is needed each frame because preScale and postTranslate add to whatever the
        // matrix already holds.
        mMatrixOrigin.reset()
        resetMatrixLeft()
        resetMatrixRight()
        clearCanvas()
        mCanvasDraw.save()
        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        var scaleLeft: Float
        var scaleRight: Float
        // Example: totalFrame 100 and frameStart 0 give frameMid 70, frameShrinkStart 30 and
        // frameEnd 100, so the slide (0..70) and the shrink (30..100) overlap. Each percentage is
        // truncated to Int separately.
        val onePercent = (totalFrame / 100f)
        val frameMid = frameStart + ((onePercent * 70)).toInt()
        val frameShrinkStart = frameMid - ((onePercent * 40)).toInt()
        val frameEnd = frameStart + totalFrame
        // Outside this range no copy is drawn, and the cleared, transparent bitmap is returned.
        if (indexFrame in frameStart..frameEnd) {
            scaleLeft = 1f
            scaleRight = 1f
            // Both halves keep full size until frameShrinkStart, then shrink towards the end
            if (indexFrame in frameStart..frameShrinkStart) {
                scaleRight = 1f
            } else {
                // Ease-in-expo holds the scale near 1 at first, then drops it quickly towards 0
                // close to frameEnd.
                scaleRight = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameShrinkStart, frameEnd, 1f, 0f,
                    EasingInterpolator(Ease.EASE_IN_EXPO)
                )
                scaleLeft = scaleRight
            }
            // The two halves slide in from opposite sides
            val transLeft: Float =
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameStart, frameMid, 0f, mTransL,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            // preScale acts before the translation, so the pivot is in the scaled copy's own
            // coordinates, taken from the passed bitmap's size.
            mMatrixRight.preScale(
                scaleRight,
                scaleRight,
                (bitmap.getWidth() / 2f) - (mTransX),
                (bitmap.getHeight() / 2f) - mTransY
            )
            // The negative slide moves the right copy leftwards, and the second mTransY completes
            // the vertical centring.
            mMatrixRight.postTranslate(transLeft * -1, mTransY)
            mCanvasDraw.drawBitmap(
                mBmInputScale,
                mMatrixRight,
                mPaintOrigin
            )
            mMatrixLeft.preScale(
                scaleLeft,
                scaleLeft,
                (bitmap.getWidth() / 2f) - (mTransX),
                (bitmap.getHeight() / 2f) - mTransY
            )
            mMatrixLeft.postTranslate(transLeft, mTransY)
            // The left copy is drawn after the right one, so it covers the right copy where they
            // overlap.
            mCanvasDraw.drawBitmap(
                mBmInputScale,
                mMatrixLeft,
                mPaintOrigin
            )
        }
        // The caller's matrix is set to translate to valPointCurrent, then scale and rotate about
        // the centre of the bitmap placed there. It is only written here and is never applied to
        // mCanvasDraw.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        matrix.postScale(
            scaleXCurrent,
            scaleYCurrent,
            valPointCurrent.x + bitmap.getWidth() / 2f,
            valPointCurrent.y + bitmap.getHeight() / 2f
        )
        matrix.postRotate(
            rotateCurrent,
            valPointCurrent.x + bitmap.getWidth() / 2f,
            valPointCurrent.y + bitmap.getHeight() / 2f
        )
        mCanvasDraw.restore()
        // The same mBmAnim instance is redrawn on every call, so the callback must use it before
        // the next frame.
        onDrawSuccess(mBmAnim, alphaCurrent)
    }
}
