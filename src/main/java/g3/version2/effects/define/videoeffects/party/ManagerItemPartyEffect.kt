/*
 * Builds, once per instance, the list of party video effects, where each entry pairs an effect
 * item with the string resource id of its label. All seventeen items are created eagerly in init,
 * and each receives the same editor activity and ControllerEffects given to this class. Callers
 * read listObject, whose order is the order of the add calls below, so reordering those calls
 * changes the order consumers see.
 */
package g3.version2.effects.define.videoeffects.party

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

class ManagerItemPartyEffect(val mainEditorActivity: MainEditorActivity, val controllerEffects: ControllerEffects) {
    /**
     * Public and mutable, so the list or its entries can be changed after construction; each Pair
     * holds the effect as first and an R.string id as second.
     */
    var listObject =  ArrayList<Pair<BaseItemEffect,Int>>()

    init {
        listObject.clear()

        // Entries are appended one at a time; a new effect is added by appending a Pair built with
        // the same two constructor arguments and its label resource.
        listObject.add(Pair(ItemBlueLineBlurEffect(mainEditorActivity, controllerEffects),
            R.string.party_blue_line))
        listObject.add(Pair(ItemColorfulEffect(mainEditorActivity, controllerEffects),
            R.string.party_colorful))
        listObject.add(Pair(ItemStuckFrameEffect(mainEditorActivity, controllerEffects),R.string.party_stuck_frame))

        listObject.add(Pair(ItemWhiteFlashEffect(mainEditorActivity, controllerEffects),
            R.string.party_white_flash))

        listObject.add(Pair(ItemThrobEffect(mainEditorActivity, controllerEffects),
            R.string.party_throb))


        listObject.add(Pair(ItemClubModeEffect(mainEditorActivity, controllerEffects),
            R.string.party_club_mode))

        listObject.add(Pair(ItemRipplesEffect(mainEditorActivity, controllerEffects),
            R.string.party_ripples))

        listObject.add(Pair(ItemPulseEffect(mainEditorActivity, controllerEffects),R.string.party_pulse))

        listObject.add(Pair(ItemAstralEffect(mainEditorActivity, controllerEffects),
            R.string.party_astral))

        listObject.add(Pair(ItemFlickerEffect(mainEditorActivity, controllerEffects),
            R.string.party_flicker))

        listObject.add(Pair(ItemColorful2Effect(mainEditorActivity, controllerEffects),
            R.string.party_colorful_2))


        listObject.add(Pair(ItemBlackFlashEffect(mainEditorActivity, controllerEffects),
            R.string.party_black_flash))

        listObject.add(Pair(ItemStrobeEffect(mainEditorActivity, controllerEffects),
            R.string.party_strobe))

        listObject.add(Pair(ItemShake1Effect(mainEditorActivity, controllerEffects),
            R.string.party_shake_1))

        listObject.add(Pair(ItemShake2Effect(mainEditorActivity, controllerEffects),
            R.string.party_shake_2))

        listObject.add(Pair(ItemDiscoEffect(mainEditorActivity, controllerEffects),
            R.string.party_disco))

        listObject.add(Pair(ItemNegativeEffect(mainEditorActivity, controllerEffects),
            R.string.party_negative))


    }
}
