/*
 * Holds the default, current, minimum and maximum values for a dot shadow's horizontal shift,
 * intensity, range and filter, plus its color.
 */
package g3.version2.effects.define.bodyeffects.body.model

import android.graphics.Color

class DotShadowEffectModel {

    var minHorizontalShift = 0f
    var horizontalShiftDefault =50f
    var horizontalShiftCurrent = 50f
    var maxHorizontalShift =400f

    var intensityDefault =0.01f
    var minIntensity =0.01f
    /**
     * Intensity spans only 0.01 to 0.02, and its default equals its minimum.
     */
    var maxIntensity = 0.02f

    var intensityCurrent = 0.01f

    var rangeDefault = 4f
    var rangeCurrent = 4f
    var minRange = 1f
    var maxRange = 50f

    var filterDefault = 1f
    var filterCurrent = 1f
    var minFilter =0.5f
    var maxFilter =1.8f

    var colorDefault = Color.YELLOW
    var colorCurrent = Color.YELLOW

}
