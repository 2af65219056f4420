/*
 * Holds touch-X and speed settings for the hotline glitch; touch defaults to half its maximum and
 * speed to 60/6 = 10.
 */
package g3.version2.effects.define.videoeffects.glitch.model

import g3.version2.effects.define.videoeffects.glitch.GlitchUtils

class GlitchHotlineModel {

    /* default values all */
    val min = 0f

    var minTouchX = 1f

    var maxTouchX = GlitchUtils.MAX_DEFAULT

        set(value) {

            field = value

            // A maximum of 80 gives 40; touchCurrent is unchanged.
            defaultTouchX = value / 2
        }

    var defaultTouchX = maxTouchX / 2

    var touchCurrent = defaultTouchX

    val defaultMinSpeed = 15f

    val max = 60f

    val defaultSpeed = max / 6

    var speedCurrent = defaultSpeed
}
