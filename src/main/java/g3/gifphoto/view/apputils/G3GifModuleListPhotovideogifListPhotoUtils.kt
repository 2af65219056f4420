/*
 * Writes a bitmap to shared image storage and flattens image models into path strings. On Android
 * 10 and later the image is inserted through MediaStore under the relative path from
 * UIHomeConstantUtil.pathPhoto. On older versions it is written as a plain File in that same
 * folder. In both cases the bitmap is compressed into the open stream and pathSuccess is invoked;
 * the path it receives is the absolute file path only on the older branch and an empty string on
 * the MediaStore branch.
 */
package g3.gifphoto.view.apputils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

import g3.gifphoto.view.entities.G3GifModuleListPhotovideogifMyImageModel

import java.io.File
import java.io.IOException
import java.io.OutputStream

open class G3GifModuleListPhotovideogifListPhotoUtils {
    @Throws(IOException::class)
    fun saveImageToStorage(
        context: Context,
        bitmap: Bitmap,
        filename: String,
        mimeType: String,
        mediaContentUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        pathSuccess: (String?) -> Unit
    ) {
        val imageOutStream: OutputStream
        var path = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, filename)
                put(MediaStore.Images.Media.MIME_TYPE, mimeType)
                put(
                    MediaStore.Images.Media.RELATIVE_PATH,
                    UIHomeConstantUtil.pathPhoto
                )
            }

            context.contentResolver.also { resolver ->
                val imageUri = context.contentResolver.insert(
                    mediaContentUri,
                    values
                ) ?: return
                // A null URI from insert or a null stream returns from saveImageToStorage itself,
                // since also is inline, so pathSuccess is never called.
                imageOutStream = resolver.openOutputStream(imageUri) ?: return
            }
        } else {
            val imagesDir = UIHomeConstantUtil.pathPhoto
            val image = File(imagesDir, filename)
            // The folder must already exist; otherwise outputStream throws FileNotFoundException,
            // which reaches the caller.
            imageOutStream = image.outputStream()
            path = image.absolutePath
        }

        imageOutStream.use {
            // Encodes PNG when mimeType says so, otherwise JPEG, at quality 100.
            bitmap.compress(
                if (mimeType.equals("image/png", ignoreCase = true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG,
                100,
                it
            )
            // Runs inside use, so it is called before the stream is closed.
            pathSuccess(path)
        }
    }

    /**
     * Models with a null pathImage are skipped, so the result can be shorter than the input; the
     * order is kept.
     */
    fun convertArrayModelToArrayString(list: ArrayList<G3GifModuleListPhotovideogifMyImageModel>): ArrayList<String> {
        val listString = arrayListOf<String>()
        list.forEach {
            it.pathImage?.let { it1 -> listString.add(it1) }
        }
        return listString
    }
}
