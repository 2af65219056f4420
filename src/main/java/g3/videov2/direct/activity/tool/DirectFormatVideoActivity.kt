/*
 * Extends the base format-conversion screen by placing a native ad, setting output and temp base
 * paths, and installing a success listener. The base onCreate must run before the ad view lookup.
 * When the FFMPEG job reports success, the listener goes to the UI thread and shows an
 * interstitial. Inside the interstitial's callback it hands the output path back as RESULT_OK and
 * finishes.
 */
package g3.videov2.direct.activity.tool

import android.content.Intent
import android.os.Bundle
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videov2.module.toolsvideo.activity.FormatVideoActivity
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class DirectFormatVideoActivity : FormatVideoActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // native50dp is used on small devices and nativeSmall everywhere else.
        if (ToolsVideoUtils.isSmallDevice()) {
            InstanceConnectLibWithAds.loadAdsNative(
                findViewById(R.id.formatVideoLayoutAds),
                InstanceConnectLibWithAds.native50dp
            )
        } else {
            InstanceConnectLibWithAds.loadAdsNative(
                findViewById(R.id.formatVideoLayoutAds),
                InstanceConnectLibWithAds.nativeSmall
            )
        }
        //Set file path
        mPathOut =
            ConfigCameraG.fullPathFolderGalleryApp + "/Direct_Format_" + System.currentTimeMillis()
        // Unlike the other tools, these names get no extension here, so 1000 ms gives just
        // Direct_Format_1000.
        mPathTemp =
            ConfigCameraG.fullPathFolderTemp + "/Direct_Format_" + System.currentTimeMillis()
        //Callback
        mOnSuccessFFMPEGListener = object : OnSuccessFFMPEGListener {
            override fun onSuccessFFMPEG(pathOut: String) {
                runOnUiThread {
                    // The activity closes only from this interstitial callback, after the result
                    // intent is set.
                    InstanceConnectLibWithAds.showInterstitial {
                        val intent = Intent()
                        setResult(RESULT_OK, intent)
                        intent.putExtra("INTENT_SUCCESS_VIDEO_PATH", pathOut)
                        finish()
                    }
                }
            }
        }
    }
}
