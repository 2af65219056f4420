/*
 * Shows a full-screen dialog over DirectSaveDoneActivity with three choices. No and taps on the
 * root layout only dismiss it, Yes dismisses it and finishes the activity, and Home dismisses it
 * and then calls onClickHome on the listener, if one was set. Each button is registered with this
 * dialog as its OnCustomClickListener, so all taps arrive in OnCustomClick.
 */
package g3.videoeditor.popup

import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import g3.videoeditor.R
import g3.videoeditor.activity.DirectSaveDoneActivity

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.UtilDialog

class PopupBackSaveDone(
    private val activity: DirectSaveDoneActivity
) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), OnCustomClickListener {

    /**
     * Set either directly or through setOnPopupBackSaveDoneListener; while it is null, the Home
     * button only dismisses.
     */
    var mOnPopupBackSaveDoneListener: OnPopupBackSaveDoneListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_back_save_done)

        findViewById<RelativeLayout>(R.id.rootPopupBackSaveDone).setOnClickListener {
            dismiss()
        }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<ImageView>(R.id.btnHomePopupBackSaveDone), this)
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(findViewById<TextView>(R.id.btnNoPopupBackSaveDone), this)
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(findViewById<TextView>(R.id.btnYesPopupBackSaveDone), this)
    }

    fun setOnPopupBackSaveDoneListener(callback: OnPopupBackSaveDoneListener) {
        mOnPopupBackSaveDoneListener = callback
    }

    /**
     * onClickHome has an empty default body, so an implementer may leave it out, and Home then
     * only closes the dialog.
     */
    interface OnPopupBackSaveDoneListener {
        fun onClickHome() {}
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        // v!! throws if the touch helper ever reports a null view.
        when (v!!.id) {
            videotogif.gifconverter.R.id.btnNoPopupBackSaveDone -> dismiss()
            videotogif.gifconverter.R.id.btnYesPopupBackSaveDone -> {
                dismiss()
                activity.finish()
            }
            videotogif.gifconverter.R.id.btnHomePopupBackSaveDone -> {
                dismiss()
                mOnPopupBackSaveDoneListener?.onClickHome()
            }
        }
    }
}
