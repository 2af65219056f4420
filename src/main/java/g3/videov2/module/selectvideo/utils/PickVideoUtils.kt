/*
 * Static helpers for the video picker, kept on a companion object with no state of their own. Uri
 * handling runs through getPath, which turns file, document and content Uris into file paths and
 * sends every database lookup through getDataColumn. The other helpers each wrap one platform or
 * Glide call for files, media metadata, thumbnails, time text, dp units and view sizing.
 */
package g3.videov2.module.selectvideo.utils

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.res.Resources
import android.database.Cursor
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.io.File

class PickVideoUtils {

    companion object {

        /**
         * Read on each access from Resources.getSystem(), not from an app or Activity Resources.
         */
        val displayMetrics: DisplayMetrics
            get() = Resources.getSystem().displayMetrics

        fun requestFullScreen(activity: Activity) {
            // The flag is passed as both value and mask, so only the fullscreen bit changes.
            activity.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }

        fun showToast(context: Context, message: String) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }

        /**
         * The file path behind a content or file Uri; null when it cannot be found.
         */
        fun getPath(context: Context, uri: Uri): String? {
            if ("file".equals(uri.scheme, ignoreCase = true)) return uri.path
            // A document Uri returns from the when and never reaches the content query below; an
            // unmatched provider gives null. For external storage the part after the colon is
            // appended to the storage root: id "primary:DCIM/a.mp4" gives root + "/DCIM/a.mp4".
            // With no colon only root + "/" is returned.
            if (DocumentsContract.isDocumentUri(context, uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":")
                // A downloads id must be a plain number, otherwise getPath returns null; a media
                // id is looked up by _id among external videos only.
                return when (uri.authority) {
                    "com.android.externalstorage.documents" ->
                        "${android.os.Environment.getExternalStorageDirectory()}/${split.getOrElse(1) { "" }}"
                    "com.android.providers.downloads.documents" ->
                        getDataColumn(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), docId.toLongOrNull() ?: return null), null, null)
                    "com.android.providers.media.documents" ->
                        getDataColumn(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            "_id=?", arrayOf(split.getOrElse(1) { "" }))
                    else -> null
                }
            }
            // Any other content Uri is queried directly for its DATA column.
            if ("content".equals(uri.scheme, ignoreCase = true)) return getDataColumn(context, uri, null, null)
            return null
        }

        /**
         * Reads the DATA column of the first row; no row, no column or any exception gives null,
         * and the cursor is closed in every case.
         */
        private fun getDataColumn(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), selection, selectionArgs, null)
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor?.close()
            }
            return null
        }

        fun getNameFile(path: String): String {
            return File(path).name
        }

        /**
         * File.length gives 0 for a missing file, so 0 does not prove an empty file.
         */
        fun getSizeFile(path: String): Long {
            return File(path).length()
        }

        /**
         * In milliseconds; 0 when the file is missing or has no duration.
         */
        fun getMediaDuration(context: Context, file: File): Long {
            // The retriever is released in the inner finally; the outer catch turns any failure,
            // including setDataSource, into 0, as does a missing or non-numeric duration.
            if (!file.exists()) return 0
            return try {
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(context, Uri.fromFile(file))
                    val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    time?.toLongOrNull() ?: 0
                } finally {
                    retriever.release()
                }
            } catch (e: Exception) {
                0
            }
        }

        fun scanFileMedia(context: Context, path: String, onScanSuccess: (path: String?, uri: Uri?) -> Unit) {
            MediaScannerConnection.scanFile(context, arrayOf(path), null) { p, uri ->
                onScanSuccess.invoke(p, uri)
            }
        }

        fun showThumbVideo(context: Context, path: String, imageView: ImageView) {
            // frame(0) asks Glide's video decoder for the frame at time 0 as the thumbnail.
            Glide.with(context).load(path).apply(RequestOptions().frame(0)).into(imageView)
        }

        /**
         * Seconds as "mm:ss", or "hh:mm:ss" from one hour on.
         */
        fun convertLongDurationToText(totalSeconds: Int): String {
            // Minutes wrap within the hour and hours are not capped: 3725 gives "01:02:05", 125
            // gives "02:05".
            val hour = totalSeconds / 3600
            val minute = totalSeconds % 3600 / 60
            val second = totalSeconds % 60
            return if (hour > 0) String.format("%02d:%02d:%02d", hour, minute, second)
            else String.format("%02d:%02d", minute, second)
        }

        fun dpToPx(dp: Float, context: Context): Float {
            // Scales by display density: 10 dp at density 2.0 gives 20 px.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
        }

        fun resizeViewByPixel(view: View, width: Int, height: Int) {
            // Writing the params back makes the view lay out again; the view must already have
            // layout params.
            val params = view.layoutParams
            params.width = width
            params.height = height
            view.layoutParams = params
        }
    }
}
