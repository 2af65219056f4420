/*
 * Holds vertical, horizontal, size, scale, blur and stroke values, all starting at zero, and a
 * color starting at black.
 */
package g3.version2.effects.define.bodyeffects.body.model

import android.graphics.Color

class SinkingBodyEffectModel {

    var mVertical = 0f
    var mHorizontal = 0f
    var color = Color.BLACK
    var mSize = 0f
    var mScale = 0f
    var mblur = 0f
    var mStrokeSize = 0f

}
