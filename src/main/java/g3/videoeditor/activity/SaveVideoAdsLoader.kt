/*
 * Loads a large native ad into whatever layout the render pipeline gives to this listener.
 */
package g3.videoeditor.activity

import android.widget.LinearLayout

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.R
import g3.videov2.module.toolsvideo.appinterface.OnLoadAdsInRenderListener

internal class SaveVideoAdsLoader : OnLoadAdsInRenderListener {
    override fun onLoadAds(view: LinearLayout) {
        // Uses the large native layout and the library's shared nativeLager object.
        InstanceConnectLibWithAds.loadAdsNative(
            R.layout.admob_native_ad_lager_layout, view, InstanceConnectLibWithAds.nativeLager
        )
    }
}
