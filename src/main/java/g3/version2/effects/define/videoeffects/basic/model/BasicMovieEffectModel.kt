/*
 * Holds a color plus heightCurrent, which starts at defaultHeight 15, between the fixed MIN 1 and
 * MAX 50.
 */
package g3.version2.effects.define.videoeffects.basic.model

import android.graphics.Color

class BasicMovieEffectModel {
    var color = Color.BLACK
    val defaultHeight = 15f
    val MIN = 1f
    val MAX = 50f
    var heightCurrent = defaultHeight
}
