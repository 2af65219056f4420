/*
 * Builds the catalogue of dark video effects, pairing each effect item with the string resource id
 * of its label. Every item gets the same activity and effects controller, and the list keeps
 * insertion order: cold lab, ethereal, toon curve, sepia.
 */
package g3.version2.effects.define.videoeffects.dark

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

class ManagerItemDarkEffect(
    val mainEditorActivity: MainEditorActivity,
    val controllerEffects: ControllerEffects
) {
    /**
     * Each pair holds an effect instance and its R.string name id; the list is a public var, so
     * other code can replace or reorder it.
     */
    var listObject: ArrayList<Pair<BaseItemEffect, Int>> = ArrayList()

    init {
        listObject.clear()
        listObject.add(
            Pair(
                ItemColdLabEffect(
                    mainEditorActivity,
                    controllerEffects
                ), R.string.dark_cold_lab
            )
        )
        listObject.add(
            Pair(
                ItemEtherealEffect(
                    mainEditorActivity,
                    controllerEffects
                ), R.string.dark_ethereal
            )
        )
        listObject.add(
            Pair(
                ItemToonCurveEffect(
                    mainEditorActivity,
                    controllerEffects
                ), R.string.dark_toon_curve
            )
        )
        listObject.add(
            Pair(
                ItemSepiaEffect(
                    mainEditorActivity,
                    controllerEffects
                ), R.string.dark_sepia
            )
        )
    }
}
