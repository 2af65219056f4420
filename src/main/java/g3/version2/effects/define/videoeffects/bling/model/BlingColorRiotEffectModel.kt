/*
 * Holds the color riot settings: size, number and filter each have range bounds, a current value
 * and a default, and there is a fixed color.
 */
package g3.version2.effects.define.videoeffects.bling.model

import android.graphics.Color

class BlingColorRiotEffectModel {
    val minSize = 0f
    val defaultMinSize = 0.7f
    val maxSize = 1f
    var sizeCurrent = 0.3f
    val defaultSize = 0.3f
    val maxNumber = 20.0f
    val minNumber = 0f
    var numberCurrent = 10.0f
    val defaultNumber = 10.0f
    val maxFilter = 100.0f
    val minFilter = 0.0f
    var filterCurrent = 70.0f
    val defaultFilter = 70.0f
    val color=Color.parseColor("#5fa4e5")
}
