package g3.version2.effects.define.videoeffects.basic.model

import android.graphics.Color

/** Saved setting of the horizontal open and close effects: the colour of the bars. */
class BasicHorizontalOpenEffectModel {
    var color = Color.BLACK
}
