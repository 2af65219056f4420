/*
 * Holds black flash settings: a changeable color that starts as Color.BLACK, a fixed alpha, and
 * speed limits.
 */
package g3.version2.effects.define.videoeffects.party.model

import android.graphics.Color

class PartyBlackFlashModel {
    val defaultAlpha: Int = 200
    var color: Int = Color.BLACK
    var defaultSpeed: Float = 0f
        private set
    val defaultMinSpeed: Float = 4f
    val max:Float = 4f
    var min: Float = 0f
        private set
    var speedCurrent: Float = defaultSpeed
}
