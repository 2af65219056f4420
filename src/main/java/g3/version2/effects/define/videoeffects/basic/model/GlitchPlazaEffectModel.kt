/*
 * Adds a vertical range from 1 to 1000 on top of the base speed range. Assigning maxVertical sets
 * defaultVertical to half of the new value and leaves verticalCurrent unchanged.
 */
package g3.version2.effects.define.videoeffects.basic.model

class GlitchPlazaEffectModel : GlitchCommonTouchEffectModel() {
    var maxVertical = 1000f
        set(value) {
            field = value
            defaultVertical = value / 2
        }
    var minVertical = 1f
    var defaultVertical = maxVertical / 2
    var defaultMinVertical = 1f
    /**
     * Starts at 1000 / 2 = 500.
     */
    var verticalCurrent = defaultVertical
}
