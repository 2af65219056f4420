/*
 * Subclasses the video-to-GIF screen to turn split frames into a photo list. When the base reports
 * a folder of frames, the listener collects and sorts the file paths. If the launching intent
 * carries no INTENT_VIDEO_PATH_ADD_EDIT, it opens the main editor with them after an interstitial.
 * Otherwise it returns them to the caller under KEY_SELECT_TO_VIDEO without an ad. setTimeMaxTrim
 * fixes the trim limit for this screen.
 */
package g3.videov2.direct.activity.tool

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videov2.module.toolsvideo.activity.VideoToGifActivity
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils
import java.io.File

class DirectVideoToGifActivity : VideoToGifActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (ToolsVideoUtils.isSmallDevice()){
            InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.trimmerLayoutAds), InstanceConnectLibWithAds.native50dp)
        }else{
            InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.trimmerLayoutAds), InstanceConnectLibWithAds.nativeSmall)
        }

        mOnSuccessFFMPEGListener = object : OnSuccessFFMPEGListener{

            override fun onSuccessFFMPEG(pathOut: String) {

            }

            override fun onSuccessSplitPhoto(pathFolderOut: String) {

                runOnUiThread {

                    val listPhoto = ArrayList<String>()
                    // listFiles returns null when the path is not a readable directory, so the
                    // null check below prevents a crash.
                    val listAllFile = File(pathFolderOut).listFiles()

                    if (listAllFile != null && listAllFile.size != 0){
                        for (file in listAllFile){
                            listPhoto.add(file.absolutePath)
                        }
                    }

                    // If the folder is missing or empty, nothing is started or returned, and the
                    // screen stays open.
                    if (listPhoto.isNotEmpty()){
                        // Paths are sorted as plain strings, character by character, so a_10 comes
                        // before a_2 unless the numbers are zero-padded.
                        listPhoto.sort()
                        // This reads the intent that launched the activity; the local val intent
                        // below is a different object that shadows it.
                        val stringPathVideoIntent = intent.getStringExtra("INTENT_VIDEO_PATH_ADD_EDIT")
                        if (stringPathVideoIntent == null || stringPathVideoIntent.isEmpty()){

                            InstanceConnectLibWithAds.showInterstitial {
                                // The editor is started with the frame list and two empty strings,
                                // and this screen is closed only after the interstitial callback
                                // runs.
                                MainEditorActivity.startActivityMainEditor(this@DirectVideoToGifActivity, listPhoto, "", "")
                                finish()
                            }

                        }else{
                            // In the add-edit case, the list goes straight back to the caller with
                            // no interstitial.
                            val intent = Intent()
                            setResult(RESULT_OK, intent)
                            intent.putStringArrayListExtra("KEY_SELECT_TO_VIDEO", listPhoto)
                            finish()
                        }
                    }
                }
            }
        }
    }

    /**
     * Overrides the base hook so that this screen always uses a trim limit of 5, whatever the base
     * class would set.
     */
    override fun setTimeMaxTrim() {
        maxTimeTrim = 5
    }
}
