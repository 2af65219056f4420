/*
 * Holds the test bling effect's one setting, a color that defaults to black.
 */
package g3.version2.effects.define.videoeffects.bling.model

import android.graphics.Color

class TestBlingEffectModel {
    var color=Color.BLACK
}
