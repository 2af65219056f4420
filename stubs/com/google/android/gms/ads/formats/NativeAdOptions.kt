/* Stand-in for Google Mobile Ads' formats.NativeAdOptions. */
package com.google.android.gms.ads.formats

/**
 * Holds only the AdChoices placement, unlike the SDK's builder, which also takes image and video
 * options.
 */
class NativeAdOptions private constructor(val adChoicesPlacement: Int) {
    class Builder {
        private var adChoicesPlacement = 1
        fun setAdChoicesPlacement(adChoicesPlacement: Int) = apply { this.adChoicesPlacement = adChoicesPlacement }
        fun build() = NativeAdOptions(adChoicesPlacement)
    }
}
