/*
 * Stand-in for Google Mobile Ads' AdLoader. No ad network is reachable here: every request ends
 * in onAdFailedToLoad with ERROR_CODE_NO_FILL.
 */
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAd

class AdLoader private constructor(private val adUnitId: String, private val listener: AdListener?) {
    fun loadAd(request: AdRequest) {
        // Fails at once, during this call, and never calls the native-ad listener given to
        // Builder; the library reports its result asynchronously.
        listener?.onAdFailedToLoad(LoadAdError(ERROR_CODE_NO_FILL, "No fill for $adUnitId", "com.google.android.gms.ads", null, null))
    }

    class Builder(private val context: Context, private val adUnitId: String) {
        private var listener: AdListener? = null
        private var onNativeAdLoaded: NativeAd.OnNativeAdLoadedListener? = null
        private var options: NativeAdOptions? = null

        fun withAdListener(listener: AdListener) = apply { this.listener = listener }
        fun forNativeAd(onNativeAdLoaded: NativeAd.OnNativeAdLoadedListener) = apply { this.onNativeAdLoaded = onNativeAdLoaded }
        fun withNativeAdOptions(options: NativeAdOptions) = apply { this.options = options }
        fun build() = AdLoader(adUnitId, listener)
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}
