/*
 * Holds random X/Y offset and speed settings for the RGB glitch; offsets start at half their
 * maximum, speed at 10, and isDefault as true.
 */
package g3.version2.effects.define.videoeffects.glitch.model

import g3.version2.effects.define.videoeffects.glitch.GlitchUtils

class GlitchRGBModel {

    /* default values all */

    var minRandomX = 5f

    var maxRandomX = GlitchUtils.MAX_DEFAULT
        set(value) {
            field = value
            // Unlike the initial half, a set maximum becomes the default itself, so setting 40
            // makes defaultRandomX 40, not 20.
            defaultRandomX = value
        }

    var defaultRandomX = maxRandomX / 2

    var randomCurrentX = defaultRandomX

    var minRandomY = 5f

    var maxRandomY = GlitchUtils.MAX_DEFAULT

        set(value) {
            field = value
            defaultRandomY = value
        }

    var defaultRandomY = maxRandomY / 2

    var randomCurrentY = defaultRandomY

    val defaultSpeed = 10f

    val defaultMinSpeed = 15f

    val min = 1f

    val max = 60f

    var speedCurrent = defaultSpeed

    var isDefault = true

}
