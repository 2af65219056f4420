/*
 * Holds flicker speed settings and an integer show count; speedCurrent starts at 15f, half of max
 * 30f.
 */
package g3.version2.effects.define.videoeffects.party.model

class PartyFlickerEffectModel {
    val defaultShow: Int = 20

    val defaultSpeed: Float = 15f
    val defaultMinSpeed: Float = 20f
    val max: Float = 30f
    var min: Float = 0f
        private set
    var speedCurrent: Float = defaultSpeed
}
