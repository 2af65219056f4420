/*
 * Twists a bitmap around its centre with GPUImage's swirl filter. init allocates a canvas-sized
 * scratch bitmap and creates one GPUImage, built from the item's editor activity, and one filter.
 * getBitmap reuses both on every call, so init must come first.
 */
package g3.version2.photos.transition.objectdata.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter

class CWSwirl : BaseObjectDataTransition() {
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null

    var gpuImage: GPUImage? = null
    var swirlFilter: GPUImageSwirlFilter? = null
    override fun init(itemPhoto: ItemPhoto, typeTransition: String ,bitmapFirst: Bitmap?, bitmapSecond: Bitmap?, canvasTransition: Canvas?, isBitmapDrawChange: Boolean) {
        bitmapTmp = Bitmap.createBitmap(canvasTransition!!.width,canvasTransition.height,Bitmap.Config.ARGB_8888)
        canvasTmp = Canvas(bitmapTmp!!)
        initGpu(itemPhoto)
    }

    fun clearCanvas() {
        canvasTmp?.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR)
    }

    fun initGpu(itemPhoto: ItemPhoto) {
        gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        swirlFilter = GPUImageSwirlFilter()
    }

    /**
     * Angle and radius are rewritten on the shared filter each call, so only the last values
     * apply. The filtered result is rendered offscreen and returned, and gpuImage!! throws if
     * initGpu never ran.
     */
    fun getBitmap(radius:Float = 0.6f,angle:Float,bitmap: Bitmap): Bitmap {

        swirlFilter?.setAngle(angle)
        swirlFilter?.setRadius(radius)

        gpuImage?.setImage(bitmap)
        gpuImage?.setFilter(swirlFilter)
        gpuImage?.requestRender()

        return gpuImage!!.bitmapWithFilterApplied
    }
}
