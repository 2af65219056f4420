/*
 * Holds the cold lab dark effect's settings: speed, intensity and filter each have a default and a
 * current value that starts equal to that default.
 */
package g3.version2.effects.define.videoeffects.dark.model

import android.graphics.Color

class DarkColdLabEffectModel {
    var minFilter: Float = 0f
        private set
    var minIntensity: Float = 0f
        private set
    var minSpeed: Float = 0f
        private set
    /**
     * White by default, and publicly settable.
     */
    var color: Int = Color.WHITE

    val defaultTotalAlpha = 20

    val defaultSpeed = 3.0f
    val defaultMinSpeed = 5.0f
    val maxSpeed = 5.0f
    var speedCurrent = 3.0f

    val defaultIntensity = 10.0f
    val maxIntensity = 100.0f

    var intensityCurrent = 10.0f

    val defaultFilter = 0.25f
    val defaultMinFilter = 1.0f
    val maxFilter = 1.0f

    var filterCurrent = 0.25f

}
