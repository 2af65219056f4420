/*
 * A callback for the GIF-to-photo screen: it opens the save-done screen with the saved frame
 * paths, then finishes that screen so Back does not return to it.
 */
package g3.videov2.direct.activity.gif

import g3.videoeditor.activity.DirectSaveDoneActivity

internal class SaveDoneInterstitialAction(
    private val activity: DirectSaveGifToImageActivity,
    private val path: ArrayList<String>
) : Function0<Unit> {
    override fun invoke() {
        DirectSaveDoneActivity.startActivitySaveDoneWithPhoto(activity, path, 2)
        activity.finish()
    }
}
