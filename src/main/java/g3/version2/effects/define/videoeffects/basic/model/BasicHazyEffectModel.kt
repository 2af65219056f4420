/*
 * Position, blur and size values for haze, all starting at zero.
 */
package g3.version2.effects.define.videoeffects.basic.model

class BasicHazyEffectModel {
    var mHorizontal = 0f
    var mVertical = 0f
    var mblur = 0f
    var mSize = 0f
}
