package g3.videoeditor.activity

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds

/**
 * Asks the ads library for an interstitial, passing its time90s value.
 */
internal fun Show90sInterstitial() {
    InstanceConnectLibWithAds.showInterstitialWithTime(InstanceConnectLibWithAds.time90s)
}
