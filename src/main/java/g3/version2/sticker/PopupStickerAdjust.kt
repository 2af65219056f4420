/*
 * Popup panel for adjusting the current sticker's animation speed and opacity through two seek
 * bars. onCreate binds the views and listeners, and show calls fillData so the bars and labels
 * hold controllerSticker's current values before the panel appears. A user drag writes the new
 * value back through putSpeed or putAlpha, triggers a redraw and updates the label, with 1 as the
 * lowest accepted value. The apply-for-all-time button forwards to a callback that the owner
 * assigns.
 */
package g3.version2.sticker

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

class PopupStickerAdjust(private val mainEditorActivity: MainEditorActivity,
                         private val layoutParent: FrameLayout,
                         private val idTitle: Int,
                         private val idLayout: Int) :
        BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout) , OnCustomClickListener {

    var tvStickerAdjustSpeed: TextView? = null
    var seekBarSpeedSticker: SeekBar? = null
    var tvStickerAdjustOpacity: TextView? = null
    var seekBarAlphaSticker: SeekBar? = null
    val tag = "PopupStickerDelete"
    var btnApplyForAllTime : LinearLayout? = null
    var layoutAdjustStickerSpeed : LinearLayout? = null

    override fun onCreate() {
        // This panel hides the inherited apply buttons and uses its own btnApplyForAllTime
        // instead.
        btnApplyForAll?.visibility = View.GONE
        btnApply?.visibility = View.GONE

        layoutAdjustStickerSpeed = layout?.findViewById(R.id.layoutAdjustStickerSpeed)
        btnApplyForAllTime = layout?.findViewById<LinearLayout>(R.id.btnApplyForAllTime)
        // Passing this as the listener routes touches on the button to OnCustomClick below.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnApplyForAllTime!!,this)


        seekBarSpeedSticker = layout?.findViewById(R.id.seekBarSpeedSticker)
        seekBarAlphaSticker = layout?.findViewById(R.id.seekBarAlphaSticker)
        tvStickerAdjustOpacity = layout?.findViewById(R.id.tvStickerAdjustOpacity)
        tvStickerAdjustSpeed = layout?.findViewById(R.id.tvStickerAdjustSpeed)

        seekBarSpeedSticker?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // This is true only between onStartTrackingTouch and onStopTrackingTouch, so progress
            // that fillData sets in code is not written back to the controller.
            var isTouch: Boolean = false

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // only react to changes made by the user's drag
                if(!isTouch) return

                // Clamps the value to at least 1: a drag to 0 resets the bar to 1, and 1 is then
                // pushed and shown.
                if (progress < 1) seekBarSpeedSticker?.progress = 1
                // Each accepted change looks up CustomViewMain again and writes to its
                // controllerSticker, then refreshes the photo drawing so the change shows.
                mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.putSpeed(seekBarSpeedSticker!!.progress)
                mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
                tvStickerAdjustSpeed?.text = "${seekBarSpeedSticker!!.progress}"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isTouch = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isTouch = false
            }
        })

        seekBarAlphaSticker?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            var isTouch: Boolean = false

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Uses the same touch gating and lower clamp of 1 as the speed bar, but for
                // opacity through putAlpha.
                if(!isTouch) return

                if (progress < 1) seekBarAlphaSticker?.progress = 1
                mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.putAlpha(seekBarAlphaSticker!!.progress)
                mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
                tvStickerAdjustOpacity?.text = "${seekBarAlphaSticker!!.progress}"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isTouch = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isTouch = false
            }
        })

    }

    override fun show() {
        // fillData runs before super.show, so the panel never appears with stale values from an
        // earlier sticker.
        fillData()
        super.show()
    }

    override fun fillData() {
        // Loads the values from the controller first, and the labels below read them back from the
        // bars.
        seekBarSpeedSticker?.progress = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.getSpeed()
        seekBarAlphaSticker?.progress = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.getAlpha()

        tvStickerAdjustSpeed?.text = "${seekBarSpeedSticker!!.progress}"
        tvStickerAdjustOpacity?.text = "${seekBarAlphaSticker!!.progress}"

        val controller = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker
        // a sticker with a single frame has no animation speed to adjust
        if(controller.getItemStickerCurrent()?.listPhoto?.size  == 1) {
            layoutAdjustStickerSpeed?.visibility = View.GONE
        }
        else {
            layoutAdjustStickerSpeed?.visibility = View.VISIBLE
        }
    }

    override fun OnCustomClick(view_: View?, event: MotionEvent?) {
        // Only btnApplyForAllTime is handled, and other views passed here are ignored.
        if(view_ == btnApplyForAllTime) {
            onApplyForAllTime()
        }
    }

    /**
     * This defaults to a no-op until the owner assigns it, so a tap before then does nothing.
     */
    var onApplyForAllTime: () -> Unit = {}
}
