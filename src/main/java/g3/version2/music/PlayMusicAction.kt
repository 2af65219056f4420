/*
 * Frame callback that plays timeline music at the given frame index, posting the work to the UI
 * thread.
 */
package g3.version2.music

import g3.videoeditor.activity.MainEditorActivity

class PlayMusicAction(
    private val mainEditorActivity: MainEditorActivity,
    private val manager: ManagerMusic
) : Function1<Int, Unit> {
    override fun invoke(indexFrame: Int) {
        // The work is posted, so this callback may be invoked from any thread.
        mainEditorActivity.runOnUiThread {
            // Nothing plays when the timeline item manager is null.
            manager.getManagerCustomViewItemInTimeLine()?.playMusic(indexFrame)
        }
    }
}
