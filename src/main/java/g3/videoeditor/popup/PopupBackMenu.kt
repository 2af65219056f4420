/*
 * Shows a full-screen exit dialog that can also hold an ad view supplied by the caller. Taps on
 * the root layout or on No only dismiss it, while Yes also finishes the activity and exits the
 * process. showAds places the ad in llAdsBackHome, and dismiss detaches it and hands it back
 * through onViewAds.
 */
package g3.videoeditor.popup

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import g3.videoeditor.R

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.UtilDialog

class PopupBackMenu(
    private val activity: Activity,
    private val onViewAds: (View) -> Unit
) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), OnCustomClickListener {

    private var viewAds: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_back_menu)

        findViewById<LinearLayout>(R.id.rootPopupBackMenu).setOnClickListener {
            dismiss()
        }

        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(findViewById<TextView>(R.id.btnNoPopupBackMenu), this)
        UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(findViewById<TextView>(R.id.btnYesPopupBackMenu), this)
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v!!.id) {
            videotogif.gifconverter.R.id.btnNoPopupBackMenu -> {
                dismiss()
            }
            videotogif.gifconverter.R.id.btnYesPopupBackMenu -> {
                dismiss()
                activity.finish()
                System.exit(0)
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
        // The container is emptied before onViewAds runs because a View can have only one parent,
        // so the caller can attach the returned view elsewhere. Back presses also end up here,
        // since the dialog is cancelable.
        viewAds?.let {
            findViewById<LinearLayout>(R.id.llAdsBackHome)?.removeAllViews()
            onViewAds.invoke(it)
        }
    }

    fun showAds(viewAds: View) {
        this.viewAds = viewAds
        // Needs onCreate to have run first, since llAdsBackHome exists only after setContentView;
        // the empty check stops a second call from adding the view twice.
        if (findViewById<LinearLayout>(R.id.llAdsBackHome).childCount == 0) {
            findViewById<LinearLayout>(R.id.llAdsBackHome)!!.addView(viewAds)
        }
    }
}
