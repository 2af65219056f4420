/*
 * A callback for the GIF-to-video screen: it opens the save-done screen for the saved video
 * through the menu entry, then finishes that screen.
 */
package g3.videov2.direct.activity.gif

import g3.videoeditor.activity.DirectSaveDoneActivity

internal class SaveDoneMenuAction(
    private val activity: DirectSaveGifToVideoActivity,
    private val path: String
) : Function0<Unit> {
    override fun invoke() {
        DirectSaveDoneActivity.startActivitySaveDoneFromMenu(activity, path)
        activity.finish()
    }
}
