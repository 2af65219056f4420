/*
 * Full-screen confirmation dialog that runs the caller's onApply action only when the apply button
 * is tapped. onCreate inflates the layout, stretches the root to the screen size and wires both
 * buttons to OnCustomClick, which either just dismisses or runs onApply and then dismisses.
 */
package g3.version2.popup

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.cardview.widget.CardView

import g3.videoeditor.R
import g3.videoeditor.util.AppUtil

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.UtilDialog

class PopupConfirmApplyForAll(private val activity: Activity, private val onApply: () -> Unit) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), OnCustomClickListener {
    var btnClose: ImageView? = null
    var btnApply: ImageView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        this.setContentView(R.layout.popup_confirm_apply_for_all)
        val rootPopup = findViewById<FrameLayout>(R.id.rootPopup)
        btnClose = findViewById(R.id.btnClose)
        btnApply = findViewById(R.id.btnApply)
        // Sizing the root to the screen lets the backdrop cover the whole window around the card.
        rootPopup.layoutParams.width = AppUtil.getWidthScreen(activity)
        rootPopup.layoutParams.height = AppUtil.getHeightScreen(activity)
        // Empty listeners consume taps on the backdrop and the card, so those taps trigger
        // nothing.
        rootPopup.setOnClickListener {}
        val layoutRoot = findViewById<CardView>(R.id.layoutRoot)
        layoutRoot.setOnClickListener {}

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnClose!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnApply!!, this)
    }

    /**
     * Buttons are matched by view id, so onCreate must have set btnClose and btnApply; onApply
     * starts while the dialog is still showing.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        val id = v!!.id
        if (id == btnClose!!.id) {
            dismiss()
        } else if (id == btnApply!!.id) {
            onApply.invoke()
            dismiss()
        }
    }

}
