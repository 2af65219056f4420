package g3.videoeditor.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import g3.moduleadsmanager.AdsManager
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.version2.CustomTimelineVideo
import g3.version2.editor.EditorOverlay
import g3.version2.editor.ManagerEditor
import g3.version2.editor.PopupEditorAdjust
import g3.version2.editor.PopupEditorFilter
import g3.version2.effects.ManagerEffects
import g3.version2.frames.ManagerFrames
import g3.version2.music.ManagerMusic
import g3.version2.photos.changeposition.ImageChangePosition
import g3.version2.photos.cover.CoverManage
import g3.version2.popup.PopupCanvas
import g3.version2.sticker.ManagerSticker
import g3.version2.template.ManagerUiMainTemplate
import g3.version2.text.ManagerText
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videoeditor.customView.CameraGSurfaceView
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.popup.PopupBackMainEditor
import g3.videov2.direct.activity.DirectPickVideoActivity
import g3.videov2.direct.activity.gif.PickGifActivity
import g3.videov2.direct.activity.tool.DirectVideoToGifActivity
import g3.videov2.module.permissionutils.utils.PermissionConstants
import lib.myfirebase.MyFirebase
import mylibsutil.util.UtilLib

// Main editor screen: picks photos, videos and GIFs, routes the results of the picker
// screens, and releases resources when the screen pauses, resumes or is destroyed.
class MainEditorActivity : AppCompatActivity() {
    private val tag = MainEditorActivity::class.java.simpleName
    private var customTimelineVideo: CustomTimelineVideo? = null
    private var managerEditor: ManagerEditor? = null
    private var managerFrames: ManagerFrames? = null
    private var popupBackMainEditor: PopupBackMainEditor? = null
    private var typeProject: TypeProjectVideo? = null
    private var editorOverlay: EditorOverlay? = null
    private var popupEditorFilter: PopupEditorFilter? = null
    private var popupEditorAdjust: PopupEditorAdjust? = null
    private var isSaveProject = false
    private var popupSettingCanvas: PopupCanvas? = null
    private var imageChangePosition: ImageChangePosition? = null

    private var managerMusic: ManagerMusic? = null
    private var managerText: ManagerText? = null
    private var managerSticker: ManagerSticker? = null
    private var managerEffects: ManagerEffects? = null
    private var coverManage: CoverManage? = null

    private var managerUiMainTemplate: ManagerUiMainTemplate? = null

    fun choosePhoto() {
        MyFirebase.sendEvent(
            this,
            "CLICK_BUTTON_ADD_PHOTO"
        )
        // The preview is paused before any picker screen opens.
        pausePreview()
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // The folder is prepared before the picker starts, on both the granted and the
            // requested path.
            ConfigCameraG.initFolder(this)
            pickImages()
        } else {
            // Without the permission, the same steps run only once the permission request
            // succeeds.
            setOnRequestPermissionSuccessListener {
                ConfigCameraG.initFolder(this)
                pickImages()
            }
        }
    }

    fun chooseVideo() {
        pausePreview()
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            ConfigCameraG.initFolder(this)
            // 1 is sent as KEY_SELECT_TO_VIDEO; its result returns under request code 402.
            pickVideo(1)
        } else {
            setOnRequestPermissionSuccessListener {
                ConfigCameraG.initFolder(this)
                pickVideo(1)
            }
        }
    }

    fun chooseGif() {
        pausePreview()
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            ConfigCameraG.initFolder(this)
            pickGif()
        } else {
            setOnRequestPermissionSuccessListener {
                ConfigCameraG.initFolder(this)
                pickGif()
            }
        }
    }

    private fun pickVideo(typeChooseVideo: Int) {
        val intentVideo = Intent(this, DirectPickVideoActivity::class.java)
        intentVideo.putExtra("KEY_SELECT_TO_VIDEO", typeChooseVideo)
        startActivityForResult(
            intentVideo,
            402
        )
    }

    private fun pickImages() {
        val intent = Intent(this, MainPickImageActivity::class.java)
        intent.putExtra(
            "KEY_PICK_IMAGE",
            "PICK_MULTIPLE_PHOTO"
        )
        // Result returns under 110 as a list under KEY_GET_IMAGE.
        startActivityForResult(intent, 110)
    }

    private fun pickGif() {
        val intent = Intent(this, PickGifActivity::class.java)
        intent.putExtra(
            "CONSTANT_VALUE_FRAG",
            2
        )
        intent.putExtra(
            "CONSTANT_VALUE_GIF",
            5
        )
        intent.putExtra(
            "INTENT_EDIT_IMAGE_EDIT_GIF",
            "INTENT_EDIT_IMAGE_EDIT_GIF"
        )
        // Result returns under 2022 as a list under INTENT_EDIT_IMAGE_VALUE.
        startActivityForResult(intent, 2022)
    }

    fun recordAudio() {
        requestMultiplePermissionWithListener(
            3003,
            PermissionConstants.listPermissionsRecord
        )
    }

    /**
     * Handler for request codes this activity does not route itself; see onActivityResult.
     */
    lateinit var onActivityResultMain: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit

    fun showToastApplyForAll() {
        // The toast is posted to the UI thread, so callers may invoke this from any thread.
        runOnUiThread {
            UtilLib.getInstance().showToast(this, getString(R.string.str_apply_for_all))
        }
    }

    fun showToastApplyFullTime() {
        runOnUiThread {
            UtilLib.getInstance().showToast(this, getString(R.string.str_apply_for_all_time))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, including cancelled pickers, are ignored for every request
        // code.
        if (resultCode == RESULT_OK) {
            var listImage: java.util.ArrayList<String>? = null
            when (requestCode) {
                2022 -> {
                    listImage = data?.extras?.getStringArrayList("INTENT_EDIT_IMAGE_VALUE")
                    // True when the list is null or empty: null != false and true != false both
                    // return, so only a non-empty list goes on.
                    if (listImage?.isEmpty() != false) return
                    // Photos are added and the chooser popup dismissed only inside the callback
                    // handed to showInterstitialWithTime.
                    InstanceConnectLibWithAds.showInterstitialWithTime ({
                        // listImage is not reassigned after the check above, so the callback adds
                        // the checked, non-empty list.
                        getCustomTimelineVideo()?.managerPhotos?.controllerPhotos?.addMorePhoto(listImage!!)
                        dismissPopupChoose()
                    }, InstanceConnectLibWithAds.time30s)
                }
                // Result of pickVideo. Only the first returned path is passed on, and
                // DirectVideoToGifActivity reports back under 502.
                402 -> {
                    listImage = data?.extras?.getStringArrayList(
                        "KEY_SELECT_TO_VIDEO"
                    )
                    val intent = Intent(this, DirectVideoToGifActivity::class.java)
                    intent.putExtra("INTENT_VIDEO_PATH", listImage!![0])
                    intent.putExtra(
                        "INTENT_VIDEO_PATH_ADD_EDIT",
                        "INTENT_VIDEO_PATH_ADD_EDIT"
                    )
                    startActivityForResult(intent, 502)
                }
                110 -> {
                    listImage = data?.extras?.getStringArrayList(
                        "KEY_GET_IMAGE"
                    )
                    if (listImage?.isEmpty() != false) return
                    InstanceConnectLibWithAds.showInterstitialWithTime ({
                        getCustomTimelineVideo()?.managerPhotos?.controllerPhotos?.addMorePhoto(listImage!!)
                        dismissPopupChoose()
                    }, InstanceConnectLibWithAds.time30s)
                }
                // Second step of the video flow: the converted output comes back under the same
                // KEY_SELECT_TO_VIDEO key.
                502 -> {
                    listImage = data?.extras?.getStringArrayList(
                        "KEY_SELECT_TO_VIDEO"
                    )
                    if (listImage?.isEmpty() != false) return
                    InstanceConnectLibWithAds.showInterstitialWithTime ({
                        getCustomTimelineVideo()?.managerPhotos?.controllerPhotos?.addMorePhoto(listImage!!)
                        dismissPopupChoose()
                    }, InstanceConnectLibWithAds.time30s)
                }
                // Request code 3001 restarts the audio permission request, which itself uses 3003.
                3001 -> recordAudio()
                else -> onActivityResultMain(requestCode, resultCode, data)
            }
        }
    }

    private fun dismissPopupChoose() {
        customTimelineVideo?.popupWindow?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        Log.d("BBBB", "onResume")
        refreshDraw()
        // Forces the surface view to redraw and lay out again after the screen returns.
        findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView).invalidate()
        findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView).requestLayout()
    }

    override fun onRestart() {
        super.onRestart()
        // Cleared on every return to the screen, so the next onPause sees an unsaved project
        // again.
        isSaveProject = false
        Log.d(tag, "onRestart isSaveProject = " + isSaveProject)
    }

    override fun onPause() {
        super.onPause()
        // Preview and music stop whenever the screen leaves the foreground.
        pausePreview()
        managerMusic?.pauseMusic()

        if (!isSaveProject) {
            if (typeProject != TypeProjectVideo.TEMPLATE) {
                Log.d(tag, "onPause isSaveProject = " + isSaveProject)
            }
        }
    }

    override fun onBackPressed() {
        pausePreview()

        coverManage?.backCover {

            // Each manager gets the back press in this order; the first one that returns false
            // keeps it, and the exit popup is not shown. Every getter here must return non-null.
            if (!getManagerUiMainTemplate()!!.isBackContinue()) return@backCover
            if (!getManagerEditor()!!.isBackContinue()) return@backCover
            if (!getManagerMusic()!!.isBackContinue()) return@backCover
            if (!getManagerText()!!.isBackContinue()) return@backCover
            if (!getManagerSticker()!!.isBackContinue()) return@backCover
            if (!getManagerEffects()!!.isBackContinue()) return@backCover
            if (!getManagerFrames()!!.isBackContinue()) return@backCover
            if (!getPopupSettingCanvas()!!.isBackContinue()) return@backCover
            if (!getImageChangePosition()!!.isBackContinue()) return@backCover
            if (!getEditorOverlay()!!.isBackContinue()) return@backCover
            if (!getPopupEditorFilter()!!.isBackContinue()) return@backCover
            if (!getPopupEditorAdjust()!!.isBackContinue()) return@backCover
            val layoutAds: LinearLayout? = findViewById(R.id.layoutAds)
            if (layoutAds != null) {
                // Premium users, or an empty layout, keep the layout as is; the popup is still
                // shown.
                if (!AdsManager.getInstance1().isPremium() && layoutAds.childCount > 0) {
                    // A view can have only one parent, so the banner is detached from layoutAds
                    // before it is handed to the exit popup.
                    val ad = layoutAds.getChildAt(0)
                    layoutAds.removeAllViews()
                    getPopupBackMainEditor()?.setAds(ad)
                }
            }
            getPopupBackMainEditor()?.show()
        }
    }

    override fun onDestroy() {
        // The camera thread is flagged as destroyed before the views it draws into are released.
        findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView).cameraGThread?.let {
            it.setDestroy(true)
        }
        managerMusic?.releaseMusic()
        val customViewMain = findViewById<CustomViewMain>(R.id.customViewMain)
        customViewMain.managerPhotos?.controllerPhotos?.release()
        customViewMain.controllerVideoEffects?.release()
        customViewMain.controllerSticker.release()
        customViewMain.controllerTextSticker.release()
        customViewMain.controllerFrames.release()
        managerEditor?.editorTransition?.managerListBitmapTransition?.bitmapPoolPro?.release()
        // Resources are released before super.onDestroy, while findViewById can still reach the
        // views.
        super.onDestroy()
    }
}
