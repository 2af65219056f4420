/*
 * Open base for glitch models that holds a speed range from min 1 to max 1000. Assigning max sets
 * defaultSpeed to half of the new value, while speedCurrent keeps its value until it is assigned.
 */
package g3.version2.effects.define.videoeffects.basic.model

open class GlitchCommonTouchEffectModel {
    var min = 1f
    var max = 1000f
        set(value) {
            field = value
            defaultSpeed = value / 2
        }
    /**
     * The max initializer skips its setter, so the default is computed here as 1000 / 2 = 500, and
     * speedCurrent copies that value.
     */
    var defaultSpeed = max / 2
    var defaultMinSpeed = 1f
    var speedCurrent = defaultSpeed
}
