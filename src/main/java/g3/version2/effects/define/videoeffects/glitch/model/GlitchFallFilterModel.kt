/*
 * Holds touch-Y and speed ranges for the fall filter glitch, with speed starting at 30 within 0 to
 * 85.
 */
package g3.version2.effects.define.videoeffects.glitch.model

import g3.version2.effects.define.videoeffects.glitch.GlitchUtils

class GlitchFallFilterModel {

    var min = 0f
    var minTouchY = 1f

    var maxTouchY = GlitchUtils.MAX_DEFAULT

        set(value) {
            field = value

            // Halves the new maximum; touchCurrent is left unchanged.
            defaultTouchY = value / 2
        }

    var defaultTouchY = maxTouchY / 2

    var touchCurrent = defaultTouchY

    var max = 85f

    var defaultSpeed = 30f

    var speedCurrent = defaultSpeed

}
