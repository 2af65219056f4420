/*
 * Adds vertical and horizontal spread ranges and an isVertical flag to the base, and rescales the
 * speed range to 0.01..0.5. Assigning either spread maximum sets its default to value / 10 * 2, a
 * fifth of the new value, and leaves the current spread unchanged.
 */
package g3.version2.effects.define.videoeffects.basic.model

class GlitchSinewaveEffectModel : GlitchCommonTouchEffectModel() {
    var minHorizontalSpread = 0f
    var minVerticalSpread = 0f
    var maxVerticalSpread = 100f
        set(value) {
            field = value
            defaultVerticalSpread = value / 10f * 2
        }
    var defaultVerticalSpread = maxVerticalSpread / 10f * 2
    /**
     * Starts at 100 / 10 * 2 = 20.
     */
    var verticalSpreadCurrent = defaultVerticalSpread


    var maxHorizontalSpread = 1f
        set(value) {
            field = value
            defaultHorizontalSpread = value / 10f * 2
        }
    var defaultHorizontalSpread = maxHorizontalSpread / 10f * 2
    /**
     * Starts at 1 / 10 * 2 = 0.2.
     */
    var horizontalSpreadCurrent = defaultHorizontalSpread

    var isVertical = true

    init {
        // Goes through the base setter, so defaultSpeed already becomes 0.5 / 2 = 0.25; the
        // assignment below gives the same 0.25, which speedCurrent copies.
        max = 0.5f
        min = 0.01f
        defaultMinSpeed = 0.01f
        defaultSpeed = max / 2
        speedCurrent = defaultSpeed
    }
}
