/*
 * Adds ads and a completion hand-off to the GIF crop screen. After the base onCreate, a native ad
 * sized by device class fills the layout's ad container, and the output becomes a timestamped gif
 * in the photo gallery folder. On FFmpeg success the interstitial runs before the save-done screen
 * opens with the path and this screen finishes.
 */
package g3.videov2.direct.activity.tool

import android.os.Bundle
import android.widget.LinearLayout
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videoeditor.activity.DirectSaveDoneActivity
import g3.videov2.module.toolsvideo.activity.CropGifActivity
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class DirectCropGifActivity : CropGifActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (ToolsVideoUtils.isSmallDevice()) {
            InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.cropVideoLayoutAds), InstanceConnectLibWithAds.native50dp)
        } else {
            InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.cropVideoLayoutAds), InstanceConnectLibWithAds.nativeSmall)
        }

        mPathOut =
            ConfigCameraG.fullPathFolderGalleryAppPhoto + "/Direct_Crop_Gif_" + System.currentTimeMillis() + ".gif"
        mOnSuccessFFMPEGListener = object : OnSuccessFFMPEGListener {
            override fun onSuccessFFMPEG(pathOut: String) {
                runOnUiThread {
                    InstanceConnectLibWithAds.showInterstitial {
                        // this@DirectCropGifActivity names the activity, because a plain this
                        // inside the listener object would refer to the listener.
                        DirectSaveDoneActivity.startActivitySaveDoneFromMenu(this@DirectCropGifActivity, pathOut)
                        finish()
                    }
                }
            }
        }
    }
}
