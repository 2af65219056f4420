/*
 * Registers a timeline effect item that keeps a BasicFisheye3Model and its adjust panel, but draws
 * nothing on the frames. newItem builds and registers a fresh instance the same way the other
 * basic effects do, init restores the model from saved JSON, and makeJsonObjectDataOfItem writes
 * it back.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicFisheye3Model
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter

class ItemFisheye3Effect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseItemEffect(mainEditorActivity, controllerEffects) {
    var easingInterpolator: EasingInterpolator? = null
    private var gpuImage: GPUImage? = null
    private var gpuImageBulgeDistortionFilter: GPUImageBulgeDistortionFilter? = null

    var basicFisheye3Model: BasicFisheye3Model = BasicFisheye3Model()

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // The receiver only serves as the factory; the new instance gets the given data, when
        // there is any, and runs init before registration.
        val effect = ItemFisheye3Effect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            effect.itemEffectData = it
        }
        effect.init()
        // Saved items reloaded from cache skip clearing the last effect, becoming the preview key
        // and the preview on completion.
        if (effect.itemEffectData.isReloadFromCache == false) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = effect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(effect)
        // The timeline's frame range is copied into itemEffectData and pushed to the controller
        // each time it is reported.
        managerCustomViewItemInTimeLine.addItemEffect(effect, { startIndex, endIndex ->
            effect.itemEffectData.startIndexFrame = startIndex
            effect.itemEffectData.endIndexFrame = endIndex
            controllerVideoEffects.updateIndexFrameForItem(effect)
        }, {
            if (effect.itemEffectData.isReloadFromCache == false) {
                playPreview(effect)
            }
            onAddSuccess()
        })
    }

    override fun init() {
        itemEffectData.title =
            mainEditorActivity.getString(R.string.basic_white_out)

        // Set in init but not read by onDraw, which draws nothing.
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)

        itemEffectData.isDraw = true
        // An empty JSON string keeps the default model; otherwise the saved model replaces it.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            basicFisheye3Model =
                ManagerData.buildGson().fromJson<BasicFisheye3Model>(
                    itemEffectData.jsonObjectDataOfItem,
                    BasicFisheye3Model::class.java
                )

        }
        // The adjust panel is inflated without wiring any listeners, so it shows no controls that
        // change the model.
        viewAdjust =
            View.inflate(mainEditorActivity, R.layout.adjust_fish_eye_basic, null)
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // Nothing is drawn for this effect
    }

    override fun makeJsonObjectDataOfItem(): String {
        // Serializes the model parsed or defaulted in init, for reuse when the item is reloaded.
        return ManagerData.buildGson().toJson(basicFisheye3Model)
    }


    override fun onReset() {
        // After the base reset the preview is replayed with this effect.
        super.onReset()
        playPreview(this)
    }


}
