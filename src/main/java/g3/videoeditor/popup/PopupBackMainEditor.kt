/*
 * Full-screen dialog shown on leaving the editor, offering three choices: cancel, leave without
 * saving, or save. All three buttons route to this class's OnCustomClick, which dismisses first
 * and then runs the matching callback. An ad view given through setAds is moved into the dialog on
 * show and returned via onViewAds on dismiss.
 */
package g3.videoeditor.popup

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import g3.videoeditor.R

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.UtilDialog

class PopupBackMainEditor(
    private val activity: Activity,
    private val saveVideoListener: () -> Unit,
    private val noVideoListener: () -> Unit,
    private val onViewAds: (onViewAds: View) -> Unit
) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), OnCustomClickListener {

    val tag = "PopupBackMainEditor"
    private var viewAds: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_back_main_editor)
        // Tapping the root layout dismisses without running either callback.
        findViewById<RelativeLayout>(R.id.rootPopupBackMainEditor).setOnClickListener { dismiss() }

        val btnCancel = findViewById<TextView>(R.id.btnCancelPopupBackMainEditor)
        val btnNo = findViewById<TextView>(R.id.btnNoPopupBackMainEditor)
        val btnSave = findViewById<TextView>(R.id.btnSavePopupBackMainEditor)

        // The dialog itself is passed as the listener, so these clicks arrive at OnCustomClick
        // below.
        UtilLibAnimKotlin.setOnCustomTouchViewScale(btnCancel, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScale(btnNo, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScale(btnSave, this)
    }

    fun setAds(llAds: View) {
        this.viewAds = llAds
    }

    override fun show() {
        super.show()
        // The container is cleared and the ad view detached from any current parent before it is
        // added, since a View can have only one parent.
        viewAds?.let {
            (findViewById<LinearLayout>(R.id.llAdsBack) as ViewGroup).apply {
                if (childCount > 0) removeAllViews()
            }

            it.parent?.let { parent ->
                (parent as ViewGroup).removeView(it)
            }

            findViewById<LinearLayout>(R.id.llAdsBack).addView(it)
            findViewById<LinearLayout>(R.id.llAdsBack).visibility = View.VISIBLE
        }
    }

    override fun OnCustomClick(v: View?, touch: MotionEvent?) {
        // v!! throws if a click arrives with no view.
        when (v!!.id) {
            R.id.btnCancelPopupBackMainEditor -> dismiss()
            R.id.btnNoPopupBackMainEditor -> {
                // Dismissing first returns the ad view through onViewAds before the callback runs.
                dismiss()
                noVideoListener.invoke()
            }

            R.id.btnSavePopupBackMainEditor -> {
                dismiss()
                saveVideoListener.invoke()
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
        viewAds?.let {
            // Cleared here so the view has no parent when onViewAds receives it.
            findViewById<LinearLayout>(R.id.llAdsBack)?.removeAllViews()
            onViewAds.invoke(it)
        }
    }
}
