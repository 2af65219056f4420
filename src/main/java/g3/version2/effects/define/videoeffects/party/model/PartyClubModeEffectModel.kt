/*
 * Holds filter and speed settings for club mode; filterCurrent starts at 255f, equal to maxFilter,
 * while speedCurrent starts at 0f.
 */
package g3.version2.effects.define.videoeffects.party.model

class PartyClubModeEffectModel {
    val defaultFilter: Float = 255f
    val maxFilter: Float = 255f
    var minFilter: Float = 0f
        private set
    var filterCurrent: Float = defaultFilter

    var defaultSpeed: Float = 0f
        private set
    val defaultMinSpeed: Float = 10f
    val maxSpeed: Float = 20f
    var minSpeed: Float = 0f
        private set
    var speedCurrent: Float = defaultSpeed
}
