/*
 * Fades a frame from gray to full color across the effect's frame span by running it through a GPU
 * saturation filter. init must run before onDraw, because it creates the GPUImage and the filter
 * that onDraw uses. newItem builds, registers and previews a fresh instance, and the timeline
 * callback sets the frame span that onDraw reads.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter

class ItemToColorEffect constructor(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) :
    BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {
    /**
     * Linear easing makes the saturation rise at a steady rate across the span.
     */
    var easingInterpolator: EasingInterpolator? = null

    /**
     * Created once per item in init and reused for every frame; onDraw force-unwraps it.
     */
    var gpuImage: GPUImage? = null
    var filter: GPUImageSaturationFilter? = null

    override fun init() {
        this.tag = "ItemToColorEffect"
        this.itemEffectData.title = mainEditorActivity.getString(R.string.basic_to_color)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        this.itemEffectData.isDraw = true
        gpuImage = GPUImage(mainEditorActivity)
        filter = GPUImageSaturationFilter()
    }


    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: (() -> Unit)
    ) {
        // A fresh instance is built, so each added effect owns its own GPUImage and filter.
        val newItem = ItemToColorEffect(mainEditorActivity, controllerVideoEffects)

        itemEffectData?.let {
            newItem.itemEffectData = it
        }
        newItem.init()

        // Items reloaded from a saved project skip removing the last effect and the preview; only
        // user-added items become the previewed key.
        if (!newItem.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                newItem.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(newItem)
        managerCustomViewItemInTimeLine.addItemEffect(newItem,
            { startIndexFrame, endIndexFrame ->
                newItem.itemEffectData.startIndexFrame = startIndexFrame
                newItem.itemEffectData.endIndexFrame = endIndexFrame
                controllerVideoEffects.updateIndexFrameForItem(newItem)
            },
            {
                if (!newItem.itemEffectData.isReloadFromCache) {
                    playPreview(newItem)
                }
                onAddSuccess()
            })

    }


    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // This clears any filter or alpha left on the passed paint; the draw below uses
        // AppUtil.getPaintDefault() instead.
        paint.reset()
        // Maps the frame's position in the span onto 0..1. Saturation 0 gives a gray image at
        // startIndexFrame, and 1 leaves the colors unchanged at the end.
        val value = BaseCalculatorAnimation.getValue(
            indexFrame,
            itemEffectData.startIndexFrame,
            itemEffectData.totalFrame,
            0F, 1F, easingInterpolator
        )

        filter?.setSaturation(value)

        // On each frame the bitmap is handed to GPUImage, the updated filter is set and a render
        // is requested before the filtered copy is read back.
        gpuImage?.setImage(resource)
        gpuImage?.setFilter(filter)
        gpuImage?.requestRender()

        // The filtered copy is drawn onto canvasDraw at the origin; canvasEffect is not used by
        // this effect.
        canvasDraw.drawBitmap(gpuImage!!.bitmapWithFilterApplied, 0f, 0f, AppUtil.getPaintDefault())
    }
}
