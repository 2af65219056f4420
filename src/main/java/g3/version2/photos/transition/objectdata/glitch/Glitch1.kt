/*
 * Wraps a GPUImage glitch filter for a transition. init builds the GPUImage from the editor
 * activity and sizes the filter to the transition canvas. setValue then pushes one bitmap at a
 * time through the filter. setValue must not be called before init, because its final gpuImage!!
 * would throw.
 */
package g3.version2.photos.transition.objectdata.glitch

import android.graphics.Bitmap
import android.graphics.Canvas

import g3.version2.effects.define.videoeffects.glitch.GlitchUtils
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageGlitchFilter

class Glitch1 : BaseObjectDataTransition() {
    var gpuImage: GPUImage? = null
    var filter: G3GPUImageGlitchFilter? = null

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        filter = G3GPUImageGlitchFilter(canvasTransition!!.width, canvasTransition.height)
    }

    fun setValue(bmResource: Bitmap, rangeX: Float, time: Float): Bitmap {
        // The touch values are set before the filter is attached and rendered. The second value is
        // always 0, so only the horizontal range and the time vary.
        filter?.setTouch(rangeX, 0f, time)
        gpuImage?.setImage(bmResource)
        gpuImage?.setFilter(filter)
        gpuImage?.requestRender()
        return GlitchUtils.rotateHorizotal(gpuImage!!.bitmapWithFilterApplied)
    }
}
