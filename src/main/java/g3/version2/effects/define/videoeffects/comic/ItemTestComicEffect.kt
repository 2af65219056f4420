/*
 * Defines a comic-category effect item that follows the same add, restore and serialize path as
 * the other effect items but adds no pixels of its own. Its onDraw only runs the base draw and
 * then sets flags on the shared paint. newItem creates and registers a separate instance on the
 * timeline, and init restores TestComicEffectModel from saved JSON and inflates the adjust view.
 * makeJsonObjectDataOfItem writes that model back for saving.
 */
package g3.version2.effects.define.videoeffects.comic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.comic.model.TestComicEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ItemTestComicEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {

    private var testComicEffectModel: TestComicEffectModel = TestComicEffectModel()
    var easingInterpolator: EasingInterpolator? = null

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // Each timeline item gets its own instance and model; the receiver only acts as the
        // factory.
        val itemEffect =
            ItemTestComicEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            // Saved data is assigned before init so init can parse its JSON.
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()

        // Only fresh adds replace the last item effect and become the preview key; reloads from
        // cache keep existing effects.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)

        // The first callback records the frame range picked on the timeline; the second previews
        // fresh adds and then reports success.
        managerCustomViewItemInTimeLine.addItemEffect(
            itemEffect,
            { startIndexFrame: Int, endIndexFrame: Int ->
                itemEffect.itemEffectData.startIndexFrame = startIndexFrame
                itemEffect.itemEffectData.endIndexFrame = endIndexFrame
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
        tag = "ItemTestBlingEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.body_effects_body_sinking)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        // With empty JSON the default model is kept.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            testComicEffectModel = ManagerData.buildGson()
                .fromJson(itemEffectData.jsonObjectDataOfItem, TestComicEffectModel::class.java)
        }
        // The view is inflated after the model is loaded; no listeners are attached to it here.
        onCreateView()
    }

    fun onCreateView() {
        viewAdjust = View.inflate(
            mainEditorActivity,
            R.layout.adjust_body_effects_body_sinking,
            null
        )
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(testComicEffectModel)
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        // The shared paint is reset first so settings left by earlier draws do not carry over.
        paint.reset()
        paint.isAntiAlias = true
        paint.isAntiAlias = true
        paint.isDither = true

    }

    override fun onReset() {
        // No model fields are changed here; reset only runs the base reset and replays the
        // preview.
        super.onReset()
        playPreview(this)
    }

}
