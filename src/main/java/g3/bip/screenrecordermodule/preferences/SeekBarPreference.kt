package g3.bip.screenrecordermodule.preferences

import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.widget.SeekBar
import android.widget.TextView

import com.orhanobut.hawk.Hawk

import g3.bip.screenrecordermodule.R
import g3.bip.screenrecordermodule.ui.ScreenRecorderActivity

/**
 * Size of the floating control in dp (20 to 80), stored under
 * preference_floating_control_size_key when saved.
 */
class SeekBarPreference(private val mActivity: ScreenRecorderActivity) :
    Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(R.drawable.mylibsutil_bg_null)
        setContentView(R.layout.layout_seekbar_screen_record)
        val key = mActivity.getString(R.string.preference_floating_control_size_key)
        val seekBar = findViewById<SeekBar>(R.id.seekBarFloatingSize)
        val tvValue = findViewById<TextView>(R.id.tvFloatingSizeValue)
        seekBar.max = MAX_SIZE - MIN_SIZE
        seekBar.progress = Hawk.get(key, DEFAULT_SIZE) - MIN_SIZE
        tvValue.text = "${seekBar.progress + MIN_SIZE}dp"
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                tvValue.text = "${progress + MIN_SIZE}dp"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        findViewById<TextView>(R.id.btnCancelDialog).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.btnSaveDialog).setOnClickListener {
            Hawk.put(key, seekBar.progress + MIN_SIZE)
            dismiss()
        }
    }

    companion object {
        const val MIN_SIZE = 20
        const val MAX_SIZE = 80
        const val DEFAULT_SIZE = 40
    }
}
