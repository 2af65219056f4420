/*
 * Builds a sharp copy and a zoom-blurred copy of a photo once, then renders a spin-and-zoom
 * animation of them into one reused transparent bitmap on each frame. init must run first, with a
 * photo that has a bitmap. Each onDrawBitmapSpinningTop2 call clears the canvas over mBmAnim,
 * draws the sharp copy rotated and scaled, and fades the blurred copy in over it. It then fills
 * the caller's matrix with the placement and passes mBmAnim to the callback.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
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

open class ObjectDataTransformZoomSpinningTop12 : BaseObjectTransformPhoto() {
    companion object {
        const val BLUR_VALUE = 2.0F
    }

    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmAnim: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mMatrixOrigin: Matrix

    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint
    lateinit var mBmScaleOriginBlur: Bitmap

    var zoomBlurFilter: GPUImageZoomBlurFilter? = null
    var gpuImage: GPUImage? = null

    /**
     * The GPU objects, bitmaps, canvas and paints are created only when bitmapDraw is non-null.
     * initGpu must come before createBitmap, because createBitmap renders the blurred copy through
     * gpuImage.
     */
    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        itemPhoto.bitmapDraw?.let {
            initGpu(itemPhoto)
            createBitmap(it)
        }
        path = Path()
    }

    protected open fun initGpu(itemPhoto: ItemPhoto) {
        gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        zoomBlurFilter = GPUImageZoomBlurFilter()
    }

    /**
     * Sets the blur strength and the input, renders, and reads back a new filtered bitmap. initGpu
     * must have run first, because gpuImage is dereferenced with !!.
     */
    protected open fun getBitmap(blur: Float, bitmap: Bitmap): Bitmap? {
        zoomBlurFilter?.setBlurSize(blur)
        gpuImage?.setImage(bitmap)
        gpuImage?.setFilter(zoomBlurFilter)
        gpuImage?.requestRender()
        return gpuImage!!.bitmapWithFilterApplied
    }


    protected open fun initMatrix() {
        mMatrixOrigin = Matrix()
        mMatrixOrigin.reset()
    }

    /**
     * All buffers match the input's size. mBmScaleOriginBlur is set only if the GPU returns a
     * bitmap. The blur paint's alpha of 255 is replaced on every drawn frame.
     */
    protected open fun createBitmap(bmInput: Bitmap) {
        mBmAnim = Bitmap.createBitmap(bmInput.width, bmInput.height, Bitmap.Config.ARGB_8888)

        val bmOScale = Bitmap.createBitmap(bmInput.width, bmInput.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmOScale)
        canvas.drawBitmap(bmInput, 0F, 0F, null)
        mBmScaleOrigin = bmOScale.copy(bmOScale.config, true)

        val bmRadialBlur = getBitmap(BLUR_VALUE, bmInput)
        bmRadialBlur?.let {
            mBmScaleOriginBlur = bmRadialBlur.copy(bmRadialBlur.config, true)
        }

        mCanvasDraw = Canvas(mBmAnim)
        mPaintOrigin = Paint()
        mPaintOrigin.isFilterBitmap = true

        mPaintOriginBlur = Paint()
        mPaintOriginBlur.alpha = 255
        mPaintOriginBlur.isFilterBitmap = true
    }

    /**
     * After the reset the matrix is identity, so both copies sit at 0,0 and only the canvas
     * transforms move them.
     */
    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(0F, 0F)
        return mMatrixOrigin
    }

    /**
     * CLEAR mode wipes mBmAnim to full transparency, so nothing from the previous frame remains.
     */
    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    fun onDrawBitmapSpinningTop2(
        lengthCurrent: Int,
        startCurrent: Int,
        indexFrame: Int,
        bitmap: Bitmap,
        valPointCurrent: PointF,
        matrix: Matrix,
        alphaCurrent: Int,
        scaleXCurrent: Float,
        scaleYCurrent: Float,
        rotateCurrent: Float,
        onDrawSuccess: (bm: Bitmap, alpha: Int) -> Unit
    ) {
        resetMatrixOrigin()
        clearCanvas()

        mCanvasDraw.save()
        pointCurrent = TransformCombo.moveNone(mBmAnim, mCanvasDraw)

        // First 60% of the range spins in, the rest fades in the blurred copy
        val midCurrent = startCurrent + (lengthCurrent / 100F * 60).toInt()
        val endCurrent = startCurrent + lengthCurrent
        // Example: start 0 with length 50 gives mid 30 and end 50, while length 7 gives mid 4
        // because the fraction is truncated. Frame 30 lies in both sub-ranges. Frames outside
        // start..end draw nothing, so the callback gets a transparent bitmap.
        if (indexFrame in startCurrent..endCurrent) {
            var rot = 0F
            if (indexFrame in startCurrent..midCurrent) {
                rot = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, startCurrent, midCurrent, -90F, 0F, EasingInterpolator(Ease.QUART_OUT))
            }

            var alpha = 0F
            if (indexFrame in midCurrent..endCurrent) {
                alpha = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, midCurrent, endCurrent, 0F, 255F, EasingInterpolator(Ease.QUINT_IN))
            }

            // Scale is interpolated from 0.85 to 2 over the whole range, so it ignores the
            // spin/fade split. Like the rotation, it pivots on the centre of the passed bitmap.
            val scale = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, startCurrent, endCurrent, 0.85F, 2F, EasingInterpolator(Ease.QUINT_IN))

            mPaintOriginBlur.alpha = alpha.toInt()

            mCanvasDraw.save()

            if (indexFrame in startCurrent..midCurrent) {
                mCanvasDraw.rotate(rot, (bitmap.width / 2F), (bitmap.height / 2F))
            }

            mCanvasDraw.scale(scale, scale, (bitmap.width / 2F), (bitmap.height / 2F))
            mCanvasDraw.drawBitmap(mBmScaleOrigin, mMatrixOrigin, mPaintOrigin)
            // The blurred copy is drawn with the same transform as the sharp copy. As its alpha
            // rises, it covers the sharp copy more and more.
            if (alpha > 0F) {
                mCanvasDraw.drawBitmap(mBmScaleOriginBlur, mMatrixOrigin, mPaintOriginBlur)
            }

            mCanvasDraw.restore()
        }

        // Only the caller's matrix is filled here, and mBmAnim is left as it is. The matrix is
        // translated to valPointCurrent, then scaled and rotated about the bitmap's centre at that
        // position.
        matrix.setTranslate(valPointCurrent.x, valPointCurrent.y)
        matrix.postScale(
            scaleXCurrent,
            scaleYCurrent,
            valPointCurrent.x + (bitmap.width / 2F), valPointCurrent.y + (bitmap.height / 2F)
        )
        matrix.postRotate(
            rotateCurrent,
            valPointCurrent.x + (bitmap.width / 2F),
            valPointCurrent.y + (bitmap.height / 2F)
        )

        mCanvasDraw.restore()

        // mBmAnim is the same object on every call and is overwritten on the next frame.
        // alphaCurrent is passed through unchanged.
        onDrawSuccess(mBmAnim, alphaCurrent)
    }
}
