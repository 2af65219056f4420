package g3.version2.effects.define.videoeffects.basic.model

/** Saved setting of the vapor glitch: its range and current strength. */
class GlitchVaporEffectModel : GlitchCommonTouchEffectModel()
