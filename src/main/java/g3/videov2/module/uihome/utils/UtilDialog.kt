package g3.videov2.module.uihome.utils

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window

object UtilDialog {
    /**
     * Removes the title and makes the window behind the dialog's content transparent.
     */
    fun setBackGroundTras(dialog: Dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
