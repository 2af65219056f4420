/*
 * Optionally opens the audio picker when the timeline holds no items, and then always runs onDone.
 */
package g3.version2.music

import android.util.Log

class ShowCheckAction(
    private val isCheckTotalFile: Boolean,
    private val manager: ManagerMusic,
    private val onDone: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        if (isCheckTotalFile) {
            Log.d(manager.tag, "isCheckTotalFile = $isCheckTotalFile")
            // No items in the timeline yet: open the audio picker.
            if (manager.getManagerCustomViewItemInTimeLine()?.getCountTotalItemInList() == 0) {
                manager.showPickAudio()
            }
        }
        // Runs whether or not the check was requested and whether or not the picker opened.
        onDone()
    }
}
