/*
 * A no-argument callback holding one path; invoking it opens the save-done screen through the menu
 * entry for that path.
 */
package g3.videov2.direct.activity

import g3.videoeditor.activity.DirectSaveDoneActivity

internal class ClickItemMenuAction(
    private val activity: DirectUiHomeActivity,
    private val path: String
) : Function0<Unit> {
    override fun invoke() {
        startSaveDone()
    }

    private fun startSaveDone() {
        DirectSaveDoneActivity.startActivitySaveDoneFromMenu(activity, path)
    }
}
