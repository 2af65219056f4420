/*
 * Extends the screen-recorder screen so that a successful recording is passed straight to the GIF
 * conversion screen, which then closes this one. The recorder callback is registered before the
 * base onCreate runs. After that, a native ad is loaded into the recorder layout, and
 * SplashActivity is given to the base class as its home class. Recording failures are ignored.
 */
package g3.videov2.direct.activity.tool

import android.content.Intent
import android.os.Bundle
import g3.bip.screenrecordermodule.ui.ScreenRecorderActivity
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.R
import g3.videoeditor.activity.SplashActivity
import g3.videov2.module.toolsvideo.utils.ToolsVideoConstant
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class DirectRecordScreenActivity : ScreenRecorderActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered ahead of super.onCreate, so the callback is already set when the base setup
        // runs.
        setCallback(object : IScreenRecorderCallback {
            override fun onSuccess(pathVideo: String) {
                //Callback
                nextToCreateGif(pathVideo)
            }

            override fun onFail(error: String) {}
        })
        super.onCreate(savedInstanceState)
        // Small devices get native50dp and others get nativeSmall.
        if (ToolsVideoUtils.isSmallDevice()) {
            InstanceConnectLibWithAds.loadAdsNative(
                findViewById(R.id.screenRecorderVideoLayoutAds),
                InstanceConnectLibWithAds.native50dp
            )
        } else {
            InstanceConnectLibWithAds.loadAdsNative(
                findViewById(R.id.screenRecorderVideoLayoutAds),
                InstanceConnectLibWithAds.nativeSmall
            )
        }
        val className = SplashActivity::class.java.name
        setClassHome(className)
    }

    /**
     * Sends the path under INTENT_VIDEO_PATH to DirectConvertVideoToGifActivity, then finishes
     * this screen right after launching it.
     */
    private fun nextToCreateGif(pathVideo: String) {
        val intent = Intent(this, DirectConvertVideoToGifActivity::class.java)
        intent.putExtra("INTENT_VIDEO_PATH", pathVideo)
        startActivityForResult(intent, ToolsVideoConstant.REQUEST_TOOL_VIDEO)
        finish()
    }
}
