/*
 * Speed state for the stripes glitch: current speed starts at 50, range 0 to 100.
 */
package g3.version2.effects.define.videoeffects.basic.model

class GlitchStripesEffectModel {
    var defaultMinSpeed = 0F
        private set
    var min = 0F
        private set
    val defaultSpeed = 50F
    val max = 100F
    var speedCurrent = defaultSpeed
}
