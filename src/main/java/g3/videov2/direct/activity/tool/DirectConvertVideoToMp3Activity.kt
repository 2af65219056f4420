/*
 * Adds an import mode, ads and a result to the video-to-MP3 converter. An intent flag, read after
 * the base onCreate, relabels the save button and decides whether an interstitial comes before the
 * result. The output is a timestamped mp3 in the music gallery folder. On FFmpeg success the path
 * is returned through finishActivityAndResult, with or without the ad.
 */
package g3.videov2.direct.activity.tool

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videov2.module.toolsvideo.activity.ConvertVideoToMp3Activity
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class DirectConvertVideoToMp3Activity : ConvertVideoToMp3Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is null when the intent has no extras, and false when extras exist without the key,
        // since getBoolean then falls back to false. For example, no extras gives null and skips
        // the ad, while extras lacking the key give false and show it.
        val isCallFromMainEditor = intent.extras?.getBoolean("CALL_FROM_MAIN_EDITOR", false)
        if (isCallFromMainEditor == true) {
            // The ?. call skips relabelling when titleButtonSave is null.
            titleButtonSave?.text = getString(R.string.tools_video_import)

            Log.d(
                "DirectConvertVideoToMp3Activity",
                "isCallFromMainEditor = $isCallFromMainEditor"
            )
        }

        if (ToolsVideoUtils.isSmallDevice()) {
            InstanceConnectLibWithAds.loadAdsNative(
                findViewById<LinearLayout>(R.id.convertVideoToMp3LayoutAds),
                InstanceConnectLibWithAds.native50dp
            )
        } else {
            InstanceConnectLibWithAds.loadAdsNative(
                findViewById<LinearLayout>(R.id.convertVideoToMp3LayoutAds),
                InstanceConnectLibWithAds.nativeSmall
            )
        }

        mPathOut =
            ConfigCameraG.fullPathFolderGalleryAppMusic + "/Direct_ConvertVideoToMp3_" + System.currentTimeMillis() + ".mp3"
        mOnSuccessFFMPEGListener = object : OnSuccessFFMPEGListener {
            override fun onSuccessFFMPEG(pathOut: String) {
                runOnUiThread {
                    // The interstitial is shown only when the extra was explicitly false
                    if (isCallFromMainEditor == false) {
                        InstanceConnectLibWithAds.showInterstitial {
                            finishActivityAndResult(pathOut)
                        }
                    } else {
                        finishActivityAndResult(pathOut)
                    }
                }
            }
        }
    }

    /**
     * Both success branches use this method. It returns RESULT_OK with the output path under
     * INTENT_SUCCESS_VIDEO_PATH and closes the screen.
     */
    fun finishActivityAndResult(pathOut: String) {
        val intent = Intent()
        setResult(Activity.RESULT_OK, intent)
        intent.putExtra("INTENT_SUCCESS_VIDEO_PATH", pathOut)
        finish()
    }
}
