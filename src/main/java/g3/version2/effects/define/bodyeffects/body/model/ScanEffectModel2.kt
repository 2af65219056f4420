/*
 * Holds a range setting and four preset colors for a scan effect.
 */
package g3.version2.effects.define.bodyeffects.body.model

import android.graphics.Color

class ScanEffectModel2 {

    //------ range
    var minRange = 0f
        private set
    val maxRange = 15f
    var rangerCurrent = 4f

    var color4 = Color.parseColor("#9C7AF3")

    var color3 = Color.parseColor("#86FFFE")

    var color2 = Color.parseColor("#FF6F98")

    var color1 = Color.parseColor("#FFFF79")

    /**
     * Copies color1's int value once at construction, so later changes to color1 do not change
     * colorCurrent.
     */
    var colorCurrent = color1


}
