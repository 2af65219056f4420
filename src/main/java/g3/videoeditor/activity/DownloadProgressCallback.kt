/*
 * Reports download percent for the link in the shared reference, acting only when the fragment's
 * shared download map holds that link. The home ring gets the percent only while the player's
 * current link matches, and the map's per-item ring only while attached to a window.
 */
package g3.videoeditor.activity

import android.util.Log
import android.view.View
import android.widget.ImageView
import com.dinuscxj.progressbar.CircleProgressBar
import g3.videoeditor.R
import g3.videoeditor.music.ControllerMusicPlayerForLibrary
import g3.videoeditor.music.PageLibraryMusicFragment
import kotlin.jvm.internal.Ref

internal class DownloadProgressCallback(
    private val linkDownloadMusic: Ref.ObjectRef<String>,
    private val libraryMusicActivity: LibraryMusicActivity,
    private val progressBarHome: CircleProgressBar?
) : Function1<Int, Unit> {
    override fun invoke(percent: Int) {
        Log.d("LibraryMusicActivity", "Download percent = $percent")
        val managerDownload = PageLibraryMusicFragment.managerDownload
        if (managerDownload.size > 0 && managerDownload.containsKey(linkDownloadMusic.element)) {
            val progressBar = managerDownload[linkDownloadMusic.element]
            if (ControllerMusicPlayerForLibrary.url == linkDownloadMusic.element) {
                libraryMusicActivity.findViewById<ImageView>(R.id.imageRequiredHome)
                    ?.visibility = View.GONE
                progressBarHome?.visibility = View.VISIBLE
                progressBarHome?.progress = percent
            }
            if (progressBar != null) {
                if (progressBar.isAttachedToWindow) {
                    progressBar.progress = percent
                }
            }
        }
    }
}
