/*
 * Shows a delete confirmation on a transparent, untitled window. Tapping the apply text calls
 * onItemClick with true and then closes the dialog. Tapping cancel only closes it, so this class
 * never passes false to the callback.
 */
package g3.videov2.module.uihome.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.TextView

import g3.videov2.module.clickutils.LibClickAnimUtils.Companion.setOnCustomTouchViewScaleNotOther
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R

class DeleteDialog(context: Context, private var onItemClick: (Boolean) -> Unit) : Dialog(context) {
    init {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The no-title feature has to be requested before setContentView adds content, or the
        // window rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        context.setTheme(R.style.ThemeDialog)
        setContentView(R.layout.layout_delete_dialog)
        listener()
    }

    private fun listener() {
        findViewById<TextView>(R.id.txtApplyProject).setOnCustomTouchViewScaleNotOther(object :
            OnCustomClickListener {
            override fun onCustomClick(v: View, event: MotionEvent) {
                // The callback runs before dismiss, while the dialog is still showing.
                onItemClick.invoke(true)
                dismiss()
            }
        })
        findViewById<TextView>(R.id.txtCancelProject).setOnCustomTouchViewScaleNotOther(object :
            OnCustomClickListener {
            override fun onCustomClick(v: View, event: MotionEvent) {
                dismiss()
            }

        })
    }
}
