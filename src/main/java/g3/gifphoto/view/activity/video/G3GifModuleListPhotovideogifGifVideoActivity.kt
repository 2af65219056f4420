/*
 * Lets the user play a video, pick a trim range on a timeline and then turn that range either into
 * a GIF file or into a folder of PNG frames, using ExoPlayer for preview and mobile-ffmpeg for the
 * encoding. onCreate reads the video URI from the launching intent, prepares the player, fills the
 * frame strip, and wires the timeline, seek bar and buttons, all of which write the shared trim
 * bounds mMinValue and mMaxValue. Saving runs on a worker thread as a chain of steps: an optional
 * stream-copy cut to CutVideo/out.mp4, then either GIF conversion or PNG frame export. Each step
 * registers the global FFmpeg statistics callback to drive the progress dialog and clears it when
 * it ends. The frame route finishes by opening the photo activity with request code 1106, whose
 * returned image list is passed back as this activity's result.
 */
package g3.gifphoto.view.activity.video

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import g3.gifphoto.modulelistphotovideogif.R
import g3.gifphoto.view.activity.gif.G3GifModuleListPhotovideogifGifToPhotoActivity
import g3.gifphoto.view.adapter.G3GifModuleListPhotovideogifVideoTrimmerAdapter
import g3.gifphoto.view.appinterface.G3ListPhotoOnListenerSaveVideoToGif
import g3.gifphoto.view.apputils.G3GifModuleListPhotovideogifAppFileUtils
import g3.gifphoto.view.apputils.G3GifModuleListPhotovideogifConvertDurationUtils
import g3.gifphoto.view.apputils.G3GifModuleListPhotovideogifTrimmerUtils
import g3.gifphoto.view.apputils.UIHomeFileUtil
import g3.gifphoto.view.customview.G3GifModuleListPhotovideogifCustomTimeLineTrimView
import g3.gifphoto.view.dialog.G3GifModuleListPhotovideogifDiaLogSaveTrimVideo

import java.io.File
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Open so other activities can extend it; all state is per-instance and is created in onCreate
 * only when the INTENT_VIDEO_URI extra is present.
 */
open class G3GifModuleListPhotovideogifGifVideoActivity : AppCompatActivity() {
    // Exo Player
    lateinit var mVideoPlayer: SimpleExoPlayer
    /**
     * Assigned only when the URI extra exists; the frame extraction and the re-prepare after
     * playback ends both read it.
     */
    private lateinit var mUriVideo: Uri
    var mVideoSource: MediaSource? = null
    /**
     * Trim start and end, in the units the timeline reports; the code multiplies them by 1000
     * before comparing them with player positions in milliseconds, so they are handled as seconds.
     */
    private var mMinValue = 0
    private var mMaxValue = 0
    /**
     * Length from TrimmerUtils.getDuration, used as the initial trim end and to decide whether a
     * save needs a cut at all.
     */
    private var mTotalDuration: Long = 0

    //processDialog
    var mProcessDialog: G3GifModuleListPhotovideogifDiaLogSaveTrimVideo? = null

    //Adapter Bitmap
    private val mListBitmap = ArrayList<Bitmap>()
    /**
     * Built in initAdapter over mListBitmap itself, so adding to that list and notifying is enough
     * to show new frames.
     */
    private lateinit var mLoadCutG3GifModuleListPhotovideogifVideoAdapter: G3GifModuleListPhotovideogifVideoTrimmerAdapter
    lateinit var mFolderSplit: File
    /**
     * Recreated empty before each cut; out.mp4 inside it receives the stream-copied segment.
     */
    lateinit var mFolderCut: File

    // Interface
    var mOnListenerSaveVideoToGif: G3ListPhotoOnListenerSaveVideoToGif? = null

    /**
     * The callback gets the finished GIF path from covertVideotoGif on the main thread; without
     * one set, a successful GIF save only closes the dialog.
     */
    fun setOnListener(
        callback: G3ListPhotoOnListenerSaveVideoToGif
    ) {
        mOnListenerSaveVideoToGif = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order below matters: the player must exist before the seek bar, timeline and
        // runnable use mVideoPlayer, and the adapter must exist before setImageBitmaps notifies
        // it.
        setContentView(R.layout.g3_gif_module_listphotovideogif_cut_video)
        val view_layout_video =
            findViewById<FrameLayout>(R.id.g3CutVideoActlayoutvideo) as FrameLayout
        // Both width and height are set to the screen width, so the video area is a square as wide
        // as the display.
        view_layout_video.layoutParams.width = Resources.getSystem().displayMetrics.widthPixels
        view_layout_video.layoutParams.height = Resources.getSystem().displayMetrics.widthPixels
        // Create the save progress dialog
        if (mProcessDialog == null) {
            // Created once per activity instance and reused by every save step to show and update
            // progress.
            mProcessDialog =
                G3GifModuleListPhotovideogifDiaLogSaveTrimVideo(this@G3GifModuleListPhotovideogifGifVideoActivity)
        }
        val backActivityCutVideo = findViewById<ImageButton>(R.id.g3CutVideoIvBack) as ImageButton
        // This listener is replaced further down, where the same view id gets a finish() listener,
        // so a URI-bearing launch ends up with finish().
        backActivityCutVideo.setOnClickListener { onBackPressed() }
        val intent = intent
        val uriVideo = intent.getStringExtra("INTENT_VIDEO_URI")
        if (uriVideo != null) {
            mUriVideo = Uri.parse(uriVideo)
            // The total duration and the seek bar maximum come from two helpers, getDuration and
            // getDurationMiliseconds, because the seek bar works in player milliseconds while the
            // trim bounds do not.
            mTotalDuration =
                G3GifModuleListPhotovideogifTrimmerUtils.getDuration(this, Uri.parse(uriVideo))
            mVideoSource = buildMediaSource(Uri.parse(uriVideo), this)
            mVideoPlayer = getPlayer(this)
            // Preparing and calling play() at once starts playback automatically when the source
            // is ready.
            mVideoPlayer.prepare(mVideoSource!!)
            mVideoPlayer.play()
            runSeekBar()
            val playerView = findViewById<PlayerView>(R.id.g3CutVideoPlayerView) as PlayerView
            playerView.player = mVideoPlayer
            val mSeekBar = findViewById<SeekBar>(R.id.g3SbEditGif) as SeekBar

            mSeekBar.setMax(G3GifModuleListPhotovideogifTrimmerUtils.getDurationMiliseconds(this, Uri.parse(uriVideo)).toInt())
            // Starts the one-second loop that keeps the seek bar in step and enforces the trim
            // end.
            runTimePlayVideo()
            //--------- Adapter Bitmap------
            initAdapter()
            setImageBitmaps()
            //-----Duration--------
            mMinValue = 0
            // The trim initially covers the whole video, so saving without touching the timeline
            // takes the path that skips the cut.
            mMaxValue = mTotalDuration.toInt()
            val customTimeLineTrimViewTrimGif =
                findViewById<G3GifModuleListPhotovideogifCustomTimeLineTrimView>(R.id.g3CutVideoCusTomTimeLineTrimView) as G3GifModuleListPhotovideogifCustomTimeLineTrimView
            customTimeLineTrimViewTrimGif.setDuration(mMaxValue)
            val tvTimeStart =
                findViewById<TextView>(R.id.g3CutVideoTvTimeStart) as TextView
            tvTimeStart.text = G3GifModuleListPhotovideogifConvertDurationUtils
                .convertDurationText(mMinValue)
            val tvTimeEnd = findViewById<TextView>(R.id.g3CutVideoTvTimeEnd) as TextView
            tvTimeEnd.text = G3GifModuleListPhotovideogifConvertDurationUtils
                .convertDurationText(mMaxValue)
            startTime(mMinValue, mMaxValue)
            // Dragging the timeline seeks the preview to the new start; a start of 4 becomes
            // seekTo(4000).
            customTimeLineTrimViewTrimGif.setOnTrimListener { mStart, _ -> mVideoPlayer.seekTo((mStart * 1000).toLong()) }
            customTimeLineTrimViewTrimGif.setOnSetTimeOfStickerListener(object :
                G3GifModuleListPhotovideogifCustomTimeLineTrimView.OnSetTimeOfStickerListener {
                override fun onChangeStart(seconds: Float) {
                    // Both handlers read the two current bounds back from the view instead of
                    // using the passed seconds, so one method keeps mMinValue, mMaxValue and the
                    // length label consistent.
                    startTime(customTimeLineTrimViewTrimGif.getTimeStart(), customTimeLineTrimViewTrimGif.getTimeEnd())
                }

                override fun onChangeEnd(seconds: Float) {
                    startTime(customTimeLineTrimViewTrimGif.getTimeStart(), customTimeLineTrimViewTrimGif.getTimeEnd())
                }
            })
            val saveActivityCutVideo =
                findViewById<ImageButton>(R.id.g3CutVideoIvSave) as ImageButton
            saveActivityCutVideo.setOnClickListener {
                val constantImageManager =
                    intent.getIntExtra("CONSTANT_IMAGE_MANAGER", 0)
                // An extra equal to 108 sends the save to the PNG frame route; any other value,
                // including a missing extra that defaults to 0, makes a GIF.
                if (constantImageManager == 108) {
                    cutVideoManager(uriVideo)
                } else {
                    cutVideo(uriVideo)
                }
            }
            // Same view id as the back button above; setting a new click listener replaces the
            // earlier one.
            val cancelActivityCutVideo =
                findViewById<ImageButton>(R.id.g3CutVideoIvBack) as ImageButton
            cancelActivityCutVideo.setOnClickListener { finish() }
        }
        val mImagePlaying = findViewById<ImageView>(R.id.g3GifPlayVideoExoPlay) as ImageView
        // Registered even without a video URI, when the player was never built.
        mImagePlaying.setOnClickListener {
            playAudioPlayer()
        }
    }

    /**
     * Stores the new bounds and shows their difference; bounds 2 and 9 display the converted
     * length of 7.
     */
    fun startTime(min: Int, max: Int) {
        mMinValue = min
        mMaxValue = max
        val tvTimeTrim = findViewById<TextView>(R.id.g3CutVideoTvTimeTrim) as TextView
        tvTimeTrim.text = G3GifModuleListPhotovideogifConvertDurationUtils
            .convertDurationText(mMaxValue - mMinValue)
    }

    private fun initAdapter() {
        // Item width for the strip of eight frames, computed by the file utility from the context
        // and the two given values.
        val mWithItem = G3GifModuleListPhotovideogifAppFileUtils()
            .getWidthItemTrimPhoto(this, 8, 100f)
        mLoadCutG3GifModuleListPhotovideogifVideoAdapter =
            G3GifModuleListPhotovideogifVideoTrimmerAdapter(mListBitmap, mWithItem)
        val mRecycleView = findViewById<View>(R.id.g3LayoutTRimGifRcvVideoTrimmerCustomTimeLine) as RecyclerView
        mRecycleView.adapter = mLoadCutG3GifModuleListPhotovideogifVideoAdapter
    }

    /**
     * Frames are collected into a local list on a background dispatcher and only added to
     * mListBitmap on the main thread, so the adapter's list is never changed off the UI thread.
     */
    private fun setImageBitmaps() {
        val mList = ArrayList<Bitmap>()
        try {
            // Integer division: a total of 16 gives an interval of 2 and frames at 2, 4 up to 16;
            // a total under 8 gives 0, so all eight frames come from the start.
            val intervalSeek = mTotalDuration / 8
            var i = 1
            // Extract 8 evenly spaced frames off the main thread, then show them on the main thread
            lifecycleScope.launch(Dispatchers.Default) {
                // Runs for i from 1 to 8, taking exactly eight frames, the last at eight
                // intervals.
                while (i < 9) {
                    val bitmap =
                        G3GifModuleListPhotovideogifTrimmerUtils.getFrameBySec(
                            this@G3GifModuleListPhotovideogifGifVideoActivity,
                            mUriVideo, (intervalSeek * i)
                        )
                    mList.add(bitmap!!)
                    i++
                }
                lifecycleScope.launch(Dispatchers.Main) {
                    // The progress spinner is hidden only when at least one frame was collected.
                    if (mList.isNotEmpty()) {
                        mListBitmap.addAll(mList)
                        mLoadCutG3GifModuleListPhotovideogifVideoAdapter.notifyDataSetChanged()
                        val layout_progress_video =
                            findViewById<ProgressBar>(R.id.g3LayoutTRimGifProgeressBarLoading) as ProgressBar
                        layout_progress_video.visibility = View.GONE
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Assigns the field as well as returning it, so the listener below and every other method
     * share this one instance.
     */
    private fun getPlayer(context: Context): SimpleExoPlayer {
        mVideoPlayer = SimpleExoPlayer.Builder(context).build()
        mVideoPlayer.addListener(object : Player.EventListener {
            override fun onPlayerError(error: ExoPlaybackException) {
                Toast.makeText(context, R.string.g3_gif_module_listphotovideogif_gif_video_can_not_play_video, Toast.LENGTH_LONG)
                    .show()
                super.onPlayerError(error)
            }

            override fun onPlayerStateChanged(
                playWhenReady: Boolean,
                playbackState: Int
            ) {
                // Only a player that wants to play and is ready shows the pause icon; buffering,
                // idle, ended or paused all show the play icon.
                if (playWhenReady && playbackState == Player.STATE_READY) {
                    // media actually playing
                    val playPauseExoPlay =
                        findViewById<ImageView>(R.id.g3GifPlayVideoExoPlay) as ImageView
                    playPauseExoPlay.setImageResource(R.drawable.g3_gif_module_homeui_ic_pause)
                } else if (playWhenReady) {
                    // might be idle (plays after prepare()),
                    // buffering (plays when data available)
                    // or ended (plays when seek away from end)
                    val playPauseExoPlay =
                        findViewById<ImageView>(R.id.g3GifPlayVideoExoPlay) as ImageView
                    playPauseExoPlay.setImageResource(R.drawable.g3_gif_module_homeui_ic_play)
                } else {
                    // player paused in any state
                    val playPauseExoPlay =
                        findViewById<ImageView>(R.id.g3GifPlayVideoExoPlay) as ImageView
                    playPauseExoPlay.setImageResource(R.drawable.g3_gif_module_homeui_ic_play)
                }
            }
        })
        return mVideoPlayer
    }

    private fun buildMediaSource(mUri: Uri, context: Context): MediaSource {
        // The default data source factory lets the same progressive source read local file and
        // content URIs as well as network URIs.
        val mDataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "video"))
        return ProgressiveMediaSource.Factory(mDataSourceFactory)
            .createMediaSource(mUri)
    }

    private fun pauseAudioPlayer() {
        // Guarded because the player is never created when the activity started without a video
        // URI.
        if (::mVideoPlayer.isInitialized && mVideoPlayer.isPlaying()) {
            mVideoPlayer.setPlayWhenReady(false)
            mVideoPlayer.getPlaybackState()
        }
    }

    /**
     * Pausing on leaving the screen keeps the video from playing in the background; nothing
     * resumes it automatically afterwards.
     */
    override fun onPause() {
        super.onPause()
        pauseAudioPlayer()
    }

    override fun onDestroy() {
        // Removes every pending post of the runnable, stopping the one-second loop before the
        // player it reads is released.
        handler.removeCallbacks(runnable)
        if (::mVideoPlayer.isInitialized) mVideoPlayer.release()
        super.onDestroy()
    }

    /**
     * Shows the dialog on the calling main thread, then does the file and FFmpeg work on a new
     * thread, posting each UI change back with runOnUiThread.
     */
    private fun cutVideo(mPathVideo: String) {
        showSaveTrimDialog()
        UIHomeFileUtil().createFolderGif()
        Thread {
            try {
                mFolderCut = File(filesDir, "CutVideo")
                G3GifModuleListPhotovideogifAppFileUtils.deleteFolder(mFolderCut)
                if (!mFolderCut.exists()) {
                    mFolderCut.mkdirs()
                } else {
                    mFolderCut.mkdirs()
                }
                val mPathCutVideo = mFolderCut.absolutePath + File.separator + "out.mp4"
                // A trim covering the whole video converts the source directly, and
                // isAfterCutVideo false keeps the GIF progress on the full 0 to 100 scale.
                if (mMinValue == 0 && mMaxValue == mTotalDuration.toInt()) {
                    covertVideotoGif(mPathVideo, false)
                } else {
                    // Segment length in milliseconds to compare with FFmpeg's statistics time; a 2
                    // to 12 trim gives 10000.
                    val mDurationvideo = (mMaxValue - mMinValue).toFloat() * 1000
                    // With -c copy the segment between -ss and -to is copied without re-encoding
                    // into out.mp4.
                    val cmds = arrayOf(
                        "-i", mPathVideo,
                        "-ss", G3GifModuleListPhotovideogifConvertDurationUtils
                            .convertDurationFormat(mMinValue).toString(),
                        "-to", G3GifModuleListPhotovideogifConvertDurationUtils
                            .convertDurationFormat(mMaxValue).toString(),
                        "-c", "copy", mPathCutVideo
                    )
                    Config.enableStatisticsCallback { statistics ->
                        runOnUiThread {
                            val val_time = statistics.time
                            // The cut is counted as the first half of the job: 5000 of 10000 ms
                            // gives 50, halved to 25.
                            var process = (val_time / mDurationvideo * 100).toInt()
                            process = process / 2
                            mProcessDialog?.updateTextProgress(process)
                        }
                    }
                    // Blocks this worker thread until FFmpeg finishes and returns its exit code.
                    val rc = FFmpeg.execute(cmds)
                    // 0 means success and 255 means the run was cancelled.
                    if (rc == 0) {
                        //Successful
                        runOnUiThread {
                            // Cleared before the next stage, which installs its own callback with
                            // a different progress formula.
                            Config.enableStatisticsCallback(null)
                            covertVideotoGif(mPathCutVideo, true)
                        }
                    } else if (rc == 255) {
                        //userCancel
                        runOnUiThread { errorCutOrSplitVideo() }
                    } else {
                        //Fatal
                        runOnUiThread { errorCutOrSplitVideo() }
                    }
                }
            } catch (e: Exception) {
                runOnUiThread { errorCutOrSplitVideo() }
            }
        }.start()
    }

    /**
     * Same cut as cutVideo, but each outcome leads to PNG frame export instead of GIF conversion.
     */
    private fun cutVideoManager(mPathVideo: String) {
        showSaveTrimDialog()
        UIHomeFileUtil().createFolderGif()
        Thread {
            try {
                mFolderCut = File(filesDir, "CutVideo")
                G3GifModuleListPhotovideogifAppFileUtils.deleteFolder(mFolderCut)
                if (!mFolderCut.exists()) {
                    mFolderCut.mkdirs()
                } else {
                    mFolderCut.mkdirs()
                }
                val mPathCutVideo = mFolderCut.absolutePath + File.separator + "out.mp4"
                // With the whole video selected, frames are taken straight from the source with no
                // cut.
                if (mMinValue == 0 && mMaxValue == mTotalDuration.toInt()) {
                    splitImageFromVideo(mPathVideo)
                } else {
                    val mDurationvideo = (mMaxValue - mMinValue).toFloat() * 1000
                    val cmds = arrayOf(
                        "-i", mPathVideo,
                        "-ss", G3GifModuleListPhotovideogifConvertDurationUtils
                            .convertDurationFormat(mMinValue).toString(),
                        "-to", G3GifModuleListPhotovideogifConvertDurationUtils
                            .convertDurationFormat(mMaxValue).toString(),
                        "-c", "copy", mPathCutVideo
                    )
                    Config.enableStatisticsCallback { statistics ->
                        runOnUiThread {
                            val val_time = statistics.time
                            var process = (val_time / mDurationvideo * 100).toInt()
                            process = process / 2
                            // Reports 0 to 50 for the cut; the later frame export restarts its own
                            // count at 0.
                            mProcessDialog?.updateTextProgress(process)
                        }
                    }
                    val rc = FFmpeg.execute(cmds)
                    if (rc == 0) {
                        //Successful
                        runOnUiThread {
                            Config.enableStatisticsCallback(null)
                            splitImageFromVideo(mPathCutVideo)
                        }
                    } else if (rc == 255) {
                        //userCancel
                        runOnUiThread { errorCutOrSplitVideo() }
                    } else {
                        //Fatal
                        runOnUiThread { errorCutOrSplitVideo() }
                    }
                }
            } catch (e: Exception) {
                runOnUiThread { errorCutOrSplitVideo() }
            }
        }.start()
    }

    /**
     * Every failure path of every stage ends here on the main thread: it drops the statistics
     * callback so stale updates stop, hides the dialog and shows one toast.
     */
    private fun errorCutOrSplitVideo() {
        Config.enableStatisticsCallback(null)
        dismissSaveTrimDialog()
        Toast.makeText(this, resources.getString(R.string.g3_gif_module_listphotovideogif_error_cut_or_split), Toast.LENGTH_SHORT).show()
    }

    /**
     * The dialog is nullable and only created in onCreate, so the safe call skips showing when it
     * is absent.
     */
    private fun showSaveTrimDialog() {
        try {
            mProcessDialog?.showDialog()
        } catch (e: IOException) {
        }
    }

    private fun dismissSaveTrimDialog() {
        try {
            mProcessDialog?.dismiss()
        } catch (e: IOException) {
        }
    }

    /**
     * Converts with FFmpeg's default GIF settings into the folder from UIHomeFileUtil, naming the
     * file after the current time in milliseconds so each save gets a new name.
     */
    private fun covertVideotoGif(mPathCut: String, isAfterCutVideo: Boolean) {
        Thread {
            try {
                val pathGif = (UIHomeFileUtil().getPathFolder() + "/"
                        + System.currentTimeMillis() + ".gif")
                val fileCut = File(mPathCut)
                // Duration of the file actually being converted, the cut segment or the original,
                // used as the denominator for progress.
                val mProgessMax = ((G3GifModuleListPhotovideogifAppFileUtils.getMediaDuration(this, fileCut)).toFloat())
                Config.enableStatisticsCallback { statistics ->
                    runOnUiThread {
                        var process = ((statistics.time / mProgessMax) * 100).toInt()
                        if (isAfterCutVideo) {
                            // After a cut, GIF progress fills the second half: 40 percent of the
                            // conversion becomes 20 plus 50, which is 70.
                            process = (process / 2) + 50
                        }
                        // Clamped because the reported time can pass the measured duration, which
                        // would otherwise show more than 100.
                        if (process <= 100) mProcessDialog?.updateTextProgress(process) else mProcessDialog?.updateTextProgress(100)
                    }
                }
                val command = arrayOf("-i", mPathCut, pathGif)
                val rc = FFmpeg.execute(command)
                if (rc == 0) {
                    runOnUiThread {
                        Config.enableStatisticsCallback(null)
                        dismissSaveTrimDialog()
                        // The listener gets the GIF path only after the dialog is dismissed; the
                        // activity itself stays open.
                        mOnListenerSaveVideoToGif?.onSelectSaveDone(pathGif)
                    }
                } else if (rc == 255) {
                    //userCancel
                    runOnUiThread { errorCutOrSplitVideo() }
                } else {
                    //Fatal
                    runOnUiThread { errorCutOrSplitVideo() }
                }
            } catch (e: Exception) {
                runOnUiThread { errorCutOrSplitVideo() }
            }
        }.start()
    }

    /**
     * Shows the dialog again, since cutVideoManager may call it after a cut while the dialog is
     * still up.
     */
    private fun splitImageFromVideo(mPathCut: String) {
        showSaveTrimDialog()
        Thread(Runnable {
            try {
                val splitVideo = File(filesDir, "Split")
                // The Split folder is emptied first so the next screen sees only frames from this
                // run.
                G3GifModuleListPhotovideogifAppFileUtils.deleteFolder(splitVideo)
                if (!splitVideo.exists()) {
                    splitVideo.mkdirs()
                } else {
                    splitVideo.mkdirs()
                }
                // FFmpeg's numbered image pattern writes one PNG per frame, with nine-digit
                // zero-padded sequence numbers.
                val mPathSave = splitVideo.absolutePath + File.separator + "img%09d.png"
                val fileCut = File(mPathCut)
                val mProgessMax = (G3GifModuleListPhotovideogifAppFileUtils.getMediaDuration(this, fileCut) * 1.0).toFloat()
                Config.enableStatisticsCallback { statistics ->
                    runOnUiThread {
                        // Unlike GIF conversion there is no 50-point offset, so even after a cut
                        // the count runs from 0 to 100, clamped at 100.
                        var process = ((statistics.time / mProgessMax) * 100).toInt()
                        if (process <= 100) mProcessDialog?.updateTextProgress(process) else {
                            process = 100
                            mProcessDialog?.updateTextProgress(process)
                        }
                    }
                }
                val cmds = arrayOf("-i", mPathCut, mPathSave)
                val rc = FFmpeg.execute(cmds)
                if (rc == 0) {
                    runOnUiThread {
                        Config.enableStatisticsCallback(null)
                        dismissSaveTrimDialog()
                        val intent = Intent(this@G3GifModuleListPhotovideogifGifVideoActivity, G3GifModuleListPhotovideogifGifToPhotoActivity::class.java)
                        // The next screen gets the frame folder path and the value 10 under
                        // CONSTANT_IMAGE_MANAGER, and its result comes back to onActivityResult
                        // under 1106.
                        intent.putExtra("path_edit_video_manager", splitVideo.absolutePath)
                        intent.putExtra("CONSTANT_IMAGE_MANAGER", 10)
                        startActivityForResult(intent, 1106)
                    }
                } else if (rc == 255) {
                    //userCancel
                    runOnUiThread { errorCutOrSplitVideo() }
                } else {
                    //Fatal
                    runOnUiThread { errorCutOrSplitVideo() }
                }
            } catch (e: Exception) {
                runOnUiThread { errorCutOrSplitVideo() }
            }
        }).start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with request code 1106 and a non-empty list closes this screen;
        // cancelling returns here with the trim screen still open.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1106 && data != null) {
                val videoList = data.getStringArrayListExtra("INTENT_EDIT_VIDEO_IMAGE_VALUE")
                if (videoList != null && videoList.isNotEmpty()) {
                    // The list is put onto this activity's own launch intent, which then serves as
                    // the result passed up to whoever started it.
                    intent.putStringArrayListExtra("INTENT_EDIT_VIDEO_IMAGE_VALUE", videoList)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    private fun playAudioPlayer() {
        // READY toggles play and pause; ENDED re-prepares the source so playback can start again;
        // buffering and idle taps do nothing.
        when (mVideoPlayer.playbackState) {
            Player.STATE_READY -> {
                if (!mVideoPlayer.isPlaying()) {
                    mVideoPlayer.setPlayWhenReady(true)
                    mVideoPlayer.getPlaybackState()
                    val playPauseExoPlay =
                        findViewById<ImageView>(R.id.g3GifPlayVideoExoPlay) as ImageView
                    playPauseExoPlay.setImageResource(R.drawable.g3_gif_module_homeui_ic_pause)
                    // Each resume posts the runnable again.
                    runTimePlayVideo()
                } else {
                    mVideoPlayer.setPlayWhenReady(false)
                    mVideoPlayer.getPlaybackState()
                    val playPauseExoPlay =
                        findViewById<ImageView>(R.id.g3GifPlayVideoExoPlay) as ImageView
                    playPauseExoPlay.setImageResource(R.drawable.g3_gif_module_homeui_ic_play)
                }
            }
            Player.STATE_ENDED -> {
                val mediaSource = buildMediaSource(mUriVideo, this)
                // Preparing a fresh source resets the finished player; it plays once ready only if
                // play-when-ready is still set.
                mVideoPlayer.prepare(mediaSource)
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so it posts to the main looper
     * and the runnable may touch views.
     */
    private val handler = Handler()
    private fun runTimePlayVideo() {
        handler.postDelayed(runnable, 1000)
    }

    // Every second: loop back to the trim start once the trim end is passed, and sync the seek bar
    private val runnable: Runnable = object : Runnable {
        override fun run() {
            val seekBar = findViewById<SeekBar>(R.id.g3SbEditGif) as SeekBar
            // Enforces the trim end once a second: with bounds 3 and 7, a position of 7000 ms or
            // more pauses the player and seeks to 3000.
            if (mVideoPlayer.getCurrentPosition().toInt() >= mMaxValue * 1000) {
                mVideoPlayer.pause()
                mVideoPlayer.seekTo(mMinValue * 1000L)
            }
            // This programmatic update reaches onProgressChanged with fromuser false, so it does
            // not trigger another seek.
            seekBar.setProgress(mVideoPlayer.getCurrentPosition().toInt())
            // Posts itself again, so the loop runs until onDestroy removes it.
            handler.postDelayed(this, 1000)
        }
    }

    private fun runSeekBar() {
        val seekBar = findViewById<SeekBar>(R.id.g3SbEditGif) as SeekBar
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromuser: Boolean
            ) {
                // Only drags by the user move the player, and the progress is used directly as a
                // position in milliseconds, matching the maximum set in onCreate.
                if (fromuser) {
                    mVideoPlayer.seekTo(progress.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Nothing Implement
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Nothing Implement
            }
        })
    }
}
