/*
 * Stores sepia dark effect settings: black colour, and speed and filter current values starting at
 * their defaults.
 */
package g3.version2.effects.define.videoeffects.dark.model

import android.graphics.Color

class DarkSepiaEffectModel {
    var minFilter: Float = 0f
        private set
    var minSpeed: Float = 0f
        private set
    var color: Int = Color.BLACK

    val defaultTotalAlpha = 20

    val defaultSpeed = 3.0f
    val defaultMinSpeed = 5.0f
    val maxSpeed = 5.0f
    var speedCurrent = 3.0f

    val defaultFilter = 1.5f
    val maxFilter = 2.0f

    var filterCurrent = 1.5f
}
