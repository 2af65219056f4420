/*
 * Builds the variety effect catalog, where each entry pairs an effect item instance with a string
 * resource id for its label. After construction the list holds exactly one entry.
 */
package g3.version2.effects.define.videoeffects.variety

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

class ManagerItemVarietyEffect(
    val mainEditorActivity: MainEditorActivity,
    val controllerEffects: ControllerEffects
) {
    var listObject: ArrayList<Pair<BaseItemEffect, Int>> = ArrayList()

    init {
        listObject.clear()

        listObject.add(
            Pair(
                ItemTestVarietyEffect(
                    mainEditorActivity,
                    controllerEffects
                ), R.string.party_blue_line
            )
        )
    }
}
