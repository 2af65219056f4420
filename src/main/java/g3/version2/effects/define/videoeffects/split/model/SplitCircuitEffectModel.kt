/*
 * Holds speed bounds for the circuit split effect. speedCurrent starts at defaultSpeed, which is
 * zero.
 */
package g3.version2.effects.define.videoeffects.split.model

class SplitCircuitEffectModel {
    var defaultSpeed = 0f
        private set
    var minSpeed = 0f
        private set
    val defaultMinSpeed = 1f
    val maxSpeed = 9f

    var speedCurrent = defaultSpeed
}
