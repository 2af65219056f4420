/*
 * Holds blur limits for the blue line blur effect and a changeable line color that starts as
 * Color.BLUE.
 */
package g3.version2.effects.define.videoeffects.party.model

import android.graphics.Color

class PartyBlueLineBlurEffectModel {
    val defaultBlur: Float = 20f
    val defaultMinBlur: Float = 1f
    val MAX: Float = 24f
    var MIN: Float = 0f
        private set
    var color: Int = Color.BLUE
    var blurCurrent: Float = defaultBlur
}
