/*
 * Downloads a file from a URI into a fixed subfolder of the app's external cache using
 * PRDownloader. It then passes the local file path to the success callback, or calls the error
 * callback. download builds the same folder path that getPathFolder returns, so the reported path
 * matches where the file was written.
 */
package g3.videov2.module.uihome.downloadfile

import android.content.Context
import android.util.Log
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import java.io.File

class DownloadFile(
        private val context: Context,
        private val downloadSuccess: (String) -> Unit,
        private val downloadError: () -> Unit
) {

    fun download(downloadUri: String, vidName: String) {
        // The !! throws if externalCacheDir is null. The path ends with a separator so the file
        // name can be appended.
        val pathFolderZip =
                context.externalCacheDir!!.path + File.separator + FOLDER_CACHE_THEME_ZIP + File.separator

        val cacheDir = File(pathFolderZip)
        // Creates the folder and any missing parents before the download starts.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        Log.d("LOC_VP_PATH", "downloadUri=$downloadUri")

        PRDownloader.download(downloadUri, pathFolderZip, vidName)
                .build().start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        Log.d("LOC_VP_PATH", "success=${getPathFolder(vidName)}")
                        // The reported path is the folder plus vidName, e.g. vidName clip.mp4
                        // gives <cache>/RPSquareGridZip/clip.mp4.
                        downloadSuccess.invoke(getPathFolder(vidName))
                    }

                    override fun onError(error: com.downloader.Error) {
                        Log.d("LOC_VP_PATH", "error=${getPathFolder(vidName)}")
                        downloadError.invoke()
                    }
                })
    }

    fun getPathFolder(nameZip: String): String {
        return context.externalCacheDir!!.path + File.separator + FOLDER_CACHE_THEME_ZIP + File.separator + nameZip
    }

    companion object {
        /**
         * This is a var, so changing it moves both later downloads and the paths getPathFolder
         * returns.
         */
        var FOLDER_CACHE_THEME_ZIP = "RPSquareGridZip"
    }

}
