/*
 * Holds touch-Y and speed settings for the lens filter glitch; both maximums have setters that
 * rescale their defaults, Y by a third and speed by a quarter.
 */
package g3.version2.effects.define.videoeffects.glitch.model

import g3.version2.effects.define.videoeffects.glitch.GlitchUtils

class GlitchLensFilterModel {

    var maxTouchY = GlitchUtils.MAX_DEFAULT
        set(value) {
            field = value
            defaultTouchY = value / 3
        }

    var minTouchY = 10f

    var defaultTouchY = maxTouchY / 3

    var touchCurrent = defaultTouchY

    var defaultMinSpeed = 15f

    var min = 1f

    var max = 60f

        set(value) {
            field = value
            // Setting 80 gives 20; speedCurrent is not updated.
            defaultSpeed = value / 4
        }

    var defaultSpeed = max / 4

    var speedCurrent = defaultSpeed

}
