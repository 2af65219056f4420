/*
 * Subclasses the rotate-video screen and, after the base onCreate, adds a native ad, sets a
 * timestamped gallery output path, and installs its own success listener. On success, work moves
 * to the UI thread and an interstitial is requested. Its callback returns the rotated file's path
 * as the activity result and finishes the screen.
 */
package g3.videov2.direct.activity.tool

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videov2.module.toolsvideo.activity.RotateVideoActivity
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class DirectRotateVideoActivity : RotateVideoActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The ad size depends on the device check, but the container is the same in both branches.
        if (ToolsVideoUtils.isSmallDevice()){
            InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.rotateVideoLayoutAds), InstanceConnectLibWithAds.native50dp)
        }else{
            InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.rotateVideoLayoutAds), InstanceConnectLibWithAds.nativeSmall)
        }

        // Only the output path is replaced on this screen; unlike the reverse screen, no temp path
        // is set.
        mPathOut = "${ConfigCameraG.fullPathFolderGalleryApp}/Direct_Rotate_${System.currentTimeMillis()}.mp4"

        mOnSuccessFFMPEGListener = object : OnSuccessFFMPEGListener{
            override fun onSuccessFFMPEG(pathOut: String) {

                // runOnUiThread keeps the interstitial and finish on the main thread, whatever
                // thread the listener is called from.
                runOnUiThread {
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
