/*
 * Lets the user trim a video and export the audio of the chosen range as an MP3 file, with a
 * player preview. onCreate binds the views and the render dialog, then asks for storage
 * permission. Once it is granted, setUpPlayer copies the input and reads its duration on an IO
 * thread, then builds the player on the main thread. The track scan sets hasAudio, and both save
 * buttons export only when it is true. The trim range is kept in whole seconds (mTrimStart,
 * mTrimEnd) and the play position in milliseconds (mCurrentVideo), so every comparison between
 * them multiplies the seconds by 1000.
 */
package g3.videov2.module.toolsvideo.activity

import android.content.Intent
import android.graphics.Bitmap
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
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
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
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList

/**
 * Declared open, so subclasses can change mPathOut or set mOnSuccessFFMPEGListener before an
 * export runs.
 */
open class ConvertVideoToMp3Activity : BaseLanguageActivity() {
    /**
     * Set by each FFmpeg.executeAsync call and used by dismissRender to cancel that run; it stays
     * 0 until the first export.
     */
    private var mFFMPEGExecutionId: Long = 0
    var mSimpleExoPlayer: SimpleExoPlayer? = null
    /**
     * Trim start and end in whole seconds, truncated from the timeline's float values; mTrimEnd
     * starts at the truncated video duration.
     */
    var mTrimStart: Int = 0
    var mTrimEnd: Int = 0
    /**
     * The exact duration in fractional seconds. convertVideoToMp3 compares it with the truncated
     * end to decide whether to extend the cut by one second.
     */
    var mTrimMax: Float = 0f
    var mPathOut: String
    var mPathIn: String
    /**
     * Play position in milliseconds, saved by pausePlayer and used by resumePlayer to seek and to
     * time the stop at the range end.
     */
    var mCurrentVideo: Long = 0
    /**
     * Whole-second duration, truncated and never below 1. It is passed to the timeline and to
     * thumbnail extraction.
     */
    var mDurationVideo: Long = 0

    /**
     * Called with the output path after a successful export and media scan; when it is null,
     * nothing is notified.
     */
    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null

    var mWidthItem = 0
    var mImageForTrimAdapter: ImageForTrimAdapter? = null
    var mListImage: ArrayList<Bitmap> = ArrayList()

    /**
     * Only ever set to true, by the track scan in initializePlayer; it gates both export buttons.
     */
    var hasAudio = false

    var titleButtonSave: TextView? = null
    var mDialogRender: DialogRender? = null
    /**
     * Runs on the main looper and holds at most one pending end-of-range stop, because every pause
     * and resume clears its queue first.
     */
    var mHandlerEndVideo: Handler = Handler(Looper.getMainLooper())
    private val mBaseRx = BaseRx()

    init {
        // exportMp3 renews the timestamp, so each export writes its own output file. mPathIn is
        // replaced in setUpPlayer when the intent carries a path.
        mPathOut = "/storage/emulated/0/DCIM/Render/ConvertVideoToMp3_" + System.currentTimeMillis() + ".mp3"
        mPathIn = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws when content is
        // already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.convert_video_to_mp3_activity)

        titleButtonSave = findViewById(R.id.titleButtonSave)

        this.mDialogRender = DialogRender(this)
        // The back action in the dialog cancels the running conversion and deletes the partly
        // written output file.
        this.mDialogRender?.resetDialog()
        this.mDialogRender?.setListener(object : OnRenderListener {


            override fun onBack() {
                this@ConvertVideoToMp3Activity.dismissRender()
                ToolsVideoUtils.removeFile(mPathOut)
            }

        })

        val layoutPlayVideo: RelativeLayout = findViewById(R.id.convertVideoToMp3LayoutPlayVideo)
        // Makes the player area a square whose side is the screen width.
        ToolsVideoUtils.resizeViewByPixel(
            layoutPlayVideo, ToolsVideoUtils.displayMetrics.widthPixels,
            ToolsVideoUtils.displayMetrics.widthPixels
        )

        this.mWidthItem = ToolsVideoUtils.getWidthItemTrimPhoto(this, 8, 76f)

        this.mImageForTrimAdapter = ImageForTrimAdapter(this.mListImage, mWidthItem)
        findViewById<RecyclerView>(R.id.convertVideoToMp3RvImage).adapter =
            this.mImageForTrimAdapter

        // The play/pause button toggles on the player's playWhenReady flag. With no player yet,
        // resumePlayer does nothing.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<ImageView>(R.id.toolVideoExoPlayerControllerPlayPause),
            object : OnCustomClickListener {

                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    if (mSimpleExoPlayer != null && mSimpleExoPlayer!!.getPlayWhenReady()) {
                        pausePlayer()
                    } else {
                        resumePlayer()
                    }
                }

            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<RelativeLayout>(R.id.convertVideoToMp3LayoutBack),
            object : OnCustomClickListener {

                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    onBackPressed()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<RelativeLayout>(R.id.convertVideoToMp3LayoutSave),
            object : OnCustomClickListener {

                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    if (hasAudio) {
                        exportMp3()
                    } else {
                        showToastNoSound()
                    }
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.videoToMp3Export),
            object : OnCustomClickListener {

                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    if (hasAudio) {
                        exportMp3()
                    } else {
                        showToastNoSound()
                    }
                }

            })

        // Requested last so that every view and listener above is bound before setUpPlayer can run
        // on a grant.
        this.requestMultiplePermissionWithListener()

    }

    /**
     * Pauses the preview so the mCurrentVideo saved for the next resume is the position at export
     * time.
     */
    private fun exportMp3() {
        pausePlayer()
        this.mDialogRender?.setBitmapCoverRenderWithPathVideo(mPathIn)
        this.mDialogRender?.showDialog()

        // A fresh timestamp, in the folder and name a subclass may have set, for each export.
        mPathOut = mPathOut.substringBeforeLast("_") + "_" + System.currentTimeMillis() + ".mp3"
        // For example, ".../ConvertVideoToMp3_123.mp3" keeps ".../ConvertVideoToMp3" and gets a
        // new stamp and ".mp3".
        convertVideoToMp3(mTrimStart, mTrimEnd, mPathIn, mPathOut)
    }

    /**
     * Shared by the dialog's back action, the success path and errorFFMPEG. It cancels the tracked
     * execution, then resets and hides the dialog.
     */
    internal fun dismissRender() {
        FFmpeg.cancel(mFFMPEGExecutionId)
        this.mDialogRender?.setProgress(0)
        this.mDialogRender?.dismiss()
    }

    /**
     * The body of the create block runs on an IO thread. The subscriber runs on the main thread,
     * and only after the copy and the duration reads have finished.
     */
    private fun setUpPlayer() {

        mBaseRx.composite.add(Observable.create<String> { emitter ->
            try {
                val path = intent.getStringExtra("INTENT_VIDEO_PATH")
                if (path != null) {

                    // The player, thumbnails, export and onDestroy all work on this copy, never on
                    // the path from the intent.
                    this.mPathIn = ToolsVideoUtils.copyFileFromSdToDir(path, this)
                    // Duration in milliseconds divided by 1000 and truncated. For example, 12600
                    // ms gives 12, and 400 ms gives 0, which the next check raises to 1.
                    this.mDurationVideo =
                        (ToolsVideoUtils.getMediaDuration(this, File(mPathIn)) / 1000f).toLong()
                    if (this.mDurationVideo < 1) {
                        this.mDurationVideo = 1
                    }

                    findViewById<CustomTimeLineImageTrimView>(R.id.convertVideoToMp3CustomTimeLineImageTrimView).setDuration(
                        mDurationVideo.toInt()
                    )

                    mTrimMax =
                        (ToolsVideoUtils.getMediaDuration(this, File(mPathIn)) / 1000f)
                    mTrimEnd = (mDurationVideo.toInt())
                    findViewById<CustomTimeLineImageTrimView>(R.id.convertVideoToMp3CustomTimeLineImageTrimView).setOnSetTimeOfStickerListener(
                        object :
                            CustomTimeLineImageTrimView.OnSetTimeOfStickerListener {

                            // Moving the start handle pauses and seeks the preview to the new
                            // start, then refreshes the shown length.
                            override fun onChangeStart(timeStart: Float) {
                                pausePlayer()

                                mTrimStart = timeStart.toInt()
                                mCurrentVideo = (mTrimStart * 1000).toLong()
                                mSimpleExoPlayer?.seekTo(mCurrentVideo)
                                setTotalDuration()
                            }

                            // Moving the end handle does not seek. It resets mCurrentVideo to the
                            // trim start, so the next resume plays from the start of the range.
                            override fun onChangeEnd(timeEnd: Float) {
                                pausePlayer()

                                mTrimEnd = timeEnd.toInt()
                                mCurrentVideo = (mTrimStart * 1000).toLong()
                                setTotalDuration()
                            }
                        })

                    // The callback replaces the thumbnail list and refreshes the adapter, then
                    // hides the loading spinner.
                    ToolsVideoUtils.setImageBitmaps(
                        this,
                        Uri.parse(mPathIn),
                        mDurationVideo, mWidthItem
                    ) { listBitmap ->

                        this.mListImage.clear()
                        this.mListImage.addAll(listBitmap)
                        this.mImageForTrimAdapter?.notifyDataSetChanged()

                        findViewById<ProgressBar>(R.id.convertVideoToMp3LayoutLoading).visibility =
                            View.GONE
                    }
                }

            } catch (e: Throwable) {
                // Any failure in copying or reading the duration reaches errorVideoAndExitAct,
                // which closes the activity.
                e.printStackTrace()
                if (!emitter.isDisposed) {
                    emitter.onError(e)
                }
                return@create
            }
            // Emitted even when the intent has no path, so the main-thread subscriber runs.
            emitter.onNext("mListBitmap");
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    setTotalDuration()

                    // Must run before buildMediaSource, which dereferences mSimpleExoPlayer with
                    // !!.
                    initializePlayer()
                    buildMediaSource(Uri.parse(this.mPathIn))
                },
                {
                    errorVideoAndExitAct()
                })
        )
    }

    /**
     * Shows the length of the trimmed range. For example, a start of 5 and an end of 15 formats 10
     * seconds.
     */
    internal fun setTotalDuration() {
        findViewById<TextView>(R.id.convertVideoToMp3TvTotalDuration).text =
            ToolsVideoUtils.convertDurationFormat(mTrimEnd - mTrimStart).toString()
    }

    private fun initializePlayer() {
        // The null check keeps repeated permission grants from creating a second player.
        if (mSimpleExoPlayer == null) {
            val trackSelector = DefaultTrackSelector()

            val loadControl = DefaultLoadControl()

            mSimpleExoPlayer =
                ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl)

            findViewById<PlayerView>(R.id.convertVideoToMp3VideoPlayer).player = mSimpleExoPlayer

            // The control view gets the same player instance that is attached to the PlayerView.
            findViewById<CustomPlayerControlView>(R.id.convertVideoToMp3Controls).setPlayer(
                findViewById<PlayerView>(
                    R.id.convertVideoToMp3VideoPlayer
                ).player
            )
            findViewById<CustomPlayerControlView>(R.id.convertVideoToMp3Controls).setOnCustomScrubListener(
                object : OnCustomScrubListener {
                    override fun onStart() {
                        pausePlayer()
                    }

                    // When a scrub ends outside the trim range it snaps to the start. For example,
                    // with a range of 5 to 15 s, a release at 17000 ms seeks to 5000 ms, and a
                    // release at 9000 ms stays at 9000.
                    override fun onStop() {
                        val time: Long = mSimpleExoPlayer?.getCurrentPosition()!!
                        if (time < mTrimStart * 1000 || time > mTrimEnd * 1000) {
                            mCurrentVideo = (mTrimStart * 1000).toLong()
                        } else {
                            mCurrentVideo = time
                        }
                        mSimpleExoPlayer?.seekTo(mCurrentVideo)
                    }
                })

            mSimpleExoPlayer?.addListener(object : Player.EventListener {

                // Checks the format of every track in every group. Any sample MIME type containing
                // "audio" sets hasAudio, and once set it stays true.
                override fun onTracksChanged(
                    trackGroups: TrackGroupArray,
                    trackSelections: TrackSelectionArray
                ) {
                    if (!trackGroups.isEmpty) {
                        var i = 0
                        val length = trackGroups.length
                        while (i < length) {
                            val trackGroup = trackGroups.get(i)
                            var iInside = 0
                            val lengthHadTracks = trackGroup.length
                            while (iInside < lengthHadTracks) {
                                if (trackGroup.getFormat(iInside).sampleMimeType != null && trackGroup.getFormat(
                                        iInside
                                    ).sampleMimeType!!.contains("audio")
                                ) {
                                    hasAudio = true
                                }
                                iInside++
                            }

                            i++

                        }
                    }

                    // Runs after each track change, so the no-sound toast appears each time the
                    // tracks change while no audio track has been found.
                    afterCheckTrackAudio()
                }
            })
        }
    }

    fun afterCheckTrackAudio() {
        if (!hasAudio) {
            showToastNoSound()
        }
    }

    private fun showToastNoSound() {
        Toast.makeText(this, getString(R.string.txt_video_no_audio), Toast.LENGTH_LONG)
            .show()
    }

    /**
     * Prepares the player with the local file through an extractor source. It needs
     * initializePlayer to have run first.
     */
    private fun buildMediaSource(mUri: Uri) {
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(
            this, Util.getUserAgent(this, getString(R.string.app_name)), bandwidthMeter
        )
        val videoSource = ExtractorMediaSource.Factory(dataSourceFactory)
            .createMediaSource(mUri)
        mSimpleExoPlayer!!.prepare(videoSource)

        mSimpleExoPlayer!!.addListener(object : Player.EventListener {

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_IDLE, Player.STATE_BUFFERING -> {
                        // keep the loading view while preparing
                    }

                    // The loading overlay is hidden once the player is ready, or on any state not
                    // listed. Idle, buffering and ended leave it as it is.
                    Player.STATE_READY -> {
                        findViewById<RelativeLayout>(R.id.convertVideoToMp3VideoLoading).visibility =
                            View.GONE
                    }

                    Player.STATE_ENDED -> {
                        // nothing to do when playback ends
                    }

                    else -> {
                        findViewById<RelativeLayout>(R.id.convertVideoToMp3VideoLoading).visibility =
                            View.GONE
                    }
                }
            }

            // A playback error closes the activity, the same as a failed setup.
            override fun onPlayerError(error: ExoPlaybackException) {
                errorVideoAndExitAct()
            }
        })
    }

    /**
     * Runs on the UI thread, so it can be called from the Rx error path or from player callbacks.
     */
    fun errorVideoAndExitAct() {
        runOnUiThread(Runnable {
            ToolsVideoUtils.showToast(
                this@ConvertVideoToMp3Activity,
                this@ConvertVideoToMp3Activity.getResources()
                    .getString(R.string.tools_video_exo_error)
            )
            findViewById<RelativeLayout>(R.id.convertVideoToMp3VideoLoading).visibility =
                View.GONE
            finish()
        })
    }

    /**
     * Clearing the field makes later pausePlayer and resumePlayer calls do nothing.
     */
    private fun releasePlayer() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer?.release()
            mSimpleExoPlayer = null
        }
    }

    internal fun pausePlayer() {
        if (mSimpleExoPlayer != null) {
            // The saved position is where resumePlayer seeks to next.
            mCurrentVideo = mSimpleExoPlayer!!.currentPosition
            mSimpleExoPlayer?.setPlayWhenReady(false)

            mSimpleExoPlayer?.playbackState
            findViewById<ImageView>(R.id.toolVideoExoPlayerControllerPlayPause).setImageResource(
                R.drawable.tools_video_ic_pause
            )

            // Removes any pending end-of-range stop so a paused player is not rewound later.
            mHandlerEndVideo.removeCallbacksAndMessages(null)
        }
    }

    private fun resumePlayer() {
        if (mSimpleExoPlayer != null) {
            // Seeks before playing, so a position set by the trim handles or the scrub snap takes
            // effect.
            mSimpleExoPlayer?.seekTo(mCurrentVideo)
            mSimpleExoPlayer?.setPlayWhenReady(true)

            mSimpleExoPlayer?.playbackState
            findViewById<ImageView>(R.id.toolVideoExoPlayerControllerPlayPause).setImageResource(
                R.drawable.tools_video_ic_play
            )

            mHandlerEndVideo.removeCallbacksAndMessages(null)
            // stop at the end of the trimmed range and rewind to its start
            mHandlerEndVideo.postDelayed(Runnable {
                pausePlayer()

                mCurrentVideo = (mTrimStart * 1000).toLong()
                mSimpleExoPlayer?.seekTo(mCurrentVideo)

            }, ((mTrimEnd * 1000) - mCurrentVideo))
        }
    }

    /**
     * Builds the FFmpeg command on a new thread. The conversion itself runs asynchronously, with
     * progress sent to the dialog and the result routed to success or errorFFMPEG.
     */
    fun convertVideoToMp3(timeStart: Int, timeEnd: Int, pathIn: String, pathOut: String) {
        Thread(Runnable {
            // The range length in milliseconds, used as the denominator for progress.
            val total = ((timeEnd - timeStart) * 1000).toFloat()
            try {
                var duration: Int
                // When the true duration truncates to the chosen end, the end is raised by one
                // second so the fractional tail is kept. For example, with mTrimMax 12.6 and
                // timeEnd 12, the cut runs to 13.
                if (mTrimMax.toInt() == timeEnd && mTrimMax - timeEnd > 0) {
                    duration = timeEnd + 1
                } else {
                    duration = timeEnd
                }


                // -ss placed after -i makes the seek decode from the start and drop output up to
                // that time. -vn drops the video, and the rest sets 48000 Hz stereo MP3 at 320k.
                val st = arrayOf(
                    "-i", pathIn,
                    "-ss", ToolsVideoUtils.convertDurationFormat(timeStart).toString(),
                    "-to", ToolsVideoUtils.convertDurationFormat(duration).toString(),
                    "-vn", "-ar", "48000", "-ac", "2", "-ab", "320k", "-f", "mp3",
                    pathOut
                )

                Log.e("TAG", "cmd : " + st.joinToString(" "))
                // Resetting the statistics first stops figures from a previous run from reaching
                // this run's progress.
                Config.resetStatistics()
                Config.enableStatisticsCallback { statistics ->

                    var progress = (statistics.getTime() / total * 100).toInt()
                    runOnUiThread {
                        if (progress > 100) {
                            progress = 100
                        }
                        mDialogRender?.setProgress(progress)
                    }
                }

                // The returned id is stored so that dismissRender can cancel this execution.
                mFFMPEGExecutionId = FFmpeg.executeAsync(st)
                { executionId, returnCode ->

                    if (returnCode == Config.RETURN_CODE_SUCCESS) {

                        runOnUiThread(Runnable {
                            mDialogRender?.setProgress(100)

                            // The media scan starts 2000 ms after progress reaches 100. The dialog
                            // is dismissed and the listener is told only after the scan callback
                            // runs.
                            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                                ToolsVideoUtils.scanFileMedia(this, pathOut) {
                                    dismissRender()

                                    mOnSuccessFFMPEGListener?.onSuccessFFMPEG(pathOut)
                                }
                            }, 2000L)
                        })

                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {

                        // Both a cancel and any other failure code go through errorFFMPEG, which
                        // deletes the output file.
                        errorFFMPEG()

                    } else {

                        errorFFMPEG()

                    }
                }
            } catch (e: Exception) {

                errorFFMPEG()
            }
        }).start()

    }

    /**
     * Deletes the file at the current mPathOut, which is the path that exportMp3 passed for this
     * run.
     */
    private fun errorFFMPEG() {
        runOnUiThread {
            dismissRender()

            ToolsVideoUtils.removeFile(mPathOut)


            ToolsVideoUtils.showToast(
                this@ConvertVideoToMp3Activity,
                this@ConvertVideoToMp3Activity.getResources()
                    .getString(R.string.tools_video_ffmpeg_error)
            )
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing saves the position and clears the end-of-range stop while the activity is in the
        // background.
        pausePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        pausePlayer()
        // Releasing after pausing nulls the player, so any later calls do nothing.
        releasePlayer()

        mBaseRx.composite.dispose()
        // Clears the global statistics callback so it no longer posts progress to this activity.
        Config.enableStatisticsCallback(null)

        // Deletes the copy made in setUpPlayer.
        ToolsVideoUtils.removeFile(mPathIn)
    }

    private fun requestMultiplePermissionWithListener() {
        // Request code 2001 must match the one passed to handleOnRequestPermissionResult below.
        this.requestPermissionsActivity(PermissionConstants.listPermissionsStorage,
            2001,

            object : RequestPermissionListener {
                // The rationale dialog either asks again or closes the activity.
                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    PermissionAppUtils.showDialogAllow(
                        this@ConvertVideoToMp3Activity,

                        {
                            requestPermission()
                        }, {
                            finish()
                        }
                    )
                }

                // The permanently-denied dialog either opens app settings or closes the activity.
                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {

                    PermissionAppUtils.showDialogDenied(this@ConvertVideoToMp3Activity, {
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

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Here, a rationale or permanent denial closes the activity at once, and only a grant
        // continues to setUpPlayer.
        this.handleOnRequestPermissionResult(2001,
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
        // A result for request code 3001 runs the storage permission flow again. If permission is
        // now granted, setUpPlayer runs.
        if (requestCode == 3001) {
            requestMultiplePermissionWithListener();
        }
    }

}
