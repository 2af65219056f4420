package g3.version2.effects.define.videoeffects.basic.model

/** Saved setting of the third fisheye effect; it has nothing to adjust. */
class BasicFisheye3Model
