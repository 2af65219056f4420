/*
 * Starts a PRDownloader download of url into folderSave, saved as nameSave plus extension, and
 * returns the download id so the caller can track it. Progress is passed on as a whole percentage,
 * and completion or error goes to the matching callback.
 */
package g3.version2.text.font

import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader

class TextOnDownloadFile {
    companion object {
        fun downloadFileFromServer(
            url: String, folderSave: String,
            nameSave: String,
            extension: String,
            onDownloadSuccess: (pathZip: String) -> Unit,
            onDownloadProgress: (progress: Int) -> Unit,
            onDownLoadFailure: () -> Unit
        ): Int {
            val downloadId = PRDownloader.download(url, folderSave, nameSave + extension)
                .build()

                .setOnProgressListener { progress ->
                    val percent = progress.currentBytes * 100 / progress.totalBytes;
                    onDownloadProgress(percent.toInt())
                }
                .start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        // The path passed here is folderSave joined with nameSave, without the
                        // extension used for the saved file name.
                        onDownloadSuccess("$folderSave/$nameSave")
                    }

                    override fun onError(error: Error?) {
                        onDownLoadFailure()
                    }

                })
            return downloadId
        }
    }
}
