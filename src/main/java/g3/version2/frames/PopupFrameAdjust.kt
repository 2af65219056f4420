/*
 * Shows a popup whose slider sets the alpha of the frame overlay in the editor's main view, plus a
 * button that runs whatever action a caller has assigned to onApplyForAllTime. onCreate binds the
 * views and the slider listener. show reads the current alpha from the frame controller into the
 * slider before the base class displays the popup. Dragging the slider writes the value back to
 * the controller and redraws the timeline photos.
 */
package g3.version2.frames

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.BaseUI
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class PopupFrameAdjust(private val mainEditorActivity: MainEditorActivity, layoutParent: FrameLayout?, idTitle: Int, idLayout: Int) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout), OnCustomClickListener {

    var seekBarAlphaFrame: SeekBar? = null
    var tvSeekBarAlphaFrame: TextView? = null
    var btnApplyForAllTime: LinearLayout? = null
    val tag = "PopupStickerDelete"
    /**
     * Runs when btnApplyForAllTime is clicked. It does nothing until a caller assigns it.
     */
    var onApplyForAllTime: () -> Unit = {}

    override fun onCreate() {
        // The base popup's own apply buttons are hidden, which leaves btnApplyForAllTime as the
        // only action.
        btnApplyForAll?.visibility = View.INVISIBLE
        btnApply?.visibility = View.INVISIBLE
        seekBarAlphaFrame = layout?.findViewById(R.id.seekBarAlphaFrame)
        btnApplyForAllTime = layout?.findViewById(R.id.btnApplyForAllTime)
        tvSeekBarAlphaFrame = layout?.findViewById(R.id.tvSeekBarAlphaFrame)
        seekBarAlphaFrame?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // True only between onStartTrackingTouch and onStopTrackingTouch, so progress set by
            // fillData is not written back to the controller.
            var isTouch = false
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (!isTouch) return
                // Setting progress here calls onProgressChanged again while isTouch is still true.
                // Dragging to 0 therefore pushes alpha 1 in the nested call and again in this one.
                if (progress < 1)seekBarAlphaFrame?.progress = 1
                tvSeekBarAlphaFrame?.text = "${seekBarAlphaFrame!!.progress}"
                mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerFrames.putAlpha(seekBarAlphaFrame!!.progress)
                mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isTouch = true
            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isTouch = false
            }
        })
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnApplyForAllTime!!, this)
    }

    override fun show() {
        // Filling first makes the slider show the controller's current alpha when the popup
        // appears. This needs onCreate to have bound the views.
        fillData()
        super.show()
    }

    override fun fillData() {
        seekBarAlphaFrame?.progress = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerFrames.getAlpha()
        tvSeekBarAlphaFrame?.text = "${seekBarAlphaFrame!!.progress}"

    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        if (v == btnApplyForAllTime) {
            onApplyForAllTime()
        }
    }
}
