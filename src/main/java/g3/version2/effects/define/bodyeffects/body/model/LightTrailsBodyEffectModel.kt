/*
 * Keeps speed, adjustment and blur settings for a light trails effect, each with a default, a
 * current value and bounds.
 */
package g3.version2.effects.define.bodyeffects.body.model

class LightTrailsBodyEffectModel {

    val defaultSpeed = 50f
    val defaultMinSpeed = 1f
    val minSpeed = 1f
    val maxSpeed = 100f

    var speedCurrent = 50f
    var defaultMinAjust = 0f
        private set
    var minAdjust = 0f
        private set
    val defaultAdjust = 255f/2
    val maxAdjust = 255f
    var adjustCurrent = 255f/2


    /**
     * Blur values are divided by 4, so the default of 50 becomes 12.5 within a 1 to 25 range.
     */
    val defaultBlur = 50f/ 4
    val defaultMinBlur = 4f/ 4
    val minBlur = 4f/ 4
    val maxBlur = 100f/ 4

    var blurCurrent = 50f/ 4
}
