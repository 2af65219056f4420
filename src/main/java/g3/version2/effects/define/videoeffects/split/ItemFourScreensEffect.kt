/*
 * Split-screen video effect that repeats the whole source frame in each of the four quadrants of
 * the output. newItem constructs and initialises an instance, adds it to the effects controller
 * and the timeline, and updates its frame range from the timeline callback. onDraw paints four
 * scaled copies into a size-matched offscreen bitmap, then copies that bitmap onto the output
 * canvas.
 */
package g3.version2.effects.define.videoeffects.split

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.Log
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemFourScreensEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseItemEffect(
    mainEditorActivity,
    controllerEffects
) {

    /**
     * Offscreen buffer kept across frames. It is rebuilt with canvasTmp only when the output
     * canvas width or height changes.
     */
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null

    var easingInterpolator: EasingInterpolator? = null

    override fun init() {
        tag = "ItemThreeScreensEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.split_four_screen)
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
        itemEffectData.isDraw = true
    }

    override fun newItem(mainEditorActivity: MainEditorActivity,
                         controllerVideoEffects: ControllerEffects,
                         managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
                         itemEffectData: ItemEffectData?,
                         onAddSuccess: () -> Unit) {
        val itemEffect = ItemFourScreensEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()
        // Only a fresh add removes the last added effect and sets this item as the preview key. A
        // reload from cache skips both.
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
                // Called when the timeline reports new start and end frame indices, so the
                // controller sees the updated range.
                controllerVideoEffects.updateIndexFrameForItem(itemEffect)
            },
            {
                // The preview is skipped on reload from cache, while onAddSuccess always runs once
                // the timeline reports the item added.
                if (itemEffect.itemEffectData.isReloadFromCache.not()) playPreview(itemEffect)
                onAddSuccess()
            })
    }

    // Draws the frame scaled down into each of the four quadrants.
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
        // Logs on every drawn frame.
        Log.d(tag, "onDraw")
        // Clears the buffer each frame, so uncovered pixels stay transparent instead of holding
        // the previous frame.
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // Each copy uses setTranslate to move the frame to a quadrant corner, then postScale with
        // that corner as pivot, so the corner stays fixed and a point x maps to corner + 0.51x.
        val matrix = Matrix()
        matrix.setTranslate(0f, 0f)
        // A scale of 0.51 instead of 0.5 makes neighbouring copies overlap. For a 1000-pixel-wide
        // source matching the canvas, the left copy spans 0..510 and the right copy 500..1010, and
        // the part past 1000 falls outside the bitmap.
        matrix.postScale(0.51f, 0.51f, 0f, 0f)
        canvasTmp?.drawBitmap(resource, matrix, AppUtil.getPaintDefault())
        matrix.setTranslate(canvasDraw.width / 2f, 0f)
        matrix.postScale(0.51f, 0.51f, canvasDraw.width / 2f, 0f)
        canvasTmp?.drawBitmap(resource, matrix, AppUtil.getPaintDefault())
        matrix.setTranslate(0f, canvasDraw.height / 2f)
        matrix.postScale(0.51f, 0.51f, 0f, canvasDraw.height / 2f)
        canvasTmp?.drawBitmap(resource, matrix, AppUtil.getPaintDefault())
        matrix.setTranslate(canvasDraw.width / 2f, canvasDraw.height / 2f)
        matrix.postScale(0.51f, 0.51f, canvasDraw.width / 2f, canvasDraw.height / 2f)
        canvasTmp?.drawBitmap(resource, matrix, AppUtil.getPaintDefault())
        // Copies the composed quadrants onto the output canvas at its origin.
        canvasDraw.drawBitmap(this.bitmapTmp!!, 0f, 0f, AppUtil.getPaintDefault())
    }
}
