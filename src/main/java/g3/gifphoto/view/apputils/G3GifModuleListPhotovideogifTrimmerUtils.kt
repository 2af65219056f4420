package g3.gifphoto.view.apputils

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri

object G3GifModuleListPhotovideogifTrimmerUtils {
    /**
     * Length of the video in whole seconds.
     */
    fun getDuration(context: Context, uri: Uri): Long {
        return getDurationMiliseconds(context, uri) / 1000
    }

    /**
     * Length of the video in milliseconds, 0 when it can't be read.
     */
    fun getDurationMiliseconds(context: Context, uri: Uri): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0
        } catch (e: Exception) {
            0
        } finally {
            retriever.release()
        }
    }

    /**
     * The frame nearest to the given second, or null when none can be read.
     */
    fun getFrameBySec(context: Context, uri: Uri?, seconds: Long): Bitmap? {
        if (uri == null) return null
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            retriever.getFrameAtTime(seconds * 1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        } catch (e: Exception) {
            null
        } finally {
            retriever.release()
        }
    }
}
