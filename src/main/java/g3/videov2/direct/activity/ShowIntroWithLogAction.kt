/*
 * Same intro call as ShowIntroAction, preceded by a debug log under the tag
 * checkLoadOpenAdsAndInter.
 */
package g3.videov2.direct.activity

import android.util.Log
import g3.moduleadsmanager.AdsManager

class ShowIntroWithLogAction(private val activity: DirectUiHomeActivity) : () -> Unit {
    override fun invoke() {
        Log.d("checkLoadOpenAdsAndInter", "1-2")
        activity.showIntro(AdsManager.getInstance()!!.isInterstitialLoaded(), true)
    }
}
