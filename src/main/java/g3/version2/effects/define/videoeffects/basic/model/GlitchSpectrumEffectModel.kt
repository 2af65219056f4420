/*
 * Holds horizontal slider bounds for the spectrum glitch, where the default always follows half
 * the maximum.
 */
package g3.version2.effects.define.videoeffects.basic.model

import g3.version2.effects.define.videoeffects.glitch.GlitchUtils

class GlitchSpectrumEffectModel: GlitchCommonTouchEffectModel() {
    var maxHorizontal = GlitchUtils.MAX_DEFAULT
        set(value) {
            field = value
            // Only defaultHorizontal follows; horizontalCurrent keeps its earlier value.
            defaultHorizontal = value / 2
        }
    var minHorizontal = 1F
    var defaultHorizontal = maxHorizontal / 2
    var defaultMinHorizontal = 1F
    var horizontalCurrent = defaultHorizontal
}
