/*
 * Extends the GIF compression screen with ads and a completion hand-off. After the base onCreate,
 * a native ad goes into the layout's ad container, and the output is set to a timestamped gif in
 * the photo gallery folder. On FFmpeg success an interstitial is shown, after which the save-done
 * screen opens with the result path and this screen finishes instead of returning a result.
 */
package g3.videov2.direct.activity.tool

import android.os.Bundle
import android.widget.LinearLayout
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videoeditor.activity.DirectSaveDoneActivity
import g3.videov2.module.toolsvideo.activity.CompressGifActivity
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class DirectCompressGifActivity : CompressGifActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ad container looked up here is cropVideoLayoutAds, the same id the crop GIF screen
        // uses.
        if (ToolsVideoUtils.isSmallDevice()) {
            InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.cropVideoLayoutAds), InstanceConnectLibWithAds.native50dp)
        } else {
            InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.cropVideoLayoutAds), InstanceConnectLibWithAds.nativeSmall)
        }

        mPathOut =
            ConfigCameraG.fullPathFolderGalleryAppPhoto + "/Direct_Compress_Gif_" + System.currentTimeMillis() + ".gif"
        mOnSuccessFFMPEGListener = object : OnSuccessFFMPEGListener {
            override fun onSuccessFFMPEG(pathOut: String) {
                runOnUiThread {
                    InstanceConnectLibWithAds.showInterstitial {
                        DirectSaveDoneActivity.startActivitySaveDoneFromMenu(this@DirectCompressGifActivity, pathOut)
                        finish()
                    }
                }
            }
        }
    }
}
