/*
 * Plays a two-phase perspective animation on one photo. init crops the photo's bitmap to a
 * centered square and creates a transparent buffer the size of the whole photo, with a canvas
 * bound to it. Each draw call then re-renders that square into the buffer for the current frame.
 * onDrawBitmapAngle1 and onDrawBitmapAngle2 share one frame window split in half: they clear the
 * buffer, reset the shared matrix, combine a canvas scale with a four-corner warp, fill the
 * caller's matrix and hand the buffer and alpha to the callback. init must run with a non-null
 * bitmap first, since both draw methods read the lateinit fields.
 */
package g3.version2.photos.transform.object3d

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

open class ObjectDataTransformAngle1 : BaseObjectTransformPhoto() {
    override fun init(itemPhoto: ItemPhoto) {
        mPaint.isAntiAlias = true
        initMatrix()
        createBitmap(itemPhoto)
    }

    /**
     * Warp matrix shared by both draw methods. It is reset to identity at the start of every
     * frame, so frames that set no warp draw the square flat.
     */
    lateinit var mMatrixOrigin: Matrix
    /**
     * Centered square crop of the photo, with a side equal to its shorter dimension. It is the
     * source of every drawn frame.
     */
    lateinit var mBmScaleOrigin: Bitmap
    /**
     * Output buffer with the photo's full size. It is passed through the callback and rewritten on
     * every call.
     */
    lateinit var mBmAnim: Bitmap

    lateinit var mCanvasDraw: Canvas

    private val mPaint = Paint()

    protected open fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    protected open fun createBitmap(itemPhoto: ItemPhoto) {
        val bitmap0: Bitmap? = itemPhoto.bitmapDraw
        // With no bitmap the lateinit fields stay unset, and any later draw or reset call throws.
        if (bitmap0 == null) return
        val bitmapOrigin = Bitmap.createBitmap(bitmap0.width, bitmap0.height, Bitmap.Config.ARGB_8888)
        mBmAnim = bitmapOrigin
        var bitmap1: Bitmap
        // Crops the middle square. For 1280x720 the crop starts at x = 640 - 360 = 280 with side
        // 720, and a portrait photo is cropped vertically in the same way.
        if (bitmap0.width >= bitmap0.height) {
            bitmap1 = Bitmap.createBitmap(
                bitmap0,
                bitmap0.width / 2 - bitmap0.height / 2, 0,
                bitmap0.height, bitmap0.height
            )
        } else {
            bitmap1 = Bitmap.createBitmap(
                bitmap0,
                0, bitmap0.height / 2 - bitmap0.width / 2,
                bitmap0.width, bitmap0.width
            )
        }
        mBmScaleOrigin = bitmap1.copy(bitmap1.config, false)

        mCanvasDraw = Canvas(mBmAnim)
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(0f, 0f)
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    /**
     * Zoom then tilt: in the first half of the window the scale eases from 2 toward 1, and in the
     * second half the corners are pulled apart by an offset easing toward width/8. Outside the
     * window nothing is drawn, so the callback gets a fully transparent buffer. Example:
     * totalFrame 60 and frameStart 10 give endAnimateIn 40 and animateEnd 70.
     */
    fun onDrawBitmapAngle1(
        totalFrame: Int, frameStart: Int, indexFrame: Int,
        bitmap: Bitmap, valPointCurrent: PointF,
        matrix: Matrix, alphaCurrent: Int, scaleXCurrent: Float, scaleYCurrent: Float, rotateCurrent: Float,
        onDrawSuccess: (Bitmap, Int) -> Unit
    ) {
        resetMatrixOrigin()
        clearCanvas()
        // Outer save, paired with the restore just before the callback.
        mCanvasDraw.save()
        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)

        val animateStart: Int = frameStart
        // Midpoint of the window; toInt truncates, so 61 frames give a first half of 30.
        val endAnimateIn: Int = ((totalFrame / 100f) * 50).toInt() + frameStart
        val animateEnd: Int = totalFrame + frameStart

        if ((indexFrame >= animateStart && indexFrame <= animateEnd)) {
            //animateIn
            var scale: Float = 1f
            if ((indexFrame >= animateStart && indexFrame <= endAnimateIn)) {
                scale = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    animateStart, endAnimateIn, 2f, 1f, EasingInterpolator(Ease.CUBIC_OUT)
                )
            }
            // Inner save, so that the scale and centering offset affect only this frame's
            // drawBitmap; it is undone by the matching restore below.
            mCanvasDraw.save()
            // The scale pivots on the center of the passed bitmap, in buffer coordinates, not on
            // the center of the buffer itself.
            if (indexFrame >= animateStart && indexFrame <= endAnimateIn) {
                //animate scale
                mCanvasDraw.scale(scale, scale, bitmap.width / 2f, bitmap.height / 2f)
            }
            //offset x y
            if (mBmAnim.width >= mBmAnim.height) {
                // Centers the square in the buffer. For 1280x720 it shifts right by (1280 - 720) /
                // 2 = 280.
                mCanvasDraw.translate((mBmAnim.width - mBmAnim.height) / 2f, 0f)
            } else {
                mCanvasDraw.translate(0f, (mBmAnim.height - mBmAnim.width) / 2f)
            }

            // At indexFrame == endAnimateIn both the scale branch and the warp branch run.
            if ((indexFrame >= endAnimateIn && indexFrame <= animateEnd)) {
                val offsetX: Float = 0f
                val offsetY: Float = 0f
                val valuePolyMoveXTop: Float = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    endAnimateIn, animateEnd, offsetX, mBmAnim.width / 8f, EasingInterpolator(Ease.CUBIC_IN)
                )
                val valuePolyMoveYLeft: Float = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    endAnimateIn, animateEnd, offsetY, mBmAnim.width / 8f, EasingInterpolator(Ease.CUBIC_IN)
                )

                // Corners of the square in the order top-left, top-right, bottom-right,
                // bottom-left, matching dst.
                var src: FloatArray = floatArrayOf(
                    0f, 0f, mBmScaleOrigin.width.toFloat(), 0f,
                    mBmScaleOrigin.width.toFloat(), mBmScaleOrigin.height.toFloat(),
                    0f, mBmScaleOrigin.height.toFloat()
                )

                var dst: FloatArray = FloatArray(8)
                // Each corner moves by a different multiple of the offset, which skews the square
                // into an uneven quadrilateral. With offset 100 and side s: (100,-100), (s+50,50),
                // (s-180,s-200), (-50,s-50).
                dst[0] = 0f + valuePolyMoveXTop
                dst[1] = 0f - valuePolyMoveYLeft
                dst[2] = mBmScaleOrigin.width.toFloat() + valuePolyMoveXTop / 2f
                dst[3] = 0f + valuePolyMoveYLeft / 2f
                dst[4] = mBmScaleOrigin.width - valuePolyMoveXTop * 1.8f
                dst[5] = mBmScaleOrigin.height - valuePolyMoveYLeft * 2f
                dst[6] = 0f - valuePolyMoveXTop / 2f
                dst[7] = mBmScaleOrigin.height - valuePolyMoveYLeft / 2f
                // Four point pairs map the square onto dst, which gives a perspective transform
                // rather than an affine one.
                mMatrixOrigin.setPolyToPoly(src, 0, dst, 0, src.size shr 1)
            }
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaint)
            mCanvasDraw.restore()
        }

        // The caller's matrix is overwritten, not combined: it translates to valPointCurrent, then
        // scales and rotates about the center of bitmap placed at that point. Nothing in this
        // method draws with it.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val pivotX: Float = valPointCurrent.x + bitmap.width / 2f
        val pivotY: Float = valPointCurrent.y + bitmap.height / 2f
        matrix.postScale(scaleXCurrent, scaleYCurrent, pivotX, pivotY)
        matrix.postRotate(rotateCurrent, pivotX, pivotY)

        mCanvasDraw.restore()

        // The same buffer object is passed on every call, so the receiver must use it before the
        // next frame overwrites it.
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }

    /**
     * Reverse motion: across the whole window the scale eases from 1 toward 0. During the first
     * half the corner warp eases from width/8 back to flat. In the second half the matrix stays
     * identity, so only the shrink remains.
     */
    fun onDrawBitmapAngle2(
        totalFrame: Int, frameStart: Int, indexFrame: Int,
        bitmap: Bitmap, valPointCurrent: PointF,
        matrix: Matrix, alphaCurrent: Int, scaleXCurrent: Float, scaleYCurrent: Float, rotateCurrent: Float,
        onDrawSuccess: (Bitmap, Int) -> Unit
    ) {
        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()
        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)

        val animateStart: Int = frameStart
        val endAnimateIn: Int = ((totalFrame / 100f) * 50).toInt() + frameStart
        val animateEnd: Int = totalFrame + frameStart

        if ((indexFrame >= animateStart && indexFrame <= animateEnd)) {
            //animateIn
            var scale: Float = 1f
            // This range covers the whole window, unlike the first-half-only scale in
            // onDrawBitmapAngle1.
            if ((indexFrame >= animateStart && indexFrame <= animateEnd)) {
                scale = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    animateStart, animateEnd, 1f, 0f, EasingInterpolator(Ease.CUBIC_IN)
                )
            }
            mCanvasDraw.save()
            if (indexFrame >= animateStart && indexFrame <= animateEnd) {
                //animate scale
                mCanvasDraw.scale(scale, scale, bitmap.width / 2f, bitmap.height / 2f)
            }
            //offset x y
            if (mBmAnim.width >= mBmAnim.height) {
                mCanvasDraw.translate((mBmAnim.width - mBmAnim.height) / 2f, 0f)
            } else {
                mCanvasDraw.translate(0f, (mBmAnim.height - mBmAnim.width) / 2f)
            }

            if ((indexFrame >= animateStart && indexFrame <= endAnimateIn)) {
                val offsetX: Float = 0F
                val offsetY: Float = 0F
                val valuePolyMoveXTop: Float = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    animateStart, endAnimateIn,
                    mBmAnim.width / 8f, offsetX, EasingInterpolator(Ease.CUBIC_OUT)
                )
                val valuePolyMoveYLeft: Float = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    animateStart, endAnimateIn,
                    mBmAnim.width / 8f, offsetY, EasingInterpolator(Ease.CUBIC_OUT)
                )

                var src: FloatArray = floatArrayOf(
                    0f, 0f, mBmScaleOrigin.width.toFloat(), 0f,
                    mBmScaleOrigin.width.toFloat(), mBmScaleOrigin.height.toFloat(),
                    0f, mBmScaleOrigin.height.toFloat()
                )

                var dst: FloatArray = FloatArray(8)
                // With offset 100 and side s the corners start at (350,200), (s+100,150),
                // (s-250,s-100), (-150,s-200). They relax to the plain square as the offset eases
                // to 0.
                dst[0] = 0f + valuePolyMoveXTop * 3.5f
                dst[1] = 0f + valuePolyMoveYLeft * 2f
                dst[2] = mBmScaleOrigin.width.toFloat() + valuePolyMoveXTop
                dst[3] = 0f + valuePolyMoveYLeft * 1.5f
                dst[4] = mBmScaleOrigin.width - valuePolyMoveXTop * 2.5f
                dst[5] = mBmScaleOrigin.height - valuePolyMoveYLeft
                dst[6] = 0f - valuePolyMoveXTop * 1.5f
                dst[7] = mBmScaleOrigin.height - valuePolyMoveYLeft * 2f
                mMatrixOrigin.setPolyToPoly(src, 0, dst, 0, src.size shr 1)
            }
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaint)
            mCanvasDraw.restore()
        }

        // set point/ matrix
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val pivotX: Float = valPointCurrent.x + bitmap.width / 2f
        val pivotY: Float = valPointCurrent.y + bitmap.height / 2f
        matrix.postScale(scaleXCurrent, scaleYCurrent, pivotX, pivotY)
        matrix.postRotate(rotateCurrent, pivotX, pivotY)

        mCanvasDraw.restore()

        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }
}
