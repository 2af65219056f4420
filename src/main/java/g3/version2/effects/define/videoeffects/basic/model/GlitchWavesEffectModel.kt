/*
 * Holds vertical bounds for the waves glitch; the default is one twentieth of the maximum.
 */
package g3.version2.effects.define.videoeffects.basic.model

class GlitchWavesEffectModel: GlitchCommonTouchEffectModel() {

    var minVertical = 0F
    var maxVertical = 1000F
        set(value) {
            field = value
            // For 1000 this gives 50; verticalCurrent is left unchanged.
            defaultVertical = value / 10F * 0.5F
        }

    var defaultVertical = maxVertical / 10F * 0.5F

    var verticalCurrent = defaultVertical
}
