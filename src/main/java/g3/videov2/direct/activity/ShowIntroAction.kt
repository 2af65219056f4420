/*
 * Shows the intro, passing the interstitial-loaded state and true as its arguments.
 */
package g3.videov2.direct.activity

import g3.moduleadsmanager.AdsManager

class ShowIntroAction(private val activity: DirectUiHomeActivity) : () -> Unit {
    override fun invoke() {
        activity.showIntro(AdsManager.getInstance()!!.isInterstitialLoaded(), true)
    }
}
