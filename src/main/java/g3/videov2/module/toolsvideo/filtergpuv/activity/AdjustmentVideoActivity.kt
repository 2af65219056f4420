/*
 * Shows a video through a GPU filter and lets the user tune one of six color adjustments
 * (brightness, contrast, exposure, hue, saturation, white balance) with one shared seek bar, then
 * renders the adjusted video to a new MP4. onCreate wires the buttons and asks for storage
 * permission, and setupViews runs only once permission is granted. It builds the filters and seek
 * bar, copies the input in the background, then creates the ExoPlayer and hands it to a
 * GPUPlayerView. Each adjustment keeps its own progress field and GlFilter; moving the seek bar
 * writes to the selected one's field and pushes it through its FilterAdjuster. Saving composes
 * only the filter selected at that moment with GPUMp4Composer, shows progress in DialogRender and
 * hands the finished path to mOnSuccessFFMPEGListener.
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
import android.widget.SeekBar

import androidx.appcompat.app.AppCompatActivity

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
import g3.videov2.module.toolsvideo.dialog.DialogRender
import g3.videov2.module.toolsvideo.filtergpuv.adapter.AdjustmentGlFilterAdapter
import g3.videov2.module.toolsvideo.filtergpuv.entities.FilterTypeAdjustment
import g3.videov2.module.toolsvideo.filtergpuv.entities.GlFilterModel
import g3.videov2.module.toolsvideo.filtergpuv.gpuvinterface.FilterAdjuster
import g3.videov2.module.toolsvideo.gpuv.composer.FillMode
import g3.videov2.module.toolsvideo.gpuv.composer.GPUMp4Composer
import g3.videov2.module.toolsvideo.gpuv.egl.filter.GlFilter
import g3.videov2.module.toolsvideo.gpuv.player.GPUPlayerView
import g3.videov2.module.toolsvideo.gpuv.player.PlayerScaleType
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import kotlinx.android.synthetic.main.adjustment_video_activity.*

open class AdjustmentVideoActivity : AppCompatActivity() {

    // Input video path. setupViews replaces it with a private copy when the intent carries
    // INTENT_VIDEO_PATH, and both the player's prepare and the composer read it after that.
    var mPathIn = "/storage/emulated/0/DCIM/Test/VideoFilter.mp4"
    // The timestamp is set when the activity is created and renewed after each completed save, so a
    // later save does not write over an earlier one. Cancel and error paths delete that file.
    var mPathOut = "/storage/emulated/0/DCIM/Render/Adjustment_${System.currentTimeMillis()}.mp4"

    var idLayoutAds: Int? = null

    // Receives the output path after a save completes; it is dereferenced with !!, so it must be
    // set before any save can finish.
    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null
    // Progress dialog shown while rendering; its back action cancels the job and deletes the
    // partial output.
    var mDialogRender: DialogRender? = null

    // Playback position in milliseconds, stored on pause and after scrubbing so resumePlayer can
    // seek back to it; reset to 0 when playback ends.
    private var mCurrentVideo: Long = 0
    // Set only after the input copy succeeds, so onDestroy never deletes a file that was passed
    // in.
    private var mIsInputCopy = false
    // Kept so onDestroy can dispose the background copy if it is still running.
    private var mSetupRx: BaseRx? = null
    private var mSimpleExoPlayer: SimpleExoPlayer? = null
    private var mGPUPlayerView: GPUPlayerView? = null

    // Index of the selected adjustment, in the same order as filterTypes, arrName and both
    // drawable lists.
    private var mCurrentGlFilter = 0                        /* 0 - 5 */
    // Seek bar value per adjustment. The neutral value is 50 for each of them except hue, which is
    // 0; the save button treats all six at these values as nothing to render.
    private var mCurrentProgressBrightness = 50
    private var mCurrentProgressContrast = 50
    private var mCurrentProgressExposure = 50
    private var mCurrentProgressHue = 0
    private var mCurrentProgressSaturation = 50
    private var mCurrentProgressWB = 50

    // Each adjuster turns a progress value into parameters on its matching GlFilter through
    // adjust(filter, progress); every call is guarded against a null adjuster.
    var mFilterAdjusterBrightness: FilterAdjuster? = null
    var mFilterAdjusterContrast: FilterAdjuster? = null
    var mFilterAdjusterExposure: FilterAdjuster? = null
    var mFilterAdjusterHue: FilterAdjuster? = null
    var mFilterAdjusterSaturation: FilterAdjuster? = null
    var mFilterAdjusterWB: FilterAdjuster? = null

    // One filter object per adjustment, created once in initViews so each keeps its setting while
    // the user switches between them.
    var mGlFilterBrightness: GlFilter? = null
    var mGlFilterContrast: GlFilter? = null
    var mGlFilterExposure: GlFilter? = null
    var mGlFilterHue: GlFilter? = null
    var mGlFilterSaturation: GlFilter? = null
    var mGlFilterWB: GlFilter? = null

    // Items for the adjustment list; only the first starts selected, matching mCurrentGlFilter =
    // 0.
    var arrGlFilter: ArrayList<GlFilterModel> = ArrayList()
    // Assigned in initViews; indexes 0 to 5 are read from it, so it must hold at least six
    // entries.
    lateinit var filterTypes: List<FilterTypeAdjustment>
    // Current render job; dismissRender cancels it through this reference.
    private var mGPUMp4Composer: GPUMp4Composer? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        this.setContentView(R.layout.adjustment_video_activity)

        // Sizes the preview area as a square, using the screen width for both sides.
        ToolsVideoUtils.resizeViewByPixel(filterVideoLayoutPlayVideo, ToolsVideoUtils.displayMetrics.widthPixels, ToolsVideoUtils.displayMetrics.widthPixels)
        // The dialog's back action cancels the render, deletes the unfinished output and reapplies
        // the selected filter, which also shows the seek bar with its stored value again.
        mDialogRender = DialogRender(this).apply { resetDialog() }
        mDialogRender?.setListener(object : OnRenderListener {
            override fun onBack() {
                dismissRender()
                ToolsVideoUtils.removeFile(mPathOut)
                setGlFilter(mCurrentGlFilter)
            }
        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(filterVideoLayoutBack, object :
            OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                onBackPressed()
            }
        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(btnResetAdjustAdjust, object :
            OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                onRestTool()
            }
        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(filterVideoLayoutSave, object :
            OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                // Rejects a save when every adjustment is at its neutral value. For example, with
                // only hue moved to 10 the check fails and rendering starts.
                if (mCurrentProgressBrightness == 50 && mCurrentProgressContrast == 50 && mCurrentProgressExposure == 50 && mCurrentProgressHue == 0 && mCurrentProgressSaturation == 50 && mCurrentProgressWB == 50) {
                    ToolsVideoUtils.showToast(this@AdjustmentVideoActivity, resources.getString(R.string.tools_video_error_adjust))
                } else {
                    // Playback is paused before the render dialog opens, and the dialog gets the
                    // input path so it can show a cover from it.
                    pausePlayer()
                    mDialogRender?.setBitmapCoverRenderWithPathVideo(mPathIn)
                    mDialogRender?.showDialog()
                    videoAdjustmentAndScaleWidthGPUMp4Composer()
                }
            }
        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(toolVideoExoPlayerControllerPlayPause, object :
            OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                // playWhenReady serves as the playing flag; taps before the player exists do
                // nothing.
                if (mSimpleExoPlayer != null) {
                    val isPlaying = (mSimpleExoPlayer != null && mSimpleExoPlayer!!.playWhenReady)
                    if (isPlaying) {
                        pausePlayer()
                    } else {
                        resumePlayer()
                    }
                }
            }
        })
        // setupViews is reached only through a granted permission, either straight from this
        // request or from onRequestPermissionsResult.
        requestMultiplePermissionWithListener()
    }

    // Resets only the selected adjustment to its neutral value (50, or 0 for hue), then applies it
    // to the filter and the seek bar; nothing happens when that adjustment has no adjuster.
    private fun onRestTool() {
        when (mCurrentGlFilter) {
            0 -> {
                if (mFilterAdjusterBrightness != null) {
                    mCurrentProgressBrightness = 50
                    mFilterAdjusterBrightness?.adjust(mGlFilterBrightness, mCurrentProgressBrightness)
                    setProgressSeekBar(mCurrentProgressBrightness)
                }
            }
            1 -> {
                if (mFilterAdjusterContrast != null) {
                    mCurrentProgressContrast = 50
                    mFilterAdjusterContrast?.adjust(mGlFilterContrast, mCurrentProgressContrast)
                    setProgressSeekBar(mCurrentProgressContrast)
                }
            }
            2 -> {
                if (mFilterAdjusterExposure != null) {
                    mCurrentProgressExposure = 50
                    mFilterAdjusterExposure?.adjust(mGlFilterExposure, mCurrentProgressExposure)
                    setProgressSeekBar(mCurrentProgressExposure)
                }
            }
            3 -> {
                if (mFilterAdjusterHue != null) {
                    mCurrentProgressHue = 0
                    mFilterAdjusterHue?.adjust(mGlFilterHue, mCurrentProgressHue)
                    setProgressSeekBar(mCurrentProgressHue)
                }
            }
            4 -> {
                if (mFilterAdjusterSaturation != null) {
                    mCurrentProgressSaturation = 50
                    mFilterAdjusterSaturation?.adjust(mGlFilterSaturation, mCurrentProgressSaturation)
                    setProgressSeekBar(mCurrentProgressSaturation)
                }
            }
            5 -> {
                if (mFilterAdjusterWB != null) {
                    mCurrentProgressWB = 50
                    mFilterAdjusterWB?.adjust(mGlFilterWB, mCurrentProgressWB)
                    setProgressSeekBar(mCurrentProgressWB)
                }
            }
        }
    }

    // Cancels any running render, sets the dialog back to 0 and closes it; it is also called after
    // a successful save, once the file has been scanned.
    fun dismissRender() {
        mGPUMp4Composer?.cancel()
        mDialogRender?.setProgress(0)
        mDialogRender?.dismiss()
    }

    override fun onPause() {
        super.onPause()
        // Pausing stores the current position, so playback continues from there when resumed.
        pausePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        mSetupRx?.composite?.dispose()
        // Releasing the player also clears the GPU view from its wrapper.
        releasePlayer()
        // Deletes the file mPathIn points to only when it is the copy made in setupViews.
        if (mIsInputCopy) ToolsVideoUtils.removeFile(mPathIn)
    }

    private fun setupViews() {
        val mRX = BaseRx().also { mSetupRx = it }
        // The views are set up on the main thread; only the input copy runs in the create block.
        // A failed copy closes the screen.
        initViews()
        mRX.observableCreate<String>({
            try {
                // Without the extra, mPathIn keeps its default value and no copy is made, so
                // nothing is deleted on destroy.
                val bundle = intent.extras
                if (bundle != null) {
                    if (bundle.getString("INTENT_VIDEO_PATH") != null) {
                        mPathIn = ToolsVideoUtils.copyFileFromSdToDir(bundle.getString("INTENT_VIDEO_PATH")!!, this)
                        mIsInputCopy = true
                    }
                }
            } catch (e: Throwable) {
                Log.e("TAG", " setupViews error $e")
                e.printStackTrace()
                // A failed copy goes to the error callback, which shows a toast and finishes the
                // activity; returning skips onNext.
                it.tryOnError(e)
                return@observableCreate
            }
            // The emitted text only triggers the success callback, which does not read it.
            it.onNext("mListBitmap")
        }, {
            // ExoPlayer must exist before setUoGlPlayerView hands it to GPUPlayerView. It also has
            // to come after the copy, which may change mPathIn before prepare reads it.
            setUpSimpleExoPlayer()
            setUoGlPlayerView()
        }, {
            errorVideoAndExitAct()
        })
    }

    // Builds the seek bar handling, the six filters with their adjusters, and the selection list;
    // it must run before the player view so setGlFilter finds the filters ready.
    private fun initViews() {
        filterVideoLayoutSeekBar.visibility = View.VISIBLE

        filterVideoFilterSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags are handled here; setProgressSeekBar changes the progress in
                // code, which this branch skips, so that method updates the label itself.
                if (fromUser) {
                    filterVideoTvSeekBarValue.text = progress.toString()
                    when (mCurrentGlFilter) {
                        0 -> {
                            // The progress is stored even when the adjuster is null, so the save
                            // check still sees the change.
                            mCurrentProgressBrightness = progress
                            if (mFilterAdjusterBrightness != null) {
                                mFilterAdjusterBrightness!!.adjust(mGlFilterBrightness, mCurrentProgressBrightness)
                            }
                        }
                        1 -> {
                            mCurrentProgressContrast = progress
                            if (mFilterAdjusterContrast != null) {
                                mFilterAdjusterContrast!!.adjust(mGlFilterContrast, mCurrentProgressContrast)
                            }
                        }
                        2 -> {
                            mCurrentProgressExposure = progress
                            if (mFilterAdjusterExposure != null) {
                                mFilterAdjusterExposure!!.adjust(mGlFilterExposure, mCurrentProgressExposure)
                            }
                        }
                        3 -> {
                            mCurrentProgressHue = progress
                            if (mFilterAdjusterHue != null) {
                                mFilterAdjusterHue!!.adjust(mGlFilterHue, mCurrentProgressHue)
                            }
                        }
                        4 -> {
                            mCurrentProgressSaturation = progress
                            if (mFilterAdjusterSaturation != null) {
                                mFilterAdjusterSaturation!!.adjust(mGlFilterSaturation, mCurrentProgressSaturation)
                            }
                        }
                        5 -> {
                            mCurrentProgressWB = progress
                            if (mFilterAdjusterWB != null) {
                                mFilterAdjusterWB!!.adjust(mGlFilterWB, mCurrentProgressWB)
                            }
                        }
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // do nothing
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // do nothing
            }
        })

        // The loop indexes arrName and both drawable lists, which hold six entries each, so more
        // than six filter types would throw; together with the fixed indexes below, the list must
        // have exactly six.
        filterTypes = FilterTypeAdjustment.createFilterList()
        val arrIdDrawableStroke = ArrayList<Int>()
        arrIdDrawableStroke.add(R.drawable.tools_video_ic_tools_video_ic_brightness)
        arrIdDrawableStroke.add(R.drawable.tools_video_ic_tools_video_ic_contrast)
        arrIdDrawableStroke.add(R.drawable.tools_video_ic_tools_video_ic_exposure)
        arrIdDrawableStroke.add(R.drawable.tools_video_ic_tools_video_ic_hue)
        arrIdDrawableStroke.add(R.drawable.tools_video_ic_tools_video_ic_saturation)
        arrIdDrawableStroke.add(R.drawable.tools_video_ic_tools_video_ic_whitebalance)

        val arrIdDrawableSelect = ArrayList<Int>()
        arrIdDrawableSelect.add(R.drawable.tools_video_ic_tools_video_ic_brightness_selected)
        arrIdDrawableSelect.add(R.drawable.tools_video_ic_tools_video_ic_contrast_selected)
        arrIdDrawableSelect.add(R.drawable.tools_video_ic_tools_video_ic_exposure_selected)
        arrIdDrawableSelect.add(R.drawable.tools_video_ic_tools_video_ic_hue_selected)
        arrIdDrawableSelect.add(R.drawable.tools_video_ic_tools_video_ic_saturation_selected)
        arrIdDrawableSelect.add(R.drawable.tools_video_ic_tools_video_ic_whitebalance_selected)

        // The order must match filterTypes, since both are read with the same index.
        val arrName = arrayOf("Brightness", "Constrast", "Exposure", "Hue", "Saturation", "White Balance")
        arrGlFilter.clear()
        for (i in 0 until filterTypes.size) {
            arrGlFilter.add(GlFilterModel(arrName[i], arrIdDrawableStroke[i], arrIdDrawableSelect[i], i == 0))
        }

        // Each filter gets its starting value now, so the preview is already adjusted when it is
        // first shown.
        mGlFilterBrightness = FilterTypeAdjustment.createGlFilter(filterTypes[0], applicationContext)
        mFilterAdjusterBrightness = FilterTypeAdjustment.createFilterAdjuster(filterTypes[0])
        if (mFilterAdjusterBrightness != null) mFilterAdjusterBrightness!!.adjust(mGlFilterBrightness, mCurrentProgressBrightness)

        mGlFilterContrast = FilterTypeAdjustment.createGlFilter(filterTypes[1], applicationContext)
        mFilterAdjusterContrast = FilterTypeAdjustment.createFilterAdjuster(filterTypes[1])
        if (mFilterAdjusterContrast != null) mFilterAdjusterContrast!!.adjust(mGlFilterContrast, mCurrentProgressContrast)

        mGlFilterExposure = FilterTypeAdjustment.createGlFilter(filterTypes[2], applicationContext)
        mFilterAdjusterExposure = FilterTypeAdjustment.createFilterAdjuster(filterTypes[2])
        if (mFilterAdjusterExposure != null) mFilterAdjusterExposure!!.adjust(mGlFilterExposure, mCurrentProgressExposure)

        mGlFilterHue = FilterTypeAdjustment.createGlFilter(filterTypes[3], applicationContext)
        mFilterAdjusterHue = FilterTypeAdjustment.createFilterAdjuster(filterTypes[3])
        if (mFilterAdjusterHue != null) mFilterAdjusterHue!!.adjust(mGlFilterHue, mCurrentProgressHue)

        mGlFilterSaturation = FilterTypeAdjustment.createGlFilter(filterTypes[4], applicationContext)
        mFilterAdjusterSaturation = FilterTypeAdjustment.createFilterAdjuster(filterTypes[4])
        if (mFilterAdjusterSaturation != null) mFilterAdjusterSaturation!!.adjust(mGlFilterSaturation, mCurrentProgressSaturation)

        mGlFilterWB = FilterTypeAdjustment.createGlFilter(filterTypes[5], applicationContext)
        mFilterAdjusterWB = FilterTypeAdjustment.createFilterAdjuster(filterTypes[5])
        if (mFilterAdjusterWB != null) mFilterAdjusterWB!!.adjust(mGlFilterWB, mCurrentProgressWB)

        // Tapping an item passes its position to setGlFilter, which swaps the preview filter and
        // loads that adjustment's value into the seek bar.
        val mFilterListAdapter = AdjustmentGlFilterAdapter(arrGlFilter) {
            setGlFilter(it)
        }
        filterVideoRvGFilter.adapter = mFilterListAdapter

        // Fixes the list height at 50 dp, converted to pixels for this screen.
        ToolsVideoUtils.resizeViewHeightByPixel(filterVideoRvGFilter, ToolsVideoUtils.dpToPx(50f, this).toInt())
    }

    // Shows one adjustment at a time in the preview. The seek bar is hidden first and comes back
    // only through setProgressSeekBar, so it stays hidden for a position outside 0 to 5 or an
    // adjustment with no adjuster. Before the player view exists, only the index and the filter
    // values change.
    fun setGlFilter(pos: Int) {
        mCurrentGlFilter = pos
        filterVideoLayoutSeekBar.visibility = View.INVISIBLE
        when (mCurrentGlFilter) {
            0 -> {
                mGPUPlayerView?.setGlFilter(mGlFilterBrightness)
            }
            1 -> {
                mGPUPlayerView?.setGlFilter(mGlFilterContrast)
            }
            2 -> {
                mGPUPlayerView?.setGlFilter(mGlFilterExposure)
            }
            3 -> {
                mGPUPlayerView?.setGlFilter(mGlFilterHue)
            }
            4 -> {
                mGPUPlayerView?.setGlFilter(mGlFilterSaturation)
            }
            5 -> {
                mGPUPlayerView?.setGlFilter(mGlFilterWB)
            }
        }
        when (mCurrentGlFilter) {
            0 -> {
                if (mFilterAdjusterBrightness != null) {
                    mFilterAdjusterBrightness?.adjust(mGlFilterBrightness, mCurrentProgressBrightness)
                    setProgressSeekBar(mCurrentProgressBrightness)
                }
            }
            1 -> {
                if (mFilterAdjusterContrast != null) {
                    mFilterAdjusterContrast?.adjust(mGlFilterContrast, mCurrentProgressContrast)
                    setProgressSeekBar(mCurrentProgressContrast)
                }
            }
            2 -> {
                if (mFilterAdjusterExposure != null) {
                    mFilterAdjusterExposure?.adjust(mGlFilterExposure, mCurrentProgressExposure)
                    setProgressSeekBar(mCurrentProgressExposure)
                }
            }
            3 -> {
                if (mFilterAdjusterHue != null) {
                    mFilterAdjusterHue?.adjust(mGlFilterHue, mCurrentProgressHue)
                    setProgressSeekBar(mCurrentProgressHue)
                }
            }
            4 -> {
                if (mFilterAdjusterSaturation != null) {
                    mFilterAdjusterSaturation?.adjust(mGlFilterSaturation, mCurrentProgressSaturation)
                    setProgressSeekBar(mCurrentProgressSaturation)
                }
            }
            5 -> {
                if (mFilterAdjusterWB != null) {
                    mFilterAdjusterWB?.adjust(mGlFilterWB, mCurrentProgressWB)
                    setProgressSeekBar(mCurrentProgressWB)
                }
            }
        }
    }

    // Sets the seek bar and its label in code; because fromUser is false, the change listener does
    // not write the value back.
    private fun setProgressSeekBar(value: Int) {
        filterVideoLayoutSeekBar.visibility = View.VISIBLE
        filterVideoFilterSeekBar.progress = value
        filterVideoTvSeekBarValue.text = value.toString()
    }

    private fun setUpSimpleExoPlayer() {
        mSimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, DefaultTrackSelector(), DefaultLoadControl())

        // The controls share the same player, so their scrubbing moves the preview.
        filterVideoPlayer.player = mSimpleExoPlayer
        filterVideoControls.player = filterVideoPlayer.player
        filterVideoControls.setOnCustomScrubListener(object : OnCustomScrubListener {
            override fun onStart() {
                pausePlayer()
            }

            override fun onStop() {
                // After a scrub the new position is stored and sought, so a later resume starts
                // from the scrubbed point rather than where playback was paused.
                mCurrentVideo = mSimpleExoPlayer?.currentPosition!!
                mSimpleExoPlayer?.seekTo(mCurrentVideo)
            }
        })

        // mPathIn is a plain file path; Uri.parse gives it no scheme, which DefaultDataSource
        // reads as a local file.
        mSimpleExoPlayer!!.prepare(
            ExtractorMediaSource.Factory(
                DefaultDataSourceFactory(
                    this,
                    Util.getUserAgent(this, getString(R.string.app_name)),
                    DefaultBandwidthMeter()
                )
            ).createMediaSource(
                Uri.parse(mPathIn)
            )
        )

        mSimpleExoPlayer!!.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    // At the end the player is paused and rewound to 0, so the next play starts
                    // from the beginning.
                    Player.STATE_ENDED -> {
                        pausePlayer()
                        mCurrentVideo = 0L
                        mSimpleExoPlayer!!.seekTo(mCurrentVideo)
                    }
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                errorVideoAndExitAct()
            }
        })
    }

    // Runs on the UI thread so the Rx error path, player errors and setup failures can all call
    // it; it hides the loader, shows a toast and closes the screen.
    fun errorVideoAndExitAct() {
        runOnUiThread {
            ToolsVideoUtils.showToast(
                this@AdjustmentVideoActivity, resources.getString(R.string.tools_video_exo_error)
            )
            filterVideoLoading.visibility = View.GONE
            finish()
        }
    }

    // Creates the GL view in code, attaches it to the player and adds it to the wrapper. The final
    // setGlFilter applies the selected filter now that the view exists, since calls made before
    // this only stored state. Any exception closes the screen.
    private fun setUoGlPlayerView() {
        try {
            mGPUPlayerView = GPUPlayerView(this).apply {
                setPlayerScaleType(PlayerScaleType.RESIZE_FIT_HEIGHT)
            }
            mGPUPlayerView?.setSimpleExoPlayer(mSimpleExoPlayer)
            filterVideoLayoutMovieWrapper.addView(mGPUPlayerView)
            mGPUPlayerView?.onResume()
            filterVideoLoading.visibility = View.GONE
            setGlFilter(mCurrentGlFilter)
        } catch (e: Exception) {
            errorVideoAndExitAct()
        }
    }

    // The GL view is paused and dropped before the wrapper is cleared; the player is stopped,
    // released and nulled, so later pause or resume calls do nothing.
    private fun releasePlayer() {
        if (mGPUPlayerView != null) {
            mGPUPlayerView?.onPause()
            mGPUPlayerView = null
        }
        filterVideoLayoutMovieWrapper.removeAllViews()
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer?.stop()
            mSimpleExoPlayer?.release()
            mSimpleExoPlayer = null
        }
    }

    private fun pausePlayer() {
        if (mSimpleExoPlayer != null) {
            // The position is read before playback stops so that resumePlayer can seek back to it.
            mCurrentVideo = mSimpleExoPlayer!!.currentPosition
            mSimpleExoPlayer?.playWhenReady = false
            mSimpleExoPlayer?.playbackState
            toolVideoExoPlayerControllerPlayPause.setImageResource(R.drawable.tools_video_ic_pause)
        }
    }

    private fun resumePlayer() {
        if (mSimpleExoPlayer != null) {
            // Seeks to the stored position first, which picks up a position set by scrubbing or a
            // rewind after the end.
            mSimpleExoPlayer?.seekTo(mCurrentVideo)
            mSimpleExoPlayer?.playWhenReady = true
            mSimpleExoPlayer?.playbackState
            toolVideoExoPlayerControllerPlayPause.setImageResource(R.drawable.tools_video_ic_play)
        }
    }

    // Renders mPathIn to mPathOut with only the filter of the selected adjustment; an index
    // outside 0 to 5 uses a new plain GlFilter. Setup errors and render failures both end in
    // errorFFMPEG.
    private fun videoAdjustmentAndScaleWidthGPUMp4Composer() {
        try {
            val filter = when (mCurrentGlFilter) {
                0 -> {
                    mGlFilterBrightness
                }
                1 -> {
                    mGlFilterContrast
                }
                2 -> {
                    mGlFilterExposure
                }
                3 -> {
                    mGlFilterHue
                }
                4 -> {
                    mGlFilterSaturation
                }
                5 -> {
                    mGlFilterWB
                }
                else -> {
                    GlFilter()
                }
            }

            mGPUMp4Composer = null
            mGPUMp4Composer = GPUMp4Composer(mPathIn, mPathOut)
                .fillMode(FillMode.PRESERVE_ASPECT_FIT)
                .filter(filter)
                .listener(object : GPUMp4Composer.Listener {
                    override fun onProgress(progress: Double) {
                        // Progress is read as a fraction, so 0.374 shows as 37 percent; the dialog
                        // is updated on the UI thread.
                        runOnUiThread { mDialogRender!!.setProgress((progress * 100).toInt()) }
                    }

                    override fun onCompleted() {
                        runOnUiThread {
                            mDialogRender!!.setProgress(100)
                            // After showing 100 percent, waits 2000 ms on the main looper, then
                            // adds the file to the media store. Only after the scan finishes is
                            // the dialog closed and the listener given the path.
                            Handler(Looper.getMainLooper()).postDelayed({
                                ToolsVideoUtils.scanFileMedia(this@AdjustmentVideoActivity, mPathOut) {
                                    dismissRender()
                                    mOnSuccessFFMPEGListener!!.onSuccessFFMPEG(mPathOut)
                                    // The listener receives the written path before this renews
                                    // it. For example, ".../Adjustment_1000.mp4" becomes
                                    // ".../Adjustment_<current millis>.mp4"; a path without '_'
                                    // would get the new suffix appended whole.
                                    mPathOut = mPathOut.substringBeforeLast('_') + "_${System.currentTimeMillis()}.mp4"
                                }
                            }, 2000)
                        }
                    }

                    // Cancellation deletes the partial output file quietly; failure routes to
                    // errorFFMPEG, which also deletes it.
                    override fun onCanceled() {
                        runOnUiThread { ToolsVideoUtils.removeFile(mPathOut) }
                    }

                    override fun onFailed(exception: Exception) {
                        errorFFMPEG()
                    }
                })
                .start()
        } catch (e: Exception) {
            errorFFMPEG()
        }
    }

    // Closes the dialog, deletes the partial output and shows an error toast, all on the UI
    // thread, since the composer reports failure from its own callback.
    private fun errorFFMPEG() {
        runOnUiThread {
            dismissRender()
            ToolsVideoUtils.removeFile(mPathOut)
            ToolsVideoUtils.showToast(
                this@AdjustmentVideoActivity, resources.getString(R.string.tools_video_ffmpeg_error)
            ) // --> show Toast
        }
    }

    // Asks for storage permission under request code 2001. For a rationale, the dialog either asks
    // again or closes the screen; when permission is permanently denied, the dialog opens app
    // settings or closes the screen.
    private fun requestMultiplePermissionWithListener() {
        requestPermissionsActivity(
            PermissionConstants.listPermissionsStorage,
            2001,
            object : RequestPermissionListener {
                override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                    PermissionAppUtils.showDialogAllow(
                        this@AdjustmentVideoActivity,
                        { requestPermission() },
                        { finish() }
                    )
                }

                override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                    PermissionAppUtils.showDialogDenied(
                        this@AdjustmentVideoActivity,
                        { openAppSetting() },
                        { finish() }
                    )
                }

                override fun onPermissionGranted() {
                    setupViews()
                }
            })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // After the system dialog, both a rationale result and a permanent denial close the screen
        // at once; only a grant continues into setupViews.
        handleOnRequestPermissionResult(
            2001, requestCode, permissions, grantResults,
            object : PermissionResultListener {
                override fun onPermissionRationaleShouldBeShown() {
                    finish()
                }

                override fun onPermissionPermanentlyDenied() {
                    finish()
                }

                override fun onPermissionGranted() {
                    setupViews()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When request code 3001 returns, permission is checked again, so a grant made in settings
        // leads into setupViews and a refusal goes back through the dialogs.
        if (requestCode == 3001) requestMultiplePermissionWithListener()
    }
}
