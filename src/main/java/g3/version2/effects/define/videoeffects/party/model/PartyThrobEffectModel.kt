/*
 * Holds the current range, filter, intensity and glow values for a throb effect, each with its
 * default and bounds; the min values and the intensity and glow defaults are read-only outside
 * this class.
 */
package g3.version2.effects.define.videoeffects.party.model

class PartyThrobEffectModel {
    val defaultShow = 10
    val defaultRange = 0.125f
    val maxRange = 0.25f
    var minRange = 0f
        private set
    var rangeCurrent = 0.125f

    val defaultFilter = 150f
    val maxFilter = 200f
    var minFilter = 0f
        private set
    var filterCurrent = 150f

    var defaultIntensity = 0f
        private set
    val defaultMinIntensity = 1.01f
    val maxIntensity = 0.05f
    var minIntensity = 0f
        private set
    var intensityCurrent = defaultIntensity

    var defaultGlow = 0f
        private set
    val defaultMinGlow = 1.0f
    val maxGlow = 0.1f
    var minGlow = 0f
        private set
    var glowCurrent = defaultGlow
}
