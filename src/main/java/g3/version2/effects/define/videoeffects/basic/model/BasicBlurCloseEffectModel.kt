/*
 * Speed and blur values for blur close, both starting at zero.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicBlurCloseEffectModel {
    var mSpeed = 0f
    var mBlur = 0f
}
