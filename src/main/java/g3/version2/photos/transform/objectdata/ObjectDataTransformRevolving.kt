/*
 * Splits one photo bitmap into four quadrant tiles and redraws them each frame onto a reusable
 * ARGB_8888 bitmap, which produces two revolving tile animations. init must run first: it builds
 * the quadrant matrices and, from itemPhoto.bitmapDraw, the tiles, the target bitmap and its
 * canvas, all of which both draw methods read as lateinit fields. Each draw call resets the tile
 * matrices, clears the canvas, computes rotation and scale from frame ranges through
 * BaseCalculatorAnimation, draws the four tiles and fills the caller's placement matrix. It then
 * hands the shared bitmap and alpha to onDrawSuccess.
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
import kotlin.math.roundToInt

class ObjectDataTransformRevolving : BaseObjectTransformPhoto() {

    /**
     * Tile size comes from the source size rounded with roundToInt, so an odd width of 101 gives
     * 51 and the left and right tiles share one middle column. The quarters are half of these,
     * e.g. 25.5, which is the tile's centre in tile-local coordinates.
     */
    var mHalfWidth: Int = 0
    var mHalfHeight: Int = 0
    var mQuarterWidth: Float = 0f
    var mQuarterHeight: Float = 0f

    lateinit var mCanvasDraw: Canvas
    lateinit var mMatrixOrigin: Matrix
    lateinit var mPaintOrigin: Paint
    lateinit var mMatrixTopLeft: Matrix
    lateinit var mMatrixTopRight: Matrix
    lateinit var mMatrixBottomLeft: Matrix
    lateinit var mMatrixBottomRight: Matrix

    lateinit var mBmAnim: Bitmap
    lateinit var mBmTopLeft: Bitmap
    lateinit var mBmTopRight: Bitmap
    lateinit var mBmBottomLeft: Bitmap
    lateinit var mBmBottomRight: Bitmap
    /**
     * Degree limits for the two rotation groups. Revolving1 turns toward these values, while
     * Revolving2 starts from their negation and turns back to 0.
     */
    val maxRotateTopLeft: Float = 90f
    val maxRotateTopRight: Float = -90f


    /**
     * initMatrix must run first because createBitmap calls setTranslate on mMatrixOrigin, which
     * would otherwise still be uninitialized.
     */
    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixTopLeft = Matrix()
        mMatrixTopRight = Matrix()
        mMatrixBottomLeft = Matrix()
        mMatrixBottomRight = Matrix()
        mMatrixTopLeft.reset()
        mMatrixTopRight.reset()
        mMatrixBottomLeft.reset()
        mMatrixBottomRight.reset()
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        // With no bitmapDraw nothing below is created and the lateinit bitmaps, canvas and paint
        // stay unset, so the draw methods need a prior init with a non-null bitmap.
        val bitmapDraw = itemPhoto.bitmapDraw ?: return

        mBmAnim = Bitmap.createBitmap(bitmapDraw.width, bitmapDraw.height, Bitmap.Config.ARGB_8888)
        mCanvasDraw = Canvas(mBmAnim)

        mHalfWidth = bitmapDraw.width.toFloat().div(2).roundToInt()
        mHalfHeight = bitmapDraw.height.toFloat().div(2).roundToInt()
        mQuarterWidth = mHalfWidth.div(2f)
        mQuarterHeight = mHalfHeight.div(2f)

        // Right and bottom tiles are cut at width - half and height - half rather than at half.
        // For width 101 the right tile starts at 50, which keeps the 51-wide crop inside the
        // source.
        mBmTopLeft = Bitmap.createBitmap(bitmapDraw, 0, 0, mHalfWidth, mHalfHeight)
        mBmTopRight =
            Bitmap.createBitmap(bitmapDraw, bitmapDraw.width - mHalfWidth, 0, mHalfWidth, mHalfHeight)
        mBmBottomLeft =
            Bitmap.createBitmap(bitmapDraw, 0, bitmapDraw.height - mHalfHeight, mHalfWidth, mHalfHeight)
        mBmBottomRight = Bitmap.createBitmap(
            bitmapDraw,
            bitmapDraw.width - mHalfWidth,
            bitmapDraw.height - mHalfHeight,
            mHalfWidth,
            mHalfHeight
        )


        mMatrixOrigin.setTranslate(0f, 0f)
        mPaintOrigin = Paint()
        // Filtering smooths the tiles when they are drawn rotated or scaled.
        mPaintOrigin.isFilterBitmap = true
    }

    /**
     * Each reset helper returns its matrix to a plain translation that puts its tile at the
     * matching corner of mBmAnim. The draw methods call all four every frame so that earlier
     * rotations and scales, applied with preRotate and preScale in Revolving2, do not accumulate.
     */
    fun resetMatrixTopLeft(): Matrix {
        mMatrixTopLeft.reset()
        mMatrixTopLeft.setTranslate(0f, 0f)
        return mMatrixTopLeft
    }

    /**
     * Offset by mBmAnim.width - mHalfWidth, the same x used to cut the right tiles, so the tile
     * lands where it was taken from.
     */
    fun resetMatrixTopRight(): Matrix {
        mMatrixTopRight.reset()
        mMatrixTopRight.setTranslate((mBmAnim.width - mHalfWidth).toFloat(), 0f)
        return mMatrixTopRight
    }

    fun resetMatrixBottomLeft(): Matrix {
        mMatrixBottomLeft.reset()
        mMatrixBottomLeft.setTranslate(0f, (mBmAnim.height - mHalfHeight).toFloat())
        return mMatrixBottomLeft
    }

    fun resetMatrixBottomRight(): Matrix {
        mMatrixBottomRight.reset()
        mMatrixBottomRight.setTranslate(
            (mBmAnim.width - mHalfWidth).toFloat(),
            (mBmAnim.height - mHalfHeight).toFloat()
        )
        return mMatrixBottomRight
    }

    /**
     * CLEAR mode sets every pixel to transparent, including the areas that rotated tiles covered
     * in the previous frame.
     */
    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    fun onDrawBitmapRevolving1(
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

        mMatrixOrigin.reset()
        resetMatrixTopLeft()
        resetMatrixTopRight()
        resetMatrixBottomLeft()
        resetMatrixBottomRight()

        // Cleared before the range check, so for frames outside frameStart..frameStart +
        // totalFrame the callback still receives a fully transparent bitmap.
        clearCanvas()
        // This outer save pairs with the restore just before the callback. Each tile below has its
        // own save/restore, so one tile's rotate and scale do not carry into the next tile.
        mCanvasDraw.save()
        var rotationTopLeft = 0f
        var rotationTopRight = 0f
        var scaleValue = 0f
        val pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        this.pointCurrent = pointCurrent
        val animationStartFrame = frameStart
        // With totalFrame 100 and frameStart 0, the last frame is 100, animationScale is 60 and
        // animationStartScale is 10. toInt truncates the percentages, so totalFrame 25 gives 15
        // and 2.
        val animationLastFrame = animationStartFrame + totalFrame
        val animationScale = (totalFrame / 100f * 60).toInt() + animationStartFrame
        val animationStartScale = (totalFrame / 100f * 10).toInt() + animationStartFrame
        if (indexFrame in animationStartFrame..animationLastFrame) {
            // Scale is requested from 1.5 to 1 over frames start..animationScale with ease-out
            // expo, e.g. 0..60. It is read only inside this branch, so its initial 0 is never
            // drawn.
            scaleValue = BaseCalculatorAnimation.run {
                getValueByRangeFrame(
                    indexFrame,
                    animationStartFrame,
                    animationScale,
                    1.5f,
                    1f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            }
            // Tiles hold still for the first tenth, frames 0..10 in the example. After that the
            // angles are computed over the full start..last range rather than from
            // animationStartScale, so the first turning frame takes the eased value at frame 11 of
            // 100.
            if (indexFrame in animationStartFrame..animationStartScale) {
                rotationTopLeft = 0f
                rotationTopRight = 0f
            } else {
                rotationTopLeft =
                    BaseCalculatorAnimation.run {
                        getValueByRangeFrame(
                            indexFrame,
                            animationStartFrame,
                            animationLastFrame,
                            0f,
                            maxRotateTopLeft,
                            EasingInterpolator(Ease.EASE_IN_EXPO)
                        )
                    }
                rotationTopRight =
                    BaseCalculatorAnimation.run {
                        getValueByRangeFrame(
                            indexFrame,
                            animationStartFrame,
                            animationLastFrame,
                            0f,
                            maxRotateTopRight,
                            EasingInterpolator(Ease.EASE_IN_EXPO)
                        )
                    }
            }
            // Rotating the canvas and then scaling it means each tile is first scaled by
            // scaleValue around the image centre, then turned about its own quadrant centre
            // (three-quarter width and height for bottom right). Pivots come from the bitmap
            // parameter, so they line up with the tiles only when its size matches bitmapDraw.
            mCanvasDraw.save()
            // draw bottom right
            mCanvasDraw.rotate(
                rotationTopLeft,
                bitmap.width / 2f + bitmap.width / 4f,
                bitmap.height / 2f + bitmap.height / 4f
            )
            mCanvasDraw.scale(scaleValue, scaleValue, bitmap.width / 2f, bitmap.height / 2f)
            mCanvasDraw.drawBitmap(mBmBottomRight, mMatrixBottomRight, mPaintOrigin)
            mCanvasDraw.restore()

            mCanvasDraw.save()
            // draw bottom left
            mCanvasDraw.rotate(
                rotationTopRight,
                bitmap.width / 4f,
                bitmap.height / 2f + bitmap.height / 4f
            )
            mCanvasDraw.scale(scaleValue, scaleValue, bitmap.width / 2f, bitmap.height / 2f)
            mCanvasDraw.drawBitmap(mBmBottomLeft, mMatrixBottomLeft, mPaintOrigin)

            mCanvasDraw.restore()
            mCanvasDraw.save()
            // draw top right
            mCanvasDraw.rotate(
                rotationTopRight,
                bitmap.width / 2f + bitmap.width / 4f,
                bitmap.height / 4f
            )
            mCanvasDraw.scale(scaleValue, scaleValue, bitmap.width / 2f, bitmap.height / 2f)
            mCanvasDraw.drawBitmap(mBmTopRight, mMatrixTopRight, mPaintOrigin)

            mCanvasDraw.restore()
            mCanvasDraw.save()
            // draw top left
            mCanvasDraw.rotate(rotationTopLeft, bitmap.width / 4f, bitmap.height / 4f)
            mCanvasDraw.scale(scaleValue, scaleValue, bitmap.width / 2f, bitmap.height / 2f)
            mCanvasDraw.drawBitmap(mBmTopLeft, mMatrixTopLeft, mPaintOrigin)

            mCanvasDraw.restore()
        }

        // The caller's matrix is filled whether or not the frame is in range. It translates to
        // valPointCurrent, then scales and rotates about the bitmap's centre there: point (10,20)
        // with a 200x100 bitmap pivots at (110,70).
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val pivotPointX = valPointCurrent.x + bitmap.width / 2f
        val pivotPointY = valPointCurrent.y + bitmap.height / 2f
        matrix.postScale(scaleXCurrent, scaleYCurrent, pivotPointX, pivotPointY)
        matrix.postRotate(rotateCurrent, pivotPointX, pivotPointY)

        mCanvasDraw.restore()
        // mBmAnim is the same object on every call and is overwritten by the next draw.
        // alphaCurrent passes through unchanged.
        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }

    fun onDrawBitmapRevolving2(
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

        mMatrixOrigin.reset()
        resetMatrixTopLeft()
        resetMatrixTopRight()
        resetMatrixBottomLeft()
        resetMatrixBottomRight()

        clearCanvas()
        mCanvasDraw.save()
        var rotationTopLeft = 0f
        var rotationTopRight = 0f
        var alpha = 1f
        val pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        this.pointCurrent = pointCurrent
        val animationStartFrame = frameStart
        val animationLastFrame = animationStartFrame + totalFrame
        // With totalFrame 100 and frameStart 0, animationScale is 60 and animationTransform is 40,
        // a length without frameStart, so the fade start is 20. With frameStart 50 these become
        // 110, 40 and 70.
        val animationScale = (totalFrame / 100f * 60).toInt() + animationStartFrame
        val animationTransform = (totalFrame / 100f * 40).toInt()
        val animationFade = animationScale - animationTransform
        val animationStartAppearance = animationFade
        if (indexFrame in animationStartFrame..animationLastFrame) {
            // The top-left group runs from -90 to 0 and the other group from 90 to 0 over
            // start..animationScale with ease-out expo, so the tiles unwind to upright by frame 60
            // in the example.
            rotationTopLeft = BaseCalculatorAnimation.run {
                getValueByRangeFrame(
                    indexFrame,
                    animationStartFrame,
                    animationScale,
                    -maxRotateTopLeft,
                    0f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            }
            rotationTopRight = BaseCalculatorAnimation.run {
                getValueByRangeFrame(
                    indexFrame,
                    animationStartFrame,
                    animationScale,
                    -maxRotateTopRight,
                    0f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO)
                )
            }

            // alpha is not a paint alpha: below it is the tile scale factor. It is requested from
            // 1 to 0 over frames 20..100 with ease-in expo and stays 1 before frame 20.
            if (indexFrame in animationStartAppearance..animationLastFrame) {
                alpha = BaseCalculatorAnimation.run {
                    getValueByRangeFrame(
                        indexFrame,
                        animationStartAppearance,
                        animationLastFrame,
                        1f,
                        0f,
                        EasingInterpolator(Ease.EASE_IN_EXPO)
                    )
                }
            }

            // draw bottom right
            mCanvasDraw.save()
            // preRotate and preScale go before the corner translation, so each point is scaled
            // first, then rotated about (mQuarterWidth, mQuarterHeight), the tile's centre, then
            // moved to its corner. Each scale pivot is the tile corner touching the image centre,
            // (0,0) for bottom right, so the tiles shrink toward the middle as alpha falls.
            mMatrixBottomRight.preRotate(rotationTopLeft, mQuarterWidth, mQuarterHeight)
            mMatrixBottomRight.preScale(alpha, alpha, 0f, 0f)
            mCanvasDraw.drawBitmap(mBmBottomRight, mMatrixBottomRight, mPaintOrigin)
            mCanvasDraw.restore()

            // draw bottom left
            mCanvasDraw.save()
            mMatrixBottomLeft.preRotate(rotationTopRight, mQuarterWidth, mQuarterHeight)
            mMatrixBottomLeft.preScale(alpha, alpha, mHalfWidth.toFloat(), 0f)
            mCanvasDraw.drawBitmap(mBmBottomLeft, mMatrixBottomLeft, mPaintOrigin)
            mCanvasDraw.restore()

            // draw top right
            mCanvasDraw.save()
            mMatrixTopRight.preRotate(rotationTopRight, mQuarterWidth, mQuarterHeight)
            mMatrixTopRight.preScale(alpha, alpha, 0f, mHalfHeight.toFloat())
            mCanvasDraw.drawBitmap(mBmTopRight, mMatrixTopRight, mPaintOrigin)
            mCanvasDraw.restore()

            // draw top left
            mCanvasDraw.save()
            mMatrixTopLeft.preRotate(rotationTopLeft, mQuarterWidth, mQuarterHeight)
            mMatrixTopLeft.preScale(alpha, alpha, mHalfWidth.toFloat(), mHalfHeight.toFloat())
            mCanvasDraw.drawBitmap(mBmTopLeft, mMatrixTopLeft, mPaintOrigin)
            mCanvasDraw.restore()

        }

        // Same placement matrix as in onDrawBitmapRevolving1, also filled for frames outside the
        // animation range.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val pivotPointX = valPointCurrent.x + bitmap.width / 2f
        val pivotPointY = valPointCurrent.y + bitmap.height / 2f
        matrix.postScale(scaleXCurrent, scaleYCurrent, pivotPointX, pivotPointY)
        matrix.postRotate(rotateCurrent, pivotPointX, pivotPointY)

        mCanvasDraw.restore()

        onDrawSuccess.invoke(mBmAnim, alphaCurrent)
    }


}
