/*
 * Builds the bling effect entries, each pairing an effect instance with its name's string
 * resource; it holds one entry, for the color riot effect.
 */
package g3.version2.effects.define.videoeffects.bling

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

class ManagerItemBlingEffect(val mainEditorActivity: MainEditorActivity, val controllerEffects: ControllerEffects) {

    var listObject = arrayListOf<Pair<BaseItemEffect, Int>>()

    init {
        listObject.clear()
        listObject.add(Pair(ItemColorRiotEffect(mainEditorActivity, controllerEffects), R.string.bling_color_riot))
    }
}
