/*
 * Adds ads and a result hand-off to the inherited video adjustment screen. The base onCreate runs
 * first, and then a native ad is loaded into its ad container. Next, the output path is set to a
 * timestamped mp4 in the gallery folder. Finally, a listener is installed that waits for the
 * FFmpeg job to report success, shows an interstitial, and then returns the output path to the
 * caller as an OK result before closing.
 */
package g3.videov2.direct.activity.tool

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.filtergpuv.activity.AdjustmentVideoActivity
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class DirectAdjustmentVideoActivity : AdjustmentVideoActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Smaller devices get the 50dp native ad format and all others get the small native
        // format.
        if (ToolsVideoUtils.isSmallDevice()) {
            InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.filterVideoLayoutAds), InstanceConnectLibWithAds.native50dp)
        } else {
            InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.filterVideoLayoutAds), InstanceConnectLibWithAds.nativeSmall)
        }

        mPathOut =
            ConfigCameraG.fullPathFolderGalleryApp + "/Direct_Adjustment_" + System.currentTimeMillis() + ".mp4"
        mOnSuccessFFMPEGListener = object : OnSuccessFFMPEGListener {
            override fun onSuccessFFMPEG(pathOut: String) {
                runOnUiThread {
                    InstanceConnectLibWithAds.showInterstitial {
                        val intent = Intent()
                        setResult(Activity.RESULT_OK, intent)
                        intent.putExtra("INTENT_SUCCESS_VIDEO_PATH", pathOut)
                        finish()
                    }
                }
            }
        }
    }
}
