/*
 * Gathers stateless media, view and file helpers for a video-tools module behind one companion
 * object. Metadata helpers read duration, size, rotation and audio presence with
 * MediaMetadataRetriever; most of them fall back to 0, (0, 0), false, null or an onFailed callback
 * rather than throwing. The copy and publish helpers let I/O errors reach the caller. The staging
 * folders under the app's files directory are wiped by deleteFolder at the start of each call that
 * uses them, so a path returned earlier stops being valid once its folder is prepared again. Frame
 * extraction goes through getFrameBySecOptionCloset, and BaseRx drives it in the two bitmap
 * helpers, which report results through callbacks.
 */
package g3.videov2.module.toolsvideo.utils

import android.app.Activity
import android.app.Dialog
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
import android.view.Window
import android.widget.ImageView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import g3.videov2.module.toolsvideo.R

import io.reactivex.ObservableEmitter

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * Holds no instance state; every helper lives in the companion, so callers use
 * ToolsVideoUtils.name without creating an instance.
 */
class ToolsVideoUtils {

    companion object {

        /**
         * Shows the message for Toast.LENGTH_SHORT in the given context.
         */
        fun showToast(context: Context, message: String) {
            val toast: Toast? = Toast.makeText(context, message, Toast.LENGTH_SHORT)
            toast!!.show()
        }

        /**
         * Returns null instead of throwing when parsing fails, so getMediaDuration falls through
         * to its own failure handling.
         */
        private fun asUri(uriStr: String): Uri? {
            return try {
                Uri.parse(uriStr)
            } catch (e: java.lang.Exception) {
                null
            }
        }

        /**
         * Returns the container duration, which MediaMetadataRetriever reports in milliseconds
         * whatever the local variable is called. Gives 0 when the file is missing, when the
         * retriever cannot open it, or when the value is absent or not a whole number, e.g.
         * "12345" gives 12345 and "abc" gives 0.
         */
        fun getMediaDuration(context: Context, fileMedia: File): Long {
            var seconds: Long = 0
            try {
                if (!fileMedia.exists()) {
                    return 0
                }
                val uri = asUri(fileMedia.absolutePath)
                val retriever = MediaMetadataRetriever()
                // The retriever is released in finally whether setDataSource or extractMetadata
                // succeeds or throws, so a failed read still frees its native resources.
                val time: String? = try {
                    retriever.setDataSource(context, uri)
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                } finally {
                    retriever.release()
                }
                seconds = time?.toLongOrNull() ?: 0
            } catch (e: java.lang.Exception) {

            }
            return seconds
        }

        /**
         * Decodes the file as an animated image with Movie and returns its duration in
         * milliseconds; use closes the stream. A missing file surfaces as FileNotFoundException
         * rather than a fallback value.
         */
        @Throws(FileNotFoundException::class)
        fun getGifDuration(fileGif: File): Int {
            return FileInputStream(fileGif).use { Movie.decodeStream(it).duration() }
        }

        /**
         * Works like getMediaDuration but opens a raw path with setDataSource(path); a missing
         * duration makes the !! throw, and the outer catch turns that into 0.
         */
        fun getMusicDuration(path: String): Long {
            var timeInMill: Long = 0
            try {
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(path)
                    val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    timeInMill = duration!!.toLong()
                } finally {
                    retriever.release()
                }
            } catch (e: Exception) {
            }
            return timeInMill
        }


        /**
         * Re-read on every access from Resources.getSystem(), so it gives whole-display system
         * metrics rather than the metrics of any particular context or window.
         */
        val displayMetrics: DisplayMetrics
            get() = Resources.getSystem().displayMetrics

        /**
         * The existing layout params are changed and set back. The view must already have params.
         */
        fun resizeViewByPixel(view: View, width: Int, height: Int) {
            val params = view.layoutParams
            params.width = width
            params.height = height
            // Assigning the params back, although the same object was mutated, makes the view
            // request a new layout; mutating the object alone would not.
            view.layoutParams = params
        }

        /**
         * Changes only the width and keeps the current height.
         */
        fun resizeViewWidthByPixel(view: View, width: Int) {
            val params = view.layoutParams
            params.width = width
            view.layoutParams = params
        }

        /**
         * Changes only the height and keeps the current width.
         */
        fun resizeViewHeightByPixel(view: View, height: Int) {
            val params = view.layoutParams
            params.height = height
            view.layoutParams = params
        }

        /**
         * Uses this context's display metrics, e.g. at density 3.0, 10dp gives 30.0px. The result
         * stays a Float so that callers decide how to round.
         */
        fun dpToPx(dp: Float, context: Context): Float {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
        }

        /**
         * Sp also scales with the user's font scale, so 10sp at density 3.0 and font scale 1.3
         * gives about 39px.
         */
        fun spToPx(sp: Float, context: Context): Float {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)
        }
        /**
         * Compares the raw display height in pixels from the system metrics, e.g. a 1080x1920
         * portrait display counts as small and 1440x2560 does not.
         */
        fun isSmallDevice():Boolean{
            return displayMetrics.heightPixels <= 1920
        }

        /**
         * Splits a seconds count into fields and drops the hour field when it is 0, e.g. 75 gives
         * "01:15" and 3725 gives "01:02:05". Hours are taken modulo one day, so 90000 seconds
         * shows "01:00:00".
         */
        fun convertDurationFormat(totalSeconds: Int): String {
            val seconds = totalSeconds.rem(60)
            val minute = totalSeconds.rem(60 * 60)/60
            val hour = totalSeconds.rem(60 * 60 * 24)/(60 * 60)
            var h = "$hour"
            var m = "$minute"
            var s = "$seconds"
            // Each field below 10 gets one leading zero; values of 10 or more print as they are.
            if (hour < 10) {
                h = "0$hour"
            }
            if (minute < 10) {
                m = "0$minute"
            }
            if (seconds < 10) {
                s = "0$seconds"
            }
            return if(hour>0)
                "$h:$m:$s"
            else
                "$m:$s"
        }

        /**
         * Loads the thumbnail through Glide; frame(0) asks Glide's video decoder for the frame at
         * time 0 when the source is a video. The same no-image drawable stands in while loading,
         * for a null model and on error, and DiskCacheStrategy.ALL caches both the source data and
         * the decoded result.
         */
        fun setImageThumb(imageView: ImageView, imageUrl: String?) {
            if (!imageUrl.isNullOrEmpty()) {
                val options = RequestOptions().frame(0)
                Glide
                    .with(imageView.context)
                    .load(imageUrl)
                    .apply(options)
                    .placeholder(R.drawable.tools_video_ic_no_image)
                    .fallback(R.drawable.tools_video_ic_no_image)
                    .error(R.drawable.tools_video_ic_no_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView)
            } else {
                // Null or empty input skips Glide and shows the no-image drawable at once.
                imageView.setImageResource(R.drawable.tools_video_ic_no_image)
            }
        }

        /**
         * Returns the stored width and height without swapping them for the rotation tag; any
         * failure, including a missing key hitting the !!, leaves (0, 0).
         */
        fun getVideoWidthHeight(path: String): Point {
            val point = Point(0, 0)
            try {
                val videoLess = MediaMetadataRetriever()
                try {
                    videoLess.setDataSource(path)
                    val width = videoLess.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)!!.toInt()
                    val height = videoLess.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)!!.toInt()
                    // The point is filled only after both values parse, so a failure on height
                    // still returns (0, 0) rather than a half-set point.
                    point.x = width
                    point.y = height
                } finally {
                    videoLess.release()
                }
            } catch (e: java.lang.Exception) {
            }
            return point
        }

        /**
         * True only when the retriever reports METADATA_KEY_HAS_AUDIO as exactly "yes"; a missing
         * key, an unreadable file or any other value gives false.
         */
        fun isVideoHaveAudioTrack(path: String): Boolean {
            var rs = false
            try {
                val videoLess = MediaMetadataRetriever()
                try {
                    videoLess.setDataSource(path)
                    rs = videoLess.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) == "yes"
                } finally {
                    videoLess.release()
                }
            } catch (e: java.lang.Exception) {
            }
            return rs
        }


        /**
         * True only for a path that exists and has a length above zero, so a zero-byte file counts
         * as absent.
         */
        fun checkFileExistsAndCompareVideoLengthWith0(path: String): Boolean {
            val file = File(path)
            return file.exists() && file.length() > 0
        }

        /**
         * Returns false both when nothing exists at the path and when delete reports failure;
         * File.delete does not remove a directory that still has contents.
         */
        fun removeFile(path: String): Boolean {
            val file = File(path)
            var rs = false
            if (file.exists()) {
                try {
                    rs = file.delete()
                } catch (e: java.lang.Exception) {
                }
            }
            return rs
        }


        /**
         * Copies the source into files/FOLDERCOPY as copy_<millis>.<ext> and returns the new
         * absolute path.
         */
        fun copyFileFromSdToDir(pathFileSource: String, context: Context): String {
            val fileSource = File(pathFileSource)
            val folderCopy = File(context.filesDir, "FOLDERCOPY")
            // The folder is wiped first, so only the newest copy survives; copyManyFileFromSdToDir
            // uses the same folder, so a call to either removes files the other returned earlier.
            deleteFolder(folderCopy)
            folderCopy.mkdirs()
            // A source with no extension yields a name ending in a dot, e.g. copy_<millis>.
            val pathFileDis = "${folderCopy.absoluteFile}/copy_${System.currentTimeMillis()}.${fileSource.extension}"
            // copyTo does not overwrite and throws if the source is missing; either exception
            // reaches the caller.
            fileSource.copyTo(File(pathFileDis))
            return pathFileDis
        }

        /**
         * Removes any previous contents and recreates the folder empty, returning its absolute
         * path; calling it again discards everything written there since the last call.
         */
        fun createFolderInDir(context: Context): String {
            val folderTemp = File(context.filesDir, "FOLDERTEMP")
            deleteFolder(folderTemp)
            folderTemp.mkdirs()
            return folderTemp.absolutePath
        }

        /**
         * Same reset-and-return steps as createFolderInDir, for FOLDER_PHOTO_TEMP.
         */
        fun createFolderPhotoInDir(context: Context): String {
            val folderTemp = File(context.filesDir, "FOLDER_PHOTO_TEMP")
            deleteFolder(folderTemp)
            folderTemp.mkdirs()
            return folderTemp.absolutePath
        }

        /**
         * Same reset-and-return steps as createFolderInDir, for FOLDER_PHOTO_COMPRESS_TEMP.
         */
        fun createFolderPhotoCompressInDir(context: Context): String {
            val folderTemp = File(context.filesDir, "FOLDER_PHOTO_COMPRESS_TEMP")
            deleteFolder(folderTemp)
            folderTemp.mkdirs()
            return folderTemp.absolutePath
        }

        /**
         * Same flow as copyFileFromSdToDir but in its own FOLDER_COPY_AUDIO folder, so audio
         * copies and FOLDERCOPY copies do not wipe each other.
         */
        fun copyFileAudioFromSdToDir(pathFileSource: String, context: Context): String {
            val fileSource = File(pathFileSource)
            val folderCopy = File(context.filesDir, "FOLDER_COPY_AUDIO")
            deleteFolder(folderCopy)
            folderCopy.mkdirs()
            val pathFileDis = "${folderCopy.absoluteFile}/copy_${System.currentTimeMillis()}.${fileSource.extension}"
            fileSource.copyTo(File(pathFileDis))
            return pathFileDis
        }

        /**
         * Copies every source into a freshly emptied FOLDERCOPY and returns the destination paths
         * in input order; an empty list gives an empty result with the folder still reset. If one
         * copy throws, earlier copies stay on disk but no list is returned.
         */
        fun copyManyFileFromSdToDir(arrPathFileSource: ArrayList<String>, context: Context): ArrayList<String> {
            val rs = ArrayList<String>()
            val folderCopy = File(context.filesDir, "FOLDERCOPY")
            deleteFolder(folderCopy)
            folderCopy.mkdirs()
            for ((index, pathFileSource) in arrPathFileSource.withIndex()) {
                val fileSource = File(pathFileSource)
                // The index keeps copies made within the same millisecond apart.
                val pathFileDis = "${folderCopy.absoluteFile}/copy_${index}_${System.currentTimeMillis()}.${fileSource.extension}"
                fileSource.copyTo(File(pathFileDis))
                rs.add(pathFileDis)
            }
            return rs
        }

        /**
         * Removes the folder and its contents by running rm -rf in a child process; waitFor blocks
         * until it exits, so the mkdirs calls that follow run on an already-removed path. A
         * missing folder is left alone.
         */
        fun deleteFolder(folder: File) {
            if (folder.exists()) {
                val command = "rm -rf ${folder.absolutePath}"
                Runtime.getRuntime().exec(command).waitFor()
            }
        }

        /**
         * Extracts one frame at mCurrentVideo milliseconds and reports it through onSuccess.
         * onSuccess receives null both for an unreadable frame and for any other failure.
         */
        fun getImageBitmapFromVideo(context: Activity, mCurrentVideo: Long, mPathIn: String?, onSuccess: (image: Bitmap?) -> Unit) {
            val baseRx = BaseRx()
            // Frame is read on the io scheduler, result delivered on the main thread
            baseRx.observableCreate({ emitter: ObservableEmitter<Bitmap> ->
                val bmThumb: Bitmap? = getFrameBySecOptionCloset(context, Uri.parse(mPathIn), mCurrentVideo)
                if (bmThumb != null) {
                    emitter.onNext(bmThumb)
                } else {
                    // Emitting an error instead of a null keeps the stream type non-null and
                    // routes the failure to the third lambda.
                    emitter.onError(Throwable("null"))
                }
            }, {
                onSuccess.invoke(it)
            }, {
                onSuccess.invoke(null)
            })
        }

        /**
         * Produces up to eight frames scaled to widthItem: one at time 0, six at even steps and
         * one at the end. Duration is multiplied by 1000 before it is used as milliseconds, so
         * duration 16 gives durationM 16000, a step of 2000 and frame times 0, 4000, 6000, 8000,
         * 10000, 12000, 14000 and 16000.
         */
        fun setImageBitmaps(context: Activity?, uriVideo: Uri?, duration: Long, widthItem: Int, onSuccess: (image: ArrayList<Bitmap>) -> Unit) {
            Log.e("TAG", "setImageBitmaps duration = $duration")
            val durationM = duration * 1000
            val listBitmap = ArrayList<Bitmap>()
            try {
                val timeStart: Long = 0
                var timeWillCut: Long = durationM / 8
                // For durationM under 8 the step is 0, so the six middle frames all come from time
                // 0.
                if (durationM < 8) {
                    timeWillCut = 0
                }
                // Count starts at 2 and rises once per loop pass, so multiples 2 through 7 of the
                // step are used and the first step itself is never sampled.
                var count = 2
                val baseRx = BaseRx()
                baseRx.observableCreate({ emitter: ObservableEmitter<ArrayList<Bitmap>> ->
                    val arrBitmap = ArrayList<Bitmap?>()
                    arrBitmap.add(getFrameBySecOptionCloset(context, uriVideo, timeStart))
                    for (i in 2 until 8) {
                        val time = timeWillCut * count
                        arrBitmap.add(getFrameBySecOptionCloset(context, uriVideo, time))
                        count++
                    }
                    arrBitmap.add(getFrameBySecOptionCloset(context, uriVideo, durationM))
                    if (arrBitmap.isNotEmpty()) {
                        for (item in arrBitmap) {
                            var bm: Bitmap? = null
                            if (item != null) {
                                val w = item.width
                                val h = item.height
                                // Keeps the aspect ratio while fixing the width, e.g. a 1280x720
                                // frame with widthItem 160 becomes 160x90; 1.0f forces float
                                // division so widthItem / w does not truncate to 0.
                                val newHeight = (h * (widthItem / (1.0f * w))).toInt()
                                val newWidth = widthItem
                                bm = Bitmap.createScaledBitmap(item, newWidth, newHeight, false)
                            }
                            // A frame that could not be read is left out; callers hold non-null
                            // bitmaps.
                            if (bm != null) listBitmap.add(bm)
                        }
                    }
                    // The list may hold fewer than eight bitmaps, or none, when frames cannot be
                    // read.
                    emitter.onNext(listBitmap)
                }, {
                    // The result is dropped when context is null; otherwise it is posted to the
                    // activity's UI thread. The error handler is empty, so an error inside the
                    // emitter produces no callback.
                    if (context != null) {
                        context.runOnUiThread {
                            onSuccess.invoke(it)
                        }
                    }
                }, {

                })
            } catch (ex: java.lang.Exception) {
                Log.e("TAG", " $ex")
                ex.printStackTrace()
            }
        }

        /**
         * Converts milliseconds to microseconds because getFrameAtTime takes microseconds, e.g.
         * 4000 becomes 4000000. OPTION_CLOSEST_SYNC returns the sync frame nearest that time, so
         * the picture can come from slightly before or after it. Any failure is printed and gives
         * null.
         */
        fun getFrameBySecOptionCloset(context: Activity?, videoPath: Uri?, millis: Long): Bitmap? {
            var bmThumb: Bitmap? = null
            val micros = millis * 1000
            try {
                val med = MediaMetadataRetriever()
                try {
                    med.setDataSource(context, videoPath)
                    bmThumb = med.getFrameAtTime(micros, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                } finally {
                    med.release()
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return bmThumb
        }

        /**
         * Splits the system display width minus padding (given in dp) into column equal cells and
         * truncates, e.g. a 1080px width, 16dp padding at density 3.0 (48px) and 4 columns give
         * 258.
         */
        fun getWidthItemTrimPhoto(context: Context, column: Int, padding: Float): Int {
            val dm = displayMetrics
            val screenWidth = dm.widthPixels
            return ((screenWidth - dpToPx(padding, context)) / column).toInt()
        }

        /**
         * PNG is lossless, so the quality of 100 passed here has no effect on the output.
         */
        fun saveBitmapToPNG(bitmap: Bitmap, targetFile: String): Boolean {
            return saveBitmapToFile(bitmap, targetFile, Bitmap.CompressFormat.PNG, 100)
         }

        /**
         * Writes a JPEG at the maximum quality of 100.
         */
        fun saveBitmapToJPG(bitmap: Bitmap, targetFile: String): Boolean {
            return saveBitmapToFile(bitmap, targetFile, Bitmap.CompressFormat.JPEG, 100)
         }

        /**
         * TargetFile must contain a '/', since the folder part is cut at the last one and created
         * first, e.g. "/a/b/c.png" creates "/a/b" if missing. Returns false when opening the
         * stream or compressing throws; the stream is closed in finally either way, and a failure
         * to close is only printed.
         */
        fun saveBitmapToFile(bitmap: Bitmap, targetFile: String, compress: Bitmap.CompressFormat, quality: Int): Boolean {
            val dir = targetFile.substring(0, targetFile.lastIndexOf("/"))
            createFolder(dir)
            var fos: FileOutputStream? = null
            return try {
                fos = FileOutputStream(targetFile)
                bitmap.compress(compress, quality, fos)
                true
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                false
            } finally {
                fos?.let {
                    try {
                        it.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }

        /**
         * Creates dir along with any missing parents; an existing path is left alone.
         */
        fun createFolder(dir: String) {
            val folderStorage = File(dir)
            if (!folderStorage.exists()) {
                folderStorage.mkdirs()
            }
        }

        /**
         * onScanSuccess runs once the scanner's completion listener fires for this single path;
         * the scanned path and the resulting Uri are discarded.
         */
        fun scanFileMedia(context: Context, pathFile: String, onScanSuccess: () -> Unit){
            MediaScannerConnection.scanFile(context, arrayOf(pathFile), null) { _, _ ->
                onScanSuccess.invoke()
            }
        }

        /**
         * Publishes a file as Video_<millis>.mp4. From API level Q it inserts a MediaStore row
         * with pathFolderGalleryApp as RELATIVE_PATH and streams the bytes into it; earlier levels
         * copy the file straight into fullPathFolderGalleryApp. The returned path is built from
         * fullPathFolderGalleryApp in both branches.
         */
        @Throws(IOException::class)
        fun copyToPublic(context: Context,
                         pathCurrent: String,
                         pathFolderGalleryApp: String,
                         fullPathFolderGalleryApp: String
        ): String {
            Log.d("copyToPublic","pathCurrent = $pathCurrent")
            val fileName = "Video_${System.currentTimeMillis()}.mp4"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.Video.Media.DISPLAY_NAME, fileName)
                    put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                    put(MediaStore.Video.Media.RELATIVE_PATH,pathFolderGalleryApp)
                }
                Log.d("copyToPublic","values.RELATIVE_PATH = ${values.getAsString(MediaStore.Video.Media.RELATIVE_PATH)}")
                val resolver = context.contentResolver
                val uri = context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                var stream: OutputStream? = null
                uri?.let { stream = resolver.openOutputStream(it) }
                // If insert returns null or no stream can be opened, the !! throws here before any
                // bytes are copied.
                val output = stream!!
                val path = uri!!.path!!
                Log.d("copyToPublic","Public to = $path")

                // Use closes both streams after the copy, the MediaStore output included, even
                // when copyTo throws.
                FileInputStream(pathCurrent).use { input -> output.use { input.copyTo(it) } }
            }else{
                val to = File(pathCurrent)
                val fullPathTOPublic = "$fullPathFolderGalleryApp/$fileName"
                val public = File(fullPathTOPublic)
                // CopyTo refuses to overwrite an existing file and throws instead.
                to.copyTo(public)
                Log.d("copyToPublic","Public to = $fullPathTOPublic")
            }
            return "$fullPathFolderGalleryApp/$fileName"
        }

        /**
         * Reads width, height and rotation, then caps the upright size at VIDEO_MAX_RESOLUTION
         * while keeping the aspect ratio. onContinue gets scale=false with the upright size when
         * no scaling happens, or scale=true with the reduced size. Missing metadata, unparsable
         * values or retriever errors call onFailed.
         */
        fun calculatorSizeScale(activity: Activity,
                                pathIn:String,
                                onContinue:(scale:Boolean, w:Int, h:Int)->Unit,
                                onFailed:()->Unit){
            try {
                val mp = MediaMetadataRetriever()
                mp.setDataSource(activity, Uri.parse(pathIn))
                val w = mp.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt()
                val h = mp.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt()
                val rota = mp.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toInt()
                mp.release()

                if (w != null && h != null && rota != null) {
                    var widthOut = 0
                    var heightOut = 0

                    val wTemp: Int
                    val hTemp: Int
                    // Swapping for 90 or 270 degrees makes the sizes match what is displayed, e.g.
                    // a stored 1920x1080 frame tagged 90 becomes 1080 wide and 1920 tall; other
                    // rotation values keep the stored order.
                    if(rota==ToolsVideoConstant.VIDEO_ROTATE_90_VALUE||rota==ToolsVideoConstant.VIDEO_ROTATE_270_VALUE){
                        wTemp = h
                        hTemp = w
                    }else{
                        wTemp = w
                        hTemp = h
                    }

                    when {
                        // Landscape (width strictly greater) caps the width; portrait and square
                        // fall to the next branch and cap the height. With a limit of 1280, for
                        // example, an upright 1080x1920 gives heightOut 1280 and widthOut 1080 *
                        // 1280 / 1920 = 720.
                        wTemp > hTemp -> {
                            if (wTemp > ToolsVideoConstant.VIDEO_MAX_RESOLUTION) {
                                widthOut = ToolsVideoConstant.VIDEO_MAX_RESOLUTION
                                heightOut = (hTemp * (ToolsVideoConstant.VIDEO_MAX_RESOLUTION.toFloat() / wTemp)).toInt()
                                // An odd derived side drops by one so that it stays even, e.g. 721
                                // becomes 720; only the derived side is adjusted.
                                if (heightOut % 2 != 0) {
                                    heightOut -= 1
                                }
                            } else {
                                widthOut = wTemp
                                heightOut = hTemp
                            }
                        }
                        hTemp > ToolsVideoConstant.VIDEO_MAX_RESOLUTION -> {
                            heightOut = ToolsVideoConstant.VIDEO_MAX_RESOLUTION
                            widthOut = (wTemp * (ToolsVideoConstant.VIDEO_MAX_RESOLUTION.toFloat() / hTemp)).toInt()
                            if (widthOut % 2 != 0) {
                                widthOut -= 1
                            }
                        }
                        else -> {
                            widthOut = wTemp
                            heightOut = hTemp
                        }
                    }

                    // The flag is false only when the width came through unchanged, and then the
                    // upright size is passed on as read.
                    if(widthOut==wTemp){
                        onContinue.invoke(false,wTemp,hTemp)
                    }else{
                        onContinue.invoke(true,widthOut,heightOut)
                    }
                } else {
                    onFailed.invoke()
                }
            }catch (e:Exception){
                // A toInt on a non-numeric value and a setDataSource failure land here and go to
                // onFailed, the same as missing metadata.
                onFailed.invoke()
            }
        }

        /**
         * Same rotation-aware cap as calculatorSizeScale, but against
         * VIDEO_MAX_RESOLUTION_MP4VISUAL.
         */
        fun calculatorSizeScaleMp4Visual(activity: Activity,
                                pathIn:String,
                                onContinue:(scale:Boolean, w:Int, h:Int)->Unit,
                                onFailed:()->Unit){
            try {
                val mp = MediaMetadataRetriever()
                mp.setDataSource(activity, Uri.parse(pathIn))
                val w = mp.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt()
                val h = mp.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt()
                val rota = mp.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toInt()
                mp.release()

                if (w != null && h != null && rota != null) {
                    var widthOut = 0
                    var heightOut = 0

                    val wTemp: Int
                    val hTemp: Int
                    if(rota==ToolsVideoConstant.VIDEO_ROTATE_90_VALUE||rota==ToolsVideoConstant.VIDEO_ROTATE_270_VALUE){
                        wTemp = h
                        hTemp = w
                    }else{
                        wTemp = w
                        hTemp = h
                    }

                    when {
                        wTemp > hTemp -> {
                            if (wTemp > ToolsVideoConstant.VIDEO_MAX_RESOLUTION_MP4VISUAL) {
                                widthOut = ToolsVideoConstant.VIDEO_MAX_RESOLUTION_MP4VISUAL
                                heightOut = (hTemp * (ToolsVideoConstant.VIDEO_MAX_RESOLUTION_MP4VISUAL.toFloat() / wTemp)).toInt()
                                if (heightOut % 2 != 0) {
                                    heightOut -= 1
                                }
                            } else {
                                widthOut = wTemp
                                heightOut = hTemp
                            }
                        }
                        hTemp > ToolsVideoConstant.VIDEO_MAX_RESOLUTION_MP4VISUAL -> {
                            heightOut = ToolsVideoConstant.VIDEO_MAX_RESOLUTION_MP4VISUAL
                            widthOut = (wTemp * (ToolsVideoConstant.VIDEO_MAX_RESOLUTION_MP4VISUAL.toFloat() / hTemp)).toInt()
                            if (widthOut % 2 != 0) {
                                widthOut -= 1
                            }
                        }
                        else -> {
                            widthOut = wTemp
                            heightOut = hTemp
                        }
                    }

                    if(widthOut==wTemp){
                        onContinue.invoke(false,wTemp,hTemp)
                    }else{
                        onContinue.invoke(true,widthOut,heightOut)
                    }
                } else {
                    onFailed.invoke()
                }
            }catch (e:Exception){
                onFailed.invoke()
            }
        }

        /**
         * Same as calculatorSizeScale, plus an audio flag read before release: true only for
         * "yes", false for an empty or missing value. haveAudio is passed to onContinue in both
         * outcomes but never to onFailed.
         */
        fun calculatorSizeScaleWithCheckSound(activity: Activity,
                                pathIn:String,
                                onContinue:(haveAudio: Boolean, scale:Boolean, w:Int, h:Int)->Unit,
                                onFailed:()->Unit){
            try {
                val mp = MediaMetadataRetriever()
                mp.setDataSource(activity, Uri.parse(pathIn))
                val w = mp.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt()
                val h = mp.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt()
                val rota = mp.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toInt()
                val haveAudio = mp.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)?.let {
                    return@let if(it.isEmpty()) false
                    else (it == "yes")
                } ?: false
                mp.release()

                if (w != null && h != null && rota != null) {
                    var widthOut = 0
                    var heightOut = 0

                    val wTemp: Int
                    val hTemp: Int
                    if(rota==ToolsVideoConstant.VIDEO_ROTATE_90_VALUE||rota==ToolsVideoConstant.VIDEO_ROTATE_270_VALUE){
                        wTemp = h
                        hTemp = w
                    }else{
                        wTemp = w
                        hTemp = h
                    }

                    when {
                        wTemp > hTemp -> {
                            if (wTemp > ToolsVideoConstant.VIDEO_MAX_RESOLUTION) {
                                widthOut = ToolsVideoConstant.VIDEO_MAX_RESOLUTION
                                heightOut = (hTemp * (ToolsVideoConstant.VIDEO_MAX_RESOLUTION.toFloat() / wTemp)).toInt()
                                if (heightOut % 2 != 0) {
                                    heightOut -= 1
                                }
                            } else {
                                widthOut = wTemp
                                heightOut = hTemp
                            }
                        }
                        hTemp > ToolsVideoConstant.VIDEO_MAX_RESOLUTION -> {
                            heightOut = ToolsVideoConstant.VIDEO_MAX_RESOLUTION
                            widthOut = (wTemp * (ToolsVideoConstant.VIDEO_MAX_RESOLUTION.toFloat() / hTemp)).toInt()
                            if (widthOut % 2 != 0) {
                                widthOut -= 1
                            }
                        }
                        else -> {
                            widthOut = wTemp
                            heightOut = hTemp
                        }
                    }

                    if(widthOut==wTemp){
                        onContinue.invoke(haveAudio,false,wTemp,hTemp)
                    }else{
                        onContinue.invoke(haveAudio,true,widthOut,heightOut)
                    }
                } else {
                    onFailed.invoke()
                }
            }catch (e:Exception){
                onFailed.invoke()
            }
        }

        /**
         * Combines the MP4VISUAL limit with the audio flag; otherwise the flow is the same as
         * calculatorSizeScaleWithCheckSound.
         */
        fun calculatorSizeScaleMp4VisualWithCheckSound(activity: Activity,
                                         pathIn:String,
                                         onContinue:(haveAudio: Boolean, scale:Boolean, w:Int, h:Int)->Unit,
                                         onFailed:()->Unit){
            try {
                val mp = MediaMetadataRetriever()
                mp.setDataSource(activity, Uri.parse(pathIn))
                val w = mp.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt()
                val h = mp.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt()
                val rota = mp.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toInt()
                val haveAudio = mp.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)?.let {
                    return@let if(it.isEmpty()) false
                    else (it == "yes")
                } ?: false
                mp.release()

                if (w != null && h != null && rota != null) {
                    var widthOut = 0
                    var heightOut = 0

                    val wTemp: Int
                    val hTemp: Int
                    if(rota==ToolsVideoConstant.VIDEO_ROTATE_90_VALUE||rota==ToolsVideoConstant.VIDEO_ROTATE_270_VALUE){
                        wTemp = h
                        hTemp = w
                    }else{
                        wTemp = w
                        hTemp = h
                    }

                    when {
                        wTemp > hTemp -> {
                            if (wTemp > ToolsVideoConstant.VIDEO_MAX_RESOLUTION_MP4VISUAL) {
                                widthOut = ToolsVideoConstant.VIDEO_MAX_RESOLUTION_MP4VISUAL
                                heightOut = (hTemp * (ToolsVideoConstant.VIDEO_MAX_RESOLUTION_MP4VISUAL.toFloat() / wTemp)).toInt()
                                if (heightOut % 2 != 0) {
                                    heightOut -= 1
                                }
                            } else {
                                widthOut = wTemp
                                heightOut = hTemp
                            }
                        }
                        hTemp > ToolsVideoConstant.VIDEO_MAX_RESOLUTION_MP4VISUAL -> {
                            heightOut = ToolsVideoConstant.VIDEO_MAX_RESOLUTION_MP4VISUAL
                            widthOut = (wTemp * (ToolsVideoConstant.VIDEO_MAX_RESOLUTION_MP4VISUAL.toFloat() / hTemp)).toInt()
                            if (widthOut % 2 != 0) {
                                widthOut -= 1
                            }
                        }
                        else -> {
                            widthOut = wTemp
                            heightOut = hTemp
                        }
                    }

                    if(widthOut==wTemp){
                        onContinue.invoke(haveAudio,false,wTemp,hTemp)
                    }else{
                        onContinue.invoke(haveAudio,true,widthOut,heightOut)
                    }
                } else {
                    onFailed.invoke()
                }
            }catch (e:Exception){
                onFailed.invoke()
            }
        }

        /**
         * RequestWindowFeature must run before the dialog's content is set, so call this before
         * setContentView. The window background becomes mylibsutil_bg_null, and a dialog without a
         * window keeps its background.
         */
        fun setBgDialogTransparent(dialog: Dialog) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val window = dialog.window
            if(window != null){
                window.setBackgroundDrawableResource(R.drawable.mylibsutil_bg_null)
            }
        }
    }

}
