package g3.version2.effects.define.videoeffects.basic.model

/**
 * Adds an integer count range and a float size range from 1 to 100 on top of the base speed range.
 * Only the size maximum has a setter that refreshes its default.
 */
class GlitchRaininerMoodEffectModel : GlitchCommonTouchEffectModel() {
    //range 1->10
    var maxNumber = 10
    var minNumber = 1
    /**
     * Uses integer division, 10 / 5 = 2, computed once; changing maxNumber later leaves this value
     * as it is.
     */
    var defaultNumber = maxNumber / 5
    var defaultMinNumber = 1
    var numberCurrent = defaultNumber

    var maxSize = 100f
        set(value) {
            field = value
            defaultSize = value / 2
        }
    var minSize = 1f
    var defaultSize = maxSize / 2
    var defaultMinSize = 1f
    /**
     * Starts at 100 / 2 = 50.
     */
    var sizeCurrent = defaultSize
}
