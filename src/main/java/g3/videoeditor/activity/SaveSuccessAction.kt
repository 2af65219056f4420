/*
 * Runs the save-success stage of the archive popup on the UI thread. A 2-second timer moves
 * progress from 80 toward 90. When it finishes, it moves a loaded ad view into the popup for
 * non-premium users. It then starts a 5-second timer that moves progress toward 100, dismisses the
 * popup and finishes the activity. Both timers are kept in activity fields, so each call cancels
 * earlier ones.
 */
package g3.videoeditor.activity

import android.os.CountDownTimer
import android.view.View
import android.widget.LinearLayout

import g3.moduleadsmanager.AdsManager
import g3.videoeditor.R

internal fun SaveSuccessAction(activity: MainEditorActivity) {
    activity.runOnUiThread {
        // Cancelling first stops a repeated call from running two timers against the same popup.
        activity.mTimerSaveSuccess?.cancel()
        activity.mTimerSaveSuccess = object : CountDownTimer(2000, 500) {
            override fun onTick(millisUntilFinished: Long) {
                // progress runs from 80 to 90 over this timer
                activity.mPopupArchiveProject?.updateProgress(((2000f - millisUntilFinished) / 2000f * 10).toInt() + 80)
            }

            override fun onFinish() {
                activity.runOnUiThread {
                    if (activity.findViewById<LinearLayout>(R.id.layoutAds) != null) {
                        if (!AdsManager.getInstance1().isPremium()) {
                            if (activity.findViewById<LinearLayout>(R.id.layoutAds).childCount > 0) {
                                // remove old ads-view
                                val adsView: View = activity.findViewById<LinearLayout>(R.id.layoutAds).getChildAt(0)
                                // A View can have only one parent, so it is detached here before
                                // the popup takes it.
                                activity.findViewById<LinearLayout>(R.id.layoutAds).removeAllViews()
                                // add to popup
                                activity.mPopupArchiveProject?.setAds(adsView)
                                activity.mPopupArchiveProject?.showAdsView()
                            }
                        }
                    }

                    // Count down, then dismiss the popup and finish the activity
                    activity.mTimerArchive?.cancel()
                    activity.mTimerArchive = object : CountDownTimer(5000, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            // With 2000 ms left, (5000-2000)/5000*10 gives 6, so progress shows
                            // 96.
                            activity.mPopupArchiveProject?.updateProgress(((5000f - millisUntilFinished) / 5000f * 10).toInt() + 90)
                        }

                        override fun onFinish() {
                            activity.mPopupArchiveProject?.dismiss()
                            activity.finish()
                        }
                    }
                    activity.mTimerArchive?.start()
                }
            }
        }
        activity.mTimerSaveSuccess?.start()
    }
}
