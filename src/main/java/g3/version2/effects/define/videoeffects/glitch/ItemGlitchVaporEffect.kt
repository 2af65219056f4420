/*
 * Defines the vapor glitch item, which uses a G3GPUImageVapor filter sized to the video and has
 * its own settings layout. Its GlitchVaporEffectModel is restored from the item's saved JSON or
 * created empty. Its speed range is tied to a height passed into fillDataDefault: the maximum
 * equals that height, and the default speed is seven percent of it.
 */
package g3.version2.effects.define.videoeffects.glitch

import android.view.View

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.GlitchVaporEffectModel
import g3.version2.saveproject.ManagerData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity

import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageVapor

class ItemGlitchVaporEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseGlitchBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {

    override fun getTagClass(): String {
        return "ItemGlitchVaporEffect"
    }

    /**
     * An empty saved string leaves the model untouched; the filter is recreated at video size on
     * each call.
     */
    override fun initModel() {
        val dataModelStr = itemEffectData.jsonObjectDataOfItem
        if (dataModelStr.length > 0) {
            this.glitchEffectModel = ManagerData.buildGson().fromJson(dataModelStr, GlitchVaporEffectModel::class.java) as GlitchVaporEffectModel
        }
        this.filter = G3GPUImageVapor(Video.widthHeightVideo.width, Video.widthHeightVideo.height)
    }

    /**
     * Inflates a new glitch_vapor_effect_layout on every call, with no parent attached.
     */
    override fun getViewRoot(): View {
        return View.inflate(mainEditorActivity, R.layout.glitch_vapor_effect_layout, null)
    }

    override fun getTitleFunction(): String {
        return mainEditorActivity.getString(R.string.glitch_vapor_effect)
    }

    override fun createNewItem(controllerVideoEffects: ControllerEffects): BaseItemEffect {
        return ItemGlitchVaporEffect(mainEditorActivity, controllerVideoEffects)
    }

    override fun initDataModel() {
        this.glitchEffectModel = GlitchVaporEffectModel()
    }

    /**
     * Only when max still equals GlitchUtils.MAX_DEFAULT is defaultSpeed set to max / 10 * 0.7,
     * for example 7 for a max of 100. The value returned is speedCurrent, not that default.
     */
    override fun getDefaultValueSeekbarSpeed(): Float {
        if (this.glitchEffectModel!!.max == GlitchUtils.MAX_DEFAULT) {
            val minDefaultSpeed = this.glitchEffectModel!!.max / 10 * 0.7f
            this.glitchEffectModel!!.defaultSpeed = minDefaultSpeed
        }
        return this.glitchEffectModel!!.speedCurrent
    }

    override fun fillDataDefault(heightView: Float?) {
        // Without a height nothing changes, so the model keeps its current range and speeds.
        if (heightView == null) return
        if (this.glitchEffectModel != null) {
            // Keeps speedCurrent at the same ratio to defaultSpeed. With an old height of 100
            // (default 7) and a speed of 14, a new height of 200 sets max to 200, the default to
            // 14 and the speed to 28.
            val oldSpeed = (this.glitchEffectModel as GlitchVaporEffectModel).defaultSpeed
            (this.glitchEffectModel as GlitchVaporEffectModel).max = heightView
            (this.glitchEffectModel as GlitchVaporEffectModel).defaultSpeed = heightView / 10 * 0.7f

            // Rescale the current speed proportionally to the new default speed
            (this.glitchEffectModel as GlitchVaporEffectModel).speedCurrent = ((this.glitchEffectModel as GlitchVaporEffectModel).speedCurrent * (this.glitchEffectModel as GlitchVaporEffectModel).defaultSpeed) / oldSpeed
        }
    }
}
