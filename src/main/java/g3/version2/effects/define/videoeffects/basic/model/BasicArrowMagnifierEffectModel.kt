/*
 * Plain settings holder for an arrow magnifier; numbers start at zero and colour defaults to
 * black.
 */
package g3.version2.effects.define.videoeffects.basic.model

import android.graphics.Color

class BasicArrowMagnifierEffectModel {
    var mHorizontal = 0f
    var mVertical = 0f
    var mblur = 0f
    var mScale = 0f
    var mSize = 0f
    var mStrokeSize = 0f
    var color: Int = Color.BLACK
}
