/*
 * Provides an abstract full-screen screen that plays one video passed by intent, hosts a
 * subclass's editing view under the player and manages a render progress dialog. onCreate builds
 * the layout, wires the play/pause, back and save buttons and asks for storage permission; only a
 * grant, from either permission path, reaches setUpPlayer, which copies the video, reads its
 * duration and then creates the player and loads the copy. mCurrentVideo is the shared position:
 * pausing, scrubbing, progress updates and playback end write it, and resumePlayer seeks to it.
 * Subclasses call initDialogRender before showDialogRender, and dismissRender cancels whichever
 * FFmpeg or Mp4Composer job is marked as running.
 */
package g3.videov2.module.toolsvideo.base

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

import com.arthenica.mobileffmpeg.FFmpeg
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioListener
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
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
import g3.videov2.module.toolsvideo.dialog.DialogRender
import g3.videov2.module.toolsvideo.mp4compose.composer.Mp4Composer
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import kotlinx.android.synthetic.main.base_video_activity.*

import java.io.File

/**
 * Subclasses supply the view placed under the player through getLayoutChild and the save action
 * through saveClick, and may hook into player setup through the open callbacks.
 */
abstract class BasePlayVideoActivity : BaseLanguageActivity() {

    /**
     * Zero means no FFmpeg execution to cancel; any other value is passed to FFmpeg.cancel by
     * dismissRender.
     */
    protected var mFFMPEGExecutionId: Long = 0L
    /**
     * dismissRender cancels mMp4Composer only while this flag is true, and clears it first.
     */
    var mIsRunningMp4 = false
    var mMp4Composer: Mp4Composer? = null
    var mDialogRender: DialogRender? = null
        protected set
    var mPathIn: String = ""
    var mPathOut: String = ""
    var mProcessStep1: Float = 100F
    /**
     * Set by setUpPlayer to the media duration divided by 1000, truncated and never below 1.
     */
    var mDurationVideo: Long = 0L
    /**
     * Fed to seekTo by resumePlayer and the scrub listener, so it holds a player position.
     */
    var mCurrentVideo: Long = 0L
    /**
     * Starts as the player's volume after creation and then follows every volume change reported
     * to audioListener.
     */
    protected var mCurrentVolume: Float = 1.0F
    /**
     * Fixed once per instance from the current time; onDestroy, the dialog's back action and
     * errorFFMPEG delete this file.
     */
    var mPathTemp = "/storage/emulated/0/DCIM/Render/FAS_" + System.currentTimeMillis() + ".mp4"
    var mSimpleExoPlayer: SimpleExoPlayer? = null
    /**
     * True when any track of the current media has a sample MIME type containing "audio".
     */
    var hasAudio = false
    private var mPlayerStateListener: Player.EventListener? = null
    /**
     * Kept so onDestroy can dispose the setup work if the screen closes first.
     */
    private var mSetUpRx: BaseRx? = null

    /**
     * Called by the save button after the player has been paused.
     */
    abstract fun saveClick()

    /**
     * Runs once, at the end of the call to initializePlayer that creates the player.
     */
    open fun afterInitPlayer() {}

    open fun afterCheckTrackAudio() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView adds content, so this order
        // matters.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.base_video_activity)
        // The subclass view goes into the container; if the container is not found, nothing is
        // added.
        findViewById<FrameLayout>(R.id.llViewParentChild)?.addView(getLayoutChild())
        // Resizes the player area to a square as wide as the screen.
        ToolsVideoUtils.resizeViewByPixel(
            baseVideoLayoutPlayVideo,
            ToolsVideoUtils.displayMetrics.widthPixels,
            ToolsVideoUtils.displayMetrics.widthPixels
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            toolVideoExoPlayerControllerPlayPause,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    // Toggles on playWhenReady, so a player that is set to play but still
                    // buffering is paused.
                    if (mSimpleExoPlayer != null) {
                        if (mSimpleExoPlayer?.playWhenReady == true) {
                            pausePlayer()
                        } else {
                            resumePlayer()
                        }
                    }
                }
            })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            baseVideoLayoutBack,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    onBackPressed()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            baseVideoLayoutSave,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    // Pausing first stores the current position in mCurrentVideo before the
                    // subclass saves.
                    pausePlayer()
                    saveClick()
                }
            })
        //check quyền vào app lấy video
        requestMultiplePermissionWithListener()
    }

    abstract fun getLayoutChild(): View

    /**
     * Disables the save button without hiding it.
     */
    protected fun enabledBtnSave(isEnabled: Boolean) {
        baseVideoLayoutSave?.isEnabled = isEnabled
    }

    /**
     * Called without an argument, the save button is hidden.
     */
    protected fun showHideButtonSave(isShow: Boolean = false) {
        if (isShow) {
            baseVideoLayoutSave?.visibility = View.VISIBLE
        } else {
            baseVideoLayoutSave?.visibility = View.GONE
        }
    }

    /**
     * The first block copies the input and reads its duration, then emits one value; the second
     * block builds the player from mPathIn, and the third only hides the loading view.
     */
    private fun setUpPlayer() {
        val rx = BaseRx().also { mSetUpRx = it }
        rx.observableCreate<String>({
            try {
                showLoading()
                val path: String? = intent.getStringExtra("INTENT_VIDEO_PATH")
                if (path != null) {
                    // Playback works on a copy; onDestroy deletes this copy, not the source file.
                    mPathIn = ToolsVideoUtils.copyFileFromSdToDir(pathFileSource = path, context = this@BasePlayVideoActivity)
                    mDurationVideo = (ToolsVideoUtils.getMediaDuration(
                        context = this@BasePlayVideoActivity,
                        fileMedia = File(mPathIn)
                    ) / 1000F).toLong()
                    // For example, a duration of 2500 gives 2.5, truncated to 2; a duration of 800
                    // truncates to 0 and is raised to 1.
                    if (mDurationVideo < 1L) mDurationVideo = 1L
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
            // The emitted string carries no data; it only signals that setup finished.
            it.onNext("mListBitmap")
        }, {
            initializePlayer()
            buildMediaSource(Uri.parse(mPathIn))
            hideLoading()
        }, {
            hideLoading()
        })
    }

    /**
     * Swaps the loaded media and replaces the state listener; the player must already exist.
     */
    fun resetMediaPlayer(path: String) {
        buildMediaSource(Uri.parse(path))
    }

    private fun setDurationProgress(duration: Long) {
        mSimpleExoPlayer?.let {
            mCurrentVideo = it.currentPosition / 1000
        }
    }

    /**
     * A second call does nothing, so listeners and hooks are attached only once.
     */
    fun initializePlayer() {
        if (mSimpleExoPlayer == null) {
            val trackSelector = DefaultTrackSelector()
            val loadControl = DefaultLoadControl()
            mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl)

            baseVideoVideoPlayer.player = mSimpleExoPlayer
            // The custom controls drive the same player as the view.
            baseVideoControls.player = baseVideoVideoPlayer.player

            baseVideoControls.setOnCustomScrubListener(object : OnCustomScrubListener {
                override fun onStart() {
                    pausePlayer()
                }

                override fun onStop() {
                    // Stores the position where the scrub ended and seeks there; playback stays
                    // paused from onStart.
                    mCurrentVideo = mSimpleExoPlayer?.currentPosition!!
                    mSimpleExoPlayer?.seekTo(mCurrentVideo)
                }
            })
            // Every progress tick goes through the open onProgressPlayerUpdate, so subclasses can
            // react while the base keeps mCurrentVideo current.
            baseVideoControls?.setProgressUpdateListener { position, buffered ->
                onProgressPlayerUpdate(position = position)
            }
            mSimpleExoPlayer?.addListener(object : Player.EventListener {
                override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
                    // hasAudio is recomputed from the current tracks on every change.
                    // afterCheckTrackAudio() runs on every track change, including an empty one.
                    hasAudio = false
                    if (!trackGroups.isEmpty) {
                        for (i in 0 until trackGroups.length) {
                            for (j in 0 until trackGroups[i].length) {
                                val mineType = trackGroups[i].getFormat(j).sampleMimeType
                                if (mineType != null && mineType.contains("audio")) {
                                    hasAudio = true
                                }
                            }
                        }
                    }
                    afterCheckTrackAudio()
                }
            })
            // Volume changes reported by the player update mCurrentVolume through audioListener.
            mSimpleExoPlayer?.addAudioListener(audioListener)
            mCurrentVolume = mSimpleExoPlayer?.volume!!
            afterInitPlayer()
        }
    }

    /**
     * Subclasses that override this should call super to keep the stored position current.
     */
    protected open fun onProgressPlayerUpdate(position: Long) {
        mCurrentVideo = position
    }

    private fun buildMediaSource(mUri: Uri) {
        // A new data source factory is built for each load; the user agent uses the app name.
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(
            this, Util.getUserAgent(
                this,
                getString(R.string.app_name)
            ), bandwidthMeter
        )
        val mediaSource =
            ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mUri)
        // initializePlayer() must have run first, or the !! throws. Each call replaces the
        // previous state listener.
        mSimpleExoPlayer!!.prepare(mediaSource)
        // Removing the old listener keeps a single state listener attached across reloads.
        mPlayerStateListener?.let { mSimpleExoPlayer!!.removeListener(it) }
        mPlayerStateListener = object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                    }
                    // At the end, playback pauses and rewinds to the start, so the next resume
                    // plays from 0.
                    Player.STATE_ENDED -> {
                        pausePlayer()
                        mCurrentVideo = 0
                        mSimpleExoPlayer?.seekTo(mCurrentVideo)
                    }
                    Player.STATE_IDLE -> {
                    }
                    // Only READY and unknown states hide the loading view; BUFFERING and IDLE
                    // leave it as it is.
                    Player.STATE_READY -> hideLoading()
                    else -> {
                        hideLoading()
                    }
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                // Any playback error closes the screen after a toast.
                errorVideoAndExitAct()
            }
        }
        mSimpleExoPlayer!!.addListener(mPlayerStateListener!!)
    }

    fun errorVideoAndExitAct() {
        // Posted to the UI thread, so it may be called from a player or worker thread.
        runOnUiThread {
            ToolsVideoUtils.showToast(
                this,
                this.resources.getString(R.string.tools_video_exo_error)
            )
            hideLoading()
            finish()
        }
    }

    protected fun hideLoading() {
        // The !! throws if the loading view is not in the current layout.
        baseVideoLoading!!.visibility = View.GONE
    }

    protected fun showLoading() {
        baseVideoLoading!!.visibility = View.VISIBLE
    }

    /**
     * Created with the activity and registered on the player in initializePlayer.
     */
    val audioListener = object : AudioListener {
        override fun onVolumeChanged(volume: Float) {
            super.onVolumeChanged(volume)
            mCurrentVolume = volume
        }
    }

    protected fun releasePlayer() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer?.release()
        }
        // Clears the field even when it was already null, so initializePlayer can create a new
        // player afterwards.
        mSimpleExoPlayer = null
    }

    protected fun pausePlayer() {
        if (mSimpleExoPlayer != null) {
            // Saves the position so resumePlayer continues from here.
            mCurrentVideo = mSimpleExoPlayer?.currentPosition!!
            mSimpleExoPlayer?.playWhenReady = false
            mSimpleExoPlayer?.playbackState
            toolVideoExoPlayerControllerPlayPause?.setImageResource(R.drawable.tools_video_ic_pause)
        }
    }

    protected fun resumePlayer() {
        if (mSimpleExoPlayer != null) {
            // Seeks to the stored position first, so a scrub or playback end decides where
            // playback resumes.
            mSimpleExoPlayer?.seekTo(mCurrentVideo)
            mSimpleExoPlayer?.playWhenReady = true
            mSimpleExoPlayer?.playbackState
            toolVideoExoPlayerControllerPlayPause?.setImageResource(R.drawable.tools_video_ic_play)
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the foreground pauses playback and stores the position.
        pausePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the pending video setup and any running render together with the screen.
        mSetUpRx?.composite?.dispose()
        dismissRender()
        // Pausing before release stores the last position while the player still exists.
        pausePlayer()
        releasePlayer()
        ToolsVideoUtils.removeFile(mPathIn)
        ToolsVideoUtils.removeFile(mPathTemp)
    }

    //region permisson
    private fun requestMultiplePermissionWithListener() {
        // Request code 2001 must match the permissionCode checked in onRequestPermissionsResult;
        // declining the rationale or denied dialog closes the screen.
        requestPermissionsActivity(
            activity = this,
            permissions = PermissionConstants.listPermissionsStorage,
            requestCode = 2001,
            listener = object : RequestPermissionListener {
                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    PermissionAppUtils.showDialogAllow(
                        this@BasePlayVideoActivity,
                        requestPermission,
                        { finish() })
                }

                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    PermissionAppUtils.showDialogDenied(
                        this@BasePlayVideoActivity,
                        openAppSetting, { finish() })
                }

                override fun onPermissionGranted() {
                    setUpPlayer()
                }
            }
        )
    }

    @SuppressLint("NewApi")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for other request codes are passed to the handler with 2001 as the expected
        // code; here any outcome other than a grant closes the screen.
        handleOnRequestPermissionResult(
            activity = this,
            permissionCode = 2001,
            requestCode = requestCode,
            permissions = permissions,
            grantResults = grantResults,
            listener = object : PermissionResultListener {
                override fun onPermissionRationaleShouldBeShown() {
                    this@BasePlayVideoActivity.finish()
                }

                override fun onPermissionPermanentlyDenied() {
                    this@BasePlayVideoActivity.finish()
                }

                override fun onPermissionGranted() {
                    setUpPlayer()
                }
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result for request code 3001 starts the permission request again, so a grant made
        // meanwhile leads to setUpPlayer.
        if (requestCode == 3001) {
            requestMultiplePermissionWithListener()
        }
    }
    //endregion

    //region RENDER
    protected fun initDialogRender() {
        // Each call builds a new dialog, replacing any earlier one without dismissing it.
        mDialogRender = DialogRender(this)
        mDialogRender?.resetDialog()
        mDialogRender?.setListener(object : OnRenderListener {
            // Backing out of the dialog cancels the render and deletes both the output and the
            // temporary file; exceptions are swallowed.
            override fun onBack() {
                try {
                    dismissRender()
                    ToolsVideoUtils.removeFile(mPathOut)
                    ToolsVideoUtils.removeFile(mPathTemp)
                } catch (e: Exception) {
                }
            }
        })
    }

    protected fun dismissRender() {
        try {
            // Both job types are checked, so one call cancels whichever is running; errors are
            // swallowed so dismissal never throws.
            if (mFFMPEGExecutionId != 0L) FFmpeg.cancel(mFFMPEGExecutionId)
            if (mIsRunningMp4) {
                mIsRunningMp4 = false
                mMp4Composer?.cancel()
            }
            // Resetting progress to 0 before dismissing means the next showing starts empty.
            mDialogRender?.setProgress(0)
            mDialogRender?.dismiss()
        } catch (e: Exception) {
        }
    }

    protected fun showDialogRender() {
        mDialogRender?.showDialog()
    }

    fun errorFFMPEG() {
        try {
            // Runs on the UI thread because the dialog and toast need it; partial output and the
            // temporary file are deleted before the toast.
            runOnUiThread {
                dismissRender()
                ToolsVideoUtils.removeFile(mPathOut)
                ToolsVideoUtils.removeFile(mPathTemp)
                ToolsVideoUtils.showToast(
                    this,
                    resources.getString(R.string.tools_video_ffmpeg_error)
                )
            }
        } catch (e: Exception) {
        }
    }
    //endregion
}
