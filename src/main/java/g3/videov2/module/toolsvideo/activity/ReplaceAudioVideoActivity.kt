/*
 * Lets the user swap the soundtrack of a video: it previews the video with an optional picked
 * audio track and renders a new MP4 that keeps the input's video stream and takes its audio from
 * the picked file. Once storage permission is granted, setUpPlayer copies the intent's video into
 * a local file and records its duration. It then builds the ExoPlayer preview. Picking or deleting
 * audio creates or releases a MediaPlayer that plays alongside the video, and both players share
 * mCurrentVideo as their position. Saving runs replaceAudioVideo, which may first rescale the
 * video with Mp4Composer into mPathTemp, then runs FFmpeg into mPathOut; mProcessStep1 splits the
 * progress bar between the two stages. mIsRunningMp4 and mFFMPEGExecutionId let dismissRender
 * cancel whichever stage is running.
 */
package g3.videov2.module.toolsvideo.activity

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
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

import io.reactivex.ObservableEmitter

import java.io.File

/**
 * mOnSuccessFFMPEGListener is never assigned here, so choosing audio and reporting a finished
 * render have effect only if something outside this class sets it.
 */
open class ReplaceAudioVideoActivity  : BaseLanguageActivity(){
    lateinit var mReplaceAudioVideoLayoutAds: LinearLayout
    var mDialogRender: DialogRender? = null
    /**
     * Zero means no async FFmpeg run has been started, and dismissRender cancels only when it is
     * nonzero; the id is not cleared after a run ends.
     */
    private var mFFMPEGExecutionId: Long = 0

    var mSimpleExoPlayer : SimpleExoPlayer?= null
    /**
     * Last playback position shared by both players: pausePlayer stores it, and resumePlayer seeks
     * the video and the audio to it so they stay in step.
     */
    var mCurrentVideo : Long = 0
    /**
     * Whole units of getMediaDuration divided by 1000, never below 1 after setUpPlayer, so
     * runFFMPEG's progress division cannot be by zero.
     */
    var mDurationVideo : Long = 0
    var mMp4Composer : Mp4Composer?= null
    /**
     * True only while the Mp4Composer scaling step runs, so dismissRender cancels the composer
     * only when there is one to cancel.
     */
    var mIsRunningMp4 = false
    // song
    var mMediaPlayer: MediaPlayer?  = null
    /**
     * Both paths are built when the activity object is constructed, under a fixed DCIM/Render
     * folder, so one instance writes to the same output and temp file on every save.
     */
    var mPathOut : String = "/storage/emulated/0/DCIM/Render/ReplaceAudio_" + System.currentTimeMillis() + ".mp4"
    var mPathTemp: String = "/storage/emulated/0/DCIM/Render/ReplaceAudioTemp_" + System.currentTimeMillis() + ".mp4"
    var mPathIn : String = ""
    /**
     * An empty string means no audio is picked: save refuses to start, and resumePlayer leaves the
     * video's own sound audible.
     */
    var mPathAudio = ""
    /**
     * Share of the progress bar given to the scaling step. At 100 there is no scaling and FFmpeg
     * fills the whole bar. At 30, scaling covers 0–30 and FFmpeg covers 30–100.
     */
    var mProcessStep1 = 100F
    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView, or the window rejects it.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        window.setFlags(
            android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
            android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.replace_audio_video_activity)

        mReplaceAudioVideoLayoutAds = findViewById(R.id.replaceAudioVideoLayoutAds)
        // The pick-audio row starts visible; pickAudioSuccess and the delete button swap it with
        // the row showing the chosen audio.
        findViewById<LinearLayout>(R.id.replaceAudioVideoLayoutPickAudio).visibility = View.VISIBLE

        mDialogRender = DialogRender(this)
        mDialogRender?.resetDialog()
        // Backing out of the render dialog cancels any running stage and deletes the partial
        // output and the temp file.
        mDialogRender?.setListener(
            object : OnRenderListener {
                override fun onBack() {
                    try {
                        dismissRender()
                        ToolsVideoUtils.removeFile(mPathOut)
                        ToolsVideoUtils.removeFile(mPathTemp)
                    } catch (e: Exception) {

                    }
                }

            }
        )

        val layoutPlayVideo = findViewById<RelativeLayout>(R.id.replaceAudioVideoLayoutPlayVideo)
        // Makes the player area a square as wide as the screen.
        ToolsVideoUtils.resizeViewByPixel(layoutPlayVideo, ToolsVideoUtils.displayMetrics.widthPixels, ToolsVideoUtils.displayMetrics.widthPixels)
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<ImageView>(R.id.toolVideoExoPlayerControllerPlayPause),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    if(mSimpleExoPlayer != null){
                        // playWhenReady tells whether playback is currently requested, so one
                        // button toggles between pause and resume.
                        if (mSimpleExoPlayer != null && mSimpleExoPlayer!!.playWhenReady) {
                            pausePlayer()
                        } else {
                            resumePlayer()
                        }
                    }
                }
            }
        )

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<RelativeLayout>(R.id.replaceAudioVideoLayoutBack),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    onBackPressed()
                }
            }
        )

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.replaceAudioVideoLayoutPickAudio),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    // Both players are rewound to 0 before a new audio is chosen, so the new track
                    // and the video start together.
                    resetVideoPlayer()
                    mOnSuccessFFMPEGListener?.onChooseAudio()
                }
            }
        )

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.replaceAudioLayoutChangeAudio),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    resetVideoPlayer()
                    mOnSuccessFFMPEGListener?.onChooseAudio()
                }
            }
        )

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.replaceAudioLayoutDeleteAudio),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    pausePlayer()
                    resetVideoPlayer()
                    // Releasing the MediaPlayer and clearing mPathAudio makes the next resume play
                    // the video's own sound at full volume and makes save refuse again.
                    mMediaPlayer?.release()
                    mMediaPlayer = null
                    findViewById<LinearLayout>(R.id.replaceAudioVideoLayoutPickAudio).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.replaceAudioLayoutAudio).visibility = View.GONE
                    mPathAudio = ""
                }
            }
        )

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<RelativeLayout>(R.id.replaceAudioVideoLayoutSave),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    if (mPathAudio.isEmpty()) {
                        ToolsVideoUtils.showToast(this@ReplaceAudioVideoActivity,resources.getString(R.string.tools_video_error_not_select_audio))
                        return
                    }
                    pausePlayer()
                    // The dialog shows a cover from the input video; the render work itself runs
                    // off the main thread inside replaceAudioVideo.
                    mDialogRender?.setBitmapCoverRenderWithPathVideo(mPathIn)
                    mDialogRender?.showDialog()
                    replaceAudioVideo(mPathIn,mPathTemp,mPathAudio,mPathOut)

                }
            }
        )
        // The player is not built here; setUpPlayer runs only from a permission-granted callback.
        requestMultiplePermissionWithListener()
    }

    /**
     * Cancels whichever render stage is running, then resets and hides the dialog. mIsRunningMp4
     * is cleared before cancel, so a later call (for example from errorFFMPEG after the cancel
     * callback) does not cancel the composer again.
     */
    fun dismissRender(){
        try {
            if (mFFMPEGExecutionId != 0L) {
                FFmpeg.cancel(mFFMPEGExecutionId)
            }
            if(mIsRunningMp4){
                mIsRunningMp4 = false
                mMp4Composer?.cancel()
            }
            mDialogRender?.setProgress(0)
            mDialogRender?.dismiss()
        } catch (e: Exception) {

        }
    }
    fun  pickAudioSuccess(pathAudio: String){
        // Work is posted 200 ms later on the main looper. The copy, the duration read and
        // MediaPlayer.prepare all run on the main thread there.
        Handler(Looper.getMainLooper()).postDelayed({
            mPathAudio = ToolsVideoUtils.copyFileAudioFromSdToDir(pathAudio, this@ReplaceAudioVideoActivity)
            findViewById<LinearLayout>(R.id.replaceAudioVideoLayoutPickAudio).visibility = View.GONE
            findViewById<LinearLayout>(R.id.replaceAudioLayoutAudio).visibility = View.VISIBLE
            // The shown name comes from the original path, not from the copy stored in mPathAudio.
            val file = File(pathAudio)
            findViewById<TextView>(R.id.replaceAudioTvNameAudio).text = file.name

            // The music duration is divided by 1000 and truncated before formatting, e.g. 185400
            // becomes 185.
            findViewById<TextView>(R.id.replaceAudioTvDurationAudio).text = ToolsVideoUtils.convertDurationFormat((ToolsVideoUtils.getMusicDuration(mPathAudio)/ 1000).toInt())

            buildAudioSource(mPathAudio)
        }, 200)
    }
    /**
     * The first block copies the input video and reads its duration, then emits a placeholder
     * string. The second block reacts to that emission by creating the player and loading mPathIn.
     * Errors reaching the third block are ignored.
     */
    private fun setUpPlayer() {
        val baseRx = BaseRx()
        baseRx.observableCreate(
            { emitter: ObservableEmitter<String> ->
                try {
                    val tempInSource = intent.getStringExtra("INTENT_VIDEO_PATH")
                    if (tempInSource != null) {
                        mPathIn = ToolsVideoUtils.copyFileFromSdToDir(tempInSource, this@ReplaceAudioVideoActivity)
                        val mFileIn = File(mPathIn)
                        // Truncation example: 2500 becomes 2, and 800 becomes 0, which the check
                        // below raises to 1.
                        mDurationVideo = (ToolsVideoUtils.getMediaDuration(this@ReplaceAudioVideoActivity,mFileIn) / 1000F).toLong()
                        if(mDurationVideo < 1){
                            mDurationVideo = 1
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                // onNext is reached even when the copy threw, so the player is still built with
                // whatever mPathIn holds.
                emitter.onNext("mListBitmap")
            },
            { _: String ->
                initializePlayer()
                val mUri = Uri.parse(mPathIn)
                buildMediaSource(mUri)
            },
            { _: Throwable ->

            }
        )
    }

    private fun initializePlayer() {
        // The null check makes repeated calls reuse the existing player and attach the controls
        // only once.
        if (mSimpleExoPlayer == null) {
            // 1. Create a default TrackSelector
            val trackSelector = DefaultTrackSelector()
            // 2. Create the player
            val mLoadControl = DefaultLoadControl()
            mSimpleExoPlayer =
                ExoPlayerFactory.newSimpleInstance(this@ReplaceAudioVideoActivity, trackSelector, mLoadControl)
            findViewById<PlayerView>(R.id.replaceAudioVideoVideoPlayer).player = mSimpleExoPlayer
            findViewById<CustomPlayerControlView>(R.id.replaceAudioVideoControls).setPlayer(
                findViewById<PlayerView>(
                    R.id.replaceAudioVideoVideoPlayer
                ).player
            )
            findViewById<CustomPlayerControlView>(R.id.replaceAudioVideoControls).setOnCustomScrubListener(
                object : OnCustomScrubListener {
                    override fun onStart() {
                        // Starting a scrub pauses both players, storing the position at that
                        // moment.
                        pausePlayer()
                    }

                    override fun onStop() {
                        // When the scrub ends, the position the control moved to is stored so the
                        // next resume seeks the audio there as well; playback stays paused.
                        mCurrentVideo = mSimpleExoPlayer!!.currentPosition
                        mSimpleExoPlayer?.seekTo(mCurrentVideo)
                    }

                }
            )
        }
    }

    private fun buildMediaSource(mUri: Uri) {
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(
            this@ReplaceAudioVideoActivity, Util.getUserAgent(
                this@ReplaceAudioVideoActivity,
                this@ReplaceAudioVideoActivity.getString(R.string.app_name)
            ), bandwidthMeter
        )
        // The local file is loaded through a progressive extractor source, and the listener below
        // is attached after prepare.
        val progressiveMediaSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mUri)
        mSimpleExoPlayer!!.prepare(progressiveMediaSource)
        mSimpleExoPlayer!!.addListener(object : Player.EventListener {

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_IDLE -> {

                    }
                    Player.STATE_BUFFERING -> {

                    }
                    Player.STATE_READY -> {
                        // The loading overlay is hidden once the first frames are ready.
                        findViewById<RelativeLayout>(R.id.replaceAudioVideoVideoLoading).visibility = View.GONE
                    }
                    Player.STATE_ENDED -> {
                        // At the end of the video both players pause and rewind to 0, so the next
                        // play starts from the beginning.
                        pausePlayer()
                        resetVideoPlayer()
                    }
                    else -> {
                        findViewById<RelativeLayout>(R.id.replaceAudioVideoVideoLoading).visibility = View.GONE
                    }
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                // Any playback error shows a toast and closes the activity.
                errorVideoAndExitAct()
            }
        })
    }

    fun errorVideoAndExitAct(){
        // Hops to the UI thread because the caller's thread is not guaranteed, and toasts, views
        // and finish must run there.
        runOnUiThread {
            ToolsVideoUtils.showToast(this@ReplaceAudioVideoActivity, resources.getString(R.string.tools_video_exo_error))
            findViewById<RelativeLayout>(R.id.replaceAudioVideoVideoLoading).visibility = View.GONE
            finish()
        }
    }

    /**
     * Rewinds both players to 0 without changing whether they are playing.
     */
    fun resetVideoPlayer(){
        mCurrentVideo = 0
        mSimpleExoPlayer?.seekTo(mCurrentVideo)
        mMediaPlayer?.seekTo(mCurrentVideo.toInt())
    }
    private fun buildAudioSource(pathAudio: String) {
        // The previous MediaPlayer is released first so only one audio player exists. The new one
        // is prepared synchronously but not started until resumePlayer.
        mMediaPlayer?.release()
        mMediaPlayer = MediaPlayer()
        mMediaPlayer?.setDataSource(pathAudio)
        mMediaPlayer?.prepare()
    }

    private fun releasePlayer() {
        if(mSimpleExoPlayer != null){
            mSimpleExoPlayer?.release()
            mSimpleExoPlayer = null
        }
        if(mMediaPlayer != null){
            mMediaPlayer?.release()
            mMediaPlayer = null
        }
    }

    private fun pausePlayer(){
        // The position is saved before pausing so resumePlayer can put both players back at the
        // same point.
        mSimpleExoPlayer?.let {
            mCurrentVideo = it.currentPosition
            it.playWhenReady = false
            it.playbackState
            findViewById<ImageView>(R.id.toolVideoExoPlayerControllerPlayPause).setImageResource(R.drawable.tools_video_ic_pause)
        }
        mMediaPlayer?.let {
            it.pause()
        }
    }

    private fun resumePlayer(){
        // Example: paused at 12340 ms, both the video and the audio seek to 12340 before starting.
        // MediaPlayer takes the position as an Int.
        mSimpleExoPlayer?.let {
            it.seekTo(mCurrentVideo)
            it.playWhenReady = true
            it.playbackState
            // With a picked audio the video is muted, so only the new track is heard, matching the
            // rendered result.
            if (mPathAudio.isEmpty()){
                it.volume = 1F
            }else{
                it.volume = 0F
            }
            findViewById<ImageView>(R.id.toolVideoExoPlayerControllerPlayPause).setImageResource(R.drawable.tools_video_ic_play)
        }
        mMediaPlayer?.let {
            it.seekTo(mCurrentVideo.toInt())
            it.start()
        }
    }

    fun replaceAudioVideo(pathIn : String, pathTemp: String, pathAudio: String, pathOut : String){
        // Runs on a new thread. calculatorSizeScale decides whether the video must be rescaled
        // first. If so, it goes to pathTemp and FFmpeg reads the scaled copy; otherwise FFmpeg
        // reads pathIn directly. Every failure path ends in errorFFMPEG.
        Thread(Runnable {
            try {
                ToolsVideoUtils.calculatorSizeScale(this@ReplaceAudioVideoActivity,pathIn,{ isScale, scaleWidth, scaleHeight ->
                    if (isScale){
                        // Scaling takes the first 30 percent of the bar. For example, composer
                        // progress 50 is shown as 50 × 0.3 = 15.
                        mProcessStep1 = 30F
                        videoScaleWidthMp4Composer(pathIn = pathIn,
                            pathOut = pathTemp,
                            scaleWidthVideo = scaleWidth,
                            scaleHeightVideo = scaleHeight,
                            onProcess = { progress: Int ->
                                val realProgress = (progress*(mProcessStep1/100F)).toInt()
                                mDialogRender?.setProgress(realProgress)
                            },
                            onSuccess = { pathScaled ->
                                runFFMPEG(pathScaled,pathAudio,pathOut)
                            },
                            onCanceled = {
                                errorFFMPEG()
                            },
                            onFailed = {
                                errorFFMPEG()
                            }
                        )
                    }else{
                        mProcessStep1 = 100F
                        runFFMPEG(pathIn,pathAudio,pathOut)
                    }

                },{
                    errorFFMPEG()
                })
            } catch (e: Exception) {
                errorFFMPEG()
            }
        }).start()
    }

    /**
     * Re-encodes pathIn to the given size into pathOut and reports through the four callbacks.
     * Progress is multiplied by 100 and truncated, e.g. 0.456 becomes 45. onCompleted switches to
     * the UI thread before clearing mIsRunningMp4 and calling onSuccess. If building or starting
     * throws, the flag is cleared and onFailed runs.
     */
    fun videoScaleWidthMp4Composer(pathIn : String, pathOut : String, scaleWidthVideo: Int,scaleHeightVideo: Int,
                                   onProcess: (progress: Int) -> Unit,
                                   onSuccess: (pathOut: String) -> Unit,
                                   onCanceled: () -> Unit,
                                   onFailed: () -> Unit){
        try {
            mIsRunningMp4 = true

            mMp4Composer = null
            mMp4Composer = Mp4Composer(pathIn, pathOut)
                .size(
                    scaleWidthVideo,
                    scaleHeightVideo
                )
                .listener(object : Mp4Composer.Listener {
                    override fun onProgress(progress: Double) {
                        onProcess.invoke((progress * 100).toInt())
                    }

                    override fun onCompleted() {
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
                })
                .start()
        }catch (e: Exception) {
            mIsRunningMp4 = false
            onFailed.invoke()
        }
    }
    /**
     * On a new thread, runs FFmpeg to copy the video stream unchanged from the first input and
     * take the first audio stream of the second. With -shortest, the output ends with whichever
     * input ends first.
     */
    fun runFFMPEG(pathIn : String,pathAudio: String,pathOut : String) {
        Thread(Runnable {
            try {
                // Statistics time is compared against this value in milliseconds.
                val duration = (mDurationVideo*1000).toFloat()
                val cmdReplaceAudio = arrayOf(
                    "-i", pathIn,
                    "-i", pathAudio,
                    "-c:v", "copy",
                    "-map", "0:v:0",
                    "-map", "1:a:0",
                    "-shortest",
                    "-q:v", "2",
                    pathOut
                )
                Log.e("TAG", "cmdReplaceAudio : ${cmdReplaceAudio.joinToString(" ")}")
                // Resetting the statistics keeps a previous run's time from feeding this run's
                // progress.
                Config.resetStatistics()
                Config.enableStatisticsCallback { newStatistics ->
                    var percent = if(mProcessStep1 == 100F){
                        (((newStatistics.time / duration)) * mProcessStep1).toInt()
                    }else{
                        (mProcessStep1 + ((newStatistics.time / duration)) * (100F - mProcessStep1)).toInt()
                    }
                    runOnUiThread {
                        // Clamped because the duration was truncated to whole seconds. For
                        // example, a 10.9 s video at time 10500 would give 105.
                        if (percent > 100){
                            percent = 100
                        }
                        mDialogRender?.setProgress(percent)
                    }
                }
                // The returned id is stored so dismissRender can cancel the run. The completion
                // callback may arrive off the UI thread, hence runOnUiThread.
                mFFMPEGExecutionId = FFmpeg.executeAsync(cmdReplaceAudio) { _, resultCode ->
                    when (resultCode) {
                        Config.RETURN_CODE_SUCCESS -> {
                            runOnUiThread {
                                mDialogRender?.setProgress(100)
                                // After 100 is shown, the code waits 2000 ms, then scans the file
                                // into the media store. Only after the scan does it close the
                                // dialog and hand the output path to the listener.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    ToolsVideoUtils.scanFileMedia(this@ReplaceAudioVideoActivity,pathOut,{
                                        dismissRender()
                                        mOnSuccessFFMPEGListener?.onSuccessFFMPEG(pathOut)
                                    })
                                }, 2000)
                            }
                        }
                        // A cancelled run, including one cancelled through the dialog's back
                        // action, is handled like a failure: the output is deleted and the error
                        // toast is shown.
                        Config.RETURN_CODE_CANCEL -> {
                            errorFFMPEG()
                        }
                        else -> {
                            errorFFMPEG()
                        }

                    }
                }
            }catch (e: Exception) {
                errorFFMPEG()
            }
        }).start()
    }

    /**
     * Callable from any thread. Closes the dialog (cancelling any running stage), deletes the
     * partial output and the temp file, and shows an error toast.
     */
    fun errorFFMPEG(){
        try {
            runOnUiThread {
                dismissRender()
                ToolsVideoUtils.removeFile(mPathOut)
                ToolsVideoUtils.removeFile(mPathTemp)
                ToolsVideoUtils.showToast(this,resources.getString(R.string.tools_video_ffmpeg_error))
            }
        }catch (e: java.lang.Exception){

        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing stores the current position, so playback resumes from the same point.
        pausePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        pausePlayer()
        releasePlayer()
        // Deletes the local copies of the input and the audio and the temp file. The rendered file
        // at mPathOut is kept.
        ToolsVideoUtils.removeFile(mPathIn)
        ToolsVideoUtils.removeFile(mPathAudio)
        ToolsVideoUtils.removeFile(mPathTemp)
    }

    /**
     * request multiple permission
     */
    private fun requestMultiplePermissionWithListener() {
        // Uses request code 2001, the same code matched in onRequestPermissionsResult. A rationale
        // dialog either asks again or finishes the activity. A permanent denial offers the app
        // settings or finishes. A grant builds the player.
        requestPermissionsActivity(
            this, PermissionConstants.listPermissionsStorage, 2001,
            object : RequestPermissionListener {
                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    PermissionAppUtils.showDialogAllow(
                        this@ReplaceAudioVideoActivity, {
                            requestPermission.invoke()
                        }, {
                            finish()
                        }
                    )
                }

                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    PermissionAppUtils.showDialogDenied(
                        this@ReplaceAudioVideoActivity, {
                            openAppSetting.invoke()
                        }, {
                            finish()
                        }
                    )
                }

                override fun onPermissionGranted() {
                    setUpPlayer()
                }
            }
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // After the system prompt, any outcome other than a grant closes the activity.
        handleOnRequestPermissionResult(this, 2001, requestCode, permissions, grantResults,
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
        // When a result carries request code 3001, the permission check runs again, so setUpPlayer
        // follows if storage access is now granted.
        if (requestCode == 3001) {
            requestMultiplePermissionWithListener()
        }
    }
}
