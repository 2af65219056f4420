/*
 * Holds random X/Y offset and speed settings for the lines glitch; every offset range and default
 * starts at 0, and isDefault starts as true.
 */
package g3.version2.effects.define.videoeffects.glitch.model

class GlitchLinesModel {

    /* default value all */
    val min = 0.0f

    var minRandomX = 0f

    var minRandomY = 0f

    var maxRandomX = 0f

    var maxRandomY = 0f

    var defaultRandomX = 0f

    var defaultRandomY = 0f

    var randomCurrentX = defaultRandomX

    var randomCurrentY = defaultRandomY

    val defaultSpeed = 10f

    val defaultMinSpeed = 15f

    val max = 60f

    var speedCurrent = defaultSpeed

    var isDefault = true
}
