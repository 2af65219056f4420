/*
 * Speed and blur values for blurry focus, both starting at zero.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicBlurryFocusEffectModel {
    var mSpeed = 0f
    var mBlur = 0f
}
