/*
 * Gathers media and layout helpers: companion functions read durations from media and GIF files
 * and remove folders through a shell process, while instance methods size grid items from the
 * screen width and format numbers. The duration readers return 1 instead of 0 when a file is
 * missing or its duration cannot be read. getWidthItemTrimPhoto combines getScreenWidth and
 * dpToPx, so it needs an Activity as its context.
 */
package g3.gifphoto.view.apputils

import android.app.Activity
import android.content.Context
import android.graphics.Movie
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Locale

class G3GifModuleListPhotovideogifAppFileUtils {
    companion object {
        /**
         * Any exception from parsing becomes null instead of being thrown.
         */
        private fun asUri(path: String): Uri? {
            return try {
                Uri.parse(path)
            } catch (e: Exception) {
                null
            }
        }

        @Throws(IOException::class)
        fun getMediaDuration(context: Context, fileMedia: File): Long {
            if (!fileMedia.exists()) {
                // A missing file reports 1, the same value as an unparseable duration.
                return 1
            }
            val retriever = MediaMetadataRetriever()
            val time = try {
                retriever.setDataSource(context, asUri(fileMedia.absolutePath))
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            } finally {
                retriever.release()
            }
            // The metadata is a millisecond count as text, e.g. "2500" gives 2500; text that is
            // not a number gives 1.
            return time!!.toLongOrNull() ?: 1
        }

        fun getGifDuration(fileGif : File) : Int{
            var timeMillis = 1
            try {
                // use closes the stream after decoding; any exception, including one from a null
                // Movie, keeps the default of 1.
                timeMillis = FileInputStream(fileGif).use { Movie.decodeStream(it).duration() }
            } catch (e: Exception) {
            }
            return timeMillis
        }

        fun deleteFolder(folder: File) {
            if (folder.exists()) {
                // pass the path as its own argument so spaces in it are not split
                val cmd = arrayOf("rm", "-rf", folder.absolutePath)
                val shProcess = Runtime.getRuntime().exec(cmd)
                // waitFor blocks the calling thread until rm exits, so the folder is already
                // removed when this returns; the exit code is not checked.
                shProcess.waitFor()
            }
        }
    }

    fun setWidthItemTrimPhoto(viewChild: View, width: Int) {
        viewChild.layoutParams.width = width
    }

    /**
     * Example: a 1080 px screen with 16 dp padding at density 3 (48 px) and 3 columns gives (1080
     * - 48) / 3 = 344 px, truncated by toInt; a context that is not an Activity throws
     * ClassCastException.
     */
    fun getWidthItemTrimPhoto(context: Context, column: Int, padding: Float) = ((getScreenWidth(context as Activity) - dpToPx(padding, context)) / column).toInt()

    fun dpToPx(dp: Float, context: Context): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
    }

    fun getScreenWidth(act: Activity): Int {
        // Fills a fresh DisplayMetrics from the window's default display and returns only its
        // pixel width.
        return DisplayMetrics().also { act.windowManager.defaultDisplay.getMetrics(it) }.widthPixels
    }

    fun convertNumberToString(number: Float, numberAfterDecimal: Int): String =
        "%,.0${numberAfterDecimal}f".format(Locale.US, number)

    fun convertValueFps(inPut: Int): Float {
        // Inputs 1 to 10 map to n / 10, 11 to 20 rise by 0.5 from 1.5 to 6; any other input,
        // including 0 or a negative, returns 1f, the same as 10.
        return when (inPut) {
            1 -> {
                0.1f
            }
            2 -> {
                0.2f
            }
            3 -> {
                0.3f
            }
            4 -> {
                0.4f
            }
            5 -> {
                0.5f
            }
            6 -> {
                0.6f
            }
            7 -> {
                0.7f
            }
            8 -> {
                0.8f
            }
            9 -> {
                0.9f
            }
            10 -> {
                1f
            }
            11 -> {
                1.5f
            }
            12 -> {
                2f
            }
            13 -> {
                2.5f
            }
            14 -> {
                3f
            }
            15 -> {
                3.5f
            }
            16 -> {
                4f
            }
            17 -> {
                4.5f
            }
            18 -> {
                5f
            }
            19 -> {
                5.5f
            }
            20 -> {
                6f
            }
            else -> 1f
        }
    }
}
