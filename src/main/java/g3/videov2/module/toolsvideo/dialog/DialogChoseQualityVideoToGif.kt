/*
 * Shows a full-screen dialog with a transparent background that offers two speed options and
 * forwards the chosen one to a listener. Tapping either option button restyles both buttons, shows
 * only that option's caption and stores TYPE_SLOW or TYPE_FAST in typeChoose. The next button
 * passes typeChoose to dialogChoseQualityVideoToGifListener. Tapping the root layout or pressing
 * back closes the dialog. typeChoose starts as TYPE_FAST, but this code does not style the buttons
 * until the first tap, so the layout decides how they look at first.
 */
package g3.videov2.module.toolsvideo.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class DialogChoseQualityVideoToGif(private val mAct: Activity) :
    Dialog(mAct, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
    var dialogChoseQualityVideoToGifListener: DialogChoseQualityVideoToGifListener? = null

    init {
        ToolsVideoUtils.setBgDialogTransparent(this)
        setContentView(R.layout.popup_choose_option_video_to_gif)
        // Clicks on the root layout outside the buttons close the dialog without telling the
        // listener.
        findViewById<LinearLayout>(R.id.rootPopup).setOnClickListener { dismiss() }

        findViewById<TextView>(R.id.btnSlow).apply {
            LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(this,
                object : OnCustomClickListener {
                    override fun onCustomClick(v: View?, event: MotionEvent?) {
                        // Inside the anonymous listener, a plain this is the listener object, so
                        // the dialog's own findViewById needs the qualified receiver.
                        changeBgFastSLow(this@DialogChoseQualityVideoToGif.findViewById(R.id.btnSlow))
                        visibilityText(this@DialogChoseQualityVideoToGif.findViewById<TextView>(R.id.textSlow))
                        typeChoose = TYPE_SLOW
                    }
                })
        }

        findViewById<TextView>(R.id.btnFast).apply {
            LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(this,
                object : OnCustomClickListener {
                    override fun onCustomClick(v: View?, event: MotionEvent?) {
                        changeBgFastSLow(this@DialogChoseQualityVideoToGif.findViewById(R.id.btnFast))
                        visibilityText(this@DialogChoseQualityVideoToGif.findViewById<TextView>(R.id.textFast))
                        typeChoose = TYPE_FAST
                    }
                })
        }

        findViewById<TextView>(R.id.nextVideoToGif).apply {
            LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
                this,
                object : OnCustomClickListener {
                    override fun onCustomClick(
                        v: View?,
                        event: MotionEvent?
                    ) {
                        // Nothing happens if no listener is set, and this handler does not dismiss
                        // the dialog, so the listener decides whether it closes.
                        dialogChoseQualityVideoToGifListener?.conVertVideoToGif(typeChoose)
                    }
                })
        }
    }

    /**
     * This initializer runs after the init block above, which is harmless because init only writes
     * typeChoose from click callbacks that fire later.
     */
    var typeChoose: Int = TYPE_FAST

    /**
     * Resets both buttons to the unselected background, grey text and regular font, then marks the
     * given view as selected; styling the selection last is what stops the reset from undoing it.
     */
    private fun changeBgFastSLow(view: TextView) {
        val segoeUiRegular = ResourcesCompat.getFont(mAct, R.font.segoe_ui_regular)
        val segoeUiSemibold = ResourcesCompat.getFont(mAct, R.font.segoe_ui_semibold)

        findViewById<TextView>(R.id.btnSlow).setBackgroundResource(R.drawable.bg_btn_un_selected_video_to_gif)
        findViewById<TextView>(R.id.btnSlow).setTextColor(Color.parseColor("#959595"))

        findViewById<TextView>(R.id.btnFast).setBackgroundResource(R.drawable.bg_btn_un_selected_video_to_gif)
        findViewById<TextView>(R.id.btnFast).setTextColor(Color.parseColor("#959595"))

        findViewById<TextView>(R.id.btnSlow).typeface = segoeUiRegular
        findViewById<TextView>(R.id.btnFast).typeface = segoeUiRegular
        view.typeface = segoeUiSemibold

        view.setBackgroundResource(R.drawable.bg_btn_selected_video_to_gif)
        view.setTextColor(Color.parseColor("#FFFFFF"))
    }

    /**
     * Hides both captions before showing the given one, so only one is visible at a time.
     */
    private fun visibilityText(view: View) {
        findViewById<TextView>(R.id.textSlow).visibility = View.GONE
        findViewById<TextView>(R.id.textFast).visibility = View.GONE
        view.visibility = View.VISIBLE
    }

    fun setListener(listener: DialogChoseQualityVideoToGifListener) {
        this.dialogChoseQualityVideoToGifListener = listener
    }

    /**
     * Dialog's default back handling cancels only when the dialog is cancelable; the explicit
     * dismiss closes it either way.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        dismiss()
    }

    /**
     * These values are what conVertVideoToGif receives.
     */
    companion object {
        const val TYPE_FAST = 0
        const val TYPE_SLOW = 1
    }
}
