/*
 * Stand-in for the module that connects the feature libraries to the app's ads. The app hands in
 * its ad actions with init(); until then a native request goes to onLoadNativeIsNull and an
 * interstitial request goes straight on to its next step.
 */
package g3.moduleconnectlibwithads

import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.LayoutRes

class InstanceConnectLibWithAds {
    companion object {
        const val nativeSmall = 0
        const val native180 = 1
        const val nativeLager = 2
        const val native50dp = 3
        const val nativeLagerItem = 6

        var time30s = 30000
        var time60s = 60000
        var time90s = 90000

        /** (custom layout id, container, ad size, container width px, with condition, loading layout id) */
        var onLoadNativeIsNull: ((Int?, LinearLayout, Int?, Int, Boolean, Int?) -> Unit)? = null
        private var loadNative: ((Int?, LinearLayout, Int?, Int, Boolean, Int?) -> Unit)? = null
        private var showInterstitial: ((() -> Unit, Int) -> Unit)? = null
        private var showVideo: ((() -> Unit, () -> Unit, FrameLayout) -> Unit)? = null
        private var isShowLoadingVideo: () -> Boolean = { false }

        fun init(
            loadNative: (Int?, LinearLayout, Int?, Int, Boolean, Int?) -> Unit,
            showInterstitial: (() -> Unit, Int) -> Unit,
            showVideo: (() -> Unit, () -> Unit, FrameLayout) -> Unit,
            isShowLoadingVideo: () -> Boolean,
            time30s: Int, time60s: Int, time90s: Int
        ) {
            this.loadNative = loadNative
            this.showInterstitial = showInterstitial
            this.showVideo = showVideo
            this.isShowLoadingVideo = isShowLoadingVideo
            this.time30s = time30s
            this.time60s = time60s
            this.time90s = time90s
        }

        private fun requestNative(layout: Int?, container: LinearLayout, size: Int, withCondition: Boolean) {
            (loadNative ?: onLoadNativeIsNull)?.invoke(layout, container, size, container.width, withCondition, null)
        }

        fun loadAdsNative(container: LinearLayout, size: Int) = requestNative(null, container, size, false)

        fun loadAdsNative(@LayoutRes layout: Int, container: LinearLayout, size: Int) = requestNative(layout, container, size, false)

        fun loadAdsNative(container: LinearLayout, size: Int, position: Int, withCondition: Boolean) =
            requestNative(null, container, size, withCondition)

        fun showInterstitial(onNext: () -> Unit) = showInterstitialWithTime(onNext, 0)

        /** timeCheckShow 0 shows with no time check. */
        fun showInterstitialWithTime(onNext: () -> Unit, timeCheckShow: Int) {
            showInterstitial?.invoke(onNext, timeCheckShow) ?: onNext()
        }

        fun showInterstitialWithTime(timeCheckShow: Int) = showInterstitialWithTime({}, timeCheckShow)
    }
}
