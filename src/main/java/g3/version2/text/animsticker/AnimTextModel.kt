/*
 * Stores one sticker's in, out and combo text-animation settings, each a type, frame range and
 * ease, plus a percent the calculator methods derive from that range. Setting endIndexFrameIn or
 * startIndexFrameOut stores the value, then calls its listener.
 */
package g3.version2.text.animsticker

import android.util.Log
import g3.videoeditor.ease.Ease

class AnimTextModel {
    var typeAnimTextIn: TypeAnimTextIn? = TypeAnimTextIn.NONE_IN

    var startIndexFrameIn = 0

    var endIndexFrameIn = 0
        set(value) {
            field = value
            onEndIndexFrameInChangeListener()
        }
    var easeIn = Ease.LINEAR
    var percentIn = 0f


    var typeAnimTextOut: TypeAnimTextOut? = TypeAnimTextOut.NONE_OUT

    var startIndexFrameOut = 0
        set(value) {
            field = value
            onStartIndexFrameOutChangeListener()
        }
    var endIndexFrameOut = 0
    var easeOut = Ease.LINEAR
    var percentOut = 0f


    var typeAnimTextCombo: TypeAnimTextCombo? = TypeAnimTextCombo.NONE

    var startIndexFrameCombo = 0
    var endIndexFrameCombo = 0
    var speedFrameCombo = 0
    var easeCombo = Ease.LINEAR
    var percentSpeedCombo = 30f

    @Transient
    var onEndIndexFrameInChangeListener: () -> Unit = {}
    @Transient
    var onStartIndexFrameOutChangeListener: () -> Unit = {}

    fun calculatorPercentIn(totalFrame: Int) {
        // The math is in Float because of 100f: start 0, end 30 and totalFrame 120 give 25. A
        // totalFrame of 0 gives Infinity or NaN, not an exception.
        percentIn = (endIndexFrameIn - startIndexFrameIn) * 100f / totalFrame
        Log.d("AnimTextModel", "percentIn = $percentIn")
    }

    fun calculatorPercentOut(totalFrame: Int) {
        percentOut = (endIndexFrameOut - startIndexFrameOut) * 100f / totalFrame
        Log.d("AnimTextModel", "percentOut = $percentOut")
    }

    fun calculatorPercentSpeedCombo(totalFrame: Int) {
        percentSpeedCombo = (endIndexFrameCombo - startIndexFrameCombo) * 100f / totalFrame
        Log.d("AnimTextModel", "percentSpeedCombo = $percentSpeedCombo")
    }

}
