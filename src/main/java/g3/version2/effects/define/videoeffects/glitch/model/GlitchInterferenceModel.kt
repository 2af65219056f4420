/*
 * Holds random X/Y offset and speed settings for the interference glitch; speed starts at 10 and
 * each offset default at half its maximum.
 */
package g3.version2.effects.define.videoeffects.glitch.model

import g3.version2.effects.define.videoeffects.glitch.GlitchUtils

class GlitchInterferenceModel {

    /* default values all */

    val min = 0f
    var minRandomX = 1f

    var maxRandomX = GlitchUtils.MAX_DEFAULT
        set(value) {
            field = value
            defaultRandomX = value / 2
        }

    var defaultRandomX = maxRandomX / 2

    var randomCurrentX = defaultRandomX

    var minRandomY = 1f

    var maxRandomY = GlitchUtils.MAX_DEFAULT

        set(value) {
            field = value
            // A maximum of 50 makes defaultRandomY 25; randomCurrentY keeps its prior value.
            defaultRandomY = value / 2
        }

    var defaultRandomY = maxRandomY / 2

    var randomCurrentY = defaultRandomY

    val defaultSpeed = 10f

    val max = 60f

    val defaultMinSpeed = 15f

    var speedCurrent = defaultSpeed
}
