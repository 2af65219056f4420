package g3.version2.effects.define.videoeffects.basic.model

/** Saved setting of the drag glitch: its range and current strength. */
class GlitchDragFilterModel : GlitchCommonTouchEffectModel()
