package g3.version2.effects.define.videoeffects.basic.model

/** Saved setting of the fade-in effect: how fast it fades. */
class BasicFadeInEffectModel {
    var mSpeed = 0f
}
