package g3.version2.effects.define.videoeffects.basic.model

/** Saved setting of the vignette effect: how dark its edge is (paint alpha). */
class BasicVignetteEffectModel {
    var texture = 0f
}
