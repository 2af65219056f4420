/*
 * Subclasses the snapshot screen so that saved frames are scanned into the media store and
 * returned to the caller. After the base onCreate, it adds a native ad, points the output at the
 * photo gallery folder, and installs a callback. On success, every image path is scanned, an
 * interstitial is requested, and the whole list is returned under INTENT_SUCCESS_PHOTOS_PATH. On
 * failure, a toast is shown and the screen stays open.
 */
package g3.videov2.direct.activity.tool

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Toast
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videov2.module.toolsvideo.activity.SnapVideoActivity
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class DirectSnapVideoActivity : SnapVideoActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (ToolsVideoUtils.isSmallDevice()){
            InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.baseVideoLayoutAds), InstanceConnectLibWithAds.native50dp)
        }else{
            InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.baseVideoLayoutAds), InstanceConnectLibWithAds.nativeSmall)
        }

        // The output here is a folder path ending in a slash, not a timestamped file name.
        mPathOut = "${ConfigCameraG.fullPathFolderGalleryAppPhoto}/"

        callBack = object : SnapVideoActivity.ISnapVideoInterface{
            override fun onSaveSuccess(listPathImage: ArrayList<String>) {
                for (pathImage in listPathImage){
                    // Each scan gets an empty completion lambda, so returning the result does not
                    // wait for any scan to finish.
                    ToolsVideoUtils.scanFileMedia(this@DirectSnapVideoActivity, pathImage){}
                }

                runOnUiThread {
                    InstanceConnectLibWithAds.showInterstitial {
                        val intent = Intent()
                        setResult(RESULT_OK, intent)
                        // The same list that was scanned is passed back unchanged, in the order
                        // the base class supplied.
                        intent.putStringArrayListExtra("INTENT_SUCCESS_PHOTOS_PATH", listPathImage)
                        finish()
                    }
                }
            }

            // Failure sets no result and does not finish, so the user stays on this screen after
            // the long toast.
            override fun onSaveFailured(error: String) {
                Toast.makeText(this@DirectSnapVideoActivity, "Error: $error", Toast.LENGTH_LONG).show()
            }
        }
    }
}
