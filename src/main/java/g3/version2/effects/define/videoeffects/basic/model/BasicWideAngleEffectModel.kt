/*
 * Holds currentDistort, which starts at distortDefault 0, within minDistort 0 and maxDistort 100.
 * Only this class can write distortDefault and minDistort.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicWideAngleEffectModel {
    var distortDefault = 0f
        private set
    var minDistort = 0f
        private set
    val maxDistort = 100f
    var currentDistort = distortDefault
}
