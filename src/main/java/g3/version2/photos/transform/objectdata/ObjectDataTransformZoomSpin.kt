/*
 * Prepares the bitmaps for a zoom-spin photo effect: a blank output bitmap with a canvas and an
 * anti-aliased paint, a copy of the input, and a zoom-blurred copy rendered through GPUImage. init
 * first resets the matrix. Only when the item has a draw bitmap does it then set up the GPU
 * objects and these bitmaps. It always creates a path and bitmap9. The setup steps are open, so
 * subclasses can override them.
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

open class ObjectDataTransformZoomSpin : BaseObjectTransformPhoto() {
    lateinit var mBmAnim: Bitmap
    lateinit var mBmScaleOrigin: Bitmap
    lateinit var mBmScaleOriginBlur: Bitmap
    lateinit var mCanvasDraw: Canvas
    lateinit var mMatrixOrigin: Matrix
    lateinit var mPaint: Paint
    var bitmap9: Bitmap? = null
    var gpuImage: GPUImage? = null
    var zoomBlurFilter: GPUImageZoomBlurFilter? = null

    companion object {
        const val BLUR_VALUE = 3F
    }

    override fun init(itemPhoto: ItemPhoto) {
        initMatrix()
        // GPU setup must come before createBitmap, which renders the blur through gpuImage.
        itemPhoto.bitmapDraw?.let { bmInput ->
            initGpu(itemPhoto)
            createBitmap(bmInput)
        }
        path = Path()
        bitmap9 = makeBitmap9(itemPhoto)
    }

    protected open fun initGpu(itemPhoto: ItemPhoto) {
        // Requires mainEditorActivity to be non-null.
        gpuImage = GPUImage(itemPhoto.mainEditorActivity!!)
        zoomBlurFilter = GPUImageZoomBlurFilter()
    }
    /**
     * Applies the filter with the given blur size to the given bitmap, renders it and returns the
     * result. It depends on initGpu having run.
     */
    protected open fun getBitmap(blur : Float ,bitmap: Bitmap) :Bitmap? {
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
        mBmScaleOrigin = Bitmap.createBitmap(
            bmInput.width,
            bmInput.height,
            Bitmap.Config.ARGB_8888
        )

        Canvas(mBmScaleOrigin).drawBitmap(bmInput, 0F, 0F, null)
        // Replaces the field with a mutable copy in the same config.
        mBmScaleOrigin = mBmScaleOrigin.copy(mBmScaleOrigin.config!!, true)
        // If no blurred bitmap comes back, mBmScaleOriginBlur stays unset.
        getBitmap(BLUR_VALUE, bmInput)?.let { bmRadialBlur ->
            mBmScaleOriginBlur = bmRadialBlur.copy(bmRadialBlur.config!!, true)
        }
        mCanvasDraw = Canvas(mBmAnim)
        mPaint = Paint()
        mPaint.alpha = 255
        mPaint.isAntiAlias = true

    }

    fun resetMatrixOrigin(): Matrix {
        mMatrixOrigin.reset()
        mMatrixOrigin.setTranslate(0F, 0F)
        return mMatrixOrigin
    }

    fun clearCanvas(): Canvas {
        mCanvasDraw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        return mCanvasDraw
    }



}
