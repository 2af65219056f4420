/*
 * Holds the ethereal dark effect's settings: a tint parsed from a hex string, plus speed, blur and
 * filter, each with a current value starting at its default.
 */
package g3.version2.effects.define.videoeffects.dark.model

import android.graphics.Color

class DarkEtherealEffectModel {
    var minBlur: Float = 0f
        private set
    var minFilter: Float = 0f
        private set
    var minSpeed: Float = 0f
        private set
    val defaultColor = Color.parseColor("#9ae5f5")
    /**
     * Starts at defaultColor, so assigning defaultColor back restores the tint.
     */
    var color: Int = defaultColor

    val defaultSpeed = 3.0f
    val defaultMinSpeed = 5.0f
    val maxSpeed = 5.0f
    var speedCurrent = 3.0f

    val defaultBlur = 0.01f
    val defaultMinBlur = 1.02f
    val maxBlur = 0.02f

    var blurCurrent = 0.01f

    val defaultFilter = 150.0f
    val maxFilter = 150.0f

    var filterCurrent = 150.0f


}
