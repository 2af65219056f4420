/*
 * Holds mSpeed and mRange as mutable floats, both starting at zero.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicMiniZoomEffectModel {
    var mSpeed = 0f
    var mRange = 0f
}
