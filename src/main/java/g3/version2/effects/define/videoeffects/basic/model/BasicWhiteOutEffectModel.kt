/*
 * Holds percentFrame, which starts at 50, with fixed bounds min 10 and max 80.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicWhiteOutEffectModel {
    val defaultPercentFrame = 50f
    val min = 10f
    val max = 80f
    var percentFrame = defaultPercentFrame
}
