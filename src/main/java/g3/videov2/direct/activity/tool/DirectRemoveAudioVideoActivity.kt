/*
 * Extends the remove-audio screen with a native ad whose size depends on whether the device counts
 * as small. It also sets timestamped output and temp paths. Its save callback scans the output
 * into the media library, shows an interstitial, and then returns the output path to the caller.
 */
package g3.videov2.direct.activity.tool

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videov2.module.toolsvideo.activity.RemoveAudioVideoActivity
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class DirectRemoveAudioVideoActivity : RemoveAudioVideoActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (ToolsVideoUtils.isSmallDevice()) {
            InstanceConnectLibWithAds.loadAdsNative(
                findViewById<LinearLayout>(R.id.baseVideoLayoutAds),
                InstanceConnectLibWithAds.native50dp
            )
        } else {
            InstanceConnectLibWithAds.loadAdsNative(
                findViewById<LinearLayout>(R.id.baseVideoLayoutAds),
                InstanceConnectLibWithAds.nativeSmall
            )
        }
        // Each path reads currentTimeMillis separately, so the two names can differ by a
        // millisecond, and each run gets a new file name.
        mPathOut = ConfigCameraG.fullPathFolderGalleryApp + "/Video_RemoveAudio_" + System.currentTimeMillis() + ".mp4"
        mPathTemp = ConfigCameraG.fullPathFolderTemp + "/Video_RemoveAudio_" + System.currentTimeMillis() + ".mp4"
        callBack = (object : RemoveAudioVideoActivity.IRemoveAudioVideoInterface {
            override fun onSaveSuccess() {
                // The scan runs before the result is reported, so the file can show up in the
                // gallery. Its completion is then posted to the UI thread before the interstitial
                // and finish run.
                ToolsVideoUtils.scanFileMedia(this@DirectRemoveAudioVideoActivity, mPathOut) {
                    runOnUiThread {
                        InstanceConnectLibWithAds.showInterstitial {
                            val data = Intent()
                            // The same Intent object is passed to setResult, so the extra added
                            // after this call still reaches the caller when finish runs.
                            setResult(RESULT_OK, data)
                            data.putExtra("INTENT_SUCCESS_VIDEO_PATH", mPathOut)
                            finish()
                        }
                    }
                }
            }
        })
    }

    /**
     * Left empty, so the only ad requested by this class is the native ad in onCreate.
     */
    override fun loadAds() {
    }
}
