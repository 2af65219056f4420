/*
 * Renders a photo transition that zooms in and then out. init builds a 3x2 mirrored mosaic around
 * the photo, a zoom-blurred copy of it made with GPUImage, and a reusable output bitmap with its
 * canvas. Each onDrawBitmap call clears that canvas and maps the unflipped tile to the output's
 * top-left. It then scales about the centre by an eased factor, draws the sharp mosaic and lays
 * the blurred mosaic over it with eased alpha. init must run first, because every drawing field is
 * lateinit and is set there.
 */
package g3.version2.photos.transform.objectdata

import android.app.Activity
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
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

class ObjectDataTransformDistortBendZoom :  BaseObjectTransformPhoto() {

    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mMatrixOrigin: Matrix
    lateinit var mCanvasDraw: Canvas
    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    lateinit var mAct: Activity

    /**
     * Side and top/bottom tiles are pulled 2px toward their neighbours, so adjacent tiles overlap
     * by 2px instead of meeting edge to edge.
     */
    val mDxMerge: Float = 2f
    val mDyMerge: Float = 2f

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        createBitmap(itemPhoto)
    }

    private fun initMatrix(){
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    private fun createBitmap(itemPhoto: ItemPhoto){
        mAct = itemPhoto.mainEditorActivity
        // On a null bitmapDraw only mAct gets set, so any later use of the other lateinit fields
        // throws.
        val bmDraw: Bitmap = itemPhoto.bitmapDraw ?: return

        // The output frame has exactly the photo's size, and each frame is drawn into it.
        mBmAnim = Bitmap.createBitmap(bmDraw.width , bmDraw.height, Bitmap.Config.ARGB_8888)

        var matrixFlip: Matrix = Matrix()
        matrixFlip.preScale(-1f, 1f)
        var bmHFlip: Bitmap = Bitmap.createBitmap(bmDraw, 0, 0, bmDraw.width, bmDraw.height, matrixFlip, false)

        matrixFlip  = Matrix()
        matrixFlip.preScale(1f, -1f)
        var bmVFlip: Bitmap = Bitmap.createBitmap(bmDraw, 0, 0, bmDraw.width, bmDraw.height, matrixFlip, false)

        matrixFlip  = Matrix()
        matrixFlip.preScale(-1f, -1f)
        var bmHVFlip: Bitmap = Bitmap.createBitmap(bmDraw, 0, 0, bmDraw.width, bmDraw.height, matrixFlip, false)

        // 3x2 mirrored tiling around the original so zooming out shows no empty edges
        var bmTemp: Bitmap = Bitmap.createBitmap(bmDraw.width * 3, bmDraw.height * 2, Bitmap.Config.ARGB_8888)
        // With w=100 and h=80, bmTemp is 300x160 and the original sits at (100,40). The middle row
        // is HFlip/original/HFlip. The top and bottom rows are half-visible HV/V/HV flips, offset
        // by h/2 above and below.
        var canvas: Canvas = Canvas(bmTemp)

        canvas.drawBitmap(bmHVFlip, mDxMerge, -bmDraw.height / 2f + mDyMerge, null) // 1
        canvas.drawBitmap(bmHVFlip, 2f * bmDraw.width - mDxMerge, -bmDraw.height / 2f + mDyMerge,  null) // 2
        canvas.drawBitmap(bmVFlip, bmDraw.width.toFloat(), -bmDraw.height / 2f + mDyMerge,  null) // 3

        canvas.drawBitmap(bmHVFlip, mDxMerge, bmDraw.height * 1.5f - mDyMerge, null) // 4
        canvas.drawBitmap(bmHVFlip, 2f * bmDraw.width - mDxMerge, bmDraw.height * 1.5f - mDyMerge, null) // 5
        canvas.drawBitmap(bmVFlip, bmDraw.width.toFloat(), bmDraw.height * 1.5f - mDyMerge,  null) // 6

        canvas.drawBitmap(bmHFlip, mDxMerge,  bmDraw.height / 2f,  null) // 7
        canvas.drawBitmap(bmHFlip, 2f * bmDraw.width - mDxMerge,  bmDraw.height / 2f,  null) // 8
        canvas.drawBitmap(bmDraw, bmDraw.width.toFloat(), bmDraw.height / 2f,  null) // 9
        // A mutable copy is kept as the sharp mosaic, separate from the bitmap handed to GPUImage.
        mBmScaleOrigin = bmTemp.copy(bmTemp.config, true)

        val gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        val filter = GPUImageZoomBlurFilter()
        gpuImage.setImage(bmTemp)
        gpuImage.setFilter(filter)
        gpuImage.requestRender()
        // The filter runs with its default parameters; this blurred mosaic has the same layout as
        // mBmScaleOrigin, so both draw with one matrix.
        mBmScaleOriginBlur = gpuImage.getBitmapWithFilterApplied()

        mCanvasDraw = Canvas(mBmAnim)

        mPaintOrigin = Paint()
        mPaintOrigin.setFilterBitmap(true)

        mPaintOriginBlur = Paint()
        mPaintOriginBlur.setAlpha(255)
        mPaintOriginBlur.setFilterBitmap(true)
    }

    fun resetMatrixOrigin() : Matrix {
        mMatrixOrigin.reset()
        // Shifting by (-w, -h/2) puts the original tile, which sits at (w, h/2) in the mosaic,
        // onto (0,0) of mBmAnim. With w=100 and h=80 that is (-100, -40).
        mMatrixOrigin.setTranslate(-mBmAnim.width * 1f, -mBmAnim.height / 2f)
        return mMatrixOrigin
    }

    fun clearCanvas() : Canvas{
        // CLEAR wipes the previous frame, since the same canvas and bitmap are reused on every
        // call.
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    fun onDrawBitmap(
        totalFrame: Int,
        frameStart: Int,
        frameCurrent: Int,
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

        mCanvasDraw.save()

        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)

        // first 60% of the frames zoom in, the rest zoom out
        val fValue: Float = (totalFrame / 100f) * 60

        // Example: totalFrame=50 and frameStart=10 give fValue=30, frameEnd=40 and
        // frameEndFull=60.
        val frameEnd = fValue.toInt() + frameStart
        val frameEndFull = totalFrame + frameStart


        val value: Float
        val alpha: Float

        // Outside the frame range nothing is drawn, and the caller gets the cleared transparent
        // bitmap.
        if (frameStart <= frameCurrent && frameCurrent <= frameEndFull) {
            if (frameStart <= frameCurrent && frameCurrent <= frameEnd) {
                // During the zoom-in the scale eases from 2 to 1.2 and the blur alpha from 255 to
                // 0, so the photo starts large and fully blurred.
                value = BaseCalculatorAnimation.getValueByRangeFrame(
                    frameCurrent,
                    frameStart,
                    frameEnd,
                    2f,
                    1.2f,
                    EasingInterpolator(Ease.CUBIC_IN)
                )
                alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                    frameCurrent,
                    frameStart,
                    frameEnd,
                    255f,
                    0f,
                    EasingInterpolator(Ease.CUBIC_IN)
                )

            } else {
                // Afterwards the scale eases from 1.2 to 0.7, which shows the mirrored tiles at
                // the edges, and the blur fades back to 255.
                value = BaseCalculatorAnimation.getValueByRangeFrame(
                    frameCurrent,
                    frameEnd,
                    frameEndFull,
                    1.2f,
                    0.7f,
                    EasingInterpolator(Ease.QUAD_OUT)
                )
                alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                    frameCurrent,
                    frameEnd,
                    frameEndFull,
                    0f,
                    255f,
                    EasingInterpolator(Ease.QUAD_OUT)
                )
            }
            mCanvasDraw.save()
            // The pivot is the centre of the passed-in bitmap, not of mBmAnim.
            mCanvasDraw.scale(
                value,
                value,
                bitmap.width / 2f,
                bitmap.height / 2f
            )
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            // The blurred draw is skipped once alpha has reached 0.
            if(alpha > 0f) {
                mPaintOriginBlur.setAlpha(alpha.toInt())
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }
            mCanvasDraw.restore()
        }
        //Init Matrix
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        // The caller's matrix gets a translate to the point, then scale and rotation about that
        // bitmap's centre. For example, a point (10,20) with a 100x80 bitmap gives the pivot
        // (60,60).
        val px = valPointCurrent.x + bitmap.width / 2f
        val py = valPointCurrent.y + bitmap.height / 2f
        matrix.postScale(scaleXCurrent, scaleYCurrent, px, py)
        matrix.postRotate(rotateCurrent, px, py)

        // This matches the save() made before the animation block.
        mCanvasDraw.restore()

        // The same mBmAnim instance is passed every frame, so its content is overwritten on the
        // next call.
        onDrawSuccess(mBmAnim, alphaCurrent)
    }
}
