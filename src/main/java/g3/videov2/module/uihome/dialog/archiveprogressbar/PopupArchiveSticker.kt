package g3.videov2.module.uihome.dialog.archiveprogressbar

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.utils.UtilDialog

/**
 * A full-screen dialog that shows an archive progress layout and can host an ad view passed in
 * from outside.
 */
class PopupArchiveSticker(private val activity: Activity)
    : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    /**
     * When this is null, no ad is shown and dismissing the dialog leaves the ad container
     * untouched.
     */
    private var viewAds: View? = null
    val tag = "PopupBackMainEditor"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setCancelable(true)

        setContentView(R.layout.popup_archive_sticker)

        findViewById<RelativeLayout>(R.id.rootPopupArchiveEditor).setOnClickListener {
            dismiss()
        }
    }


    /***************************************
     *  PUBLIC
     ***************************************/

    fun setAds(llAds: View)
    {
        // This only stores the reference; the view is attached to the dialog later, in
        // showAdsView.
        this.viewAds = llAds
    }

    fun showAdsView()
    {
        if (viewAds != null)
        {
            val llAdsArchive = findViewById<LinearLayout>(R.id.llAdsArchive)
            // This clears the container so that it holds only the current ad.
            if (llAdsArchive.childCount > 0)
            {
                llAdsArchive.removeAllViews()
            }
            // A view can only have one parent, so detach it before re-adding
            if (viewAds?.parent != null)
                (viewAds?.parent as ViewGroup).removeView(viewAds)

            findViewById<LinearLayout>(R.id.llAdsArchive).addView(viewAds)
            findViewById<LinearLayout>(R.id.llAdsArchive).visibility = View.VISIBLE
        }
    }

    override fun show() {
        // The content view is set in onCreate, which runs during the first show, so the lookups
        // below must come after super.show().
        super.show()

        findViewById<LinearLayout>(R.id.archiveLayoutProgress).visibility = View.VISIBLE

        showAdsView()
    }

    override fun dismiss() {
        super.dismiss()
        if (viewAds != null)
        {
            val llAdsArchive = findViewById<LinearLayout>(R.id.llAdsArchive)
            // Removing the ad from this container frees it from its parent, so the same view can
            // be attached somewhere else.
            llAdsArchive?.removeAllViews()
        }
    }

}
