/*
 * Draws each frame flipped left to right about the canvas center, with no timing or adjustable
 * settings. newItem builds and registers a fresh instance with the effect controller and the
 * timeline in the same order as ItemMiniZoomEffect.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ItemMirrorEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseItemEffect(
    mainEditorActivity, controllerEffects
){


    private lateinit var easingInterpolator: EasingInterpolator
    /**
     * Sets the title and marks the item for drawing; no saved JSON is read because the effect has
     * no settings.
     */
    override fun init() {
        tag = "ItemMirrorEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_mirror)
        easingInterpolator = EasingInterpolator(
            Ease.QUAD_OUT
        )
        itemEffectData.isDraw = true

    }

    /**
     * A scale of -1 about x = width / 2 maps x to width - x, so on a 1080-wide canvas a point at x
     * 100 lands at 980; the paint is reset first so earlier settings on it are cleared.
     */
    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame:Int,paint: Paint) {
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        val matrix = Matrix()
        // Flip horizontally around the canvas center
        matrix.setScale(
            -1f,
            1f,
            canvasDraw.width / 2f,
            canvasDraw.height / 2f
        )
        // The non-null assertion throws if Bitmap.copy returns null.
        val bitmapNew = resource.copy(resource.config, true)!!
        canvasDraw.drawBitmap(bitmapNew, matrix, paint)
    }

    /**
     * The passed data is set before init, and the last item effect is replaced only for new items.
     * The timeline then reports the frame span, and the success callback plays the preview unless
     * the item was restored from cache.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        var itemMirrorEffect = ItemMirrorEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemMirrorEffect.itemEffectData = itemEffectData
        }
        itemMirrorEffect.init()
        if (!itemMirrorEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemMirrorEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemMirrorEffect)
        managerCustomViewItemInTimeLine.addItemEffect(
            itemMirrorEffect,
            { startFrame, endFrame ->
                itemMirrorEffect.itemEffectData.startIndexFrame = startFrame
                itemMirrorEffect.itemEffectData.endIndexFrame = endFrame
                controllerVideoEffects.updateIndexFrameForItem(itemMirrorEffect)
            },
            {
                if (!itemMirrorEffect.itemEffectData.isReloadFromCache) {
                    playPreview(itemMirrorEffect)
                }
                onAddSuccess()
            })
    }
}
