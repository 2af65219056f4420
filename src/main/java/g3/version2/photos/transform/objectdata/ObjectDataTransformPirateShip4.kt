/*
 * Builds a mirrored, tiled mosaic of the photo once, then on each frame draws it rotated into one
 * reused buffer, with a fading blurred copy over it. init must run first, because it fills the
 * lateinit bitmaps, canvas and paints that onDrawBitmap, resetMatrixOrigin and clearCanvas read.
 * On each frame, onDrawBitmap resets the mosaic's offset matrix and clears the buffer. It then
 * swings the mosaic by an eased angle about the top or bottom centre and lays the blurred mosaic
 * on top while that layer's alpha is above zero. Last, it fills the caller's matrix with position,
 * scale and rotation and passes the buffer to the callback.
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

class ObjectDataTransformPirateShip4 : BaseObjectTransformPhoto() {

    /**
     * Overlap in pixels between neighbouring tiles: each column overlaps the one before it by
     * mDxMerge, and each row seam overlaps by mDyMerge. For example, the second tile starts at
     * w/2+2 while the first ends at w/2+4.
     */
    val mDxMerge = 2F
    val mDyMerge = 2F

    /**
     * Output buffer, the same size as the photo; every frame is drawn into this one bitmap and
     * handed to the callback, so the next call replaces what it holds.
     */
    lateinit var mBmAnim: Bitmap
    lateinit var mMatrixOrigin: Matrix
    lateinit var mCanvasDraw: Canvas
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }
    private fun initMatrix(){
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }
    /**
     * Returns without setting any lateinit field when the photo has no bitmapDraw. The mosaic is
     * 4w by 2h and has three rows of five tiles: vertically flipped tiles sit above and below the
     * original row, and horizontally flipped tiles alternate with the original. Because of this,
     * every shared edge repeats the same pixel line and the seams match.
     */
    private fun createBitmap(itemPhoto: ItemPhoto){
        val bitmap = itemPhoto.bitmapDraw ?: return
        mBmAnim = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val matrix = Matrix()
        matrix.preScale(-1f, 1f)
        val bmX  = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
        val mt1 = Matrix()
        mt1.preScale(1f, -1f)
        val bmY  = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, mt1, false)
        val mt2 = Matrix()
        mt2.preScale(-1f, -1f)
        val bmXY = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, mt2, false)
        val scaleBitmap = Bitmap.createBitmap(bitmap.width * 4, bitmap.height * 2, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(scaleBitmap)
        // The top row starts at -h/2 + mDyMerge, so only its lower half shows, and it overlaps the
        // middle row by 2 px.
        canvas.drawBitmap(bmY,  ((bitmap.width /-2f) + (mDxMerge * 2)) , (bitmap.height / -2f) + mDyMerge, null)
        canvas.drawBitmap(bmXY,  (bitmap.width /2f) + mDxMerge , (bitmap.height / -2f) + mDyMerge, null)
        canvas.drawBitmap(bmY,  (bitmap.width * 3f) + (bitmap.width /2f) - (mDxMerge*2)  , (bitmap.height / -2f) + mDyMerge, null)
        canvas.drawBitmap(bmXY,  (bitmap.width * 2f) + (bitmap.width /2f) - (mDxMerge)  , (bitmap.height / -2f) + mDyMerge, null)
        canvas.drawBitmap(bmY,  bitmap.width  + (bitmap.width /2f)  , (bitmap.height / -2f) + mDyMerge, null)

        // The bottom row starts at 1.5h - mDyMerge, shows its upper half and overlaps the middle
        // row by 2 px.
        canvas.drawBitmap(bmY,  ((bitmap.width /-2f) + (mDxMerge * 2)) , (bitmap.height * 1.5f) - mDyMerge, null)
        canvas.drawBitmap(bmXY,  (bitmap.width /2f) + mDxMerge , (bitmap.height * 1.5f) - mDyMerge, null)
        canvas.drawBitmap(bmY,  (bitmap.width * 3f) + (bitmap.width /2f) - (mDxMerge*2)  , (bitmap.height * 1.5f) - mDyMerge, null)
        canvas.drawBitmap(bmXY,  (bitmap.width * 2f) + (bitmap.width /2f) - (mDxMerge)  , (bitmap.height * 1.5f) - mDyMerge, null)
        canvas.drawBitmap(bmY,  bitmap.width  + (bitmap.width /2f)  , (bitmap.height * 1.5f) - mDyMerge, null)

        // The middle row spans h/2 to 1.5h. The tile at x = 1.5w is drawn last in each row, so it
        // covers its overlaps, and it is centred on the mosaic at (2w, h).
        canvas.drawBitmap(bitmap,  ((bitmap.width /-2f) + (mDxMerge * 2)) , (bitmap.height / 2f) , null)
        canvas.drawBitmap(bmX,  (bitmap.width /2f) + mDxMerge , bitmap.height / 2f,  null)
        canvas.drawBitmap(bitmap,  (bitmap.width * 3f) + (bitmap.width /2f) - (2*mDxMerge)  , bitmap.height / 2f,  null)
        canvas.drawBitmap(bmX,  (bitmap.width * 2f) + (bitmap.width /2f) - (mDxMerge)  , bitmap.height / 2f, null)
        canvas.drawBitmap(bitmap,  bitmap.width  + (bitmap.width /2f)  , bitmap.height / 2f, null)

        mBmScaleOrigin = scaleBitmap.copy(scaleBitmap.config, true)
        // Blurs the whole mosaic with radius 10 and keeps a mutable copy of the result.
        val bmBlur = Toolkit.blur(scaleBitmap, 10, null)
        mBmScaleOriginBlur = bmBlur.copy(bmBlur.config, true)
        mCanvasDraw = Canvas(mBmAnim)

        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true

        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true
    }
    /**
     * Shifts the mosaic by (-1.5w, -h/2) so its centre tile, the unflipped photo, lands exactly on
     * the buffer's (0,0) to (w,h); w and h are the buffer's size, which equals the photo's.
     */
    fun resetMatrixOrigin() : Matrix{
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(mBmAnim.width * -1.5f, mBmAnim.height/-2f)
        return mMatrixOrigin
    }
    /**
     * Wipes the buffer to transparent, so frames outside frameStart to frameStart+totalFrame get
     * no mosaic drawn into it.
     */
    fun clearCanvas() : Canvas{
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
        onDrawSuccess: (Bitmap, alpha: Int) -> Unit
    ) {

        resetMatrixOrigin()
        clearCanvas()
        mCanvasDraw.save()
        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)

        // Frame marks at 25, 50 and 75 percent of totalFrame. For example, totalFrame 60 with
        // frameStart 0 gives 15, 30, 45 and 60; toInt drops any fraction.
        val indexFrameIncrease = totalFrame/100f
        val frameLength50 = frameStart +(50*indexFrameIncrease).toInt()
        val frameLength25 = frameStart +(25*indexFrameIncrease).toInt()
        val frameLength75 = frameStart +(75*indexFrameIncrease).toInt()
        val frameLength100 = frameStart + totalFrame

        if(frameStart <= indexFrame && indexFrame <= frameLength100){
            /// caculator alpha increase
            val alphaIncrease = when(indexFrame) {
                in frameStart .. frameLength25 -> {
                    // The blur alpha is requested from 255 to 0 over the first quarter, held at 0
                    // through the middle half (frames 16 to 45 in the example), and requested from
                    // 0 to 255 over the last quarter.
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, frameStart, frameLength25, 255f, 0f,
                        EasingInterpolator(Ease.EASE_OUT_EXPO)
                    )
                }
                in frameLength25+1 .. frameLength75 -> { 0f }
                else -> { BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameLength75, frameLength100, 0f, 255f,
                    EasingInterpolator(Ease.EASE_OUT_EXPO))
                }
            }
            val degree = when(indexFrame) {
                in frameStart .. frameLength50 -> {
                    // The angle is requested from 75 to 0 degrees up to the midpoint, then from 0
                    // back to 75 after it, so the mosaic swings in and then out.
                    BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, frameStart, frameLength50, 75f, 0f,
                        EasingInterpolator(Ease.CUBIC_OUT)
                    )
                } else -> {  BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, frameLength50, frameLength100, 0f, 75f,
                    EasingInterpolator(Ease.CUBIC_IN))
                }
             }

            mPaintOriginBlur.alpha = alphaIncrease.toInt()
            mCanvasDraw.save()
            // The pivot switches with the half: the top centre while coming in, the bottom centre
            // while going out. Both pivots come from the bitmap parameter's size, not the
            // buffer's.
            if(frameStart <= indexFrame && indexFrame <= frameLength50) {
                mCanvasDraw.rotate(degree, bitmap.width / 2f, 0f)
            } else {
                mCanvasDraw.rotate(degree, bitmap.width / 2f, bitmap.height.toFloat())
            }
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            // When alpha is 0 the blurred layer is skipped, since drawing it would leave no mark.
            if(alphaIncrease > 0f) {
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }
            mCanvasDraw.restore()
        }

        // Writes into the caller's matrix: translate to valPointCurrent, then scale and rotate
        // about the bitmap's centre at that position. This matrix is not applied to the buffer
        // here.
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
        // Pops the save made before moveNone, so the buffer canvas ends each call with no
        // transform left over.
        mCanvasDraw.restore()

        onDrawSuccess.invoke(mBmAnim, alphaCurrent)

    }
}
