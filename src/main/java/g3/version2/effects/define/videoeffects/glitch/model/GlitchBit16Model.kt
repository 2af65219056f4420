/*
 * Stores ranges, defaults and live values for Bit16's random X/Y offsets and speed; each current
 * value copies its default once, at construction.
 */
package g3.version2.effects.define.videoeffects.glitch.model

import g3.version2.effects.define.videoeffects.glitch.GlitchUtils

class GlitchBit16Model {

    var min = 0f
    var minRandomY = 0f
    var minRandomX = 10f

    var maxRandomX = GlitchUtils.MAX_DEFAULT
        set(value) {
            field = value
            defaultRandomX = value/4
        }

    var defaultRandomX =  maxRandomX / 4

    var randomCurrentX = defaultRandomX

    var maxRandomY = GlitchUtils.MAX_DEFAULT
        set(value) {
            field = value
            // The Y default starts at 0 but becomes the full new maximum here.
            defaultRandomY = value
        }

    var defaultRandomY = 0f

    var randomCurrentY = defaultRandomY

    var defaultMinSpeed = 15f

    var max = 60f

    var defaultSpeed = max/6

    var speedCurrent = defaultSpeed

}
