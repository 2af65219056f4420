/*
 * Speed and intensity values, both starting at zero.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicFlashLightModel {
    var mSpeed = 0f
    var mIntensity = 0f
}
