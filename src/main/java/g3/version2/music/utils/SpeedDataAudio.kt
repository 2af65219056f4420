/*
 * Supplies the playback-speed choices for a duration ruler view, plus a private helper for an
 * existing output file.
 */
package g3.version2.music.utils

import g3.gifphoto.view.customview.UIHomeCustomDurationView
import android.util.Log
import java.io.File

object SpeedDataAudio {

    /**
     * Builds a new list on each call: seven entries with indices 0–6, multipliers from 0.5 to 2 in
     * steps of 0.25, and 1x at index 2.
     */
    fun getListValue(): ArrayList<UIHomeCustomDurationView.DataRuler> {
        val listSpeedX = ArrayList<UIHomeCustomDurationView.DataRuler>()
        listSpeedX.add(UIHomeCustomDurationView.DataRuler(0, "0.5 x", 0.5f))
        listSpeedX.add(UIHomeCustomDurationView.DataRuler(1, "0.75 x", 0.75f))
        listSpeedX.add(UIHomeCustomDurationView.DataRuler(2, "1 x", 1f))
        listSpeedX.add(UIHomeCustomDurationView.DataRuler(3, "1.25 x", 1.25f))
        listSpeedX.add(UIHomeCustomDurationView.DataRuler(4, "1.5 x", 1.5f))
        listSpeedX.add(UIHomeCustomDurationView.DataRuler(5, "1.75 x", 1.75f))
        listSpeedX.add(UIHomeCustomDurationView.DataRuler(6, "2 x", 2f))
        return listSpeedX
    }

    private fun checkExitsFileOutAndDelete(outputPath: String) {
        val file = File(outputPath)
        if (file.exists()) {
            try {
                // deleteOnExit only marks the file for deletion when the JVM ends normally, so the
                // file stays on disk until then.
                file.deleteOnExit()
                Log.d("TTTT","exits and deleted")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
