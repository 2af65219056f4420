/*
 * Handles the add-music click by hiding the editor panel, then either showing the existing music
 * list or opening the audio picker.
 */
package g3.version2.music

import android.view.View

import g3.videoeditor.activity.MainEditorActivity

class AddMusicClickAction(
    private val mainEditorActivity: MainEditorActivity,
    private val manager: ManagerMusic
) : Function0<Unit> {
    override fun invoke() {
        mainEditorActivity.managerEditor?.hide()
        // Nonzero means music items exist, so the add layout is hidden and the list is shown with
        // a total-file check.
        if (manager.totalItemMusic != 0) {
            manager.layoutAddMusic?.visibility = View.GONE
            manager.show(isCheckTotalFile = true)
        } else {
            manager.showPickAudio()
        }
    }
}
