package g3.videoeditor.activity

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import g3.version2.effects.ManagerEffects
import g3.version2.frames.ManagerFrames
import g3.version2.music.ManagerMusic
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.objectData.VideoData
import g3.version2.sticker.ManagerSticker
import g3.version2.text.ManagerText
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.popup.PopupLoading
import g3.videov2.module.permissionutils.utils.PermissionAppUtils
import g3.videov2.module.permissionutils.utils.PermissionResultListener
import g3.videov2.module.permissionutils.utils.RequestPermissionListener
import g3.videov2.module.permissionutils.utils.handleOnRequestPermissionResult
import g3.videov2.module.permissionutils.utils.requestPermissionsActivity
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainEditorActivity : AppCompatActivity() {
    private var popupLoading: PopupLoading? = null

    var videoData: VideoData? = null
    var managerData: ManagerData? = null
    var managerMusic: ManagerMusic? = null
    var managerSticker: ManagerSticker? = null
    var managerText: ManagerText? = null
    var managerFrames: ManagerFrames? = null
    var managerEffects: ManagerEffects? = null


    /**
     * Empty until the first saveProject assigns a key.
     */
    var keyProjectCurrent: String = ""

    /**
     * Stopping the activity dismisses the popup but keeps the instance, so the next showLoading
     * reuses it.
     */
    override fun onStop() {
        super.onStop()
        if (popupLoading != null) {
            popupLoading?.dismiss()
        }
    }

    /**
     * Creates the popup lazily on the UI thread. It is not shown again while visible, or once the
     * activity is destroyed. By default it is not transparent and has an empty message.
     */
    fun showLoading(isTrans: Boolean = false, message: String = "") {
        runOnUiThread {
            if (popupLoading == null) popupLoading = PopupLoading(this) { }
            if (popupLoading?.isShowing == false && !isDestroyed) {
                popupLoading?.show(isTrans, message)
            }
        }
    }


    /**
     * Only valid after showLoading has created the popup; before that this throws.
     */
    fun isShowPopupLoading(): Boolean {
        return popupLoading!!.isShowing
    }

    fun hideLoading() {
        runOnUiThread {
            popupLoading?.dismiss()
        }
    }

    fun updateMessagePopupLoading(message: String) {
        runOnUiThread {
            popupLoading?.updateMessage(message)
        }
    }


    private fun requestMultiplePermissionWithListener(requestCode: Int, permissions: Array<String>) {
        requestPermissionsActivity(this, permissions, requestCode, object : RequestPermissionListener {

            override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
                PermissionAppUtils.showDialogAllow(
                    this@MainEditorActivity,
                    { requestPermission() },
                    { }
                )
            }

            override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
                PermissionAppUtils.showDialogDenied(
                    this@MainEditorActivity,
                    { openAppSetting() },
                    { }
                )
            }

            override fun onPermissionGranted() {
                managerMusic?.showRecorder(
                    this@MainEditorActivity
                ) { }
            }
        })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A grant here opens the recorder, as the grant path in
        // requestMultiplePermissionWithListener does. Both denial callbacks do nothing.
        handleOnRequestPermissionResult(
            this,
            3003,
            requestCode,
            permissions,
            grantResults,
            object : PermissionResultListener {
                override fun onPermissionGranted() {
                    managerMusic?.showRecorder(this@MainEditorActivity) { }
                }

                override fun onPermissionPermanentlyDenied() {

                }

                override fun onPermissionRationaleShouldBeShown() {

                }

            })
    }

    private fun saveProject(
        isWriteData: Boolean,
        onSaveDone: () -> Unit,
        onUpdateProgress: (percent: Int) -> Unit
    ) {

        // An empty key means this project has never been saved. The current time in milliseconds
        // then becomes its key and folder name, and later saves reuse that same folder.
        if (keyProjectCurrent.isEmpty()) {
            keyProjectCurrent = System.currentTimeMillis().toString()
        }
        // Runs in GlobalScope on a background dispatcher, not on the main thread, so onSaveDone is
        // also invoked from there.
        GlobalScope.launch {
            val pathFolder =
                ConfigCameraG.pathSaveProject + "/" + keyProjectCurrent
            val file = File(pathFolder)
            if (file.exists()) file.delete()
            file.mkdirs()
            Log.d(tag, "pathFolderSaveProject = $pathFolder")
            // The first save creates VideoData. Later saves overwrite fields on that same object.
            if (videoData == null) videoData = VideoData()
            videoData?.keyProjectCurrent = keyProjectCurrent
            videoData?.nameVideo = "Template $keyProjectCurrent"
            videoData?.timeLastUpdate = System.currentTimeMillis()
            // The duration comes from the static CustomViewMain.totalDuration, not from this
            // activity's view.
            videoData?.durationVideo = CustomViewMain.totalDuration
            // Each list is copied only when its view or manager and the list exist. Otherwise the
            // value already in videoData is left unchanged.
            findViewById<CustomViewMain>(R.id.customViewMain)?.managerPhotos?.controllerPhotos?.listItemPhotoData?.let {
                videoData?.editor?.setListItemPhotoData(
                    it
                )
            }
            managerMusic?.managerCustomViewItemInTimeLine?.listItemViewData?.let {
                videoData?.music?.setListItemMusicData(
                    it
                )
            }
            findViewById<CustomViewMain>(R.id.customViewMain)?.controllerSticker?.listItemStickerData?.let {
                videoData?.sticker?.setListItemStickerData(
                    it
                )
            }
            managerSticker?.managerCustomViewItemInTimeLine?.listItemViewData?.let {
                videoData?.sticker?.setListItemViewDataOnTimeLine(
                    it
                )
            }
            findViewById<CustomViewMain>(R.id.customViewMain)?.controllerTextSticker?.listItemStickerData?.let {
                videoData?.text?.setListItemStickerData(
                    it
                )
            }
            managerText?.managerCustomViewItemInTimeLine?.listItemViewData?.let {
                videoData?.text?.setListItemViewDataOnTimeLine(
                    it
                )
            }
            findViewById<CustomViewMain>(R.id.customViewMain)?.controllerVideoEffects?.listItemEffectData?.let {
                videoData?.videoEffect?.setListItemEffectData(
                    it
                )
            }
            managerEffects?.managerCustomViewItemInTimeLine?.listItemViewData?.let {
                videoData?.videoEffect?.setListItemViewDataOnTimeLine(
                    it
                )
            }
            // Frame bitmaps are written into pathFolder, so the folder must be created first.
            findViewById<CustomViewMain>(R.id.customViewMain)?.controllerFrames?.saveBitmapFrameToStore(pathFolder)
            findViewById<CustomViewMain>(R.id.customViewMain)?.controllerFrames?.listItemStickerData?.let {
                videoData?.frame?.setListItemStickerData(
                    it
                )
            }
            managerFrames?.managerCustomViewItemInTimeLine?.listItemViewData?.let {
                videoData?.frame?.setListItemViewDataOnTimeLine(
                    it
                )
            }
            videoData?.setting?.ratio = Video.ratio
            videoData?.setting?.quality = videoResolution
            // With isWriteData false, videoData is only refreshed in memory. Nothing is persisted
            // and no event is sent, but saveProject is still set and onSaveDone still runs.
            if (isWriteData) {
                managerData?.saveVideoData(videoData!!, keyProjectCurrent)
                sendEvent(videoData!!)
            }
            saveProject = true
            onSaveDone()
        }
    }



}
