/*
 * Single callback, onLoadAds, receiving a LinearLayout to work with.
 */
package g3.videov2.module.toolsvideo.appinterface

import android.widget.LinearLayout

interface OnLoadAdsInRenderListener {
    fun onLoadAds(view: LinearLayout)
}
