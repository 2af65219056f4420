/*
 * Loads a GIF named by the intent, plays it in a square preview with a frame seek bar, lets the
 * user draw a crop box at a chosen aspect ratio, and renders the cropped GIF with FFmpeg. onCreate
 * builds the ratio list, wires the buttons and asks for storage permission, and only a grant leads
 * to setUpPlayer. setUpPlayer reads the duration and a GifDrawable off the main thread, and
 * getBitmapInFrame0 then sizes the crop view through getWidthHeight, which sets mRatioWidth.
 * Saving scales the on-screen crop rectangle by mRatioWidth into source pixels and runs FFmpeg,
 * while dismissRender uses mFFMPEGExecutionId to cancel a running job.
 */
package g3.videov2.module.toolsvideo.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Movie
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.SeekBar

import androidx.recyclerview.widget.RecyclerView

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS
import com.arthenica.mobileffmpeg.FFmpeg
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import g3.bip.liblanguage.BaseLanguageActivity
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.permissionutils.utils.PermissionAppUtils
import g3.videov2.module.permissionutils.utils.PermissionConstants
import g3.videov2.module.permissionutils.utils.PermissionResultListener
import g3.videov2.module.permissionutils.utils.RequestPermissionListener
import g3.videov2.module.permissionutils.utils.handleOnRequestPermissionResult
import g3.videov2.module.permissionutils.utils.requestPermissionsActivity
import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.adapter.CropControllerAdapter
import g3.videov2.module.toolsvideo.appinterface.OnRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.customview.CenterLayoutManager
import g3.videov2.module.toolsvideo.dialog.DialogRender
import g3.videov2.module.toolsvideo.entities.VideoRatio
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.math.floor

import kotlinx.android.synthetic.main.crop_gif_activity.*

import pl.droidsonroids.gif.GifDrawable

open class CropGifActivity : BaseLanguageActivity() {

    /**
     * Total GIF length in milliseconds, read by getGifDuration in setUpPlayer; runFFMPEG divides
     * FFmpeg's statistics time by it to get a percentage.
     */
    var mDurationGif = 0
    /**
     * Id returned by FFmpeg.executeAsync; dismissRender cancels only when it is non-zero.
     */
    private var mFFMPEGExecutionId: Long = 0
    /**
     * Built once when the activity is created, so every render from this screen writes to the same
     * file.
     */
    var mPathOut = "/storage/emulated/0/DCIM/Render/Crop_${System.currentTimeMillis()}.gif"
    var mPathIn: String = "/storage/emulated/0/DCIM/Test/Testsplit.gif"
    /**
     * Source pixels per displayed pixel, set by getWidthHeight; runFFMPEG multiplies each crop
     * rectangle edge by it.
     */
    var mRatioWidth = 0.0
    /**
     * Called with the output path after a successful render and media scan; while null, success is
     * not reported to anyone.
     */
    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null
    var mGifDrawable: GifDrawable? = null
    var mDialogRender: DialogRender? = null
    /**
     * Adapter positions index straight into this list, and onPickRatio treats index 0 as the
     * free-form entry.
     */
    private var mListRatio: ArrayList<VideoRatio> = ArrayList()

    /**
     * Screen width in pixels; the preview is a square of this side and the GIF's longer side is
     * fitted to it.
     */
    private var mWidthScreen = 0f
    /**
     * Holds the frame-polling subscription so onDestroy can stop it.
     */
    private var disposable: Disposable? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, which is why it comes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.crop_gif_activity)

        // The 1:1 numbers on the free entry are still passed to the cropper, but onPickRatio turns
        // fixed aspect off for position 0.
        mListRatio.add(VideoRatio(1, 1, R.drawable.tools_video_ic_free))
        mListRatio.add(VideoRatio(1, 1, R.drawable.tools_video_ic_1_1))
        mListRatio.add(VideoRatio(9, 16, R.drawable.tools_video_ic_9_16))
        mListRatio.add(VideoRatio(16, 9, R.drawable.tools_video_ic_16_9))
        mListRatio.add(VideoRatio(3, 2, R.drawable.tools_video_ic_3_2))
        mListRatio.add(VideoRatio(4, 3, R.drawable.tools_video_ic_4_3))
        mListRatio.add(VideoRatio(3, 4, R.drawable.tools_video_ic_3_4))
        mListRatio.add(VideoRatio(5, 7, R.drawable.tools_video_ic_5_7))
        mListRatio.add(VideoRatio(7, 5, R.drawable.tools_video_ic_7_5))
        mWidthScreen = ToolsVideoUtils.displayMetrics.widthPixels.toFloat()
        // Makes the preview area a square as wide as the screen, the same box getWidthHeight fits
        // the GIF into.
        ToolsVideoUtils.resizeViewByPixel(
            cropVideoLayoutPlayVideo, mWidthScreen.toInt(),
            mWidthScreen.toInt()
        )

        // The render dialog's back action cancels the FFmpeg job through dismissRender and deletes
        // whatever was written to mPathOut.
        mDialogRender = DialogRender(this).apply {
            this.setTypeRender(DialogRender.TYPE_GIF)
        }
        mDialogRender?.resetDialog()
        mDialogRender?.setListener(object : OnRenderListener {
            override fun onBack() {
                try {
                    dismissRender()
                    ToolsVideoUtils.removeFile(mPathOut)
                } catch (e: Exception) {
                }
            }
        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(cropVideoLayoutBack, object :
            OnCustomClickListener {
            override fun onCustomClick(
                v: View,
                event: MotionEvent
            ) {
                onBackPressed()
            }
        })
        // Save pauses playback, shows the dialog with the input GIF as its cover, then starts the
        // render on a background thread.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(cropVideoLayoutSave, object :
            OnCustomClickListener {
            override fun onCustomClick(
                v: View,
                event: MotionEvent
            ) {
                onPauseGif()
                mDialogRender?.setBitmapCoverRenderWithPathGif(mPathIn)
                mDialogRender?.showDialog()
                cropVideo(mPathIn, mPathOut)
            }
        })
        // Toggles playback; does nothing until setUpPlayer has created mGifDrawable.
        viewimgPlayGif.setOnClickListener {
            mGifDrawable?.apply {
                if (this.isPlaying) {
                    onPauseGif()
                } else {
                    onPlayGif()
                }
            }

        }

        listenerSeekbar()
        initAdapter()

        // Storage permission comes last, so the views and listeners are ready before setUpPlayer
        // can run.
        requestMultiplePermissionWithListener()
    }


    /**
     * The seek bar's range is the frame count (set in calculateFpsFrame), so progress is a frame
     * index; only user moves seek, and dragging pauses and then resumes playback.
     */
    private fun listenerSeekbar() {
        seekbarGifToVideo.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    mGifDrawable?.let {
                        it.seekToFrame(progress)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                onPauseGif()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                onPlayGif()
            }
        })
    }

    /**
     * Last frame index shown, so updateUI only touches the views when the frame changes.
     */
    private var positionPer = 0
    /**
     * Polls every millisecond on the main thread; started once from getBitmapInFrame0 and disposed
     * in onDestroy.
     */
    fun updateSeekbar() {
        disposable =
            Observable.interval(1, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    updateUI()
                })
    }

    /**
     * Elapsed time is average frame length times frame index: 2000 ms over 40 frames at index 10
     * gives 50 × 10 = 500 ms, which formatDuration shows as 00:01.
     */
    private fun updateUI() {
        mGifDrawable?.apply {
            if (positionPer != this.currentFrameIndex && this.isPlaying
            ) {
                seekbarGifToVideo.progress = this.currentFrameIndex
                positionPer = this.currentFrameIndex
                val t: Float = (this.duration.toFloat() / this.numberOfFrames) * positionPer
                txtProgressTime.text = formatDuration(t.toLong())
            }
        }
    }

    /**
     * Values under one second are raised to 1000 ms, so 0 shows as 00:01; minutes wrap at 60, so
     * 75000 ms gives 01:15 and any hours are dropped.
     */
    open fun formatDuration(totalMillis: Long): String {
        var totalMillis = totalMillis
        if (totalMillis < 1000) totalMillis = 1000
        val s = (totalMillis / 1000).toInt() % 60
        val m = (totalMillis / (1000 * 60) % 60).toInt()
        return String.format(Locale.getDefault(), "%02d:%02d", m, s)
    }

    /**
     * Only acts while playing, so repeated calls (seek start, save, onPause) are harmless.
     */
    fun onPauseGif() {
        mGifDrawable?.apply {
            if (this.isPlaying) {
                this.pause()
                imgPlayGif.setImageResource(R.drawable.tools_video_ic_pause)
            }
        }
    }

    /**
     * reset restarts the animation from the first frame, so the saved index is sought again to
     * resume where it paused.
     */
    fun onPlayGif() {
        mGifDrawable?.apply {
            if (!this.isPlaying) {
                val position = this.currentFrameIndex
                this.reset()
                this.seekToFrame(position)
                imgPlayGif.setImageResource(R.drawable.tools_video_ic_play)
            }
        }
    }

    /**
     * Sets the seek bar maximum to the frame count and the total-time label to the full duration.
     */
    fun calculateFpsFrame() {
        mGifDrawable?.let {
            seekbarGifToVideo.max = it.numberOfFrames
            txtMaxTime.text = formatDuration(it.duration.toLong())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    /**
     * Shared by the dialog's back action, the success path and errorFFMPEG; exceptions from cancel
     * or dismiss are ignored.
     */
    fun dismissRender() {
        try {
            if (mFFMPEGExecutionId != 0L) {
                FFmpeg.cancel(mFFMPEGExecutionId)
            }
            mDialogRender?.setProgress(0)
            mDialogRender?.dismiss()
        } catch (e: Exception) {
        }
    }

    private fun initAdapter() {
        cropVideoRvRatios.setHasFixedSize(true)
        // Horizontal list of ratio icons; the adapter reports a tapped position, which goes to
        // onPickRatio.
        val layout = CenterLayoutManager(this, RecyclerView.HORIZONTAL, false)
        cropVideoRvRatios.layoutManager = layout
        val adapter =
            CropControllerAdapter(
                this,
                mListRatio,
                layout
            ) { position: Int -> onPickRatio(position) }
        cropVideoRvRatios.adapter = adapter
    }

    /**
     * Passes the entry's width and height to the cropper layout; position 0 leaves the crop box
     * free, every other position locks it.
     */
    fun onPickRatio(position: Int) {
        cropVideoLayoutVideoCropper.setCropRatio(mListRatio[position].width, mListRatio[position].height)
        if (position == 0) {
            toolsVideoCropImageView.setFixedAspectRatio(false)
        } else {
            toolsVideoCropImageView.setFixedAspectRatio(true)
        }
    }

    /**
     * On an IO thread reads INTENT_VIDEO_PATH, the duration and the GifDrawable; the emitted
     * string only triggers the main-thread step. Any throwable, such as an unreadable file, ends
     * in errorVideoAndExitAct. Without the extra, mPathIn keeps its default value and loading
     * still goes on.
     */
    private fun setUpPlayer() {
        val baseRx = BaseRx()
        baseRx.composite.add(
            Observable
                .create<String> { emitter ->
                    try {
                        intent.getStringExtra("INTENT_VIDEO_PATH")?.let {
                            mPathIn = it
                            mDurationGif = getGifDuration(File(mPathIn))
                            mGifDrawable = GifDrawable(mPathIn)
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        emitter.onError(e)
                        return@create
                    }
                    emitter.onNext("mListBitmap")
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    getBitmapInFrame0()
                }, {
                    errorVideoAndExitAct()
                })
        )
    }

    /**
     * Movie reports the duration in milliseconds; if it cannot decode the stream it returns null
     * and the duration call throws, which setUpPlayer catches. use closes the stream either way.
     */
    @Throws(FileNotFoundException::class)
    fun getGifDuration(fileGif: File): Int {
        return FileInputStream(fileGif).use { Movie.decodeStream(it).duration() }
    }

    /**
     * Glide decodes the GIF only for its first frame's size and config. The preview shows
     * mGifDrawable from setUpPlayer, while the crop view gets a bitmap of the fitted size.
     */
    private fun getBitmapInFrame0() {

        Glide
            .with(this)
            .asGif()
            .load(mPathIn) // Load Gif
            .into(object : SimpleTarget<com.bumptech.glide.load.resource.gif.GifDrawable>() {
                override fun onResourceReady(
                    resource: com.bumptech.glide.load.resource.gif.GifDrawable,
                    transition: Transition<in com.bumptech.glide.load.resource.gif.GifDrawable>?
                ) {
                    // A new bitmap with the first frame's width, height and config; only its size
                    // feeds getWidthHeight and the crop view.
                    val bitmap = Bitmap.createBitmap(
                        resource.firstFrame.width,
                        resource.firstFrame.height,
                        resource.firstFrame.config
                    )
                    getWidthHeight(
                        bitmap.width,
                        bitmap.height,
                        onSuccess = { width, height ->
                            runOnUiThread {
                                Log.e(
                                    "TAG",
                                    "mGifDrawable width ${mGifDrawable?.intrinsicWidth} - mGifDrawable height ${mGifDrawable?.intrinsicHeight}"
                                )
                                cropVideoGifImageView.setImageDrawable(mGifDrawable)
                                cropVideoGifImageView.requestLayout()
                                calculateFpsFrame()
                                updateSeekbar()
                                Log.e("TAG", "width $width - height $height")
                                // Giving the crop view a bitmap of the displayed size puts
                                // cropRect in displayed pixels, which mRatioWidth later turns back
                                // into source pixels.
                                val reSize = Bitmap.createScaledBitmap(
                                    bitmap,
                                    width.toInt(),
                                    height.toInt(),
                                    true
                                )

                                toolsVideoCropImageView.setImageBitmap(reSize)
                                toolsVideoCropImageView.requestLayout()
                                // Starts in free-form mode to match the first ratio in the list.
                                onPickRatio(0)
                                cropVideoVideoLoading!!.visibility = View.GONE

                            }

                        }
                    )

                }

                // Any Glide load failure closes the screen through the same path as a decode
                // error.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    errorVideoAndExitAct()
                }
            })

    }

    /**
     * Posted to the UI thread because it is reached both from Rx error callbacks and from Glide.
     */
    fun errorVideoAndExitAct() {
        runOnUiThread {
            ToolsVideoUtils.showToast(
                this,
                this.resources.getString(R.string.tools_size_gif_error)
            )
            cropVideoVideoLoading.visibility = View.GONE
            finish()
        }
    }


    /**
     * Fits the longer side to the screen width and scales the other side to match; a square GIF
     * takes the else branch. With a screen of 1080 and a 500×250 GIF, width = 1080 and height =
     * 250 / (500 / 1080) = 540, so mRatioWidth = 500 / 1080 floored to 0.462962.
     */
    fun getWidthHeight(
        widthVideo: Int,
        heightVideo: Int,
        onSuccess: (width: Float, height: Float) -> Unit
    ) {
        var width: Float
        var height: Float

        if (widthVideo > heightVideo) {
            width = mWidthScreen
            height = (heightVideo / (widthVideo / width))
        } else {
            height = mWidthScreen
            width = (widthVideo / (heightVideo / height))
        }
        // ratio between the source size and the displayed size, rounded down to 6 decimals
        mRatioWidth = floor(widthVideo / width * 1e6) / 1e6
        onSuccess.invoke(width, height)
    }

    /**
     * Keeps the FFmpeg setup off the UI thread; an exception while starting it goes to
     * errorFFMPEG.
     */
    fun cropVideo(pathIn: String, pathOut: String) {
        Thread {
            try {
                runFFMPEG(pathIn, pathOut)
            } catch (e: Exception) {
                errorFFMPEG()
            }
        }.start()
    }

    /**
     * Converts the crop rectangle to source pixels. With mRatioWidth 0.5 and cropRect (100, 200,
     * 900, 600), left = 50, top = 100, right = 450, bottom = 300, which gives crop=400:200:50:100.
     */
    fun runFFMPEG(pathIn: String, pathOut: String) {
        Thread {
            try {
                // Duration in milliseconds, the same unit as the statistics time, so the ratio ×
                // 100 is a percentage.
                val timeMax = mDurationGif.toFloat()
                val left: Int
                val top: Int
                val cropRect = toolsVideoCropImageView.cropRect
                top = (cropRect.top * mRatioWidth).toInt()
                left = (cropRect.left * mRatioWidth).toInt()
                val right = cropRect.right * mRatioWidth
                val bottom = cropRect.bottom * mRatioWidth
                val sizeCrop =
                    ("crop=${(right - left).toInt()}:${(bottom - top).toInt()}:$left:$top")
                // crop, then rebuild the palette so transparency is kept
                val filterComplex =
                    sizeCrop + ",split [a][b]; [a] palettegen=reserve_transparent=on:transparency_color=ffffff [p]; [b][p] paletteuse"
                // The output goes to mPathOut, which is named once per activity instance. A second
                // save in the same screen overwrites that same path (-y).
                val ffmpeg = arrayOf("-y", "-i", pathIn, "-filter_complex", filterComplex, pathOut)

                // Clears the previous run's statistics before registering a fresh callback.
                Config.resetStatistics()
                Config.enableStatisticsCallback { newStatistics ->
                    var progress = (newStatistics.time / timeMax * 100).toInt()
                    runOnUiThread {
                        // Capped because the statistics time can run past the duration read by
                        // Movie. If mDurationGif is 0, any non-zero time gives Infinity, which
                        // becomes Int.MAX_VALUE and is capped to 100.
                        if (progress > 100) {
                            progress = 100
                        }
                        mDialogRender?.setProgress(progress)
                    }
                }
                // On success the bar is set to 100, and after 2 s the file is scanned into the
                // media store; only then is the dialog closed and the listener called. Cancel and
                // failure both go to errorFFMPEG.
                mFFMPEGExecutionId = FFmpeg.executeAsync(ffmpeg) { executionId, returnCode ->
                    if (returnCode == RETURN_CODE_SUCCESS) {
                        runOnUiThread {
                            mDialogRender?.setProgress(100)
                            Handler(Looper.getMainLooper()).postDelayed({
                                ToolsVideoUtils.scanFileMedia(this, pathOut) {
                                    dismissRender()
                                    mOnSuccessFFMPEGListener?.onSuccessFFMPEG(pathOut)
                                }
                            }, 2000)
                        }
                    } else if (returnCode == RETURN_CODE_CANCEL) {
                        errorFFMPEG()
                    } else {
                        errorFFMPEG()
                    }
                }
            } catch (e: Exception) {
                errorFFMPEG()
            }
        }.start()
    }


    /**
     * Closes the dialog, deletes the partial output and shows an error toast, all on the UI thread
     * because FFmpeg's callback and worker threads call it.
     */
    private fun errorFFMPEG() {
        try {
            runOnUiThread {
                dismissRender()
                ToolsVideoUtils.removeFile(mPathOut)
                ToolsVideoUtils.showToast(
                    this,
                    this.resources.getString(R.string.tools_video_ffmpeg_error)
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Playback is paused when the screen leaves the foreground and stays paused until the user
     * presses play again.
     */
    override fun onPause() {
        super.onPause()
        onPauseGif()
    }

    /**
     * Request code 2001 must match the one checked in onRequestPermissionsResult. A rationale
     * shows a retry-or-close dialog, permanent denial offers app settings, and a grant starts
     * setUpPlayer.
     */
    private fun requestMultiplePermissionWithListener() {
        requestPermissionsActivity(
            this@CropGifActivity,
            PermissionConstants.listPermissionsStorage,
            requestCode = 2001,
            listener = object :
                RequestPermissionListener {
                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    PermissionAppUtils.showDialogAllow(
                        this@CropGifActivity,
                        rePermission = { requestPermission() },
                        doCancel = { finish() }
                    )
                }

                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    PermissionAppUtils.showDialogDenied(
                        this@CropGifActivity,
                        rePermission = { openAppSetting() },
                        doCancel = { finish() }
                    )
                }

                override fun onPermissionGranted() {
                    setUpPlayer()
                }
            })
    }

    /**
     * Unlike the first request, a refusal here closes the screen without asking again; only a
     * grant for code 2001 loads the GIF.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handleOnRequestPermissionResult(
            this@CropGifActivity,
            permissionCode = 2001,
            requestCode = requestCode,
            permissions = permissions,
            grantResults = grantResults,
            listener = object : PermissionResultListener {
                override fun onPermissionRationaleShouldBeShown() {
                    finish()
                }

                override fun onPermissionPermanentlyDenied() {
                    finish()
                }

                override fun onPermissionGranted() {
                    setUpPlayer()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result for request code 3001 runs the whole permission check again, so a permission
        // granted meanwhile goes on to setUpPlayer.
        if (requestCode == 3001) {
            requestMultiplePermissionWithListener()
        }
    }
}
