/*
 * Lets the user choose a span of whole seconds from a video, preview it, cut that span into a new
 * MP4 and then extract its frames as numbered JPEG files. Once storage permission is granted,
 * setUpPlayer copies the incoming video, sizes the timeline, loads thumbnails and only then builds
 * the ExoPlayer and media source. Trim bounds are kept as whole seconds in mTrimStart and
 * mTrimEnd, while mCurrentVideo holds a player position in milliseconds, so each comparison and
 * seek multiplies the bounds by 1000. Save runs Mp4Composer, then FFmpeg frame extraction, and
 * hands the photo folder to mOnSuccessFFMPEGListener.
 */
package g3.videov2.module.toolsvideo.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelector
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
import g3.videov2.module.toolsvideo.adapter.ImageForTrimAdapter
import g3.videov2.module.toolsvideo.appinterface.OnCustomScrubListener
import g3.videov2.module.toolsvideo.appinterface.OnRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.customview.CustomPlayerControlView
import g3.videov2.module.toolsvideo.customview.CustomTimeLineImageTrimView
import g3.videov2.module.toolsvideo.dialog.DialogRender
import g3.videov2.module.toolsvideo.mp4compose.composer.Mp4Composer
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import java.io.File

/**
 * Subclasses must implement setTimeMaxTrim. onCreate calls it before asking for permission, so a
 * new maxTimeTrim is in place before setUpPlayer formats the limit label and before Save checks
 * the span.
 */
abstract class VideoToGifActivity : BaseLanguageActivity() {

    /**
     * Trim bounds in whole seconds, truncated from the timeline's float values. Start is 0 and end
     * is the full duration until the user drags a handle.
     */
    var mTrimStart: Int = 0
    var mTrimEnd: Int = 0
    /**
     * Player position in milliseconds. pausePlayer saves the current position here, and
     * resumePlayer seeks to it before playing.
     */
    var mCurrentVideo: Long = 0
    /**
     * Video length in whole seconds. setUpPlayer never lets it fall below 1.
     */
    var mDurationVideo: Long = 0
    /**
     * Thumbnail width in pixels, shared by the adapter and the thumbnail loader so the strip lines
     * up with the timeline.
     */
    var mWidthItem: Int = 0
    var mImageForTrimAdapter: ImageForTrimAdapter? = null
    /**
     * The same list object is handed to the adapter, so the thumbnail callback refills it in place
     * instead of replacing it.
     */
    var mListImage = ArrayList<Bitmap>()
    var mSimpleExoPlayer: SimpleExoPlayer? = null
    /**
     * Holds at most the one pending stop-at-trim-end task, because pausePlayer and resumePlayer
     * clear all its callbacks each time.
     */
    var mHandlerEndVideo = Handler(Looper.getMainLooper())
    /**
     * Temporary MP4 written by the composer into dirVideo. It is deleted when the render dialog is
     * backed out of or when composing or extraction fails.
     */
    var mPathOut: String = ""
    /**
     * Path of the app's own copy of the input video, deleted again in onDestroy.
     */
    var mPathIn: String = ""
    var dirVideo: String = ""
    var dirPhoto: String = ""
    /**
     * Longest span Save accepts, in seconds. Subclasses may change it in setTimeMaxTrim.
     */
    var maxTimeTrim: Int = 5
    var mDialogRender: DialogRender? = null
    var mMp4Composer: Mp4Composer? = null
    /**
     * Receives the folder of extracted frames on success. Nothing in this class assigns it, so
     * while it is null the success result goes nowhere.
     */
    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null
    /**
     * Kept so onDestroy can dispose the setup work if the screen closes before it finishes.
     */
    private var mSetUpRx: BaseRx? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to come before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.toolvideo_video_to_gif_activity)
        // The render dialog starts reset at 0%. Its back action cancels the running composer and
        // deletes the partial output file.
        mDialogRender = DialogRender(this).apply {
            setTypeRender(DialogRender.TYPE_GIF)
        }
        mDialogRender?.resetDialog()
        mDialogRender?.setProgress(0)
        mDialogRender?.setListener(object : OnRenderListener {
            override fun onBack() {
                dismissRender()
                ToolsVideoUtils.removeFile(mPathOut)
            }
        })
        val layoutPlayVideo: RelativeLayout = findViewById(R.id.trimmerLayoutPlayVideo)
        // Makes the preview area square, with both sides equal to the screen width in pixels.
        ToolsVideoUtils.resizeViewByPixel(
            layoutPlayVideo,
            ToolsVideoUtils.displayMetrics.widthPixels, ToolsVideoUtils.displayMetrics.widthPixels
        )
        mWidthItem = ToolsVideoUtils.getWidthItemTrimPhoto(this, 8, 76F)

        mImageForTrimAdapter = ImageForTrimAdapter(mListImage, mWidthItem)
        val rvImage: RecyclerView = findViewById(R.id.trimmerRvImage)
        rvImage.adapter = mImageForTrimAdapter

        val imageViewPlayPause: ImageView =
            findViewById(R.id.toolVideoExoPlayerControllerPlayPause)
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(imageViewPlayPause,
            object :
                OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    // Toggles playback. Taps are ignored until initializePlayer has created the
                    // player after setup.
                    if (mSimpleExoPlayer != null) {
                        if (mSimpleExoPlayer?.playWhenReady == true) {
                            pausePlayer()
                        } else {
                            // Restart from the trim start once playback reached the trim end
                            if (mCurrentVideo == mTrimEnd * 1000L) {
                                mCurrentVideo = mTrimStart * 1000L
                                mCurrentVideo.let { mSimpleExoPlayer?.seekTo(it) }
                            }
                            resumePlayer()
                        }
                    }
                }
            })

        val relativeLayoutBack: RelativeLayout = findViewById(R.id.trimmerLayoutBack)
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(relativeLayoutBack,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    onBackPressed()
                }
            })
        val relativeLayoutSave: RelativeLayout = findViewById(R.id.trimmerLayoutSave)
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(relativeLayoutSave,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    // Save accepts only spans from 1 to maxTimeTrim seconds. For example, start 3
                    // and end 3 gives 0 and the 1-second error, while start 2 and end 9 with a
                    // limit of 5 gives 7 and the max-time toast.
                    if (mTrimEnd - mTrimStart < 1) {
                        ToolsVideoUtils.showToast(
                            this@VideoToGifActivity,
                            resources.getString(R.string.tools_video_error_time_1s)
                        )
                    } else {
                        if (mTrimEnd - mTrimStart > maxTimeTrim) {
                            val mTime =
                                String.format(
                                    resources.getString(R.string.tools_video_split_time_max),
                                    maxTimeTrim
                                )
                            ToolsVideoUtils.showToast(this@VideoToGifActivity, mTime)
                            return
                        }
                        // Pausing also cancels the pending end-of-trim task, so the preview cannot
                        // seek or change icons while the dialog is shown.
                        pausePlayer()
                        mDialogRender?.setBitmapCoverRenderWithPathVideo(mPathIn)
                        mDialogRender?.showDialog()
                        startVideoTrimmerAndScaleWidthMp4Composer(
                            mTrimStart,
                            mTrimEnd,
                            mPathIn,
                            mPathOut
                        )
                    }
                }
            })
        // Called before the permission request so that maxTimeTrim is final by the time
        // setUpPlayer can run.
        setTimeMaxTrim()
        requestMultiplePermissionWithListener()
    }

    abstract fun setTimeMaxTrim()

    /**
     * Cancels any running composer, resets the progress bar and hides the dialog. Back, success,
     * both error paths and onDestroy share it.
     */
    private fun dismissRender() {
        mMp4Composer?.cancel()
        mDialogRender?.setProgress(0)
        mDialogRender?.dismiss()
    }

    private fun setUpPlayer() {
        // The first lambda copies the input and prepares the timeline, then emits one value. The
        // second lambda, which reacts to that value, sets up playback. The BaseRx is stored so
        // that onDestroy can dispose it.
        val rx: BaseRx = BaseRx().also { mSetUpRx = it }
        rx.observableCreate<String>({
            try {
                // When this extra is missing, no file is copied and no field is set, but the value
                // is still emitted below.
                val stringExtra: String? = intent.getStringExtra("INTENT_VIDEO_PATH")
                if (stringExtra != null) {
                    dirVideo = ToolsVideoUtils.createFolderInDir(this)
                    dirPhoto = ToolsVideoUtils.createFolderPhotoInDir(this)
                    // Work happens on a copy in the app's folder, and onDestroy deletes that copy.
                    mPathIn = ToolsVideoUtils.copyFileFromSdToDir(stringExtra, this)
                    // The current time in milliseconds makes the temporary output name unique for
                    // each setup.
                    mPathOut = dirVideo + "/Temp_" + System.currentTimeMillis() + ".mp4"

                    // The media duration is divided by 1000 and truncated, so a value of 4700
                    // becomes 4 seconds.
                    mDurationVideo =
                        (ToolsVideoUtils.getMediaDuration(this, File(mPathIn)) / 1000f).toLong()
                    // Clamping to 1 gives very short clips a 1-second timeline and a trim end of
                    // at least 1, so Save's 1-second check can still pass.
                    if (mDurationVideo < 1L) {
                        mDurationVideo = 1L
                    }

                    val mMaxTime: TextView = findViewById(R.id.trimmerMaxTime)
                    val mTime =
                        String.format(
                            resources.getString(R.string.tools_video_split_time_max),
                            maxTimeTrim
                        )
                    runOnUiThread { mMaxTime.text = mTime }

                    val mLongTimeLineImageTrimView: CustomTimeLineImageTrimView =
                        findViewById(R.id.trimmerCustomTimeLineImageTrimView)
                    mLongTimeLineImageTrimView.setDuration(mDurationVideo.toInt())
                    // The trim end starts at the full length, so before any dragging the span is
                    // the whole video.
                    mTrimEnd = mDurationVideo.toInt()
                    mLongTimeLineImageTrimView.setOnSetTimeOfStickerListener(object :
                        CustomTimeLineImageTrimView.OnSetTimeOfStickerListener {
                        // Moving the start seeks the preview straight to the new start so the user
                        // sees that frame.
                        override fun onChangeStart(seconds: Float) {
                            pausePlayer()
                            mTrimStart = seconds.toInt()
                            mCurrentVideo = mTrimStart * 1000L
                            mCurrentVideo.let { mSimpleExoPlayer?.seekTo(it) }
                            setTotalDuration()
                        }

                        // Moving the end does not seek. It only resets mCurrentVideo to the trim
                        // start, so the next resume plays from the start.
                        override fun onChangeEnd(seconds: Float) {
                            pausePlayer()
                            mTrimEnd = seconds.toInt()
                            mCurrentVideo = mTrimStart * 1000L
                            setTotalDuration()
                        }
                    })
                    ToolsVideoUtils.setImageBitmaps(
                        this,
                        Uri.parse(mPathIn),
                        mDurationVideo,
                        mWidthItem
                    ) { listBitmap ->
                        mListImage.clear()
                        // Runs when the thumbnails are ready. It swaps them into the shared list,
                        // refreshes the adapter and hides the loading spinner.
                        mListImage.addAll(listBitmap)
                        mImageForTrimAdapter?.notifyDataSetChanged()
                        findViewById<ProgressBar>(R.id.trimmerLayoutLoading).visibility = View.GONE
                    }
                }
            } catch (e: Throwable) {
                // Any failure while copying or measuring shows an error and closes the screen. The
                // return skips the emit, so the player is never built.
                e.printStackTrace()
                errorVideoAndExitAct()
                return@observableCreate
            }
            // This is emitted even when the extra was missing, so the second block always runs,
            // possibly with mPathIn still empty.
            it.onNext("mListBitmap")
        }, {
            // Runs after the emit. The label shows the initial span, then the player is created
            // and the copied file is prepared.
            setTotalDuration()
            initializePlayer()
            val uri = Uri.parse(mPathIn)
            buildMediaSource(uri)
        }, {})
    }

    private fun setTotalDuration() {
        // The span is in whole seconds, so a start of 2 and an end of 7 show a duration of 5.
        val totalDuration = mTrimEnd - mTrimStart
        findViewById<TextView>(R.id.trimmerTvTotalDuration).text =
            ToolsVideoUtils.convertDurationFormat(totalDuration).toString()
    }

    private fun initializePlayer() {
        // The null check keeps any later call from creating a second player or attaching the
        // controls and scrub listener twice.
        if (mSimpleExoPlayer == null) {
            val trackSelector: TrackSelector = DefaultTrackSelector()
            val loadControl: LoadControl = DefaultLoadControl()
            mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl)
            findViewById<PlayerView>(R.id.trimmerVideoPlayer).player = mSimpleExoPlayer

            findViewById<CustomPlayerControlView>(R.id.trimmerVideoControls).setPlayer(
                findViewById<PlayerView>(
                    R.id.trimmerVideoPlayer
                ).player
            )
            findViewById<CustomPlayerControlView>(R.id.trimmerVideoControls).setOnCustomScrubListener(
                object :
                    OnCustomScrubListener {
                    override fun onStart() {
                        pausePlayer()
                    }

                    override fun onStop() {
                        // Keep the scrubbed position inside the trimmed range
                        var mProgressCurrentTime = mSimpleExoPlayer?.currentPosition!!
                        if (mProgressCurrentTime < mTrimStart * 1000L)
                            mProgressCurrentTime = mTrimStart * 1000L
                        if (mProgressCurrentTime > mTrimEnd * 1000L)
                            mProgressCurrentTime = mTrimEnd * 1000L
                        mCurrentVideo = mProgressCurrentTime
                        mCurrentVideo.let { mSimpleExoPlayer?.seekTo(it) }
                    }
                })
        }
    }

    /**
     * Builds a progressive source for the local file through DefaultDataSourceFactory and prepares
     * the player. The listener hides the loading overlay once the player is ready, and any
     * playback error closes the screen.
     */
    private fun buildMediaSource(mUri: Uri) {
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
            this,
            Util.getUserAgent(this, getString(R.string.app_name)), bandwidthMeter
        )
        val videoSource: MediaSource =
            ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mUri)
        mSimpleExoPlayer!!.prepare(videoSource)
        mSimpleExoPlayer!!.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_IDLE, Player.STATE_BUFFERING -> {

                    }

                    Player.STATE_READY -> {
                        findViewById<RelativeLayout>(R.id.trimmerVideoLoading).visibility = View.GONE
                    }

                    Player.STATE_ENDED -> {

                    }

                    else -> {
                        findViewById<RelativeLayout>(R.id.trimmerVideoLoading).visibility = View.GONE
                    }
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                errorVideoAndExitAct()
            }
        })
    }

    /**
     * Work is posted to the main thread, so the setup lambda and player callbacks can call this
     * method.
     */
    fun errorVideoAndExitAct() {
        runOnUiThread {
            ToolsVideoUtils.showToast(
                this@VideoToGifActivity,
                resources.getString(R.string.tools_video_exo_error)
            )
            findViewById<RelativeLayout>(R.id.trimmerVideoLoading).visibility = View.GONE
            finish()
        }
    }

    /**
     * Setting the field to null afterwards makes later pause and resume calls return early.
     */
    private fun releasePlayer() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer!!.release()
            mSimpleExoPlayer = null
        }
    }

    /**
     * Saves the position so resume can continue from here, stops playback and cancels any pending
     * stop at the trim end.
     */
    private fun pausePlayer() {
        if (mSimpleExoPlayer == null) return
        mCurrentVideo = mSimpleExoPlayer!!.currentPosition
        mSimpleExoPlayer!!.playWhenReady = false
        mSimpleExoPlayer!!.playbackState
        findViewById<ImageView>(R.id.toolVideoExoPlayerControllerPlayPause).setImageResource(R.drawable.tools_video_ic_pause)
        mHandlerEndVideo.removeCallbacksAndMessages(null)
    }

    /**
     * Seeks to mCurrentVideo, starts playback, and schedules one stop when the trim end is
     * reached.
     */
    private fun resumePlayer() {
        if (mSimpleExoPlayer == null) return
        mSimpleExoPlayer!!.seekTo(mCurrentVideo)
        mSimpleExoPlayer!!.playWhenReady = true
        mSimpleExoPlayer!!.playbackState
        findViewById<ImageView>(R.id.toolVideoExoPlayerControllerPlayPause).setImageResource(R.drawable.tools_video_ic_play)
        mHandlerEndVideo.removeCallbacksAndMessages(null)
        // Stop at the trim end and rewind to the trim start
        mHandlerEndVideo.postDelayed({
            pausePlayer()
            mCurrentVideo = mTrimStart * 1000L
            mCurrentVideo.let { mSimpleExoPlayer?.seekTo(it) }
        }, (mTrimEnd * 1000L) - mCurrentVideo)
    }

    /**
     * Turns the second-based bounds into milliseconds for the composer. Composer progress goes to
     * the dialog, success starts frame extraction from the trimmed file, cancel is ignored and
     * failure goes to errorFFMPEG.
     */
    fun startVideoTrimmerAndScaleWidthMp4Composer(
        timeStart: Int,
        timeEnd: Int,
        pathIn: String,
        pathOut: String
    ) {
        videoTrimmerAndScaleWidthMp4Composer(
            pathIn,
            pathOut,
            timeStart * 1000L,
            timeEnd * 1000L,
            { mProcess ->
                runOnUiThread {
                    mDialogRender?.setProgress(mProcess)
                }
            },
            {
                runOnUiThread {
                    splitImageFromVideo(pathOut, dirPhoto)
                }
            },
            {
            },
            { errorFFMPEG() })
    }

    private fun splitImageFromVideo(pathVideoInput: String, pathFolderOutput: String) {
        // Writes every frame of the trimmed MP4 into the photo folder as JPEG files with
        // nine-digit sequential names. -q:v 2 sets JPEG quality, and -vsync 0 passes frames
        // through without duplicating or dropping them.
        FFmpeg.executeAsync(
            "-i $pathVideoInput " + "-q:v 2 -vsync 0  $pathFolderOutput/%09d.jpg"
        ) { executionId, returnCode ->
            if (returnCode == Config.RETURN_CODE_SUCCESS) {
                // The FFmpeg callback is moved to the main looper. After 500 ms the dialog shows
                // 100%, closes, and the listener gets the folder.
                Handler(Looper.getMainLooper()).postDelayed({
                    mDialogRender?.setProgress(100)
                    dismissRender()
                    mOnSuccessFFMPEGListener?.onSuccessSplitPhoto(pathFolderOutput)
                }, 500)
            } else {
                errorFFMPEG()
            }

        }
    }

    /**
     * Shared failure path for both composing and extraction. It closes the dialog, deletes the
     * temporary MP4 and shows a toast.
     */
    private fun errorFFMPEG() {
        runOnUiThread {
            dismissRender()
            ToolsVideoUtils.removeFile(mPathOut)
            ToolsVideoUtils.showToast(
                this@VideoToGifActivity,
                resources.getString(R.string.tools_video_ffmpeg_error)
            )
        }
    }

    private fun videoTrimmerAndScaleWidthMp4Composer(
        pathIn: String,
        pathOut: String,
        trimStartValue: Long,
        trimEndValue: Long,
        onProcess: (Int) -> Unit,
        onSuccess: (String) -> Unit,
        onCanceled: () -> Unit,
        onFailed: () -> Unit
    ) {
        try {
            // Only one composer is kept at a time. The field points at the newest one, so
            // dismissRender cancels that one.
            mMp4Composer = null
            mMp4Composer = Mp4Composer(pathIn, pathOut)
                .trim(trimStartValue, trimEndValue)
                .listener(object : Mp4Composer.Listener {
                    override fun onProgress(progress: Double) {
                        // Composer progress is a fraction converted to a truncated percentage, so
                        // 0.375 becomes 37.
                        onProcess.invoke((progress * 100).toInt())
                    }

                    override fun onCurrentWrittenVideoTime(timeUs: Long) {

                    }

                    // onSuccess is posted to the main thread, and the caller's callback posts
                    // again before starting FFmpeg.
                    override fun onCompleted() {
                        runOnUiThread {
                            onSuccess.invoke(pathOut)
                        }
                    }

                    override fun onCanceled() {
                        onCanceled.invoke()
                    }

                    override fun onFailed(exception: Exception) {
                        onFailed.invoke()
                    }
                })
                .start()
        } catch (e: Exception) {
            // Exceptions thrown while building or starting the composer take the same failure path
            // as onFailed.
            onFailed.invoke()
        }
    }

    override fun onPause() {
        super.onPause()
        // Saves the position and cancels the end-of-trim task, so nothing seeks the player while
        // the screen is in the background.
        pausePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the pending video setup and any running render together with the screen.
        mSetUpRx?.composite?.dispose()
        dismissRender()
        pausePlayer()
        // The player is paused before release so the pending handler task is cleared first. Only
        // the copied input is deleted here; the temporary output is deleted only on back or
        // failure.
        releasePlayer()
        ToolsVideoUtils.removeFile(mPathIn)
    }

    private fun requestMultiplePermissionWithListener() {
        // Request code 2001 pairs this request with handleOnRequestPermissionResult below. If the
        // rationale dialog is declined or the permanent-denial dialog is dismissed, the screen
        // closes.
        requestPermissionsActivity(
            PermissionConstants.listPermissionsStorage,
            2001,
            object : RequestPermissionListener {
                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    PermissionAppUtils.showDialogAllow(this@VideoToGifActivity,
                        { requestPermission.invoke() },
                        { finish() })
                }

                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    PermissionAppUtils.showDialogDenied(this@VideoToGifActivity,
                        { openAppSetting.invoke() },
                        { finish() })
                }

                override fun onPermissionGranted() {
                    // When permission is already granted or just granted, setup starts right away.
                    setUpPlayer()
                }
            })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only results for code 2001 are handled. Here a rationale or a permanent denial closes
        // the screen instead of showing a dialog again.
        handleOnRequestPermissionResult(2001, requestCode, permissions, grantResults,
            object :
                PermissionResultListener {
                override fun onPermissionGranted() {
                    setUpPlayer()
                }

                override fun onPermissionRationaleShouldBeShown() {
                    finish()
                }

                override fun onPermissionPermanentlyDenied() {
                    finish()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When a result for request code 3001 arrives, the permission check runs again, and setup
        // starts if access is now granted.
        if (requestCode == 3001) {
            requestMultiplePermissionWithListener()
        }
    }
}
