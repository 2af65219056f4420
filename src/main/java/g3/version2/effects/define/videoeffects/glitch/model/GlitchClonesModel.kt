/*
 * Holds touch-X and speed ranges for the clones glitch; speed defaults to 60/6 = 10.
 */
package g3.version2.effects.define.videoeffects.glitch.model

import g3.version2.effects.define.videoeffects.glitch.GlitchUtils

class GlitchClonesModel {

    var minTouchX = 1f

    var maxTouchX = GlitchUtils.MAX_DEFAULT

        set(value) {

            field = value

            // A maximum of 120 gives defaultTouchX 20; touchCurrent keeps its old value.
            defaultTouchX = value /6
        }

    var defaultTouchX = maxTouchX /6

    var touchCurrent = defaultTouchX

    val min = 1f

    val max = 60f

    val defaultMinSpeed = 15f

    val defaultSpeed = max/6

    var speedCurrent = defaultSpeed

}
