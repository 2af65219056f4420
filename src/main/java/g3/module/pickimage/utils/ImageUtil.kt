/*
 * Turns picker Uris into file paths, turns decoded bitmaps upright by their EXIF orientation and
 * sizes views in pixels. getPath picks a route by Uri kind. File Uris give their path. Document
 * Uris of the external storage, downloads and media providers are resolved by their document id.
 * Anything else is looked up by the DATA column through queryData. The companion members need no
 * instance.
 */
package g3.module.pickimage.utils

import android.content.ContentUris
import android.content.Context
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.View

import androidx.exifinterface.media.ExifInterface

class ImageUtil {

    /**
     * File path of a content, document or file Uri. Throws when the Uri names no file.
     */
    fun getPath(context: Context, uri: Uri): String {
        // uri.path!! throws when a file Uri has no path.
        if ("file".equals(uri.scheme, ignoreCase = true)) return uri.path!!
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            when (uri.authority) {
                "com.android.externalstorage.documents" -> {
                    // Only the part after the colon is kept and joined to the primary external
                    // storage root, whatever the volume before it. An id without a colon throws.
                    val split = docId.split(":")
                    return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }
                "com.android.providers.downloads.documents" -> {
                    // Ids prefixed "raw:" already hold the path after the prefix.
                    if (docId.startsWith("raw:")) return docId.substring(4)
                    // A non-numeric id is queried on the document Uri itself, a numeric one on the
                    // public downloads table by that id.
                    val id = docId.toLongOrNull() ?: return queryData(context, uri, null, null)!!
                    val contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), id
                    )
                    return queryData(context, contentUri, null, null)!!
                }
                "com.android.providers.media.documents" -> {
                    val split = docId.split(":")
                    // The part before the colon picks the MediaStore table and the part after it
                    // is matched against _id. Any type other than video or audio uses images.
                    val contentUri = when (split[0]) {
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    }
                    return queryData(context, contentUri, "_id=?", arrayOf(split[1]))!!
                }
            }
        }
        // Content Uris and document Uris of other authorities end here. A missing DATA value
        // throws through !!.
        return queryData(context, uri, null, null)!!
    }

    private fun queryData(
        context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?
    ): String? {
        // The cursor is closed in finally, also when getColumnIndexOrThrow throws for a missing
        // column.
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(
                uri, arrayOf(MediaStore.MediaColumns.DATA), selection, selectionArgs, null
            )
            // Only the first row is read; a null cursor or no rows gives null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
            }
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * Turns the bitmap upright by the EXIF orientation of the file it was read from. A file
     * without EXIF, or one that can't be read, gives the bitmap back unchanged.
     */
    fun autoRotateBitmapNoHandle(bitmap: Bitmap, path: String): Bitmap {
        // An unreadable file or a missing tag falls back to normal, which returns the input bitmap
        // itself.
        val orientation = try {
            ExifInterface(path).getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
            )
        } catch (e: Exception) {
            ExifInterface.ORIENTATION_NORMAL
        }
        val matrix = Matrix()
        // Only the five listed orientations are applied; transpose and transverse return the
        // bitmap unchanged.
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.postScale(-1f, 1f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.postScale(1f, -1f)
            else -> return bitmap
        }
        // filter=true smooths the transformed pixels. A 90 or 270 rotation swaps the sides, so
        // 4000x3000 becomes 3000x4000. The source bitmap is left as it is.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    companion object {
        /**
         * Read from system resources on every access, so it describes the whole display rather
         * than an activity's own configuration.
         */
        val displayMetrics: DisplayMetrics
            get() = Resources.getSystem().displayMetrics

        /**
         * The view must already have layout params, e.g. from being inflated into a parent.
         * Reassigning them makes the view request a new layout.
         */
        fun resizeViewByPixel(view: View, widthPx: Int, heightPx: Int) {
            val params = view.layoutParams
            params.width = widthPx
            params.height = heightPx
            view.layoutParams = params
        }
    }
}
