package g3.version2.effects.define.videoeffects.basic.model

/** Saved setting of the shampain glitch: its range and current strength. */
class GlitchShampainEffectModel : GlitchCommonTouchEffectModel()
