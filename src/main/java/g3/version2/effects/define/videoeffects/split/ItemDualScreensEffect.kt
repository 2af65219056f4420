/*
 * Split-screen video effect that fills the top and bottom halves of each frame with the same
 * central band of the source frame. newItem builds a fresh instance, initialises it, registers it
 * with the effects controller and the timeline, and keeps its frame range in sync through a
 * timeline callback. onDraw composes each frame into a reused offscreen bitmap, then copies that
 * bitmap onto the output canvas.
 */
package g3.version2.effects.define.videoeffects.split

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemDualScreensEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseItemEffect(
    mainEditorActivity,
    controllerEffects
) {

    /**
     * Offscreen buffer kept across frames. onDraw recreates it, together with canvasTmp, only when
     * the output canvas size changes, so canvasTmp always draws into the current bitmapTmp.
     */
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null

    var easingInterpolator: EasingInterpolator? = null

    override fun init() {
        tag = "ItemDualScreensEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.split_dual_screen)
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
        itemEffectData.isDraw = true
    }

    override fun newItem(mainEditorActivity: MainEditorActivity,
                         controllerVideoEffects: ControllerEffects,
                         managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
                         itemEffectData: ItemEffectData?,
                         onAddSuccess: () -> Unit) {
        val itemEffect = ItemDualScreensEffect(mainEditorActivity, controllerVideoEffects)
        // With null, the new instance keeps the data it was constructed with. Otherwise init below
        // writes the title and isDraw onto the supplied data.
        if (itemEffectData != null) {
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()
        // Only a fresh add replaces the last added effect and becomes the preview key. A reload
        // from cache leaves both untouched.
        if (itemEffect.itemEffectData.isReloadFromCache.not()) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        managerCustomViewItemInTimeLine.addItemEffect(
            itemEffect,
            { si, ei ->
                itemEffect.itemEffectData.startIndexFrame = si
                itemEffect.itemEffectData.endIndexFrame = ei
                // Runs when the timeline reports a new start and end frame, pushing that range to
                // the controller.
                controllerVideoEffects.updateIndexFrameForItem(itemEffect)
            },
            {
                // The preview plays only for a fresh add, but onAddSuccess runs in both cases.
                if (itemEffect.itemEffectData.isReloadFromCache.not()) playPreview(itemEffect)
                onAddSuccess()
            })
    }

    // Draws the middle half of the frame into both the top and the bottom half.
    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        if (this.bitmapTmp == null || this.bitmapTmp?.width != canvasDraw.width || this.bitmapTmp?.height != canvasDraw.height) {
            this.bitmapTmp =
                Bitmap.createBitmap(canvasDraw.width, canvasDraw.height, Bitmap.Config.ARGB_8888)
            canvasTmp = Canvas(this.bitmapTmp!!)
        }

        paint.reset()
        // Cleared every frame, so pixels from the previous frame never show through.
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // The source band is rows height/4 to height/4+height/2, measured in canvas coordinates.
        // At height 1080 that is rows 270..810, drawn here into 0..540 and below into 540..1080,
        // so the band appears twice at its original scale.
        val rectTmpTop = Rect(0, canvasDraw.height / 4, canvasDraw.width, canvasDraw.height / 4 + canvasDraw.height / 2)
        val rectCanvasTop = Rect(0, 0, canvasDraw.width, canvasDraw.height / 2)
        canvasTmp?.drawBitmap(resource,rectTmpTop, rectCanvasTop,AppUtil.getPaintDefault())
        val rectTmpBottom = Rect(0, canvasDraw.height / 4, canvasDraw.width, canvasDraw.height / 4 + canvasDraw.height / 2)
        val rectCanvasBottom = Rect(0, canvasDraw.height / 2, canvasDraw.width, canvasDraw.height)
        canvasTmp?.drawBitmap(resource, rectTmpBottom, rectCanvasBottom,AppUtil.getPaintDefault())
        canvasDraw.drawBitmap(this.bitmapTmp!!, 0f, 0f,AppUtil.getPaintDefault())
    }
}
