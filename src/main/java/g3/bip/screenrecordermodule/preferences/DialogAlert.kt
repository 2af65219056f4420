/*
 * Shows a full-screen, cancelable dialog with a title and a message, closed by its cancel button
 * or by a tap on the root view. setTitleDialog and setMessageDialog only store text, which
 * onCreate copies into the views on the first show. Calls made after that first show do not change
 * what is displayed.
 */
package g3.bip.screenrecordermodule.preferences

import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import g3.bip.screenrecordermodule.R

class DialogAlert(mActivity: AppCompatActivity) :
    Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
    /**
     * Both title and message default to empty strings, so a dialog shown without the setters
     * displays blank text.
     */
    private var title: String = ""
    private var message: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundTrans()
        setContentView(R.layout.layout_error_screen_record)
        listener()
        findViewById<TextView?>(R.id.titleDialog)?.text = this.title
        findViewById<TextView?>(R.id.tvMessageDialog)?.text = this.message
    }

    fun setTitleDialog(title: String) {
        this.title = title
    }

    fun setMessageDialog(message: String) {
        this.message = message
    }

    /**
     * The window feature request must come before setContentView, which is why onCreate calls this
     * first.
     */
    private fun setBackgroundTrans() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = window
        window?.setBackgroundDrawableResource(R.drawable.mylibsutil_bg_null)
        setCancelable(true)
    }

    /**
     * The first show triggers onCreate, which applies the stored title and message.
     */
    fun showDialog() {
        this.show()
    }

    /**
     * Both paths only dismiss; no result or callback is reported.
     */
    private fun listener() {
        findViewById<TextView?>(R.id.btnCancelDialog)?.setOnClickListener { dismiss() }
        findViewById<RelativeLayout?>(R.id.rootViewDialog)?.setOnClickListener {
            dismiss()
        }
    }
}
