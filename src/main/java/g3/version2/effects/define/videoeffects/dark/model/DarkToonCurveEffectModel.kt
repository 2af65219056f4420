/*
 * Keeps the toon curve dark effect's blue colour and speed, whose current value starts at 3.0.
 */
package g3.version2.effects.define.videoeffects.dark.model

import android.graphics.Color

class DarkToonCurveEffectModel {
    var minSpeed: Float = 0f
        private set
    var color: Int = Color.BLUE

    val defaultTotalAlpha = 20

    val defaultSpeed = 3.0f
    val defaultMinSpeed = 5.0f
    val maxSpeed = 5.0f

    var speedCurrent = 3.0f
}
