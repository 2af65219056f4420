/*
 * Holds random X/Y offset and speed settings for the filter glitch; each axis default is half its
 * maximum, and the current values start from those defaults.
 */
package g3.version2.effects.define.videoeffects.glitch.model

import g3.version2.effects.define.videoeffects.glitch.GlitchUtils

class GlitchFilterModel {

    /* default values all */
    val min = 0f
    var minRandomX = 1f

    var maxRandomX = GlitchUtils.MAX_DEFAULT

        set(value) {
            field = value
            // Only the default follows a new maximum; randomCurrentX keeps whatever it held.
            defaultRandomX = value / 2
        }

    var defaultRandomX = maxRandomX / 2

    var randomCurrentX = defaultRandomX


    var minRandomY = 1f

    var maxRandomY = GlitchUtils.MAX_DEFAULT

        set(value) {
            field = value
            defaultRandomY = value / 2
        }

    var defaultRandomY = maxRandomY / 2

    var randomCurrentY = defaultRandomY

    val defaultSpeed = 10f

    val defaultMinSpeed = 15f

    val max = 60f

    var speedCurrent = defaultSpeed


}
