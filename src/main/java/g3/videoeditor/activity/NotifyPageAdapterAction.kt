/*
 * Callback that logs and refreshes the page adapter row at the position captured at construction.
 */
package g3.videoeditor.activity

import android.util.Log

internal class NotifyPageAdapterAction(
    private val libraryMusicActivity: LibraryMusicActivity,
    private val position: Int
) : Function0<Unit> {
    override fun invoke() {
        Log.d("LibraryMusicActivity", "Notifi")
        libraryMusicActivity.pageMusicAdapter?.notifyItemChanged(position)
    }
}
