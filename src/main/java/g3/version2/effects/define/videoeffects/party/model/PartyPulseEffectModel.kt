/*
 * Holds show and speed settings for the pulse effect as mutable fields with fixed limits.
 */
package g3.version2.effects.define.videoeffects.party.model

class PartyPulseEffectModel {
    /**
     * defaultShow, defaultMinShow and maxShow are all 6f, so showCurrent starts at 6f.
     */
    val defaultShow: Float = 6f
    val defaultMinShow: Float = 6f
    val maxShow: Float = 6f
    var minShow: Float = 0f
        private set
    var showCurrent: Float = defaultShow

    var defaultSpeed: Float = 0f
        private set
    val defaultMinSpeed: Float = 10f
    val maxSpeed: Float = 10f
    var minSpeed: Float = 0f
        private set
    var speedCurrent: Float = defaultSpeed
}
