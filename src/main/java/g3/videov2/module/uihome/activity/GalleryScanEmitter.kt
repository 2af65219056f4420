/*
 * Scans three gallery folders and sorts their files by extension into the activity's video, music,
 * GIF and photo lists, then refreshes the home screen on the UI thread. It serves as an RxJava
 * Observable source: it emits one empty string when done, even after a failure, so subscribers
 * only learn that the scan ended. The four lists live on UiHomeActivity and are cleared before
 * being refilled.
 */
package g3.videov2.module.uihome.activity

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.GifModel
import g3.videov2.module.uihome.entities.MusicModel
import g3.videov2.module.uihome.entities.VideoModel
import g3.videov2.module.uihome.utils.UiHomeAppUtils
import io.reactivex.ObservableEmitter
import java.io.File

internal class GalleryScanEmitter(
    private val homeActivity: UiHomeActivity,
    private val act: Activity
) : (ObservableEmitter<String>) -> Unit {
    override fun invoke(emitter: ObservableEmitter<String>) {
        try {
            // listFiles returns null when a path is not a readable directory; such folders are
            // skipped below.
            val fileVideo = File(homeActivity.mPathGalleryVideo).listFiles()
            val fileImage = File(homeActivity.mPathGalleryPhoto).listFiles()
            val fileAudio = File(homeActivity.mPathGalleryMusic).listFiles()

            // Files are appended folder by folder (video, image, audio), so only each folder's own
            // slice is ordered, not the combined list.
            val fileList = ArrayList<File>()

            // Each folder is sorted newest first
            if (fileVideo != null) {
                // The operands are reversed, so a file with lastModified 2000 comes before one
                // with 1000.
                fileVideo.sortWith { o1, o2 -> o2.lastModified().compareTo(o1.lastModified()) }
                fileList.addAll(fileVideo)
            }

            if (fileImage != null) {
                fileImage.sortWith { o1, o2 -> o2.lastModified().compareTo(o1.lastModified()) }
                fileList.addAll(fileImage)
            }
            if (fileAudio != null) {
                fileAudio.sortWith { o1, o2 -> o2.lastModified().compareTo(o1.lastModified()) }
                fileList.addAll(fileAudio)
            }

            homeActivity.mListVideo.clear()
            homeActivity.mListMusic.clear()
            homeActivity.mListGif.clear()
            homeActivity.mListPhoto.clear()
            // Matching is by case-sensitive suffix only, whatever folder a file came from, so a
            // name ending in ".MP4" lands in no list.
            for (file in fileList) {
                if (file.name.endsWith(".mp4") || file.name.endsWith(".mov")) {
                    val duration =
                        UiHomeAppUtils().getMediaDuration(act, file)
                    // Videos with a duration of zero or less are left out.
                    if (duration > 0) {
                        homeActivity.mListVideo.add(
                            VideoModel(
                                file.name,
                                file.absolutePath,
                                duration,
                            )
                        )
                    }
                }
                if (file.name.endsWith(".mp3")) {
                    homeActivity.mListMusic.add(
                        MusicModel(
                            file.name,
                            file.absolutePath,
                            UiHomeAppUtils().getMusicDuration(file.absolutePath),
                        )
                    )
                }
                if (file.name.endsWith(".gif")) {
                    homeActivity.mListGif.add(GifModel(file.name, file.absolutePath, 0))
                }
                if (file.name.endsWith(".png") || file.name.endsWith(".jpg") || file.name.endsWith(
                        ".jpeg"
                    )
                ) {
                    homeActivity.mListPhoto.add(GifModel(file.name, file.absolutePath, 0))
                }
            }
            // addGifGallery runs before the UI block is posted; view changes happen only inside
            // runOnUiThread.
            homeActivity.addGifGallery()
            homeActivity.runOnUiThread {
                homeActivity.initViewPager()
                homeActivity.showLoading(false)
                homeActivity.callAdsInHome()
                homeActivity.findViewById<LinearLayout>(R.id.homeLayoutAds).visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            // An exception stops the loop, so the lists may be partly filled, and the UI block is
            // not posted.
            Log.e("TAG", " lỗi đọc $e")
        }

        // Placed after the try so it fires on both success and failure; onComplete is never called
        // here.
        emitter.onNext("")
    }
}
