/*
 * Shows a GIF named by an intent extra, lets the user scrub through its frames and change playback
 * speed, and turns it into an MP4. Saving writes every frame as a numbered PNG into a "Split"
 * folder under the app's files directory on a background thread. FFmpeg then encodes that image
 * sequence at the current fps. The shared flag isRender links the frame loop, the encode step and
 * the render dialog's back action, so cancelling stops both stages. A 1 ms interval on the main
 * thread keeps the frame seek bar and the elapsed-time label in step with playback.
 */
package g3.gifphoto.view.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg

import g3.gifphoto.modulelistphotovideogif.R
import g3.gifphoto.view.appinterface.G3ListPhotoOnListenerSaveGifToVideo
import g3.gifphoto.view.apputils.G3GifModuleListPhotovideogifAppFileUtils
import g3.gifphoto.view.apputils.UIHomeConstantUtil
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videov2.module.toolsvideo.appinterface.OnRenderListener
import g3.videov2.module.toolsvideo.dialog.DialogRender

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

open class G3GifModuleListPhotovideogifListPhotoGiftoVideoActivity : AppCompatActivity() {
    private var mWidthScreen = 0
    private var mHeightScreen = 0
    /**
     * Last frame index pushed to the frame seek bar, so updateUI only touches views when the frame
     * has changed.
     */
    private var positionPer = 0
    /**
     * GIF length in seconds, with its fraction kept; it stays at least 1 once initView has run.
     */
    var mDurationGifToVideo = 0f
    var mPathGif = ""
    var mTotalFrame = 0
    /**
     * Expected video length in milliseconds for the current fps; the FFmpeg statistics callback
     * divides by it.
     */
    var mTimeDuration: Long = 0
    private var disposable: Disposable? = null
    var mDialogRender: DialogRender? = null
    /**
     * Native frames per second of the GIF; mGifFps is this value scaled by the speed slider and is
     * the framerate passed to FFmpeg.
     */
    var mDefaultFps = 0f
    var mDefaultSpeed = 1f
    var mGifFps = 0f
    var onListenerSaveGifToVideo: G3ListPhotoOnListenerSaveGifToVideo? = null
    /**
     * Id of the running FFmpeg job, kept so dismissRender can cancel it; 0 means no job has been
     * started.
     */
    private var mFFMPEGExecutionId: Long = 0

    private lateinit var mGifDrawable: GifDrawable

    /**
     * True while a save is in progress; the frame loop checks it before each frame and again
     * before starting FFmpeg, and dismissRender clears it.
     */
    private var isRender = false
    /**
     * Setting this also moves the speed seek bar to the same progress.
     */
    var durationCurrent = 0
        set(value) {
            field = value
            findViewById<SeekBar>(R.id.gifModuleSeekbarSpeed)?.progress = durationCurrent
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature and the fullscreen flags are set before setContentView, because
        // window features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.g3_gif_module_listphotovideogif_layout_activity_giftovid)

        findViewById<RelativeLayout>(R.id.g3ACTGifToVideoIvLibListPhotoBtnBack).setOnClickListener {
            finish()
        }

        initView()

        /**init dialog render*/
        mDialogRender = DialogRender(this)
        // The dialog is built once here and reused for every save; its back action routes to
        // dismissRender, which cancels the job.
        mDialogRender?.let {
            it.resetDialog()
            it.setTypeRender(1)
            it.setListener(object : OnRenderListener {

                override fun onBack() {
                    try {
                        dismissRender()
                    } catch (ex: Exception) {
                    }
                }
            })
        }


    }

    /**
     * Cancels any started FFmpeg job, resets and hides the dialog and clears isRender, which makes
     * the frame-writing loop stop at its next check.
     */
    private fun dismissRender() {
        try {
            if (mFFMPEGExecutionId != 0L) FFmpeg.cancel(mFFMPEGExecutionId)
            mDialogRender?.setProgress(0)
            mDialogRender?.dismiss()
            isRender = false
        } catch (ex: Exception) {
        }
    }

    fun setOnListener(callback: G3ListPhotoOnListenerSaveGifToVideo) {
        onListenerSaveGifToVideo = callback
    }

    /**
     * Reads the screen size, loads the GIF and derives its fps, then wires the speed slider, the
     * play toggle, the save button and the native ad.
     */
    private fun initView() {
        val displayMetrics = DisplayMetrics()
        val windowmanager = windowManager
        val d = windowmanager.defaultDisplay
        d.getMetrics(displayMetrics)
        mWidthScreen = displayMetrics.widthPixels
        mHeightScreen = displayMetrics.heightPixels
        try {
            // A missing extra becomes the text "null" here, so the failure surfaces when the
            // GifDrawable is built and the catch below handles it.
            mPathGif = intent.getStringExtra("PATH_GIF_TO_VIDEO").toString()
            mGifDrawable = GifDrawable(mPathGif)
            mGifDrawable.speed = mDefaultSpeed
            mGifDrawable.addAnimationListener {

            }
            calculateFpsFrame()
            updateSeekbar()
            findViewById<GifImageView>(R.id.g3GifToVideoGifImageView).setImageDrawable(mGifDrawable)
            findViewById<GifImageView>(R.id.g3GifToVideoGifImageView).requestLayout()

            listenerSeekbar()
            // Seconds keep their fraction: 2500 ms gives 2.5 s. The
            // clamp below turns 0 into 1 so the fps division never divides by zero.
            mDurationGifToVideo = mGifDrawable.duration / 1000f
            mTotalFrame = mGifDrawable.numberOfFrames
            if (mDurationGifToVideo <= 0f) mDurationGifToVideo = 1f
            // For example, 20 frames over 2000 ms gives 2 s and 10 fps.
            mDefaultFps = mTotalFrame.toFloat() / mDurationGifToVideo
            mGifFps = mDefaultFps
            setDefaultTimeDuration(mTotalFrame, mGifFps)

        } catch (e: Exception) {
            // Returning here leaves the listeners below unattached, because the activity is
            // closing.
            finish()
            return
        }

        findViewById<SeekBar>(R.id.gifModuleSeekbarSpeed).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                // One factor from convertValueFps scales both the output fps and the on-screen
                // speed, so the preview matches the video that will be written.
                mGifFps = mDefaultFps * G3GifModuleListPhotovideogifAppFileUtils().convertValueFps(progress)

                val speed = mDefaultSpeed * G3GifModuleListPhotovideogifAppFileUtils().convertValueFps(progress)
                mGifDrawable.speed = speed
                setDefaultTimeDuration(mTotalFrame, mGifFps)
                calculateFpsFrame()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        findViewById<LinearLayout>(R.id.viewimgPlayGif).setOnClickListener {
            if (mGifDrawable.isPlaying) {
                onPauseGif()
            } else {
                onPlayGif()
            }
        }
        // Playback is paused and isRender is set before the frame thread starts, because the loop
        // breaks at once if the flag is false.
        findViewById<RelativeLayout>(R.id.g3ACTGifToVideoTvSaveGif).setOnClickListener {
            onPauseGif()
            isRender = true
            mDialogRender?.setBitmapCoverRenderWithPathGif(mPathGif)
            mDialogRender?.showDialog()
            saveFrameOfGifToInternal(mGifDrawable, mTotalFrame)
        }
        G3GifModuleListPhotovideogifAppFileUtils().dpToPx(180f, this)
        InstanceConnectLibWithAds.loadAdsNative(
            findViewById<LinearLayout>(R.id.g3GifLayoutAds),
            InstanceConnectLibWithAds.native180
        )
    }

    /**
     * Only user drags seek the GIF; programmatic progress updates from updateUI are ignored.
     * Playback pauses while the thumb is held and resumes on release.
     */
    private fun listenerSeekbar() {
        findViewById<SeekBar>(R.id.seekbarGifToVideo).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    mGifDrawable.seekToFrame(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                onPauseGif()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                onPlayGif()
            }
        })
    }

    /**
     * Disposing stops the 1 ms polling, and clearing the statistics callback drops the reference
     * FFmpeg held to this activity's lambda.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
        Config.enableStatisticsCallback(null)
    }

    override fun onPause() {
        super.onPause()
        onPauseGif()
    }

    /**setup time current play*/
    private fun updateSeekbar() {
        // The interval ticks on a background scheduler and is observed on the main thread, so
        // updateUI can touch views; it runs until onDestroy.
        disposable = Observable.interval(1, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                updateUI()
            }
    }

    fun onPauseGif() {
        if (mGifDrawable.isPlaying) {
            mGifDrawable.pause()
            findViewById<ImageView>(R.id.imgPlayGif).setImageResource(R.drawable.tools_video_ic_pause)
        }
    }

    fun onPlayGif() {
        if (!mGifDrawable.isPlaying) {
            val pos = mGifDrawable.currentFrameIndex
            // The frame index is captured first, because reset restarts the animation from the
            // beginning and the seek then returns it to the same frame.
            mGifDrawable.reset()
            mGifDrawable.seekToFrame(pos)
            findViewById<ImageView>(R.id.imgPlayGif).setImageResource(R.drawable.tools_video_ic_play)
        }
    }

    /**
     * Sets the frame seek bar's range to the frame count and the total-time label to the GIF's
     * duration.
     */
    private fun calculateFpsFrame() {
        val seekBar = findViewById<SeekBar>(R.id.seekbarGifToVideo)
        seekBar.max = mGifDrawable.numberOfFrames
        findViewById<TextView>(R.id.txtMaxTime).text =
            formatDuration(mGifDrawable.duration)
    }

    /**
     * Input under one second is shown as one second, and hours are dropped by the modulo. For
     * example, 65000 ms gives "01:05" and 400 ms gives "00:01".
     */
    fun formatDuration(totalMillis: Long): String {
        var duration = totalMillis
        if (duration < 1000) duration = 1000
        val seconds = (duration / 1000).toInt() % 60
        val minutes = (duration / (1000 * 60) % 60).toInt()
        return String.format(
            Locale.getDefault(), "%02d:%02d",
            minutes, seconds
        )
    }

    /**
     * Acts only when the frame has changed and the GIF is playing, so a paused or scrubbed
     * position is not overwritten.
     */
    private fun updateUI() {
        if (positionPer != mGifDrawable.currentFrameIndex) {
            if (mGifDrawable.isPlaying) {
                val seekBar = findViewById<SeekBar>(R.id.seekbarGifToVideo)
                seekBar.progress = mGifDrawable.currentFrameIndex
                positionPer = mGifDrawable.currentFrameIndex
                // Elapsed time is frame index times ms per frame; for example, frame 5 of 20 in a
                // 2000 ms GIF gives 500 ms, which is shown as "00:01".
                val fCur = positionPer.toFloat() * (mGifDrawable.duration.toFloat() / mGifDrawable.numberOfFrames)
                findViewById<TextView>(R.id.txtProgressTime).text = formatDuration(fCur.toLong())
            }
        }
    }

    private fun convertGifToVideo(inputFolderImage: String, fpsOut: Float) {
        val thread = Thread {
            try {
                Config.enableStatisticsCallback { newStatistics ->
                    runOnUiThread {
                        newStatistics.time.toFloat() / mTimeDuration.toFloat()
                    }
                }
                // Naming the file by the current time in ms gives each save its own output file.
                val pathOutput = UIHomeConstantUtil.pathVideo + "/" + System.currentTimeMillis() + ".mp4"
                // The -y flag overwrites an existing output, and the input is the printf-style
                // frame pattern built in saveFrameOfGifToInternal.
                mFFMPEGExecutionId = FFmpeg.executeAsync(
                    "-framerate $fpsOut -f image2 -i $inputFolderImage -q:v 2 -y $pathOutput"
                ) { executionId, returnCode ->
                    // 0: success, 255: cancelled
                    when (returnCode) {
                        0 -> {
                            onListenerSaveGifToVideo?.onSelectSaveDone(pathOutput)
                            dismissRender()
                        }
                        255 -> errorSaveVideo()
                        else -> {
                            errorSaveVideo()
                            Config.printLastCommandOutput(Log.INFO)
                        }
                    }
                }
            } catch (e: Exception) {
                runOnUiThread { errorSaveVideo() }
            }
        }
        thread.start()
    }

    private fun setDefaultTimeDuration(totalImage: Int, fps: Float) {
        // 1000L / fps is float division; for example, 20 frames at 10 fps gives 20 × 100 = 2000
        // ms.
        mTimeDuration = (totalImage * (1000L / fps)).toLong()
    }

    private fun errorSaveVideo() {
        dismissRender()
        Toast.makeText(
            this,
            resources.getString(R.string.g3_gif_module_listphotovideogif_error_cut_or_split),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**save bitmap to internalStorage*/
    private fun saveFrameOfGifToInternal(gifDrawableBm: GifDrawable, totalFrame: Int) {
        // Frame extraction runs off the main thread; the progress updates are posted back to the
        // UI thread by savePhotoToInternalStorage.
        val thread = Thread {
            val directory = File((filesDir), "Split")
            // Clearing the folder first keeps frames from an earlier, longer GIF out of the new
            // image sequence.
            G3GifModuleListPhotovideogifAppFileUtils.deleteFolder(directory)
            directory.mkdirs()
            var i = 0
            while (i < totalFrame) {
                if (!isRender) break
                val bmThumb = gifDrawableBm.seekToFrameAndGet(i)
                // The counter is incremented before saving, so the files are numbered from 1 to
                // totalFrame.
                i++
                savePhotoToInternalStorage(
                    bmThumb,
                    i,
                    totalFrame,
                    directory
                )
            }
            // The current mGifFps is read here, so the speed slider's value at this moment sets
            // the video's framerate.
            if (isRender) convertGifToVideo(directory.absolutePath + File.separator + FORMAT_NAME_FRAME, mGifFps)
        }
        thread.start()
    }

    /**
     * Must produce the same names as savePhotoToInternalStorage: nine zero-padded digits, such as
     * img000000001.png.
     */
    val FORMAT_NAME_FRAME = "img%09d.png"

    private fun savePhotoToInternalStorage(
        bitmapImage: Bitmap,
        i: Int,
        totalFrame: Int,
        directory: File
    ): String {
        runOnUiThread {
            // For example, frame 5 of 20 gives 25 percent.
            val percentage = (i.toFloat() / totalFrame.toFloat() * 100f).toInt()
            runOnUiThread {
                mDialogRender?.setProgress(percentage)
            }
        }
        // ASCII digits so the names match the ffmpeg input pattern
        val numberFormatted = String.format(Locale.ROOT, "%09d", i)
        val mypath = File(directory, "img$numberFormatted.png")
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(mypath)
            // PNG keeps each frame lossless before FFmpeg re-encodes the sequence.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return directory.absolutePath
    }

}
