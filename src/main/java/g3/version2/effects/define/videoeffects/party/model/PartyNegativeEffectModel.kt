/*
 * Holds negative effect speed settings and an integer show count; speedCurrent starts at 25f, half
 * of max 50f.
 */
package g3.version2.effects.define.videoeffects.party.model

class PartyNegativeEffectModel {
    val defaultShow: Int = 20

    val defaultSpeed: Float = 25f
    val defaultMinSpeed: Float = 10f
    val max: Float = 50f
    var min: Float = 0f
        private set
    var speedCurrent: Float = defaultSpeed
}
