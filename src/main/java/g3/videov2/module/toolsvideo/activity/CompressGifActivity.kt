/*
 * Lets a user preview a GIF, choose a target width and quality, and re-encode it into a smaller
 * GIF with FFmpeg. After storage permission is granted, the GIF path from the launching intent is
 * loaded off the main thread into a GifDrawable, and its size, fps and duration fill the settings
 * panel. Confirming the panel starts a three-stage render. FFmpeg splits the GIF into numbered PNG
 * frames, each frame is rescaled and rewritten into a second folder, and FFmpeg then rebuilds a
 * GIF from those frames. The render dialog shows the stages as 0–50, 50–70 and 70–100 percent, and
 * a shared volatile flag lets its back action stop the later stages.
 */
package g3.videov2.module.toolsvideo.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Movie
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.SeekBar

import androidx.appcompat.app.AppCompatActivity

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.permissionutils.utils.PermissionAppUtils
import g3.videov2.module.permissionutils.utils.PermissionConstants
import g3.videov2.module.permissionutils.utils.PermissionResultListener
import g3.videov2.module.permissionutils.utils.RequestPermissionListener
import g3.videov2.module.permissionutils.utils.handleOnRequestPermissionResult
import g3.videov2.module.permissionutils.utils.requestPermissionsActivity
import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.appinterface.OnRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.dialog.DialogRender
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.compress_gif_activity.*

import pl.droidsonroids.gif.GifDrawable

/**
 * The finished output path is handed out through mOnSuccessFFMPEGListener, which nothing here
 * assigns, so a caller or subclass must set it to be told of success.
 */
open class CompressGifActivity : AppCompatActivity() {
    private var mWidthScreen: Float = 0F
    /**
     * Output path built once when the instance is created, so the timestamp gives each activity
     * instance its own file name; the cancel and error paths delete this same file.
     */
    var mPathOut =
        "/storage/emulated/0/DCIM/Render/Crop_" + System.currentTimeMillis() + ".gif"
    /**
     * Default source path; setUpPlayer replaces it with the intent's INTENT_VIDEO_PATH extra when
     * present, and both the render cover and the split command read it.
     */
    var mPathIn = "/storage/emulated/0/DCIM/Test/Testsplit.gif"
    /**
     * Folder that receives the PNG frames extracted by FFmpeg; set in onCreate.
     */
    var dirPhotoSplit = ""
    /**
     * Folder that receives the rescaled frames under the same file names, which the final encode
     * reads by pattern.
     */
    var dirPhotoCompress = ""

    var mDialogRender: DialogRender? = null
    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null

    private var disposable: Disposable? = null

    /**
     * Intrinsic size of the loaded GIF, used to keep the aspect ratio when a width is chosen; both
     * stay 0 until setUpPlayer succeeds.
     */
    var mWidthGif = 0
    var mHeightGif = 0
    /**
     * Duration in milliseconds from android.graphics.Movie, the denominator for the split stage's
     * progress.
     */
    var mDurationGif = 0

    companion object {
        /**
         * Smallest width the resolution seekbar accepts; a drag to 0 is bumped back to this value.
         */
        private const val MIN_RESOLUTION_W = 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.compress_gif_activity)

        // Both work folders are set up before any render can start, since FFmpeg and compressImage
        // write into them by path.
        dirPhotoSplit = ToolsVideoUtils.createFolderPhotoInDir(this)
        dirPhotoCompress = ToolsVideoUtils.createFolderPhotoCompressInDir(this)

        // Screen width in pixels; the preview area is resized to a square with this side.
        mWidthScreen = ToolsVideoUtils.displayMetrics.widthPixels.toFloat()

        /**
         * RESIZE LAYOUT
         */
        ToolsVideoUtils.resizeViewByPixel(cropVideoLayoutPlayVideo, mWidthScreen.toInt(), mWidthScreen.toInt())

        /**
         * DIALOG RENDER
         */
        mDialogRender = DialogRender(this)
        // The dialog is prepared once here and reused for every render this screen starts.
        mDialogRender?.resetDialog()
        mDialogRender?.setTypeRender(DialogRender.TYPE_GIF)
        mDialogRender?.setListener(object : OnRenderListener {
            override fun onBack() {
                try {
                    dismissRender()
                    // Backing out of the render cancels FFmpeg and deletes the partly written
                    // output GIF.
                    ToolsVideoUtils.removeFile(mPathOut)
                } catch (e: Exception) {
                }
            }
        })

        /**
         * EVENT BACK PRESSED
         */
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(cropVideoLayoutBack, object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                onBackPressed()
            }
        })
        /**
         * EVENT SAVE
         */
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(cropVideoLayoutSave, object : OnCustomClickListener {
            // Pausing first keeps the preview still while the settings panel is open.
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                onPauseGif()
                compressLayoutSetCompress.visibility = View.VISIBLE
            }
        })

        // Toggles playback; does nothing until setUpPlayer has created the drawable.
        viewimgPlayGif.setOnClickListener {
            mGifDrawable?.let {
                if (it.isPlaying) {
                    onPauseGif()
                } else {
                    onPlayGif()
                }
            }

        }

        /**
         * Listener Seekbar
         */
        listenerSeekbar()

        /**
         * Start
         */
        requestMultiplePermissionWithListener()
    }

    private fun listenerSeekbar() {
        seekbarGifToVideo.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                // Only user drags seek, so progress set in code by updateUI does not feed back
                // into the drawable.
                if (p2) {
                    mGifDrawable?.seekToFrame(p1)
                }
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
                onPauseGif()
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
                onPlayGif()
            }
        })

        // Previews the output resolution: progress is the target width, and the height keeps the
        // GIF's ratio.
        compressSeekbarResolution.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                if (p2) {
                    var mW = p1
                    if (mW == 0) {
                        mW = MIN_RESOLUTION_W
                        compressSeekbarResolution.progress = MIN_RESOLUTION_W
                    }
                    // Example: a 400 x 300 GIF at progress 200 gives (200 / 400) * 300 = 150,
                    // shown as 200 x 150; at the minimum width 3 it gives 2.
                    var mH = ((mW / (mWidthGif * 1.0f)) * mHeightGif).toInt()
                    // Very wide GIFs can round the height down to 0, e.g. 1000 x 2 at width 3
                    // gives 0.006, so it is raised to 1.
                    if (mH == 0) {
                        mH = 1
                    }
                    compressTvResolutionValue.text =
                            "${mW} x ${mH}"
                }
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }
        })

        // Only the label changes here; the value is read from the seekbar's progress when the
        // render starts.
        compressSeekbarQuality.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                if (p2) {
                    compressTvQualityValue.text = "$p1 "
                }
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }
        })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(compressTvCancel, object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                /**
                 * Cancel Set Compress
                 */
                compressLayoutSetCompress.visibility = View.GONE
            }
        })

        // Starts the render with the current seekbar values; the panel is hidden first so it
        // cannot be changed mid-render.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(compressTvOk, object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                /**
                 * Start Compress
                 */
                compressLayoutSetCompress.visibility = View.GONE
                mDialogRender?.setBitmapCoverRenderWithPathGif(mPathIn)
                mDialogRender?.showDialog()
                compressVideo(mPathIn)
            }
        })
    }

    /**
     * Polls the drawable about every millisecond on the main thread to keep the seekbar and time
     * label in step; the subscription is disposed in onDestroy.
     */
    private fun updateSeekbar() {
        disposable = Observable
                .interval(1, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    updateUI()
                }
    }

    /**
     * Last frame index pushed to the UI, so polls that see the same frame cause no update.
     */
    private var positionPer = 0
    private fun updateUI() {
        mGifDrawable?.let {
            if (positionPer != it.currentFrameIndex) {
                if (it.isPlaying) {
                    seekbarGifToVideo.progress = it.currentFrameIndex
                    positionPer = it.currentFrameIndex

                    // Time of the frame as index times average frame length, e.g. frame 10 of 50
                    // in a 2000 ms GIF gives 10 * 40 = 400 ms.
                    val currentPosition = (it.currentFrameIndex * (it.duration.toFloat() / it.numberOfFrames))

                    txtProgressTime.text = formatDuration(currentPosition.toLong())
                }
            }
        }
    }

    /**
     * Formats milliseconds as mm:ss, e.g. 125000 gives 02:05; minutes wrap at 60, so hours are
     * dropped.
     */
    fun formatDuration(totalMillis: Long): String {
        var milliseconds = totalMillis
        // Anything under one second is shown as 00:01 rather than 00:00.
        if (totalMillis < 1000) {
            milliseconds = 1000
        }
        val seconds = (milliseconds / 1000).toInt() % 60
        val minutes = (milliseconds / (1000 * 60) % 60).toInt()

        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
    }

    fun onPauseGif() {
        mGifDrawable?.let {
            if (it.isPlaying) {
                it.pause()
                imgPlayGif.setImageResource(R.drawable.tools_video_ic_pause)
            }
        }
    }

    /**
     * The drawable is restarted with reset and then moved back to the frame it was paused on, so
     * playback resumes from the same place.
     */
    fun onPlayGif() {
        mGifDrawable?.let {
            if (!it.isPlaying) {
                val lastPosition = it.currentFrameIndex
                it.reset()
                it.seekToFrame(lastPosition)
                imgPlayGif.setImageResource(R.drawable.tools_video_ic_play)
            }
        }
    }

    /**
     * Seekbar range is the frame count, matching the frame indexes written by updateUI and passed
     * to seekToFrame.
     */
    private fun calculateFpsFrame() {
        mGifDrawable?.let {
            seekbarGifToVideo.max = it.numberOfFrames
            txtMaxTime.text = formatDuration(it.duration.toLong())
        }
    }

    private var mFFMPEGExecutionId: Long = 0
    /**
     * Written on the main thread and read by the encode thread and the delayed completion
     * callback, so it is volatile.
     */
    @Volatile
    private var mRenderCancelled = false
    internal fun dismissRender() {
        try {
            // The final encode runs synchronously, without an id, so it is stopped by the flag and
            // by a plain cancel.
            mRenderCancelled = true
            FFmpeg.cancel()
            // The async split is cancelled by its stored id; 0 means no split has been started
            // yet.
            if (mFFMPEGExecutionId != 0L) {
                FFmpeg.cancel(mFFMPEGExecutionId)
            }
            mDialogRender?.setProgress(0)
            mDialogRender?.dismiss()
        } catch (e: Exception) {
        }
    }

    private var mGifDrawable: GifDrawable? = null
    /**
     * Loads the GIF on an io thread and binds it to the views on the main thread; any throwable
     * while loading ends the activity through errorVideoAndExitAct.
     */
    private fun setUpPlayer() {
        showLoading()
        BaseRx().run {
            composite.add(
                    Observable.create<String> { emitter ->
                        try {
                            val gif = intent.getStringExtra("INTENT_VIDEO_PATH")
                            gif?.let {
                                mPathIn = it
                                // Duration comes from Movie while frames come from GifDrawable;
                                // split-stage progress uses the first, the labels and seekbar the
                                // second.
                                mDurationGif = getGifDuration(File(mPathIn))
                                mGifDrawable = GifDrawable(mPathIn)
                            }
                        } catch (th: Throwable) {
                            th.printStackTrace()
                            emitter.onError(th)
                            return@create
                        }
                        // The emitted value only signals that loading finished; the subscriber
                        // reads the fields set above.
                        emitter.onNext("mListBitmap")
                    }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    {

                                        cropVideoGifImageView.setImageDrawable(mGifDrawable)
                                        cropVideoGifImageView.requestLayout()

                                        calculateFpsFrame()
                                        updateSeekbar()

                                        mGifDrawable?.let {
                                            /**
                                             * Set Action View
                                             */
                                            compressGifTvFileSize.setText(getFolderSizeLabel(File(mPathIn)))
                                            compressGifTvTitle.setText(File(mPathIn).name)
                                            compressGifTvPath.setText(File(mPathIn).parent)
                                            // Frames per second as frames over duration, e.g. 50
                                            // frames in 2000 ms gives 25; this label later sets
                                            // the final encode's frame rate.
                                            compressGifTvFps.setText("${Math.round(it.numberOfFrames * 1000f / it.duration)}")
                                            compressGifTvDuration.setText(formatDuration(it.duration.toLong()))
                                            mWidthGif = it.intrinsicWidth
                                            mHeightGif = it.intrinsicHeight
                                            // The resolution range tops out at the GIF's own
                                            // width, so the output is never wider than the source,
                                            // and it starts at full size.
                                            compressSeekbarResolution.max = mWidthGif
                                            compressSeekbarResolution.progress = mWidthGif
                                            compressGifTvPictureSize.text = "${it.intrinsicWidth} x ${it.intrinsicHeight}"


                                            compressTvResolutionValue.text =
                                                    "${it.intrinsicWidth} x ${it.intrinsicHeight}"
                                            compressTvQualityValue.text =
                                                    "100"

                                        }

                                        hideLoading()
                                    },
                                    {
                                        errorVideoAndExitAct()
                                    }
                            )

            )

        }
    }

    private fun hideLoading() {
        cropVideoVideoLoading?.visibility = View.GONE
    }

    private fun showLoading() {
        cropVideoVideoLoading?.visibility = View.VISIBLE
    }

    /**
     * Size from bytes divided by 1000, switching to MB at 1024 of those units, e.g. 2500000 bytes
     * gives 2500, then 2500 / 1024 rounded to 2.44 MB.
     */
    private fun getFolderSizeLabel(f: File): String {
        var size: Double
        size = (f.length() / 1000.0)
        return if (size >= 1024.0) {
            "${(Math.round((size / 1024.0f) * 100) / 100.0)} MB"
        } else {
            "${(Math.round(size * 100) / 100.0)} KB"
        }
    }

    @Throws(FileNotFoundException::class)
    fun getGifDuration(fileGif: File): Int {
        // The stream is closed by use; a failure to open or decode propagates to the caller.
        return FileInputStream(fileGif).use { Movie.decodeStream(it).duration() }
    }

    /**
     * Shows an error toast and closes the screen; wrapped in runOnUiThread so it can be called
     * from any thread.
     */
    fun errorVideoAndExitAct() {
        runOnUiThread {
            val error = resources.getString(R.string.tools_size_gif_error)
            ToolsVideoUtils.showToast(this, error)
            cropVideoVideoLoading.visibility = View.GONE
            finish()
        }
    }

    /**
     * Clears the cancel flag so an earlier cancel does not stop this render, then leaves the main
     * thread before starting FFmpeg.
     */
    fun compressVideo(pathIn: String) {
        mRenderCancelled = false
        Thread {
            try {
                runFFMPEGForSplit(pathIn)
            } catch (e: Exception) {
                errorFFMPEG()
            }
        }.start()
    }

    fun runFFMPEGForSplit(pathIn: String) {
        Thread {
            try {
                val dur = mDurationGif.toFloat()
                // Writes each frame as a PNG named with a nine-digit zero-padded counter, which
                // keeps name order equal to frame order for startCompressImage and matches the
                // %09d input pattern of the final encode.
                val commandSplit =
                        "-i \"$pathIn\" -q:v 2 -vsync 0  ${dirPhotoSplit}/%09d.png"
                // Statistics are reset and a callback installed before the run so progress starts
                // from zero; FFmpeg time over the GIF duration fills the first half of the dialog,
                // e.g. 2000 of 4000 ms shows 25.
                Config.resetStatistics()
                Config.enableStatisticsCallback { newStatistics ->
                    var time = (newStatistics.time / (dur) * 100).toInt()
                    runOnUiThread {
                        if (time > 100) {
                            time = 100
                        }
                        mDialogRender?.setProgress(time * 0.5f)
                    }
                }
                // Runs asynchronously and keeps the id so dismissRender can cancel it; only
                // success goes on to rescaling, which runs on the callback's thread.
                mFFMPEGExecutionId = FFmpeg.executeAsync(commandSplit) { executionId, returnCode ->
                    when (returnCode) {
                        Config.RETURN_CODE_SUCCESS -> {
                            startCompressImage()
                        }
                        Config.RETURN_CODE_CANCEL -> {
                            errorFFMPEG()
                        }
                        else -> {
                            errorFFMPEG()
                        }
                    }
                }


            } catch (e: Exception) {
                errorFFMPEG()
            }
        }.start()
    }

    /**
     * Rescales every extracted frame and then starts the final encode; if the split folder has no
     * files, the encode step is not called.
     */
    fun startCompressImage() {
        val listFileNamed = File(dirPhotoSplit).listFiles()
        val listFileFullInDir: ArrayList<String> = ArrayList()

        if (listFileNamed != null && listFileNamed.isNotEmpty()) {
            for (nameFile in listFileNamed) {
                listFileFullInDir.add(nameFile.absolutePath)
            }
        }

        if (listFileFullInDir.isNotEmpty()) {
            // Sorting by path restores frame order because the names are zero-padded.
            listFileFullInDir.sort()
            for (index in 0 until listFileFullInDir.size) {
                // Seekbar progress is read from this background thread; width is the resolution
                // value and quality the 0–100 quality value.
                compressImage(
                        listFileFullInDir[index],
                        compressSeekbarResolution.progress,
                        compressSeekbarQuality.progress
                )
                runOnUiThread {
                    // Maps this stage into 50–70 percent, e.g. frame index 25 of 50 gives 50 + 0.5
                    // * 20 = 60.
                    mDialogRender?.setProgress(50 + (index / (listFileFullInDir.size * 1.0F)) * 20F)
                }
            }

            // Passes the frame count, which the encode uses to estimate output duration for its
            // progress.
            runFFMPEGForMakeGif(listFileFullInDir.size)
        }
    }

    /**
     * Decodes one frame, scales it to the given width, and writes it as PNG under the same name
     * into dirPhotoCompress; an existing file of that name is overwritten.
     */
    fun compressImage(pathFile: String, widthCompress: Int, qualityCompress: Int) {
        val file = File(pathFile)
        val nameFile = file.name
        var bitmap = BitmapFactory.decodeFile(file.absolutePath)
        val mW = bitmap.width
        // Height follows the width ratio, e.g. a 400 x 300 frame at width 200 becomes 200 x 150;
        // coerceAtLeast keeps it at least 1 pixel.
        bitmap = Bitmap.createScaledBitmap(bitmap, widthCompress, (bitmap.height * (widthCompress / (mW * 1.0f))).toInt().coerceAtLeast(1), false)
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, qualityCompress, stream)
        val newFile = File("${dirPhotoCompress}/${nameFile}")
        newFile.createNewFile()
        val fos = FileOutputStream(newFile)
        fos.write(stream.toByteArray())
        fos.close()
    }

    fun runFFMPEGForMakeGif(size: Int) {
        Thread {
            try {
                // Expected output length in ms as frames times frame interval; 1000L / fps is
                // whole-number division, e.g. 50 frames at 25 fps give 50 * 40 = 2000.
                val dur = size * (1000L / compressGifTvFps.text.toString().toInt())
                Config.enableStatisticsCallback { newStatistics ->
                    runOnUiThread {
                        // Maps encode time into the last 30 percent, e.g. 1000 of 2000 ms gives 15
                        // + 70 = 85, capped at 100 below.
                        var time = ((((newStatistics.time * 30.0f)) / dur).toInt()) + 70
                        runOnUiThread {
                            if (time > 100) {
                                time = 100
                            }
                            mDialogRender?.setProgress(time)
                        }
                    }
                }

                // Reads the rescaled frames at the source fps; the filter graph builds a palette
                // from one copy of the stream and applies it to the other, and -y overwrites
                // mPathOut.
                val commandMakeGIF =
                        "-framerate ${compressGifTvFps.text} -f image2 -i $dirPhotoCompress/%09d.png -filter_complex \"split [a][b]; [a] palettegen=reserve_transparent=on:transparency_color=ffffff [p]; [b][p] paletteuse\" -q:v 2 -y \"$mPathOut\""
                // A cancel that arrived during rescaling stops here, before the blocking encode
                // begins.
                if (mRenderCancelled) return@Thread
                // Blocking call on this thread; the plain FFmpeg.cancel in dismissRender is what
                // stops it.
                val rc = FFmpeg.execute(commandMakeGIF)
                when (rc) {
                    Config.RETURN_CODE_SUCCESS -> {
                        runOnUiThread {
                            mDialogRender?.setProgress(100)
                            // After two seconds, unless cancelled meanwhile, the output is passed
                            // to the media scanner, and only after the scan callback is the dialog
                            // closed and the listener given the path.
                            Handler(Looper.getMainLooper()).postDelayed({
                                if (mRenderCancelled) return@postDelayed
                                ToolsVideoUtils.scanFileMedia(
                                        this, mPathOut
                                ) {
                                    dismissRender()
                                    mOnSuccessFFMPEGListener?.onSuccessFFMPEG(mPathOut)
                                }
                            }, 2000)
                        }
                    }
                    Config.RETURN_CODE_CANCEL -> {
                        errorFFMPEG()
                    }
                    else -> {
                        errorFFMPEG()
                    }
                }
            } catch (e: Exception) {
                runOnUiThread {
                    errorFFMPEG()
                }
            }
        }.start()
    }

    /**
     * Shared failure path for every stage: on the main thread it closes the dialog, cancelling
     * FFmpeg work, deletes the output file and shows an error toast.
     */
    private fun errorFFMPEG() {
        try {
            runOnUiThread {
                dismissRender()
                ToolsVideoUtils.removeFile(mPathOut)
                val error = resources.getString(R.string.tools_video_ffmpeg_error)
                ToolsVideoUtils.showToast(this, error)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Back first closes the settings panel if it is open, and only otherwise leaves the screen.
     */
    override fun onBackPressed() {
        if (compressLayoutSetCompress.visibility == View.VISIBLE) {
            compressLayoutSetCompress.visibility = View.GONE
            return
        }

        finish()
    }

    /**
     * Keeps the GIF from playing while the screen is not visible.
     */
    override fun onPause() {
        super.onPause()
        onPauseGif()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the polling started in updateSeekbar; render threads are not stopped here.
        disposable?.dispose()
    }

    /**
     * PERMISSION
     */
    private fun requestMultiplePermissionWithListener() {
        // Loading begins only after storage access is granted, since setUpPlayer reads the GIF
        // from a file path; refusing in either dialog finishes the activity.
        requestPermissionsActivity(
                this,
                PermissionConstants.listPermissionsStorage,
                2001,
                object : RequestPermissionListener {
                    override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                        PermissionAppUtils.showDialogAllow(this@CompressGifActivity,
                                {
                                    requestPermission()
                                },
                                {
                                    finish()
                                })
                    }

                    override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                        PermissionAppUtils.showDialogDenied(this@CompressGifActivity,
                                {
                                    openAppSetting()
                                },
                                {
                                    finish()
                                })
                    }

                    override fun onPermissionGranted() {
                        setUpPlayer()
                    }
                }
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Uses the same request code as requestMultiplePermissionWithListener; a refusal here
        // closes the screen and a grant loads the GIF.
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
                }
        )
    }

    /**
     * Returning with request code 3001 restarts the permission check, which loads the GIF if
     * access is now granted.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 3001) {
            requestMultiplePermissionWithListener()
        }
    }
}
