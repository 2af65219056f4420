/*
 * Holds a white flash effect's color and current speed, with speed defaults and bounds.
 */
package g3.version2.effects.define.videoeffects.party.model

import android.graphics.Color

class PartyWhiteFlashEffectModel {
    val defaultSpeed = 3f
    val defaultMinSpeed = 2f
    val max = 28f
    var min = 0f
        private set
    var color = Color.WHITE
    var speedCurrent = 3f
}
