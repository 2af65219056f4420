package g3.version2.effects.define.videoeffects.basic.model

/** Saved setting of the fade-out and low-exposure effects: how fast they darken. */
class BasicFadeOutEffectModel {
    var mSpeed = 0f
}
