/*
 * Extends the library's GIF-to-photo screen to react once the extracted frames are saved. After
 * the base onCreate runs, it installs a save listener. Each saved path goes to the media scanner
 * with a no-op completion callback. Then an interstitial is shown whose callback opens the
 * save-done screen with the whole path list and closes this activity.
 */
package g3.videov2.direct.activity.gif

import android.os.Bundle

import g3.gifphoto.view.activity.gif.G3GifModuleListPhotovideogifGifToPhotoActivity
import g3.gifphoto.view.appinterface.G3ListPhotoOnListenerSaveGifToImage
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class DirectSaveGifToImageActivity : G3GifModuleListPhotovideogifGifToPhotoActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listener()
    }

    private fun listener() {
        mOnListenerSaveGifToImage = object : G3ListPhotoOnListenerSaveGifToImage {
            override fun onSelectSaveDone(path: ArrayList<String>) {
                // Make the saved frames visible in the media store
                for (x in path) {
                    ToolsVideoUtils.scanFileMedia(this@DirectSaveGifToImageActivity, x, ScanDoneAction)
                }
                // runOnUiThread makes the ad call run on the main thread, whichever thread
                // delivers onSelectSaveDone.
                runOnUiThread {
                    InstanceConnectLibWithAds.showInterstitial(
                        SaveDoneInterstitialAction(
                            this@DirectSaveGifToImageActivity,
                            path
                        )
                    )
                }
            }
        }
    }
}
