/*
 * Shows a slider over nine preset per-frame durations and applies the chosen one to every clip
 * through the photo controller. Slider position i stands for listDuration[i]. Every change of
 * position, by the user or by code, goes through select, which stores the value and shows it as
 * milliseconds and as frames per second. Opening the panel moves the slider to the preset nearest
 * the current clip's duration and pauses the preview. The panel starts hidden, and the back key
 * closes it before anything else.
 */
package g3.version2.speedgif

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView

import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

/**
 * The GIF speed panel of the editor: a slider picks how long each frame (each clip) of the GIF is
 * shown, from 1/30 s to 1 s, and Apply gives every clip that duration.
 */
class SpeedViewView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val seekBarSpeed: SeekBar
    private val txtSpeedValue: TextView

    /** Milliseconds per frame the slider offers, fastest first. */
    val listDuration = intArrayOf(34, 50, 67, 100, 150, 200, 300, 500, 1000)
    /**
     * Starts on a preset value. Only select changes it, and show falls back to it when no current
     * clip can be found.
     */
    var durationSelected = 100
        private set

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_speed_gif, this, true)
        seekBarSpeed = findViewById(R.id.seekBarSpeed)
        txtSpeedValue = findViewById(R.id.txtSpeedValue)
        // With nine presets the slider runs from 0 to 8, so every progress value is a valid index
        // into listDuration.
        seekBarSpeed.max = listDuration.size - 1
        seekBarSpeed.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Runs for code changes as well as drags, so the assignment in show also lands
                // here.
                select(listDuration[progress])
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        findViewById<View>(R.id.btnApplySpeed).setOnClickListener {
            // The duration is applied before the panel hides. Close hides it without applying.
            apply()
            show(false)
        }
        findViewById<View>(R.id.btnCloseSpeed).setOnClickListener { show(false) }
        visibility = GONE
    }

    /** Shows the panel on the current clip's duration, or hides it. */
    fun show(isShow: Boolean) {
        if (isShow) {
            // A clip's duration may lie between presets. For example, 120 ms is 20 away from 100
            // and 30 away from 150, so index 3 (100 ms) is chosen. On a tie minByOrNull keeps the
            // first, shorter value: 125 gives 100.
            val current = controllerPhotos()?.itemPhotoCurrent?.duration ?: durationSelected
            val index = listDuration.indices.minByOrNull { kotlin.math.abs(listDuration[it] - current) } ?: 0
            seekBarSpeed.progress = index
            // Called directly as well, because the listener may not run when the index equals the
            // slider's old position.
            select(listDuration[index])
            (context as? MainEditorActivity)?.pausePreview()
        }
        visibility = if (isShow) VISIBLE else GONE
    }

    /**
     * Returns false when the back press was used to close the panel, and true when the caller may
     * go on.
     */
    fun isBackContinue(): Boolean {
        if (visibility == VISIBLE) {
            show(false)
            return false
        }
        return true
    }

    private fun select(duration: Int) {
        durationSelected = duration
        // The second argument is frames per second: 50 ms gives 20, and 34 ms gives about 29.4.
        txtSpeedValue.text = context.getString(R.string.speed_gif_value, duration, 1000f / duration)
    }

    private fun apply() {
        // Does nothing when the context is not a MainEditorActivity or any link of the chain is
        // null.
        controllerPhotos()?.applyDurationForAllItemPhoto(durationSelected)
    }

    private fun controllerPhotos() =
        (context as? MainEditorActivity)?.customTimelineVideo?.managerPhotos?.controllerPhotos
}
