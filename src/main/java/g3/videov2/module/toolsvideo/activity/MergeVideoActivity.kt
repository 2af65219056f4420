/*
 * Lets the user preview several videos whose paths arrive in the intent, pick a start and end
 * second for each, and render them into one MP4 with FFmpeg. Once storage permission is granted,
 * setUpPlayer copies the inputs, reads each file's size and duration, fills the video strip,
 * starts loading thumbnails, and then builds the shared preview player. The index mCurrentPhoto
 * and the per-video trim points in mListTrimmerOfVideo are the state every control reads: the
 * strip, the timeline, the scrubber and the end-of-trim timer all switch or seek through them.
 * Saving passes those trim points, the input sizes and a per-input audio flag to mergerVideo. It
 * builds one filter graph, runs it asynchronously, and reports progress and the result through
 * DialogRender.
 */
package g3.videov2.module.toolsvideo.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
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
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.ExecuteCallback
import com.arthenica.mobileffmpeg.FFmpeg
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView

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
import g3.videov2.module.toolsvideo.adapter.ListVideoMergeAdapter
import g3.videov2.module.toolsvideo.appinterface.OnCustomScrubListener
import g3.videov2.module.toolsvideo.appinterface.OnRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.customview.CustomPlayerControlView
import g3.videov2.module.toolsvideo.customview.CustomTimeLineImageTrimView
import g3.videov2.module.toolsvideo.dialog.DialogRender
import g3.videov2.module.toolsvideo.entities.ItemVideoMerge
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import io.reactivex.ObservableEmitter

import java.io.File
import java.util.Collections

import kotlin.math.roundToInt

/**
 * Open activity that hands the merged file's path to mOnSuccessFFMPEGListener once rendering and
 * the media scan finish; this class does not assign that listener itself.
 */
open class MergeVideoActivity : BaseLanguageActivity() {
    /**
     * Shared preview player, null before initializePlayer and after releasePlayer; most calls on
     * it are guarded by a null check.
     */
    var mSimpleExoPlayer: SimpleExoPlayer? = null
    var mDialogRender: DialogRender? = null

    /**
     * Index of the previewed video in mArrayPathIn, mListVideoMerge, mListTrimmerOfVideo and
     * mAllListThumbImage, which are all filled in the same input order.
     */
    var mCurrentPhoto = 0
    /**
     * Thumbnail width from getWidthItemTrimPhoto, passed both to ImageForTrimAdapter and to
     * setImageBitmaps.
     */
    var mWidthItem = 0

    var mTrimStart = 0
    var mTrimEnd = 0

    var mImageForTrimAdapter: ImageForTrimAdapter? = null
    /**
     * Preview position in milliseconds: pausePlayer stores it, resumePlayer seeks back to it, and
     * trim or video changes reset it to the trim start.
     */
    var mCurrentTimeOfVideo: Long = 0
    /**
     * Main-thread handler that carries only the pending autoNextVideo call; pausePlayer and
     * resumePlayer clear it, so at most one call is queued.
     */
    var mHandlerEndVideo = Handler(Looper.getMainLooper())
    /**
     * Width and height of each input as a Point, appended in input order; mergerVideo takes the
     * largest width and the largest height from it.
     */
    var mArrayDimensions = ArrayList<Point>()
    /**
     * Items for the video strip adapter, one per input, each with its duration in whole seconds.
     */
    var mListVideoMerge = ArrayList<ItemVideoMerge>()
    /**
     * List object shown by the trim thumbnail adapter; setImageThumbForRv replaces its contents
     * rather than the list, so the adapter keeps the same reference.
     */
    var mListThumbImage = ArrayList<Bitmap>()
    /**
     * One thumbnail slot per input, filled asynchronously by getAllThumbOfAllVideo; an empty slot
     * means that video's frames have not arrived yet.
     */
    var mAllListThumbImage = ArrayList<ArrayList<Bitmap>?>()
    var mListVideoMergeAdapter: ListVideoMergeAdapter? = null
    /**
     * Per video, x is the first and y the last second to keep; each starts as 0 to the duration,
     * the timeline edits it, and both preview timing and the FFmpeg trim filters read it.
     */
    var mListTrimmerOfVideo = ArrayList<Point>()

    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null
    private var mDimensionList: List<IntArray>? = null
    /**
     * Id returned by executeAsync, so dismissRender and onDestroy can cancel the running render.
     */
    private var mFFMPEGExecutionId: Long = 0
    /**
     * Extra players from buildMediaSourceMerge, kept only so onDestroy can release them.
     */
    private val mListPlayerCheck = ArrayList<SimpleExoPlayer>()
    /**
     * Listener added by the latest buildMediaSource call, kept so the next call can remove it
     * before adding its own.
     */
    private var mPlayerListener: Player.EventListener? = null

    /**
     * The output name is set when the activity is created and renewed before each save. Every
     * save and every delete in this activity uses the current path.
     */
    var mPathOut = "/storage/emulated/0/DCIM/Render/Merge_" + System.currentTimeMillis() + ".mp4"

    /**
     * Paths returned by copyManyFileFromSdToDir, not the intent's paths; these copies are
     * previewed, merged and deleted in onDestroy.
     */
    var mArrayPathIn = ArrayList<String>()
    /**
     * Sets up a full-screen layout, the render dialog and the three buttons, then asks for storage
     * permission; loading the videos waits until the permission is granted.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The window feature request has to come before setContentView, because it cannot be
        // changed once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.merge_activity_main)


        mDialogRender = DialogRender(this)
        mDialogRender!!.resetDialog()
        // Leaving the render dialog cancels FFmpeg and deletes whatever has been written to the
        // current output path.
        mDialogRender?.setListener(object : OnRenderListener {
            override fun onBack() {
                dismissRender()
                ToolsVideoUtils.removeFile(mPathOut)
            }

        })

        mWidthItem = ToolsVideoUtils.getWidthItemTrimPhoto(this, 8, 76f)


        val mergeLayoutPlayVideo = findViewById<RelativeLayout>(R.id.mergeLayoutPlayVideo)
        // Makes the preview area square, with the screen width on both sides.
        ToolsVideoUtils.resizeViewByPixel(
            mergeLayoutPlayVideo, ToolsVideoUtils.displayMetrics.widthPixels,
            ToolsVideoUtils.displayMetrics.widthPixels
        )

        val toolVideoExoPlayerControllerPlayPause = findViewById<ImageView>(R.id.toolVideoExoPlayerControllerPlayPause)
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(toolVideoExoPlayerControllerPlayPause, object : OnCustomClickListener {
            override fun onCustomClick(
                view: View,
                motionEvent: MotionEvent
            )  {
                // The toggle reads the player's playWhenReady flag, so it follows the player's
                // actual state rather than the icon.
                if (mSimpleExoPlayer != null) {
                    if (mSimpleExoPlayer != null && mSimpleExoPlayer!!.getPlayWhenReady())
                        pausePlayer()
                    else
                        resumePlayer()
                }
            }

        })

        val mergeLayoutBack = findViewById<RelativeLayout>(R.id.mergeLayoutBack)
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(mergeLayoutBack, object : OnCustomClickListener {
            override fun onCustomClick(
                view: View,
                motionEvent: MotionEvent
            )  {
                onBackPressed()
            }

        })

        val mergeLayoutSave = findViewById<RelativeLayout>(R.id.mergeLayoutSave)
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(mergeLayoutSave, object : OnCustomClickListener {
            override fun onCustomClick(
                view: View,
                motionEvent: MotionEvent
            )  {
                // A save needs at least one loaded input; with none, the tap does nothing.
                if (mArrayPathIn.size > 0) {
                    // One flag per input, in input order, that tells mergerVideo whether to take
                    // audio from the file itself or from the silent source.
                    val listSound = ArrayList<Boolean>()
                    for (i in mArrayPathIn.indices) {
                        listSound.add(ToolsVideoUtils.isVideoHaveAudioTrack(mArrayPathIn[i]))
                    }


                    // Stops the preview and its end timer before the render dialog covers the
                    // screen.
                    pausePlayer()
                    mDialogRender?.setBitmapCoverRenderWithPathVideo(mArrayPathIn[0])
                    mDialogRender?.showDialog()
                    // Keeps everything up to the last underscore and appends a fresh timestamp, so
                    // Merge_123.mp4 becomes Merge_456.mp4 in the same folder; errorFFMPEG and the
                    // dialog's back action then delete this renewed path.
                    mPathOut = mPathOut.substringBeforeLast("_") + "_" + System.currentTimeMillis() + ".mp4"
                    mergerVideo(mPathOut, listSound)
                }
            }

        })


        requestMultiplePermissionWithListener()

    }

    /**
     * Cancels the execution stored in mFFMPEGExecutionId, then resets and hides the dialog; if the
     * cancelled run reports the cancel return code, mergerVideo's callback sends it on to
     * errorFFMPEG.
     */
    private fun dismissRender(){
        FFmpeg.cancel(mFFMPEGExecutionId)
        mDialogRender?.setProgress(0)
        mDialogRender?.dismiss()
    }

    /**
     * Reads the paths stored under INTENT_LIST_VIDEO_PATH, copies the files, and records each
     * one's size, duration and full-length trim before anything is shown. The first block emits
     * after its try-catch, even after a caught error, and the second block then creates the
     * thumbnail adapter, the shared player and the check players, and loads the video at
     * mCurrentPhoto.
     */
    private fun setUpPlayer() {
        BaseRx().observableCreate(
            { emitter: ObservableEmitter<String> ->
                try {
                    val parcelableArrayListExtra =
                        intent.getStringArrayListExtra("INTENT_LIST_VIDEO_PATH")
                    // Without this extra, nothing is loaded and the path and item lists stay
                    // empty.
                    if (parcelableArrayListExtra != null) {
                        mArrayPathIn.clear()
                        mListVideoMerge.clear()

                        val arrayUriCopyFromSdcard =
                            ToolsVideoUtils.copyManyFileFromSdToDir(parcelableArrayListExtra,this)

                        for (uri in arrayUriCopyFromSdcard) {
                            mArrayPathIn.add(uri)
                        }

                        // Each input gets an empty thumbnail slot and its size, in input order,
                        // before durations are read.
                        for (i in mArrayPathIn.indices) {
                            mAllListThumbImage.add(ArrayList())
                            mArrayDimensions.add(ToolsVideoUtils.getVideoWidthHeight(mArrayPathIn[i]))
                        }
                        BaseRx().observableCreate(
                            { emiter: ObservableEmitter<String> ->
                                for (i in mArrayPathIn.indices) {
                                    // duration in seconds, at least one
                                    var duration = (ToolsVideoUtils.getMediaDuration(
                                        this@MergeVideoActivity,
                                        File(mArrayPathIn[i])
                                    ) / 1000f).toLong()

                                    // Example: a 400 ms clip gives 0.4 seconds, truncated to 0,
                                    // and is raised to 1, so the timeline and trim end never have
                                    // zero length.
                                    if (duration < 1L) {
                                        duration = 1L
                                    }
                                    // Only the first item gets true as its third argument.
                                    if (i == 0) {
                                        mListVideoMerge.add(ItemVideoMerge(mArrayPathIn[i], duration,true))
                                    } else {
                                        mListVideoMerge.add(ItemVideoMerge(mArrayPathIn[i], duration,false))
                                    }

                                    // The default trim keeps the whole clip, from 0 to the
                                    // rounded-down duration in seconds.
                                    mListTrimmerOfVideo.add(Point(0, duration.toInt()))
                                }

                                // Strip item width is the screen width minus 60 dp, divided by 8.5
                                // on small devices and 6.5 otherwise. Example: 1080 px with 60 dp
                                // at 180 px gives 900 / 6.5 = 138 px. The strip row height is then
                                // set to the same value.
                                var itemWidth = 0
                                if (ToolsVideoUtils.isSmallDevice()) {
                                    itemWidth =
                                        ((ToolsVideoUtils.displayMetrics.widthPixels - ToolsVideoUtils.dpToPx(
                                            60f,
                                            this@MergeVideoActivity
                                        )) / 8.5f).toInt()
                                } else {
                                    itemWidth =
                                        ((ToolsVideoUtils.displayMetrics.widthPixels - ToolsVideoUtils.dpToPx(
                                            60f,
                                            this@MergeVideoActivity
                                        )) / 6.5f).toInt()
                                }

                                val finalItemWidth = itemWidth
                                // Adapter and view changes are posted to the main thread.
                                runOnUiThread {
                                    // A strip tap pauses, loads that video, restores its stored
                                    // trim in the timeline and seeks to its trim start; the
                                    // thumbnails switch only once every video's set has loaded.
                                    mListVideoMergeAdapter = ListVideoMergeAdapter(
                                        mListVideoMerge,
                                        finalItemWidth
                                    ) { position: Int ->
                                        pausePlayer()
                                        mCurrentPhoto = position
                                        buildMediaSource(mArrayPathIn[mCurrentPhoto])
                                        findViewById<CustomTimeLineImageTrimView>(R.id.mergeCustomTimeLineImageTrimView)
                                            .setDuration(mListVideoMerge[mCurrentPhoto].duration.toInt())
                                        findViewById<CustomTimeLineImageTrimView>(R.id.mergeCustomTimeLineImageTrimView)
                                            .setTimeVideo(
                                                mListTrimmerOfVideo[mCurrentPhoto].x,
                                                mListTrimmerOfVideo[mCurrentPhoto].y
                                            )
                                        // Trim start in seconds converted to milliseconds, for
                                        // example 3 to 3000.
                                        mCurrentTimeOfVideo =
                                            (mListTrimmerOfVideo[mCurrentPhoto].x * 1000).toLong()
                                        if (mSimpleExoPlayer != null) {
                                            mSimpleExoPlayer!!.seekTo(mCurrentTimeOfVideo)
                                        }
                                        if (checkAllThumb()) {
                                            setImageThumbForRv()
                                        }
                                    }

                                    findViewById<RecyclerView>(R.id.mergeRvPhoto)
                                        .setAdapter(mListVideoMergeAdapter)

                                    val mergeLayoutRvPhoto =
                                        findViewById<RelativeLayout>(R.id.mergeLayoutRvPhoto)
                                    ToolsVideoUtils.resizeViewHeightByPixel(
                                        mergeLayoutRvPhoto,
                                        finalItemWidth
                                    )
                                    findViewById<CustomTimeLineImageTrimView>(R.id.mergeCustomTimeLineImageTrimView)
                                        .setDuration(mListVideoMerge[mCurrentPhoto].duration.toInt())
                                    // Starts one thumbnail request per input; each result lands in
                                    // the slot for its position.
                                    for (i in mAllListThumbImage.indices) {
                                        getAllThumbOfAllVideo(
                                            position = i,
                                            path = mArrayPathIn[i],
                                            duration = mListVideoMerge[i].duration
                                        )

                                    }

                                }
                                emiter.onNext("mListBitmap")
                            },
                            {
                            },
                            {
                            }
                        )

                        // Timeline edits change only the current video's trim point; times arrive
                        // as fractional seconds and are rounded, so 2.5 becomes 3 and 2.4 becomes
                        // 2.
                        findViewById<CustomTimeLineImageTrimView>(R.id.mergeCustomTimeLineImageTrimView)
                            .setOnSetTimeOfStickerListener(object :
                                CustomTimeLineImageTrimView.OnSetTimeOfStickerListener {
                                override fun onChangeStart(startSecond: Float) {
                                    pausePlayer()
                                    mListTrimmerOfVideo[mCurrentPhoto].x =
                                        startSecond.roundToInt()
                                    mCurrentTimeOfVideo =
                                        (mListTrimmerOfVideo[mCurrentPhoto].x * 1000).toLong()
                                    if (mSimpleExoPlayer != null) {
                                        mSimpleExoPlayer!!.seekTo(mCurrentTimeOfVideo)
                                    }
                                }

                                // Changing the end pauses and moves the saved position back to the
                                // trim start without seeking, so the next resume plays from the
                                // start and the end timer is measured from there.
                                override fun onChangeEnd(endSecond: Float) {
                                    pausePlayer()
                                    mListTrimmerOfVideo[mCurrentPhoto].y =
                                        endSecond.roundToInt()
                                    mCurrentTimeOfVideo =
                                        (mListTrimmerOfVideo[mCurrentPhoto].x * 1000).toLong()
                                }
                            })
                    }
                } catch (e: Throwable) {
                    // The error is only printed; the emission below still happens.
                    e.printStackTrace()
                }
                emitter.onNext("mListBitmap")
            },
            {
                // The adapter receives mListThumbImage itself, which setImageThumbForRv fills
                // later.
                mImageForTrimAdapter = ImageForTrimAdapter(
                    mListThumbImage,
                    mWidthItem
                )
                findViewById<RecyclerView>(R.id.mergeRvImage)
                    .setAdapter(mImageForTrimAdapter)

                // initializePlayer has to create mSimpleExoPlayer before buildMediaSource, which
                // adds its listener with a non-null assertion.
                initializePlayer()
                buildMediaSourceMerge()
                buildMediaSource(mArrayPathIn[mCurrentPhoto])
            },
            {
            }
        )
    }


    /**
     * Runs when the end-of-trim timer fires. From the last video it goes back to the first and
     * stops at that video's trim start without playing; otherwise it loads the next video and
     * resumes, which schedules the next timer. With three inputs the order is 0, 1, 2, then 0
     * paused.
     */
    private fun autoNextVideo() {
        if (mCurrentPhoto == (mArrayPathIn.size - 1)) {
            pausePlayer()
            mCurrentPhoto = 0
            buildMediaSource(mArrayPathIn[mCurrentPhoto])
            findViewById<CustomTimeLineImageTrimView>(R.id.mergeCustomTimeLineImageTrimView)
                .setDuration(mListVideoMerge.get(mCurrentPhoto).duration.toInt())
            findViewById<CustomTimeLineImageTrimView>(R.id.mergeCustomTimeLineImageTrimView).setTimeVideo(
                mListTrimmerOfVideo.get(mCurrentPhoto).x, mListTrimmerOfVideo.get(
                    mCurrentPhoto
                ).y
            )

            mCurrentTimeOfVideo =
                (mListTrimmerOfVideo.get(mCurrentPhoto).x * 1000).toLong()
            if (mSimpleExoPlayer != null) mSimpleExoPlayer!!.seekTo(mCurrentTimeOfVideo)
            if (mSimpleExoPlayer != null) mSimpleExoPlayer!!.setPlayWhenReady(false)
        } else {
            mCurrentPhoto++
            buildMediaSource(mArrayPathIn[mCurrentPhoto])
            findViewById<CustomTimeLineImageTrimView>(R.id.mergeCustomTimeLineImageTrimView)
                .setDuration(mListVideoMerge.get(mCurrentPhoto).duration.toInt())
            findViewById<CustomTimeLineImageTrimView>(R.id.mergeCustomTimeLineImageTrimView).setTimeVideo(
                mListTrimmerOfVideo.get(mCurrentPhoto).x, mListTrimmerOfVideo.get(
                    mCurrentPhoto
                ).y
            )

            mCurrentTimeOfVideo =
                (mListTrimmerOfVideo.get(mCurrentPhoto).x * 1000).toLong()
            // resumePlayer seeks to the mCurrentTimeOfVideo just set, so playback starts at the
            // new video's trim start.
            resumePlayer()
        }
        // The strip shows the new video's thumbnails only once every slot has loaded.
        if (checkAllThumb()) {
            setImageThumbForRv()
        }

        // Moves the strip highlight to the video now in the preview.
        if (mListVideoMergeAdapter != null) mListVideoMergeAdapter!!.updateView(mCurrentPhoto)
    }


    /**
     * Shows the loading spinner and asks setImageBitmaps for frames of one video at mWidthItem
     * width. On the main thread the callback replaces that video's slot, and the spinner is hidden
     * and the strip refreshed only when checkAllThumb finds every slot filled.
     */
    private fun getAllThumbOfAllVideo(
        position: Int,
        path: String,
        duration: Long
    ) {
        findViewById<ProgressBar>(R.id.mergeLayoutLoading).setVisibility(View.VISIBLE)
        ToolsVideoUtils.setImageBitmaps(
            this@MergeVideoActivity,
            Uri.parse(path),
            duration,
            mWidthItem
        ) { bitmaps: ArrayList<Bitmap> ->
            runOnUiThread {
                mAllListThumbImage[position]?.clear()
                mAllListThumbImage[position]?.addAll(bitmaps)
                if (checkAllThumb()) {
                    findViewById<ProgressBar>(R.id.mergeLayoutLoading).setVisibility(
                        View.GONE
                    )
                    setImageThumbForRv()
                }
            }
        }
    }

    /**
     * Copies the current video's thumbnails into the list shown by the trim strip; an empty or
     * unloaded slot leaves the previous thumbnails in place.
     */
    private fun setImageThumbForRv() {
        if (!mAllListThumbImage[mCurrentPhoto].isNullOrEmpty()) {
            mListThumbImage.clear()
            mListThumbImage.addAll(mAllListThumbImage[mCurrentPhoto]!!)
            if (mImageForTrimAdapter != null) mImageForTrimAdapter!!.notifyDataSetChanged()
        }
    }


    /**
     * True only when every slot holds at least one bitmap; with no slots at all it returns true.
     */
    private fun checkAllThumb(): Boolean {
        for (i in mAllListThumbImage.indices) {
            if (mAllListThumbImage.get(i)
                    .isNullOrEmpty()
            ) {
                return false
            }
        }
        return true
    }


    /**
     * Creates the shared player once; later calls do nothing while it exists. The control view
     * gets the same player. Its scrub listener pauses when dragging starts and, on release, keeps
     * the new position only if it lies inside the current trim.
     */
    private fun initializePlayer() {
        if (mSimpleExoPlayer == null) {
            val trackSelector = DefaultTrackSelector()
            val loadControl = DefaultLoadControl()

            mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(
                this@MergeVideoActivity,
                trackSelector,
                loadControl
            )
            findViewById<PlayerView>(R.id.mergeVideoPlayer)!!.setPlayer(mSimpleExoPlayer as Player)
            // Bind the player to the view.
            findViewById<CustomPlayerControlView>(R.id.mergeVideoControls).setPlayer(
                findViewById<PlayerView>(
                    R.id.mergeVideoPlayer
                ).getPlayer()
            )
            findViewById<CustomPlayerControlView>(R.id.mergeVideoControls).setOnCustomScrubListener(
                object :
                    OnCustomScrubListener {
                    override fun onStart() {
                        pausePlayer()
                    }

                    override fun onStop() {
                        val position =
                            if (mSimpleExoPlayer != null) mSimpleExoPlayer!!.currentPosition else null
                        // Example: with a trim of 2 to 6 s, a release at 7000 ms goes back to
                        // 2000, while 4000 stays; both ends count as inside.
                        mCurrentTimeOfVideo =
                            if (position!! < (mListTrimmerOfVideo.get(mCurrentPhoto).x * 1000)
                                || (position > mListTrimmerOfVideo.get(
                                    mCurrentPhoto
                                ).y * 1000)
                            ) (mListTrimmerOfVideo.get(mCurrentPhoto).x * 1000).toLong() else position

                        if (mSimpleExoPlayer != null) mSimpleExoPlayer!!.seekTo(
                            mCurrentTimeOfVideo
                        )
                    }
                })
        }
    }

    /**
     * Creates one extra prepared player per input whose only job is to report a load error, so any
     * input that fails closes the activity through errorVideoAndExitAct. These players are not
     * attached to a view, and onDestroy releases them.
     */
    private fun buildMediaSourceMerge() {
        for (path in mArrayPathIn) {
            val trackSelector = DefaultTrackSelector()
            val loadControl = DefaultLoadControl()
            val player =
                ExoPlayerFactory.newSimpleInstance(
                    this,
                    trackSelector,
                    loadControl
                )
            val mediaItem: MediaItem =
                MediaItem.fromUri(Uri.parse(path))
            player.setMediaItem(mediaItem)
            player.prepare()
            mListPlayerCheck.add(player)
            player.addListener(object : Player.EventListener {

                override fun onPlayerError(error: ExoPlaybackException) {
                    errorVideoAndExitAct()
                }
            })
        }
    }


    /**
     * Replaces the shared player's media with one file and prepares it; the loading overlay is
     * hidden once the player reports READY or an unlisted state.
     */
    private fun buildMediaSource(path: String) {
        val mediaItem: MediaItem =
            MediaItem.fromUri(Uri.parse(path))
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer!!.setMediaItem(mediaItem)
        }
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer!!.prepare()
        }

        // Each call replaces the previous listener. A playback error closes the activity.
        mPlayerListener?.let { mSimpleExoPlayer!!.removeListener(it) }
        mPlayerListener = object : Player.EventListener {

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_IDLE, Player.STATE_BUFFERING -> {

                    }
                    Player.STATE_READY -> {
                        findViewById<RelativeLayout>(R.id.mergeVideoLoading)!!.setVisibility(View.GONE)
                    }
                    Player.STATE_ENDED -> {

                    }
                    else -> {
                        findViewById<RelativeLayout>(R.id.mergeVideoLoading)!!.setVisibility(View.GONE)
                    }
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                errorVideoAndExitAct()
            }
        }
        mSimpleExoPlayer!!.addListener(mPlayerListener!!)
    }

    /**
     * Player callbacks from buildMediaSource and buildMediaSourceMerge call this, so the work is
     * posted to the main thread; it shows the error toast, hides the overlay and closes the
     * activity.
     */
    fun errorVideoAndExitAct() {
        runOnUiThread {
            ToolsVideoUtils.showToast(
                this@MergeVideoActivity,
                resources.getString(R.string.tools_video_exo_error)
            )
            findViewById<RelativeLayout>(R.id.mergeVideoLoading)!!.setVisibility(View.GONE)
            finish()
        }
    }

    /**
     * Setting the field to null makes the guarded calls in pausePlayer and resumePlayer skip the
     * released player; onDestroy pauses before this, so the position is read from a live player.
     */
    private fun releasePlayer() {
        if (mSimpleExoPlayer != null) {
            if (mSimpleExoPlayer != null) {
                mSimpleExoPlayer!!.release()
            }
            mSimpleExoPlayer = null
        }
    }

    /**
     * Saves the current position, stops playback, sets the pause icon and cancels the pending
     * autoNextVideo, so a paused preview does not jump to the next video.
     */
    private fun pausePlayer() {
        if (mSimpleExoPlayer != null) {
            mCurrentTimeOfVideo = mSimpleExoPlayer?.currentPosition!!
            if (mSimpleExoPlayer != null) mSimpleExoPlayer!!.setPlayWhenReady(false)
            if (mSimpleExoPlayer != null) mSimpleExoPlayer!!.getPlaybackState()
            findViewById<ImageView>(R.id.toolVideoExoPlayerControllerPlayPause).setImageResource(
                R.drawable.tools_video_ic_pause
            )
            mHandlerEndVideo.removeCallbacksAndMessages(null)
        }
    }

    /**
     * Seeks to the saved position, plays, sets the play icon and schedules autoNextVideo for when
     * the trim end is reached.
     */
    private fun resumePlayer() {
        if (mSimpleExoPlayer != null) {
            if (mSimpleExoPlayer != null) mSimpleExoPlayer!!.seekTo(mCurrentTimeOfVideo)
            if (mSimpleExoPlayer != null) mSimpleExoPlayer!!.setPlayWhenReady(true)
            if (mSimpleExoPlayer != null) mSimpleExoPlayer!!.getPlaybackState()
            findViewById<ImageView>(R.id.toolVideoExoPlayerControllerPlayPause).setImageResource(
                R.drawable.tools_video_ic_play
            )
            // Clearing first keeps a single timer. Example: a trim end of 8 s and a saved 3000 ms
            // give 8000 - 3000 = 5000 ms. A saved time past the end gives a negative delay, which
            // Handler treats as zero, so the switch happens at once.
            mHandlerEndVideo.removeCallbacksAndMessages(null)
            // move on when the trimmed end of the current video is reached
            mHandlerEndVideo.postDelayed(
                { autoNextVideo() },
                ((mListTrimmerOfVideo[mCurrentPhoto].y * 1000) - mCurrentTimeOfVideo)
            )
        }
    }


    /**
     * Builds and starts the FFmpeg merge on a new thread. Each input is trimmed to its stored
     * seconds, scaled and padded to one shared frame size, and paired with an audio stream, and
     * the pairs are joined in input order into pathOut. An exception while building the command
     * goes to errorFFMPEG.
     */
    fun mergerVideo(
        pathOut: String,
        listSound: ArrayList<Boolean>
    ) {
        Thread {

            try {
                var widthVideo =0
                var heightVideo =0
                val listWidth: ArrayList<Int> = ArrayList<Int>()
                val listHeight: ArrayList<Int> = ArrayList<Int>()

                for (point in mArrayDimensions) {
                    listWidth.add(point.x)
                    listHeight.add(point.y)
                }
                // Width and height are each sorted in descending order on their own, so the two
                // maxima can come from different inputs: 1920x1080 and 720x1280 give 1920x1280.
                Collections.sort(listWidth, Collections.reverseOrder())
                Collections.sort(listHeight, Collections.reverseOrder())
                widthVideo = listWidth[0]
                heightVideo = listHeight[0]

                Log.e("TAG", " start widthVideo "+widthVideo+" - heightVideo "+heightVideo)
                val videoResolution = 854
                // If either side is over 854 px, the longer side becomes 854 and the other side is
                // scaled in proportion, truncated and made even. Example: 1920x1080 gives 1080 *
                // 854 / 1920 = 480.4, so 854x480; 1280x725 gives 483.7, truncated to 483 and
                // lowered to 482; 1080x1920 gives 480x854.
                if (listWidth[0] > videoResolution || listHeight[0] > videoResolution) {
                    if (listWidth[0] > listHeight[0]) {
                        var newWidth = videoResolution
                        var newHeight =
                            ((heightVideo.toFloat()) * (newWidth.toFloat() / (widthVideo).toFloat())).toInt()
                        // The yuv420p output halves chroma in both directions, so the frame needs
                        // even dimensions.
                        if (newHeight % 2 != 0) {
                            newHeight--
                        }
                        widthVideo = newWidth
                        heightVideo = newHeight

                        Log.e("TAG", " w > h widthVideo "+widthVideo+" - heightVideo "+heightVideo)
                    } else {
                        var newHeight = videoResolution
                        var newWidth =
                            (widthVideo.toFloat() * (newHeight.toFloat() / (heightVideo).toFloat())).toInt()
                        if (newWidth % 2 != 0) {
                            newWidth--
                        }
                        widthVideo = newWidth
                        heightVideo = newHeight

                        Log.e("TAG", " w < h widthVideo "+widthVideo+" - heightVideo "+heightVideo)

                    }
                }

                var timeInputCommand = 0
                val arguments = ArrayList<String>()
                val command = StringBuilder()

                // Input numbers follow this order: the videos are 0 to size - 1, and the silent
                // source, when added, becomes input number size.
                for (i in mArrayPathIn) {
                    arguments.add("-i")
                    arguments.add(i)
                }
                // silent audio source for videos without an audio track
                if (listSound.contains(false)) {
                    arguments.addAll(
                        listOf(
                            "-f", "lavfi", "-t", "0.1", "-i",
                            "anullsrc=channel_layout=stereo:sample_rate=48000"
                        )
                    )
                }

                // Per video, trim keeps x to y seconds, scale shrinks the frame to fit without
                // distortion, and pad centres it with borders. setsar, setpts, fps and format make
                // every segment alike, so concat accepts them. The backslash keeps the comma
                // inside min() from ending the filter. Output label: v plus the index, for example
                // [v0].
                for (index in mListTrimmerOfVideo.indices) {
                    command.append("[").append(index).append(":v]trim=")
                        .append(mListTrimmerOfVideo[index].x).append(":")
                        .append(mListTrimmerOfVideo[index].y)
                        .append(",scale=").append(widthVideo).append(":").append(heightVideo)
                        .append(":force_original_aspect_ratio=decrease,pad=").append(widthVideo)
                        .append(":").append(heightVideo)
                        .append(":(").append(widthVideo)
                        .append("-iw*min(").append(widthVideo)
                        .append("/iw\\,").append(heightVideo)
                        .append("/ih))/2:(").append(heightVideo)
                        .append("-ih*min(").append(widthVideo)
                        .append("/iw\\,").append(heightVideo)
                        .append("/ih))/2,setsar=1,setpts=PTS-STARTPTS,fps=24,format=yuv420p[v")
                        .append(index).append("];")


                    // A video with audio gets its own trimmed stream, resampled to 48 kHz stereo
                    // float and labelled a plus its index; a video without audio trims the silent
                    // input instead, under the label a plus the input count.
                    if (listSound.get(index)) {
                        command.append("[").append(index).append(":a]atrim=")
                            .append(mListTrimmerOfVideo[index].x).append(":")
                            .append(mListTrimmerOfVideo[index].y)
                            .append(",asetpts=PTS-STARTPTS,aformat=sample_fmts=fltp:sample_rates=48000:channel_layouts=stereo[a")
                            .append(index).append("];")
                    } else {
                        command.append("[").append(mArrayPathIn.size).append(":a]atrim=")
                            .append(mListTrimmerOfVideo[index].x).append(":")
                            .append(mListTrimmerOfVideo[index].y).append("[a")
                            .append(mArrayPathIn.size)
                            .append("];")
                    }
                    // Adds up the kept seconds for progress: trims of 0 to 10 and 2 to 7 give 10 +
                    // 5 = 15.
                    timeInputCommand +=
                        (mListTrimmerOfVideo[index].y - mListTrimmerOfVideo[index].x)
                }

                // concat takes its inputs as video and audio pairs in segment order, so each video
                // is paired with its own audio label or the silent one.
                for (i in mListTrimmerOfVideo.indices) {
                    if (listSound.get(i)) {
                        command.append("[v").append(i).append("][a").append(i).append("]")
                    } else {
                        command.append("[v").append(i).append("][a").append(mArrayPathIn.size)
                            .append("]")
                    }

                }
                // For two inputs with audio, the tail reads
                // [v0][a0][v1][a1]concat=n=2:v=1:a=1[outv][outa].
                command.append("concat=n=").append(mListTrimmerOfVideo.size)
                    .append(":v=1:a=1[outv][outa]")
                arguments.addAll(
                    listOf(
                        "-filter_complex", command.toString(),
                        "-map", "[outv]", "-map", "[outa]", pathOut
                    )
                )
                Log.e("TAG", "cmd: $arguments")

                // Converts seconds to milliseconds to match the statistics time, so 15 becomes
                // 15000.
                timeInputCommand *= 1000

                // Resetting stops statistics from an earlier run from feeding this run's progress.
                Config.resetStatistics()
                Config.enableStatisticsCallback { newStatistics ->
                    runOnUiThread {
                        // Example: 7500 ms rendered out of 15000 gives 50; anything above 100 is
                        // capped at 100.
                        var progress =
                            (newStatistics.time / (timeInputCommand * 1.0f) * 100).toInt()
                        if (progress > 100) progress = 100
                        if (mDialogRender != null) mDialogRender!!.setProgress(progress)
                    }
                }

                // The id is kept for cancelling; success goes on to continueWhenFFmpegSuccess, and
                // every other return code goes to errorFFMPEG.
                mFFMPEGExecutionId =
                    FFmpeg.executeAsync(arguments.toTypedArray(), ExecuteCallback { executionId, returnCode ->
                        when (returnCode) {
                            Config.RETURN_CODE_SUCCESS -> {
                                continueWhenFFmpegSuccess(pathOut)
                            }
                            Config.RETURN_CODE_CANCEL -> {
                                errorFFMPEG()
                            }
                            else -> {
                                errorFFMPEG()
                            }
                        }
                    })
            }catch (e:Exception){
                errorFFMPEG()
            }
        }.start()
    }

    /**
     * Shows 100 percent, waits two seconds, and asks for a media scan of the output; when the scan
     * callback runs, it closes the dialog and passes the path to mOnSuccessFFMPEGListener if one
     * is set.
     */
    private fun continueWhenFFmpegSuccess(pathOut: String) {
        runOnUiThread {
            if (mDialogRender != null) {
                mDialogRender!!.setProgress(100)
            }
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    ToolsVideoUtils.scanFileMedia(
                        this,
                        pathOut
                    ) {
                        dismissRender()
                        if (mOnSuccessFFMPEGListener != null)
                            mOnSuccessFFMPEGListener!!.onSuccessFFMPEG(
                                pathOut
                            )
                    }
                },
                2000
            )
        }
    }

    /**
     * Closes the dialog, deletes the file at mPathOut, which the save tap renewed before starting,
     * so it is the failed run's output, and shows the FFmpeg error toast.
     */
    private fun errorFFMPEG() {
        runOnUiThread {
            dismissRender()
            ToolsVideoUtils.removeFile(
                mPathOut
            )
            ToolsVideoUtils.showToast(
                this@MergeVideoActivity,
                resources.getString(R.string.tools_video_ffmpeg_error)
            )
        }
    }


    /**
     * Pausing also cancels the end-of-trim timer, so no video switch happens while the activity is
     * in the background.
     */
    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    /**
     * Pauses before releasing so the position read and timer cancel use a live player, then
     * releases the check players, detaches the statistics callback and cancels any running render.
     */
    override fun onDestroy() {
        super.onDestroy()
        pausePlayer()
        releasePlayer()
        for (player in mListPlayerCheck) player.release()
        mListPlayerCheck.clear()
        Config.enableStatisticsCallback(null)
        FFmpeg.cancel(mFFMPEGExecutionId)
        // Deletes the copies made in setUpPlayer; the intent's original files are not touched.
        for (path in mArrayPathIn) {
            ToolsVideoUtils.removeFile(path)
        }
    }

    /**
     * Asks for the storage permissions. A rationale dialog lets the user retry or close the
     * activity, a permanent denial offers the app settings or closes it, and a grant starts
     * setUpPlayer.
     */
    private fun requestMultiplePermissionWithListener() {
        requestPermissionsActivity(
            this,
            PermissionConstants.listPermissionsStorage,
            2001,
            object : RequestPermissionListener {
                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    PermissionAppUtils.showDialogAllow(
                        this@MergeVideoActivity,
                        {
                            requestPermission.invoke()
                        },
                        {
                            finish()
                        }
                    )
                }

                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    PermissionAppUtils.showDialogDenied(
                        this@MergeVideoActivity,
                        {
                            openAppSetting.invoke()
                        },
                        {
                            finish()
                        }
                    )
                }

                override fun onPermissionGranted() {
                    setUpPlayer()
                }
            },
        )
    }

    /**
     * Passes the result to the permission helper with the same request code used by
     * requestMultiplePermissionWithListener; any refusal closes the activity, and a grant starts
     * setUpPlayer.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handleOnRequestPermissionResult(this,2001,requestCode, permissions,grantResults,object :
            PermissionResultListener{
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

    /**
     * A result with request code 3001 starts the permission request again, so setUpPlayer runs if
     * the permissions are now granted.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            3001 -> {
                requestMultiplePermissionWithListener()
            }

        }
    }
}
