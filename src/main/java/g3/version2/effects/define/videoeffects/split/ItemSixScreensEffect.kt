/*
 * Tiles each frame into two columns and three rows of the same picture. Each cell is half the
 * width and a third of the height, and every cell is drawn with the caller's paint. There is no
 * slider or model of its own. newItem builds a new instance, gives it any saved item data, runs
 * init and registers it with the controller and the timeline. onDraw passes the layout to
 * SplitScreens.drawGrid.
 */
package g3.version2.effects.define.videoeffects.split

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

/**
 * Six screens: the frame is shown in every cell of a 2 x 3 grid, each filling its cell.
 */
class ItemSixScreensEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects) {

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // The timeline item is a new instance. Saved data passed in replaces its fresh
        // itemEffectData before init runs.
        val itemEffect = ItemSixScreensEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()
        // Only a freshly added effect, not one rebuilt from the cache, calls removeItemEffectLast
        // and becomes the preview key.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        // The first lambda stores the frame range it receives and passes the item to the
        // controller. The trailing one previews the item unless it was reloaded, then calls
        // onAddSuccess.
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect, { startIndexFrame, endIndexFrame ->
            itemEffect.itemEffectData.startIndexFrame = startIndexFrame
            itemEffect.itemEffectData.endIndexFrame = endIndexFrame
            controllerVideoEffects.updateIndexFrameForItem(itemEffect)
        }) {
            if (!itemEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemEffect)
            }
            onAddSuccess.invoke()
        }
    }

    override fun init() {
        tag = "ItemSixScreensEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.split_six_screen)
        // isDraw is set here so the item is marked as drawn.
        itemEffectData.isDraw = true
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        // cols is 2 and rows is 3, so the grid is taller than it is wide. indexFrame is not used,
        // so the effect does not change over time.
        SplitScreens.drawGrid(resource, canvasDraw, 2, 3) { paint }
    }
}
