/*
 * Hosts the library's GIF picker and routes each GIF action to its own screen. onCreate first
 * copies the stored image limit from the Hawk setting into UIHomeConstantUtil. It then registers a
 * listener whose callbacks each launch an activity with the chosen path as an extra. Only the edit
 * action is launched for a result, with request code 100. onActivityResult then takes the returned
 * frame list and either opens the editor behind a timed interstitial or hands the list back to
 * this activity's caller.
 */
package g3.videov2.direct.activity.gif

import android.content.Intent
import android.os.Bundle

import com.orhanobut.hawk.Hawk

import g3.gifphoto.view.activity.gif.G3GifModuleListPhotovideogifGifActivity
import g3.gifphoto.view.activity.gif.G3GifModuleListPhotovideogifGifToPhotoActivity
import g3.gifphoto.view.appinterface.G3GifModuleListPhotovideogifOnListenerGifInterface
import g3.gifphoto.view.apputils.UIHomeConstantUtil
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.activity.MainEditorActivity
import g3.videov2.direct.activity.tool.DirectCompressGifActivity
import g3.videov2.direct.activity.tool.DirectCropGifActivity
import g3.videov2.module.uihome.entities.SettingModel

class PickGifActivity : G3GifModuleListPhotovideogifGifActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to a new SettingModel built from this activity when nothing is stored under
        // HAWK_SETTING, so hawkSetting is never absent.
        val hawkSetting: SettingModel = Hawk.get("HAWK_SETTING", SettingModel(this))
        // The limit is written to a shared field, so it applies to any later reader of
        // UIHomeConstantUtil.maxSizeImage, not only this screen.
        UIHomeConstantUtil.maxSizeImage = hawkSetting.mTotalImage
        this.setOnListener(object : G3GifModuleListPhotovideogifOnListenerGifInterface {
            // Launched with startActivity, so no result comes back here;
            // DirectSaveGifToVideoActivity handles its own save and finishes itself.
            override fun onClickGifToVideo(pathGif: String) {
                val intentEditGif =
                    Intent(this@PickGifActivity, DirectSaveGifToVideoActivity::class.java)
                intentEditGif.putExtra("PATH_GIF_TO_VIDEO", pathGif)
                this@PickGifActivity.startActivity(intentEditGif)
            }

            override fun onClickGifToImage(path: String) {
                val intentEditGif = Intent(
                    this@PickGifActivity,
                    DirectSaveGifToImageActivity::class.java
                )
                intentEditGif.putExtra("path_gif", path)
                intentEditGif.putExtra(
                    "CONSTANT_IMAGE_MANAGER",
                    4
                )
                this@PickGifActivity.startActivity(intentEditGif)
            }

            // The only action started for a result; request code 100 must match the check in
            // onActivityResult, or the returned frames are ignored.
            override fun onClickEditGif(path: String) {
                val intent = Intent(
                    this@PickGifActivity,
                    G3GifModuleListPhotovideogifGifToPhotoActivity::class.java
                )
                intent.putExtra("path_edit_gif", path)
                intent.putExtra(
                    "CONSTANT_IMAGE_MANAGER",
                    8
                )
                this@PickGifActivity.startActivityForResult(intent, 100)
            }

            // Crop and compress both pass the path under the INTENT_VIDEO_PATH key, unlike the GIF
            // conversion screens, which each use their own key.
            override fun onClickCropGif(path: String) {
                val intentEditGif =
                    Intent(this@PickGifActivity, DirectCropGifActivity::class.java)
                intentEditGif.putExtra("INTENT_VIDEO_PATH", path)
                this@PickGifActivity.startActivity(intentEditGif)
            }

            override fun onClickCompressGif(path: String) {
                val intentEditGif =
                    Intent(this@PickGifActivity, DirectCompressGifActivity::class.java)
                intentEditGif.putExtra("INTENT_VIDEO_PATH", path)
                this@PickGifActivity.startActivity(intentEditGif)
            }

            // Left empty, so choosing this action in the picker has no effect here.
            override fun onClickEditGifManager(path: String) {
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled edit, or any other request code, falls through with no action.
        if (resultCode == RESULT_OK && requestCode == 100) {

            // A missing extra and an empty list are both ignored, so the editor never opens with
            // zero frames.
            val list = data?.getStringArrayListExtra("INTENT_EDIT_IMAGE_VALUE")
            if (list != null) {
                if (list.isEmpty()) return
                // Without an edit-gif marker the frames open in the editor, otherwise they go back to the caller
                if (intent.getStringExtra("INTENT_EDIT_IMAGE_EDIT_GIF")
                        .isNullOrEmpty()
                ) {
                    // The editor opens inside the interstitial callback with the time30s setting,
                    // so navigation waits for the ad step; the two empty strings fill the editor's
                    // remaining parameters.
                    InstanceConnectLibWithAds.showInterstitialWithTime({
                        MainEditorActivity.startActivityMainEditor(this@PickGifActivity, list, "", "")
                    }, InstanceConnectLibWithAds.time30s)

                } else {
                    val intent = Intent()
                    this@PickGifActivity.setResult(RESULT_OK, intent)
                    // The frame list goes back under the same INTENT_EDIT_IMAGE_VALUE key it
                    // arrived with.
                    intent.putStringArrayListExtra("INTENT_EDIT_IMAGE_VALUE", list)
                    this@PickGifActivity.finish()
                    this@PickGifActivity.finish()
                }
            }
        }
    }
}
