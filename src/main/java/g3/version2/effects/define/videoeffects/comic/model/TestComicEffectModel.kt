/*
 * Holds one mutable ARGB color int that starts as Color.BLACK.
 */
package g3.version2.effects.define.videoeffects.comic.model

import android.graphics.Color

class TestComicEffectModel {
    var color = Color.BLACK
}
