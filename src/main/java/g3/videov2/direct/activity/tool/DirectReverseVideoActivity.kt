/*
 * Subclasses the reverse-video screen and, after the base onCreate, adds a native ad, sets
 * timestamped output and temp paths, and swaps in its own success listener. When the listener
 * reports a finished path, work moves to the UI thread and an interstitial is requested. Its
 * callback hands the path back to the caller as the activity result and closes the screen.
 */
package g3.videov2.direct.activity.tool

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videov2.module.toolsvideo.activity.ReverseVideoActivity
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class DirectReverseVideoActivity : ReverseVideoActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Small devices get the 50dp native layout and others get the small one; both go into the
        // same container.
        if (ToolsVideoUtils.isSmallDevice()){
            InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.reverseVideoLayoutAds), InstanceConnectLibWithAds.native50dp)
        }else{
            InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.reverseVideoLayoutAds), InstanceConnectLibWithAds.nativeSmall)
        }

        // These are set after super.onCreate, so they replace any paths the base class set there.
        // The two currentTimeMillis calls are separate, so the two stamps can differ.
        mPathOut = "${ConfigCameraG.fullPathFolderGalleryApp}/Direct_Reverse_${System.currentTimeMillis()}.mp4"
        mPathTemp = "${ConfigCameraG.fullPathFolderTemp}/Direct_Reverse_${System.currentTimeMillis()}.mp4"

        mOnSuccessFFMPEGListener = object : OnSuccessFFMPEGListener{
            override fun onSuccessFFMPEG(pathOut: String) {

                runOnUiThread {

                    // The result is set and the screen closed only inside this callback, so the
                    // caller receives pathOut under INTENT_SUCCESS_VIDEO_PATH only when
                    // showInterstitial invokes it.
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
