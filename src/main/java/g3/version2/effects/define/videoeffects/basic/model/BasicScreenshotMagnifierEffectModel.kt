/*
 * Holds seven mutable float settings, including mScaleCircle beside mScale, all zero at start, and
 * a color that defaults to Color.BLACK.
 */
package g3.version2.effects.define.videoeffects.basic.model

import android.graphics.Color

class BasicScreenshotMagnifierEffectModel {
    var mScale = 0f
    var mScaleCircle = 0f
    var mSize = 0f
    var mStrokeSize = 0f
    var mHorizontal = 0f
    var mVertical = 0f
    var mblur = 0f
    var color = Color.BLACK
}
