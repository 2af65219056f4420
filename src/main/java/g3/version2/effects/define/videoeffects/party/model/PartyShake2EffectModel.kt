/*
 * Holds speed and range settings for the second shake effect.
 */
package g3.version2.effects.define.videoeffects.party.model

class PartyShake2EffectModel {
    var defaultSpeed: Float = 0f
        private set
    val defaultMinSpeed: Float = 15f
    val maxSpeed: Float = 45f
    var minSpeed: Float = 0f
        private set
    var speedCurrent: Float = defaultSpeed

    var defaultRange: Float = 0f
        private set
    val defaultMinRange: Float = 1.18f
    val maxRange: Float = 0.2f
    var minRange: Float = 0f
        private set
    /**
     * Copies defaultRange, so rangeCurrent starts at 0f until a caller sets it.
     */
    var rangeCurrent: Float = defaultRange
}
