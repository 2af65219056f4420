/*
 * Full-screen dialog that asks whether to archive a project, then switches in place to a progress
 * view. Yes swaps the question layout for the progress layout and runs yesVideoListener, after
 * which the caller drives updateProgress. No runs noVideoListener without closing. An ad view
 * supplied by setAds is moved into the dialog on show and handed back through onViewAds on
 * dismiss.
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
import g3.videov2.module.uihome.dialog.archiveprogressbar.ProgressBar

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.UtilDialog

class PopupArchiveProject(
    private val activity: Activity,
    private val yesVideoListener: () -> Unit,
    private val noVideoListener: () -> Unit,
    private val onViewAds: (onViewAds: View) -> Unit
) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), OnCustomClickListener {

    val tag = "PopupBackMainEditor"
    private var viewAds: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)
        setContentView(R.layout.popup_archive_project)
        // Tapping the root layout closes the dialog, which also hands the ad view back.
        findViewById<RelativeLayout>(R.id.rootPopupArchiveEditor).setOnClickListener { dismiss() }

        val btnNo = findViewById<TextView>(R.id.archiveBtnNo)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnNo, object : OnCustomClickListener {

            override fun OnCustomClick(v: View?, touch: MotionEvent?) {
                // No does not dismiss the dialog here.
                noVideoListener.invoke()
            }
        })

        val btnYes = findViewById<TextView>(R.id.archiveBtnYes)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnYes, object : OnCustomClickListener {
            override fun OnCustomClick(v: View?, touch: MotionEvent?) {
                // Switched before the callback, so progress updates it triggers land on a visible
                // bar.
                findViewById<LinearLayout>(R.id.archiveLayoutAsk).visibility = View.GONE
                findViewById<LinearLayout>(R.id.archiveLayoutProgress).visibility = View.VISIBLE
                yesVideoListener.invoke()
            }
        })
    }

    fun setAds(llAds: View) {
        this.viewAds = llAds
    }

    fun showAdsView() {
        viewAds?.let {
            (findViewById<LinearLayout>(R.id.llAdsArchive) as ViewGroup).apply {
                if (childCount > 0) removeAllViews()
            }

            // A View can have only one parent, and addView throws if it is still attached
            // elsewhere, so it is detached first.
            it.parent?.let { parent ->
                (parent as ViewGroup).removeView(it)
            }

            findViewById<LinearLayout>(R.id.llAdsArchive).addView(it)
            findViewById<LinearLayout>(R.id.llAdsArchive).visibility = View.VISIBLE
        }
    }

    /**
     * Needs the layout inflated by onCreate, which Dialog runs on the first show, so call it only
     * after show.
     */
    fun updateProgress(progress: Int) {
        findViewById<ProgressBar>(R.id.archiveProgress).setPercentage(progress)
        findViewById<TextView>(R.id.tvSaveProjectProgress).text = "$progress %"
    }

    override fun show() {
        // super.show runs onCreate on first use, so the findViewById calls below must come after
        // it; resetting to the question layout undoes a progress state left by an earlier Yes.
        super.show()
        findViewById<LinearLayout>(R.id.archiveLayoutAsk).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.archiveLayoutProgress).visibility = View.GONE
        showAdsView()
    }

    override fun OnCustomClick(v: View?, touch: MotionEvent?) {
        when (v!!.id) {
            R.id.btnCancelPopupBackMainEditor -> dismiss()
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Emptied before handing the view back, so it has no parent and can be attached elsewhere.
        viewAds?.let {
            findViewById<LinearLayout>(R.id.llAdsArchive)?.removeAllViews()
            onViewAds.invoke(it)
        }
    }
}
