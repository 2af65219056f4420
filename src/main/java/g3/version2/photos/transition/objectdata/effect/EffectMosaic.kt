/*
 * Pixelates bitmaps on the GPU for the mosaic transition. init stores the transition inputs on the
 * base class and builds one GPUImage and one pixelation filter, and getBitmap reuses both on every
 * call. init must run first, because before it getBitmap skips its setup calls on the null fields
 * and then throws at the final !!.
 */
package g3.version2.photos.transition.objectdata.effect

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.ease.EasingInterpolator

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter

class EffectMosaic : BaseObjectDataTransition() {

    var matrix = Matrix()
    var gpuImage: GPUImage? = null
    var pixelFilter: GPUImagePixelationFilter? = null
    var top = 0
    var radiusPixel = 0f
    var easingInterpolator: EasingInterpolator? = null

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        this.itemPhoto = itemPhoto
        this.typeTransition = typeTransition
        this.bitmapFirst = bitmapFirst
        this.bitmapSecond = bitmapSecond
        this.canvasTransition = canvasTransition
        this.isBitmapDrawChange = isBitmapDrawChange
        initGpu(itemPhoto)
    }

    private fun initGpu(itemPhoto: ItemPhoto) {
        gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        pixelFilter = GPUImagePixelationFilter()
    }

    /**
     * Each call overwrites the shared filter's pixel size and the shared image, so the output
     * depends only on this call's arguments. A larger pixelRadius gives coarser blocks, and the
     * result is the bitmap GPUImage renders with the filter applied.
     */
    fun getBitmap(pixelRadius: Float, bitmap: Bitmap): Bitmap {
        pixelFilter?.setPixel(pixelRadius)
        gpuImage?.setImage(bitmap)
        gpuImage?.setFilter(pixelFilter)
        gpuImage?.requestRender()
        return gpuImage!!.bitmapWithFilterApplied
    }
}
