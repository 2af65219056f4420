/*
 * Shows one music track as an item on the editor timeline and plays its audio in step with the
 * timeline. Setting a file path through an itemViewData hook builds a MediaPlayer and a waveform
 * bitmap. Once the player is prepared, the item's width, start and end frames and duration range
 * are worked out from the track length and the room left on the timeline, and each later duration
 * edit re-crops the waveform to the kept range. During playback, play() maps a frame index to
 * milliseconds, seeks and starts the player, and runs fade-in and fade-out volume ramps that
 * pauseMusic and releasePlayer cancel. Drag edits must call initTouchDown before the checkLimit
 * methods. setPlaySpeed and checkLimitDurationEnd need a prepared player.
 */
package g3.version2.music

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import g3.version2.CustomTimelineVideo
import g3.version2.CustomViewItem
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Timeline item for the MUSIC type; its durations, frame indices, speed and volume all live in the
 * inherited itemViewData.
 */
class CustomViewItemMusic(private val mainEditorActivity: MainEditorActivity, private val managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, type: ManagerCustomViewItemInTimeLine.Type) : CustomViewItem(mainEditorActivity, managerCustomViewItemInTimeLine, type) {
    override var type: ManagerCustomViewItemInTimeLine.Type = type
    private val tagCustom = "CustomViewItemMusic"
    /**
     * Assigned only by initPlayer after prepare() succeeds, and set back to null by releasePlayer.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * Snapshots taken by initTouchDown; the checkLimit methods add the drag offset to these rather
     * than to the live values, so repeated drag events do not add up.
     */
    var durationStartSave: Int = 0
    var durationEndSave: Int = 0
    var title: TextView? = null
    var txtDurationStart: TextView? = null
    var txtDurationEnd: TextView? = null
    var imgBitrate: ImageView? = null
    /**
     * Assigning the layout also looks up its title, duration texts and waveform image, so those
     * fields follow the current layout; the setter dereferences the value, so it must not be set
     * to null.
     */
    private var layoutCustomShow: FrameLayout? = null
        set(value) {
            field = value
            title = value!!.findViewById(butterknife.R.id.title)
            txtDurationStart = field!!.findViewById(R.id.txtDurationStart)
            txtDurationEnd = field!!.findViewById(R.id.txtDurationEnd)
            imgBitrate = field!!.findViewById(R.id.imgBitrate)
        }
    /**
     * Full-length waveform from AppUtil.makeWave; bitmapWaveCurrent is the slice covering
     * durationStart to durationEnd.
     */
    var bitmapWave: Bitmap? = null
    var bitmapWaveCurrent: Bitmap? = null
    /**
     * Timeline position in ms of the last frame passed to play(); fadeOutAudio reads it.
     */
    var currentDuration = 0
    var timerIn: CountDownTimer? = null
    var timerOut: CountDownTimer? = null
    /**
     * Handle of the running fade-out ticker; while it is non-null, fadeOutAudio does not start a
     * second one.
     */
    var disposable: Disposable? = null
    var isMuteVolume = false
    var isFadeVolume = false
    /**
     * Optional hook; it is invoked only after it has been assigned.
     */
    lateinit var onRequestAutoMoveBottom: () -> Unit
    init {
        // Goes through the custom setter, so the child view fields are filled before
        // registerCallBack wires the hooks that use them.
        layoutCustomShow = View.inflate(mainEditorActivity, R.layout.layout_custom_show_music, null) as FrameLayout
        this.type = ManagerCustomViewItemInTimeLine.Type.MUSIC
        registerCallBack()
    }

    fun getTagCustom(): String {
        return tagCustom;
    }

    @SuppressLint("CheckResult")
    internal fun cropWaveWithTime() {
        if (bitmapWave == null) {
            return
        }
        // Equal start and end would give a zero-width slice.
        if (itemViewData.durationStart == itemViewData.durationEnd) {
            return
        }
        var x: Int = ((itemViewData.durationStart * itemViewData.speedAudio / 1000f * CustomTimelineVideo.defineWidthItemPhoto).toInt())
        var width: Int = ((itemViewData.durationEnd * itemViewData.speedAudio / 1000f * CustomTimelineVideo.defineWidthItemPhoto - x).toInt())
        if (x < 0) {
            x = 0
        }
        // Keeps the slice inside the bitmap: with a bitmap width of 400, x 200 and width 300
        // become width 200.
        if (x+width >= bitmapWave!!.width) {
            width = (bitmapWave!!.width) - x
        }
        // createBitmap needs a positive width; if x already lies at or past the right edge, the
        // width of 1 still overflows, and the check below logs and returns.
        if (width <= 0) {
            width = 1;
        }
        if (x+width > bitmapWave!!.width) {
            Log.d(tag, "bitmapWave x = $x width = $width bitmapWave!!.width = ${bitmapWave!!.width} itemViewData.durationStart = ${itemViewData.durationStart} itemViewData.durationEnd = ${itemViewData.durationEnd}")
            return
        }
        bitmapWaveCurrent = Bitmap.createBitmap(bitmapWave!!, x, 0, width, bitmapWave!!.height)

        mainEditorActivity.runOnUiThread {
            if (imgBitrate != null) {
                imgBitrate!!.setImageBitmap(bitmapWaveCurrent)
            }
        }
    }

    /**
     * Wires three itemViewData hooks. A new start or end updates its label on that view's thread
     * and re-crops the waveform. A new file path rebuilds the player and the waveform.
     */
    fun registerCallBack() {
        itemViewData.apply {
            onSetDurationStart = {
                txtDurationStart?.post {
                    txtDurationStart?.text = AppUtil.formatSeconds(itemViewData.durationStart.toLong())
                }
                cropWaveWithTime()
            }
            onSetDurationEnd = {
                txtDurationEnd?.post {
                    txtDurationEnd?.text = AppUtil.formatSeconds(itemViewData.durationEnd.toLong())

                }
                cropWaveWithTime()
            }
            onSetPathFileMusic = {
                if (itemViewData.pathSaveFile.isNotEmpty() && !mainEditorActivity.isDestroyed) {
                    initPlayer()
                    // The bitmap is kept only if the waveform image view exists; failures go to an
                    // empty callback.
                    AppUtil.makeWave(itemViewData.pathSaveFile, CustomTimelineVideo.defineWidthItemPhoto, heightItem, mainEditorActivity, {
                        if (imgBitrate != null) {
                            bitmapWave = it
                            cropWaveWithTime()
                        }
                    }, {

                    })
                }
            }
        }
    }

    /**
     * Adds the music layout into the item's container on the UI thread; the parent check stops a
     * second add.
     */
    override fun onViewAttachedToWindow(p0: View) {
        super.onViewAttachedToWindow(p0)
        mainEditorActivity.runOnUiThread {
            // On a later attach the layout is still in place from the first one.
            if (layoutCustomShow != null && layoutCustomShow!!.parent == null) {
                viewRoot!!.findViewById<FrameLayout>(R.id.layoutCustomShowForType).addView(layoutCustomShow)
            }
        }
    }

    private fun updateWidthHeightRootView() {
        // Non-zero durations mean the item already has a trimmed range; both zero means first
        // load, where the width comes from the whole track.
        val isLoadFrameCache = itemViewData.durationStart != 0 || itemViewData.durationEnd != 0
        Log.d(tagCustom, "updateWidthHeightRootView isLoadFrameCache = $isLoadFrameCache")
        var x = CustomViewItem.getPxFromIndexFrame(itemViewData.startIndexFrame)
        if (!isLoadFrameCache) {
            // On first load the start is moved back one frame at a time until at least one frame
            // width of room remains before the timeline end, stopping once startIndexFrame goes
            // below 0.
            while (CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange - x < CustomTimelineVideo.widthOneFrame && itemViewData.startIndexFrame >= 0) {
                itemViewData.startIndexFrame = itemViewData.startIndexFrame - 1;
                x = CustomViewItem.getPxFromIndexFrame(itemViewData.startIndexFrame)
                Log.d(tagCustom, "Yêu cầu nhạc ít nhất cũng phải = 1 frame")
            }
        }

        translateToPx(x.toFloat())

        // Width of the item: the whole track on first load (clamped to the timeline end), otherwise the trimmed range
        val widthLayout = if (!isLoadFrameCache) {
            val convertToSecond: Float = mediaPlayer!!.duration / 1000f
            Log.d(tagCustom, "widthLayout = 0 mediaPlayer!!.duration = ${mediaPlayer!!.duration}")

            var widthLayout = (convertToSecond * CustomTimelineVideo.defineWidthItemPhoto).toInt()
            itemViewData.durationEnd = mediaPlayer!!.duration
            itemViewData.durationStart = 0
            Log.d(tagCustom, "widthLayout = $widthLayout convertToSecond = $convertToSecond")

            // Clamps to the room left. A 10000 ms track at 100 px per second is 1000 px; with 600
            // px left, durationEnd becomes 10000 × 600 / 1000 = 6000 and the width 600.
            val maxWidthLayout = CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange - x
            if (widthLayout >= maxWidthLayout) {
                itemViewData.durationEnd = mediaPlayer!!.duration * maxWidthLayout / widthLayout
                widthLayout = maxWidthLayout
            }

            val durationPresent: Int = (itemViewData.durationEnd - itemViewData.durationStart)
            // At 30 frames per second, 6000 ms ends 180 frames after startIndexFrame.
            itemViewData.endIndexFrame = (durationPresent * 30 / 1000) + itemViewData.startIndexFrame

            widthLayout
        } else {
            // Width of the kept range, capped at the full timeline width.
            val convertToSecond: Float = (itemViewData.durationEnd - itemViewData.durationStart) / 1000f
            var widthLayout = (convertToSecond * CustomTimelineVideo.defineWidthItemPhoto).toInt()
            if (widthLayout > CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange) {
                widthLayout = CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange
            }
            widthLayout
        }

        Log.d(tagCustom, "widthLayout = $widthLayout isLoadFrameCache = $isLoadFrameCache")

        val layoutParams = FrameLayout.LayoutParams(widthLayout, heightItem)
        viewRoot?.layoutParams = layoutParams
        viewRoot?.requestLayout()

        val layoutParamsMask = FrameLayout.LayoutParams(widthLayout, heightItem)
        viewMaskForTouch?.layoutParams = layoutParamsMask
        viewMaskForTouch?.requestLayout()

        title?.post { title?.text = itemViewData.nameMp3 }

        if (::onRequestAutoMoveBottom.isInitialized) {
            onRequestAutoMoveBottom.invoke()
        }

    }

    /**
     * Called with the timeline frame; audio plays only for frames in [startIndexFrame,
     * endIndexFrame). A player that is already playing is not seeked again. The fade-out check
     * runs on every call inside the range, and any frame outside it pauses.
     */
    fun play(indexFrame: Int) {
        currentDuration = getDurationByIndexFrame(indexFrame)
        val startIndexFrame = itemViewData.startIndexFrame
        if (indexFrame < itemViewData.endIndexFrame && startIndexFrame <= indexFrame) {
            if (mediaPlayer != null) {
                if (!mediaPlayer!!.isPlaying) {
                    val duration = getDurationByIndexFrame(indexFrame)
                    var params = mediaPlayer!!.playbackParams
                    params.speed = itemViewData.speedAudio
                    mediaPlayer!!.playbackParams = params

                    Log.d(tagCustom, "mediaPlayer!!.isPlaying = ${mediaPlayer!!.isPlaying} duration = $duration  mediaPlayer.duration = ${mediaPlayer?.duration}")
                    // The seek is the timeline position times speedAudio: 2000 ms at speed 2 seeks
                    // to 4000 ms in the file.
                    mediaPlayer?.seekTo((duration * itemViewData.speedAudio).toInt())
                    mediaPlayer?.start()
                    fadeInAudio(duration)
                }
                fadeOutAudio(getDurationByIndexFrame(indexFrame))
            }
        } else {
            pauseMusic()
        }
    }

    /**
     * Runs only when a fade-in is set and playback starts inside its window. The per-second step
     * is volume / durationFadeIn, and the ramp starts from the whole seconds already past. With
     * volume 1, fade-in 2 and a start at 1500 ms, the step is 0.5, the start value 0.5 and the
     * timer length 500 ms. While muted, ticks skip setVolume, but onFinish still restores full
     * volume.
     */
    private fun fadeInAudio(duration: Int) {
        if (itemViewData.durationFadeIn > 0 && duration < itemViewData.durationFadeIn * 1000) {
            val volumeEndOfTimeFadeIn = itemViewData.volume / itemViewData.durationFadeIn
            var value =
                    if (duration > 0)
                        volumeEndOfTimeFadeIn * (duration / 1000)
                    else
                        0f
            isFadeVolume = true
            timerIn = object : CountDownTimer(((itemViewData.durationFadeIn * 1000) - duration).toLong(), 1000) {
                override fun onFinish() {
                    isFadeVolume = false
                    mediaPlayer?.setVolume(itemViewData.volume, itemViewData.volume)
                }

                override fun onTick(p0: Long) {
                    value += volumeEndOfTimeFadeIn
                    if (!isMuteVolume) {
                        mediaPlayer?.setVolume(value, value)
                    }
                }
            }
            timerIn?.start()
        }
    }

    @SuppressLint("CheckResult")
    private fun fadeOutAudio(duration: Int) {
        if (currentDuration >= itemViewData.durationEnd - (itemViewData.durationFadeOut * 1000 )) {
            if (disposable == null) {
                val volumeStepFadeOut = itemViewData.volume / (itemViewData.durationFadeOut*10)
                var value = itemViewData.volume

                val durationStartFadeOut = itemViewData.durationEnd - (itemViewData.durationFadeOut * 1000 )
                if (duration > durationStartFadeOut) {
                    val delta: Int = currentDuration - durationStartFadeOut
                    val counStep = delta / 100
                    value = itemViewData.volume - (counStep * volumeStepFadeOut)
                }

                disposable = Observable.interval(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    value -= volumeStepFadeOut
                    mediaPlayer?.setVolume(value,value)
                }
            }
        }
    }

    /**
     * Linear map from frame index to ms across the item: start 0, end 6000 over frames 10 to 190
     * gives 33.3 ms per frame, so frame 100 maps to 3000 ms.
     */
    private fun getDurationByIndexFrame(indexFrame: Int): Int {
        val durationPerFrame = (itemViewData.durationEnd - itemViewData.durationStart).toFloat() / (itemViewData.endIndexFrame - itemViewData.startIndexFrame)
        return ((itemViewData.durationStart + ((indexFrame - itemViewData.startIndexFrame) * durationPerFrame)).toInt())
    }

    @SuppressLint("CheckResult")
    private fun initPlayer() {
        val prepareListener = MediaPlayer.OnPreparedListener { mp: MediaPlayer? ->
            updateWidthHeightRootView()
        }
        releasePlayer()
        val player = MediaPlayer()
        player.let {
            it.setAudioAttributes(
                    AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build()
            )
            it.setDataSource(itemViewData.pathSaveFile)
            it.setVolume(itemViewData.volume, itemViewData.volume)
            it.setOnPreparedListener(prepareListener)
            try {
                it.prepare()
            } catch (e: IOException) {
                it.release()
                Log.d(tagCustom, "prepare music error = $e")
                return
            }
        }
        mediaPlayer = player
    }

    /**
     * Clearing the path also stops the path hook from rebuilding the player.
     */
    fun releaseMusic() {
        try {
            if (mediaPlayer != null) {
                releasePlayer()
                itemViewData.pathSaveFile = ""
                Log.e(tagCustom, "release Music")
            }
        } catch (e: IllegalArgumentException) {
            Log.e(tagCustom, "release Music fail e = $e")
        }
    }

    /**
     * Fades are cancelled first so that a running timer or ticker cannot keep changing the volume
     * of the next player initPlayer creates.
     */
    private fun releasePlayer() {
        cancelFades()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    private fun cancelFades() {
        timerIn?.cancel()
        timerIn = null
        timerOut?.cancel()
        timerOut = null
        disposable?.dispose()
        disposable = null
    }

    fun pauseMusic() {
        // Runs on the UI thread, stops both fades and restores the set volume, so a later play()
        // starts from the configured level.
        mainEditorActivity.runOnUiThread {
            cancelFades()
            mediaPlayer?.setVolume(itemViewData.volume,itemViewData.volume)
            if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
            }
        }
    }

    /**
     * Must run on touch down, before any checkLimitDurationStart or checkLimitDurationEnd call for
     * that drag.
     */
    fun initTouchDown() {
        durationStartSave = itemViewData.durationStart
        durationEndSave = itemViewData.durationEnd
        Log.d("checkLimitDurationStart", "durationStartSave = $durationStartSave")
    }


    /**
     * Pixels become ms as distanceX × 1000 / defineWidthItemPhoto, so a 50 px drag at 100 px per
     * second adds 500 ms to the saved start. Returns true when the start was clamped at 0.
     */
    override fun checkLimitDurationStart(distanceX: Float): Boolean {
        val newDurationStart = (distanceX * 1000f / CustomTimelineVideo.defineWidthItemPhoto)
        itemViewData.durationStart = (durationStartSave + newDurationStart).toInt()

        if (itemViewData.durationStart <= 0 ) {
            itemViewData.durationStart = 0
            return true
        }
        return false
    }


    /**
     * The limit is the track length divided by speed: a 10000 ms track at speed 2 caps durationEnd
     * at 5000. Returns true when clamped; needs a prepared player.
     */
    override fun checkLimitDurationEnd(distanceX: Float): Boolean {
        val newDurationEnd = (distanceX * 1000f / CustomTimelineVideo.defineWidthItemPhoto)
        itemViewData.durationEnd = (durationEndSave + newDurationEnd).toInt()
        val durationWithSpeed: Float = mediaPlayer!!.duration / itemViewData.speedAudio
        Log.d("checkLimitDurationEnd", "durationWithSpeed = $durationWithSpeed \t itemViewData.speedAudio = ${itemViewData.speedAudio}")

        if (itemViewData.durationEnd >= durationWithSpeed ) {
            itemViewData.durationEnd = durationWithSpeed.toInt()
            return true
        }
        return false

    }

    /**
     * Rescales the item's span by old speed / new speed: 6000 ms at speed 1 becomes 3000 ms at
     * speed 2. The old speed must be read before speedAudio is overwritten below.
     */
    fun setPlaySpeed(value: Float) {
        val speedPresent = itemViewData.speedAudio
        val durationOfIndexFrame = getDurationByIndexFrame(itemViewData.endIndexFrame) - getDurationByIndexFrame(itemViewData.startIndexFrame)
        val durationPresent = (durationOfIndexFrame * speedPresent) / value
        Log.d("LOC_VP_INDEX", "durationPresent=${itemViewData.speedAudio}")
        itemViewData.durationEnd = (getDurationByIndexFrame(itemViewData.startIndexFrame) + durationPresent).toInt()
        // 30 frames per second: 3000 ms covers 90 frames after startIndexFrame.
        itemViewData.endIndexFrame = (durationPresent * 30 / 1000).toInt() + itemViewData.startIndexFrame
        val widthPresent = CustomViewItem.getPxFromIndexFrame(itemViewData.endIndexFrame) - CustomViewItem.getPxFromIndexFrame(itemViewData.startIndexFrame)

        // Resizes the item to the pixel span between the new start and end frames.
        setWidthViewRoot(widthPresent)

        itemViewData.speedAudio = value
        var params = mediaPlayer!!.playbackParams
        params.speed = itemViewData.speedAudio
        mediaPlayer!!.playbackParams = params
        // Changing playback params can start a paused player, so it is paused again here.
        mediaPlayer!!.pause()
        managerCustomViewItemInTimeLine.onCallBackForGetMaxWidth(this)
        // The border and timeline width updates are posted 10 ms later on the main looper rather
        // than run at once.
        Handler(Looper.getMainLooper()).postDelayed({
            mainEditorActivity.managerViewBorderOfItemInTimeLine?.notificationUpdate()
            CustomTimelineVideo.onWidthLayoutContainerListPhotoChange(CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange)
        }, 10)
        Log.d("LOC_VP_INDEX", "widthPresent=$widthPresent")
    }
}
