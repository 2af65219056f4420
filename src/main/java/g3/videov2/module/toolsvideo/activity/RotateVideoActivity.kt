/*
 * Lets the user preview a video, choose a 90, 180 or 270 degree rotation, and save a rotated copy
 * rendered by Mp4Composer behind a progress dialog. onCreate wires the views and then asks for
 * storage permission. Once permission is granted, setUpPlayer copies the video from the intent on
 * an IO thread and then builds the ExoPlayer on the main thread. The rotation buttons only turn
 * the preview container and record the choice in mVideoRotate, which the save handler maps to a
 * Rotation for the render. mPathOut is shared by the save handler, the dialog's back action and
 * errorFFMPEG, so each of them targets the render that is currently running.
 */
package g3.videov2.module.toolsvideo.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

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
import g3.videov2.module.clickutils.LibClickAnimUtils.Companion.setOnCustomTouchViewScaleNotOther
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.permissionutils.utils.PermissionAppUtils.Companion.showDialogAllow
import g3.videov2.module.permissionutils.utils.PermissionAppUtils.Companion.showDialogDenied
import g3.videov2.module.permissionutils.utils.PermissionConstants.listPermissionsStorage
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
import g3.videov2.module.toolsvideo.mp4compose.Rotation
import g3.videov2.module.toolsvideo.mp4compose.composer.Mp4Composer
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoConstant
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.copyFileFromSdToDir
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.displayMetrics
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.getMediaDuration
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.removeFile
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.resizeViewByPixel
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.scanFileMedia
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils.Companion.showToast

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File

/**
 * The suppression covers the deprecated resources.getDrawable calls in setSelectedFormat and the
 * old ExoPlayer factory APIs used below.
 */
@Suppress("DEPRECATION")
open class RotateVideoActivity : BaseLanguageActivity() {

    /**
     * Its timestamp is renewed on each save, so repeated saves from the same screen each write
     * their own output file.
     */
    var mPathOut = "/storage/emulated/0/DCIM/Render/Rotate_" + System.currentTimeMillis() + ".mp4"
    /**
     * mPathIn keeps this fixed path only when the intent has no usable video; in that case
     * mPathInCopied stays false, setup reports an error and the screen closes before this path is
     * ever played.
     */
    var mPathIn = "/storage/emulated/0/DCIM/Test/Testsplit.mp4"
    /**
     * mSimpleExoPlayer is null until initializePlayer runs and again after releasePlayer. Every
     * player helper checks for null first, so calling them before setup or after release does
     * nothing.
     */
    var mSimpleExoPlayer: SimpleExoPlayer? = null
    /**
     * mCurrentVideo is the playback position saved by pausePlayer, by the end of a scrub and by
     * the end of playback; resumePlayer seeks back to it before playing.
     */
    var mCurrentVideo: Long = 0
    /**
     * mDurationVideo is the measured duration divided by 1000 and truncated, with a minimum of 1.
     * For example, 1500 becomes 1, and 400 becomes 0 and is then raised to 1.
     */
    var mDurationVideo: Long = 0
    // 0: not rotated, 1: 90°, 2: 270°, 3: 180°
    var mVideoRotate = 0
    /**
     * mMp4Composer holds the render in progress so that dismissRender can cancel it. It stays null
     * if building or starting the composer throws.
     */
    var mMp4Composer: Mp4Composer? = null
    var mDialogRender: DialogRender? = null
    /**
     * mOnSuccessFFMPEGListener receives the output path once a render has finished and been
     * media-scanned; if it is null, nothing is notified.
     */
    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null
    /**
     * mPathInCopied is written on the IO thread in setUpPlayer and read on the main thread, so it
     * is marked volatile. It also decides whether mPathIn is a copy that may be deleted.
     */
    @Volatile
    private var mPathInCopied = false
    /**
     * mSetUpDisposable is kept so that onDestroy can stop the setup stream and the player is not
     * built for a screen that is already gone.
     */
    private var mSetUpDisposable: Disposable? = null
    private val colorTextNormal = "#959595"
    private val colorTextSelected = "#FFFFFF"

    /**
     * Touch handling goes through setOnCustomTouchViewScaleNotOther instead of plain click
     * listeners, which is why the accessibility lint warning is suppressed.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A window feature must be requested before setContentView adds content, otherwise Android
        // throws, so this order has to stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.rotate_video_activity)

        mDialogRender = DialogRender(this)
        mDialogRender?.resetDialog()
        // Backing out of the render dialog cancels the composer and deletes the half-written file
        // at the current mPathOut.
        mDialogRender?.setListener(object : OnRenderListener {
            override fun onBack() {
                dismissRender()
                removeFile(mPathOut)
            }
        })

        // The preview box is made square, with each side equal to the screen width. A square
        // turned by 90 or 270 degrees keeps the same bounds, so the rotated preview still fits its
        // layout.
        resizeViewByPixel(
            findViewById(R.id.rotateVideoLayoutPlayVideo),
            displayMetrics.widthPixels,
            displayMetrics.widthPixels
        )

        // The button toggles playback based on playWhenReady. It has no effect until the player
        // exists.
        setOnCustomTouchViewScaleNotOther(findViewById(R.id.toolVideoExoPlayerControllerPlayPause), object : OnCustomClickListener {
            override fun onCustomClick(v: View, event: MotionEvent) {
                if (mSimpleExoPlayer != null) {
                    if (mSimpleExoPlayer?.playWhenReady == true) {
                        pausePlayer()
                    } else {
                        resumePlayer()
                    }
                }
            }
        })

        setOnCustomTouchViewScaleNotOther(findViewById(R.id.rotateVideoLayoutBack), object : OnCustomClickListener {
            override fun onCustomClick(v: View, event: MotionEvent) {
                onBackPressed()
            }
        })

        setOnCustomTouchViewScaleNotOther(findViewById(R.id.rotateVideoLayoutSave), object : OnCustomClickListener {
            override fun onCustomClick(v: View, event: MotionEvent) {
                // With no rotation chosen there is nothing to render, so the save stops here.
                if (mVideoRotate == 0) {
                    showToast(this@RotateVideoActivity, resources.getString(R.string.tools_video_error_not_rotate))
                    return
                }
                pausePlayer()
                mDialogRender?.setBitmapCoverRenderWithPathVideo(mPathIn)
                mDialogRender?.showDialog()
                // Only the timestamp after the last underscore is replaced. For example,
                // ".../Rotate_123.mp4" becomes ".../Rotate_" followed by the current millis and
                // ".mp4".
                mPathOut = mPathOut.substringBeforeLast('_') + "_" + System.currentTimeMillis() + ".mp4"
                startVideoRotateAndScaleWidthMp4Composer(mPathIn, mPathOut)
            }
        })

        // Each rotation button first resets all three options, then highlights its own option and
        // sets an absolute rotation on the preview container. Tapping the same button again
        // therefore does not add more rotation.
        setOnCustomTouchViewScaleNotOther(findViewById(R.id.rotateVideoLayout90),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    setSelectedFormat(findViewById(R.id.rotateVideoLayout90))
                    findViewById<ImageView>(R.id.rotateVideoImg90).setImageResource(R.drawable.tools_video_rotate_90_selected)
                    mVideoRotate = ToolsVideoConstant.VIDEO_ROTATE_90
                    findViewById<TextView>(R.id.rotateVideoTv90).setTextColor(Color.parseColor(colorTextSelected))
                    findViewById<RelativeLayout>(R.id.rotateVideoLayoutPlayVideo).rotation = 90f
                }
            })

        setOnCustomTouchViewScaleNotOther(findViewById(R.id.rotateVideoLayout180),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    setSelectedFormat(findViewById(R.id.rotateVideoLayout180))
                    findViewById<ImageView>(R.id.rotateVideoImg180).setImageResource(R.drawable.tools_video_rotate_180_selected)
                    findViewById<TextView>(R.id.rotateVideoTv180).setTextColor(Color.parseColor(colorTextSelected))
                    mVideoRotate = ToolsVideoConstant.VIDEO_ROTATE_180
                    findViewById<RelativeLayout>(R.id.rotateVideoLayoutPlayVideo).rotation = 180f
                }
            })

        setOnCustomTouchViewScaleNotOther(findViewById(R.id.rotateVideoLayout270),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    setSelectedFormat(findViewById(R.id.rotateVideoLayout270))
                    findViewById<ImageView>(R.id.rotateVideoImg270).setImageResource(R.drawable.tools_video_rotate_270_selected)
                    findViewById<TextView>(R.id.rotateVideoTv270).setTextColor(Color.parseColor(colorTextSelected))
                    mVideoRotate = ToolsVideoConstant.VIDEO_ROTATE_270
                    findViewById<RelativeLayout>(R.id.rotateVideoLayoutPlayVideo).rotation = 270f
                }
            })
        // Permission is requested last, so the setup it triggers only runs after every view
        // listener is in place.
        requestMultiplePermissionWithListener()
    }

    /**
     * dismissRender is shared by the dialog's back action, render success, render failure and
     * onDestroy. It cancels any composer, resets the progress to 0 and hides the dialog.
     */
    fun dismissRender() {
        if (mMp4Composer != null) {
            mMp4Composer?.cancel()
        }
        if (mDialogRender != null) mDialogRender?.setProgress(0)
        if (mDialogRender != null) mDialogRender?.dismiss()
    }

    /**
     * Every option is set to the unselected look, and then only the given view gets the selected
     * background; callers set the icon and text colour of their own option afterwards.
     */
    fun setSelectedFormat(view: View) {
        findViewById<LinearLayout>(R.id.rotateVideoLayout90).background = resources.getDrawable(R.drawable.tools_video_bg_format_un_selected)
        findViewById<LinearLayout>(R.id.rotateVideoLayout180).background = resources.getDrawable(R.drawable.tools_video_bg_format_un_selected)
        findViewById<LinearLayout>(R.id.rotateVideoLayout270).background = resources.getDrawable(R.drawable.tools_video_bg_format_un_selected)

        findViewById<ImageView>(R.id.rotateVideoImg90).setImageResource(R.drawable.tools_video_rotate_90)
        findViewById<ImageView>(R.id.rotateVideoImg180).setImageResource(R.drawable.tools_video_rotate_180)
        findViewById<ImageView>(R.id.rotateVideoImg270).setImageResource(R.drawable.tools_video_rotate_270)

        findViewById<TextView>(R.id.rotateVideoTv90).setTextColor(Color.parseColor(colorTextNormal))
        findViewById<TextView>(R.id.rotateVideoTv180).setTextColor(Color.parseColor(colorTextNormal))
        findViewById<TextView>(R.id.rotateVideoTv270).setTextColor(Color.parseColor(colorTextNormal))

        view.background = resources.getDrawable(R.drawable.tools_video_bg_format_selected)
    }

    private fun setUpPlayer() {
        val rx = BaseRx()
        // The copy and the duration probe run on Schedulers.io(); the player is built only after
        // the result is delivered on the main thread.
        rx.composite.add(Observable.create(object : ObservableOnSubscribe<String> {
            @Throws(Throwable::class)
            override fun subscribe(emitter: ObservableEmitter<String>) {
                // Any Throwable is printed and swallowed here, so mPathInCopied alone decides the
                // outcome. If the copy succeeds but the duration probe throws, playback still goes
                // ahead.
                try {
                    intent.getStringExtra("INTENT_VIDEO_PATH")?.let {
                        // mPathIn now points at a working copy. onDestroy deletes that copy.
                        mPathIn = copyFileFromSdToDir(it, this@RotateVideoActivity)
                        mPathInCopied = true
                        val file = File(mPathIn)
                        mDurationVideo = (getMediaDuration(this@RotateVideoActivity, file) / 1000.0f).toLong()
                        if (mDurationVideo < 1) mDurationVideo = 1
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                // The emitted string is a signal only, because the consumer ignores its value.
                // tryOnError does not throw if the stream was already disposed, and it sends
                // errors to errorVideoAndExitAct.
                if (mPathInCopied) emitter.onNext("mListBitmap") else emitter.tryOnError(IllegalStateException("No video to load"))
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<String> {
                @Throws(Throwable::class)
                override fun accept(t: String) {
                    initializePlayer()
                    buildMediaSource(Uri.parse(mPathIn))
                }
            }, object : Consumer<Throwable> {
                @Throws(Throwable::class)
                override fun accept(t: Throwable) {
                    errorVideoAndExitAct()
                }
            }).also { mSetUpDisposable = it }
        )
    }

    /**
     * The null check makes initializePlayer safe to call again; an existing player is kept.
     */
    private fun initializePlayer() {

        if (mSimpleExoPlayer == null) {

            val trackSelector = DefaultTrackSelector()

            val loadControl = DefaultLoadControl()

            mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(
                this, trackSelector, loadControl
            )

            findViewById<PlayerView>(R.id.rotateVideoVideoPlayer).player = mSimpleExoPlayer

            // The custom controls share the PlayerView's player, so seeking or scrubbing in either
            // one moves the same playback.
            findViewById<CustomPlayerControlView>(R.id.rotateVideoControls).player =
                findViewById<PlayerView>(R.id.rotateVideoVideoPlayer).player

            // A scrub pauses playback and then stores and seeks to the position where it ended.
            // Playback stays paused until the user taps play.
            findViewById<CustomPlayerControlView>(R.id.rotateVideoControls).setOnCustomScrubListener(
                object : OnCustomScrubListener {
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
     * mPathIn is a plain file path without a scheme, which DefaultDataSourceFactory reads from
     * local storage. The player is prepared but not started, so the user must tap play.
     */
    private fun buildMediaSource(mUri: Uri) {
        val bandwidthMeter = DefaultBandwidthMeter()

        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
            this,
            Util.getUserAgent(
                this,
                getString(R.string.app_name)
            ), bandwidthMeter
        )

        val videoSource: MediaSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mUri)

        mSimpleExoPlayer!!.prepare(videoSource)

        mSimpleExoPlayer!!.addListener(object : Player.EventListener {
            override fun onPlayerError(error: ExoPlaybackException) {
                errorVideoAndExitAct()
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_IDLE -> {
                    }
                    Player.STATE_BUFFERING -> {
                    }
                    // The loading overlay hides once the player is ready and in any state not
                    // listed; idle and buffering leave it as it is.
                    Player.STATE_READY -> {
                        findViewById<RelativeLayout>(R.id.rotateVideoVideoLoading).visibility =
                            View.GONE
                    }
                    // At the end of playback the position is reset to 0 after pausePlayer has
                    // stored it, so the next resume starts from the beginning.
                    Player.STATE_ENDED -> {
                        pausePlayer()
                        mCurrentVideo = 0
                        mSimpleExoPlayer?.seekTo(mCurrentVideo)
                    }
                    else -> {
                        findViewById<RelativeLayout>(R.id.rotateVideoVideoLoading).visibility =
                            View.GONE
                    }
                }
            }
        })
    }

    /**
     * The work is posted with runOnUiThread because this method is reached from both the setup
     * stream and player callbacks. finish() then leads to onDestroy, which cleans up.
     */
    fun errorVideoAndExitAct() {
        runOnUiThread {
            showToast(this@RotateVideoActivity, resources.getString(R.string.tools_video_exo_error))
            findViewById<RelativeLayout>(R.id.rotateVideoVideoLoading).visibility =
                View.GONE
            finish()
        }
    }

    private fun releasePlayer() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer?.release()
            // releasePlayer clears the reference so that the null checks in the other helpers skip
            // the released player.
            mSimpleExoPlayer = null
        }
    }

    private fun pausePlayer() {
        if (mSimpleExoPlayer != null) {
            // The position is stored before playback stops so that resumePlayer continues from the
            // same point.
            mCurrentVideo = mSimpleExoPlayer?.currentPosition!!
            mSimpleExoPlayer?.playWhenReady = false
            mSimpleExoPlayer?.playbackState
            findViewById<ImageView>(R.id.toolVideoExoPlayerControllerPlayPause).setImageResource(R.drawable.tools_video_ic_pause)
        }
    }

    private fun resumePlayer() {
        if (mSimpleExoPlayer != null) {
            // The seek uses the last stored position, which can come from a pause, a scrub or the
            // end of playback.
            mSimpleExoPlayer?.seekTo(mCurrentVideo)
            mSimpleExoPlayer?.playWhenReady = true
            mSimpleExoPlayer?.playbackState
            findViewById<ImageView>(R.id.toolVideoExoPlayerControllerPlayPause).setImageResource(R.drawable.tools_video_ic_play)
        }
    }

    fun startVideoRotateAndScaleWidthMp4Composer(pathIn: String, pathOut: String) {
        // The render angle comes from the last rotation button tapped. Any other value would
        // render with NORMAL, but save refuses to start when mVideoRotate is 0.
        val rotation = when (mVideoRotate) {
            ToolsVideoConstant.VIDEO_ROTATE_90 -> Rotation.ROTATION_90
            ToolsVideoConstant.VIDEO_ROTATE_270 -> Rotation.ROTATION_270
            ToolsVideoConstant.VIDEO_ROTATE_180 -> Rotation.ROTATION_180
            else -> Rotation.NORMAL
        }
        videoRotateAndScaleWidthMp4Composer(
            pathIn, pathOut, rotation,
            {
                // Progress can arrive off the main thread, so each dialog update is posted to the
                // UI thread.
                runOnUiThread {
                    mDialogRender?.setProgress(it)
                }
            }, {
                runOnUiThread {
                    mDialogRender?.setProgress(100)
                    // The success path shows 100 percent, waits 2000 ms, and has the output file
                    // media-scanned; only then does it close the dialog and pass pathOut to the
                    // listener.
                    Handler(Looper.getMainLooper()).postDelayed({
                        scanFileMedia(this@RotateVideoActivity, pathOut) {
                            dismissRender()
                            mOnSuccessFFMPEGListener?.onSuccessFFMPEG(pathOut)
                        }
                    }, 2000)
                }
            }, {
                // A cancel only deletes the partial output. Failure also closes the dialog and
                // shows the error.
                removeFile(pathOut)
            }, {
                errorFFMPEG()
            }
        )
    }

    /**
     * videoRotateAndScaleWidthMp4Composer adapts the Mp4Composer listener to lambdas. An exception
     * thrown while building or starting the composer is reported as onFailed, the same as a render
     * failure.
     */
    private fun videoRotateAndScaleWidthMp4Composer(
        pathIn: String, pathOut: String, rotate: Rotation,
        onProcess: (progress: Int) -> Unit,
        onSuccess: (path: String) -> Unit,
        onCanceled: () -> Unit,
        onFailed: () -> Unit
    ) {
        try {
            // The field is cleared first, so a failed build leaves no earlier composer for
            // dismissRender to cancel.
            mMp4Composer = null
            mMp4Composer = Mp4Composer(pathIn, pathOut)
                .rotation(rotate)
                .listener(object : Mp4Composer.Listener {
                    override fun onProgress(progress: Double) {
                        // Progress arrives as a fraction and is turned into a whole percentage, so
                        // 0.375 becomes 37.
                        onProcess.invoke((progress * 100).toInt())
                    }

                    override fun onCompleted() {
                        // Only completion is moved to the UI thread here; the other callbacks run
                        // on the thread that the composer uses to call them.
                        runOnUiThread { onSuccess.invoke(pathOut) }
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
        } catch (e: Exception) {
            onFailed.invoke()
        }
    }

    /**
     * errorFFMPEG closes and resets the dialog, deletes the output at mPathOut and shows the
     * render error message, all on the UI thread.
     */
    private fun errorFFMPEG() {
        runOnUiThread {
            dismissRender()
            removeFile(mPathOut)
            showToast(
                this@RotateVideoActivity,
                resources.getString(R.string.tools_video_ffmpeg_error)
            )
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing saves the current position, so playback can continue from there when the user
        // taps play after returning.
        pausePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any running render and the pending video setup together with the screen.
        dismissRender()
        // Disposing stops the setup stream, so its consumer can no longer build a player once the
        // screen has been destroyed.
        mSetUpDisposable?.dispose()
        pausePlayer()
        releasePlayer()
        // The check ensures that only a copy made by setUpPlayer is deleted, never the default
        // mPathIn.
        if (mPathInCopied) removeFile(mPathIn)
    }

    private fun requestMultiplePermissionWithListener() {
        // Request code 2001 must match the code checked in onRequestPermissionsResult. If the user
        // declines the rationale or settings dialog, the screen closes; if permission is granted,
        // setup starts.
        requestPermissionsActivity(this, listPermissionsStorage, 2001,
            object : RequestPermissionListener {
                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    showDialogAllow(this@RotateVideoActivity, { requestPermission.invoke() }) {
                        finish()
                    }
                }

                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    showDialogDenied(this@RotateVideoActivity, { openAppSetting.invoke() }) {
                        finish()
                    }
                }

                override fun onPermissionGranted() {
                    setUpPlayer()
                }
            })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // When results come back, a further refusal closes the screen without showing another
        // dialog, and a grant starts setup.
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
        // Request code 3001 runs the whole permission check again, so the screen either starts
        // setup or shows the permission dialogs again.
        if (requestCode == 3001) {
            requestMultiplePermissionWithListener()
        }
    }
}
