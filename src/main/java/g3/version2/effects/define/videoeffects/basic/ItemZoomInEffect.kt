/*
 * Draws a zoom-in-and-fade over the item's frame range. Each frame is scaled about the centre into
 * the temporary bitmap from BaseBitmapTmpItemEffect, then copied onto the output with falling
 * opacity. init sets the title, easing curve and draw flag. newItem builds and registers a
 * separate instance in the same sequence as ItemWideAngleEffect.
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

class ItemZoomInEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {
    /**
     * One curve drives both scale and alpha, so the image grows and fades in step.
     */
    var easingInterpolator: EasingInterpolator? = null

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemEffect = ItemZoomInEffect(mainEditorActivity, controllerVideoEffects)
        // Data must be set before init so init fills the title on the supplied data.
        itemEffectData?.let {
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()

        // Only a newly added effect replaces the last item effect and becomes the preview key; a
        // cache reload keeps both as they are.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(itemEffect)

        managerCustomViewItemInTimeLine.addItemEffect(
            itemEffect,
            { startIndexFrame, endIndexFrame ->
                itemEffect.itemEffectData.startIndexFrame = startIndexFrame
                itemEffect.itemEffectData.endIndexFrame = endIndexFrame
                controllerVideoEffects.updateIndexFrameForItem(itemEffect)
            }, {
                if (!itemEffect.itemEffectData.isReloadFromCache) {
                    playPreview(itemEffect)
                }
                onAddSuccess.invoke()
            }
        )
    }

    override fun init() {
        tag = "ItemZoomInEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_zoom_in)
        easingInterpolator = EasingInterpolator(Ease.EASE_IN_OUT_EXPO)
        itemEffectData.isDraw = true
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        paint.reset()
        // setTranslate(0,0) replaces the whole matrix with identity, clearing the previous frame's
        // scale before postScale applies this frame's.
        matrixTmp.setTranslate(0f, 0f)
        // Both values use the item's frame range and the same easing: scale runs between 1 and 2
        // and alpha between 255 and 0.
        val newScale = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            itemEffectData.startIndexFrame,
            itemEffectData.endIndexFrame, 1f, 2f, easingInterpolator
        )
        val newAlpha = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            itemEffectData.startIndexFrame,
            itemEffectData.endIndexFrame, 255f, 0f, easingInterpolator
        ).toInt()
        // The pivot is the temp canvas centre. On a 1080x1920 canvas at scale 2, (540,960) stays
        // fixed and (0,0) maps to (-540,-960), so only the middle quarter of the frame stays
        // visible.
        matrixTmp.postScale(
            newScale, newScale,
            canvasTmp!!.width / 2f, canvasTmp!!.height / 2f
        )
        // Drawn with the freshly reset paint, so at full opacity; the fade is applied only when
        // copying to canvasDraw.
        canvasTmp?.drawBitmap(resource, matrixTmp, paint)
        paint.alpha = newAlpha
        canvasDraw.drawBitmap(bitmapTmp!!, 0f, 0f, paint)
        // Cleared again so the lowered alpha does not remain on the caller's paint.
        paint.reset()
    }

    override fun onReset() {
        super.onReset()
        playPreview(this)
    }
}
