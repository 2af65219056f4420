/*
 * Shows a video in a square preview, lets the user pick a GPU filter and adjust its strength, then
 * renders the filtered video to a new MP4 file. Startup is gated on storage permissions: once they
 * are granted, setupViews builds the filter list and copies any input video from the intent, then
 * creates an ExoPlayer and wraps it in a GPUPlayerView. Picking a filter in the list calls
 * setGlFilter, which swaps the preview's filter and, when the filter has an adjuster, drives it
 * from the seek bar. Saving hands the same mPathIn and mGlFilter to GPUMp4Composer, while
 * DialogRender shows progress and reports the output path to mOnSuccessFFMPEGListener when
 * rendering completes. mCurrentVideo, mCurrentGlFilter and mCurrentProgress are shared between the
 * playback, filter and render steps.
 */
package g3.videov2.module.toolsvideo.filtergpuv.activity

import android.content.Intent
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
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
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
import g3.videov2.module.toolsvideo.filtergpuv.adapter.FilterGlFilterAdapter
import g3.videov2.module.toolsvideo.filtergpuv.entities.FilterTypeFilter
import g3.videov2.module.toolsvideo.filtergpuv.entities.GlFilterModel
import g3.videov2.module.toolsvideo.filtergpuv.gpuvinterface.FilterAdjuster
import g3.videov2.module.toolsvideo.gpuv.composer.FillMode
import g3.videov2.module.toolsvideo.gpuv.composer.GPUMp4Composer
import g3.videov2.module.toolsvideo.gpuv.egl.filter.GlFilter
import g3.videov2.module.toolsvideo.gpuv.player.GPUPlayerView
import g3.videov2.module.toolsvideo.gpuv.player.PlayerScaleType
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

open class FilterVideoActivity : AppCompatActivity() {
    /**
     * Playback position in milliseconds, saved by pausePlayer and the scrub listener and sought to
     * by resumePlayer.
     */
    private var mCurrentVideo = 0L
    private var mIsInputCopy = false
    private var mSimpleExoPlayer: SimpleExoPlayer? = null

    /**
     * Default input path, used only when the intent carries no INTENT_VIDEO_PATH extra.
     */
    var mPathIn = "/storage/emulated/0/DCIM/Test/" + "VideoFilter.mp4"
    /**
     * The timestamp is taken when the activity is created, and a fresh one is given to each later
     * render after a success.
     */
    var mPathOut = "/storage/emulated/0/DCIM/Render/" + "VideoFilter_" + System.currentTimeMillis() + ".mp4"

    private var mGPUPlayerView: GPUPlayerView? = null
    private var mGPUMp4Composer: GPUMp4Composer? = null
    private var mSetupDisposable: Disposable? = null
    private var mGlFilter: GlFilter? = null
    private var mFilterAdjuster: FilterAdjuster? = null
    /**
     * Index into filterTypes and the adapter list. Index 0 is the item built as selected and is
     * refused by the save button.
     */
    private var mCurrentGlFilter = 0
    /**
     * Last seek bar value, which carries over when a new filter is picked so the new adjuster
     * starts at the same strength.
     */
    private var mCurrentProgress = 0

    lateinit var filterTypes: List<FilterTypeFilter>
    var mDialogRender: DialogRender? = null

    /**
     * Dereferenced with !! when a render completes, so it must be set before a render can finish.
     */
    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.filter_video_activity)

        val filterVideoLayoutPlayVideo = findViewById<RelativeLayout>(R.id.filterVideoLayoutPlayVideo)
        // Makes the playback area a square, screen width by screen width.
        ToolsVideoUtils.resizeViewByPixel(filterVideoLayoutPlayVideo, ToolsVideoUtils.displayMetrics.widthPixels, ToolsVideoUtils.displayMetrics.widthPixels)

        mDialogRender = DialogRender(this@FilterVideoActivity)
        mDialogRender?.resetDialog()
        // Going back from the render dialog cancels the composer, deletes the partial output, and
        // rebuilds the current filter so the preview gets a new GlFilter instance rather than the
        // one given to the composer.
        mDialogRender?.setListener(object : OnRenderListener {
            override fun onBack() {
                dismissRender()
                ToolsVideoUtils.removeFile(mPathOut)
                setGlFilter(mCurrentGlFilter)
            }
        })

        val filterVideoLayoutBack = findViewById<RelativeLayout>(R.id.filterVideoLayoutBack)
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(filterVideoLayoutBack, object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                onBackPressed()
            }
        })

        val filterVideoLayoutSave = findViewById<RelativeLayout>(R.id.filterVideoLayoutSave)
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(filterVideoLayoutSave, object : OnCustomClickListener{
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                // Index 0 is the default entry in the filter list, so there is nothing to render.
                if (mCurrentGlFilter == 0) {
                    ToolsVideoUtils.showToast(
                        this@FilterVideoActivity,
                        this@FilterVideoActivity.resources.getString(R.string.tools_video_error_filter)
                    )
                } else {
                    pausePlayer()
                    // The dialog is shown before the composer starts, so progress callbacks always
                    // find it on screen.
                    mDialogRender?.setBitmapCoverRenderWithPathVideo(mPathIn)
                    mDialogRender?.showDialog()
                    videoFilterAndScaleWidthGPUMp4Composer()
                }
            }
        })

        val toolVideoExoPlayerControllerPlayPause =
            findViewById<ImageView>(R.id.toolVideoExoPlayerControllerPlayPause)
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(toolVideoExoPlayerControllerPlayPause, object : OnCustomClickListener{
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                if (mSimpleExoPlayer == null) return
                // A null playWhenReady counts as not playing.
                val isPlaying = mSimpleExoPlayer?.playWhenReady != null && mSimpleExoPlayer?.playWhenReady!!
                if (isPlaying) {
                    pausePlayer()
                } else {
                    resumePlayer()
                }
            }
        })

        // All player and view setup waits for the permission result; nothing else runs here until
        // setupViews is called.
        requestMultiplePermissionWithListener()
    }

    fun dismissRender() {
        // Cancelling a running composer leads to onCanceled, which deletes mPathOut.
        mGPUMp4Composer?.cancel()
        mDialogRender?.setProgress(0)
        mDialogRender?.dismiss()
    }

    override fun onPause() {
        super.onPause()
        // Saves the position so a later resume continues from the same point.
        pausePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        mSetupDisposable?.dispose()
        // The player is released after the setup subscription is disposed, so a late emission
        // cannot build a player on a destroyed screen.
        releasePlayer()
        // Deletes mPathIn only when it is the copy made in initViews.
        if (mIsInputCopy) ToolsVideoUtils.removeFile(mPathIn)
    }

    private fun setupViews() {
        // initViews, including the file copy, runs on the io scheduler and posts its view setup to
        // the main thread. Player setup waits for its emission, so the player opens mPathIn only
        // after the copy. Errors from initViews are printed and close the screen.
        val baseRx = BaseRx()
        // The subscription is also kept in mSetupDisposable so onDestroy can dispose it.
        baseRx.composite.add(
            Observable
                .create<String> { emitter ->
                    try {
                        initViews()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        if (!emitter.isDisposed) emitter.onError(e)
                        return@create
                    }
                    // The emitted string is only a signal; the success handler ignores its value.
                    emitter.onNext("mListBitmap")
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        setUpSimpleExoPlayer()
                        setUoGlPlayerView()
                    }, { errorVideoAndExitAct() }
                ).also { mSetupDisposable = it }
        )
    }

    private fun initViews() {
        // View work is posted to the main thread, while the rest of this method continues on the
        // calling io thread.
        runOnUiThread {
            mCurrentProgress = findViewById<SeekBar>(R.id.filterVideoFilterSeekBar).progress
            findViewById<LinearLayout>(R.id.filterVideoLayoutSeekBar).visibility = View.INVISIBLE
            findViewById<SeekBar>(R.id.filterVideoFilterSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Without an adjuster the current filter has no strength setting, so changes
                    // are ignored and mCurrentProgress keeps its old value.
                    if (mFilterAdjuster == null) return
                    mCurrentProgress = progress
                    mFilterAdjuster?.adjust(mGlFilter, mCurrentProgress)
                    findViewById<SeekBar>(R.id.filterVideoFilterSeekBar).progress = progress
                    findViewById<TextView>(R.id.filterVideoTvSeekBarValue).text = progress.toString()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })

            // The adapter list has one entry per filter type, and each entry takes its resource
            // ids from the same index of filterDefaultVideo, with 0 if that index has no resource.
            filterTypes = FilterTypeFilter.createFilterList()
            val array = resources.obtainTypedArray(R.array.filterDefaultVideo)
            val filterList = arrayListOf<GlFilterModel>()
            // Only the first entry is created as selected, which matches mCurrentGlFilter starting
            // at 0.
            filterList.add(GlFilterModel(
                filterTypes[0].name,
                array.getResourceId(0, 0),
                array.getResourceId(0, 0), true
            ))

            for (i in 1 until filterTypes.size) {
                filterList.add(
                    GlFilterModel(
                        filterTypes[i].name,
                        array.getResourceId(i, 0),
                        array.getResourceId(i, 0), false
                    )
                )
            }
            array.recycle()
            // Item width fits about 6.5 items across the screen; item height is 1.25 times the width
            val size = ((ToolsVideoUtils.displayMetrics.widthPixels - ToolsVideoUtils.dpToPx(60.0f, this)) / 6.5f).toInt()
            // For example, a width of 1080 px and 60 dp equal to 180 px give (1080 - 180) / 6.5 =
            // 138 px per item and a height of 172 px.
            val rvHeight = (size * 1.25f).toInt()
            val filterAdapter = FilterGlFilterAdapter(filterList, size, rvHeight) { setGlFilter(it) }
            findViewById<RecyclerView>(R.id.filterVideoRvGFilter).adapter = filterAdapter
            // The list is 15 dp taller than its items.
            ToolsVideoUtils.resizeViewHeightByPixel(findViewById<RecyclerView>(R.id.filterVideoRvGFilter), (rvHeight + ToolsVideoUtils.dpToPx(15.0f, this)).toInt())
        }

        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            if (bundle.getString("INTENT_VIDEO_PATH") != null) {
                val pathSdCardVideo = bundle.getString("INTENT_VIDEO_PATH")
                // The copy is made on this thread, so the player, which is set up after the
                // emission, reads the new path.
                mPathIn = ToolsVideoUtils.copyFileFromSdToDir(pathSdCardVideo!!, this)
                // Marks mPathIn as a temporary copy, so onDestroy deletes it.
                mIsInputCopy = true
            }
        }
    }

    /**
     * Requires filterTypes from initViews and mGPUPlayerView from setUoGlPlayerView; the adapter
     * callback and the render dialog's back action call it.
     */
    fun setGlFilter(pos: Int) {
        mCurrentGlFilter = pos
        mGlFilter = FilterTypeFilter.createGlFilter(filterTypes[mCurrentGlFilter], applicationContext)
        mFilterAdjuster = FilterTypeFilter.createFilterAdjuster(filterTypes[mCurrentGlFilter])

        // The seek bar is hidden first and shown again only if the new filter has an adjuster.
        findViewById<LinearLayout>(R.id.filterVideoLayoutSeekBar).visibility = View.INVISIBLE
        mGPUPlayerView!!.setGlFilter(mGlFilter)
        if (mFilterAdjuster != null) {
            // Applies the retained strength at once, so the preview matches the seek bar without
            // the user touching it.
            mFilterAdjuster?.adjust(mGlFilter, mCurrentProgress)
            findViewById<LinearLayout>(R.id.filterVideoLayoutSeekBar).visibility = View.VISIBLE
        }
    }

    private fun setUpSimpleExoPlayer() {
        val trackSelector = DefaultTrackSelector()
        val loadControl = DefaultLoadControl()
        mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl)
        findViewById<PlayerView>(R.id.filterVideoPlayer)!!.player = mSimpleExoPlayer
        // The PlayerView and the custom controls drive the same ExoPlayer instance.
        findViewById<CustomPlayerControlView>(R.id.filterVideoControls).setPlayer(findViewById<PlayerView>(R.id.filterVideoPlayer).player)
        findViewById<CustomPlayerControlView>(R.id.filterVideoControls).setOnCustomScrubListener(object :
            OnCustomScrubListener {
            override fun onStart() {
                pausePlayer()
            }

            override fun onStop() {
                // Stores the scrubbed position so a later resumePlayer seeks there instead of to
                // the position saved when scrubbing started.
                mCurrentVideo = mSimpleExoPlayer?.currentPosition!!
                mSimpleExoPlayer?.seekTo(mCurrentVideo)
            }
        })

        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(
            this,
            Util.getUserAgent(
                this,
                getString(R.string.app_name)
            ), bandwidthMeter
        )
        // mPathIn is a plain file path, parsed into a Uri for the extractor source.
        val videoSource = ExtractorMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.parse(mPathIn))
        mSimpleExoPlayer!!.prepare(videoSource)
        mSimpleExoPlayer!!.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // At the end of playback the player is paused and rewound to 0, so the next press
                // of play starts from the beginning.
                if (playbackState == Player.STATE_ENDED) {
                    pausePlayer()
                    mCurrentVideo = 0L
                    mSimpleExoPlayer!!.seekTo(mCurrentVideo)
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                Log.e("TAG", " onPlayerError")
                // Any playback error closes the screen.
                errorVideoAndExitAct()
            }
        })
    }

    fun errorVideoAndExitAct() {
        // Posted to the main thread because callers may run off it and this method touches views.
        runOnUiThread {
            ToolsVideoUtils.showToast(this, this.resources.getString(R.string.tools_video_exo_error))
            findViewById<RelativeLayout>(R.id.filterVideoLoading)!!.visibility = View.GONE
            finish()
        }
    }

    private fun setUoGlPlayerView() {
        try {
            mGPUPlayerView = GPUPlayerView(this)
            // Fits the video to the view's height inside the square area.
            mGPUPlayerView?.setPlayerScaleType(PlayerScaleType.RESIZE_FIT_HEIGHT)
            mGPUPlayerView?.setSimpleExoPlayer(mSimpleExoPlayer)
            findViewById<LinearLayout>(R.id.filterVideoLayoutMovieWrapper).addView(mGPUPlayerView)
            // The GPU view is started by hand and paused again in releasePlayer.
            mGPUPlayerView?.onResume()
            // The loading overlay goes away only after both the player and the GPU view exist.
            findViewById<RelativeLayout>(R.id.filterVideoLoading).visibility = View.GONE
        } catch (e: Exception) {
            Log.e("TAG", " setUoGlPlayerView Exception Error")
            errorVideoAndExitAct()
        }
    }

    private fun releasePlayer() {
        if (mGPUPlayerView != null) {
            // The GPU view is paused and dropped before the player it wraps is stopped and
            // released.
            mGPUPlayerView?.onPause()
            mGPUPlayerView = null
        }
        findViewById<LinearLayout>(R.id.filterVideoLayoutMovieWrapper).removeAllViews()
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer?.stop()
            mSimpleExoPlayer?.release()
            // Setting the field to null makes pausePlayer, resumePlayer and the play button do
            // nothing afterwards.
            mSimpleExoPlayer = null
        }
    }

    private fun pausePlayer() {
        if (mSimpleExoPlayer != null) {
            // Records where playback stopped so resumePlayer can seek back to it.
            mCurrentVideo = mSimpleExoPlayer?.currentPosition!!
            mSimpleExoPlayer?.playWhenReady = false
            mSimpleExoPlayer?.playbackState!!
            findViewById<ImageView>(R.id.toolVideoExoPlayerControllerPlayPause).setImageResource(R.drawable.tools_video_ic_pause)
        }
    }

    private fun resumePlayer() {
        if (mSimpleExoPlayer != null) {
            // Seeks to the saved position, which is 0 after playback ended or the scrubbed point
            // after scrubbing.
            mSimpleExoPlayer?.seekTo(mCurrentVideo)
            mSimpleExoPlayer?.playWhenReady = true
            mSimpleExoPlayer?.playbackState!!
            findViewById<ImageView>(R.id.toolVideoExoPlayerControllerPlayPause).setImageResource(R.drawable.tools_video_ic_play)
        }
    }

    private fun videoFilterAndScaleWidthGPUMp4Composer() {
        try {
            mGPUMp4Composer = null
            // Renders mPathIn to mPathOut with the same filter object the preview is using,
            // keeping aspect ratio inside the output frame.
            mGPUMp4Composer = GPUMp4Composer(mPathIn, mPathOut)
                .fillMode(FillMode.PRESERVE_ASPECT_FIT)
                .filter(mGlFilter)
                .listener(object : GPUMp4Composer.Listener {
                    override fun onProgress(progress: Double) {
                        // Progress arrives as a fraction and is shown as a percent, so 0.42
                        // becomes 42.
                        runOnUiThread { mDialogRender!!.setProgress((progress * 100).toInt()) }
                    }

                    override fun onCompleted() {
                        runOnUiThread {
                            mDialogRender!!.setProgress(100)
                            Handler(Looper.getMainLooper())
                                .postDelayed({
                                        ToolsVideoUtils.scanFileMedia(this@FilterVideoActivity, mPathOut) {
                                            dismissRender()
                                            mOnSuccessFFMPEGListener!!.onSuccessFFMPEG(mPathOut)
                                            // Builds a new output name for the next render. For
                                            // example, VideoFilter_123.mp4 becomes VideoFilter
                                            // plus _456.mp4 with the current time, cut at the last
                                            // underscore.
                                            mPathOut = mPathOut.substringBeforeLast('_') + "_" + System.currentTimeMillis() + ".mp4"
                                        }
                                    }, 2000
                                )
                        }
                    }

                    // Cancel deletes the partial output quietly; failure also dismisses the
                    // dialog and shows a toast.
                    override fun onCanceled() {
                        runOnUiThread { ToolsVideoUtils.removeFile(mPathOut) }
                    }

                    override fun onFailed(exception: Exception) {
                        // Failures and exceptions from setup both go through errorFFMPEG.
                        errorFFMPEG()
                    }
                })
                .start()
        } catch (e: Exception) {
            errorFFMPEG()
        }
    }

    /**
     * Posted to the main thread because composer callbacks may arrive on another thread.
     */
    private fun errorFFMPEG() {
        runOnUiThread {
            dismissRender()
            // Deletes whatever partial file the failed render left behind.
            ToolsVideoUtils.removeFile(mPathOut)
            ToolsVideoUtils.showToast(
                this,
                this.resources.getString(R.string.tools_video_ffmpeg_error)
            )
        }
    }

    private fun requestMultiplePermissionWithListener() {
        // The request uses code 2001, which onRequestPermissionsResult matches.
        requestPermissionsActivity(this, PermissionConstants.listPermissionsStorage, 2001, object : RequestPermissionListener {
            override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                // Gives the user a dialog to retry the request or close the screen.
                PermissionAppUtils.showDialogAllow(this@FilterVideoActivity, { requestPermission() }, { finish() })
            }

            override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                // Offers to open the app settings, or closes the screen.
                PermissionAppUtils.showDialogDenied(this@FilterVideoActivity, { openAppSetting() }, { finish() })
            }

            override fun onPermissionGranted() {
                // Grant is the only path that builds the views and player.
                setupViews()
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Unlike the first request, a refusal here closes the screen at once without showing a
        // dialog.
        handleOnRequestPermissionResult(
            this, 2001, requestCode, permissions, grantResults,
            object: PermissionResultListener {
                override fun onPermissionRationaleShouldBeShown() {
                    finish()
                }

                override fun onPermissionPermanentlyDenied() {
                    finish()
                }

                override fun onPermissionGranted() {
                    setupViews()
                }
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When a result with code 3001 comes back, the permission check runs again from the start.
        if (requestCode == 3001) {
            requestMultiplePermissionWithListener()
        }
    }
}
