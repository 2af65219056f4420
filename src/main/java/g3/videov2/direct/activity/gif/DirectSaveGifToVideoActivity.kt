/*
 * Extends the library's GIF-to-video screen so that, once the video is saved, an interstitial is
 * shown on the UI thread. Its callback opens the save-done screen for the saved path and finishes
 * this activity. The listener is assigned in onCreate after the base setup.
 */
package g3.videov2.direct.activity.gif

import android.os.Bundle

import g3.gifphoto.view.activity.G3GifModuleListPhotovideogifListPhotoGiftoVideoActivity
import g3.gifphoto.view.appinterface.G3ListPhotoOnListenerSaveGifToVideo
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds

class DirectSaveGifToVideoActivity : G3GifModuleListPhotovideogifListPhotoGiftoVideoActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        listener()
    }

    private fun listener() {
        onListenerSaveGifToVideo = object : G3ListPhotoOnListenerSaveGifToVideo {
            override fun onSelectSaveDone(path: String) {
                runOnUiThread {
                    InstanceConnectLibWithAds.showInterstitial(SaveDoneMenuAction(this@DirectSaveGifToVideoActivity, path))
                }

            }
        }

    }
}
