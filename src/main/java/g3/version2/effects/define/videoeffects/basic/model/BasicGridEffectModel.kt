/*
 * Grid colour, black by default, and a height that starts at 15 within 1 to 50.
 */
package g3.version2.effects.define.videoeffects.basic.model

import android.graphics.Color

class BasicGridEffectModel {
    var color: Int = Color.BLACK
    val defaultHeight = 15f
    val MIN = 1f
    val MAX = 50f
    var heightCurrent = defaultHeight
}
