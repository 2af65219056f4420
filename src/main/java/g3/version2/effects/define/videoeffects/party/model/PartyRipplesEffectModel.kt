/*
 * Holds show and range settings for ripples, plus an integer hide count.
 */
package g3.version2.effects.define.videoeffects.party.model

class PartyRipplesEffectModel {
    val defaultHide: Int = 20
    val defaultShow: Float = 30f
    val defaultMinShow: Float = 30f
    val maxShow: Float = 30f
    var minShow: Float = 0f
        private set
    var showCurrent: Float = defaultShow

    /**
     * rangeCurrent starts at 45f, half of maxRange 90f.
     */
    val defaultRange: Float = 45f
    val maxRange: Float = 90f
    var minRange: Float = 0f
        private set
    var rangeCurrent: Float = defaultRange
}
