/*
 * Holds mHorizontal and mIntensity as floats, both zero at start, and a color that defaults to
 * Color.BLACK.
 */
package g3.version2.effects.define.videoeffects.basic.model

import android.graphics.Color

class BasicMotionBlurMagnifierEffectModel {
    var mHorizontal = 0f
    var mIntensity = 0f
    var color = Color.BLACK
}
