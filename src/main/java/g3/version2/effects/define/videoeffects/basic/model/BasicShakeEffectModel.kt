/*
 * Holds mSpeed and mIntensity as mutable floats, both starting at zero.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicShakeEffectModel {
    var mSpeed = 0f
    var mIntensity = 0f
}
