/*
 * Runs with a finished download's link and always refreshes the adapter row at the given position
 * first. Only when the player's current link equals this link does it change the home icon: add
 * when the file exists, also hiding the ring and refreshing the row again, or download when the
 * file is missing.
 */
package g3.videoeditor.activity

import android.util.Log
import android.view.View
import android.widget.ImageView
import com.dinuscxj.progressbar.CircleProgressBar
import g3.videoeditor.R
import g3.videoeditor.music.ControllerMusicPlayerForLibrary
import java.io.File

internal class DownloadedMusicCallback(
    private val libraryMusicActivity: LibraryMusicActivity,
    private val position: Int,
    private val file: File,
    private val progressBar: CircleProgressBar?
) : Function1<String, Unit> {
    override fun invoke(linkDownloadMusic: String) {
        libraryMusicActivity.pageMusicAdapter?.notifyItemChanged(position)

        Log.d("LOC_VP_MUSIC", "ControllerMusicPlayerForLibrary.url=${ControllerMusicPlayerForLibrary.url}")
        Log.d("LOC_VP_MUSIC", "linkDownloadMusic=${linkDownloadMusic}")

        // When the links differ, nothing beyond the first refresh happens, whatever the file's
        // state.
        if (file.exists() && ControllerMusicPlayerForLibrary.url == linkDownloadMusic) {
            progressBar?.visibility = View.GONE
            libraryMusicActivity.findViewById<ImageView>(R.id.imageRequiredHome)
                ?.setImageResource(R.drawable.ic_required_add)
            libraryMusicActivity.pageMusicAdapter?.notifyItemChanged(position)
        } else if (ControllerMusicPlayerForLibrary.url == linkDownloadMusic) {
            libraryMusicActivity.findViewById<ImageView>(R.id.imageRequiredHome)
                ?.setImageResource(R.drawable.ic_required_download)
        }
    }
}
