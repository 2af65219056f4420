/*
 * Builds, from a photo bitmap, a sharp copy, a zoom-blurred copy and an empty animation bitmap of
 * the same size with a reusable canvas and paint. The per-frame helpers resetMatrixOrigin and
 * clearCanvas depend on init having run. The bitmap, canvas and paint fields are filled only when
 * the photo has a bitmapDraw, so reading them otherwise throws an
 * UninitializedPropertyAccessException. The open hooks let subclasses replace how the GPU objects,
 * the matrix and the bitmaps are prepared.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

open class ObjectDataTransformZoom1 : BaseObjectTransformPhoto() {
    lateinit var mPaint: Paint
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mBmAnim: Bitmap
    lateinit var mMatrixOrigin: Matrix
    lateinit var mCanvasDraw: Canvas
    var gpuImage: GPUImage? = null
    var zoomBlurFilter: GPUImageZoomBlurFilter? = null

    /**
     * The matrix is built even without a bitmap; the GPU setup must come before createBitmap,
     * which blurs through getBitmap.
     */
    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        itemPhoto.bitmapDraw?.let {
            this.initGpu(itemPhoto)
            this.createBitmap(it)
        }
    }

    protected open fun initGpu(itemPhoto: ItemPhoto) {
        gpuImage = GPUImage(itemPhoto.mainEditorActivity!!)
        zoomBlurFilter = GPUImageZoomBlurFilter()
    }

    /**
     * Order matters: blur size, image and filter are set before rendering, then the filtered
     * result is read. The `!!` throws if initGpu has not run.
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

    protected open fun createBitmap(bmInput: Bitmap) {
        mBmAnim = Bitmap.createBitmap(bmInput.width, bmInput.height, Bitmap.Config.ARGB_8888)
        val bitmap: Bitmap = Bitmap.createBitmap(bmInput.width, bmInput.height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawBitmap(bmInput, 0.0f, 0.0f, null)
        mBmScaleOrigin = bitmap.copy(bitmap.config, true)
        // mBmScaleOriginBlur is assigned only when the GPU returns a bitmap, using BLUR_VALUE
        // (3.0) as the blur size.
        getBitmap(BLUR_VALUE, bmInput)?.let {
            mBmScaleOriginBlur = it.copy(it.config, true)
        }
        mCanvasDraw = Canvas(mBmAnim)
        mPaint = Paint()
        mPaint.alpha = 255
        mPaint.isAntiAlias = true
    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(0.0f, 0.0f)
        return mMatrixOrigin
    }

    /**
     * Wipes mBmAnim to fully transparent so a new frame starts from nothing.
     */
    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(0, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }

    companion object {
        const val BLUR_VALUE = 3.0f
    }
}
