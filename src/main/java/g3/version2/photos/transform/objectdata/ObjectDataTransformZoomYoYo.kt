/*
 * Prepares several things for a photo: a blank bitmap the size of the input, a sharp mutable copy,
 * a GPU zoom-blurred copy, two paints and a bitmap from makeBitmap9. It also offers helpers to
 * reset the shared identity matrix and to clear the drawing canvas. init must run first, with a
 * photo that has a bitmap, because the lateinit fields are set only in that case.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

open class ObjectDataTransformZoomYoYo : BaseObjectTransformPhoto() {
    companion object {
        const val BLUR_VALUE = 2.0F
    }

    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap

    var bitmap9: Bitmap? = null

    lateinit var mCanvasDraw: Canvas
    lateinit var mMatrixOrigin: Matrix

    lateinit var mPaintOrigin: Paint
    lateinit var mPaintOriginBlur: Paint

    var zoomBlurFilter: GPUImageZoomBlurFilter? = null
    var gpuImage: GPUImage? = null

    /**
     * bitmap9 is built even when bitmapDraw is null. The GPU objects and lateinit bitmaps are not
     * built in that case.
     */
    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        itemPhoto.bitmapDraw?.let {
            initGpu(itemPhoto)
            createBitmap(it)
        }
        path = Path()
        bitmap9 = makeBitmap9(itemPhoto)
    }

    protected open fun initGpu(itemPhoto: ItemPhoto) {
        gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        zoomBlurFilter = GPUImageZoomBlurFilter()
    }

    /**
     * Sets the blur strength and the input, renders, and returns a new filtered bitmap. It needs
     * initGpu first, because of the !! on gpuImage.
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
     * mBmScaleOriginBlur stays unset if the GPU returns null. The blur paint starts fully opaque,
     * at alpha 255.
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
     * Returns the shared matrix, reset to identity.
     */
    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(0F, 0F)
        return mMatrixOrigin
    }

    /**
     * Wipes mBmAnim to transparent through the canvas that wraps it.
     */
    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }
}
