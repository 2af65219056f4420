/*
 * Defines a video effect item that keeps a color model as JSON inside its effect data, inflates an
 * adjustment view, and draws through the base bitmap effect class. newItem acts as a factory: it
 * builds a fresh instance, gives it any passed data and calls init. Unless that data is reloaded
 * from cache, it then calls removeItemEffectLast and makes the new item the preview target.
 * Finally it registers the item with the controller and the timeline, whose callbacks keep the
 * frame range in sync and start the preview.
 */
package g3.version2.effects.define.videoeffects.variety

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.variety.model.TestVarietyEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ItemTestVarietyEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {

    var easingInterpolator: EasingInterpolator? = null
    private var testVarietyEffectModel = TestVarietyEffectModel()

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // The receiver is only a template, so the new instance gets the data and the registration,
        // not this object.
        val item = ItemTestVarietyEffect(mainEditorActivity, controllerVideoEffects)

        // With null data the new item keeps the itemEffectData it already has.
        itemEffectData?.let {
            item.itemEffectData = it
        }

        // init must run before the reload check, because it fills the title and interpolator and
        // restores the saved model.
        item.init()

        // Items restored from cache keep the existing last effect and leave the preview key as it
        // was.
        if (!item.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()

            mainEditorActivity.managerEffects?.keyEffectPreview =
                item.itemEffectData.keyInHasMap

        }

        controllerVideoEffects.addItemEffect(item)

        managerCustomViewItemInTimeLine.addItemEffect(
            item,
            { left, right ->
                item.itemEffectData.startIndexFrame = left
                item.itemEffectData.endIndexFrame = right
                // The controller is told after both indices change, so it sees the new start and
                // end together.
                controllerVideoEffects.updateIndexFrameForItem(item)
            },
            {
                //Nếu không phải reload thì mới preview
                if (!item.itemEffectData.isReloadFromCache) {
                    playPreview(item)
                }
                onAddSuccess()
            })
    }

    override fun init() {
        tag = "ItemTestBlingEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.body_effects_body_sinking)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true

        // Empty JSON means nothing was saved, so the default model with a black color stays in
        // place.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {

            testVarietyEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem, TestVarietyEffectModel::class.java
            )
        }

        onCreateView()
    }

    override fun onReset() {
        super.onReset()
        // After the base reset, the preview plays again for this same item.
        playPreview(this)
    }

    fun onCreateView() {

        viewAdjust = View.inflate(
            mainEditorActivity,
            R.layout.adjust_body_effects_body_sinking,
            null
        )
    }

    override fun makeJsonObjectDataOfItem(): String {
        // The output has the same shape that init parses back from jsonObjectDataOfItem.
        return ManagerData.buildGson().toJson(testVarietyEffectModel)
    }

    override fun onDraw(
        resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas,
        indexFrame: Int, paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        // These settings are applied after the base draw, so they reach whoever uses this paint
        // next, not the drawing already done in this call.
        paint.reset()
        paint.isAntiAlias = true
        paint.isAntiAlias = true
        paint.isDither = true
    }
}
