/*
 * Extends the base merge-video screen by placing a native ad, setting the gallery output path for
 * the merged file, and installing a success listener. No temp path is assigned in this subclass.
 * Once the FFMPEG merge succeeds, the listener switches to the UI thread and shows an
 * interstitial. From the interstitial's callback it returns the merged video's path as RESULT_OK
 * and finishes.
 */
package g3.videov2.direct.activity.tool

import android.content.Intent
import android.os.Bundle
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videov2.module.toolsvideo.activity.MergeVideoActivity
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class DirectMergeVideoActivity : MergeVideoActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ad goes into mergeLayoutAds: native50dp on small devices, otherwise nativeSmall.
        if (ToolsVideoUtils.isSmallDevice()) {
            InstanceConnectLibWithAds.loadAdsNative(
                findViewById(R.id.mergeLayoutAds),
                InstanceConnectLibWithAds.native50dp
            )
        } else {
            InstanceConnectLibWithAds.loadAdsNative(
                findViewById(R.id.mergeLayoutAds),
                InstanceConnectLibWithAds.nativeSmall
            )
        }
        //Set file path
        mPathOut =
            ConfigCameraG.fullPathFolderGalleryApp + "/Direct_Merge_" + System.currentTimeMillis() + ".mp4"
        //Callback
        mOnSuccessFFMPEGListener = object : OnSuccessFFMPEGListener {
            override fun onSuccessFFMPEG(pathOut: String) {
                runOnUiThread {
                    // The path reaches the caller under INTENT_SUCCESS_VIDEO_PATH only after this
                    // lambda runs.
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
