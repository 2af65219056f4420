/*
 * Holds this effect's settings for Gson, with color defaulting to opaque black.
 */
package g3.version2.effects.define.videoeffects.variety.model

import android.graphics.Color

class TestVarietyEffectModel {
    var color: Int = Color.BLACK
}
