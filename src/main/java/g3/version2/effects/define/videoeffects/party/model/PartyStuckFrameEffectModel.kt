/*
 * Holds the adjustable width percentage, direction flag and speed for a stuck-frame effect,
 * together with their defaults and bounds.
 */
package g3.version2.effects.define.videoeffects.party.model

class PartyStuckFrameEffectModel {
    val defaultPercentWidth = 1.0f
    val defaultMinPercentWidth = 1.0f
    val max = 9.0f
    var min = 0f
        private set
    var percentWidth = 1.0f
    var isHorizontal = true
    val defaultSpeed = 3f
    val defaultMinSpeed = 2f
    val maxSpeed = 48f
    var minSpeed = 0f
        private set
    var speedCurrent = 3f

}
