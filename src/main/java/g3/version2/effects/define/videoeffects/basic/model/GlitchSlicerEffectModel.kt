package g3.version2.effects.define.videoeffects.basic.model

/** Saved setting of the slicer glitch: its range and current strength. */
class GlitchSlicerEffectModel : GlitchCommonTouchEffectModel()
