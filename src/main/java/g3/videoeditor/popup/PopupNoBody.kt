/*
 * Cancelable full-screen dialog with one button: pressing btnManualCuttingBody runs onApply and
 * then closes the dialog.
 */
package g3.videoeditor.popup

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import g3.videoeditor.R

import kotlinx.android.synthetic.main.popup_no_body.*

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.UtilDialog

class PopupNoBody(private val activity: Activity, private val onApply: () -> Unit) :
        Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), OnCustomClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_no_body)
        // An empty click listener makes the root consume taps, so they do nothing.
        layoutRootPopupNoBody.setOnClickListener {  }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnManualCuttingBody, this)
    }

    /**
     * Only btnManualCuttingBody is registered with this listener; v is assumed non-null.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v!!.id) {
            R.id.btnManualCuttingBody -> {
                // onApply runs before dismiss, so the callback runs while the dialog is still
                // showing.
                onApply()
                dismiss()
            }
        }
    }

}
