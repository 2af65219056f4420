/*
 * Holds mBlur and mRotate as mutable floats, both starting at zero.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicSlantedBlurEffectModel {
    var mBlur = 0f
    var mRotate = 0f
}
