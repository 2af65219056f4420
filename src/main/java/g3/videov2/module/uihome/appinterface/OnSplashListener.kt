/*
 * Declares two required splash callbacks: rating, and moving on with an open-ads flag.
 */
package g3.videov2.module.uihome.appinterface

interface OnSplashListener {
    fun onRateNow()
    fun onNextActivity(isShowOpenAds: Boolean)
}
