package g3.version2.effects.define.videoeffects.basic.model

/** Saved setting of the VHS pause glitch: its range and current strength. */
class GlitchVHSPauseEffectModel : GlitchCommonTouchEffectModel()
