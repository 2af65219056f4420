/*
 * Flashes a colour overlay on some frames, chosen only from the frame index, with no settings or
 * saved state. newItem builds a fresh instance and registers it with the controller and the
 * timeline, and init titles it and marks it for drawing.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ItemColorfulEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {

    var easingInterpolator: EasingInterpolator? = null

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // A fresh instance is built; supplied data replaces its own before init, and the
        // last-effect removal and preview key are skipped for items reloaded from cache.
        val itemEffect = ItemColorfulEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()

        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects
                ?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(itemEffect)

        // Frame range changes from the timeline are copied into the item data and passed to the
        // controller, and the preview plays after the add only for new items.
        managerCustomViewItemInTimeLine.addItemEffect(
            itemEffect,
            { startIndex, endIndex ->
                itemEffect.itemEffectData.startIndexFrame = startIndex
                itemEffect.itemEffectData.endIndexFrame = endIndex
                controllerVideoEffects.updateIndexFrameForItem(itemEffect)
            },
            {
                if (!itemEffect.itemEffectData.isReloadFromCache) {
                    playPreview(itemEffect)
                }

                onAddSuccess()
            }
        )
    }

    override fun init() {
        tag = "ItemCinemaEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.party_colorful)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)

        // Tests run from 5 down to 2, so frame 20 is blue rather than red, 12 and 8 are red, 9 is
        // yellow, 2 is green, frame 0 is blue, and frames such as 1 or 7 get no overlay.
        paint.reset()

        // Overlay colour chosen by which divisor the frame index hits first
        if (indexFrame % 5 == 0) {
            canvasDraw.drawColor(Color.BLUE, PorterDuff.Mode.OVERLAY)
        } else if (indexFrame % 4 == 0) {
            canvasDraw.drawColor(Color.RED, PorterDuff.Mode.OVERLAY)
        } else if (indexFrame % 3 == 0) {
            canvasDraw.drawColor(Color.YELLOW, PorterDuff.Mode.OVERLAY)
        } else if (indexFrame % 2 == 0) {
            canvasDraw.drawColor(Color.GREEN, PorterDuff.Mode.OVERLAY)
        }
    }
}
