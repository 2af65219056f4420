/* Stand-in for the ads manager module's AdMobID: the app's AdMob unit ids per format, in waterfall order. */
package g3.moduleadsmanager

import lib.admob.IdAdsModel

class AdMobID {
    var appId: String = ""
    var listIdNative = ArrayList<IdAdsModel>()
    var listIdVideo = ArrayList<IdAdsModel>()
    var listIdBanner = ArrayList<IdAdsModel>()
    var listIdInterstitial = ArrayList<IdAdsModel>()
    var listIdOpenAds = ArrayList<IdAdsModel>()
    var listIdRewardInterstitial = ArrayList<IdAdsModel>()

    fun setAppID(appID: String) {
        appId = appID
    }

    fun reset() {
        appId = ""
        listIdNative = ArrayList()
        listIdVideo = ArrayList()
        listIdBanner = ArrayList()
        listIdInterstitial = ArrayList()
        listIdOpenAds = ArrayList()
        listIdRewardInterstitial = ArrayList()
    }
}
