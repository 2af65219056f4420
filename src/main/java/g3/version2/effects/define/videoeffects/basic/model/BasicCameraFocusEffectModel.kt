/*
 * Speed and blur values for camera focus, both starting at zero.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicCameraFocusEffectModel {
    var mSpeed = 0f
    var mBlur = 0f
}
