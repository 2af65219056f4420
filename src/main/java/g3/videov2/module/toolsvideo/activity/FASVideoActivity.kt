/*
 * Lets the user choose a playback speed for a video, previews the video at that speed with
 * ExoPlayer, and renders a retimed copy of it to a file. onCreate builds the UI and asks for
 * storage permission. Once permission is granted, setUpPlayer loads the input path and duration
 * and prepares the player. Save runs fasVideo on a worker thread: if ToolsVideoUtils reports the
 * video needs scaling, Mp4Composer first writes a scaled temp file, then runFFMPEG retimes it with
 * setpts/atempo into the output, and both stages report progress to one DialogRender bar. Speed,
 * duration, sound flag, progress split and the running-job markers are fields shared across these
 * threads, and dismissRender and errorFFMPEG use them to cancel and clean up whichever stage is
 * active.
 */
package g3.videov2.module.toolsvideo.activity

import android.annotation.SuppressLint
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
import android.widget.TextView

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS
import com.arthenica.mobileffmpeg.FFmpeg
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.material.slider.Slider

import g3.bip.liblanguage.BaseLanguageActivity
import g3.videov2.module.clickutils.LibClickAnimUtils.Companion.setOnCustomTouchViewScaleNotOther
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
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.convertDurationFormat
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.copyFileFromSdToDir
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.displayMetrics
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.getMediaDuration
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.removeFile
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.resizeViewByPixel
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.scanFileMedia
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.showToast

import kotlinx.android.synthetic.main.fas_video_activity.*

import java.io.File

open class FASVideoActivity : BaseLanguageActivity() {
    /**
     * Filled by setUpPlayer from copyFileFromSdToDir's result and deleted again in onDestroy.
     */
    var mPathIn: String = ""
    /**
     * Both render paths get their timestamp when the activity is constructed, so every render
     * started from one instance writes to the same two files.
     */
    var mPathOut: String = "/storage/emulated/0/DCIM/Render/FAS_${System.currentTimeMillis()}.mp4"
    var mPathTemp: String = "/storage/emulated/0/DCIM/Render/FAS_temp_${System.currentTimeMillis()}.mp4"

    var mSimpleExoPlayer: SimpleExoPlayer? = null
    /**
     * Player position in milliseconds saved by pausePlayer and the scrub listener; resumePlayer
     * seeks here before playing.
     */
    var mCurrentVideo: Long = 0
    var mDialogRender: DialogRender? = null
    /**
     * Set by runFFMPEG from FFmpeg.executeAsync; dismissRender treats 0 as "no FFmpeg job to
     * cancel".
     */
    private var mFFMPEGExecutionId: Long = 0
    var mMp4Composer: Mp4Composer? = null

    var mHasSound: Boolean = true
    var mDurationVideo: Long = 0
    var mSpeedOfVideo: Float = 1f
    /**
     * Share of the 0–100 progress bar given to the scaling stage: 30 when Mp4Composer runs first,
     * 100 when FFmpeg alone fills the bar.
     */
    var mProcessStep1: Float = 100f
    /**
     * True while an Mp4Composer job may be running, so dismissRender knows whether to cancel it.
     */
    var mIsRunningMp4: Boolean = false

    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null

    private var exoDuration: TextView? = null
    private var exoPosition: TextView? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.fas_video_activity)

        // These two labels are written by this activity with speed-adjusted times, by the slider
        // listener and by the progress update listener set in initializePlayer.
        exoDuration = fasVideoControls?.findViewById(R.id.exo_duration)
        exoPosition = fasVideoControls?.findViewById(R.id.exo_position)

        // One dialog is created here and reused for every render.
        mDialogRender = DialogRender(this).apply {
            resetDialog()
        }

        mDialogRender?.setListener(object : OnRenderListener {
            // Backing out of the render dialog cancels the running stage and deletes the partial
            // output and temp files. Exceptions are swallowed so the dialog can always close.
            override fun onBack() {
                try {
                    dismissRender()
                    removeFile(mPathOut)
                    removeFile(mPathTemp)
                } catch (e: Exception) {

                }
            }
        })

        // Gives the player area a square shape, with width and height both set to the screen width
        // in pixels.
        resizeViewByPixel(
            fasVideoLayoutPlayVideo,
            displayMetrics.widthPixels,
            displayMetrics.widthPixels
        )

        toolVideoExoPlayerControllerPlayPause.setOnCustomTouchViewScaleNotOther(object :
            OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                // Does nothing until initializePlayer has created the player. Otherwise it toggles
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

        fasVideoLayoutBack.setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                onBackPressed()
            }
        })

        fasVideoControls?.setAutoUpdate(false)

        // Runs on every slider change while dragging but only updates the duration label. For
        // example, a 60 s video at speed 2 shows 30. The player speed itself is applied when the
        // touch ends.
        seekBarFastVideo?.addOnChangeListener { _, value, _ ->
            mSpeedOfVideo = value
            exoDuration?.text =
                ToolsVideoUtils.convertDurationFormat((mDurationVideo / mSpeedOfVideo).toInt())
        }

        seekBarFastVideo?.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) {
                // Dragging the slider pauses playback, which also saves the position in
                // mCurrentVideo.
                pausePlayer()
            }

            override fun onStopTrackingTouch(slider: Slider) {
                // The new speed is applied first, and then playback resumes from the saved
                // position.
                setSpeedExo(mSpeedOfVideo)
                resumePlayer()
            }
        })

        fasVideoLayoutSave.setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                // At speed 1 only a toast is shown and no render starts.
                if (mSpeedOfVideo == 1f) {
                    showToast(this@FASVideoActivity, resources.getString(R.string.tools_video_error_speed))
                } else {
                    pausePlayer()
                    mDialogRender?.setBitmapCoverRenderWithPathVideo(mPathIn)
                    mDialogRender?.showDialog()
                    // The dialog is shown before fasVideo starts, so progress updates from both
                    // stages have a visible target.
                    fasVideo(mPathIn, mPathTemp, mPathOut)
                }
            }
        })

        requestMultiplePermissionWithListener()
    }

    /**
     * Cancels the FFmpeg job if an id was recorded and the Mp4Composer job if its flag is set,
     * then resets and hides the dialog. It is used on success, on error, and when the user backs
     * out.
     */
    internal fun dismissRender() {
        try {
            if (mFFMPEGExecutionId != 0L) {
                FFmpeg.cancel(mFFMPEGExecutionId)
            }

            if (mIsRunningMp4) {
                mIsRunningMp4 = false
                mMp4Composer?.cancel()
            }

            mDialogRender?.setProgress(0)
            mDialogRender?.dismiss()
        } catch (e: Exception) {
        }
    }

    private fun setUpPlayer() {
        showLoading()
        val rx = BaseRx()
        // The first block reads the path from the intent extra, resolves mPathIn and the duration,
        // then emits a signal string whose value the second block ignores. The second block sets
        // the duration label and builds the player.
        rx.observableCreate<String>({
            try {
                val path: String? = intent?.getStringExtra("INTENT_VIDEO_PATH")
                path?.let {
                    mPathIn = copyFileFromSdToDir(path, this@FASVideoActivity)
                    // The value from getMediaDuration is divided by 1000 and truncated, so 59500
                    // becomes 59. Anything under 1 is raised to 1, so the output duration that
                    // runFFMPEG divides by is not zero when a path was supplied.
                    mDurationVideo =
                        getMediaDuration(this@FASVideoActivity, File(mPathIn))
                            .toFloat().div(1000).toLong()
                    if (mDurationVideo < 1) {
                        mDurationVideo = 1
                    }
                }
            } catch (throwable: Throwable) {
                // If the lookup fails, the stack trace is printed and the next block still runs
                // with the current field values.
                throwable.printStackTrace()
            }

            it.onNext("mListBitmap")
        }, {
            exoDuration?.text =
                convertDurationFormat((mDurationVideo / mSpeedOfVideo).toInt())

            initializePlayer()
            buildMediaSource(Uri.parse(mPathIn))
        }, {
        })
    }

    private fun showLoading() {
        fasVideoVideoLoading?.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        fasVideoVideoLoading?.visibility = View.GONE
    }

    private fun initializePlayer() {
        // The null check means repeated calls reuse the existing player. The scrub and progress
        // listeners are attached only when the player is created.
        if (mSimpleExoPlayer == null) {
            val trackSelector = DefaultTrackSelector()
            val loadControl = DefaultLoadControl()

            mSimpleExoPlayer =
                ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl)
            fasVideoVideoPlayer!!.player = mSimpleExoPlayer

            fasVideoControls.player = fasVideoVideoPlayer.player

            fasVideoControls.setOnCustomScrubListener(object : OnCustomScrubListener {
                override fun onStart() {
                    pausePlayer()
                }

                // Stores where the user let go and seeks there, so a later resumePlayer starts
                // from the scrubbed point.
                override fun onStop() {
                    mCurrentVideo = mSimpleExoPlayer?.currentPosition!!
                    mSimpleExoPlayer?.seekTo(mCurrentVideo)
                }
            })

            fasVideoControls.setProgressUpdateListener(object :
                CustomPlayerControlView.ProgressUpdateListener {
                // Converts a source position in milliseconds to seconds on the retimed timeline.
                // For example, 10000 ms at speed 2 gives 10000 / 2 / 1000 = 5.
                override fun onProgressUpdate(position: Long, bufferedPosition: Long) {
                    exoPosition?.text =
                        convertDurationFormat(
                            (position / mSpeedOfVideo / 1000).toInt()
                        )
                }
            })
        }
    }

    /**
     * Prepares the local file through an extractor source and attaches one listener. Each call
     * adds another listener, and setUpPlayer calls this once.
     */
    private fun buildMediaSource(mUri: Uri) {
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
            this, Util.getUserAgent(this, getString(R.string.app_name)), bandwidthMeter
        )

        val mediaSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mUri)

        mSimpleExoPlayer!!.prepare(mediaSource)

        mSimpleExoPlayer!!.addListener(object : Player.EventListener {

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_IDLE) {
                    // nothing to do while idle or buffering
                } else if (playbackState == Player.STATE_READY) {
                    // The loading view from setUpPlayer stays visible until the first ready state.
                    hideLoading()
                } else if (playbackState == Player.STATE_ENDED) {
                    // At the end, playback is paused and rewound to 0, so the next play starts
                    // from the beginning.
                    pausePlayer()
                    mCurrentVideo = 0
                    mSimpleExoPlayer?.seekTo(mCurrentVideo)
                } else {
                    hideLoading()
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                // Any playback error closes the activity after a toast.
                errorVideoAndExitAct()
            }
        })
    }

    fun errorVideoAndExitAct() {
        // Posted to the UI thread because it touches views and finishes the activity.
        runOnUiThread {
            showToast(this, resources.getString(R.string.tools_video_exo_error))
            hideLoading()
            finish()
        }
    }

    private fun releasePlayer() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer?.release()
            // Clearing the reference lets initializePlayer build a fresh player, and it turns the
            // pause/resume helpers into no-ops.
            mSimpleExoPlayer = null
        }
    }

    private fun pausePlayer() {
        if (mSimpleExoPlayer != null) {
            // The position is saved before stopping, so resumePlayer can seek back to it.
            mCurrentVideo = mSimpleExoPlayer?.currentPosition!!
            mSimpleExoPlayer?.playWhenReady = false
            mSimpleExoPlayer?.playbackState
            toolVideoExoPlayerControllerPlayPause.setImageResource(R.drawable.tools_video_ic_pause)
        }
    }

    private fun resumePlayer() {
        if (mSimpleExoPlayer != null) {
            // Seeking to mCurrentVideo first also applies positions set by the scrub listener or
            // the end-of-video rewind.
            mSimpleExoPlayer?.seekTo(mCurrentVideo)
            mSimpleExoPlayer?.playWhenReady = true
            mSimpleExoPlayer?.playbackState
            toolVideoExoPlayerControllerPlayPause.setImageResource(R.drawable.tools_video_ic_play)
        }
    }

    private fun setSpeedExo(speed: Float) {
        Log.d("TTTT", "setSpeedExo: " + speed)
        // convertValueSeekbar returns its input unchanged, so the preview speed equals the slider
        // value.
        val vBase = convertValueSeekbar(speed)
        val playbackParameters = PlaybackParameters(vBase)
        mSimpleExoPlayer?.setPlaybackParameters(playbackParameters)
    }

    fun fasVideo(pathIn: String, pathTemp: String, pathOut: String) {
        // Everything runs on a new thread. Any exception, or the failure callback of the size
        // check, ends in errorFFMPEG.
        Thread {
            try {
                // The callback reports whether the file has audio, whether it must be scaled, and
                // the target size. mHasSound is stored for runFFMPEG's filter choice.
                ToolsVideoUtils.calculatorSizeScaleMp4VisualWithCheckSound(this,
                    pathIn,
                    { hasSound, needScale, newWidth, newHeight ->
                        mHasSound = hasSound

                        if (needScale) {
                            // With scaling, the composer fills the first 30% of the bar and FFmpeg
                            // fills the remaining 70%.
                            mProcessStep1 = 30f
                            videoScaleWidthMp4Composer(
                                pathIn,
                                pathTemp,
                                newWidth,
                                newHeight,
                                {
                                    // Maps composer progress into the first stage. For example, 50
                                    // × (30 / 100) = 15.
                                    val pp = (it * (mProcessStep1 / 100)).toInt()
                                    mDialogRender?.setProgress(
                                        pp
                                    )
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
                                })
                        } else {
                            mProcessStep1 = 100f
                            // Without scaling, FFmpeg reads the source directly and mProcessStep1
                            // = 100 lets it use the whole bar.
                            runFFMPEG(pathIn, mPathOut)
                        }

                    }) {
                    errorFFMPEG()
                }
            } catch (e: Exception) {
                errorFFMPEG()
            }
        }.start()
    }

    internal fun videoScaleWidthMp4Composer(
        pathIn: String,
        pathOut: String,
        scaleWidthVideo: Int,
        scaleHeightVideo: Int,
        onProcess: (Int) -> Unit,
        onSuccess: (String) -> Unit,
        onCanceled: () -> Unit,
        onFailed: () -> Unit
    ) {
        try {
            // The flag is set before the composer exists, so a dismissRender during setup still
            // tries to cancel it.
            mIsRunningMp4 = true
            mMp4Composer = null
            mMp4Composer =
                Mp4Composer(pathIn, pathOut).size(scaleWidthVideo, scaleHeightVideo)
                    .listener(object : Mp4Composer.Listener {
                        override fun onProgress(progress: Double) {
                            // The composer's progress value is multiplied by 100 and truncated, so
                            // 0.5 becomes 50 before the caller scales it.
                            onProcess((progress * 100).toInt())
                        }

                        override fun onCompleted() {
                            // Completion hops to the UI thread, clears the running flag, and then
                            // hands the written path to onSuccess.
                            this@FASVideoActivity.runOnUiThread {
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
            // A failure while building or starting the composer clears the flag and reports
            // failure through onFailed.
            mIsRunningMp4 = false
            onFailed.invoke()
        }
    }

    fun runFFMPEG(pathIn: String, pathOut: String) {
        Thread {
            try {
                // setpts needs the inverse of the speed. At speed 2, timestamps are multiplied by
                // 0.5. At speed 0.5, they are multiplied by 2.
                val speed = 1 / mSpeedOfVideo
                // Expected output length in milliseconds, used as the progress denominator. For
                // example, 60 s at speed 2 gives 60 × 1000 × 0.5 = 30000.
                val duration = mDurationVideo * 1000 * speed
                val cmdFas = StringBuilder()
                // With audio, the audio stream is retimed by atempo at the slider speed and mapped
                // next to the video. Without audio, only the video label is built and mapped,
                // since the [0:a] input would not exist.
                if (mHasSound) {
                    cmdFas.append(
                        ("-y -i '" + pathIn + "' -filter_complex \"[0:v]setpts=" + speed + "*PTS[v];[0:a]atempo=" + mSpeedOfVideo + "[a]\"" +
                                " -map \"[v]\" -map \"[a]\" " + " -q:v 2 " + " '" + pathOut + "'")
                    )
                } else {
                    cmdFas.append(
                        ("-y -i '" + pathIn + "' -filter_complex \"[0:v]setpts=" + speed + "*PTS[v]\"" + " -map \"[v]\" " + " -q:v 2 " + " '" + pathOut + "'")
                    )
                }

                Log.e("TAG", "cmdFas : $cmdFas")

                // Statistics and the callback are process-wide in mobile-ffmpeg Config, so they
                // are reset and replaced for each run.
                Config.resetStatistics()
                Config.enableStatisticsCallback {
                    val timeInMilliseconds = it.time.toFloat()
                    // Converts FFmpeg's processed time into a bar value. Without scaling, 15000 of
                    // 30000 ms gives 50. With scaling, 30 + 0.5 × 70 = 65.
                    var timeInPercentage = if (mProcessStep1 == 100f) {
                        ((timeInMilliseconds / duration) * mProcessStep1).toInt()
                    } else {
                        (mProcessStep1 + (timeInMilliseconds / duration) * (100f - mProcessStep1)).toInt()
                    }
                    runOnUiThread {
                        // Clamped on the UI thread because the processed time can pass the
                        // computed duration.
                        if (timeInPercentage > 100) {
                            timeInPercentage = 100
                        }
                        mDialogRender?.setProgress(timeInPercentage)
                    }
                }

                // The returned id is kept so dismissRender can cancel this job.
                mFFMPEGExecutionId =
                    FFmpeg.executeAsync(cmdFas.toString()) { _, returnCode ->
                        when (returnCode) {
                            RETURN_CODE_SUCCESS -> {
                                runOnUiThread {
                                    mDialogRender?.setProgress(100)
                                    // After the bar reaches 100, the code waits 2000 ms, then asks
                                    // the media scanner to index the output. Only after the scan
                                    // does it dismiss the dialog and pass the path to
                                    // mOnSuccessFFMPEGListener, if one is assigned.
                                    Handler(Looper.getMainLooper()).postDelayed(
                                        {
                                            scanFileMedia(
                                                this,
                                                pathOut
                                            ) {
                                                dismissRender()
                                                mOnSuccessFFMPEGListener?.onSuccessFFMPEG(
                                                    pathOut
                                                )
                                            }
                                        },
                                        2000
                                    )
                                }
                            }
                            // A cancel, such as the one dismissRender issues, takes the same path
                            // as a failure: the files are removed and the error toast is shown.
                            RETURN_CODE_CANCEL -> {
                                errorFFMPEG()
                            }
                            else -> {
                                errorFFMPEG()
                            }
                        }
                    }
            } catch (e: Exception) {
                errorFFMPEG()
            }
        }.start()
    }

    internal fun errorFFMPEG() {
        try {
            // Runs on the UI thread because callers include worker threads and the FFmpeg
            // callback. It deletes both the output and the temp file, then shows an error.
            runOnUiThread {
                dismissRender()
                removeFile(mPathOut)
                removeFile(mPathTemp)
                showToast(
                    this@FASVideoActivity,
                    resources.getString(R.string.tools_video_ffmpeg_error)
                )
            }
        } catch (e: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing also stores the position, so a later resume returns to the same point.
        pausePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the process-wide statistics callback so it no longer updates this activity's
        // dialog. The input copy and the temp file are deleted, and the rendered output is kept.
        Config.enableStatisticsCallback(null)
        pausePlayer()
        releasePlayer()
        removeFile(mPathIn)
        removeFile(mPathTemp)
    }


    /**
     * yêu cầu quyền Storage
     */
    private fun requestMultiplePermissionWithListener() {
        // Request code 2001 must match the one checked in onRequestPermissionsResult. When
        // granted, setUpPlayer runs.
        requestPermissionsActivity(
            this,
            PermissionConstants.listPermissionsStorage,
            2001,
            object : RequestPermissionListener {
                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    // The rationale dialog can request again. Otherwise the activity finishes.
                    PermissionAppUtils.showDialogAllow(this@FASVideoActivity, requestPermission) {
                        finish()
                    }
                }

                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    // On permanent denial, a dialog offers the app settings or finishes the
                    // activity.
                    PermissionAppUtils.showDialogDenied(this@FASVideoActivity, openAppSetting) { finish() }
                }

                override fun onPermissionGranted() {
                    setUpPlayer()
                }
            })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Handles only results for 2001. Here a rationale case or a permanent denial finishes at
        // once, without the dialogs shown by the first request.
        this.handleOnRequestPermissionResult(
            2001,
            requestCode,
            permissions,
            grantResults,
            object : PermissionResultListener {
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
        when (requestCode) {
            // A result for request code 3001 runs the storage permission request again. That
            // request calls setUpPlayer if permission is granted.
            3001 -> {
                requestMultiplePermissionWithListener()
            }
        }
    }

    /**
     * Returns its argument unchanged, so setSpeedExo passes the slider value straight to
     * PlaybackParameters.
     */
    private fun convertValueSeekbar(vProgress: Float): Float {
        return vProgress
    }

}
