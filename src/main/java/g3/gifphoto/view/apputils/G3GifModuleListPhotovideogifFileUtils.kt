package g3.gifphoto.view.apputils

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

/**
 * Turns a Uri the camera or a picker returned into a file path.
 */
class G3GifModuleListPhotovideogifFileUtils(private val context: Context) {

    /**
     * A file Uri gives its path; a content Uri its MediaStore DATA column when the row has one,
     * otherwise a copy of its bytes in the cache folder. Throws FileNotFoundException when the Uri
     * can't be opened.
     */
    @Throws(FileNotFoundException::class)
    fun getPath(uri: Uri?): String {
        if (uri == null) throw FileNotFoundException("no uri")
        if ("file".equals(uri.scheme, ignoreCase = true)) return uri.path!!
        try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
                ?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val path = cursor.getString(0)
                        if (!path.isNullOrEmpty() && File(path).exists()) return path
                    }
                }
        } catch (e: Exception) {
        }
        val input = context.contentResolver.openInputStream(uri)
            ?: throw FileNotFoundException(uri.toString())
        val name = (uri.lastPathSegment ?: "media").substringAfterLast('/')
        val out = File(context.cacheDir, "${System.currentTimeMillis()}_$name")
        input.use { src -> FileOutputStream(out).use { dst -> src.copyTo(dst) } }
        return out.absolutePath
    }
}
