/*
 * Holds a colour, black by default, and a height that starts at the default 15.
 */
package g3.version2.effects.define.videoeffects.basic.model

import android.graphics.Color

class BasicCinemaEffectModel {
    var color: Int = Color.BLACK
    val defaultHeight = 15
    var heightCurrent = defaultHeight
}
