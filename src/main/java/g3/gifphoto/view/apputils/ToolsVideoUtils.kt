/*
 * Gathers stateless helpers for media metadata, view sizing, unit conversion, private file copies,
 * bitmap saving and publishing videos to shared storage. Every metadata reader builds its own
 * MediaMetadataRetriever, releases it in a finally block, and most of them turn any failure into a
 * neutral value (0, an empty Point, false or null). The copy helpers first wipe a folder under
 * filesDir and then write timestamped copies into it. Because of that wipe, paths returned by an
 * earlier call into the same folder stop existing. saveBitmapToFile relies on createFolder to make
 * the parent directory before it writes.
 */
package g3.gifphoto.view.apputils

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Movie
import android.graphics.Point
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.Toast
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class ToolsVideoUtils {
    companion object {
        fun showToast(context: Context, message: String) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }

        /**
         * Any parse exception yields null instead of propagating.
         */
        private fun String.asUri(): Uri? {
            return try {
                Uri.parse(this)
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Returns the duration in milliseconds. It returns 0 when the file is missing, the
         * duration key is absent or not numeric, or the retriever throws.
         */
        fun getMediaDuration(context: Context, fileMedia: File): Long {
            try {
                if (!fileMedia.exists()) return 0L
                val mediaMeta = MediaMetadataRetriever()
                val timeMilliseconds = try {
                    // The absolute path is passed as a Uri through the Context overload.
                    mediaMeta.setDataSource(context, fileMedia.absolutePath.asUri())
                    mediaMeta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                } finally {
                    mediaMeta.release()
                }
                // A null or non-numeric value such as "abc" gives 0 rather than an exception.
                return timeMilliseconds?.toLongOrNull() ?: 0L
            } catch (e: Exception) {
            }
            return 0L
        }

        /**
         * Returns the duration in milliseconds as reported by Movie. A missing file throws, and
         * the file must be decodable by Movie.decodeStream.
         */
        @Throws(FileNotFoundException::class)
        fun getGifDuration(fileGif: File): Int {
            return FileInputStream(fileGif).use { Movie.decodeStream(it).duration() }
        }


        /**
         * Unlike getMediaDuration, a missing duration key makes the !! throw. That exception is
         * caught below, so the result is 0.
         */
        fun getMusicDuration(path: String): Long {
            try {
                val mediaMeta = MediaMetadataRetriever()
                try {
                mediaMeta.setDataSource(path)
                val timeMilliseconds =
                    mediaMeta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                return timeMilliseconds!!.toLong()
                } finally {
                    mediaMeta.release()
                }
            } catch (e: Exception) {
            }
            return 0L
        }


        /**
         * Reads system-wide metrics from Resources.getSystem(), not from an app or activity
         * context.
         */
        val displayMetrics: DisplayMetrics
            get() = Resources.getSystem().displayMetrics

        /**
         * Each resize helper requires the view to already have layout params. Assigning them back
         * is what makes the view request a new layout.
         */
        fun resizeViewByPixel(view: View, width: Int, height: Int) {
            val params = view.layoutParams
            params.width = width
            params.height = height
            view.layoutParams = params
        }

        fun resizeViewWidthByPixel(view: View, width: Int) {
            val params = view.layoutParams
            params.width = width
            view.layoutParams = params
        }

        fun resizeViewHeightByPixel(view: View, height: Int) {
            val params = view.layoutParams
            params.height = height
            view.layoutParams = params
        }

        /**
         * At density 2.0, 16dp gives 32f.
         */
        fun dpToPx(dp: Float, context: Context): Float {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp, context.resources.displayMetrics
            )
        }

        /**
         * Uses the scaled density, so the user's font-size setting affects the result.
         */
        fun spToPx(sp: Float, context: Context): Float {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                sp, context.resources.displayMetrics
            )
        }

        /**
         * True when the system display height is at most 1920 pixels.
         */
        fun isSmallDevice(): Boolean {
            return displayMetrics.heightPixels <= 1920
        }

        /**
         * Splits the seconds into parts. For example, 3725 gives seconds 5, minutes 125 / 60 = 2
         * and hours 1, so the result is "01:02:05". An input of 65 gives "01:05". Hours come from
         * totalSeconds % 86400, so whole days are dropped.
         */
        fun convertDurationFormat(totalSeconds: Int): String {
            val seconds = (totalSeconds % 60)
            val minutes = (totalSeconds % 3600) / 60
            val hours = (totalSeconds % 86400) / 3600
            val fHours = if (hours < 10) "0" + hours else "" + hours
            val fMinutes = if (minutes < 10) "0$minutes" else "" + minutes
            val fSeconds = if (seconds < 10) "0$seconds" else "" + seconds

            return if (hours > 0)
                fHours + ":" + fMinutes + ":" + fSeconds
            else
                fMinutes + ":" + fSeconds
        }


        /**
         * Returns (0, 0) if either dimension is missing or anything throws. Only when both are
         * read are x and y set.
         */
        fun getVideoWidthHeight(path: String): Point {
            val point = Point(0, 0)
            try {
                val mediaMeta = MediaMetadataRetriever()
                try {
                mediaMeta.setDataSource(path)
                val width =
                    mediaMeta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt()
                        ?: run {
                            // This returns from getVideoWidthHeight itself, and the finally block
                            // still releases the retriever.
                            return point
                        }
                val height =
                    mediaMeta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                        ?.toInt() ?: run {
                        return point
                    }
                point.x = width
                point.y = height
                } finally {
                    mediaMeta.release()
                }
            } catch (e: Exception) {
            }
            return point
        }


        fun isVideoHaveAudioTrack(path: String): Boolean {
            try {
                val mediaMeta = MediaMetadataRetriever()
                try {
                    mediaMeta.setDataSource(path)
                    // The HAS_AUDIO key is "yes" only when an audio track exists. A null or other
                    // value gives false.
                    return mediaMeta
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) == "yes"
                } finally {
                    mediaMeta.release()
                }
            } catch (e: Exception) {
            }
            return false
        }

        /**
         * True only for a file that exists and has a length greater than 0.
         */
        fun checkFileExistsAndCompareVideoLengthWith0(path: String): Boolean {
            val file = File(path)
            return file.exists() && file.length() > 0
        }

        /**
         * Returns false when the file is absent, deletion fails, or an exception is thrown.
         */
        fun removeFile(path: String): Boolean {
            val file = File(path)
            try {
                if (file.exists()) {
                    return file.delete()
                }
            } catch (e: Exception) {
            }
            return false
        }

        /**
         * Empties FOLDERCOPY before copying. Any earlier result from this method or from
         * copyManyFileFromSdToDir is therefore deleted. The copy keeps the source extension, so
         * "a/b.mp4" becomes "copy_<millis>.mp4".
         */
        @Throws(IOException::class, InterruptedException::class)
        fun copyFileFromSdToDir(pathFileSource: String, context: Context): String {
            val fileSource = File(pathFileSource)
            val folderOut = File(context.filesDir, "FOLDERCOPY")

            ToolsVideoUtils.deleteFolder(folderOut)
            folderOut.mkdirs()
            val pathResult =
                folderOut.absoluteFile.toString() + "/copy_" + System.currentTimeMillis() + "." + fileSource.extension
            fileSource.copyTo(File(pathResult))
            return pathResult
        }

        @Throws(IOException::class, InterruptedException::class)
        fun copyFileAudioFromSdToDir(pathFileSource: String, context: Context): String {
            val fileSource = File(pathFileSource)
            val folderOut = File(context.filesDir, "FOLDER_COPY_AUDIO")

            ToolsVideoUtils.deleteFolder(folderOut)
            folderOut.mkdirs()
            val pathResult =
                folderOut.absoluteFile.toString() + "/copy_" + System.currentTimeMillis() + "." + fileSource.extension
            fileSource.copyTo(File(pathResult))
            return pathResult
        }

        /**
         * Returns the copied paths in the same order as the input. An exception on any item stops
         * the loop and discards the list.
         */
        @Throws(IOException::class, InterruptedException::class)
        fun copyManyFileFromSdToDir(
            arrPathFileSource: ArrayList<String>,
            context: Context
        ): ArrayList<String> {
            val arrPathFileResult = ArrayList<String>()
            val folderOut = File(context.filesDir, "FOLDERCOPY")
            ToolsVideoUtils.deleteFolder(folderOut)
            folderOut.mkdirs()

            arrPathFileSource.forEachIndexed { index, pathFileSource ->
                val fileSource = File(pathFileSource)
                // The index keeps names unique within one call. copyTo does not overwrite, so a
                // repeated name would throw.
                val pathResult =
                    folderOut.absoluteFile.toString() + "/copy_" + System.currentTimeMillis() + "_" + index + "." + fileSource.extension
                fileSource.copyTo(File(pathResult))
                arrPathFileResult.add(pathResult)
            }
            return arrPathFileResult
        }

        // Removes the folder recursively through the shell and waits for it to finish
        @Throws(IOException::class, InterruptedException::class)
        fun deleteFolder(folder: File) {
            // A folder that does not exist is left alone, and no process is started.
            if (folder.exists()) {
                val str = "rm -rf " + folder.absolutePath
                Runtime.getRuntime().exec(str).waitFor()
                return
            }
        }


        /**
         * Returns the sync frame nearest to the time, which may differ from the exact frame. For
         * example, 1500 ms becomes 1,500,000 µs. Failures print a stack trace and return null.
         */
        fun getFrameBySecOptionCloset(
            context: Activity,
            videoPath: Uri,
            millies: Long
        ): Bitmap? {
            // milliseconds to microseconds
            val time = millies * 1000
            try {
                val mediaMetadataRetriever = MediaMetadataRetriever()
                try {
                    mediaMetadataRetriever.setDataSource(context, videoPath)
                    return mediaMetadataRetriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                } finally {
                    mediaMetadataRetriever.release()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            return null
        }

        /**
         * For example, a 1080 px width, 16dp padding at density 3 (48 px) and 3 columns give (1080
         * - 48) / 3 = 344.
         */
        fun getWidthItemTrimPhoto(context: Context, column: Int, padding: Float): Int {
            return ((ToolsVideoUtils.displayMetrics.widthPixels - ToolsVideoUtils.dpToPx(
                padding,
                context
            )) / column).toInt()
        }

        /**
         * The quality of 100 matters only for JPEG. PNG is lossless and ignores it.
         */
        fun saveBitmapToPNG(bitmap: Bitmap, targetFile: String): Boolean {
            return saveBitmapToFile(bitmap, targetFile, Bitmap.CompressFormat.PNG, 100)
        }

        fun saveBitmapToJPG(bitmap: Bitmap, targetFile: String): Boolean {
            return saveBitmapToFile(bitmap, targetFile, Bitmap.CompressFormat.JPEG, 100)
        }

        fun saveBitmapToFile(
            bitmap: Bitmap,
            targetFile: String,
            compress: Bitmap.CompressFormat,
            quality: Int
        ): Boolean {
            // targetFile must contain "/". Otherwise lastIndexOf returns -1 and substring throws.
            val pathFolder = targetFile.substring(0, targetFile.lastIndexOf("/"))
            ToolsVideoUtils.createFolder(pathFolder)
            // Returns false without writing if the stream cannot be opened.
            val out: FileOutputStream = try {
                FileOutputStream(targetFile)
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }

            try {
                bitmap.compress(compress, quality, out)
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            } finally {
                // A failure when closing is only printed, and the method still returns true.
                try {
                    out.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return true
        }

        fun createFolder(dir: String) {
            val folder = File(dir)
            if (!folder.exists()) {
                folder.mkdirs()
            }
        }

        /**
         * The scanned path and uri are ignored. The callback fires when the scan completes.
         */
        fun scanFileMedia(context: Context, pathFile: String, onScanSuccess: () -> Unit) {
            MediaScannerConnection.scanFile(context, arrayOf(pathFile), null) { path, uri ->
                onScanSuccess.invoke()
            }
        }

        /**
         * Copies the file into shared storage under the name Video_<millis>.mp4.
         */
        @Throws(IOException::class)
        fun copyToPublic(
            context: Context,
            pathCurrent: String,
            pathFolderGalleryApp: String,
            fullPathFolderGalleryApp: String
        ): String {
            //copy to public
            Log.d("copyToPublic", "pathCurrent = $pathCurrent")
            val name = "Video_" + System.currentTimeMillis() + ".mp4"

            // From Android Q on, the file is inserted through MediaStore under RELATIVE_PATH. On
            // older versions, it is copied directly to the full folder path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                    put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
                    put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        pathFolderGalleryApp
                    )
                }

                Log.d("copyToPublic", "values.RELATIVE_PATH = ${values.getAsString("relative_path")}")
                val resolver = context.contentResolver
                val uri =
                    context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                // A null uri from insert makes the !! throw, which aborts the copy.
                val out = resolver.openOutputStream(uri!!)

                Log.d("copyToPublic", "Public to = ${uri.path!!}")
                File(pathCurrent).inputStream().use { input -> out!!.use { input.copyTo(it) } }
            } else {
                val fullPathPublic = "$fullPathFolderGalleryApp/$name"
                val fileCurrent = File(pathCurrent)
                val fileOut = File(fullPathPublic)
                // copyTo does not overwrite, so an existing file with the same name throws.
                fileCurrent.copyTo(fileOut)
                Log.d("copyToPublic", "Public to = $fullPathPublic")
            }
            // Both branches return this path, which is built from fullPathFolderGalleryApp and not
            // from the MediaStore uri.
            return "$fullPathFolderGalleryApp/$name"
        }


    }
}
