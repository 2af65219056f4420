/* Stand-in for Google Mobile Ads (play-services-ads, not usable here: see libraries.md H). */
package com.google.android.gms.ads

/**
 * The library's AdListener also has onAdOpened, onAdClosed and onAdImpression.
 */
abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
    open fun onAdClicked() {}
}

open class AdError(val code: Int, val message: String, val domain: String, val cause: AdError?) {
    override fun toString() = "AdError(code=$code, message=$message, domain=$domain)"
}

class ResponseInfo

class LoadAdError(code: Int, message: String, domain: String, cause: AdError?, val responseInfo: ResponseInfo?) :
    AdError(code, message, domain, cause)

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
