/*
 * Holds four changeable colors plus filter and speed settings for the second colorful effect.
 */
package g3.version2.effects.define.videoeffects.party.model

import android.graphics.Color

class PartyColorful2Model {

    /**
     * Each six-digit hex string is parsed when the object is constructed into an opaque ARGB int,
     * since no alpha digits are given.
     */
    var color1: Int = Color.parseColor("#FFFF79")
    var color2: Int = Color.parseColor("#FF6F98")
    var color3: Int = Color.parseColor("#86FFFE")
    var color4: Int = Color.parseColor("#9C7AF3")

    /**
     * 127f is just under half of maxFilter 255f, so filterCurrent starts near the middle of its
     * range.
     */
    val defaultFilter: Float = 127f
    val maxFilter: Float = 255f
    var minFilter: Float = 0f
        private set
    var filterCurrent: Float = defaultFilter

    var defaultSpeed: Float = 0f
        private set
    val defaultMinSpeed: Float = 10f
    val maxSpeed: Float = 10f
    var minSpeed: Float = 0f
        private set
    var speedCurrent: Float = defaultSpeed
}
