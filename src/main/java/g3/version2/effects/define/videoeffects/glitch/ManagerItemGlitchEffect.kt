/*
 * Builds the fixed menu of glitch effects, with one item per effect type paired with the string
 * resource for its label. All twenty-one items are constructed eagerly in the init block with the
 * same activity and controller, so creating this manager builds every effect object at once. The
 * list order follows the order of the add calls, with the waves effect last. Callers read
 * listObject to show or pick effects.
 */
package g3.version2.effects.define.videoeffects.glitch

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

import kotlin.Pair

/**
 * Both constructor parameters are public vals and are passed unchanged to every item the manager
 * creates.
 */
class ManagerItemGlitchEffect(val mainEditorActivity: MainEditorActivity, val controllerEffects: ControllerEffects) {
    /**
     * Each Pair holds an effect item and the string resource id of its display name. The property
     * is public and mutable, so callers may replace or reorder it.
     */
    var listObject: ArrayList<Pair<BaseItemEffect, Int>>

    /**
     * Items are appended in a fixed order. Inserting a new effect anywhere but the end shifts the
     * index of every later entry for any caller that picks items by position.
     */
    init {
        listObject = ArrayList()
        listObject.clear()
        // Index 0, the RGB glitch effect.
        listObject.add(
            Pair(
                ItemGlitchRgbEffect(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_Rgb_Effect
            )
        )
        listObject.add(
            Pair(
                ItemGlitchFilterEffect(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_Filter_Effect
            )
        )
        listObject.add(
            Pair(
                ItemGlitchSpectrumEffect(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_spec_trum_effect
            )
        )
        listObject.add(
            Pair(
                ItemGlitchVaporEffect(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_vapor_effect
            )
        )
        // Index 4. Each entry creates its own instance, so no two positions share effect state.
        listObject.add(
            Pair(
                ItemGlitchInterferenceFilter(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_Interference_Filter
            )
        )
        listObject.add(
            Pair(
                ItemGlitchPlazaEffect(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_plaza_effect
            )
        )
        listObject.add(
            Pair(
                ItemGlitchRGEffect(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_rg_effect
            )
        )
        listObject.add(
            Pair(
                ItemGlitchShampainEffect(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_shampain_effect
            )
        )
        listObject.add(
            Pair(
                ItemGlitchSlicerEffect(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_slicer_effect
            )
        )
        listObject.add(
            Pair(
                ItemGlitchVHSPauseEffect(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_vhs_pause_effect
            )
        )
        listObject.add(
            Pair(
                ItemGlitchLensFilter(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_Lens_Filter
            )
        )
        listObject.add(
            Pair(
                ItemGlitchBit16Filter(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_Bit16_Filter
            )
        )
        listObject.add(
            Pair(
                ItemGlitchClonesFilter(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_Clones_Filter
            )
        )
        listObject.add(
            Pair(
                ItemGlitchDataFilter(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_Data_Filter
            )
        )
        listObject.add(
            Pair(
                ItemGlitchDragImageFilter(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_Drag_Image_Filter
            )
        )
        listObject.add(
            Pair(
                ItemGlitchPixelEffect(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_pixel_effect
            )
        )
        listObject.add(
            Pair(
                ItemGlitchRippleEffect(mainEditorActivity, controllerEffects),
                R.string.basic_rectangle
            )
        )
        listObject.add(
            Pair(
                ItemGlitchSinewaveEffect(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_sine_wave_effect
            )
        )
        listObject.add(
            Pair(
                ItemGlitchFallFilterEffect(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_Fall_Effect
            )
        )
        listObject.add(
            Pair(
                ItemGlitchHotlineFilter(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_Hotline_Filter
            )
        )
        // Index 20 and the last entry. Besides the base class setup, its construction only sets
        // two null view fields; its model and filter are set later through initModel or
        // initDataModel.
        listObject.add(
            Pair(
                ItemGlitchWavesEffect(mainEditorActivity, controllerEffects),
                R.string.basic_glitch_waves_effect
            )
        )
    }
}
