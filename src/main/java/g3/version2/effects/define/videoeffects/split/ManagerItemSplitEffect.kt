/*
 * Builds the list of split-screen effects. On construction it adds one template instance of each
 * of seven effect types to listObject in a fixed order, each paired with its title string
 * resource.
 */
package g3.version2.effects.define.videoeffects.split

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

class ManagerItemSplitEffect(val mainEditorActivity: MainEditorActivity, val controllerEffects: ControllerEffects) {
    /**
     * Each pair holds a template effect and a string resource id. Calling newItem on a template,
     * as in ItemThreeScreensEffect, creates the item actually placed on the timeline.
     */
    var listObject: ArrayList<Pair<BaseItemEffect, Int>> = arrayListOf()

    init {
        listObject.clear()
        listObject.add(Pair(ItemDualScreensEffect(mainEditorActivity, controllerEffects), R.string.split_dual_screen))
        listObject.add(Pair(ItemThreeScreensEffect(mainEditorActivity, controllerEffects), R.string.split_three_screen))
        listObject.add(Pair(ItemFourScreensEffect(mainEditorActivity, controllerEffects), R.string.split_four_screen))
        listObject.add(Pair(ItemAltBAWScreensEffect(mainEditorActivity, controllerEffects), R.string.split_alt_baw_screen))
        listObject.add(Pair(ItemSixScreensEffect(mainEditorActivity, controllerEffects), R.string.split_six_screen))
        listObject.add(Pair(ItemNineScreensEffect(mainEditorActivity, controllerEffects), R.string.split_nine_screen))
        listObject.add(Pair(ItemCircuitScreensEffect(mainEditorActivity, controllerEffects), R.string.split_circuit_screen))
    }
}
