/*
 * Builds, at construction time, the list of body effects in this category. Each effect instance is
 * paired with the string resource of its label. Every instance shares the activity and the effects
 * controller given to the manager. The list keeps the order in which the effects are added.
 */
package g3.version2.effects.define.bodyeffects.body

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

class ManagerItemCateBodyEffect(
    val mainEditorActivity: MainEditorActivity
    , val controllerEffects: ControllerEffects
) {

    /**
     * Each pair holds an effect instance and its label's string resource id. The list is public
     * and mutable, so callers see and may change exactly what init built.
     */
    var listObject = java.util.ArrayList<Pair<BaseItemEffect, Int>>()

    init {
        listObject.clear()

        // Six effects are added, in this order: color fringe, scattering frame 1, scattering frame
        // 2, light trails, scan frame 2 and dot shadow.
        listObject.add(
            Pair(
                ItemColorFringeBodyEffect(mainEditorActivity, controllerEffects),
                R.string.body_effects_body_color_fringe
            )
        )
        listObject.add(
            Pair(
                ItemScatteringFrameBodyEffect1(mainEditorActivity, controllerEffects),
                R.string.body_effects_body_scattering_frame_1
            )
        )
        listObject.add(
            Pair(
                ItemScatteringFrameBodyEffect2(mainEditorActivity, controllerEffects),
                R.string.body_effects_body_scattering_frame_2
            )
        )

        listObject.add(
            Pair(
                ItemLightTrailsBodyEffect(mainEditorActivity, controllerEffects),
                R.string.body_effects_body_light_trails
            )
        )
        listObject.add(
            Pair(
                ItemScanFrameBody2(mainEditorActivity, controllerEffects),
                R.string.body_effects_body_scan_frame_2
            )
        )
        listObject.add(
            Pair(
                ItemDotShadowBodyEffect(mainEditorActivity, controllerEffects),
                R.string.body_effects_body_dot_shadow
            )
        )
    }
}
