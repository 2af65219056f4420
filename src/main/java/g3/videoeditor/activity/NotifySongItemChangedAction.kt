package g3.videoeditor.activity

import android.util.Log

/**
 * Refreshes the device music list item at the given position.
 */
internal class NotifySongItemChangedAction(
    private val activity: SoundEffectActivity,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        Log.d("LibraryMusicActivity", "Notifi")
        // Does nothing while the device adapter is still null.
        activity.deviceMusicAdapter?.notifyItemChanged(position)
    }
}
