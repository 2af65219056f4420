/*
 * Adds an alpha range from 0 to 1 on top of the base speed range. Assigning maxAlpha sets
 * defaultAlpha to a fifth of the new value.
 */
package g3.version2.effects.define.videoeffects.basic.model

class GlitchPixelEffectModel : GlitchCommonTouchEffectModel() {
    var minAlpha = 0f
    var maxAlpha = 1f
        set(value) {
            field = value
            defaultAlpha = value / 5
        }
    var defaultAlpha = maxAlpha / 5
    var defaultMinAlpha = 0f
    var alphaCurrent = defaultAlpha

    init {
        max = 1000f
        min = 1f
        // Gives the same 1000 / 2 = 500 that the max setter above already produced.
        defaultSpeed = max / 2
        defaultMinSpeed = 1f
        speedCurrent = defaultSpeed
        // Goes through the setter, so defaultAlpha becomes 1 / 5 = 0.2; the next two lines keep
        // 0.2 and copy it into alphaCurrent.
        maxAlpha = 1f
        defaultAlpha = maxAlpha / 5
        alphaCurrent = defaultAlpha
    }
}
