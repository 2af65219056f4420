/*
 * Applies a GPU swirl filter to frames for a whirlpool transition. init stores its arguments on
 * the base class, then creates a GPUImage tied to the item's editor activity and one swirl filter.
 * getBitmap reuses both on every call: it sets the radius, loads the given bitmap and renders
 * off-screen to return a filtered copy.
 */
package g3.version2.photos.transition.objectdata.effect

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.ease.EasingInterpolator

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter

class WhirlpoolMosaic : BaseObjectDataTransition() {
    var gpuImage: GPUImage? = null
    var pixelFilter: GPUImageSwirlFilter? = null
    var matrix: Matrix = Matrix()
    var radiusPixel = 0f
    var easingInterpolator: EasingInterpolator? = null
    var top = 0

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
        pixelFilter = GPUImageSwirlFilter()
    }

    /**
     * Must run after init, since the final gpuImage!! throws NullPointerException if it is null,
     * while the earlier null checks skip silently. The angle is fixed at 0.5 and only the radius
     * changes per call. The shared filter keeps the last radius set.
     */
    fun getBitmap(pixelRadius: Float, bitmap: Bitmap): Bitmap {
        if (pixelFilter != null) {
            pixelFilter!!.setRadius(pixelRadius)
        }
        if (pixelFilter != null) {
            pixelFilter!!.setAngle(0.5f)
        }
        if (gpuImage != null) {
            gpuImage!!.setImage(bitmap)
        }
        if (gpuImage != null) {
            gpuImage!!.setFilter(pixelFilter)
        }
        if (gpuImage != null) {
            gpuImage!!.requestRender()
        }
        return gpuImage!!.bitmapWithFilterApplied
    }
}
