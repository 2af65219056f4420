/* Stand-in for the Facebook Audience Network wrapper module: holds its shared native ads manager. */
package g3.module.libfacebookads

class MyFacebookAds {
    companion object {
        var nativeAdsManager: Any? = null

        @JvmStatic
        fun resetInstance() {
            nativeAdsManager = null
        }
    }
}
