/*
 * Shows the result of an export: onCreate reads either one media path or a list of photo paths
 * from the intent, then after a one-second delay picks a preview by file extension. The choices
 * are VideoView with a seek bar for .mp4, ExoPlayer with PlayerView and custom controls for .mov
 * and .mp3, Glide for .gif, and an auto-cycling slider for photos. Two playback paths share the
 * play overlay icon: the ExoPlayer group (initializePlayer, then buildMediaSource,
 * pausePlayer/resumePlayer, releasePlayer) and the VideoView group (playVideo/pauseVideo with a
 * 200 ms progress timer). mPathShare follows whichever file is on screen and is handed to the
 * share callbacks. Every button action is forwarded to mOnSaveDoneInterface, which subclasses
 * assign along with showPopupRate.
 */
package g3.videov2.module.uihome.activity

import android.annotation.SuppressLint
import android.graphics.Color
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
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import g3.bip.liblanguage.BaseLanguageActivity
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.toolsvideo.appinterface.OnCustomScrubListener
import g3.videov2.module.toolsvideo.customview.CustomPlayerControlView
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.appinterface.OnSaveDoneInterface
import g3.videov2.module.uihome.autoimageslider.SliderAdapterExample
import g3.videov2.module.uihome.autoimageslider.SliderAnimations
import g3.videov2.module.uihome.autoimageslider.SliderItem
import g3.videov2.module.uihome.autoimageslider.SliderView
import g3.videov2.module.uihome.autoimageslider.customindicatorview.animation.type.IndicatorAnimationType
import g3.videov2.module.uihome.utils.UiHomeAppUtils

import java.util.Timer
import java.util.TimerTask

@SuppressLint("RestrictedApi")
abstract class SaveDoneActivityV2 : BaseLanguageActivity(), OnCustomClickListener {
    val tag = "SaveDoneActivity"
    /**
     * Receiver for every button action; while it is null, all taps except play/pause and
     * back-from-menu do nothing.
     */
    var mOnSaveDoneInterface : OnSaveDoneInterface? = null
    /**
     * Path of the file currently previewed; set once for media, and per slider page for photos;
     * passed to every share callback and tested for ".mp4" by the play toggle.
     */
    var mPathShare = ""

    companion object{
        const val KEY_PATH_VIDEO = "KEY_PATH_VIDEO"
        const val KEY_PATH_PHOTO = "KEY_PATH_PHOTO"
        const val KEY_CALL_FROM = "KEY_CALL_FROM"
        const val CALL_FROM_MAIN_EDITOR = 1
        const val CALL_FROM_MENU = 2
    }
    /**
     * Overwritten in onCreate from KEY_CALL_FROM; decides whether back closes the screen or asks
     * the interface for a popup.
     */
    var callFrom = 0

    var mSimpleExoPlayer: SimpleExoPlayer? = null
    /**
     * ExoPlayer position in milliseconds, saved by pausePlayer and restored by resumePlayer; reset
     * to 0 when playback ends so the replay starts from the beginning.
     */
    var mCurrentVideo: Long = 0
    var mListPathImage = ArrayList<String>()
    var mCurrentImage = 0
    /**
     * VideoView duration in milliseconds, used as the seek bar maximum so progress values are
     * positions in ms.
     */
    var mDurationVideo = 0
    /**
     * Cleared once VideoView hands over to ExoPlayer; from then on playVideo does nothing, so
     * VideoView's completion callback cannot restart it.
     */
    var mIsSupported = true

    /**
     * Drives seek bar updates for VideoView only; timerCounter creates a new one each time and
     * releaseTimer cancels it.
     */
    private var mTimer: Timer? = null
    private var mTimerTask: TimerTask? = null

    private var mWidthTextViewRateApp = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiHomeAppUtils().requestFullScreen(this@SaveDoneActivityV2)
        setContentView(R.layout.ui_home_save_done_activity)
        var pathVideo = ""
        // A missing video extra leaves pathVideo empty, which routes the delayed block to the
        // photo branch.
        intent.getStringExtra(KEY_PATH_VIDEO)?.let { pathVideo = it }
        intent.extras?.apply {
            getStringArrayList(KEY_PATH_PHOTO)?.apply {
                mListPathImage.clear()
                mListPathImage.addAll(this)
            }
        }
        // finish() only requests closing, and onCreate continues below it, so the delayed block
        // checks isDestroyed before touching views.
        if (pathVideo.isEmpty()){
            if (mListPathImage.isEmpty()){
                finish()
            }
        }

        // A missing extra counts as CALL_FROM_MENU, which shows the back button and lets back
        // close the screen normally.
        callFrom = intent.getIntExtra(KEY_CALL_FROM, CALL_FROM_MENU)
        if (callFrom == CALL_FROM_MENU){
            findViewById<LinearLayout>(R.id.btnBackSaveDone).visibility = View.VISIBLE
        }

        Log.e("TAG"," mListPathImage $mListPathImage")
        Log.e("TAG"," pathVideo $pathVideo")
        // For photos this shows an empty path until the photo branch replaces it with the first
        // image path.
        findViewById<TextView>(R.id.uiSaveDoneTvPathSave).text = pathVideo

        // Every preview starts hidden so that the delayed block only has to reveal the one
        // matching the file type.
        hideAllPreview()

        listener()

        // The preview is set up one second after onCreate; runOnUiThread runs at once here because
        // the handler already posts to the main looper.
        Handler(Looper.getMainLooper()).postDelayed({
            runOnUiThread {
                if (isDestroyed) return@runOnUiThread
                if (pathVideo.isNotEmpty()) {
                    // Only the lowercase ".mp4" suffix is tested here, unlike the other branches,
                    // which also accept the uppercase form; a path that matches no branch just
                    // hides the loader.
                    if (pathVideo.endsWith(".mp4")) {
                        findViewById<VideoView>(R.id.uiSaveDoneVideoView).visibility = View.VISIBLE
                        findViewById<SeekBar>(R.id.uiSaveDoneSeekBarVideoView).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.uiSaveDoneTvSuccessfully).text =
                            resources.getString(R.string.ui_save_video_exported_successfully)
                        findViewById<VideoView>(R.id.uiSaveDoneVideoView).setVideoURI(Uri.parse(pathVideo))
                        findViewById<RelativeLayout>(R.id.uiSaveDoneLayoutPlayVideoMusic).visibility = View.VISIBLE
                        // Once prepared, the duration becomes the seek bar max; for example a
                        // 12,500 ms clip gives max 12500, and the timer then writes
                        // currentPosition straight into progress.
                        findViewById<VideoView>(R.id.uiSaveDoneVideoView).setOnPreparedListener {
                            mDurationVideo = findViewById<VideoView>(R.id.uiSaveDoneVideoView).duration
                            findViewById<SeekBar>(R.id.uiSaveDoneSeekBarVideoView).max = mDurationVideo
                            playVideo()
                        }

                        // Starting again on completion makes the clip loop for as long as
                        // mIsSupported stays true.
                        findViewById<VideoView>(R.id.uiSaveDoneVideoView).setOnCompletionListener {
                            playVideo()
                        }

                        // Returning true marks the error as handled, so VideoView does not fall
                        // through to its completion callback.
                        findViewById<VideoView>(R.id.uiSaveDoneVideoView).setOnErrorListener { mp, what, extra ->
                            Log.d("video", "setOnErrorListener ")
                            true
                        }

                        // Fall back to ExoPlayer when VideoView reports this info code
                        findViewById<VideoView>(R.id.uiSaveDoneVideoView).setOnInfoListener { mp, what, extra ->
                            if (what == 10951){
                                // Clearing the flag stops the looping and timer in playVideo
                                // before the views are hidden and the same path is given to
                                // ExoPlayer.
                                mIsSupported = false
                                hideAllPreview()
                                loadVideoByExo(pathVideo)
                            }
                            true
                        }

                        // Only user drags seek; timer updates arrive with fromUser false and are
                        // ignored. Touching the thumb pauses, which also cancels the timer so it
                        // cannot move the thumb mid-drag, and releasing resumes.
                        findViewById<SeekBar>(R.id.uiSaveDoneSeekBarVideoView).setOnSeekBarChangeListener(
                                object : SeekBar.OnSeekBarChangeListener {
                                    override fun onProgressChanged(
                                            seekBar: SeekBar,
                                            progress: Int,
                                            fromUser: Boolean
                                    ) {
                                        if (fromUser) {
                                            findViewById<VideoView>(R.id.uiSaveDoneVideoView).seekTo(progress)

                                        }
                                    }

                                    override fun onStartTrackingTouch(seekBar: SeekBar) {
                                        pauseVideo()
                                    }

                                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                                        playVideo()
                                    }
                                })

                    } else if (pathVideo.endsWith(".mov") || pathVideo.endsWith(".mov".uppercase())) {
                        // Both lowercase and uppercase .mov go straight to ExoPlayer without
                        // trying VideoView.
                        loadVideoByExo(pathVideo)

                    } else if (pathVideo.endsWith(".gif") || pathVideo.endsWith(".gif".uppercase())) {
                        // GIFs are displayed in an ImageView by Glide; no player or controls are
                        // created, so the play toggle has nothing to act on.
                        findViewById<RelativeLayout>(R.id.uiSaveDoneLayoutPreviewGif).visibility = View.VISIBLE
                        Glide.with(this).asGif().load(pathVideo).into(findViewById<ImageView>(R.id.uiSaveDoneImgGif))
                        findViewById<TextView>(R.id.uiSaveDoneTvSuccessfully).text =
                                resources.getString(R.string.ui_save_gif_exported_successfully)

                    } else if (pathVideo.endsWith(".mp3") || pathVideo.endsWith(".mp3".uppercase())) {
                        // Audio reuses the ExoPlayer controls but hides PlayerView and shows a
                        // music image on a white background, since there is no picture to render.
                        findViewById<CustomPlayerControlView>(R.id.uiSaveVideoControls).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.uiSaveDoneLayoutPlayVideoMusic).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.uiSaveDoneLayoutPhotoPreview)
                                .setBackgroundColor(Color.parseColor("#FFFFFF"))
                        findViewById<ImageView>(R.id.uiSaveDoneImgMusic).visibility = View.VISIBLE
                        findViewById<PlayerView>(R.id.uiSaveDonePlayerView).visibility = View.GONE
                        findViewById<TextView>(R.id.uiSaveDoneTvSuccessfully).text =
                                resources.getString(R.string.ui_save_mp3_exported_successfully)
                        // initializePlayer must run first because buildMediaSource dereferences
                        // mSimpleExoPlayer with !!.
                        initializePlayer()
                        val mUri: Uri = Uri.parse(
                                pathVideo
                        )
                        buildMediaSource(mUri)

                    }

                    // The loader is hidden right away for every media type; the ExoPlayer listener
                    // hides it again when the player becomes ready.
                    findViewById<RelativeLayout>(R.id.uiSaveDoneVideoLoading).visibility = View.GONE
                    mPathShare = pathVideo
                } else {
                    if (mListPathImage.isNotEmpty()) {
                        findViewById<TextView>(R.id.uiSaveDoneTvSuccessfully).text =
                            resources.getString(R.string.ui_save_photo_exported_successfully)
                        findViewById<RelativeLayout>(R.id.uiSaveDoneLayoutPhotoPreview).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.uiSaveDoneVideoLoading).visibility = View.GONE
                        // The counter is 1-based while the list is 0-based; the first image of
                        // five shows "1/5".
                        findViewById<TextView>(R.id.uiSaveDoneTvCurrentPhoto).text =
                            "1/${mListPathImage.size}"
                        findViewById<TextView>(R.id.uiSaveDoneTvPathSave).text = mListPathImage[0]
                        mPathShare = mListPathImage[0]
                        // One slider item per path, in list order, so slider page indices match
                        // mListPathImage indices.
                        val sliderDataArrayList: ArrayList<SliderItem> = ArrayList()
                        for (i in 0 until mListPathImage.size) {
                            val sliderItem = SliderItem()
                            sliderItem.description = "Slider Item $i"
                            sliderItem.imageUrl = mListPathImage[i]
                            sliderDataArrayList.add(sliderItem)
                        }
                        val adapter = SliderAdapterExample(this)
                        adapter.renewItems(sliderDataArrayList)

                        // With more than one image the default adapter setup is used; a single
                        // image goes through the overload with false.
                        if (mListPathImage.size > 1) {
                            findViewById<SliderView>(R.id.uiSaveDoneImageSlider).setSliderAdapter(adapter)
                        } else {
                            findViewById<SliderView>(R.id.uiSaveDoneImageSlider)
                                .setSliderAdapter(adapter, false)
                        }
                        findViewById<SliderView>(R.id.uiSaveDoneImageSlider).setIndicatorAnimation(IndicatorAnimationType.SLIDE)
                        findViewById<SliderView>(R.id.uiSaveDoneImageSlider).sliderTransformAnimation =
                            SliderAnimations.SIMPLETRANSFORMATION
                        findViewById<SliderView>(R.id.uiSaveDoneImageSlider).autoCycleDirection = SliderView.LAYOUT_DIRECTION_LTR
                        findViewById<SliderView>(R.id.uiSaveDoneImageSlider).indicatorSelectedColor =
                            Color.WHITE
                        findViewById<SliderView>(R.id.uiSaveDoneImageSlider).indicatorUnselectedColor =
                            Color.GRAY
                        findViewById<SliderView>(R.id.uiSaveDoneImageSlider).scrollTimeInSec = 2 //set scroll delay in seconds
                        // Auto-cycling advances every 2 seconds left to right, and each page
                        // change fires the listener below.
                        findViewById<SliderView>(R.id.uiSaveDoneImageSlider).startAutoCycle()
                        findViewById<SliderView>(R.id.uiSaveDoneImageSlider).setIndicatorVisibility(false)

                        // The page index is 0-based; page it = 2 of 5 shows "3/5" and makes the
                        // third path both the label and the share target.
                        findViewById<SliderView>(R.id.uiSaveDoneImageSlider).currentPageListener =
                            SliderView.OnCurrentPageListener {

                                findViewById<TextView>(R.id.uiSaveDoneTvCurrentPhoto).text =
                                    "${it + 1}/${mListPathImage.size}"
                                findViewById<TextView>(R.id.uiSaveDoneTvPathSave).text =
                                    mListPathImage[it]
                                mPathShare = mListPathImage[it]
                            }

                    }
                }
                // These views are bound after the preview is built, with the activity as listener,
                // so their taps arrive in onCustomClick and are matched by view id.
                LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
                    findViewById<RelativeLayout>(R.id.uiSaveDoneLayoutPlayVideoMusic),
                    this@SaveDoneActivityV2
                )

                LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
                    findViewById<LinearLayout>(R.id.btnBackSaveDone),
                    this@SaveDoneActivityV2
                )

                LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
                    findViewById<ImageView>(R.id.btnHomeSaveDone),
                    this@SaveDoneActivityV2
                )
                // Every child of the share row is cast to LinearLayout and bound here;
                // onCustomClick matches the children by id.
                for (i in 0 until findViewById<LinearLayout>(R.id.listButtonShareSaveDone).childCount) {
                    LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
                        findViewById<LinearLayout>(R.id.listButtonShareSaveDone).getChildAt(
                            i
                        ) as LinearLayout, this@SaveDoneActivityV2
                    )
                }

                // Called once per onCreate, after the one-second delay, for every file type,
                // including the case where nothing could be previewed.
                showPopupRate()

            }
        }, 1000)
    }

    /**
     * Used for .mov files and as the fallback after VideoView reports info code 10951; it reveals
     * the ExoPlayer views and starts playback from mCurrentVideo.
     */
    private fun loadVideoByExo(pathVideo: String) {
        findViewById<PlayerView>(R.id.uiSaveDonePlayerView).visibility = View.VISIBLE
        findViewById<CustomPlayerControlView>(R.id.uiSaveVideoControls).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.uiSaveDoneLayoutPlayVideoMusic).visibility =
            View.VISIBLE
        findViewById<TextView>(R.id.uiSaveDoneTvSuccessfully).text =
            resources.getString(R.string.ui_save_video_exported_successfully)
        initializePlayer()
        val mUri: Uri = Uri.parse(
            pathVideo
        )
        buildMediaSource(mUri)
    }

    /**
     * Subclasses decide what happens here; it runs at the end of the delayed setup block.
     */
    abstract fun showPopupRate()

    /**
     * Binds the rate and conversion shortcuts; each one only forwards to mOnSaveDoneInterface and
     * passes no path.
     */
    private fun listener() {
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<ImageView>(R.id.uiHomeImBgRateApp),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    mOnSaveDoneInterface?.onClickBtnRateUs()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<ImageView>(R.id.btnPhotoToGif),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    mOnSaveDoneInterface?.onPhotoToGif()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<ImageView>(R.id.btnVideoToGif),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    mOnSaveDoneInterface?.onVideoToGif()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<ImageView>(R.id.btnEditToGif),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    mOnSaveDoneInterface?.onEditGif()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.llGifToPhoto),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    mOnSaveDoneInterface?.onGifToPhoto()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.llGifToVideo),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    mOnSaveDoneInterface?.onGifToVideo()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.llCameraToGif),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    mOnSaveDoneInterface?.onCameraGif()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.llGifRecorder),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    mOnSaveDoneInterface?.onRecorderGif()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.llGifCompress),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    mOnSaveDoneInterface?.onCompressGif()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.llGifCrop),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    mOnSaveDoneInterface?.onCropGif()
                }
            })
    }

    /**
     * Pausing covers both playback paths: ExoPlayer stores its position and stops, and VideoView
     * pauses along with its timer.
     */
    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    /**
     * Pausing first stores the position and cancels the VideoView timer; releasing then nulls the
     * player, so a later initializePlayer call would build a new one.
     */
    override fun onDestroy() {
        super.onDestroy()
        pausePlayer()
        releasePlayer()
    }

    /**
     * Resets all preview containers, players and controls to GONE; it also runs on the
     * VideoView-to-ExoPlayer fallback so the two players are never shown together.
     */
    private fun hideAllPreview(){
        findViewById<RelativeLayout>(R.id.uiSaveDoneLayoutPhotoPreview).visibility = View.GONE
        findViewById<CustomPlayerControlView>(R.id.uiSaveVideoControls).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.uiSaveDoneLayoutPlayVideoMusic).visibility = View.GONE
        findViewById<PlayerView>(R.id.uiSaveDonePlayerView).visibility = View.GONE
        findViewById<ImageView>(R.id.uiSaveDoneImgMusic).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.uiSaveDoneLayoutPreviewGif).visibility = View.GONE
        findViewById<VideoView>(R.id.uiSaveDoneVideoView).visibility = View.GONE
        findViewById<SeekBar>(R.id.uiSaveDoneSeekBarVideoView).visibility = View.GONE
    }

    /**
     * The player is built only while the field is null, so repeated calls reuse it. The custom
     * controls take the same instance through PlayerView.player, which keeps both views driving
     * one player.
     */
    private fun initializePlayer() {
        if (mSimpleExoPlayer == null) {
            mSimpleExoPlayer = SimpleExoPlayer.Builder(this@SaveDoneActivityV2).build()

            findViewById<PlayerView>(R.id.uiSaveDonePlayerView)
                    .also { it.player = mSimpleExoPlayer }

            findViewById<CustomPlayerControlView>(R.id.uiSaveVideoControls)
                    .also { it.player = findViewById<PlayerView>(R.id.uiSaveDonePlayerView).player }
            findViewById<CustomPlayerControlView>(R.id.uiSaveVideoControls)
                    .also {
                        it.setOnCustomScrubListener(
                            object : OnCustomScrubListener {
                                // Starting a scrub pauses and shows the play icon; onStop reads
                                // the position left by the scrub and seeks there, but does not set
                                // playWhenReady itself.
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
    }

    /**
     * Wraps the URI in a progressive source whose user agent is built from the app name, prepares
     * it, and starts playing at once through resumePlayer, which seeks to mCurrentVideo (0 on
     * first load).
     */
    private fun buildMediaSource(mUri: Uri) {
        val dataSourceFactory: DataSource.Factory =
                DefaultDataSourceFactory(
                        this,
                        Util.getUserAgent(this, getString(R.string.main_name_app)),
                        DefaultBandwidthMeter()
                )
        val videoSource: MediaSource =
                ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(mUri)

        mSimpleExoPlayer!!.prepare(videoSource)
        resumePlayer()
        // A new listener is added on each call; in this class each path reaches buildMediaSource
        // once per screen.
        mSimpleExoPlayer!!.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> {
                        findViewById<RelativeLayout>(R.id.uiSaveDoneVideoLoading).visibility = View.GONE
                    }
                    // At the end the saved position is reset to 0 and playback resumes, so
                    // ExoPlayer media loops the same way the VideoView path does.
                    Player.STATE_ENDED -> {
                        mCurrentVideo = 0
                        resumePlayer()
                    }
                    Player.STATE_BUFFERING -> {
                    }
                    Player.STATE_IDLE -> {
                    }
                    else -> {
                        findViewById<RelativeLayout>(R.id.uiSaveDoneVideoLoading).visibility = View.GONE
                    }
                }
            }

            // Playback errors only show a toast; the player is neither released nor retried.
            override fun onPlayerError(error: ExoPlaybackException) {
                ToolsVideoUtils.showToast(
                        this@SaveDoneActivityV2,
                        resources.getString(R.string.tools_video_exo_error)
                )
            }
        })
    }

    /**
     * Releasing and nulling the field lets pausePlayer, resumePlayer and the play toggle skip
     * ExoPlayer afterwards through their null checks.
     */
    private fun releasePlayer() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer!!.release()
            mSimpleExoPlayer = null
        }
    }

    /**
     * Always shows the play icon and then also pauses VideoView, so one call stops whichever
     * player is active.
     */
    private fun pausePlayer() {
        findViewById<ImageView>(R.id.uiSaveDoneImgPlayVideoMusic).visibility = View.VISIBLE
        if (mSimpleExoPlayer != null) {
            mCurrentVideo = mSimpleExoPlayer!!.currentPosition
            mSimpleExoPlayer!!.playWhenReady = false
            mSimpleExoPlayer!!.playbackState
        }
        pauseVideo()
    }

    /**
     * Hides the play icon and, if ExoPlayer exists, seeks to the saved position before setting
     * playWhenReady; it does not touch VideoView.
     */
    private fun resumePlayer() {
        findViewById<ImageView>(R.id.uiSaveDoneImgPlayVideoMusic).visibility = View.GONE
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer!!.seekTo(mCurrentVideo)
            mSimpleExoPlayer!!.playWhenReady = true
            mSimpleExoPlayer!!.playbackState
        }
    }

    @SuppressLint("RestrictedApi")
    fun playVideo() {
        // Does nothing once ExoPlayer has taken over; otherwise it starts VideoView and restarts
        // the progress timer.
        if (mIsSupported) {
            findViewById<ImageView>(R.id.uiSaveDoneImgPlayVideoMusic).visibility = View.GONE
            findViewById<VideoView>(R.id.uiSaveDoneVideoView).start()
            timerCounter()
        }
    }

    @SuppressLint("RestrictedApi")
    fun pauseVideo() {
        // Cancelling the timer first stops progress updates before the video pauses.
        releaseTimer()
        findViewById<ImageView>(R.id.uiSaveDoneImgPlayVideoMusic).visibility = View.VISIBLE
        findViewById<VideoView>(R.id.uiSaveDoneVideoView).pause()
    }

    /**
     * Any running timer is cancelled first so only one updates the seek bar. The task fires
     * immediately and then every 200 ms on the Timer thread, and posts each update to the UI
     * thread because views must be changed there.
     */
    private fun timerCounter() {
        releaseTimer()
        mTimer = Timer()
        mTimerTask = object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    findViewById<SeekBar>(R.id.uiSaveDoneSeekBarVideoView).progress =
                        findViewById<VideoView>(R.id.uiSaveDoneVideoView).currentPosition
                }
            }
        }
        mTimer?.schedule(mTimerTask, 0, 200)
    }

    /**
     * Cancels the timer and its task but leaves both fields set; cancelling an already cancelled
     * Timer or TimerTask has no further effect.
     */
    private fun releaseTimer() {
        if (mTimerTask != null) {
            mTimerTask!!.cancel()
        }
        if (mTimer != null) {
            mTimer!!.cancel()
        }
    }

    /**
     * Handles the views bound with this activity as listener, so v is never null here; the rest
     * are matched by id and forwarded with mPathShare where a file is shared.
     */
    override fun onCustomClick(v: View?, event: MotionEvent?) {
        when (v!!.id) {
            R.id.uiSaveDoneLayoutPlayVideoMusic -> {
                // ExoPlayer is toggled by playWhenReady, and VideoView by isPlaying only when the
                // shared path ends in .mp4; GIF and photo previews have neither, so the tap does
                // nothing.
                if (mSimpleExoPlayer != null) {
                    if (mSimpleExoPlayer!!.playWhenReady) pausePlayer() else resumePlayer()
                }

                if (mPathShare.endsWith(".mp4")) {
                    if (findViewById<VideoView>(R.id.uiSaveDoneVideoView).isPlaying) {
                        pauseVideo()
                    } else {
                        playVideo()
                    }
                }
            }

            R.id.btnBackSaveDone -> {
                onBackPressed()
            }

            R.id.btnHomeSaveDone -> {
                mOnSaveDoneInterface?.onClickHome()
            }

            R.id.btnShareFacebook -> {
                mOnSaveDoneInterface?.onClickShareFb(mPathShare)
            }

            R.id.btnShareInstagram -> {
                mOnSaveDoneInterface?.onClickShareInstagram(mPathShare)
            }

            R.id.btnShareTwitter -> {
                mOnSaveDoneInterface?.onClickShareTwitter(mPathShare)
            }

            R.id.btnSharePinterest -> {
                mOnSaveDoneInterface?.onClickSharePinterest(mPathShare)
            }

            R.id.btnShareMessage -> {
                mOnSaveDoneInterface?.onClickShareMessage(mPathShare)
            }

            R.id.btnShareMore -> {
                mOnSaveDoneInterface?.onClickShareMore(mPathShare)
            }

        }

    }

    override fun onBackPressed() {
        // Only CALL_FROM_MENU closes the screen directly; any other caller, including
        // CALL_FROM_MAIN_EDITOR, asks the interface for a popup, and back does nothing if the
        // interface is null.
        if (callFrom == CALL_FROM_MENU){
            super.onBackPressed()
        }else{
            mOnSaveDoneInterface?.onShowPopupBackSave()
        }
    }

}
