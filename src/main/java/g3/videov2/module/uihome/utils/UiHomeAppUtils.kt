/*
 * Gathers helpers for the home UI module: MD5 hex hashing, screen and dp measurements, view
 * resizing, full-screen setup, duration text, Glide image loading, media duration reads, filtering
 * apps that are not yet installed, and file download and delete. The companion object holds the
 * only state, a shared instance created on first request. The other helpers keep no fields, so
 * they can be called in any order. The one exception is requestFullScreen, which must run before
 * the activity sets its content. getMediaDuration and getMusicDuration turn failures into 0, while
 * getGifDuration declares FileNotFoundException.
 */
package g3.videov2.module.uihome.utils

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
import android.widget.ImageView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.github.florent37.viewanimator.ViewAnimator

import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.ItemStickerHomeModel
import g3.videov2.module.uihome.entities.TopAppDataModel
import g3.videov2.module.uihome.entities.UIHomeDataModel

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Collections

import kotlin.math.roundToInt

open class UiHomeAppUtils {
    companion object{
        private var utilLib: UiHomeAppUtils? = null

        /**
         * The first call creates the instance and stores it in utilLib, and later calls return
         * that same object.
         */
        fun getInstance(): UiHomeAppUtils {

            if (utilLib == null) utilLib = UiHomeAppUtils()
            return utilLib as UiHomeAppUtils
        }

        const val HAWK_SETTING = "HAWK_SETTING"
        const val TAB_HOME = "TAB_HOME"
        const val TAB_DISCOVER_GIF = "TAB_DISCOVER_GIF"
        const val TAB_GALLERY = "TAB_GALLERY"
        /**
         * The value is TAB_ME, not TAB_SETTING, so any stored or compared key must match that
         * value.
         */
        const val TAB_SETTING = "TAB_ME"
    }

    /**
     * Returns the lowercase hex of the digest: the 16-byte MD5 result becomes 32 characters. If
     * MD5 is unavailable, the method returns an empty string instead of throwing.
     */
    open fun md5(s: String): String {
        try {
            // Create MD5 Hash
            val digest: MessageDigest = MessageDigest.getInstance("MD5")
            digest.update(s.toByteArray(Charsets.UTF_8))
            val messageDigest: ByteArray = digest.digest()

            // Create Hex String
            val hexString = StringBuffer()
            for (aMessageDigest in messageDigest) {
                // Masking with 0xFF stops sign extension, so each byte maps to a value from 0 to
                // 255, written as two hex digits.
                hexString.append(String.format("%02x", 0xFF and aMessageDigest.toInt()))
            }
            return hexString.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }


    /**
     * Reads the system Resources metrics on every access, so it needs no Context and is not tied
     * to any one activity's configuration.
     */
    val displayMetrics: DisplayMetrics
        get() {
            return Resources.getSystem().displayMetrics
        }

    /**
     * Fills a fresh DisplayMetrics from the activity's default display on each call, so a rotation
     * is picked up on the next call.
     */
    fun getScreenWidth(act: Activity): Int {
        val displaymetrics = DisplayMetrics()
        act.windowManager.defaultDisplay.getMetrics(displaymetrics)
        return displaymetrics.widthPixels
    }

    fun getScreenHeight(act: Activity): Int {
        val displaymetrics = DisplayMetrics()
        act.windowManager.defaultDisplay.getMetrics(displaymetrics)
        return displaymetrics.heightPixels
    }

    /**
     * applyDimension multiplies dp by the display density: at density 2.0, 8 dp gives 16 px. The
     * result stays a Float, so callers choose how to round it.
     */
    fun dpToPx( dp: Float,context: Context):Float{
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
    }

    /**
     * Thiết lập kích thước cho view cần resize
     * @param view view xử lý
     * @param width width mới (px)
     * @param height height mới (px)
     */
    fun resizeViewByPixel( view: View, width: Int, height: Int) {
        // The view must already have layout params, for example from being inflated into a parent.
        // Assigning them back through the setter makes the view request a new layout.
        val lp = view.getLayoutParams()
        lp.width = width
        lp.height = height
        view.layoutParams = lp
    }

    /**
     * Thiết lập độ rộng cho view cần resize
     * @param view view xử lý
     * @param width width mới (px)
     */
    fun resizeViewWidthByPixel( view: View, width: Int) {
        // Only the width changes, and the height in the existing params is kept.
        val lp = view.getLayoutParams()
        lp.width = width
        view.layoutParams = lp
    }




    /**
     * Thiết lập chiều cao cho view cần resize
     * @param view view xử lý
     * @param height height mới (px)
     */
    fun resizeViewHeightByPixel( view: View, height: Int) {
        // Only the height changes, and the width in the existing params is kept.
        val lp = view.getLayoutParams()
        lp.height = height
        view.layoutParams = lp
    }

    open fun requestFullScreen( ac: Activity) {
        // Android only accepts requestWindowFeature before the activity's content is set, so this
        // method must run before setContentView.
        ac.requestWindowFeature(Window.FEATURE_NO_TITLE)
        ac.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val mDecorView: View = ac.window.decorView
        hideSystemUI(mDecorView)
    }

    /**
     * The flags are assigned rather than OR-ed in, so any visibility flags set earlier on the
     * decor view are replaced.
     */
    open fun hideSystemUI(mDecorView: View) {
        // Lay the content out behind the status bar and hide the status bar.
        mDecorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    /**
     * Chuyển mili giây sang phút:giây (mm:ss), sống phút:giây (hh:mm:ss)
     * @param duration thời lượng cần chuyển (ms)
     * @return 00:01, 01:00, 01:05, 02:11, 10:00, 10:18
     */
    fun convertLongDurationToText(duration: Long): String {
        // 1 sec = 1000 millisecond
        if (duration < 1000) return "00:01"
        // Worked example: 3,725,000 ms gives 3725 s. The minutes are 3725 % 3600 / 60 = 2 and the
        // hours are 3725 / 3600 = 1. The seconds below are 3725 % 60 = 5, so the result is
        // "01:02:05". For 65,000 ms the hour is 0, so the result is "01:05".
        val iSecond = duration / 1000
        val iMinute = iSecond % 3600 / 60
        // Taking the remainder by 86400 first keeps the hour between 0 and 23, so whole days are
        // dropped from the text.
        val iHour = iSecond % 86400 / 3600
        var sHour = ""
        var sMinute = ""
        var sSecond = ""
        sHour = if (iHour < 10) "0" else ""
        sHour += iHour
        sMinute = if (iMinute < 10) "0" else ""
        sMinute += iMinute
        var iSecond2 = iSecond
        iSecond2 %= 60
        sSecond = if (iSecond2 < 10) "0" else ""
        sSecond += iSecond2
        return if (iHour > 0) "$sHour:$sMinute:$sSecond" else "$sMinute:$sSecond"
    }


    /**
     * Shrinks the view to 90% and back to full size over 100 ms, and does not change its clickable
     * state.
     */
    fun scaleWhenClick(view: View) {
        ViewAnimator.animate(view)
            .scale(1f, 0.9f, 1f)
            .accelerate()
            .duration(100)
            .start()
    }

    //Sử dụng Glide load ảnh gif vào un view
    fun showGif(context: Context, path: String, img: ImageView) {
        // A path that cannot be decoded as a GIF, or a load that fails, shows gallery_ic_no_image
        // instead.
        Glide.with(context)
            .asGif()
            .load(path)
            .error(R.drawable.gallery_ic_no_image)
            .into(img)
    }

    fun showPhoto(context: Context, path: String, img: ImageView) {
        Glide.with(context)
            .load(path)
            .error(R.drawable.gallery_ic_no_image)
            .into(img)
    }

    //Lấy thumb của video
    fun showThumbVideo(context: Context, path: String, img: ImageView) {
        // frame(0) asks Glide's video decoder for the frame at time 0, so the thumbnail is the
        // first frame. The no-image drawable covers three cases: loading, a null path and a failed
        // load.
        val requestOptions: RequestOptions = RequestOptions()
            .frame(0)
        Glide.with(context)
            .load(path)
            .apply(requestOptions)
            .placeholder(R.drawable.gallery_ic_no_image)
            .fallback(R.drawable.gallery_ic_no_image)
            .error(R.drawable.gallery_ic_no_image)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(img)
    }

    /**
     * Returns true when the file is already absent, so true means the path no longer exists.
     * Contrast deleteFile, which reports an absent file as a failure.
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
     * Any exception from parsing, such as for null input, gives null.
     */
    private fun asUri(uriOrString: String?): Uri? {
        try {
            return Uri.parse(uriOrString)
        } catch (ignore: java.lang.Exception) {
        }
        return null
    }

    fun getMediaDuration(context : Context,fileMedia: File): Long {
        return try {
            // A missing file returns 0 before any retriever is created.
            if (!fileMedia.exists()) return 0
            val mmr = MediaMetadataRetriever()
            val duration = try {
                mmr.setDataSource(context, asUri(fileMedia.absolutePath))
                mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            } finally {
                // The retriever is released in finally, so a failing setDataSource or extract does
                // not keep native resources.
                mmr.release()
            }
            // A missing or non-numeric duration string gives 0 ms, and any exception above also
            // ends in 0.
            duration?.toLongOrNull() ?: 0
        } catch (ex: java.lang.Exception) {
            0
        }
    }

    @Throws(FileNotFoundException::class)
    fun getGifDuration(fileGif: File): Int {
        // use closes the stream once decoding ends. The duration is in milliseconds as reported by
        // Movie.
        return FileInputStream(fileGif).use { Movie.decodeStream(it).duration() }
    }

    fun getMusicDuration (path: String) : Long{
        return try {
            val mp = MediaMetadataRetriever()
            try {
                mp.setDataSource(path)
                // The !! turns missing metadata into an exception, and the outer catch turns that
                // into 0.
                mp.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong() // in milliseconds
            } finally {
                mp.release()
            }
        }catch (e: Exception){0}
    }

    /**
     * Danh sách các app chưa đc cài => app hiển thị hot top của UITop
     *
     * @param listApp list app mới cài
     */
    fun getAppNotInstalled(context: Context, listApp: ArrayList<TopAppDataModel>?): ArrayList<TopAppDataModel> {
        // Keeps only the items whose package is not installed. With three apps and one missing,
        // the result holds that one app. If all three are installed, the whole input list is
        // shuffled in place and returned as a copy in its new order.
        val list = ArrayList<TopAppDataModel>()
        if (listApp == null || listApp.isEmpty()) return list
        for (item in listApp) {
            if (!isAppInstalled(context, item.topAppPackageName)) list.add(item)
        }

        if (list.isEmpty()) {
            list.clear()
            Collections.shuffle(listApp)
            list.addAll(listApp)
        }
        return list
    }

    /**
     * Danh sách các app đào từ config của module ui top
     */
    fun getUiHomeApp(context: Context, listApp: ArrayList<UIHomeDataModel>?): ArrayList<UIHomeDataModel> {
        // Makes a shallow copy: the new list can be changed without touching the input, but the
        // items themselves are shared. A null or empty input gives an empty list.
        val list = ArrayList<UIHomeDataModel>()
        if (listApp == null || listApp.isEmpty()) return list
        for (item in listApp) {
            list.add(item)
        }
        return list
    }

    /**
     * Danh sách các app đào từ config của module discover app
     */
    fun getDisCoverApp(context: Context, listApp: ArrayList<ItemStickerHomeModel>?): ArrayList<ItemStickerHomeModel> {
        // Makes a shallow copy in the same order, like getUiHomeApp. A null or empty input gives
        // an empty list.
        val list = ArrayList<ItemStickerHomeModel>()
        if (listApp == null || listApp.isEmpty()) return list
        for (item in listApp) {
            list.add(item)
        }
        return list
    }
    /**
     * Kiểm tra ứng dụng đã được cài đặt hay chưa
     *
     * @param context     Context
     * @param packageName packageName
     * @return Boolean
     */
    open fun isAppInstalled(context: Context, packageName: String?): Boolean {
        // A null or empty package name counts as not installed without asking the PackageManager.
        if (packageName == null || packageName.isEmpty()) return false
        return try {
            // getApplicationInfo throws NameNotFoundException for an unknown package, and that
            // exception is how this method detects a missing app.
            context.getPackageManager().getApplicationInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun downloadFile(urlDownload: String,folderToSave: String,fileName: String,onDownloadUpdateProgress: ((Int) -> Unit),onDownloadListener : OnDownloadListener) {
        // The start, pause and cancel listeners do nothing. Completion and errors reach the caller
        // only through onDownloadListener, and only progress goes through
        // onDownloadUpdateProgress.
        PRDownloader.download(urlDownload, folderToSave, fileName)
            .build()
            .setOnStartOrResumeListener {}
            .setOnPauseListener {}
            .setOnCancelListener {}
            .setOnProgressListener {
                // Worked example: 512 of 2048 bytes gives 0.25 × 100 = 25, passed on as the
                // rounded Int 25.
                val progressPercent: Float = (it.currentBytes.toFloat() / it.totalBytes) * 100f
                onDownloadUpdateProgress(progressPercent.roundToInt())
            }
            .start(onDownloadListener)
    }

    fun deleteFile(file: File, onDeleteSuccess: (() -> Unit), onDeleteFalse: (() -> Unit)) {
        // An absent file and a failed delete both call onDeleteFalse, so onDeleteSuccess means
        // this call removed the file.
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
}
