/*
 * Adds a horizontal range whose upper bound starts at GlitchUtils.MAX_DEFAULT. Assigning
 * maxHorizontal sets defaultHorizontal to half of the new value and leaves horizontalCurrent
 * unchanged.
 */
package g3.version2.effects.define.videoeffects.basic.model

import g3.version2.effects.define.videoeffects.glitch.GlitchUtils

class GlitchRGEffectModel : GlitchCommonTouchEffectModel() {
    var maxHorizontal = GlitchUtils.MAX_DEFAULT
        set(value) {
            field = value
            defaultHorizontal = value / 2
        }
    var minHorizontal = 1f
    var defaultHorizontal = maxHorizontal / 2
    var defaultMinHorizontal = 1f
    /**
     * Starts at half of GlitchUtils.MAX_DEFAULT, read once at construction.
     */
    var horizontalCurrent = defaultHorizontal
}
