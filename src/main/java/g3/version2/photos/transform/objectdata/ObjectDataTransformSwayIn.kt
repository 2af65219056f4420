/*
 * Renders a sway-in animation for one photo, frame by frame. init prepares, once, a double-size
 * image with the photo in its center framed by mirrored copies. It also prepares a photo-sized
 * output bitmap with its own Canvas and Paint, which every onDrawBitmap call reuses. Each frame
 * clears the output, draws the framed image rotated and scaled over it, and fills the caller's
 * matrix with position, scale and rotation before passing the output and alpha to the callback.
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

class ObjectDataTransformSwayIn : BaseObjectTransformPhoto() {

    /**
     * Pixels by which each mirrored copy overlaps the centered photo. The photo is drawn last, so
     * it hides the overlap and leaves no transparent seam at the joins.
     */
    val mDxMerge = 2f

    val mDyMerge = 2f

    lateinit var mBmScaleOrigin: Bitmap

    lateinit var mBmScaleOriginBlur: Bitmap

    lateinit var mCanvasDraw: Canvas

    /**
     * Photo-sized output. The same instance goes to onDrawSuccess on every call, so the next frame
     * overwrites its pixels.
     */
    lateinit var mBmAnim: Bitmap

    lateinit var mMatrixOrigin: Matrix

    lateinit var mPaintOrigin: Paint

    /**
     * Must run with a non-null bitmapDraw before onDrawBitmap. Otherwise the lateinit bitmaps,
     * canvas and paint stay unset and their first access throws.
     */
    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    private fun createBitmap(itemPhoto: ItemPhoto) {
        itemPhoto.bitmapDraw?.let { bitmapDraw ->
            val bitmapResult = Bitmap.createBitmap(
                bitmapDraw.width,
                bitmapDraw.height,
                Bitmap.Config.ARGB_8888
            )
            mBmAnim = bitmapResult

            //flip horizontal
            val matrixFlipH = Matrix()
            matrixFlipH.preScale(-1f, 1f)
            val bmFlipH = Bitmap.createBitmap(
                bitmapDraw,
                0,
                0,
                bitmapDraw.width,
                bitmapDraw.height,
                matrixFlipH,
                false
            )

            //flip vertical
            val matrixFlipV = Matrix()
            matrixFlipV.preScale(1f, -1f)
            val bmFlipV = Bitmap.createBitmap(
                bitmapDraw,
                0,
                0,
                bitmapDraw.width,
                bitmapDraw.height,
                matrixFlipV,
                false
            )

            // double-size canvas: original in the center, mirrored copies around it
            val bmScale = Bitmap.createBitmap(
                bitmapDraw.width * 2,
                bitmapDraw.height * 2,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bmScale)
            // Vertical flips go above and below the photo and horizontal flips left and right,
            // leaving the four corners transparent. For a 100x80 photo on the 200x160 canvas, the
            // photo covers x 50..150 and y 40..120, while the top copy covers y -38..42 and
            // overlaps it by 2 px.
            canvas.drawBitmap(bmFlipV, bmFlipV.width / 2f, bmFlipV.height.toFloat() / -2f + mDyMerge, null)
            canvas.drawBitmap(bmFlipV, bmFlipV.width / 2f, bitmapDraw.height * 1.5f - mDyMerge, null)
            canvas.drawBitmap(bmFlipH, bmFlipH.width.toFloat() / -2f + mDxMerge, bmFlipH.height / 2f, null)
            canvas.drawBitmap(bmFlipH, bmFlipH.width * 1.5f - mDxMerge, bmFlipH.height / 2f, null)
            canvas.drawBitmap(bitmapDraw, bitmapDraw.width / 2f, bitmapDraw.height / 2f, null)

            mBmScaleOrigin = bmScale.copy(bmScale.config, true)

            mCanvasDraw = Canvas(mBmAnim)
            mPaintOrigin = Paint()
            mPaintOrigin.isFilterBitmap = true
        }
    }


    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        // Shifts the 2W x 2H source up and left by half the output size, so its center lands on
        // the output's center. The unmirrored photo then covers the output exactly, and the
        // mirrored borders only come into view when the image is tilted.
        mMatrixOrigin.setTranslate(
            mBmAnim.width.toFloat() / -2f,
            mBmAnim.height.toFloat() / -2f
        )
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
        onDrawSuccess: (Bitmap, Int) -> Unit
    ) {

        resetMatrixOrigin()
        clearCanvas()
        // Paired with the restore before the callback, so transforms from one frame do not carry
        // over on the reused canvas.
        mCanvasDraw.save()
        val point = TransformCombo.moveNone(mBmAnim, mCanvasDraw)
        pointCurrent = point


        // Truncated half of the range: totalFrame 30 with frameStart 10 gives frameMid 25 and
        // frameEnd 40. Frames outside 10..40 leave the output cleared.
        val frameMid = frameStart + (totalFrame / 100f * 50).toInt()
        val frameEnd = frameStart + totalFrame

        if (indexFrame in frameStart..frameEnd) {

            val rotate: Float
            val scale: Float
            val pivotX: Float
            val pivotY: Float


            // First half: rotation goes from -30 to -2, scale from 1.4 to 1.05, and the scale
            // pivot from the point (0.25W, 0.75H) to the center. frameMid falls in this branch,
            // and its end values equal the second half's start values, so nothing jumps at the
            // switch.
            if (indexFrame in frameStart..frameMid) {
                rotate = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameMid,
                    -30f,
                    -2f,
                    EasingInterpolator(Ease.CIRC_OUT)
                )

                scale = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameMid,
                    1.4f,
                    1.05f,
                    EasingInterpolator(Ease.CIRC_OUT)
                )

                pivotY = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameMid,
                    bitmap.height * 0.75f,
                    bitmap.height / 2f,
                    EasingInterpolator(Ease.CIRC_OUT)
                )

                pivotX = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameStart,
                    frameMid,
                    bitmap.width * 0.25f,
                    bitmap.width / 2f,
                    EasingInterpolator(Ease.CIRC_OUT)
                )
            } else {
                rotate = -2f

                scale = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    frameMid,
                    frameEnd,
                    1.05f,
                    2.2f,
                    EasingInterpolator(Ease.CIRC_IN)
                )

                pivotX = bitmap.width / 2f
                pivotY = bitmap.height / 2f
            }


            mCanvasDraw.save()
            // Rotation is set before scaling, so pixels are scaled around the pivot first and then
            // turned about the passed bitmap's center.
            mCanvasDraw.rotate(rotate, bitmap.width / 2f, bitmap.height / 2f)
            mCanvasDraw.scale(scale, scale, pivotX, pivotY)
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            mCanvasDraw.restore()

        }


        // Places the photo at valPointCurrent, then scales and rotates it about its own center.
        // For example, point (10, 20) with a 100x80 bitmap gives center (60, 60).
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        val centerX = valPointCurrent.x + (bitmap.width / 2f)
        val centerY = valPointCurrent.y + (bitmap.height / 2f)
        matrix.postScale(scaleXCurrent, scaleYCurrent, centerX, centerY)
        matrix.postRotate(rotateCurrent, centerX, centerY)

        mCanvasDraw.restore()


        onDrawSuccess(mBmAnim, alphaCurrent)
    }
}
