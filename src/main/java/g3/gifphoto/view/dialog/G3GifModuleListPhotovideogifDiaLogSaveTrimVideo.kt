/*
 * Shows a full-screen processing dialog that can't be cancelled, over a transparent window
 * background, with a percentage label that showDialog sets to 0% and updateTextProgress rewrites.
 */
package g3.gifphoto.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView
import g3.gifphoto.modulelistphotovideogif.R

class G3GifModuleListPhotovideogifDiaLogSaveTrimVideo(context: Context) :
    Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.g3_gif_module_listvideogif_dialog_processing)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
    }

    fun showDialog() {
        show()
        // The label lookup must come after show(), which runs onCreate and sets the layout on
        // first display.
        findViewById<TextView>(R.id.g3DiaLogprocessingTvLoading).setText("${0}%")
    }

    /**
     * Call only after showDialog, because before that the layout is unset and the label lookup
     * finds nothing.
     */
    fun updateTextProgress(per: Int) {
        findViewById<TextView>(R.id.g3DiaLogprocessingTvLoading).setText("${per}%")
    }
}
