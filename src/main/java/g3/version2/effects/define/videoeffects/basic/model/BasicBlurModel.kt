package g3.version2.effects.define.videoeffects.basic.model

/** Saved setting of the blur effect: the blur radius. */
class BasicBlurModel {
    var mBlur = 0f
}
