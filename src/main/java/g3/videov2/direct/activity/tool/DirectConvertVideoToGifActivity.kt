/*
 * Wraps the video-to-GIF converter with ads and a result for the caller. The base onCreate runs
 * first, so its layout exists for the ad container lookup. Then the output path is set and the
 * inherited success listener field is overwritten. When FFmpeg finishes, the interstitial runs,
 * and its callback puts the output path into the result intent under INTENT_SUCCESS_VIDEO_PATH and
 * closes the screen.
 */
package g3.videov2.direct.activity.tool

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videov2.module.toolsvideo.activity.ConvertVideoToGifActivity
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class DirectConvertVideoToGifActivity : ConvertVideoToGifActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (ToolsVideoUtils.isSmallDevice()) {
            InstanceConnectLibWithAds.loadAdsNative(
                findViewById<LinearLayout>(R.id.convertVideoToGifLayoutAds),
                InstanceConnectLibWithAds.native50dp
            )
        } else {
            InstanceConnectLibWithAds.loadAdsNative(
                findViewById<LinearLayout>(R.id.convertVideoToGifLayoutAds),
                InstanceConnectLibWithAds.nativeSmall
            )
        }

        // The millisecond timestamp gives each run's gif a name distinct from earlier runs.
        mPathOut =
            ConfigCameraG.fullPathFolderGalleryAppPhoto + "/Direct_ConvertGif_" + System.currentTimeMillis() + ".gif"
        mOnSuccessFFMPEGListener = object : OnSuccessFFMPEGListener {
            override fun onSuccessFFMPEG(pathOut: String) {
                // runOnUiThread moves the ad and finish calls onto the main thread, whichever
                // thread reports success.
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
