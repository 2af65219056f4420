/*
 * Holds strobe speed limits and a changeable flash color that starts as Color.WHITE.
 */
package g3.version2.effects.define.videoeffects.party.model

import android.graphics.Color

class PartyStrobeEffectModel {
    var color: Int = Color.WHITE
    var defaultSpeed: Float = 0f
        private set
    val defaultMinSpeed: Float = 3f
    val max:Float = 3f
    var min: Float = 0f
        private set
    var speedCurrent: Float = defaultSpeed
}
