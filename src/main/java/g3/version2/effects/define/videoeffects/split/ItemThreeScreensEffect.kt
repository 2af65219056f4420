/*
 * Renders a split-screen effect that repeats the middle horizontal third of each frame in the top
 * and bottom thirds. newItem builds a fresh instance, adopts saved data if given, calls init, and
 * registers the item with the effects controller and then the timeline view. It starts a preview
 * only when the item was not restored from cache. onDraw composes each frame in a reusable
 * offscreen bitmap and then draws that bitmap onto the target canvas.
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

class ItemThreeScreensEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects) {
    /**
     * Created in init with an exponential ease-out curve, and stays null until init runs.
     */
    var easingInterpolator: EasingInterpolator? = null

    override fun init() {
        tag = ItemThreeScreensEffect::class.java.simpleName
        val title = mainEditorActivity.getString(R.string.split_three_screen)
        itemEffectData.title = title
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
        itemEffectData.isDraw = true
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?, onAddSuccess: () -> Unit
    ) {
        val itemEffect = ItemThreeScreensEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()

        // Only a newly added item, not one restored from cache, calls removeItemEffectLast and
        // becomes the effect key shown in preview.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)

        // The first lambda stores the timeline position, startX as the start frame and widthView
        // as the end frame, then asks the controller to refresh the item's frames. The second
        // lambda runs once the view has been added.
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect, { startX, widthView ->
            itemEffect.itemEffectData.startIndexFrame = startX
            itemEffect.itemEffectData.endIndexFrame = widthView
            controllerVideoEffects.updateIndexFrameForItem(itemEffect)
        }) {
            if (!itemEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemEffect)
            }
            onAddSuccess()
        }
    }
    /**
     * Scratch bitmap and canvas kept across frames so a new buffer is not allocated for every
     * frame.
     */
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null
    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // The buffer is recreated only when the canvas size changes: a 1080x1920 canvas reuses one
        // buffer for every frame of that size.
        if (bitmapTmp == null || bitmapTmp!!.width != canvasDraw.width || bitmapTmp!!.height != canvasDraw.height) {
            // ARGB_8888 keeps full color depth and an alpha channel, so transparent pixels stay transparent.
            bitmapTmp = Bitmap.createBitmap(canvasDraw.width, canvasDraw.height, Bitmap.Config.ARGB_8888)
            canvasTmp = Canvas(bitmapTmp!!)
        }
        paint.reset()
        val defaultPaint = AppUtil.getPaintDefault()
        // Clearing first keeps pixels from the previous frame out of the new one.
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasTmp?.drawBitmap(resource, 0f, 0f, defaultPaint)
        // Integer division: a height of 1920 gives h=640 and h2=1280. A height of 1000 gives 333
        // and 666, so the bottom band is 334 px and the 333-px strip is stretched by one row.
        val h = (canvasDraw.height / 3)
        val h2 = h * 2
        // The middle third is copied into the top and bottom thirds
        canvasTmp?.drawBitmap(
            resource, Rect(0, h, canvasDraw.width, h2),
            Rect(0, 0, canvasDraw.width, h), defaultPaint
        )
        // Both source rectangles are computed from the canvas size, not the resource's, so they
        // line up with the frame only when the resource matches the canvas.
        canvasTmp?.drawBitmap(
            resource, Rect(0, h, canvasDraw.width, h2),
            Rect(0, h2, canvasDraw.width, canvasDraw.height), defaultPaint
        )
        canvasDraw.drawBitmap(bitmapTmp!!, 0f, 0f, defaultPaint)
    }
}
