/*
 * Asks for confirmation before a delete, in a full-screen dialog built on the given context. Taps
 * on the root layout and the cancel button only dismiss it. The delete button runs
 * popupDeleteDeleteListener and then dismisses, so the caller performs the delete itself. Both
 * buttons report through OnCustomClick because this dialog is passed as their listener.
 */
package g3.videoeditor.popup

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import g3.videoeditor.R

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.UtilDialog

class PopupDelete(
    context: Context,
    private val activity: Activity,
    private val popupDeleteDeleteListener: () -> Unit
) : Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen), OnCustomClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_delete)

        findViewById<FrameLayout>(R.id.rootPopupDelete).setOnClickListener {
            dismiss()
        }

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<LinearLayout>(R.id.btnDeletePopupDelete), this)
        // Looked up as a plain View, so the layout may use any view type for the cancel button.
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(findViewById<View>(R.id.btnCancelPopupDelete), this)
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v!!.id) {
            R.id.btnCancelPopupDelete -> dismiss()
            videotogif.gifconverter.R.id.btnDeletePopupDelete -> {
                popupDeleteDeleteListener.invoke()
                dismiss()
            }
        }
    }
}
