/*
 * Renders a split-screen video effect: the whole frame is blurred, but the middle horizontal third
 * shows the sharp original. newItem builds a fresh instance and registers it with the effect
 * controller and the timeline, and init must run on that instance to set its title, interpolator
 * and draw flag. onDraw composes each frame in a reusable off-screen bitmap sized to the target
 * canvas, then copies that bitmap onto the target in one draw.
 */
package g3.version2.effects.define.videoeffects.split

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF

import android.util.Log
import com.google.android.renderscript.Toolkit

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemAltBAWScreensEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseItemEffect(
    mainEditorActivity,
    controllerEffects
) {
    var easingInterpolator: EasingInterpolator? = null
    /**
     * Off-screen buffer and its canvas, kept across frames and recreated only when the target
     * canvas size changes.
     */
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null
    override fun init() {
        tag = "ItemThreeScreensEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.split_alt_baw_screen)

        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
        itemEffectData.isDraw = true
    }

    /**
     * Builds a separate instance instead of setting up this one; saved data, when given, replaces
     * the new item's data before init runs.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {

        val itemAltBAWScreensEffect =
            ItemAltBAWScreensEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {

            itemAltBAWScreensEffect.itemEffectData = it
        }
        itemAltBAWScreensEffect.init()

        // Only a newly added effect, not one restored from cache, replaces the last added effect
        // and becomes the preview key.
        if (!itemAltBAWScreensEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                itemAltBAWScreensEffect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(itemAltBAWScreensEffect)
        // The first lambda gets the timeline range, for example start 30 and end 90, stores it on
        // the item and asks the controller to refresh its frame indices; the trailing lambda runs
        // once adding has finished.
        managerCustomViewItemInTimeLine.addItemEffect(itemAltBAWScreensEffect, { start, end ->
            itemAltBAWScreensEffect.itemEffectData.startIndexFrame = start
            itemAltBAWScreensEffect.itemEffectData.endIndexFrame = end
            controllerVideoEffects.updateIndexFrameForItem(itemAltBAWScreensEffect)
        }) {
            if (!itemAltBAWScreensEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemAltBAWScreensEffect)
            }
            onAddSuccess()
        }


    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        try {
            /**========================================BEGIN_DRAW==================================*/
            System.currentTimeMillis()
            if (bitmapTmp == null || (bitmapTmp!!.width != canvasDraw.width) || (bitmapTmp!!.height != canvasDraw.height)) {
                bitmapTmp = Bitmap.createBitmap(
                    canvasDraw.width, canvasDraw.height,
                    Bitmap.Config.ARGB_8888
                )
                canvasTmp = Canvas(bitmapTmp!!)
            }
            // Clears the reused buffer so pixels from the previous frame do not show through areas
            // left transparent.
            canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            // The passed-in paint may still hold earlier settings, so it is reset before the
            // filtering flags are set.
            paint.reset()
            paint.isFilterBitmap = true
            paint.isAntiAlias = true
            paint.isDither = true


            val matrix = Matrix()


            /** draw three screens to texture and than draw */
            val height = canvasDraw.height / 3.0f

            // The blurred copy is drawn at its own size with the identity matrix, so it fills the
            // buffer only when the frame matches the canvas size.
            val bitmapGray = setBitmapGray(resource)
            canvasTmp?.drawBitmap(bitmapGray, matrix, paint)
            // save and restore keep the clip limited to the sharp middle draw.
            canvasTmp?.save()
            matrix.setTranslate(
                0f, 0f
            )

            // For a canvas 1920 pixels tall the band height is 640, so the sharp band covers rows
            // 640 to 1280.
            val clipRect = RectF(0f, height, canvasDraw.width.toFloat(), 2 * height)
            canvasTmp?.clipRect(clipRect)
            canvasTmp?.drawBitmap(
                resource, matrix,
                paint
            )
            canvasTmp?.restore()

            // The finished buffer is copied onto the target at the origin.
            canvasDraw.drawBitmap(
                bitmapTmp!!, 0f, 0f, AppUtil.getPaintDefault()
            )


        } catch (e: Exception) {
            // If anything fails, the error is logged and this frame skips the effect's final draw.
            Log.e("ItemAltBAWScreensEffect", "onDraw failed", e)
        }
    }

    /** Returns a blurred copy of the source image. */
    private fun setBitmapGray(srcImage: Bitmap): Bitmap {
        return Toolkit.blur(srcImage, 20)
    }

}
