/*
 * Lets the user pick a start and end second of a video, previews that range in ExoPlayer and
 * writes it to a new MP4 with Mp4Composer. onCreate wires the buttons and asks for storage
 * permission. Once it is granted, setUpPlayer reads the input path, duration and thumbnails on an
 * io thread, then builds the player and media source on the main thread. Trim bounds are whole
 * seconds and the play position is milliseconds; all playing and pausing goes through pausePlayer
 * and resumePlayer, which share mHandlerEndVideo. Save shows DialogRender while the composer runs,
 * and onDestroy cancels the render, releases the player and deletes the copied input.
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

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

/**
 * Trim bounds are kept in whole seconds while player positions are milliseconds, so every
 * comparison between them multiplies the bounds by 1000.
 */
open class TrimmerVideoActivity : BaseLanguageActivity() {
    /**
     * Its timestamp is renewed on each save, so repeated saves in this instance each write their
     * own file.
     */
    var mPathOut = "/storage/emulated/0/DCIM/Render/Trimmer_" + System.currentTimeMillis() + ".mp4"
    /**
     * setUpPlayer replaces this only when the intent carries INTENT_VIDEO_PATH; otherwise the
     * player opens this fixed path.
     */
    var mPathIn = "/storage/emulated/0/DCIM/Test/Testsplit.mp4"

    /**
     * Pixel width of one thumbnail, computed once in onCreate and given to both the adapter and
     * setImageBitmaps so cells and bitmaps match.
     */
    var mWidthItem = 0
    /**
     * Whole seconds, floored from milliseconds and raised to at least 1: 2500 ms gives 2, 400 ms
     * gives 0 and then 1.
     */
    var mDurationVideo = 0L

    /**
     * When null, a finished save only closes the dialog.
     */
    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null
    /**
     * Position in milliseconds that resumePlayer seeks to; pausePlayer records it, and the trim
     * callbacks and scrub stop overwrite it.
     */
    var mCurrentVideo = 0L
    /**
     * mTrimEnd starts at the full duration, so an untouched range is 0 to mDurationVideo, which
     * save rejects.
     */
    var mTrimStart = 0
    var mTrimEnd = 0

    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    var mListImage = arrayListOf<Bitmap>()
    var mImageForTrimAdapter: ImageForTrimAdapter? = null

    /**
     * Holds at most one pending stop-at-trim-end callback, because pausePlayer and resumePlayer
     * both clear it first.
     */
    var mHandlerEndVideo = Handler(Looper.getMainLooper())

    var mMp4Composer: Mp4Composer? = null
    var mSimpleExoPlayer: SimpleExoPlayer? = null

    var mDialogRender: DialogRender? = null

    /**
     * Holds the setup subscription; onDestroy disposes it so the result callback does not run on a
     * destroyed activity.
     */
    private val mSetUpDisposable = BaseRx().composite

    /**
     * Written on the io thread in setUpPlayer and read on the main thread in onDestroy.
     */
    @Volatile
    private var mCopiedPathIn: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.trimmer_activity_main)

        // Created once and reused for every save.
        mDialogRender = DialogRender(this).apply {
            resetDialog()
        }
        // Backing out of the dialog cancels the composer and deletes the partial output at
        // mPathOut.
        mDialogRender?.setListener(object : OnRenderListener {
            override fun onBack() {
                dismissRender()
                ToolsVideoUtils.removeFile(mPathOut)
            }
        })


        // Makes the preview area square, each side the screen width.
        ToolsVideoUtils.resizeViewByPixel(
            findViewById<RelativeLayout>(R.id.trimmerLayoutPlayVideo),
            ToolsVideoUtils.displayMetrics.widthPixels,
            ToolsVideoUtils.displayMetrics.widthPixels
        )

        // Must run before the adapter is built, since the adapter takes the width in its
        // constructor.
        mWidthItem =
            ToolsVideoUtils.getWidthItemTrimPhoto(
                this,
                8,
                76f
            )
        mImageForTrimAdapter = ImageForTrimAdapter(
            mListImage, mWidthItem
        )

        findViewById<RecyclerView>(R.id.trimmerRvImage)
            .adapter = mImageForTrimAdapter

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<ImageView>(R.id.toolVideoExoPlayerControllerPlayPause),
            object : OnCustomClickListener {
                override fun onCustomClick(view: View, ev: MotionEvent) {
                    // Taps are ignored until setUpPlayer has created the player.
                    if (mSimpleExoPlayer != null) {
                        if (mSimpleExoPlayer?.playWhenReady == true) {
                            pausePlayer()
                        } else {
                            // A scrub clamped to the end leaves the position exactly at the end,
                            // e.g. 10000 ms for a 10 s end; playing from there would stop at once,
                            // so it restarts from the trim start.
                            if (mCurrentVideo == mTrimEnd * 1000L) {
                                mCurrentVideo = (mTrimStart * 1000).toLong()
                                mSimpleExoPlayer?.seekTo(mCurrentVideo)
                            }
                            resumePlayer()
                        }
                    }
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<RelativeLayout>(R.id.trimmerLayoutBack),
            object : OnCustomClickListener {
                override fun onCustomClick(view: View, ev: MotionEvent) {
                    onBackPressed()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<RelativeLayout>(R.id.trimmerLayoutSave),
            object : OnCustomClickListener {
                override fun onCustomClick(view: View, ev: MotionEvent) {
                    // The first branch rejects the untouched full range; the second rejects ranges
                    // shorter than one second, which with whole seconds means end at or before
                    // start, e.g. 5 to 5.
                    if (mTrimStart == 0 && mTrimEnd == mDurationVideo.toInt()
                    ) {
                        ToolsVideoUtils.showToast(
                            this@TrimmerVideoActivity,
                            resources.getString(R.string.tools_video_error_time)
                        )
                    } else if (mTrimEnd - mTrimStart < 1) {
                        ToolsVideoUtils.showToast(
                            this@TrimmerVideoActivity,
                            resources.getString(R.string.tools_video_error_time_1s)
                        )
                    } else {
                        // Pausing also clears the pending end callback so it cannot seek the
                        // preview during the render.
                        pausePlayer()

                        mDialogRender?.setBitmapCoverRenderWithPathVideo(mPathIn)
                        mDialogRender?.showDialog()

                        // The last underscore precedes the old timestamp: ".../Trimmer_100.mp4"
                        // becomes ".../Trimmer" plus "_", the current millis and ".mp4".
                        mPathOut = mPathOut.substringBeforeLast('_') + "_" + System.currentTimeMillis() + ".mp4"
                        startVideoTrimmerAndScaleWidthMp4Composer(
                            mTrimStart, mTrimEnd, mPathIn, mPathOut
                        )
                    }
                }
            })

        // setUpPlayer runs only after storage permission is granted, either from this request or
        // from onRequestPermissionsResult.
        requestMultiplePermissionWithListener()
    }

    /**
     * Called from dialog back, save success, save failure and onDestroy; the progress reset means
     * the next showDialog starts from 0.
     */
    internal fun dismissRender() {
        mMp4Composer?.cancel()
        mDialogRender?.setProgress(0)
        mDialogRender?.dismiss()
    }

    private fun setUpPlayer() {
        // The work runs on an io thread and the subscriber on the main thread.
        mSetUpDisposable.add(
            Observable.create<String> { emitter ->

                try {
                    // Without the extra this block is skipped but the item is still emitted, so
                    // the player opens the default mPathIn.
                    intent.getStringExtra("INTENT_VIDEO_PATH")?.let {

                        // The copy path is recorded before the disposed check so onDestroy can
                        // delete it; if disposal already happened, the copy is removed here
                        // instead.
                        mPathIn = ToolsVideoUtils.copyFileFromSdToDir(it, this)
                        mCopiedPathIn = mPathIn
                        if (emitter.isDisposed) {
                            ToolsVideoUtils.removeFile(mPathIn)
                        }

                        // Example: 7800 ms gives 7.8f, then 7 seconds.
                        mDurationVideo =
                            (ToolsVideoUtils.getMediaDuration(this, File(mPathIn)) / 1000f).toLong()
                        if (mDurationVideo < 1) {
                            mDurationVideo = 1
                        }

                        findViewById<CustomTimeLineImageTrimView>(R.id.trimmerCustomTimeLineImageTrimView).setDuration(
                            mDurationVideo.toInt()
                        )

                        // Sets the initial range to the whole video, matching the timeline just
                        // given the same duration.
                        mTrimEnd = mDurationVideo.toInt()

                        findViewById<CustomTimeLineImageTrimView>(R.id.trimmerCustomTimeLineImageTrimView).setOnSetTimeOfStickerListener(
                            object : CustomTimeLineImageTrimView.OnSetTimeOfStickerListener {
                                // Seeking to the new start shows its frame and makes it the next
                                // resume point.
                                override fun onChangeStart(startAt: Float) {
                                    pausePlayer()
                                    mTrimStart = startAt.toInt()
                                    mCurrentVideo = (mTrimStart * 1000).toLong()
                                    mSimpleExoPlayer?.seekTo(mCurrentVideo)
                                    setTotalDuration()
                                }

                                // The end change does not seek; it only moves the resume point
                                // back to the trim start.
                                override fun onChangeEnd(endAt: Float) {
                                    pausePlayer()
                                    mTrimEnd = endAt.toInt()
                                    mCurrentVideo = (mTrimStart * 1000).toLong()
                                    setTotalDuration()
                                }
                            }
                        )

                        // The callback replaces the thumbnail list, refreshes the adapter and
                        // hides the loading spinner.
                        ToolsVideoUtils.setImageBitmaps(
                            this,
                            Uri.parse(mPathIn),
                            mDurationVideo,
                            mWidthItem
                        ) {
                            mListImage.clear()
                            mListImage.addAll(it)

                            mImageForTrimAdapter?.notifyDataSetChanged()

                            findViewById<ProgressBar>(R.id.trimmerLayoutLoading).visibility =
                                View.GONE
                        }
                    }
                } catch (e: Throwable) {
                    // Any failure closes the activity with an error toast unless the setup was
                    // disposed, and returns before onNext so no player is built.
                    e.printStackTrace()
                    if (!emitter.isDisposed) {
                        errorVideoAndExitAct()
                    }
                    return@create
                }

                // The emitted value is ignored; it only triggers the subscriber.
                emitter.onNext("mListBitmap")
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Order matters: initializePlayer must create the player before
                        // buildMediaSource uses it with a non-null assertion.
                        setTotalDuration()
                        initializePlayer()
                        buildMediaSource(Uri.parse(mPathIn))
                    },
                    {
                    })
        )
    }

    /**
     * Shows the range length, mTrimEnd minus mTrimStart seconds, in the format from
     * convertDurationFormat.
     */
    internal fun setTotalDuration() {
        findViewById<TextView>(R.id.trimmerTvTotalDuration).text =
            ToolsVideoUtils.convertDurationFormat(mTrimEnd - mTrimStart).toString()
    }

    private fun initializePlayer() {
        // A second call keeps the existing player; releasePlayer nulls the field so one could be
        // built again.
        if (mSimpleExoPlayer == null) {
            val trackSelector = DefaultTrackSelector()
            val loadControl = DefaultLoadControl()
            mSimpleExoPlayer =
                ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl)

            findViewById<PlayerView>(R.id.trimmerVideoPlayer).player = mSimpleExoPlayer
            // The control view drives the same player instance as the PlayerView.
            findViewById<CustomPlayerControlView>(R.id.trimmerVideoControls).setPlayer(
                findViewById<PlayerView>(
                    R.id.trimmerVideoPlayer
                ).player
            )
            findViewById<CustomPlayerControlView>(R.id.trimmerVideoControls).setOnCustomScrubListener(
                object : OnCustomScrubListener {
                    override fun onStart() {
                        pausePlayer()
                    }

                    // Clamps the dropped position into the range: with start 3 and end 8, a drop
                    // at 9500 ms seeks to 8000 and one at 1200 ms seeks to 3000.
                    override fun onStop() {
                        mCurrentVideo = mSimpleExoPlayer!!.currentPosition

                        if (mCurrentVideo < mTrimStart * 1000) {
                            mCurrentVideo = (mTrimStart * 1000).toLong()
                        }
                        if (mCurrentVideo > mTrimEnd * 1000) {
                            mCurrentVideo = (mTrimEnd * 1000).toLong()
                        }
                        mSimpleExoPlayer?.seekTo(mCurrentVideo)
                    }
                })
        }
    }

    /**
     * Must run after initializePlayer; the player is prepared before the listener is added.
     */
    private fun buildMediaSource(mUri: Uri) {
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(
            this,
            Util.getUserAgent(this, getString(R.string.app_name)),
            bandwidthMeter
        )
        val videoSource = ExtractorMediaSource.Factory(
            dataSourceFactory
        ).createMediaSource(mUri)

        mSimpleExoPlayer!!.prepare(videoSource)

        mSimpleExoPlayer!!.addListener(object : Player.EventListener {

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // The loading overlay is hidden on READY and on any unlisted state; IDLE,
                // BUFFERING and ENDED leave it as it is.
                when (playbackState) {
                    Player.STATE_READY ->
                        findViewById<RelativeLayout>(R.id.trimmerVideoLoading).visibility =
                            View.GONE
                    Player.STATE_IDLE -> {
                    }
                    Player.STATE_BUFFERING -> {
                    }
                    Player.STATE_ENDED -> {
                    }
                    else ->
                        findViewById<RelativeLayout>(R.id.trimmerVideoLoading).visibility =
                            View.GONE
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                // Any playback error closes the activity.
                errorVideoAndExitAct()
            }
        })
    }

    fun errorVideoAndExitAct() {
        // Posted to the UI thread because it is also called from the io-thread catch block in
        // setUpPlayer.
        runOnUiThread {
            ToolsVideoUtils.showToast(
                this,
                resources.getString(R.string.tools_video_exo_error)
            )
            findViewById<RelativeLayout>(R.id.trimmerVideoLoading).visibility =
                View.GONE
            finish()
        }
    }

    private fun releasePlayer() {
        if (mSimpleExoPlayer != null) {
            // The field is set to null after release so later pause and resume calls do nothing.
            mSimpleExoPlayer?.release()
            mSimpleExoPlayer = null
        }
    }

    internal fun pausePlayer() {
        if (mSimpleExoPlayer != null) {
            // Records the position so the next resumePlayer continues from here.
            mCurrentVideo = mSimpleExoPlayer!!.currentPosition
            mSimpleExoPlayer?.playWhenReady = false
            mSimpleExoPlayer?.playbackState

            findViewById<ImageView>(
                R.id.toolVideoExoPlayerControllerPlayPause
            ).setImageResource(R.drawable.tools_video_ic_pause)

            // Drops the scheduled stop so it cannot fire after a manual pause.
            mHandlerEndVideo.removeCallbacksAndMessages(null)
        }
    }

    /**
     * Seeks to mCurrentVideo and schedules a stop for the time left to the trim end: end 10 s at
     * 4000 ms gives a 6000 ms delay.
     */
    private fun resumePlayer() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer?.seekTo(mCurrentVideo)
            mSimpleExoPlayer?.playWhenReady = true
            mSimpleExoPlayer?.playbackState

            findViewById<ImageView>(
                R.id.toolVideoExoPlayerControllerPlayPause
            ).setImageResource(R.drawable.tools_video_ic_play)

            mHandlerEndVideo.removeCallbacksAndMessages(null)
            // Stop at the trim end and go back to the trim start
            mHandlerEndVideo.postDelayed({
                // pausePlayer saves the end position first, then the start seek overrides it as
                // the next resume point.
                pausePlayer()
                mCurrentVideo = (mTrimStart * 1000).toLong()
                mSimpleExoPlayer?.seekTo(mCurrentVideo)
            }, mTrimEnd * 1000 - mCurrentVideo)
        }
    }

    /**
     * Seconds are multiplied by 1000 before reaching the composer's trim.
     */
    fun startVideoTrimmerAndScaleWidthMp4Composer(
        timeStart: Int,
        timeEnd: Int,
        pathIn: String,
        pathOut: String
    ) {
        videoTrimmerAndScaleWidthMp4Composer(
            pathIn, pathOut, timeStart * 1000L, timeEnd * 1000L,
            { progress ->
                runOnUiThread {
                    // Progress reaches here off the UI thread, so the dialog update is posted.
                    mDialogRender?.setProgress(progress)
                }
            },
            {
                runOnUiThread {
                    // After a 2000 ms delay the output is media-scanned; only once the scan calls
                    // back are the dialog closed and the path passed to the listener.
                    mDialogRender?.setProgress(100)

                    Handler(Looper.getMainLooper()).postDelayed({
                        ToolsVideoUtils.scanFileMedia(this, pathOut) {
                            dismissRender()

                            mOnSuccessFFMPEGListener?.onSuccessFFMPEG(pathOut)
                        }
                    }, 2000)
                }
            },
            {
                // A cancel only deletes the output file. Failure also closes the dialog and shows
                // the error toast.
                ToolsVideoUtils.removeFile(pathOut)
            },
            {
                // Failure closes the dialog, deletes the output and shows the error toast.
                errorFFMPEG()
            })
    }

    private fun errorFFMPEG() {
        runOnUiThread {
            dismissRender()
            // mPathOut was updated to this save's path before the render started, so it matches
            // pathOut.
            ToolsVideoUtils.removeFile(mPathOut)
            ToolsVideoUtils.showToast(
                this,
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
        onCancelled: () -> Unit,
        onFailure: () -> Unit
    ) {
        try {
            // Drops the previous composer reference before building the new one for this save.
            mMp4Composer = null
            mMp4Composer = Mp4Composer(pathIn, pathOut)
                .trim(trimStartValue, trimEndValue)
                .listener(object : Mp4Composer.Listener {
                    override fun onProgress(progress: Double) {
                        // The fraction becomes a whole percent, e.g. 0.427 gives 42.
                        onProcess((progress * 100).toInt())
                    }

                    override fun onCompleted() {
                        // onSuccess runs on the UI thread; the success lambda above posts again
                        // with runOnUiThread.
                        runOnUiThread {
                            onSuccess(pathOut)
                        }
                    }

                    override fun onCanceled() {
                        onCancelled()
                    }

                    override fun onFailed(exception: Exception) {
                        onFailure()
                    }

                    override fun onCurrentWrittenVideoTime(timeUs: Long) {
                    }
                })
                .start()
        } catch (e: Exception) {
            // An exception while building or starting the composer goes to the same failure path
            // as onFailed.
            onFailure()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops playback while hidden and clears the pending end callback.
        pausePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposal comes first so a pending setup result is not delivered; the render is then
        // cancelled and the player paused and released.
        mSetUpDisposable.dispose()
        dismissRender()

        pausePlayer()
        releasePlayer()
        // Only the copy made in setUpPlayer is deleted, so the source file is left alone.
        mCopiedPathIn?.let { ToolsVideoUtils.removeFile(it) }
    }

    private fun requestMultiplePermissionWithListener() {
        // Request code 2001 must match the one checked in onRequestPermissionsResult.
        requestPermissionsActivity(PermissionConstants.listPermissionsStorage,
            2001,
            object : RequestPermissionListener {
                override fun onPermissionGranted() {
                    setUpPlayer()
                }

                // The rationale dialog either asks again or closes the activity.
                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    PermissionAppUtils.showDialogAllow(
                        this@TrimmerVideoActivity,
                        { requestPermission.invoke() },
                        { finish() })
                }

                // The denied dialog either opens app settings or closes the activity.
                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    PermissionAppUtils.showDialogDenied(
                        this@TrimmerVideoActivity,
                        { openAppSetting.invoke() },
                        { finish() })
                }
            }
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any result for code 2001 other than a grant closes the activity.
        handleOnRequestPermissionResult(
            2001, requestCode, permissions, grantResults,
            object : PermissionResultListener {
                override fun onPermissionGranted() {
                    setUpPlayer()
                }

                override fun onPermissionRationaleShouldBeShown() {
                    finish()
                }

                override fun onPermissionPermanentlyDenied() {
                    finish()
                }
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 3001 reruns the permission request; the result code is ignored.
        if (requestCode == 3001) {
            requestMultiplePermissionWithListener()
        }
    }
}
