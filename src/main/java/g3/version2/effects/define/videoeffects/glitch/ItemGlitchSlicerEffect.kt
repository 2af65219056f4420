/*
 * Provides the slicer glitch as an editor item effect, and holds its speed settings in a
 * GlitchSlicerEffectModel. The model comes from the item's saved JSON or from a fresh instance,
 * and initModel creates a filter sized to the video. fillDataDefault ties the speed range to the
 * view height, with a default speed of 0.4 times a tenth of that height.
 */
package g3.version2.effects.define.videoeffects.glitch

import android.view.View

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.GlitchSlicerEffectModel
import g3.version2.saveproject.ManagerData
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity

import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageSlicer

class ItemGlitchSlicerEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseGlitchBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {

    override fun getViewRoot(): View {
        return View.inflate(mainEditorActivity, g3.videoeditor.R.layout.glitch_slicer_effect_layout, null)
    }

    override fun createNewItem(controllerVideoEffects: ControllerEffects): BaseItemEffect {
        return ItemGlitchSlicerEffect(mainEditorActivity, controllerVideoEffects)
    }

    override fun fillDataDefault(heightView: Float?) {
        if (heightView != null) {
            if (glitchEffectModel != null) {
                // The previous defaultSpeed is captured before it is overwritten, so that
                // speedCurrent keeps its ratio to the default.
                val typeSpeed = (glitchEffectModel as GlitchSlicerEffectModel).defaultSpeed
                (glitchEffectModel as GlitchSlicerEffectModel).max = heightView
                // Example: a height of 500 gives 500 / 10 * 0.4 = 20. With an old default of 40
                // and a speedCurrent of 60, speedCurrent becomes 60 * 20 / 40 = 30.
                val defaultSpeed = heightView.div(10f) * 0.4f
                (glitchEffectModel as GlitchSlicerEffectModel).defaultSpeed = defaultSpeed
                (glitchEffectModel as GlitchSlicerEffectModel).speedCurrent =
                    (glitchEffectModel as GlitchSlicerEffectModel).speedCurrent.times(defaultSpeed)
                        .div(typeSpeed)
            }
        }
    }

    override fun getDefaultValueSeekbarSpeed(): Float {
        // Only when max is still GlitchUtils.MAX_DEFAULT is defaultSpeed recomputed, using the
        // same 0.4 factor as fillDataDefault. speedCurrent is returned unchanged.
        if (glitchEffectModel!!.max == GlitchUtils.MAX_DEFAULT) {
            glitchEffectModel!!.defaultSpeed = glitchEffectModel!!.max.div(10f) * 0.4f
        }
        return glitchEffectModel!!.speedCurrent
    }

    override fun getTitleFunction(): String {
        return mainEditorActivity.getString(g3.videoeditor.R.string.glitch_slicer_effect)
    }


    override fun initModel() {
        // The saved JSON replaces the model only when it is non-empty. The filter is created
        // afresh on every call.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            glitchEffectModel = ManagerData.buildGson().fromJson<GlitchSlicerEffectModel>(
                itemEffectData.jsonObjectDataOfItem,
                GlitchSlicerEffectModel::class.java
            ) as GlitchSlicerEffectModel
        }
        super.filter = G3GPUImageSlicer(
            Video.widthHeightVideo.width,
            Video.widthHeightVideo.height
        )
    }

    override fun initDataModel() {
        glitchEffectModel = GlitchSlicerEffectModel()
    }

    override fun getTagClass(): String {
        return "ItemGlitchSlicerEffect"
    }
}
