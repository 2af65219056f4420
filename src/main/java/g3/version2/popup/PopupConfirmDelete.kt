/*
 * Confirmation popup built on BaseUI that shows a caller-chosen string resource as its message.
 * The caller sets idMessage before show, which fills the text and then displays the popup;
 * apply-for-all hides it.
 */
package g3.version2.popup

import android.widget.FrameLayout
import android.widget.TextView

import g3.version2.BaseUI
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

class PopupConfirmDelete(private val mainEditorActivity: MainEditorActivity?, private val layoutParent: FrameLayout?, private val idTitle: Int, private val idLayout: Int) : BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout) {
    override fun onCreate() { }

    /**
     * -1 means no message is set, and fillData then leaves the text untouched.
     */
    var idMessage = -1
    var txtMessage: TextView? = null

    override fun show() {
        fillData()
        super.show()
    }

    override fun onApplyForAll() {
        super.onApplyForAll()
        hide()
    }

    val tag = "PopupStickerDelete"
    override fun fillData() {
        if (idMessage == -1)
            return
        txtMessage = layout?.findViewById<TextView>(R.id.txtMessage)
        txtMessage?.post {
            if (txtMessage != null)
                txtMessage!!.text = mainEditorActivity?.getString(idMessage)
        }
    }


}
