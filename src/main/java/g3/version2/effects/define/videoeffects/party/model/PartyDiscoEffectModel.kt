/*
 * Holds disco speed limits; speedCurrent starts at defaultSpeed 10f, below max 19f.
 */
package g3.version2.effects.define.videoeffects.party.model

class PartyDiscoEffectModel {
    val defaultSpeed: Float = 10f
    val defaultMinSpeed: Float = 1f
    val max: Float = 19f
    var min: Float = 0f
        private set
    var speedCurrent: Float = defaultSpeed
}
