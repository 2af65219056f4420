/*
 * Stores color, speed, intensity and size settings for an electrical lights effect, each with a
 * default, a current value and bounds.
 */
package g3.version2.effects.define.bodyeffects.body.model

import android.graphics.Color

class ElectricalLightsBodyEffectModel {

    var colorDefault = Color.YELLOW
    var colorCurrent = Color.YELLOW

    /**
     * Each value is scaled by 100, so speed 0.5 becomes 50 within 1 to 100; intensity and size are
     * scaled the same way.
     */
    val defaultSpeed =0.5f* 100
    val defaultMinSpeed =0.01f* 100
    val minSpeed =0.01f* 100
    val maxSpeed =1f* 100
    var speedCurrent = 0.5f* 100

    val defaultIntensity = 0.02f* 100
    var defaultMinIntensity = 0f
        private set
    var minIntensity = 0f
        private set
    val maxIntensity = 0.1f* 100
    var intensityCurrent = 0.02f* 100

    val defaultSize = 0.05f* 100
    val defaultMinSize = 0.01f* 100
    val minSize = 0.01f* 100
    val maxSize = 0.1f* 100
    var sizeCurrent = 0.05f* 100

}
