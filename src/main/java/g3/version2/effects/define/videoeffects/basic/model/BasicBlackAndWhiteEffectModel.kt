/*
 * Speed settings where the current value starts at 30, bounded by 0 and 80.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicBlackAndWhiteEffectModel {
    var speedMin = 0f
        private set
    val speedDefault = 30f
    val speedMax = 80f
    var speedCurrent = speedDefault
}
