package g3.version2.effects.define.videoeffects.basic.model

/** Saved setting of the blink effect: how fast it blinks. */
class BasicBlinkEffectModel {
    var mSpeed = 0f
}
