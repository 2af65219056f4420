/*
 * Adds a second range, minSpeed1 0 to maxSpeed1 1, with speedCurrent1 starting at 1 / 2 = 0.5. It
 * also lowers the base default speed.
 */
package g3.version2.effects.define.videoeffects.basic.model

class GlitchDataFilterModel : GlitchCommonTouchEffectModel() {
    var minSpeed1 = 0f
    var maxSpeed1 = 1f
        set(value) {
            field = value
            defaultSpeed1 = value / 2
        }
    var defaultSpeed1 = maxSpeed1 / 2
    var defaultMinSpeed1 = 0f
    var speedCurrent1 = defaultSpeed1

    init {
        max = 1000f
        min = 1f
        // Assigning max above already set defaultSpeed to 500; this line overrides it with 1000 /
        // 10 * 0.1 = 10, which speedCurrent then takes.
        defaultSpeed = max / 10 * 0.1f
        defaultMinSpeed = 1f
        speedCurrent = defaultSpeed
    }
}
