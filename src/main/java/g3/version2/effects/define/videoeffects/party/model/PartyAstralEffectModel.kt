/*
 * Holds zoom and speed settings for the astral effect as mutable fields with fixed limits, and has
 * no methods.
 */
package g3.version2.effects.define.videoeffects.party.model

class PartyAstralEffectModel {
    var defaultZoom: Float = 0f
        private set
    val defaultMinZoom: Float = 1.1f
    val maxZoom: Float = .7f
    var minZoom: Float = 0f
        private set
    /**
     * Initializers run top to bottom, so this copies defaultZoom, which is 0f at that point;
     * speedCurrent likewise starts at 0f.
     */
    var zoomCurrent: Float = defaultZoom
    val variabilityZoom: Float = 1f

    var defaultSpeed: Float = 0f
        private set
    val defaultMinSpeed: Float = 10f
    val maxSpeed: Float = 10f
    var minSpeed: Float = 0f
        private set
    var speedCurrent: Float = defaultSpeed

    val defaultShow = 10
}
