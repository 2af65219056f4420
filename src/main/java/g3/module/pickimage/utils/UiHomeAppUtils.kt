/*
 * Stateless helpers for screen metrics, dp conversion, view resizing, fullscreen windows, duration
 * text, file deletion and media durations. No method keeps state between calls, so each can be
 * used alone; the companion only holds string keys. requestFullScreen calls hideSystemUI, and both
 * are open so subclasses can change the fullscreen behaviour. The media duration readers catch
 * failures and return 0 instead of throwing, while getGifDuration lets a missing file propagate as
 * FileNotFoundException.
 */
package g3.module.pickimage.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Movie
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import com.github.florent37.viewanimator.ViewAnimator

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

open class UiHomeAppUtils {
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Uses the system resources, so the result ignores any per-context configuration.
     */
    fun getDisplayMetrics(): DisplayMetrics {
        return Resources.getSystem().displayMetrics
    }

    /**
     * Fills a fresh DisplayMetrics from the activity's default display and returns its pixel
     * width.
     */
    fun getScreenWidth(act: Activity): Int {
        val metrics = DisplayMetrics()
        act.windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels
    }

    fun getScreenHeight(act: Activity): Int {
        val metrics = DisplayMetrics()
        act.windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.heightPixels
    }

    /**
     * Scales by the context's screen density, for example 16dp at density 2.0 gives 32f pixels.
     */
    fun dpToPx(dp: Float, context: Context): Float {
        val displayMetrics = context.resources.displayMetrics
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp, displayMetrics
        )
    }

    /**
     * Edits the existing params and sets them back, so a view already laid out is resized. The
     * view must already have layout params, or this throws.
     */
    fun resizeViewByPixel(view: View, widthPx: Int, heightPx: Int) {
        val params: ViewGroup.LayoutParams = view.layoutParams
        params.width = widthPx
        params.height = heightPx
        view.layoutParams = params
    }

    fun resizeViewWidthByPixel(view: View, widthPx: Int) {
        val params = view.layoutParams
        params.width = widthPx
        // Assigning the params back makes the view request a new layout; only changing the field
        // would not.
        view.layoutParams = params
    }

    fun resizeViewHeightByPixel(view: View, heightPx: Int) {
        val params = view.layoutParams
        params.height = heightPx
        view.layoutParams = params
    }


    open fun requestFullScreen(ac: Activity) {
        // requestWindowFeature must run before the activity's content view is set, so this has to
        // be called early.
        ac.requestWindowFeature(Window.FEATURE_NO_TITLE)
        ac.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val mDecorView = ac.window.decorView
        hideSystemUI(mDecorView)
    }

    open fun hideSystemUI(mDecorView: View) {
        // Assignment replaces any earlier systemUiVisibility flags instead of adding to them.
        mDecorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }


    fun convertLongDurationToText(duration: Long): String {
        // Anything under one second, including zero or negative input, is shown as "00:01" rather
        // than "00:00".
        if (duration < 1000) {
            return "00:01"
        }
        val secondsTotal = duration / 1000
        val seconds = secondsTotal % 60
        val minutes = secondsTotal % 3600 / 60
        // Whole days are dropped by the remainder, so hours wrap at 24. Example: 3,725,000 ms is
        // 3725 s, giving 1 h 2 min 5 s and "01:02:05"; 65,000 ms gives "01:05".
        val hour = secondsTotal % 86400 / 3600
        val sHour = (if (hour < 10) "0" else "") + hour
        val sMinute = (if (minutes < 10) "0" else "") + minutes
        val sSecond = (if (seconds < 10) "0" else "") + seconds
        // The hour part is only shown when there is at least one full hour
        return if (hour > 0) {
            "$sHour:$sMinute:$sSecond"
        } else {
            "$sMinute:$sSecond"
        }
    }

    fun scaleWhenClick(view: View) {
        // Shrinks the view to 90% and back to full size in 100 ms.
        ViewAnimator.animate(view).scale(1f, 0.9f, 1f).accelerate().duration(100).start()
    }

    /**
     * A missing file counts as success, so false only comes from a failed delete of an existing
     * file.
     */
    fun removeFile(path: String): Boolean {
        val file = File(path)
        return if (file.exists()) {
            file.delete()
        } else {
            true
        }
    }

    /**
     * Returns null instead of throwing when parsing fails.
     */
    private fun asUri(path: String): Uri? {
        return try {
            Uri.parse(path)
        } catch (e: java.lang.Exception) {
            null
        }
    }

    /**
     * Returns 0 for a missing file, any exception, or absent or non-numeric metadata; finally
     * releases the retriever whether or not reading succeeded.
     */
    fun getMediaDuration(context: Context, fileMedia: File): Long {
        var result: Long = 0
        try {
            if (!fileMedia.exists()) {
                return result
            }

            val retriever = MediaMetadataRetriever()
            val time = try {
                retriever.setDataSource(context, asUri(fileMedia.absolutePath))
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            } finally {
                retriever.release()
            }
            return time?.toLongOrNull() ?: result
        } catch (e: java.lang.Exception) {
        }
        return result
    }

    /**
     * The stream is closed by use before duration() is read from the decoded Movie; the result is
     * in milliseconds.
     */
    @Throws(FileNotFoundException::class)
    fun getGifDuration(fileGif: File): Int {
        val gifStream: Movie =
            FileInputStream(fileGif).use { gifFileStream -> Movie.decodeStream(gifFileStream) }

        return gifStream.duration()
    }

    /**
     * Does not check that the path exists; any failure, including absent metadata making the
     * non-null assertion throw, is caught and gives 0.
     */
    fun getMusicDuration(path: String): Long {
        var result: Long = 0
        try {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(path)
                val time =
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
                result = time.toLong()
            } finally {
                retriever.release()
            }
        } catch (ex: Exception) {
        }
        return result
    }

    open fun isAppInstalled(context: Context, packageName: String?): Boolean {
        // Null or empty names return false without querying the package manager.
        if (packageName.isNullOrEmpty()) {
            return false
        }
        val pm = context.packageManager
        return try {
            // The lookup throws NameNotFoundException for an unknown package, which is mapped to
            // false.
            pm.getApplicationInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Exactly one callback runs; unlike removeFile, a missing file is reported through
     * onDeleteFalse.
     */
    fun deleteFile(file: File, onDeleteSuccess: () -> Unit, onDeleteFalse: () -> Unit) {
        if (file.exists()) {
            if (file.delete()) {
                onDeleteSuccess()
            } else {
                onDeleteFalse()
            }
        } else {
            onDeleteFalse()
        }
    }

    companion object {
        const val HAWK_SETTING = "HAWK_SETTING"
        const val TAB_HOME = "TAB_HOME"
        const val TAB_GALLERY = "TAB_GALLERY"
        const val TAB_TEMPLATE = "TAB_TEMPLATE"
    }
}
