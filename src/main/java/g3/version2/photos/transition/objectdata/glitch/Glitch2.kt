/*
 * Runs an interference glitch filter over single bitmaps for a transition. init records the canvas
 * size in wCanvas and hCanvas, creates the GPUImage, and sizes the filter to the same canvas.
 * setValue sets the three inputs, renders the bitmap, and returns the filtered copy through
 * GlitchUtils.rotateHorizotal.
 */
package g3.version2.photos.transition.objectdata.glitch

import android.graphics.Bitmap
import android.graphics.Canvas

import g3.version2.effects.define.videoeffects.glitch.GlitchUtils
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageInterferenceFilter

class Glitch2 : BaseObjectDataTransition() {

    var gpuImage: GPUImage? = null
    var filter: G3GPUImageInterferenceFilter? = null
    var wCanvas = 0
    var hCanvas = 0
    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        wCanvas = canvasTransition!!.width
        hCanvas = canvasTransition.height

        gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        filter = G3GPUImageInterferenceFilter(canvasTransition.width, canvasTransition.height)
    }

    /**
     * Requires init first. With a null gpuImage the safe calls do nothing and the last line
     * throws. Both ranges and the time are passed together, so callers control both axes at once.
     */
    fun setValue(bmResource: Bitmap, rangeX: Float, rangeY: Float, time: Float): Bitmap {
        filter?.setTouch(rangeX, rangeY, time)
        gpuImage?.setImage(bmResource)
        gpuImage?.setFilter(filter)
        gpuImage?.requestRender()
        return GlitchUtils.rotateHorizotal(gpuImage!!.bitmapWithFilterApplied)
    }

}
