/*
 * Lets the user choose a target container (VOB, MOV or MP4) for a video passed in through the
 * intent, previews it in a square ExoPlayer view, and writes a converted copy. Once storage
 * permission is granted, setUpPlayer copies the input locally, preselects its format, records its
 * duration and then builds the player. Saving runs formatVideo:
 * ToolsVideoUtils.calculatorSizeScale decides whether the video must first be downscaled by
 * Mp4Composer into a temporary file, and FFmpeg then rewrites the video into the chosen container.
 * mProcessStep1 splits the progress bar between those two stages. mFFMPEGExecutionId,
 * mIsRunningMp4 and mMp4Composer let dismissRender cancel whichever stage is running, and
 * errorFFMPEG deletes the partial outputs.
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

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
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
import g3.videov2.module.toolsvideo.dialog.DialogRender
import g3.videov2.module.toolsvideo.mp4compose.composer.Mp4Composer
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoConstant
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import kotlinx.android.synthetic.main.format_video_activity.*

import java.io.File

open class FormatVideoActivity : BaseLanguageActivity() {

    /**
     * Playback position saved by pausePlayer and by the end of a scrub, and restored by
     * resumePlayer through seekTo; it is reset to 0 when playback ends.
     */
    var mCurrentVideo: Long = 0
    /**
     * Input length: the media duration divided by 1000 and truncated, with a floor of 1. For
     * example, 10500 becomes 10 and 400 becomes 0, which is raised to 1. runFFMPEG uses it as the
     * progress total, so it is never zero.
     */
    var mDurationVideo: Long = 0
    var mSimpleExoPlayer: SimpleExoPlayer? = null
    var mPathIn = ""
    /**
     * Base paths without extensions. The final file gets mVideoType appended and the downscaled
     * intermediate gets mDefaultVideoType; both are deleted on cancel or failure.
     */
    var mPathOut = "/storage/emulated/0/DCIM/Render/Format_${System.currentTimeMillis()}"
    var mPathTemp = "/storage/emulated/0/DCIM/Render/Format_${System.currentTimeMillis()}"
    /**
     * Stays empty until a format tile is tapped; saveClick refuses to start while it is empty.
     */
    var mVideoType = ""
    /**
     * setUpPlayer replaces this with the input file's own extension, keeping its case. It names
     * the temp file and is what saveClick compares the chosen format against.
     */
    var mDefaultVideoType = ".mp4"
    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null
    /**
     * 0 means no FFmpeg run has started; dismissRender only cancels a nonzero id.
     */
    private var mFFMPEGExecutionId: Long = 0
    /**
     * True from the composer's start until it completes, so dismissRender cancels the composer
     * only while it is running.
     */
    var mIsRunningMp4 = false
    var mMp4Composer: Mp4Composer? = null
    var mDialogRender: DialogRender? = null
    /**
     * Share of the progress bar given to the downscale stage. 100 means there is no composer stage
     * and FFmpeg fills the whole bar; 30 means the composer fills 0–30 and FFmpeg fills 30–100.
     */
    var mProcessStep1 = 100F

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.format_video_activity)
        mDialogRender = DialogRender(this)
        mDialogRender?.resetDialog()
        // Backing out of the render dialog cancels the running stage and deletes both partial
        // files; any exception from this is swallowed.
        mDialogRender?.setListener(object : OnRenderListener {
            override fun onBack() {
                try {
                    dismissRender()
                    ToolsVideoUtils.removeFile(mPathOut + mVideoType)
                    ToolsVideoUtils.removeFile(mPathTemp + mDefaultVideoType)
                } catch (e: Exception) {
                }
            }
        })
        // Makes the preview square, using the screen width for both sides.
        ToolsVideoUtils.resizeViewByPixel(
            formatVideoLayoutPlayVideo,
            ToolsVideoUtils.displayMetrics.widthPixels,
            ToolsVideoUtils.displayMetrics.widthPixels
        )
        LibClickAnimUtils.apply {
            toolVideoExoPlayerControllerPlayPause.setOnCustomTouchViewScaleNotOther(object :
                OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    if (mSimpleExoPlayer != null && mSimpleExoPlayer?.playWhenReady == true) {
                        pausePlayer()
                    } else {
                        resumePlayer()
                    }
                }
            })
            formatVideoLayoutSave.setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    saveClick()
                }
            })
            formatVideoLayoutBack.setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    onBackPressed()
                }
            })
            formatVideoLayoutReverse.setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    saveClick()
                }
            })
            formatVideoLayoutVob.setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    setFormatVOB()
                }
            })
            formatVideoLayoutMov.setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    setFormatMOV()
                }
            })
            formatVideoLayoutMp4.setOnCustomTouchViewScaleNotOther(object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    setFormatMP4()
                }
            })
        }
        // The player is only set up after permission is granted, so mPathIn stays empty until
        // then.
        requestMultiplePermissionWithListener()
    }

    private fun saveClick() {
        if (mVideoType.isEmpty()) {
            ToolsVideoUtils.showToast(this, resources.getString(R.string.tools_video_error_not_select_format))
            return
        }
        // Choosing the format the input already has (compared ignoring case, so ".MOV" equals
        // ".mov") only shows a toast. Otherwise playback pauses, the dialog shows a cover taken
        // from the input, and conversion starts.
        if (mVideoType.equals(mDefaultVideoType, ignoreCase = true)){
            ToolsVideoUtils.showToast(this, resources.getString(R.string.tools_video_error_format))
        }else{
            pausePlayer()
            mDialogRender?.setBitmapCoverRenderWithPathVideo(mPathIn)
            mDialogRender?.showDialog()
            // The temp file keeps the source extension, and the final file gets the chosen one.
            formatVideo(
                mPathIn,
                mPathTemp + mDefaultVideoType,
                mPathOut + mVideoType
            )
        }
    }

    /**
     * Stops whichever stage is running, resets the dialog to 0 and hides it, swallowing any
     * exception. It does not delete files; callers handle that.
     */
    fun dismissRender() {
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

    /**
     * Resets all three tiles to the unselected background and default icon, then marks only the
     * given layout as selected. Callers then set the selected icon.
     */
    private fun setSelectedFormat(layoutSelected: View) {
        formatVideoLayoutVob.background = resources.getDrawable(R.drawable.tools_video_bg_format_un_selected)
        formatVideoLayoutMov.background = resources.getDrawable(R.drawable.tools_video_bg_format_un_selected)
        formatVideoLayoutMp4.background = resources.getDrawable(R.drawable.tools_video_bg_format_un_selected)
        formatVideoImgMov.setImageResource(R.drawable.tools_video_ic_mov)
        formatVideoImgMp4.setImageResource(R.drawable.tools_video_ic_mp4)
        formatVideoImgVob.setImageResource(R.drawable.tools_video_ic_vob)
        layoutSelected.background = resources.getDrawable(R.drawable.tools_video_bg_format_selected)
    }

    /**
     * This setter and the two that follow differ only in the tile, the icon and the type constant
     * they store.
     */
    fun setFormatVOB() {
        setSelectedFormat(formatVideoLayoutVob)
        formatVideoImgVob.setImageResource(R.drawable.tools_video_ic_vob_select)
        mVideoType = ToolsVideoConstant.VIDEO_TYPE_VOB
    }

    fun setFormatMOV() {
        setSelectedFormat(formatVideoLayoutMov)
        formatVideoImgMov.setImageResource(R.drawable.tools_video_ic_mov_select)
        mVideoType = ToolsVideoConstant.VIDEO_TYPE_MOV
    }

    fun setFormatMP4() {
        setSelectedFormat(formatVideoLayoutMp4)
        formatVideoImgMp4.setImageResource(R.drawable.tools_video_ic_mp4_select)
        mVideoType = ToolsVideoConstant.VIDEO_TYPE_MP4
    }

    private fun setUpPlayer() {
        // The first lambda does the work and emits a value. The second lambda then builds the
        // player from the mPathIn set by the first, so the order matters.
        BaseRx().observableCreate<String>(
            { emitter ->
                try {
                    val uri = intent.getStringExtra("INTENT_VIDEO_PATH")
                    uri?.apply {
                        // The player and the conversion use a local copy; onDestroy deletes it.
                        mPathIn = ToolsVideoUtils.copyFileFromSdToDir(this, this@FormatVideoActivity)
                        val file = File(mPathIn)
                        // Only the MOV and MP4 constants are matched here; any other extension
                        // leaves every tile unselected until the user picks one.
                        val type = ".${file.extension.lowercase()}"
                        when (type) {
                            ToolsVideoConstant.VIDEO_TYPE_MOV -> {
                                setFormatMOV()
                            }
                            ToolsVideoConstant.VIDEO_TYPE_MP4 -> {
                                setFormatMP4()
                            }
                        }
                        // The original case is kept here, which is why saveClick compares ignoring
                        // case.
                        mDefaultVideoType = ".${file.extension}"
                        mDurationVideo = (ToolsVideoUtils.getMediaDuration(this@FormatVideoActivity, file) / 1000f).toLong()
                        if (mDurationVideo < 1L) {
                            mDurationVideo = 1L
                        }
                    }
                } catch (t: Throwable) {
                    // A failure is only logged; the emission below still happens. If mPathIn is
                    // unplayable, the player's onPlayerError then closes the screen.
                    t.printStackTrace()
                }
                // The emitted string is never read; only the emission itself matters.
                emitter.onNext("mListBitmap")
            },
            {
                initializePlayer()
                buildMediaSource(Uri.parse(mPathIn))
            },
            {
            }
        )
    }

    private fun initializePlayer() {
        // The guard stops a repeated permission grant from creating a second player.
        if (mSimpleExoPlayer == null) {

            val trackSelector = DefaultTrackSelector()
            val loadControl = DefaultLoadControl()

            mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(
                this,
                trackSelector,
                loadControl
            )
            formatVideoVideoPlayer.player = mSimpleExoPlayer
            formatVideoControls.setPlayer(formatVideoVideoPlayer.player)
            // Scrubbing pauses playback. When it stops, the player's current position is stored
            // and seeked to, so the next resumePlayer continues from there.
            formatVideoControls.setOnCustomScrubListener(object : OnCustomScrubListener {
                override fun onStart() {
                    pausePlayer()
                }

                override fun onStop() {
                    mCurrentVideo = mSimpleExoPlayer?.currentPosition!!
                    mSimpleExoPlayer?.seekTo(mCurrentVideo)
                }
            })
        }
    }

    /**
     * Prepares the local file for playback and adds a listener. Each call adds a further listener
     * to the same player.
     */
    private fun buildMediaSource(mUri: Uri) {
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory: DataSource.Factory =
            DefaultDataSourceFactory(
                this,
                Util.getUserAgent(this, getString(R.string.app_name)),
                bandwidthMeter
            )

        val mediaSource: MediaSource =
            ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(
                mUri
            )
        mSimpleExoPlayer!!.prepare(mediaSource)
        mSimpleExoPlayer!!.addListener(object : Player.EventListener {

            // Any playback error ends the activity through errorVideoAndExitAct.
            override fun onPlayerError(error: ExoPlaybackException) {
                errorVideoAndExitAct()
            }

            override fun onPlayerStateChanged(
                playWhenReady: Boolean,
                playbackState: Int
            ) {
                when (playbackState) {
                    Player.STATE_READY -> {
                        formatVideoVideoLoading.visibility = View.GONE
                    }
                    Player.STATE_ENDED -> {
                        // At the end of the video, playback pauses and rewinds to 0, so the next
                        // play starts from the beginning.
                        pausePlayer()
                        mCurrentVideo = 0
                        mSimpleExoPlayer?.seekTo(mCurrentVideo)
                    }
                    Player.STATE_BUFFERING -> {
                    }
                    Player.STATE_IDLE -> {
                    }
                    else -> {
                        formatVideoVideoLoading.visibility = View.GONE
                    }
                }
            }
        })
    }

    fun errorVideoAndExitAct() {
        // Runs on the UI thread because it touches views and finishes the activity.
        runOnUiThread {
            ToolsVideoUtils.showToast(this, resources.getString(R.string.tools_video_exo_error))
            formatVideoVideoLoading.visibility = View.GONE
            finish()
        }
    }
    private fun releasePlayer() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer!!.release()
            mSimpleExoPlayer = null
        }
    }

    private fun pausePlayer() {
        if (mSimpleExoPlayer != null) {
            // The position is stored before stopping, so resumePlayer can seek back to it.
            mCurrentVideo = mSimpleExoPlayer!!.currentPosition
            mSimpleExoPlayer?.playWhenReady = false
            mSimpleExoPlayer?.playbackState
            toolVideoExoPlayerControllerPlayPause.setImageResource(R.drawable.tools_video_ic_pause)
        }
    }

    private fun resumePlayer() {
        if (mSimpleExoPlayer != null) {
            // Seeking to the saved position first means a scrub or an end-of-video rewind is
            // honoured.
            mSimpleExoPlayer!!.seekTo(mCurrentVideo)
            mSimpleExoPlayer?.playWhenReady = true
            mSimpleExoPlayer?.playbackState
            toolVideoExoPlayerControllerPlayPause.setImageResource(R.drawable.tools_video_ic_play)
        }
    }


    fun formatVideo(pathIn: String, pathTemp: String, pathOut: String) {
        // The work runs on a new thread. The size check's callback says whether the video needs
        // downscaling and gives the new width and height.
        Thread {
            try {
                ToolsVideoUtils.calculatorSizeScale(
                    this,
                    pathIn,
                    { haveDecreaseWidthHeight, newWidth, newHeight ->
                        if (haveDecreaseWidthHeight) {
                            //Running Mp4 Composer
                            mProcessStep1 = 30F
                            // Composer progress is scaled into the first 30%. For example, 50
                            // becomes (50 × 0.3).toInt() = 15.
                            videoScaleWidthMp4Composer(pathIn, pathTemp, newWidth, newHeight,
                                onProcess = {
                                    val process = (it * (mProcessStep1 / 100F)).toInt()
                                    mDialogRender?.setProgress(process)
                                },
                                onSuccess = {
                                    runFFMPEG(it, pathOut)
                                },
                                onCanceled = {
                                    errorFFMPEG()
                                },
                                onFailed = {
                                    errorFFMPEG()
                                })
                        } else {
                            //Running FFmpeg
                            mProcessStep1 = 100F
                            runFFMPEG(pathIn, pathOut)
                        }
                    },
                    {
                        errorFFMPEG()
                    })

            } catch (e: Exception) {
                errorFFMPEG()
            }
        }.start()
    }

    /**
     * Creates a fresh composer on every call. The running flag is set before start so that
     * dismissRender can cancel the composer while it works.
     */
    fun videoScaleWidthMp4Composer(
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
            mIsRunningMp4 = true
            mMp4Composer = null
            mMp4Composer = Mp4Composer(pathIn, pathOut)
                .size(scaleWidthVideo, scaleHeightVideo)
                .listener(object : Mp4Composer.Listener {
                    override fun onProgress(progress: Double) {
                        // The fraction is multiplied by 100 and truncated; for example, 0.457
                        // becomes 45.
                        val process = (progress * 100).toInt()
                        onProcess(process)
                    }

                    override fun onCurrentWrittenVideoTime(timeUs: Long) {

                    }

                    override fun onCompleted() {
                        // On completion this moves to the UI thread, clears the running flag, then
                        // passes the output path on. The cancel and fail callbacks call their
                        // lambdas directly, and errorFFMPEG posts its own work to the UI thread.
                        runOnUiThread {
                            mIsRunningMp4 = false
                            onSuccess(pathOut)
                        }
                    }

                    override fun onCanceled() {
                        onCanceled.invoke()
                    }

                    override fun onFailed(exception: Exception) {
                        onFailed.invoke()
                    }
                }).start()
        } catch (e: Exception) {
            // A failure while building or starting the composer clears the flag and reports
            // failure straight away.
            mIsRunningMp4 = false
            onFailed()
        }
    }

    fun runFFMPEG(pathIn: String, pathOut: String) {
        // With -c:v copy the video stream is copied rather than re-encoded; FFmpeg picks the
        // output container from pathOut's extension. Both paths are single-quoted in the command.
        Thread {
            try {
                var totalTime = mDurationVideo * 1000f
                val cmd = "-i '$pathIn'  -q:v 2  -c:v copy '$pathOut' "
                Log.e("TAG", "cmd : $cmd")
                Config.resetStatistics()
                // Example with totalTime 10000 and stats.time 5000: with step 100 the result is
                // 50; with step 30 it is 30 + 0.5 × 70 = 65.
                Config.enableStatisticsCallback { stats ->
                    var percentage = if (mProcessStep1 == 100F) {
                        (stats.time / totalTime * mProcessStep1).toInt()
                    } else {
                        (mProcessStep1 + stats.time / totalTime * ((100F - mProcessStep1))).toInt()
                    }
                    runOnUiThread {
                        // The value is capped at 100, since statistics can run past the estimated
                        // duration.
                        if (percentage > 100) {
                            percentage = 100
                        }
                        mDialogRender?.setProgress(percentage)
                    }
                }
                // The id is stored so that dismissRender can cancel this run.
                mFFMPEGExecutionId = FFmpeg.executeAsync(cmd) { executionId, rc ->
                    when (rc) {
                        Config.RETURN_CODE_SUCCESS -> {
                            runOnUiThread {
                                mDialogRender?.setProgress(100)
                                // After the bar shows 100, this waits 2000 ms, then has the output
                                // scanned as media. Only after that does it close the dialog and
                                // hand the final path to the listener, if one is set.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    ToolsVideoUtils.scanFileMedia(this, pathOut) {
                                        dismissRender()
                                        mOnSuccessFFMPEGListener?.onSuccessFFMPEG(pathOut)
                                    }
                                }, 2000)
                            }
                        }
                        // Cancel and failure share one path: a cancel from the dialog's back
                        // action also ends in cleanup and the error toast.
                        Config.RETURN_CODE_CANCEL -> {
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

    /**
     * This can be called from worker threads because everything is posted to the UI thread. It
     * closes the dialog and deletes both the final and temp outputs.
     */
    fun errorFFMPEG() {
        try {
            runOnUiThread {
                dismissRender()
                ToolsVideoUtils.removeFile(mPathOut + mVideoType)
                ToolsVideoUtils.removeFile(mPathTemp + mDefaultVideoType)
                ToolsVideoUtils.showToast(this, resources.getString(R.string.tools_video_ffmpeg_error))
            }
        } catch (e: Exception) {

        }
    }


    override fun onPause() {
        super.onPause()
        // The position is saved so playback can resume from it.
        pausePlayer()
    }

    /**
     * Releases the player and deletes the local input copy and the temp file. The finished output
     * is kept.
     */
    override fun onDestroy() {
        super.onDestroy()
        pausePlayer()
        releasePlayer()
        ToolsVideoUtils.removeFile(mPathIn)
        ToolsVideoUtils.removeFile(mPathTemp + mDefaultVideoType)
    }

    // Permission
    private fun requestMultiplePermissionWithListener() {
        // Request code 2001 must match the one passed to handleOnRequestPermissionResult below.
        requestPermissionsActivity(
            this,
            PermissionConstants.listPermissionsStorage,
            2001,
            object : RequestPermissionListener {
                // Allowing re-runs the request; declining closes the screen.
                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    PermissionAppUtils.apply {
                        showDialogAllow(
                            this@FormatVideoActivity,
                            { requestPermission() },
                            { finish() })
                    }
                }

                // Users can open the app settings from here; declining closes the screen.
                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    PermissionAppUtils.apply {
                        showDialogDenied(
                            this@FormatVideoActivity,
                            { openAppSetting() },
                            { finish() })
                    }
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
        // Here a denial, whether or not a rationale is due, simply closes the screen; only a grant
        // goes on to setUpPlayer.
        handleOnRequestPermissionResult(
            this,
            2001, requestCode, permissions, grantResults,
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
        // Returning from the app settings screen
        if (requestCode == 3001) {
            // The whole request runs again, so a grant made in settings leads to setUpPlayer.
            requestMultiplePermissionWithListener()
        }
    }

}
