/*
 * Holds speed and adjustment settings for a color fringe effect. Speed runs from 1 to 10 and
 * starts at 5.
 */
package g3.version2.effects.define.bodyeffects.body.model

import g3.version2.effects.common.AdjustFilterEffectModel

class ColorFringeBodyEffectModel {

    val defaultSpeed = 5f
    val min = 1f
    val max = 10f

    var speedCurrent = 5f

    /**
     * 255f/2 is float division, so adjustment starts at 127.5, halfway along its 0 to 255 range.
     */
    val defaultAdjust = 255f/2
    val maxAdjust = 255f

    var adjustCurrent = 255f/2

    var defaultMinSpeed = 0f
        private set
    var defaultMinAjust = 0f
        private set

    var minAdjust = 0f
        private set

    var adjudtFilterEffectModel: AdjustFilterEffectModel? = null
}
