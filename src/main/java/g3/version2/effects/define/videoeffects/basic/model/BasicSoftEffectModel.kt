package g3.version2.effects.define.videoeffects.basic.model

/** Saved setting of the soft effect: how soft the picture gets. */
class BasicSoftEffectModel {
    var mSoft = 0f
}
