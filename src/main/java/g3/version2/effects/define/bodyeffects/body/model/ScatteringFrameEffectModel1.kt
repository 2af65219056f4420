/*
 * Holds four preset colors, plus speed and range settings, for a scattering frame effect.
 */
package g3.version2.effects.define.bodyeffects.body.model

import android.graphics.Color

class ScatteringFrameEffectModel1 {

    //ParseColor
    var color4 = Color.parseColor("#9C7AF3")

    var color3 = Color.parseColor("#86FFFE")

    var color2 = Color.parseColor("#FF6F98")
    /**
     * Parsed from the same hex string as color1 but stored separately, so changing one leaves the
     * other as it is.
     */
    var colorCurrent = Color.parseColor("#FFFF79")

    var color1 = Color.parseColor("#FFFF79")


    var min = 0f
        private set
    val defaultSpeed = 1f
    val defaultMinSpeed = 15f
    val max = 60f
    /**
     * Speed starts at 1 and is bounded by min 0 and max 60.
     */
    var speedCurrent = 1f


    // -------- RANGE
    var minRange = 0f
        private set
    val maxRange = 15f
    val rangerDefault = 4f
    /**
     * Range starts at 4 within 0 to 15.
     */
    var rangerCurrent = 4f
}
