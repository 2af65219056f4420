/*
 * Forwards download percentages to progress bars. The link is read from a shared Ref holder at
 * each call, so whoever owns the holder can change it between calls. The per-link bar comes from
 * the fragment's static managerDownload map. When the link matches the player's current url, the
 * home icon is hidden and the home bar shows the same percent.
 */
package g3.videoeditor.activity

import android.util.Log
import android.view.View
import android.widget.ImageView

import com.dinuscxj.progressbar.CircleProgressBar

import g3.videoeditor.R
import g3.videoeditor.music.ControllerMusicPlayerForLibrary
import g3.videoeditor.music.PageSoundEffectMusicFragment

import kotlin.jvm.internal.Ref

/**
 * Download-progress handler: forwards percent to the per-URL page progress bar and,
 * for the selected URL, to the home progress bar.
 */
internal class SoundEffectDownloadProgressCallback(
    private val linkDownloadMusic: Ref.ObjectRef<String>,
    private val activity: SoundEffectActivity,
    private val progressBarHome: CircleProgressBar?
) : (Int) -> Unit {
    override fun invoke(percent: Int) {
        Log.d("LibraryMusicActivity", "Download percent = "+percent)
        val managerDownload = PageSoundEffectMusicFragment.managerDownload
        if (managerDownload.size > 0 && managerDownload.containsKey(linkDownloadMusic.element)) {
            val progressBar = managerDownload.get(linkDownloadMusic.element)
            if (ControllerMusicPlayerForLibrary.url == linkDownloadMusic.element) {
                val view = activity.findViewById<ImageView>(R.id.imageRequiredHome)
                view?.visibility = View.GONE
                progressBarHome?.visibility = View.VISIBLE
                progressBarHome?.setProgress(percent)
            }

            // Bars kept in the map may be detached from the window, and those are not updated.
            if (progressBar != null && progressBar.isAttachedToWindow) {
                progressBar.setProgress(percent)
            }
        }
    }
}
