/*
 * Defines a timeline video effect whose item restores a settings model from JSON and inflates an
 * adjustment panel. When drawn, it only defers to the base drawing and then puts the shared paint
 * back into a reset, anti-aliased, dithered state. newItem is called on an existing instance and
 * builds a fresh item rather than adding itself. That item runs init before it is registered with
 * the effect controller and the timeline, whose callbacks push frame-range changes back to the
 * controller and start the preview.
 */
package g3.version2.effects.define.videoeffects.dark

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.dark.model.TestDarkEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ItemTestDarkEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {


    /**
     * Settings model for this effect; init replaces the default with the decoded saved JSON, and
     * makeJsonObjectDataOfItem serializes it back, so it round-trips with the project.
     */
    private var testDarkEffectModel = TestDarkEffectModel()
    var easingInterpolator: EasingInterpolator? = null

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val item = ItemTestDarkEffect(mainEditorActivity, controllerVideoEffects)
        // When no data is passed, the new item keeps the ItemEffectData it was constructed with.
        if (itemEffectData != null) {
            item.itemEffectData = itemEffectData
        }
        // init runs before registration, so the controller and timeline already see the title,
        // easing and restored model.
        item.init()
        // Only items that are not reloaded from cache call removeItemEffectLast and become the
        // preview key; a project reload skips both steps.
        if (!item.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = item.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(item)

        managerCustomViewItemInTimeLine.addItemEffect(
            item,
            { start, end ->
                item.itemEffectData.startIndexFrame = start
                item.itemEffectData.endIndexFrame = end
                // The new frame range is stored on the item first, because the controller reads it
                // from the item.
                controllerVideoEffects.updateIndexFrameForItem(item)

            },
            {
                // Once the timeline has added the item, new items play a preview and reloaded ones
                // do not; onAddSuccess runs in both cases.
                if (!item.itemEffectData.isReloadFromCache) {
                    playPreview(item)
                }
                onAddSuccess()
            }
        )
    }


    override fun init() {
        tag = "ItemTestBlingEffect"
        itemEffectData.title =
            mainEditorActivity.getString(R.string.body_effects_body_sinking)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        // An empty JSON string means nothing was saved, so the default model stays.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            testDarkEffectModel =
                ManagerData.buildGson().fromJson(
                    itemEffectData.jsonObjectDataOfItem,
                    TestDarkEffectModel::class.java
                )
        }


        onCreateView()


    }




    fun onCreateView() {
        viewAdjust = View.inflate(
            mainEditorActivity,
            R.layout.adjust_body_effects_body_sinking, null
        )


    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(testDarkEffectModel)
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int, paint: Paint
    ) {
        // The base class draws first; the paint is reset afterwards so later users of the same
        // Paint get only anti-alias and dither, with no settings left over from this draw.
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        paint.reset()
        paint.isAntiAlias = true
        paint.isAntiAlias = true
        paint.isDither = true
    }

    override fun onReset() {
        super.onReset()
        // After the base reset, the preview replays so the restored state is shown.
        playPreview(this)

    }

}
