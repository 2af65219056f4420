/*
 * Distortion setting that starts at 0.05 within 0 to 0.4; the minimum is read-only outside.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicFisheyeEffectModel {

    val distortDefault = 0.05f
    val maxDistort = 0.4f
    var minDistort = 0f
        private set
    var currentDistort = distortDefault
}
