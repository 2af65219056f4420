package g3.version2.effects.define.videoeffects.basic.model

import android.graphics.Color

/** Saved setting of the vertical open and close effects: the colour of the bars. */
class BasicVerticalOpenEffectModel {
    var color = Color.BLACK
}
