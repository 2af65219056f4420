/*
 * Handles the end of an audio download as a one-argument function. It marks the activity as having
 * downloaded, hides the progress bar and shows the required icon, then picks that icon by whether
 * the target file exists on disk. Only when the file exists is the page adapter row at the
 * activity's current position refreshed.
 */
package g3.videoeditor.activity

import android.util.Log
import android.view.View
import android.widget.ImageView

import com.dinuscxj.progressbar.CircleProgressBar

import g3.videoeditor.R

import java.io.File

/**
 * Audio-downloaded handler: refreshes the required icon/progress views and the page adapter
 * after a download finishes.
 */
internal class AudioDownloadedCallback(
    private val activity: SoundEffectActivity,
    private val progressBar: CircleProgressBar?,
    private val file: File
) : (String) -> Unit {
    override fun invoke(it: String) {
        Log.d("LOC_VP_MUSIC", "downloadMusic")
        activity.isDownload = true
        var view1 = activity.findViewById<ImageView>(R.id.imageRequiredHome)
        view1?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE
        // The icon depends on whether the file is on disk, so a download that left no file shows
        // the download icon again.
        if (file.exists()) {
            view1 = activity.findViewById<ImageView>(R.id.imageRequiredHome)
            view1?.setImageResource(R.drawable.ic_required_add)
            activity.pageMusicAdapter?.notifyItemChanged(activity.position)
        } else {
            view1 = activity.findViewById<ImageView>(R.id.imageRequiredHome)
            view1?.setImageResource(R.drawable.ic_required_download)
        }
    }
}
