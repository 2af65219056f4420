/*
 * Reacts to a finished page-music download. It first refreshes the page adapter row at the given
 * position. The home required icon becomes the add icon only when the file exists and the finished
 * link is the one the library player currently holds; otherwise it becomes the download icon.
 */
package g3.videoeditor.activity

import android.util.Log
import android.view.View
import android.widget.ImageView

import com.dinuscxj.progressbar.CircleProgressBar

import g3.videoeditor.R
import g3.videoeditor.music.ControllerMusicPlayerForLibrary

import java.io.File

/**
 * Page-music download finished handler: refreshes the page adapter and updates the required icon
 * depending on whether the file exists for the currently selected URL.
 */
internal class PageDownloadFinishedCallback(
    private val activity: SoundEffectActivity,
    private val position: Int,
    private val file: File,
    private val progressBar: CircleProgressBar?
) : (String) -> Unit {
    override fun invoke(linkDownloadMusic: String) {
        activity.pageMusicAdapter?.notifyItemChanged(position)
        Log.d("LOC_VP_MUSIC", "ControllerMusicPlayerForLibrary.url="+ControllerMusicPlayerForLibrary.url)
        Log.d("LOC_VP_MUSIC", "linkDownloadMusic="+linkDownloadMusic)
        // If another song was selected in the meantime, the player url differs from the finished
        // link. For example, link "a" finishes while the url is "b", so the home progress bar
        // stays as it is and the icon shows download.
        if (file.exists() && ControllerMusicPlayerForLibrary.url == linkDownloadMusic) {
            progressBar?.visibility = View.GONE
            val view = activity.findViewById<ImageView>(R.id.imageRequiredHome)
            view?.setImageResource(R.drawable.ic_required_add)
            activity.pageMusicAdapter?.notifyItemChanged(position)
        } else {
            val view = activity.findViewById<ImageView>(R.id.imageRequiredHome)
            view?.setImageResource(R.drawable.ic_required_download)
        }
    }
}
