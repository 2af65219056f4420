/*
 * Lets the user pick a rectangle on a video and writes that region to a new MP4 file. After
 * storage permission is granted, setUpPlayer copies the input, reads its duration and frame size,
 * fits the crop views into a square as wide as the screen and starts an ExoPlayer preview. Saving
 * calls cropVideo, which runs on a background thread. It may first downscale the video into
 * mPathTemp with Mp4Composer, then runs an FFmpeg crop filter into mPathOut. Both stages report
 * into one DialogRender progress bar; cancelling or failing deletes the temporary and output
 * files, and onDestroy removes the copied input and the temporary file.
 */
package g3.videov2.module.toolsvideo.activity

import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.recyclerview.widget.LinearLayoutManager

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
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
import g3.videov2.module.toolsvideo.adapter.CropControllerAdapter
import g3.videov2.module.toolsvideo.appinterface.OnCustomScrubListener
import g3.videov2.module.toolsvideo.appinterface.OnRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.customview.CenterLayoutManager
import g3.videov2.module.toolsvideo.dialog.DialogRender
import g3.videov2.module.toolsvideo.entities.VideoRatio
import g3.videov2.module.toolsvideo.mp4compose.composer.Mp4Composer
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoConstant
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlin.math.floor

import kotlinx.android.synthetic.main.crop_video_activity.*

open class CropVideoActivity : BaseLanguageActivity() {
    // Created once in initializePlayer; it is null before that and after releasePlayer, and
    // pausePlayer and resumePlayer check for that before touching it.
    var mSimpleExoPlayer: SimpleExoPlayer? = null
    // Filled by getWidthHeightFromMMR from the file's metadata. Width and height are swapped for
    // the two rotation constants, so they describe the frame as shown; runFFMPEG divides the scale
    // width by mWidthVideo.
    var mRotateVideo: Int? = null
    var mHeightVideo: Float? = null
    var mWidthVideo: Float? = null

    // Notified with the output path only after ToolsVideoUtils.scanFileMedia calls back; nothing
    // in this class assigns it, so it stays null unless set from outside.
    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null

    // Share of the progress bar, in percent, given to the Mp4Composer scaling stage. 100 means
    // there is no scaling stage and FFmpeg fills the whole bar, while 30 leaves 70 for FFmpeg.
    var mProcessStep1 = 100F
    // Duration divided by 1000 and truncated, never below 1, so runFFMPEG always divides by a
    // nonzero total.
    var mDurationVideo: Long = 0

    // Id returned by FFmpeg.executeAsync; 0 means no execution has started, and dismissRender then
    // skips FFmpeg.cancel.
    private var mFFMPEGExecutionId: Long = 0

    var mDialogRender: DialogRender? = null

    // mIsRunningMp4 is true from the start of videoScaleWidthMp4Composer until completion,
    // dismissal or a start failure, so dismissRender cancels the composer only while it runs.
    var mMp4Composer: Mp4Composer?=null
    var mIsRunningMp4 = false
    // Playback position saved by pausePlayer and the scrub listener; resumePlayer seeks back to it
    // before playing.
    var mCurrentVideo: Long = 0
    // Each save replaces the timestamp after the last underscore, so this initial value only fixes
    // the folder and prefix.
    var mPathOut =
        "/storage/emulated/0/DCIM/Render/Crop_" + System.currentTimeMillis() + ".mp4"
    // Target of the optional scaling stage, and the input of the crop stage when scaling happens;
    // it is deleted on failure, on dialog back and in onDestroy.
    var mPathTemp =
        "/storage/emulated/0/DCIM/Render/Crop_Temp_" + System.currentTimeMillis() + ".mp4"

    // Path of the copy made in setUpPlayer; empty until then, and deleted in onDestroy.
    var mPathIn: String = ""

    // Setup order matters here. The ratio list must be filled before initAdapter hands it to the
    // adapter. The permission request comes last because granting it starts setUpPlayer, which
    // needs the views, the dialog and mWidthScreen set here.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.crop_video_activity)
        // The first entry's 1:1 is only a placeholder, since onPickRatio turns off the fixed
        // aspect ratio for position 0.
        mListRatio.add(VideoRatio(1, 1, R.drawable.tools_video_ic_free))
        mListRatio.add(VideoRatio(1, 1, R.drawable.tools_video_ic_1_1))
        mListRatio.add(VideoRatio(9, 16, R.drawable.tools_video_ic_9_16))
        mListRatio.add(VideoRatio(16, 9, R.drawable.tools_video_ic_16_9))
        mListRatio.add(VideoRatio(3, 2, R.drawable.tools_video_ic_3_2))
        mListRatio.add(VideoRatio(4, 3, R.drawable.tools_video_ic_4_3))
        mListRatio.add(VideoRatio(3, 4, R.drawable.tools_video_ic_3_4))
        mListRatio.add(VideoRatio(5, 7, R.drawable.tools_video_ic_5_7))
        mListRatio.add(VideoRatio(7, 5, R.drawable.tools_video_ic_7_5))

        // The player area is a square whose side is the screen width; getWidthHeight later fits
        // the frame into that square.
        mWidthScreen = ToolsVideoUtils.displayMetrics.widthPixels.toFloat()
        ToolsVideoUtils.resizeViewByPixel(
            cropVideoLayoutPlayVideo, mWidthScreen.toInt(), mWidthScreen.toInt()
        )
        mDialogRender = DialogRender(this)
        mDialogRender?.resetDialog()
        // Backing out of the dialog cancels whichever stage is running and deletes both output
        // files, including a partly written one.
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

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            toolVideoExoPlayerControllerPlayPause,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    // Until setUpPlayer has built the player, taps do nothing.
                    if (mSimpleExoPlayer == null) return
                    if (mSimpleExoPlayer?.playWhenReady == true) {
                        pausePlayer()
                    } else {
                        resumePlayer()
                    }
                }

            })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            cropVideoLayoutBack,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    onBackPressed()
                }

            })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            cropVideoLayoutSave,
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    // Pausing first stops the preview from playing behind the dialog while
                    // rendering.
                    pausePlayer()
                    // A fresh timestamp for each save, in the folder a subclass may have set.
                    mPathOut = mPathOut.substringBeforeLast("_") + "_" + System.currentTimeMillis() + ".mp4"
                    mDialogRender?.setBitmapCoverRenderWithPathVideo(mPathIn)
                    mDialogRender?.showDialog()
                    // cropVideo returns at once; the work runs on its own thread and reports
                    // through the dialog.
                    cropVideo(mPathIn, mPathTemp, mPathOut)
                }

            })
        initAdapter()
        requestMultiplePermissionWithListener()
    }

    // Stops any running FFmpeg execution and Mp4Composer job, then resets and hides the dialog.
    // Used on success, on error and when the dialog is backed out of; exceptions are swallowed so
    // the callers' cleanup continues.
    private fun dismissRender() {
        try {
            if (mFFMPEGExecutionId != 0L) {
                FFmpeg.cancel(mFFMPEGExecutionId)
            }
            if (mIsRunningMp4){
                mIsRunningMp4 = false
                mMp4Composer?.cancel()
            }
            mDialogRender?.setProgress(0)
            mDialogRender?.dismiss()
        } catch (e: java.lang.Exception) {
        }
    }

    // Ratio choices in display order; onPickRatio uses an adapter position directly as an index
    // into this list.
    private val mListRatio = ArrayList<VideoRatio>()
    private fun initAdapter() {
        cropVideoRvRatios.setHasFixedSize(true)
        val layout =
            CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        cropVideoRvRatios.layoutManager = layout
        // The adapter calls onPickRatio with the tapped position.
        val adapter = CropControllerAdapter(this, mListRatio, layout) {
            onPickRatio(it)
        }
        cropVideoRvRatios.adapter = adapter
    }

    // Applies the chosen ratio to the cropper layout. Only position 0 leaves the image view's
    // aspect ratio free; every other entry locks it.
    private fun onPickRatio(position: Int) {
        cropVideoLayoutVideoCropper.setCropRatio(
            mListRatio[position].width, mListRatio[position].height
        )
        if (position == 0) {
            toolsVideoCropImageView.setFixedAspectRatio(false)
        } else {
            toolsVideoCropImageView.setFixedAspectRatio(true)
        }
    }

    // Copying and metadata reads run on the io scheduler; only the player setup is observed on the
    // main thread.
    private fun setUpPlayer() {
        showLoading()

        BaseRx().apply {
            composite.add(
                Observable.create<String> {
                    try {
                        // mPathIn becomes the copy returned by copyFileFromSdToDir, and every
                        // later read uses it rather than the extra.
                        intent.getStringExtra("INTENT_VIDEO_PATH")?.let { pathIn ->
                            mPathIn = ToolsVideoUtils.copyFileFromSdToDir(
                                pathIn, this@CropVideoActivity
                            )

                            val inputFile = File(mPathIn)

                            val duration = ToolsVideoUtils.getMediaDuration(this@CropVideoActivity, inputFile)
                            // Example: a duration of 10500 gives 10, and 400 gives 0, which is
                            // raised to 1 just below.
                            mDurationVideo = (duration / 1000f).toLong()

                            if (mDurationVideo < 1) {
                                mDurationVideo = 1
                            }
                            // Starts its own observable for the frame size, so it may finish
                            // before or after the player is set up below.
                            getBitmapInFrame0()
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        errorVideoAndExitAct()
                        return@create
                    }
                    // This is emitted only when copying and reading the duration did not fail, so
                    // player setup then runs on the main thread afterwards.
                    it.onNext("mListBitmap")
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The player is created before the media source is built because
                        // buildMediaSource dereferences mSimpleExoPlayer with !!.
                        initializePlayer()
                        val mUri = Uri.parse(mPathIn)
                        buildMediaSource(mUri)
                    }, {
                    })
            )
        }
    }

    // Gets the displayed frame size off the main thread and sizes the cropper, the crop image view
    // and the preview layout to it. An empty list or an error closes the activity.
    private fun getBitmapInFrame0() {
        BaseRx().apply {
            composite.add(
                Observable.create<ArrayList<Float>> {
                    // getWidthHeightFromMMR calls back only on success; when metadata is missing
                    // it exits the activity without emitting.
                    getWidthHeightFromMMR { listWidthHeight ->
                        it.onNext(listWidthHeight)
                    }

                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        runOnUiThread {
                            if (it.isEmpty()) {
                                errorVideoAndExitAct()
                            } else {
                                ToolsVideoUtils.resizeViewByPixel(
                                    cropVideoLayoutVideoCropper,
                                    it[0].toInt(),
                                    it[1].toInt()
                                )
                                ToolsVideoUtils.resizeViewByPixel(
                                    toolsVideoCropImageView,
                                    it[0].toInt(),
                                    it[1].toInt()
                                )

                                ToolsVideoUtils.resizeViewByPixel(
                                    cropVideoLayoutPreview,
                                    it[0].toInt(),
                                    it[1].toInt()
                                )

                                // The blank bitmap has the displayed frame's size, the same scale
                                // that runFFMPEG later maps back to video pixels with mRatioWidth.
                                toolsVideoCropImageView.setImageBitmap(
                                    Bitmap.createBitmap(
                                        it[0].toInt(),
                                        it[1].toInt(),
                                        Bitmap.Config.ARGB_8888
                                    )
                                )
                                toolsVideoCropImageView.requestLayout()

                                // Resets to the first entry, with a free aspect ratio, now that
                                // the views have their real size.
                                onPickRatio(0)
                            }
                        }
                    }, {
                        errorVideoAndExitAct()
                    })
            )
        }
    }


    // Callable from any thread, since all its work is posted to the UI thread; it shows an error
    // toast and closes the activity.
    fun errorVideoAndExitAct() {
        runOnUiThread {
            ToolsVideoUtils.showToast(
                this,
                resources.getString(R.string.tools_video_exo_error)
            )
            hideLoading()
            finish()
        }
    }

    private fun hideLoading() {
        cropVideoVideoLoading.visibility = View.GONE
    }

    private fun showLoading() {
        cropVideoVideoLoading.visibility = View.VISIBLE
    }

    // Video pixels per displayed pixel, truncated to six decimals; runFFMPEG multiplies the crop
    // rectangle by it.
    var mRatioWidth: Double = 0.0
    // Fits the frame into the screen-wide square: the longer side gets mWidthScreen and the other
    // side is scaled in proportion. With a 1080 screen and a 1920x1080 video this gives 1080x607.5
    // and mRatioWidth 1.777777; a 1080x1920 video gives 607.5x1080 and the same ratio. A square
    // video takes the else branch and fills the square.
    fun getWidthHeight(
        widthVideo: Float, heightVideo: Float, onSuccess: (Float, Float) -> Unit
    ) {
        var mWidth: Float
        var mHeight: Float

        if (widthVideo > heightVideo) {
            mWidth = mWidthScreen
            mHeight = heightVideo / (widthVideo / mWidth)
        } else {
            mHeight = mWidthScreen
            mWidth = widthVideo / (heightVideo / mHeight)
        }
        mRatioWidth = floor(widthVideo / mWidth * 1E06) / 1E06

        onSuccess(mWidth, mHeight)
    }

    // Reads width, height and rotation, then passes the fitted display size to onSuccess as a
    // two-element list. Any missing value or exception calls errorVideoAndExitAct instead, and
    // onSuccess is never called.
    fun getWidthHeightFromMMR(onSuccess: (ArrayList<Float>) -> Unit) {
        try {
            val mdr = MediaMetadataRetriever()
            try {
                mdr.setDataSource(this, Uri.parse(mPathIn))
                mWidthVideo = mdr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toFloat()
                mHeightVideo = mdr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toFloat()
                mRotateVideo = mdr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toInt()
            } finally {
                // The retriever is released even when setDataSource throws; the outer catch then
                // reports the error.
                mdr.release()
            }

            if (mWidthVideo == null || mHeightVideo == null || mRotateVideo == null){
                errorVideoAndExitAct()
                return
            }
            // For the two rotation constants, width and height are swapped. Any other value,
            // including 0, keeps the stored order.
            when (mRotateVideo) {
                ToolsVideoConstant.VIDEO_ROTATE_90_VALUE -> {
                    val temp = mWidthVideo!!
                    mWidthVideo = mHeightVideo!!
                    mHeightVideo = temp
                }
                ToolsVideoConstant.VIDEO_ROTATE_270_VALUE -> {
                    val temp = mWidthVideo!!
                    mWidthVideo = mHeightVideo!!
                    mHeightVideo = temp
                }
            }

            val listWidthHeight = ArrayList<Float>()
            getWidthHeight(
                mWidthVideo!!,
                mHeightVideo!!
            ) { w: Float, h: Float ->
                listWidthHeight.clear()
                listWidthHeight.add(w)
                listWidthHeight.add(h)
            }
            onSuccess.invoke(
                listWidthHeight
            )
        } catch (e: Exception) {
            errorVideoAndExitAct()
        }
    }

    // The null check makes repeated calls reuse the existing player and listener.
    private fun initializePlayer() {
        if (mSimpleExoPlayer == null) {
            val trackSelector = DefaultTrackSelector()
            val loadControl = DefaultLoadControl()
            mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(
                this, trackSelector, loadControl
            )
            cropVideoVideoPlayer.player = mSimpleExoPlayer
            cropVideoControls.setPlayer(cropVideoVideoPlayer.player)

            // Dragging pauses playback. On release, the saved position becomes wherever the
            // controls left the player, so resumePlayer continues from there.
            cropVideoControls.setOnCustomScrubListener(object : OnCustomScrubListener {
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

    // Prepares a progressive source for the local copy. Errors close the activity and READY hides
    // the spinner. Reaching the end pauses and rewinds to 0, so the next play starts from the
    // beginning.
    private fun buildMediaSource(mUri: Uri) {
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(
            this, Util.getUserAgent(this, getString(R.string.app_name)), bandwidthMeter
        )
        val mediaSource = ExtractorMediaSource.Factory(dataSourceFactory)
            .createMediaSource(mUri)
        mSimpleExoPlayer!!.prepare(mediaSource)
        mSimpleExoPlayer!!.addListener(object : Player.EventListener {
            override fun onPlayerError(error: ExoPlaybackException) {
                errorVideoAndExitAct()
            }

            override fun onPlayerStateChanged(
                playWhenReady: Boolean, playbackState: Int
            ) {
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                    }
                    Player.STATE_IDLE -> {
                    }
                    Player.STATE_READY -> {
                        cropVideoVideoLoading!!.visibility = View.GONE
                    }
                    Player.STATE_ENDED -> {
                        pausePlayer()
                        mCurrentVideo = 0
                        mSimpleExoPlayer?.seekTo(mCurrentVideo)
                    }
                    else -> {
                        cropVideoVideoLoading!!.visibility = View.GONE
                    }
                }
            }
        })
    }

    // Setting the field to null makes later pause and resume calls return early.
    private fun releasePlayer() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer?.release()
            mSimpleExoPlayer = null
        }
    }

    // Saves the position before stopping so resumePlayer can seek back to it; the playback-state
    // branches have no effect.
    private fun pausePlayer() {
        if (mSimpleExoPlayer == null) {
            return
        }
        mCurrentVideo = mSimpleExoPlayer?.currentPosition!!
        mSimpleExoPlayer?.playWhenReady = false
        when (mSimpleExoPlayer?.playbackState) {
            Player.STATE_BUFFERING -> {
            }
            Player.STATE_READY -> {
            }
            Player.STATE_ENDED -> {
            }
            Player.STATE_IDLE -> {
            }
            else -> {
            }
        }

        toolVideoExoPlayerControllerPlayPause.setImageResource(R.drawable.tools_video_ic_pause)
    }

    // Seeks back to the position saved by pausePlayer or the scrub listener before starting
    // playback; does nothing before the player exists.
    private fun resumePlayer() {
        if (mSimpleExoPlayer == null) {
            return
        }
        mSimpleExoPlayer?.seekTo(mCurrentVideo)
        mSimpleExoPlayer?.playWhenReady = true
        when (mSimpleExoPlayer?.playbackState) {
            Player.STATE_BUFFERING -> {
            }
            Player.STATE_READY -> {
            }
            Player.STATE_ENDED -> {
            }
            Player.STATE_IDLE -> {
            }
            else -> {
            }
        }
        toolVideoExoPlayerControllerPlayPause.setImageResource(R.drawable.tools_video_ic_play)
    }

    // Runs off the main thread. calculatorSizeScaleMp4Visual decides whether the video must be
    // scaled first. If so, Mp4Composer writes a scaled copy to pathTemp, filling 0 to 30 percent
    // of the bar, and runFFMPEG then crops that copy using the scale size. Otherwise runFFMPEG
    // crops the input directly with 0, 0, meaning no scaling.
    fun cropVideo(pathIn: String, pathTemp: String, pathOut: String) {
        Thread {
            try {
                ToolsVideoUtils.calculatorSizeScaleMp4Visual(this, pathIn, { isScale: Boolean, scaleWidth: Int, scaleHeight: Int ->
                    if (isScale) {
                        mProcessStep1 = 30f
                        videoScaleWidthMp4Composer(pathIn, pathTemp, scaleWidth, scaleHeight, {
                            // Example: composer progress 50 gives 50 * 0.3 = 15 percent on the
                            // bar.
                            val process = (it * (mProcessStep1 / 100)).toInt()
                            mDialogRender?.setProgress(process)
                        }, onSuccess = {
                            runFFMPEG(scaleWidth, scaleHeight, it, pathOut)
                        }, onCanceled = {
                            errorFFMPEG()
                        }, onFailed = {
                            errorFFMPEG()
                        })
                    } else {
                        mProcessStep1 = 100f
                        runFFMPEG(0, 0, pathIn, mPathOut)
                    }
                }, {
                    errorFFMPEG()
                })
            } catch (e: Exception) {
                errorFFMPEG()
            }
        }.start()
    }

    // Starts an asynchronous Mp4Composer job that resizes pathIn into pathOut at the given size.
    // Progress arrives as 0 to 1 and is passed on as 0 to 100. Success is delivered on the UI
    // thread with pathOut, and cancel or failure reach the given callbacks. A throw while starting
    // clears mIsRunningMp4 and counts as failure.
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
            mIsRunningMp4 = true
            mMp4Composer = null
            mMp4Composer = Mp4Composer(pathIn, pathOut)
                .size(scaleWidthVideo, scaleHeightVideo)
                .listener(object : Mp4Composer.Listener {
                    override fun onProgress(progress: Double) {
                        onProcess.invoke((progress * 100).toInt())
                    }

                    override fun onCurrentWrittenVideoTime(timeUs: Long) {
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
                }).start()
        } catch (e: Exception) {
            mIsRunningMp4 = false
            onFailed.invoke()
        }
    }

    // Converts the crop rectangle from display pixels to video pixels, and then to the scaled
    // video's pixels when a scale size is given. It then runs an FFmpeg crop filter
    // asynchronously. Example with mRatioWidth 1.777777 and a rect of left 100, top 50, right 500,
    // bottom 350: left 177, top 88, width 888 - 177 = 711, height 622 - 88 = 534.
    fun runFFMPEG(widthScale: Int, heightScale: Int, pathIn: String, pathOut: String) {
        Thread {
            try {
                val totalDuration = mDurationVideo * 1000f
                val rect = toolsVideoCropImageView.cropRect
                var top = (rect.top * mRatioWidth).toInt()
                var left = (rect.left * mRatioWidth).toInt()
                var right = (rect.right * mRatioWidth).toInt()
                var bottom = (rect.bottom * mRatioWidth).toInt()

                // From here on, right and bottom hold the crop width and height rather than edges.
                right -= left
                bottom -= top

                //Scale
                var ratio = 1f

                if (widthScale > 0 && heightScale > 0) {
                    // Example: scaling a 1920-wide video to 960 gives 0.5, which turns the crop
                    // above into crop=355:267:88:44.
                    ratio = widthScale / mWidthVideo!!
                }

                if (ratio != 1f) {
                    top = (top * ratio).toInt()
                    left = (left * ratio).toInt()
                    right = (right * ratio).toInt()
                    bottom = (bottom * ratio).toInt()
                }

                // FFmpeg's crop filter takes width:height:x:y.
                val cropByRect = String.format("crop=%d:%d:%d:%d", right, bottom, left, top)
                val cmd =
                    "-i '$pathIn' -vf $cropByRect  -q:v 2  '$pathOut'"
                Log.e("TAG", "cmd : $cmd")
                Config.resetStatistics()
                // With mDurationVideo 10, totalDuration is 10000. A statistics time of 5000 then
                // shows 50 when there is only one stage, or 30 + 0.5 * 70 = 65 after scaling.
                // Because the duration was truncated, time can pass totalDuration, hence the clamp
                // to 100.
                Config.enableStatisticsCallback { newStatistics ->
                    var percentage = 0
                    if (mProcessStep1 == 100f) {
                        percentage =
                            (newStatistics!!.time / totalDuration * mProcessStep1).toInt()
                    } else {
                        percentage =
                            (mProcessStep1 + newStatistics!!.time / totalDuration * (100f - mProcessStep1)).toInt()
                    }
                    runOnUiThread {
                        if (percentage > 100) {
                            percentage = 100
                        }
                        mDialogRender?.setProgress(percentage)
                    }
                }

                // The id is kept so dismissRender can cancel this execution.
                mFFMPEGExecutionId = FFmpeg.executeAsync(cmd) { executionId, returnCode ->
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        runOnUiThread {
                            mDialogRender?.setProgress(100)
                            // After a 2000 ms delay the output is scanned. Only when the scan
                            // calls back is the dialog closed and the listener given the path.
                            Handler(Looper.getMainLooper()).postDelayed({
                                ToolsVideoUtils.scanFileMedia(
                                    this@CropVideoActivity, pathOut
                                ) {
                                    dismissRender()
                                    mOnSuccessFFMPEGListener?.onSuccessFFMPEG(pathOut)
                                }
                            }, 2000)
                        }
                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                        // Cancellation, such as from dismissRender, goes through the same error
                        // path, which deletes the output files.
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

    // Posts cleanup to the UI thread so it can be called from composer, FFmpeg and worker threads.
    // It closes the dialog, deletes the output and temporary files and shows an error toast.
    internal fun errorFFMPEG() {
        try {
            runOnUiThread {
                dismissRender()
                ToolsVideoUtils.removeFile(mPathOut)
                ToolsVideoUtils.removeFile(mPathTemp)
                ToolsVideoUtils.showToast(
                    this@CropVideoActivity,
                    resources.getString(R.string.tools_video_ffmpeg_error)
                )
            }
        } catch (e: java.lang.Exception) {
        }
    }

    // Stops playback when leaving the screen; the saved position lets a later tap resume from
    // there.
    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    // The output file is kept; only the copied input and the temporary scaled file are removed.
    override fun onDestroy() {
        super.onDestroy()
        pausePlayer()
        releasePlayer()
        ToolsVideoUtils.removeFile(mPathIn)
        ToolsVideoUtils.removeFile(mPathTemp)
    }
    // Screen width in pixels, set in onCreate before any layout sizing; getWidthHeight fits the
    // frame into a square of this side.
    private var mWidthScreen: Float = 0f

    // Asks for the storage permissions under request code 2001. Granting starts setUpPlayer, while
    // declining the rationale or denied dialog closes the activity.
    private fun requestMultiplePermissionWithListener() {
        requestPermissionsActivity(
            this,
            PermissionConstants.listPermissionsStorage,
            2001,
            object : RequestPermissionListener {
                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    PermissionAppUtils.showDialogAllow(this@CropVideoActivity, {
                        requestPermission.invoke()
                    }, { finish() })
                }

                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    PermissionAppUtils.showDialogDenied(this@CropVideoActivity, {
                        openAppSetting.invoke()
                    }, { finish() })
                }

                override fun onPermissionGranted() {
                    setUpPlayer()
                }
            })
    }

    // Handles the result for request code 2001: a grant starts setUpPlayer, and any refusal closes
    // the activity.
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handleOnRequestPermissionResult(
            this,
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
        // A result for request code 3001 repeats the permission request, so a grant made there
        // leads on to setUpPlayer.
        if (requestCode == 3001) {
            requestMultiplePermissionWithListener()
        }
    }
}
