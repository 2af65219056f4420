/*
 * Groups stateless helpers for the video editor: bitmap scaling and capture, paint setup, time and
 * size formatting, screen and view measuring, copying finished videos and GIFs into shared
 * storage, share and store intents, downloads, audio waveform drawing, GIF frame extraction and
 * blend-mode lookup. Beyond constants and a colour table it keeps no state of its own, and reads
 * its shared inputs at call time: the output size in Video.widthHeightVideo and the folder paths
 * in ConfigCameraG. The helpers delay, delayTime, getWidthHeightView, downloadFile and makeWave
 * report back through callbacks. checkIsUrlExist and getListBitmapFromUriGif block the calling
 * thread. Most share helpers call disableExposure before they pass a file URI to another app.
 */
package g3.videoeditor.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.provider.MediaStore
import android.provider.Telephony
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.webkit.MimeTypeMap
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.gifdecoder.StandardGifDecoder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader

import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videoeditor.Video

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale

import kotlin.math.roundToInt

import linc.com.amplituda.Amplituda
import linc.com.amplituda.AmplitudaResult
import linc.com.amplituda.exceptions.AmplitudaException
import linc.com.amplituda.exceptions.io.AmplitudaIOException

import mylibsutil.util.T
import mylibsutil.util.UtilLib

object AppUtil {
    /**
     * Store details URL prefix; the share helpers append the app's package name to build the link
     * placed in share text, and showDetailApp uses it as the web fallback.
     */
    const val BASE_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id="
    /** A new default paint, in property form. */
    val paintDefault: Paint
        /**
         * The getter of a property named paintDefault would compile to getPaintDefault(), which
         * would clash with the function below, so the JVM name is changed. Each read builds a
         * fresh Paint, so callers never share one instance.
         */
        @JvmName("newPaintDefault") get() = getPaintDefault()

    /**
     * Turns on anti-aliasing, bitmap filtering and dithering so that scaled bitmaps and drawn
     * shapes come out smooth.
     */
    fun getPaintDefault(): Paint {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.isDither = true
        return paint
    }

    /**
     * Does nothing for null or for a bitmap that is already recycled, so it can be called more
     * than once on the same bitmap.
     */
    fun releaseBitmap(bitmap: Bitmap?) {
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    }

    /**
     * Builds a new list with one scaled copy per input, in the same order. The source bitmaps are
     * not recycled, so the caller still owns and must release them.
     */
    fun scaleListBitmap(listBitmap: ArrayList<Bitmap>): ArrayList<Bitmap> {
        val result = ArrayList<Bitmap>()
        listBitmap.forEach {
            result.add(scaleBitmapToFit(it))
        }
        return result
    }

    /**
     * Draws the bitmap centred onto a new canvas the size of Video.widthHeightVideo and scales it
     * to cover the canvas, cropping whichever side overflows. For example, a 540x540 bitmap on
     * 1080x1920 gets dx=270 and dy=690, scaleX=2 and scaleY≈3.56, so it uses 3.56 and fills the
     * full height while cropping the width.
     */
    fun scaleBitmapToFit(bitmap: Bitmap): Bitmap {
        var bitmapResult: Bitmap
        try {
            bitmapResult = Bitmap.createBitmap(Video.widthHeightVideo.width, Video.widthHeightVideo.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmapResult)
            var dx: Float
            var dy: Float
            var matrix = Matrix()
            // The translation puts the bitmap's centre on the canvas centre, and the postScale
            // pivot below is that same centre point, so scaling keeps the image centred.
            dx = canvas.width / 2f - bitmap.width / 2f
            dy = canvas.height / 2f - bitmap.height / 2f
            matrix.setTranslate(dx, dy)

            val scale: Float
            val scaleX: Float = canvas.width.toFloat() / bitmap.width.toFloat()
            val scaleY: Float = canvas.height.toFloat() / bitmap.height.toFloat()
            // Taking the larger factor means cover rather than fit: no empty bands remain, at the
            // cost of cropping.
            scale = scaleX.coerceAtLeast(scaleY)
            matrix.postScale(scale, scale, dx + bitmap.width / 2f, dy + bitmap.height / 2f)

            canvas.drawBitmap(bitmap, matrix, getPaintDefault())
        } catch (e: OutOfMemoryError) {
            bitmapResult = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        }
        return bitmapResult
    }

    /**
     * Captures the view through its drawing cache. Focus, pressed state, the cache flag and the
     * cache background colour are changed so that the capture has a transparent background and no
     * highlight; the flag and the colour are restored afterwards.
     */
    fun getViewBitmap(v: View): Bitmap? {
        v.clearFocus()
        v.isPressed = false
        val willNotCache = v.willNotCacheDrawing()
        v.setWillNotCacheDrawing(false)
        val color = v.drawingCacheBackgroundColor
        v.drawingCacheBackgroundColor = 0x00000000
        // A cache built earlier with a non-transparent background colour is discarded, so that the
        // rebuild below uses the transparent colour.
        if (color != 0x00000000) v.destroyDrawingCache()
        v.buildDrawingCache()
        val cacheBitmap = v.drawingCache ?: return null
        // The cache is copied before destroyDrawingCache releases it, so the returned bitmap stays
        // valid after the cache is gone.
        val bitmap = Bitmap.createBitmap(cacheBitmap)
        v.destroyDrawingCache()
        v.setWillNotCacheDrawing(willNotCache)
        v.drawingCacheBackgroundColor = color
        return bitmap
    }

    /**
     * Changes the given instance in place and returns it for chaining. Colour, style and other
     * settings are left as they were.
     */
    fun resetPaint(paint: Paint): Paint {
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.isDither = true
        return paint
    }

    /**
     * Formats as mm:ss. Minutes are taken modulo 60, so hours are dropped: 65,500 ms gives 1 min 5
     * s, shown as "01:05", and 3,661,000 ms also shows "01:01". Anything under one second gives
     * "00:00".
     */
    fun formatSeconds(millisSeconds: Long): String {
        if (millisSeconds < 1000) {
            return "00:00"
        }
        val secs: Long = (millisSeconds / 1000) % 60
        val mins: Long = (millisSeconds / (1000 * 60)) % 60
        return StringBuilder().run {
            append(
                when (mins) {
                    0L -> {
                        "00"
                    }
                    in 1..9 -> "0$mins"
                    else -> "$mins"
                }
            )
            append(":")
            append(
                when (secs) {
                    0L -> "00"
                    in 1..9 -> "0$secs"
                    else -> "$secs"
                }
            )
            toString()
        }
    }

    /**
     * Converts using the display density; for example, 16dp at density 2.0 gives 32px.
     */
    fun dpToPx(dp: Float, context: Context): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        )
    }

    /**
     * Posts to the Looper of the calling thread. On a thread without a Looper nothing is posted
     * and onSuccess never runs.
     */
    fun delay(time: Long, onSuccess: () -> Unit) {
        Looper.myLooper()?.let { looper ->
            Handler(looper).postDelayed({ onSuccess.invoke() }, time)
        }

    }

    /**
     * Uses 24-hour HH with the device's default locale and time zone. A new formatter is made on
     * each call, so no SimpleDateFormat instance is shared between threads.
     */
    fun getData_yyyy_MM_dd_hh_mm_ss(time: Long): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = Date(time)
        return sdf.format(date)
    }

    /**
     * message is a string resource id, not text.
     */
    fun toast(message: Int, context: Context) {
        Toast.makeText(context, context.resources.getString(message), Toast.LENGTH_SHORT).show()
    }
    /**
     * Sends a file URI to the media scanner broadcast so the file shows up in media queries.
     */
    fun scanMedia(context:Context,path:String) {
        val file =  File(path)
        val uri = Uri.fromFile(file)
        val scanFileIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
        context.sendBroadcast(scanFileIntent)
    }

    /**
     * Copies a finished video into the app's gallery folder and returns the path it would have
     * there as a plain file path. The name is Video_ followed by the current time in milliseconds,
     * so two calls in the same millisecond produce the same name.
     */
    fun copyToPublic(pathCurrent: String, context: Context): String {
        Log.d("copyToPublic","pathCurrent = $pathCurrent")
        val fileName = "Video_" + System.currentTimeMillis() + ".mp4"
        if (Build.VERSION.SDK_INT >= 29) {
            // MediaStore expects RELATIVE_PATH to be relative to the storage root, so the external
            // storage root and its slash are stripped from the configured absolute folder.
            val pathMedia = ConfigCameraG.fullPathFolderGalleryApp.removePrefix("${Environment.getExternalStorageDirectory().absolutePath}/")
            Log.e("TAG", " pathMedia ${pathMedia}")
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                put(MediaStore.Images.Media.MIME_TYPE, "video/mp4")
                put(MediaStore.Images.Media.RELATIVE_PATH, pathMedia)
            }
            Log.d("copyToPublic","values.RELATIVE_PATH = ${values.getAsString(MediaStore.Images.Media.RELATIVE_PATH)}")
            val resolver = context.contentResolver
            // The insert creates the MediaStore row first. The bytes are then streamed into the
            // output stream opened on that row, and a null uri or stream throws on the !! below.
            val uri = context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
            (if (uri != null) resolver.openOutputStream(uri) else null)!!.use { output ->
                Log.d("copyToPublic","Public to = ${uri!!.path!!}")
                FileInputStream(pathCurrent).use { input ->
                    input.copyTo(output)
                }
            }
        } else {
            // Below API 29 the file is copied straight to the folder path. Kotlin's copyTo does
            // not overwrite, so it throws if the target already exists.
            File(pathCurrent).copyTo(File("${ConfigCameraG.fullPathFolderGalleryApp}/$fileName"))
            Log.d("copyToPublic","Public to = ${ConfigCameraG.fullPathFolderGalleryApp}/$fileName")
        }
        // The same absolute path is returned on both branches; on API 29+ it is computed from the
        // folder and name, not read back from the inserted uri.
        return "${ConfigCameraG.fullPathFolderGalleryApp}/$fileName"
    }

    /**
     * On API 30+ returns the window width minus the left and right system-bar insets, whether or
     * not the bars are visible at the moment; for example, 1080 bounds with 0 side insets gives
     * 1080.
     */
    fun getWidthScreen(activity: Activity): Int {
        val width = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            val insets =
                windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            windowMetrics.bounds.width() - insets.left - insets.right
        } else {
            // Android 10 (API level 29) or lower: use the default display metrics.
            val displayMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            displayMetrics.widthPixels
        }
        return width
    }

    /**
     * Same approach as getWidthScreen, but subtracts the top and bottom insets, so the status and
     * navigation bar heights are excluded on API 30+.
     */
    fun getHeightScreen(activity: Activity): Int {
        val height: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            val insets =
                windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            windowMetrics.bounds.height() - insets.top - insets.bottom
        } else {
            // Android 10 (API level 29) or lower: use the default display metrics.
            val displayMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            displayMetrics.heightPixels
        }
        return height
    }

    /**
     * The view's size is only known after layout. The listener removes itself before calling back,
     * so onView runs once, after the next global layout pass.
     */
    fun getWidthHeightView(view: View, onView: (width: Int, height: Int) -> Unit) {
        view.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                onView.invoke(view.width, view.height)
            }
        })
    }
    /**
     * Same as delay with the parameters in the other order: it only posts when the calling thread
     * has a Looper.
     */
    fun delayTime(success: () -> Unit, time: Long) {
        Looper.myLooper()?.let { looper ->
            Handler(looper).postDelayed({ success.invoke() }, time)
        }
    }

    /**
     * Starts a PRDownloader request into folderToSave/fileName. Start, pause and cancel events are
     * ignored; progress is turned into a whole percent, and completion and errors go to
     * onDownloadListener.
     */
    fun downloadFile(urlDownload: String,folderToSave: String,fileName: String,onDownloadUpdateProgress:(percent:Int)->Unit,onDownloadListener: OnDownloadListener) {
        PRDownloader.download(
            urlDownload,
            folderToSave,
            fileName
        )
            .build()
            .setOnStartOrResumeListener {
            }
            .setOnPauseListener { }
            .setOnCancelListener { }
            .setOnProgressListener { progress ->
                val progressPercent: Int =
                    (progress.currentBytes.toFloat() / progress.totalBytes * 100).roundToInt()
                onDownloadUpdateProgress.invoke(progressPercent)
            }
            .start(onDownloadListener)
    }

    /**
     * Sends the file with app-promotion text to one target package through a chooser. Any
     * exception, including no activity being able to handle the intent, is caught and the
     * errorSocial string is shown instead.
     */
    fun shareSocial(activity: Activity, pathShare: String, packageSocial: String, titleSocial: String, errorSocial: Int) {
        disableExposure()
        try {
            val linkAppOnStorePlay = "${BASE_GOOGLE_PLAY + activity.packageName}"
            val shareBody = "${activity.resources.getString(R.string.save_done_message_share_app)} $linkAppOnStorePlay"
            val targetedShare = Intent()
            val file = File(pathShare)
            val mime = MimeTypeMap.getSingleton()
            // The MIME type comes from the text after the last dot. With no dot, lastIndexOf gives
            // -1, so the whole name is used and the lookup may return null.
            var type = mime.getMimeTypeFromExtension(file.name.substring(file.name.lastIndexOf(".") + 1))


            // Any path containing ".mp3", even in a folder name, forces the audio wildcard type.
            if (pathShare.contains(".mp3")) {
                type = "audio/*"
            }

            targetedShare.action = Intent.ACTION_SEND
            targetedShare.type = type
            targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
            targetedShare.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.main_name_app))
            targetedShare.putExtra(Intent.EXTRA_TEXT, shareBody)
            targetedShare.setPackage(packageSocial)
            activity.startActivity(Intent.createChooser(targetedShare, titleSocial))
        } catch (e: Exception) {
            e.printStackTrace()
            T.show(activity.getString(errorSocial))
        }
    }

    /**
     * Each of these wrappers only fills in the target package, the chooser title and the error
     * string for shareSocial.
     */
    fun shareFacebook(activity: Activity, pathShare: String) {
        shareSocial(activity, pathShare, "com.facebook.katana", "Share to Facebook", R.string.mp_error_share_fb)
    }

    fun shareInstagram(activity: Activity, pathShare: String) {
        shareSocial(activity, pathShare, "com.instagram.android", "Share to Instagram", R.string.mp_error_share_instagram)
    }

    fun shareTwitter(activity: Activity, pathShare: String) {
        shareSocial(activity, pathShare, "com.twitter.android", "Share to Twitter", R.string.mp_error_share_twitter)
    }

    fun shareFbMessages(activity: Activity, pathShare: String) {
        shareSocial(activity, pathShare, "com.facebook.orca", "Share to Facebook Messenger", R.string.mp_error_share_fb_mes)
    }

    fun sharePinterest(activity: Activity, pathShare: String) {
        shareSocial(activity, pathShare, "com.pinterest", "Share to Pinterest", R.string.mp_error_pinterest)
    }

    /**
     * Shares a file with the video-share message and a store link, letting the user choose any
     * app.
     */
    fun shareMore(activity: Activity, path: String) {
        disableExposure()
        val linkAppOnStorePlay = BASE_GOOGLE_PLAY + "${activity.packageName}"
        val message = "${activity.resources.getString(R.string.message_share_video)} $linkAppOnStorePlay"
        shareImageAndText(activity, path, activity.getString(R.string.main_name_app), message)
    }

    /**
     * Opens a chooser only if some activity resolves the send intent; otherwise it opens this
     * app's store page. Exceptions are swallowed without any message, and this method does not
     * call disableExposure itself.
     */
    fun shareImageAndText(mContext: Context, pathShare: String, subject: String?, text: String?) { // Open dialog list share
        try {
            val file = File(pathShare)
            val mime = MimeTypeMap.getSingleton()
            var type = mime.getMimeTypeFromExtension(file.name.substring(file.name.lastIndexOf(".") + 1))
            if (pathShare.contains(".mp3")) {
                type = "audio/*"
            }
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.type = type
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            shareIntent.putExtra(Intent.EXTRA_TEXT, text)

            val resInfo: List<ResolveInfo> = mContext.packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)
            if (resInfo.isNotEmpty()) {
                mContext.startActivity(Intent.createChooser(shareIntent, "" + mContext.resources.getString(R.string.mp_title_share_file)))
            } else {
                val package_name = mContext.packageName
                showDetailApp(mContext, package_name)
            }
        } catch (e: Exception) {
        }
    }
    /**
     * Shares text only: the app-share message and the store link, with no attachment.
     */
    fun shareMore(activity: Activity) {
        val linkAppOnStorePlay = BASE_GOOGLE_PLAY + "${activity.packageName}"
        val message = "${activity.resources.getString(R.string.message_share_app)} $linkAppOnStorePlay"
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/html"
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message)
        activity.startActivity(Intent.createChooser(sharingIntent, activity.resources.getString(R.string.mp_title_share_file)))
    }

    /**
     * The platform returns null when there is no default SMS app; setPackage(null) then leaves the
     * intent open to any app.
     */
    private fun getDefaultSmsPackage(context: Context): String? {
        return Telephony.Sms.getDefaultSmsPackage(context)
    }

    fun disableExposure() {
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                m.invoke(null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun shareSMS(activity: Activity, path: String?) {
        disableExposure()
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.setPackage(getDefaultSmsPackage(activity))
            val appName = activity.getString(R.string.main_name_app)
            val linkAppOnStorePlay = BASE_GOOGLE_PLAY + "${activity.packageName}"
            // The same text goes in the sms_body extra and in EXTRA_TEXT, so both messaging apps
            // and generic receivers get it.
            intent.putExtra("sms_body", "Created by $appName :$linkAppOnStorePlay")
            intent.putExtra(Intent.EXTRA_TEXT, "Created by $appName :$linkAppOnStorePlay")
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
            intent.type = "image/*"
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(Intent.createChooser(intent, "Share photo to SMS"))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            T.show(activity.getString(R.string.mp_error_share_sms))
        }
    }

    /**
     * Same flow as shareSMS, but aimed at a fixed target package with its own error string.
     */
    fun shareGooglePlus(activity: Activity, path: String?) {
        disableExposure()
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.setPackage("com.google.android.apps.plus")
            val appName = activity.getString(R.string.main_name_app)
            val linkAppOnStorePlay = BASE_GOOGLE_PLAY + "${activity.packageName}"
            intent.putExtra(Intent.EXTRA_TEXT, "Created by $appName :$linkAppOnStorePlay")
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
            intent.type = "image/*"
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(Intent.createChooser(intent, "Share photo to Google+"))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            T.show(activity.getString(R.string.mp_error_share_google_plus))
        }
    }

    /**
     * Tries the market: scheme first; if nothing handles it, the exception sends the user to the
     * web store URL instead. An error from that second start is not caught.
     */
    fun showDetailApp(mActivity: Context, package_name: String) {
        try {
            mActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$package_name")))
        } catch (e: Exception) {
            mActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(BASE_GOOGLE_PLAY + package_name)))
        }
    }
    /**
     * Opens a mail composer in a fixed mail app package with recipient, subject and body filled
     * in. If that app is missing, the failure is caught and a notice is shown.
     */
    fun feedBack(context: Context, mailTo: String, subjectPackage: String, text: String) {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mailTo))
            intent.putExtra(Intent.EXTRA_SUBJECT, subjectPackage)
            intent.putExtra(Intent.EXTRA_TEXT, text)
            intent.type = "message/rfc822"
            intent.setPackage("com.google.android.gm")
            context.startActivity(intent)
        } catch (e: Exception) {
            T.show(R.string.txt_not_email_send)
            e.printStackTrace()
        }
    }
    /**
     * Matches by substring, ignoring case, in the order written, so the first keyword found wins:
     * "screen_add" gives SCREEN. Text with no keyword falls back to OVERLAY.
     */
    fun getModeRaw(mode: String): PorterDuff.Mode {
        return if (mode.uppercase(Locale.ROOT).contains("SCREEN".uppercase(Locale.ROOT)))
            PorterDuff.Mode.SCREEN
        else if (mode.uppercase(Locale.ROOT).contains("LIGHTEN".uppercase(Locale.ROOT)))
            PorterDuff.Mode.LIGHTEN
        else if (mode.uppercase(Locale.ROOT).contains("OVERLAY".uppercase(Locale.ROOT)))
            PorterDuff.Mode.OVERLAY
        else if (mode.uppercase(Locale.ROOT).contains("DARKEN".uppercase(Locale.ROOT)))
            PorterDuff.Mode.DARKEN
        else if (mode.uppercase(Locale.ROOT).contains("ADD".uppercase(Locale.ROOT)))
            PorterDuff.Mode.ADD
        else if (mode.uppercase(Locale.ROOT).contains("MULTIPLY".uppercase(Locale.ROOT)))
            PorterDuff.Mode.MULTIPLY
        else
            PorterDuff.Mode.OVERLAY

    }
    /**
     * Makes a blocking network request, so it must not run on the main thread, where Android
     * throws for network use. Only HTTP 200 counts as present; 204 or 404, for example, return
     * false.
     */
    @Throws(IOException::class)
    fun checkIsUrlExist(urlParam: String): Boolean {
        val url = URL(urlParam)
        val huc: HttpURLConnection = url.openConnection() as HttpURLConnection
        // The connection is closed in finally, even when reading the response code throws; that
        // exception still reaches the caller.
        val responseCode: Int = try { huc.getResponseCode() } finally { huc.disconnect() }
        return if (responseCode == HttpURLConnection.HTTP_OK) {
            true
        } else  {
            false
        }
    }
    /**
     * Hides only direct children with GONE, so they take no layout space; deeper descendants keep
     * their own visibility. Null does nothing.
     */
    fun hideAllChildInLayout(viewGroup: ViewGroup?) {
        viewGroup?.let {
            val count = viewGroup.childCount
            for (i in 0 until count) {
                viewGroup.getChildAt(i).visibility = View.GONE
            }
        }
    }

    /**
     * Draws an audio waveform bitmap that is withOneAmplituda pixels wide per second of audio and
     * heightBitmap tall, passing it to onSuccess. A missing file, a zero width or a processing
     * error calls onFail instead.
     */
    fun makeWave(pathFile: String, withOneAmplituda: Int, heightBitmap: Int, activity: Activity, onSuccess: (bitmap: Bitmap) -> Unit, onFail: () -> Unit) {
        if (!File(pathFile).exists()) {
            onFail.invoke()
            return
        }
        val amplituda = Amplituda(activity)
        val widthOneColumn = 4f
        // Asks Amplituda for one sample per 4 px; for example, withOneAmplituda 100 gives 25
        // samples per second.
        val totalWaveInSecond = (withOneAmplituda / widthOneColumn).toInt()
        Log.d("makeWave","amplituda totalWaveInSecond = ${totalWaveInSecond}")
        try {
            amplituda.processAudio(pathFile).compress(totalWaveInSecond).get({ result: AmplitudaResult<String> ->
                val amplitudesData: List<Int> = result.amplitudesAsList()
                val duration = result.getAudioDuration(AmplitudaResult.DurationUnit.SECONDS)
                // Duration is whole seconds, so audio shorter than one second gives width 0 and
                // ends in onFail; 12 s at 100 px per second gives a 1200 px bitmap.
                val widthBitmap = withOneAmplituda * duration
                if (widthBitmap <= 0) {
                    onFail.invoke()
                    return@get
                }
                val bitmap = Bitmap.createBitmap(widthBitmap.toInt(), heightBitmap, Bitmap.Config.ARGB_8888)
                Log.d("makeWave","amplituda withOneAmplituda = ${withOneAmplituda}")
                Log.d("makeWave","amplituda totalWaveInSecond = ${totalWaveInSecond}")
                Log.d("makeWave","amplituda amplitudesData = ${amplitudesData}")
                Log.d("makeWave","amplituda amplitudesData.size = ${amplitudesData.size}")
                Log.d("makeWave","amplituda duration = ${duration}")
                Log.d("makeWave","amplituda widthBitmap = ${widthBitmap}")

                // With no samples, the blank transparent bitmap still counts as success.
                if (amplitudesData.size == 0) {
                    onSuccess.invoke(bitmap)
                } else {
                    val canvas = Canvas(bitmap)
                    val paint = Paint()
                    paint.isAntiAlias = true
                    paint.color = Color.parseColor("#BED7F5")
                    val canvasHeight = canvas.height
                    val maxValue = Collections.max(amplitudesData)
                    Log.d("makeWave","amplituda maxAmplituda = ${maxValue}")
                    // Spreads the bars evenly over the real bitmap width. This local value
                    // replaces the fixed 4 px used above for the sample rate.
                    val widthOneColumn = widthBitmap.toFloat() / amplitudesData.size.toFloat()
                    var reminderWidth = 0f
                    amplitudesData.forEachIndexed { index, v ->
                        val amplituda = (v * canvasHeight).toFloat() / maxValue.toFloat()
                        val top = (canvas.height / 2f) - (amplituda / 2f)
                        val rect = RectF()
                        rect.left = reminderWidth
                        rect.top = top
                        // Each bar covers 90% of its slot, leaving a 10% gap before the next one.
                        rect.right = (widthOneColumn * 0.9f) + reminderWidth
                        rect.bottom = top + amplituda
                        canvas.drawRect(rect, paint)
                        reminderWidth += widthOneColumn
                    }
                    // A centre line across the full width keeps silent stretches visible.
                    canvas.drawLine(
                        0f, canvas.height / 2f, canvas.width.toFloat(), canvas.height / 2f, paint
                    )
                    onSuccess.invoke(bitmap)
                }
            }, { e: AmplitudaException ->
                if (e is AmplitudaIOException) {
                    Log.e("makeWave","makeWave exception = ${e}")
                }
                onFail.invoke()
            })
        } catch (e: ArithmeticException) {
            Log.e("makeWave","makeWave arithmeticException = ${e}")
            onFail.invoke()
        }

    }

    /**
     * Loads a GIF and expands it into a frame list timed for 30 fps playback. Glide's
     * submit().get() blocks until the GIF loads, so the caller must be off the main thread.
     */
    fun getListBitmapFromUriGif(link: String,context: Context): ArrayList<Bitmap> {
        val listBitmap = ArrayList<Bitmap>()
        val gif : GifDrawable = Glide.with(context).asGif().load(link)
            .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).submit().get() as GifDrawable
        val state = gif.constantState as Drawable.ConstantState
        // The decoder is not exposed publicly, so reflection reads Glide's internal frameLoader
        // and gifDecoder fields; if those field names change, this throws.
        val field = state::class.java.getDeclaredField("frameLoader")
        field.isAccessible = true
        val frameLoader = field[state]
        val fieldDecoder = frameLoader::class.java.getDeclaredField("gifDecoder")
        fieldDecoder.isAccessible = true
        val gifDecoder: StandardGifDecoder = fieldDecoder[frameLoader] as StandardGifDecoder
        val time = gifDecoder.frameCount
        for (f in 0 until time) {
            val delay = gifDecoder.nextDelay
            // A null frame stops the loop early and returns the frames gathered so far.
            val bitmap = gifDecoder.nextFrame ?: break
            // Repeat each frame to match its delay at 30 fps
            val step: Int = (delay / (1000 / 30f)).toInt()
            if (step == 0) {
                listBitmap.add(bitmap)
            } else {
                for (i in 0 until step) {
                    listBitmap.add(bitmap)
                }
            }
            gifDecoder.advance()
        }
        return listBitmap
    }

    /**
     * Reads frames saved as 0.ext, 1.ext and so on, for indexes 0 up to and including the number
     * of entries in the folder. Names that are missing or cannot be decoded are skipped, so gaps
     * simply shrink the list.
     */
    fun loadAllPhoto(pathFolder: String, typePhoto: String): ArrayList<Bitmap> {
        Log.d("loadAllPhoto", "pathFolder = $pathFolder")
        var listBitmap = ArrayList<Bitmap>()
        val folder = File(pathFolder)
        if (folder.isDirectory) {
            val listFile = folder.listFiles()
            listFile?.let { listFileSize ->
                val size = listFile.size
                for (i in 0..size) {
                    val pathFile = pathFolder + "/$i" + ".$typePhoto"
                    Log.d("loadAllPhoto", "pathFile = $pathFile")
                    val bitmap = BitmapFactory.decodeFile(pathFile)
                    bitmap?.let {
                        listBitmap.add(bitmap)
                    }
                }
            }
        }
        return listBitmap
    }
    /**
     * Works like getModeRaw but in a different order, with no DARKEN case, and with SRC_OVER as
     * the default; so "darken" gives SRC_OVER here but DARKEN in getModeRaw.
     */
    fun getModeDraw(modeDraw: String): PorterDuff.Mode {
        return if (modeDraw.uppercase(Locale.ROOT).contains("SCREEN")) {
            PorterDuff.Mode.SCREEN
        } else if (modeDraw.uppercase(Locale.ROOT).contains("OVERLAY")) {
            PorterDuff.Mode.OVERLAY
        } else if (modeDraw.uppercase(Locale.ROOT).contains("MULTIPLY")) {
            PorterDuff.Mode.MULTIPLY
        } else if (modeDraw.uppercase(Locale.ROOT).contains("LIGHTEN")) {
            PorterDuff.Mode.LIGHTEN
        }
        else if (modeDraw.uppercase(Locale.ROOT).contains("ADD")) {
            PorterDuff.Mode.ADD
        } else {
            PorterDuff.Mode.SRC_OVER
        }
    }

    /**
     * Logcat cuts off long entries, so the text is logged in 4000-character pieces through
     * recursion; for example, 9000 characters become 4000, 4000 and 1000.
     */
    fun largeLog(tag: String?, content: String) {
        if (content.length > 4000) {
            Log.d(tag, content.substring(0, 4000))
            largeLog(tag, content.substring(4000))
        } else {
            Log.d(tag, content)
        }
    }
    /**
     * Returns the text after the last dot in the whole path: "/x/clip.mp4" gives "mp4". A path
     * with no dot, or an empty path, gives null. A dot only in a folder name returns the text from
     * that dot onward.
     */
    fun getFormatOfFile(path: String): String? {
        if (path.isNotEmpty()) {
            val listSplitFormat = path.split(".")
            if (listSplitFormat.size < 2) {
                Log.e("getFormatOfFile", "getFormatOfFile fail")
                return null
            }
            return listSplitFormat[listSplitFormat.size - 1]
        }
        return null
    }
    /**
     * Takes the last "/" segment and needs exactly one dot in it: "clip.mp4" gives "clip", while
     * "clip.final.mp4" and "clip" give null.
     */
    fun getNameOfFile(path: String): String? {
        if (path.isNotEmpty()) {
            val listSplit = path.split("/")
            val path = if (listSplit.isNotEmpty()) listSplit[listSplit.size - 1] else path
            val listSplitFormat = path.split(".")
            if (listSplitFormat.size != 2) {
                Log.e("getNameOfFile", "getNameOfFile fail")
                return null
            }
            return listSplitFormat[0]
        }
        return null
    }
    /**
     * Builds folder/<md5 of input path>.<format>, where formatParam overrides the input's own
     * extension. If no format can be found, the result is an empty string, which callers must
     * check for.
     */
    fun getFullPath(pathFolder: String, pathFileInput: String, formatParam: String = ""): String {
        val formatCurrent = getFormatOfFile(pathFileInput)
        val format = if (formatParam.isEmpty()) formatCurrent else formatParam
        format?.let {
            return pathFolder + "/${UtilLib.getInstance().md5(pathFileInput)}.$format"
        }
        return ""
    }
    fun getLocalVisibleRect(view: View): Rect {
        val rect = Rect()
        // The second call overwrites the same rect, so the value returned is the view's visible
        // area in window coordinates.
        view.getLocalVisibleRect(rect)
        view.getGlobalVisibleRect(rect)
        return rect
    }
    /**
     * Truncates toward zero; for example, 14sp at scale 2.625 gives 36.75, returned as 36.
     */
    fun spToPx(sp: Float, context: Context): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,context.resources.displayMetrics).toInt()
    }
    @Throws(IOException::class)
    fun copyToPublicGif(pathCurrent: String, context: Context): String {
        Log.d("copyToPublic","pathCurrent = $pathCurrent")
        val fileName = "Gif" + System.currentTimeMillis() + ".gif"
        if (Build.VERSION.SDK_INT >= 29) {
            val pathMedia = ConfigCameraG.pathFolderStickerDiscover.removePrefix("${Environment.getExternalStorageDirectory().absolutePath}/")
            Log.e("TAG", " pathMedia ${pathMedia}")
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                put(MediaStore.Images.Media.MIME_TYPE, "image/gif")
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + ConfigCameraG.FOLDER_SAVE_DISCOVER_STICKER)
            }
            Log.d("copyToPublic","values.RELATIVE_PATH = ${ConfigCameraG.pathFolderStickerDiscover}")
            Log.d("copyToPublic","values.RELATIVE_PATH = ${values.getAsString(MediaStore.Images.Media.RELATIVE_PATH)}")
            Log.d("copyToPublic","values.RELATIVE_PATH = ${values.getAsString(MediaStore.Images.Media.RELATIVE_PATH)}")
            val resolver = context.contentResolver
            val uri =
                context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            (if (uri != null) resolver.openOutputStream(uri) else null)!!.use { output ->
                Log.d("copyToPublic","Public to = ${uri!!.path!!}")
                FileInputStream(File(pathCurrent)).use { input ->
                    input.copyTo(output)
                }
            }
        } else {
            File(pathCurrent).copyTo(File("${ConfigCameraG.pathFolderStickerDiscover}/$fileName"))
            Log.d("copyToPublic","Public to = ${ConfigCameraG.pathFolderStickerDiscover}/$fileName")
        }
        Log.d("ConfigCameraG","config = ${ConfigCameraG.pathFolderStickerDiscover}/$fileName")
        // Returned on both branches as the sticker folder plus name, whatever location MediaStore
        // used.
        return ( ConfigCameraG.pathFolderStickerDiscover + "/$fileName")
    }
    /**
     * Maps a percent onto a range. For example, 25% of 10..50 gives 20 with isAddStart, and 10
     * without it, which is only the offset from start.
     */
    fun percentageToValueInRange(percentage: Int, start: Float, end: Float,isAddStart:Boolean): Float {
        return if(isAddStart) (((end - start) * percentage) / 100.0f) + start
        else  (((end - start) * percentage) / 100.0f)
    }
    /**
     * Divides by the span without subtracting start, so it inverts the form without isAddStart: a
     * value of 10 in 10..50 gives 25. A zero span divides by zero.
     */
    fun valueToPercentageInRange(valueCurrent: Float, start: Float, end: Float): Int {
        return ((valueCurrent * 100.0f) / (end - start)).toInt()
    }

    /**
     * Six-digit RGB hex strings with no leading '#' and no alpha part.
     */
    val listColor = arrayOf("FFFFFF","F5F5F5","E0E0E0","9E9E9E","616161","212121","FFF9C4","FFF176","FFEB3B","FBC02D","F57F17","FFECB3","FFD54F","FFC107","FFA000","FF6F00","FFCCBC","FF8A65","FF5722","E64A19","BF360C","F0F4C3","DCE775","CDDC39","AFB42B","827717","DCEDC8","AED581","8BC34A","689F38","33691E","C8E6C9","81C784","4CAF50","388E3C","1B5E20","B2DFDB","4DB6AC","009688","00796B","004D40","B2EBF2","4DD0E1","00BCD4","0097A7","006064","BBDEFB","64B5F6","2196F3","1976D2","0D47A1","C5CAE9","7986CB","3F51B5","303F9F","1A237E","D1C4E9","9575CD","673AB7","512DA8","311B92","E1BEE7","BA68C8","9C27B0","7B1FA2","4A148C","F8BBD0","F06292","E91E63","C2185B","880E4F")

}
