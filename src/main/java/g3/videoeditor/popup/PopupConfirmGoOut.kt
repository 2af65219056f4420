/*
 * Shows a full-screen confirmation dialog with a close button and an apply button. Close only
 * dismisses, while apply runs the caller's onApply and then dismisses. Besides a back press, which
 * setCancelable allows, these two buttons are the only things in this code that dismiss it.
 */
package g3.videoeditor.popup

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import androidx.cardview.widget.CardView

import g3.videoeditor.R

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.UtilDialog

class PopupConfirmGoOut(
    private val activity: Activity,
    private val onApply: () -> Unit
) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), OnCustomClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_confirm_go_out)

        // Swallow clicks on the card itself
        findViewById<CardView>(R.id.layoutRootPopupConfirmGoOut).setOnClickListener { }
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<ImageView>(R.id.btnClosePopupConfirmGoOut), this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<ImageView>(R.id.btnApplyPopupConfirmGoOut), this)
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v!!.id) {
            videotogif.gifconverter.R.id.btnClosePopupConfirmGoOut -> dismiss()
            videotogif.gifconverter.R.id.btnApplyPopupConfirmGoOut -> {
                // onApply runs before dismiss, so the caller's work happens while the dialog is
                // still showing.
                onApply.invoke()
                dismiss()
            }
        }
    }
}
