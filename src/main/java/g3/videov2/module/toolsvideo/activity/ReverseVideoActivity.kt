/*
 * Shows a chosen video in a square preview and makes a time-reversed copy of it. Once storage
 * permission is granted, setUpPlayer copies the input, reads its duration and attaches an
 * ExoPlayer to the copy. Tapping reverse pauses the preview, opens the render dialog and calls
 * reverseVideo on a worker thread. When the size check asks for scaling, Mp4Composer first writes
 * a scaled temp file and FFmpeg then reverses that file; otherwise FFmpeg reverses the input
 * directly. Both steps share one 0–100 progress bar, split by mProcessStep1. Failure or cancel
 * goes through errorFFMPEG, which deletes the output and temp files; success media-scans the
 * output and passes its path to mOnSuccessFFMPEGListener.
 */
package g3.videov2.module.toolsvideo.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.ExecuteCallback
import com.arthenica.mobileffmpeg.FFmpeg
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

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
import g3.videov2.module.toolsvideo.appinterface.OnCustomScrubListener
import g3.videov2.module.toolsvideo.appinterface.OnRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.customview.CustomPlayerControlView
import g3.videov2.module.toolsvideo.dialog.DialogRender
import g3.videov2.module.toolsvideo.mp4compose.composer.Mp4Composer
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import java.io.File

/**
 * All fields are public and mutable, so code outside this class can read them or replace them
 * before a render starts.
 */
open class ReverseVideoActivity : BaseLanguageActivity() {

    /**
     * Stays empty until setUpPlayer stores the path of the copied input here; onDestroy deletes
     * that copy.
     */
    var mPathIn = ""
    /**
     * Each reverse tap keeps the text before the last underscore and puts a new timestamp after
     * it, so Reverse_111.mp4 becomes Reverse_222.mp4. A path with no underscore would keep its
     * whole text and gain a second suffix.
     */
    var mPathOut = "/storage/emulated/0/DCIM/Render/Reverse_${System.currentTimeMillis()}.mp4"
    /**
     * Its timestamp is set once, when the activity is created, so every scaled render in this
     * activity writes the same temp file. That file is deleted on error, on dialog back and in
     * onDestroy.
     */
    var mPathTemp = "/storage/emulated/0/DCIM/Render/ReverseTemp_${System.currentTimeMillis()}.mp4"

    /**
     * Whole seconds, lifted to at least 1 once it has been read; runFFMPEG multiplies it by 1000
     * to get the total for progress.
     */
    var mDurationVideo: Long = 0L
    /**
     * Playback position saved by pausePlayer, the scrub listener and the end-of-video handler;
     * resumePlayer seeks to it.
     */
    var mCurrentVideo: Long = 0L

    var mSimpleExoPlayer: SimpleExoPlayer? = null

    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null

    /**
     * Zero until runFFMPEG starts a job; dismissRender cancels this id whenever it is non-zero.
     */
    private var mFFMPEGExecutionId: Long = 0

    var mMp4Composer: Mp4Composer? = null
    /**
     * True while the scaling step runs, so dismissRender knows whether to cancel the composer.
     */
    var mIsRunningMp4 = false

    var mDialogRender: DialogRender? = null

    // Share of the progress bar given to the first step; 100 means no scaling step runs
    var mProcessStep1 = 100f

    /**
     * requestWindowFeature has to run before setContentView, or Android throws. The player itself
     * is built only later, from the permission grant.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.reverse_video_activity)

        mDialogRender = DialogRender(this)
        mDialogRender?.resetDialog()
        // Backing out of the dialog stops any running step and deletes the partial output and temp
        // files.
        mDialogRender?.setListener(object : OnRenderListener {
            override fun onBack() {
                try {
                    dismissRender()
                    ToolsVideoUtils.removeFile(mPathOut)
                    ToolsVideoUtils.removeFile(mPathTemp)
                } catch (e: java.lang.Exception) {
                }
            }
        })

        val layoutPlayVideo = findViewById<RelativeLayout>(R.id.reverseVideoLayoutPlayVideo)
        // Makes the preview area square, with each side equal to the screen width.
        ToolsVideoUtils.resizeViewByPixel(
            layoutPlayVideo,
            ToolsVideoUtils.displayMetrics.widthPixels,
            ToolsVideoUtils.displayMetrics.widthPixels
        )

        val playPause = findViewById<ImageView>(R.id.toolVideoExoPlayerControllerPlayPause)
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            playPause, object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    // Does nothing until setUpPlayer has created the player; otherwise it toggles
                    // on playWhenReady.
                    if (mSimpleExoPlayer != null) {
                        if (mSimpleExoPlayer?.playWhenReady == true) {
                            pausePlayer()
                        } else {
                            resumePlayer()
                        }
                    }
                }
            })

        val reverseVideoLayoutBack = findViewById<RelativeLayout>(R.id.reverseVideoLayoutBack)
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(reverseVideoLayoutBack,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    onBackPressed()
                }
            })

        val reverseVideoLayoutReverse = findViewById<LinearLayout>(R.id.reverseVideoLayoutReverse)
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(reverseVideoLayoutReverse,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    pausePlayer()
                    // A fresh timestamp for each run, in the folder a subclass may have set.
                    mPathOut = mPathOut.substringBeforeLast("_") + "_${System.currentTimeMillis()}.mp4"
                    mDialogRender?.setBitmapCoverRenderWithPathVideo(mPathIn)
                    mDialogRender?.showDialog()
                    // Runs on the current mPathIn, which is still empty if the copy in setUpPlayer
                    // failed.
                    reverseVideo(mPathIn, mPathTemp, mPathOut)
                }
            })

        // A grant, whether immediate or after the system prompt, leads to setUpPlayer.
        requestMultiplePermissionWithListener()
    }

    /**
     * Called from the dialog back button, from errorFFMPEG and after a successful scan. It cancels
     * whichever step is active, resets the bar to 0 and closes the dialog, and it swallows any
     * exception.
     */
    fun dismissRender() {
        try {
            if (mFFMPEGExecutionId != 0L) {
                FFmpeg.cancel(mFFMPEGExecutionId)
            }
            if (mIsRunningMp4) {
                // The flag is cleared before cancel, so a repeat call of this method does not
                // cancel the composer a second time.
                mIsRunningMp4 = false
                mMp4Composer?.cancel()
            }
            mDialogRender?.setProgress(0)
            mDialogRender?.dismiss()
        } catch (e: Exception) {
        }
    }

    /**
     * The first block copies the file named by the INTENT_VIDEO_PATH extra and reads its duration.
     * It emits even when that work throws, so the second block always builds the player on
     * whatever mPathIn holds.
     */
    private fun setUpPlayer() {
        val rx = BaseRx()
        rx.observableCreate<String>({
            try {
                val pathIn = intent.getStringExtra("INTENT_VIDEO_PATH")
                if (pathIn != null) {
                    mPathIn = ToolsVideoUtils.copyFileFromSdToDir(pathIn, this)
                    val f = File(mPathIn)
                    // A duration of 4500 gives 4, and anything below 1000 gives 0, which the check
                    // below lifts to 1.
                    mDurationVideo = (ToolsVideoUtils.getMediaDuration(this, f) / 1000f).toLong()
                    if (mDurationVideo < 1) {
                        mDurationVideo = 1
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            // The emitted string only triggers the next block; its value is not used.
            it.onNext("mListBitmap")
        }, {
            initializePlayer()
            val uri = Uri.parse(mPathIn)
            buildMediaSource(uri)
        }, {})
    }

    /**
     * Runs its body only once. The same player instance drives both the PlayerView and the custom
     * control bar.
     */
    private fun initializePlayer() {
        if (mSimpleExoPlayer == null) {
            val trackSelector = DefaultTrackSelector()
            val loadControl = DefaultLoadControl()
            mSimpleExoPlayer =
                ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl)

            findViewById<PlayerView>(R.id.reverseVideoVideoPlayer)!!.player = mSimpleExoPlayer
            findViewById<CustomPlayerControlView>(R.id.reverseVideoControls).setPlayer(
                findViewById<PlayerView>(R.id.reverseVideoVideoPlayer).player
            )
            findViewById<CustomPlayerControlView>(R.id.reverseVideoControls).setOnCustomScrubListener(
                object : OnCustomScrubListener {
                    override fun onStart() {
                        pausePlayer()
                    }

                    override fun onStop() {
                        // Saves the position reached by scrubbing and seeks there; playback stays
                        // paused until play is tapped.
                        mCurrentVideo = mSimpleExoPlayer?.currentPosition!!
                        mSimpleExoPlayer?.seekTo(mCurrentVideo)
                    }
                }
            )
        }
    }

    /**
     * Relies on initializePlayer having run first, because it dereferences the player with !!.
     */
    private fun buildMediaSource(mUri: Uri) {
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
            this,
            Util.getUserAgent(this, getString(R.string.app_name)), bandwidthMeter
        )
        val videoSource: MediaSource = ExtractorMediaSource.Factory(dataSourceFactory)
            .createMediaSource(mUri)
        mSimpleExoPlayer!!.prepare(videoSource)
        // The listener is added on each call; setUpPlayer calls this method once.
        mSimpleExoPlayer!!.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                    }
                    // At the end of the video, pauses and rewinds to 0 so the next play starts
                    // from the beginning.
                    Player.STATE_ENDED -> {
                        pausePlayer()
                        mCurrentVideo = 0
                        mSimpleExoPlayer?.seekTo(mCurrentVideo)
                    }
                    Player.STATE_IDLE -> {
                    }
                    // The loading overlay is hidden once the player is ready, and in any state not
                    // listed here.
                    Player.STATE_READY -> {
                        hideLoading()
                    }
                    else -> {
                        hideLoading()
                    }
                }
            }

            // Any playback error shows a toast and closes the screen.
            override fun onPlayerError(error: ExoPlaybackException) {
                errorVideoAndExitAct()
            }
        })
    }

    private fun hideLoading() {
        findViewById<RelativeLayout>(R.id.reverseVideoVideoLoading)?.let {
            it.visibility = View.GONE
        }
    }

    /**
     * Wrapped in runOnUiThread so callers on any thread can use it safely.
     */
    fun errorVideoAndExitAct() {
        runOnUiThread {
            ToolsVideoUtils.showToast(this, resources.getString(R.string.tools_video_exo_error))
            findViewById<RelativeLayout>(R.id.reverseVideoVideoLoading)!!.visibility = View.GONE
            finish()
        }
    }

    /**
     * Setting the player to null makes later pausePlayer and resumePlayer calls do nothing.
     */
    private fun releasePlayer() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer?.release()
            mSimpleExoPlayer = null
        }
    }

    /**
     * Saves the position before stopping, so resumePlayer can continue from the same frame.
     */
    private fun pausePlayer() {
        if (mSimpleExoPlayer != null) {
            mCurrentVideo = mSimpleExoPlayer?.currentPosition!!
            mSimpleExoPlayer?.playWhenReady = false
            mSimpleExoPlayer?.playbackState
            findViewById<ImageView>(R.id.toolVideoExoPlayerControllerPlayPause).setImageResource(R.drawable.tools_video_ic_pause)
        }
    }

    /**
     * Seeks to mCurrentVideo before playing, so a scrub or the end-of-video rewind decides where
     * playback restarts.
     */
    private fun resumePlayer() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer?.seekTo(mCurrentVideo)
            mSimpleExoPlayer?.playWhenReady = true
            mSimpleExoPlayer?.playbackState
            findViewById<ImageView>(R.id.toolVideoExoPlayerControllerPlayPause).setImageResource(R.drawable.tools_video_ic_play)
        }
    }

    /**
     * The size check runs on a new thread, and its callback picks the path. When scaling,
     * mProcessStep1 becomes 30, so the composer fills 0–30 of the bar and FFmpeg fills 30–100.
     */
    fun reverseVideo(pathIn: String, pathTemp: String, pathOut: String) {
        Thread {
            try {
                ToolsVideoUtils.calculatorSizeScaleMp4Visual(this@ReverseVideoActivity, pathIn, { isScale, scaleWidthVideo, scaleHeightVideo ->
                    if (isScale) {
                        mProcessStep1 = 30f
                        videoScaleWidthMp4Composer(
                            pathIn,
                            pathTemp,
                            scaleWidthVideo,
                            scaleHeightVideo,
                            {
                                // For example, composer progress 50 with a share of 30 gives 50 ×
                                // 0.30 = 15 on the bar.
                                val process = (it * (mProcessStep1 / 100f)).toInt()
                                mDialogRender?.setProgress(process)
                            },
                            {
                                // The scaled temp file becomes the FFmpeg input.
                                runFFMPEG(it, pathOut)
                            },
                            {
                                errorFFMPEG()
                            },
                            {
                                errorFFMPEG()
                            }
                        )
                    } else {
                        // With no scaling step, FFmpeg fills the whole bar.
                        mProcessStep1 = 100f
                        runFFMPEG(pathIn, pathOut)
                    }
                }, {
                    errorFFMPEG()
                })
            } catch (e: Exception) {
                errorFFMPEG()
            }
        }.start()
    }

    /**
     * Builds a composer that writes pathIn at the given size to pathOut, and maps its callbacks
     * onto the four lambdas. Only onCompleted and a start exception clear mIsRunningMp4 here.
     */
    fun videoScaleWidthMp4Composer(
        pathIn: String,
        pathOut: String,
        scaleWidthVideo: Int,
        scaleHeightVideo: Int,
        onProcess: ((process: Int) -> Unit),
        onSuccess: ((pathOut: String) -> Unit),
        onCanceled: (() -> Unit),
        onFailed: (() -> Unit)
    ) {
        try {
            mIsRunningMp4 = true
            mMp4Composer = null
            mMp4Composer = Mp4Composer(pathIn, pathOut)
                .size(scaleWidthVideo, scaleHeightVideo)
                .listener(object : Mp4Composer.Listener {
                    override fun onProgress(progress: Double) {
                        // Treats progress as a fraction, so 0.42 is reported as 42.
                        onProcess.invoke((progress * 100).toInt())
                    }

                    override fun onCompleted() {
                        // Hops to the UI thread before clearing the flag and starting the next
                        // step.
                        runOnUiThread {
                            mIsRunningMp4 = false
                            onSuccess.invoke(pathOut)
                        }
                    }

                    override fun onCanceled() {
                        onCanceled.invoke()
                    }

                    override fun onFailed(exception: Exception) {
                        onFailed.invoke()
                    }

                    override fun onCurrentWrittenVideoTime(timeUs: Long) {
                    }
                }).start()
        } catch (e: Exception) {
            mIsRunningMp4 = false
            onFailed.invoke()
        }
    }

    /**
     * Starts FFmpeg from another thread; the job itself runs asynchronously, and its result
     * arrives in the callback below.
     */
    fun runFFMPEG(pathIn: String, pathOut: String) {
        Thread {
            try {
                // Total length in milliseconds, compared against the time reported in the
                // statistics.
                val totalDuration = mDurationVideo * 1000f
                val cmdReverse =
                    "-i '$pathIn' -vf reverse  -q:v 2  '$pathOut' "
                Log.e("TAG", "cmdReverse : $cmdReverse")
                // Resets the counters so a finished job's time does not leak into this job's
                // progress.
                Config.resetStatistics()
                Config.enableStatisticsCallback { newStatistics ->
                    var process = 0
                    // Example: a 10 s clip gives a total of 10000. At time 5000, the no-scale case
                    // shows 5000/10000 × 100 = 50. With a share of 30, it shows 30 + 0.5 × 70 =
                    // 65.
                    if (mProcessStep1 == 100f) {
                        process = (newStatistics.time / totalDuration * mProcessStep1).toInt()
                    } else {
                        process =
                            (mProcessStep1 + (newStatistics.time / totalDuration * (100f - mProcessStep1))).toInt()
                    }
                    runOnUiThread {
                        // The duration was cut down to whole seconds, so a 4.5 s clip counts as
                        // 4000 and the reported time can pass it. The clamp stops the bar at 100.
                        if (process > 100) {
                            process = 100
                        }
                        mDialogRender?.setProgress(process)
                    }
                }

                // Stores the id so dismissRender can cancel this job.
                mFFMPEGExecutionId = FFmpeg.executeAsync(cmdReverse,
                    ExecuteCallback { executionId, returnCode ->
                        when (returnCode) {
                            Config.RETURN_CODE_SUCCESS -> {
                                runOnUiThread {
                                    mDialogRender?.setProgress(100)
                                    // After a 2 s delay, the output is media-scanned; only then is
                                    // the dialog closed and the path handed to the listener.
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        ToolsVideoUtils.scanFileMedia(this, pathOut) {
                                            dismissRender()
                                            mOnSuccessFFMPEGListener?.onSuccessFFMPEG(pathOut)
                                        }
                                    }, 2000)
                                }
                            }
                            // A cancel is treated the same as a failure: the files are deleted and
                            // an error toast is shown.
                            Config.RETURN_CODE_CANCEL -> {
                                errorFFMPEG()
                            }
                            else -> {
                                errorFFMPEG()
                            }
                        }
                    })
            } catch (e: Exception) {
                errorFFMPEG()
            }
        }.start()
    }

    /**
     * Worker threads and callbacks call this, so the work is posted to the UI thread. It closes
     * the dialog, deletes the output and temp files and shows a toast.
     */
    fun errorFFMPEG() {
        try {
            runOnUiThread {
                dismissRender()
                ToolsVideoUtils.removeFile(mPathOut)
                ToolsVideoUtils.removeFile(mPathTemp)
                ToolsVideoUtils.showToast(this, resources.getString(R.string.tools_video_ffmpeg_error))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Saves the position and stops playback whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    /**
     * Releases the player and deletes the input copy and the temp file; the finished output is
     * kept.
     */
    override fun onDestroy() {
        super.onDestroy()
        pausePlayer()
        releasePlayer()
        ToolsVideoUtils.removeFile(mPathIn)
        ToolsVideoUtils.removeFile(mPathTemp)
    }

    /**
     * Request code 2001 must match the code checked in onRequestPermissionsResult. The rationale
     * dialog either asks again or closes the screen. A permanent denial offers the app settings or
     * closes the screen.
     */
    private fun requestMultiplePermissionWithListener() {
        requestPermissionsActivity(
            this,
            PermissionConstants.listPermissionsStorage,
            2001,
            object : RequestPermissionListener {
                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    PermissionAppUtils.showDialogAllow(this@ReverseVideoActivity, {
                        requestPermission.invoke()
                    }, {
                        finish()
                    })
                }

                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    PermissionAppUtils.showDialogDenied(this@ReverseVideoActivity, {
                        openAppSetting.invoke()
                    }, {
                        finish()
                    })
                }

                override fun onPermissionGranted() {
                    setUpPlayer()
                }
            })
    }

    /**
     * For request 2001, a rationale or a permanent denial here closes the screen without showing a
     * dialog.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handleOnRequestPermissionResult(
            this,
            2001,
            requestCode,
            permissions,
            grantResults,
            object :
                PermissionResultListener {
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
        // A result carrying request code 3001 triggers the permission request again.
        if (requestCode == 3001) {
            requestMultiplePermissionWithListener()
        }
    }
}
