/*
 * Runs with a finished download's link and updates the home indicator only when the player shows
 * that link. It hides the home ring, then shows the add icon and refreshes the adapter row at the
 * activity's position if the file exists, or the download icon if not.
 */
package g3.videoeditor.activity

import android.util.Log
import android.view.View
import android.widget.ImageView
import com.dinuscxj.progressbar.CircleProgressBar
import g3.videoeditor.R
import g3.videoeditor.music.ControllerMusicPlayerForLibrary
import java.io.File

internal class DownloadFinishedCallback(
    private val libraryMusicActivity: LibraryMusicActivity,
    private val progressBar: CircleProgressBar?,
    private val file: File
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        Log.d("LOC_VP_MUSIC", "downloadMusic")
        // it is the finished download's link; the home views belong to the track the player shows.
        if (ControllerMusicPlayerForLibrary.url != it) return
        // The flag is set before the file check and cleared only when the file exists, so a
        // missing file leaves it true.
        libraryMusicActivity.isDownload = true
        libraryMusicActivity.findViewById<ImageView>(R.id.imageRequiredHome)?.visibility =
            View.VISIBLE
        progressBar?.visibility = View.GONE
        if (file.exists()) {
            libraryMusicActivity.isDownload = false
            libraryMusicActivity.findViewById<ImageView>(R.id.imageRequiredHome)
                ?.setImageResource(R.drawable.ic_required_add)
            libraryMusicActivity.pageMusicAdapter?.notifyItemChanged(libraryMusicActivity.position)
        } else {
            libraryMusicActivity.findViewById<ImageView>(R.id.imageRequiredHome)
                ?.setImageResource(R.drawable.ic_required_download)
        }
    }
}
