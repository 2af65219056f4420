/*
 * Lets the user choose a time range on a thumbnail timeline and silences the audio only inside
 * that range, writing the result to mPathOut. While previewing, the player's volume drops to zero
 * whenever playback is inside the chosen range. On the remove button, muteAudio runs on a
 * background thread and may first rescale the video with Mp4Composer into mPathTemp; it then runs
 * FFmpeg to mute the range. Progress in the render dialog is split into two phases through
 * mProcessStep1. The range is held in mTrimStart and mTrimEnd as milliseconds and read again by
 * the FFmpeg step. On success, callBack is notified two seconds after the dialog reaches 100.
 */
package g3.videov2.module.toolsvideo.activity

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.adapter.ImageForTrimAdapter
import g3.videov2.module.toolsvideo.base.BasePlayVideoActivity
import g3.videov2.module.toolsvideo.customview.CustomTimeLineImageTrimView
import g3.videov2.module.toolsvideo.mp4compose.composer.Mp4Composer
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.BaseRxObservableCreateSubscribe
import g3.videov2.module.toolsvideo.utils.BaseRxObservableCreateSuccess
import g3.videov2.module.toolsvideo.utils.BaseRxObservableCreateError
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

abstract class RemoveAudioVideoActivity : BasePlayVideoActivity() {
    companion object {
        const val TAG = "RemoveAudioVideoActivity"
    }

    /**
     * Compared against mTrimEnd - mTrimStart, which are both in milliseconds and always whole
     * seconds times 1000. So any range of one second or more passes, and only an empty range
     * (start equal to end) is rejected.
     */
    private val TIME_MINIMUM_FOR_REMOVE_AUDIO = 1

    var mImageForTrimAdapter: ImageForTrimAdapter? = null
    var mListImage: java.util.ArrayList<Bitmap> = java.util.ArrayList()

    /**
     * Set by a subclass or caller; it receives onSaveSuccess after a finished render and from
     * saveClick.
     */
    var callBack: IRemoveAudioVideoInterface? = null

    /**
     * Range bounds in milliseconds, truncated to whole seconds: a slider value of 3.7 s becomes
     * 3000.
     */
    private var mTrimStart = 0
    private var mTrimEnd = 0
    private var mTrimMax: Float = 0f
    var mWidthItem = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The save button stays hidden at first; saveClick only reports success once mPathOut
        // exists.
        showHideButtonSave(false)
    }

    override fun getLayoutChild(): View {
        return LayoutInflater.from(this).inflate(R.layout.remove_audio_video_children_layout, null, false)
    }

    override fun afterCheckTrackAudio() {
        // hasAudio is filled in by the base class before this callback; without an audio track,
        // saving is disabled and a toast explains why.
        if (!hasAudio) {
            disabledView()
        }
    }

    override fun afterInitPlayer() {
        initView()
        loadAds()
    }



    //if video not HasAudio dont't show button save,and toast
    private fun disabledView() {
        enabledBtnSave(false)
        showToastNoSound()
    }

    private fun showToastNoSound() {
        Toast.makeText(this, getString(R.string.txt_video_no_audio), Toast.LENGTH_LONG).show()
    }

    private fun initView() {
        initDialogRender()
        initSeekbarRange()

        val btnChooseAudio = findViewById<LinearLayout>(R.id.removeAudioVideoBtn)
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(btnChooseAudio, object : OnCustomClickListener {
            override fun onCustomClick(v: View, event: MotionEvent) {
                pausePlayer()
                if (hasAudio) {
                    // Checks the range length before opening the dialog, so an empty range never
                    // starts a render.
                    if (mTrimEnd - mTrimStart >= TIME_MINIMUM_FOR_REMOVE_AUDIO) {
                        mDialogRender?.setBitmapCoverRenderWithPathVideo(mPathIn)
                        showDialogRender()
                        // mPathTemp only takes the rescaled copy; mPathOut is the final muted
                        // video.
                        muteAudio(mPathIn, mPathTemp, mPathOut)
                    } else {
                        Toast.makeText(
                            this@RemoveAudioVideoActivity,
                            getString(R.string.tools_video_error_mute_audio),
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                } else {
                    Toast.makeText(
                        this@RemoveAudioVideoActivity,
                        getString(R.string.txt_video_no_audio),
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
            }
        })


    }

    private fun initSeekbarRange() {
        showLoadingLoadImage()
        // Thumbnail width for eight items across the timeline, minus a 76f margin, as computed by
        // ToolsVideoUtils.
        mWidthItem = ToolsVideoUtils.getWidthItemTrimPhoto(this, 8, 76f)
        mImageForTrimAdapter = ImageForTrimAdapter(mListImage, mWidthItem)
        findViewById<RecyclerView>(R.id.removeAudioRvImage).adapter = mImageForTrimAdapter
        // mDurationVideo is in seconds here (it is multiplied by 1000 below), so the timeline gets
        // a whole-second duration.
        findViewById<CustomTimeLineImageTrimView>(R.id.nvRangeSeekbarViewRemoveAudio).setDuration(mDurationVideo.toInt())

        mTrimMax = ToolsVideoUtils.getMediaDuration(
            this,
            File(mPathIn)
        ) / 1000f

        // The default range covers the whole video: 12.8 s gives 12000 ms, because toInt runs
        // before the multiply.
        mTrimEnd = mDurationVideo.toInt() * 1000
        findViewById<CustomTimeLineImageTrimView>(R.id.nvRangeSeekbarViewRemoveAudio).setOnSetTimeOfStickerListener(object : CustomTimeLineImageTrimView.OnSetTimeOfStickerListener {
            override fun onChangeStart(seconds: Float) {
                pausePlayer()

                mTrimStart = seconds.toInt() * 1000
                // Seeking to the new start lets the user hear where the mute begins.
                mCurrentVideo = mTrimStart.toLong()
                mSimpleExoPlayer?.seekTo(mCurrentVideo)
            }

            override fun onChangeEnd(second: Float) {
                pausePlayer()

                mTrimEnd = second.toInt() * 1000
                mCurrentVideo = mTrimStart.toLong()
            }
        })

        // Thumbnails are extracted asynchronously; the shared list is refilled in place so the
        // adapter made above keeps its reference, and the spinner hides when they arrive.
        ToolsVideoUtils.setImageBitmaps(this, Uri.parse(mPathIn), mDurationVideo, mWidthItem) { listImage ->
            mListImage.clear()
            mListImage.addAll(listImage)
            mImageForTrimAdapter?.notifyDataSetChanged()

            hideLoadingLoadImage()
        }
    }
    private fun hideLoadingLoadImage() {
        (findViewById<ProgressBar>(R.id.removeAudioLayoutLoading))?.visibility = View.GONE
    }

    private fun showLoadingLoadImage() {
        (findViewById<ProgressBar>(R.id.removeAudioLayoutLoading))?.visibility = View.VISIBLE
    }

    override fun onProgressPlayerUpdate(position: Long) {
        super.onProgressPlayerUpdate(position)
        // Previews the result: outside the range, the audio listener and the saved volume come
        // back; inside it, the listener is removed and the volume is zero. Example: range
        // 2000–5000, position 3500 gives a muted player.
        if (position > mTrimEnd || mTrimStart > position) {
            mSimpleExoPlayer?.addAudioListener(audioListener)
            mSimpleExoPlayer?.volume = mCurrentVolume
        } else {
            mSimpleExoPlayer?.removeAudioListener(audioListener)
            mSimpleExoPlayer?.volume = 0f
        }
    }

    fun muteAudio(pathIn: String, pathTemp: String, pathOut: String) {
        // The size check and the scaling start run off the main thread; each failure path ends in
        // errorFFMPEG.
        Thread(Runnable {
            try {
                ToolsVideoUtils.calculatorSizeScale(this, pathIn,
                    onContinue = { isRatioChange, targetW, targetH ->
                        if (isRatioChange) {
                            // Rescaling takes the first 30 percent of the dialog's progress, so a
                            // composer progress of 50 shows as 15.
                            mProcessStep1 = 30f
                            videoScaleWidthMp4Composer(pathIn, pathTemp, targetW, targetH, { progress ->
                                val progressCurrent = (progress * (mProcessStep1 / 100f)).toInt()
                                mDialogRender?.setProgress(progressCurrent)
                            }, { //success
                                runFFMPEG(it, pathOut)
                            }, { // cancel
                                errorFFMPEG()
                            }, { // failed
                                errorFFMPEG()
                            })
                        } else {
                            // With no rescale, the FFmpeg step fills the whole 0–100 scale and
                            // reads the original file directly.
                            mProcessStep1 = 100f
                            runFFMPEG(pathIn, pathOut)
                        }
                    }, onFailed = {
                        errorFFMPEG()
                    })
            } catch (e: Exception) {
                errorFFMPEG()
            }
        }).start()
    }

    /***
     * Scales the video to the given size with Mp4Composer.
     */
    internal fun videoScaleWidthMp4Composer(pathIn: String,
                                            pathOut: String,
                                            scaleWidthVideo: Int,
                                            scaleHeightVideo: Int,
                                            onProcess: (Int) -> Unit,
                                            onSuccess: (pathOut: String) -> Unit,
                                            onCanceled: () -> Unit,
                                            onFailed: () -> Unit){
        try {
            // mIsRunningMp4 and mMp4Composer are shared with the base class; the flag is cleared
            // on completion or on a failure to start.
            mIsRunningMp4 = true
            mMp4Composer = null
            mMp4Composer = Mp4Composer(pathIn, pathOut)
                .size(scaleWidthVideo, scaleHeightVideo)
                .listener(object : Mp4Composer.Listener {
                    override fun onProgress(progress: Double) {
                        // The composer reports a fraction from 0 to 1; it is turned into a percent
                        // here.
                        onProcess.invoke((progress * 100).toInt())
                    }

                    override fun onCompleted() {
                        // Completion is moved to the UI thread before the FFmpeg step starts.
                        // Cancel and failure are passed on from the composer's own callback
                        // thread.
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

                    override fun onCurrentWrittenVideoTime(timeUs: Long) {
                    }
                })
                .start()
        } catch (e: Exception) {
            mIsRunningMp4 = false
            onFailed.invoke()
        }
    }

    internal fun runFFMPEG(pathInput: String, pathOutPut: String) {
        // Clears statistics left from an earlier run so the time values start fresh.
        Config.resetStatistics()
        val mBaseRx = BaseRx()

        mBaseRx.composite.add(Observable
            .create(
                BaseRxObservableCreateSubscribe(fSubscribe = {
                    val totalDuration = mDurationVideo * 1000f
                    Config.resetStatistics()
                    Config.enableStatisticsCallback { newStatistics ->
                        val timeInMillisecond = newStatistics.time
                        // Statistics time is in milliseconds, so it is divided by the duration in
                        // milliseconds. Example with mProcessStep1 = 30: halfway gives 30 + 70 ×
                        // 0.5 = 65.
                        val complete = (timeInMillisecond / totalDuration)
                        val progress = if (mProcessStep1 == 100f) {
                            (mProcessStep1 * complete).toInt()
                        } else {
                            (mProcessStep1 + (100f - mProcessStep1) * complete).toInt()
                        }

                        runOnUiThread {
                            // Clamped because the statistics time can pass the rounded duration.
                            if (progress > 100) {
                                mDialogRender?.setProgress(100)
                            } else {
                                mDialogRender?.setProgress(progress)
                            }
                        }
                    }
                    // ffmpeg run
                    muteMp3(pathInput, pathOutPut, mTrimStart / 1000, mTrimEnd / 1000, onDone = {
                        it.onNext("Success")
                    })
                })
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                BaseRxObservableCreateSuccess(
                    fSuccess = {
                        runOnUiThread {
                            // Success is observed on the main thread. The dialog shows 100 for two
                            // seconds before it is dismissed and the callback fires.
                            mDialogRender?.setProgress(100)
                            Handler(Looper.getMainLooper()).postDelayed(
                                {
                                    dismissRender()
                                    callBack?.onSaveSuccess()
                                },
                                2000
                            )
                        }

                    },
                    mBaseRx
                ),
                BaseRxObservableCreateError(
                    fError = {
                        errorFFMPEG()
                    }
                )
            )
        )
    }

    fun muteMp3(pathFileInputMp3: String, pathFileOutputMp3: String, min: Int, max: Int, onDone: () -> Unit) {
        // The volume filter sets the gain to zero only while t is between min and max seconds; the
        // video stream is copied without re-encoding.
        val cmd = arrayOf("-i", pathFileInputMp3, "-af", "volume=enable='between(t,${min},${max})':volume=0", "-q:v", "2", "-c:v", "copy", pathFileOutputMp3)
        Log.i(TAG, "muteMp3 cmdRemoveMusic = ${cmd.joinToString(" ")}")
        // The callback runs when FFmpeg finishes. Only a success return code reaches onDone;
        // cancel and every other code go to errorFFMPEG.
        FFmpeg.executeAsync(cmd) { executionId, returnCode ->
            when (returnCode) {
                Config.RETURN_CODE_SUCCESS -> {
                    Log.i(TAG, "muteMp3 to video done")
                    onDone.invoke()
                }
                Config.RETURN_CODE_CANCEL -> {
                    Log.i(TAG, "muteMp3 music cancel")
                    errorFFMPEG()
                }
                else -> {
                    Log.e(TAG, String.format("fadeInMp3 fail returnCode=%d.", returnCode))
                    errorFFMPEG()
                }
            }
        }
    }

    interface IRemoveAudioVideoInterface{
        fun onSaveSuccess()
    }

    override fun saveClick() {
        // Reports success only if a finished output file is already on disk; otherwise the click
        // does nothing.
        if (File(mPathOut).exists()) {
            callBack?.onSaveSuccess()
        }
    }

    /**
     * Called from afterInitPlayer once the views are set up; subclasses supply the ad loading.
     */
    abstract fun loadAds()
}
