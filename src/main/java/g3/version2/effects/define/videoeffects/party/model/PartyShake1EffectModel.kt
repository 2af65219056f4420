/*
 * Holds speed and range settings for the first shake effect, plus an integer show count.
 */
package g3.version2.effects.define.videoeffects.party.model

class PartyShake1EffectModel {
    val defaultShow: Int = 10
    /**
     * Fields with a private setter can be reassigned only inside this class, which has no code
     * doing so, so they stay 0f and the current values start at 0f.
     */
    var defaultSpeed: Float = 0f
        private set
    val defaultMinSpeed: Float = 5f
    val maxSpeed: Float = 15f
    var minSpeed: Float = 0f
        private set
    var speedCurrent: Float = defaultSpeed

    var defaultRange: Float = 0f
        private set
    val defaultMinRange: Float = 5f
    val maxRange: Float = 15f
    var minRange: Float = 0f
        private set
    var rangeCurrent: Float = defaultRange
}
