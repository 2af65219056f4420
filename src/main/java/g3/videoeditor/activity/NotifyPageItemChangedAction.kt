package g3.videoeditor.activity

import android.util.Log

/**
 * Refreshes the page music list item at the given position.
 */
internal class NotifyPageItemChangedAction(
    private val activity: SoundEffectActivity,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        Log.d("LibraryMusicActivity", "Notifi")
        // Does nothing while the page adapter is still null.
        activity.pageMusicAdapter?.notifyItemChanged(position)
    }
}
