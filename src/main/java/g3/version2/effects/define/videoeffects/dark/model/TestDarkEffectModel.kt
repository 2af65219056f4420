/*
 * Holds one settable colour, black by default.
 */
package g3.version2.effects.define.videoeffects.dark.model

import android.graphics.Color

class TestDarkEffectModel {
    var color: Int = Color.BLACK
}
