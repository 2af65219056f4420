/*
 * A no-argument callback holding a list of image paths; invoking it opens the save-done screen
 * with those photos and the fixed argument 2.
 */
package g3.videov2.direct.activity

import g3.videoeditor.activity.DirectSaveDoneActivity

internal class ClickItemPhotosAction(
    private val activity: DirectUiHomeActivity,
    private val listPathImage: ArrayList<String>
) : Function0<Unit> {
    override fun invoke() {
        startSaveDone()
    }

    private fun startSaveDone() {
        DirectSaveDoneActivity.startActivitySaveDoneWithPhoto(activity, listPathImage, 2)
    }
}
