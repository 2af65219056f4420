package g3.videoeditor.activity

import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.version2.CustomTimelineVideo
import g3.version2.editor.ManagerEditor
import g3.version2.effects.ManagerEffects
import g3.version2.frames.ManagerFrames
import g3.version2.music.ManagerMusic
import g3.version2.photos.ControllerPhotos
import g3.version2.sticker.ManagerSticker
import g3.version2.text.ManagerText
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.customView.CameraGSurfaceView
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.util.AppUtil
import g3.videov2.module.toolsvideo.appinterface.OnRenderListener
import g3.videov2.module.toolsvideo.dialog.DialogRender
import java.io.File
import jp.co.cyberagent.android.gpuimage.util.GPURatioUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import mylibsutil.util.T

class MainEditorActivity : AppCompatActivity() {
    private var customTimelineVideo: CustomTimelineVideo? = null
    private var isPlayPreview = false
    private var mDialogRender: DialogRender? = null
    private var pathFolderSaveTemplate: String = ""
    /**
     * Two outcomes: if a template folder is set, the export is copied as a template. Otherwise an
     * interstitial is shown before the media scan and the save-done screen.
     */
    fun saveVideoDone(path: String) {
        if (pathFolderSaveTemplate.isNotEmpty()) {
            // Copy the exported video and the template files into Documents/.ExportTemplate/<project key>
            val exportVideoFile = File(path)
            if (exportVideoFile.exists()) {
                // Overwrite is true, so a video.mp4 from an earlier export is replaced.
                exportVideoFile.copyTo(File("$pathFolderSaveTemplate/${"video.mp4"}"), true)
            }

            val listVideosFolderSaveTemplate = File(pathFolderSaveTemplate).listFiles()
            if (listVideosFolderSaveTemplate != null) {
                val pathFolderSaveProject = Environment.getExternalStorageDirectory().absolutePath + "/" + Environment.DIRECTORY_DOCUMENTS + "/" + ".ExportTemplate"
                val pathTemplate = pathFolderSaveProject + "/" +keyProjectCurrent
                val pathTemplateFolder = File(pathTemplate)
                // An existing target folder has its direct children deleted first, so files from
                // an earlier export of the same project key do not stay mixed with the new ones.
                if (!pathTemplateFolder.exists()) {
                    pathTemplateFolder.mkdirs()
                } else {
                    pathTemplateFolder.listFiles()?.forEach {
                        it.delete()
                    }
                }
                // Each entry keeps only its last path segment. For example, "/x/y/cover.png"
                // becomes "<pathTemplate>/cover.png". Paths with no "/" are skipped.
                listVideosFolderSaveTemplate.forEach { fileVp ->
                    val pathArray = fileVp.path.split("/")
                    if (pathArray.size > 1) {
                        val pathTemplateFile = "${pathTemplate}/${pathArray[pathArray.size - 1]}"
                        File(fileVp.path).copyTo(File(pathTemplateFile), true)
                    }
                }
            }
            // Cleared so the next save takes the normal save-done path.
            pathFolderSaveTemplate = ""
            T.show("Export Template DONE :)")
        } else {
            InstanceConnectLibWithAds.showInterstitialWithTime({
                AppUtil.scanMedia(this, path)
                DirectSaveDoneActivity.startActivitySaveDoneFromMainEditor(this, path)
            }, InstanceConnectLibWithAds.time30s)
        }
    }
    private var managerMusic: ManagerMusic? = null
    fun pausePreview() {
        isPlayPreview = false
        findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView).cameraGThread?.pause = true
        updateIconPlay()
    }

    fun rePlayPreview() {
        isPlayPreview = true
        findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView).cameraGThread?.pause = false
        updateIconPlay()
    }

    fun saveVideo() {
        mDialogRender = DialogRender(this)
        mDialogRender?.typeRender = 1
        mDialogRender?.typeRender = 1
        mDialogRender?.resetDialog()
        mDialogRender?.setListener(object : OnRenderListener {
            override fun onBack() {
                // Going back sets the cancel flag and closes the dialog. The render itself is not
                // waited for here.
                findViewById<CustomViewMain>(R.id.customViewMain).cancelSaveVideo = true
                dismissDialogRender()
            }
        })
        mDialogRender?.setListenerLoadAds(SaveVideoAdsLoadListener())
        // Any exception while reading the first photo is swallowed, for example an empty list or a
        // null controller. The cover bitmap is then left unset.
        try {
            mDialogRender?.bitmapCoverRender = (customTimelineVideo?.managerPhotos?.controllerPhotos!!.listItemPhoto.get(0).itemPhotoData.pathBitmap)
        } catch (e: Exception) {
        }
        mDialogRender?.showDialog()

        findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.toolsSticker.showTools(false)
        findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.toolsSticker.showTools(false)

        // Rendering starts 20 ms later on the main looper, after the dialog is shown and the
        // sticker tools are hidden.
        Handler(Looper.getMainLooper()).postDelayed({
            startSaveVideoDoBackground()
        }, 20)
    }
    fun dismissDialogRender() {
        // Progress goes back to 0 before dismissing, so a later render does not start from the old
        // value.
        mDialogRender?.progress = 0
        mDialogRender?.dismiss()
    }
    private fun startSaveVideoDoBackground() {
        // The music merge is started before the video render is launched, so both run at the same
        // time.
        managerMusic?.mergedMusic(MergeMusicProgressListener(), MergeMusicDoneListener())
        GlobalScope.launch {
            findViewById<CustomViewMain>(R.id.customViewMain).makeVideo(SaveVideoDoneListener(this@MainEditorActivity), true)
        }
    }
    private fun resizeBitmapToFitView() {
        val scale = Video.calculateScaleForView()
        val countChild = findViewById<FrameLayout>(R.id.layoutCenter).childCount
        for (i in 0 until countChild) {
            val child = findViewById<FrameLayout>(R.id.layoutCenter).getChildAt(i)
            // The view is laid out at the video's pixel size and shrunk by scale to fit the
            // screen.
            child.scaleX = scale
            child.scaleY = scale
            child.layoutParams.width =
                    (Video.widthHeightVideo.width)
            child.layoutParams.height =
                    (Video.widthHeightVideo.height)
            child.post {
                child.invalidate()
                child.requestLayout()
            }
        }
        // GPURatioUtils keeps the video size in static fields, so it must be updated whenever the
        // ratio changes.
        GPURatioUtils.width = Video.widthHeightVideo.width
        GPURatioUtils.height = Video.widthHeightVideo.height
    }

    fun updateFollowRatio(onDone: () -> Unit, isShowLoading: Boolean = true) {
        if (isShowLoading) {
            showLoading()
            updateMessagePopupLoading(resources.getString(R.string.message_update_ratio))
        }
        pausePreview()
        GlobalScope.launch {
            resizeBitmapToFitView()
            findViewById<CustomViewMain>(R.id.customViewMain).initView()
            managerFrames?.hide()
            managerEffects?.hide()
            managerText?.hide()
            managerSticker?.hide()
            // The flag is true only while resetCanvasOfItemPhoto runs and is cleared right after,
            // so later photo calls see it false.
            ControllerPhotos.resetRatioVideo = true
            findViewById<CustomViewMain>(R.id.customViewMain).managerCanvas!!.canvasDraw?.let {
                findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos?.controllerPhotos?.resetCanvasOfItemPhoto(
                    it
                )
            }
            ControllerPhotos.resetRatioVideo = false
            findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos?.controllerPhotos?.iniTransitionWhenRatioVideoChange()
            // Template projects keep their frames when the ratio changes.
            if (typeProject != TypeProjectVideo.TEMPLATE) {
                managerFrames?.resetFrameWhenRatioVideoChange()
            }
            setVideoPreview(videoResolution)
            updateRatio()
            Log.d("updateFollowRatio", "Start wait")
            // Block until another thread notifies waitSticker
            waitSticker.apply {
                // Blocks this coroutine's worker thread until other code calls notify on
                // waitSticker while holding its lock. If no notify comes, hideLoading and onDone
                // never run.
                synchronized(this) {
                    try {
                        (this as Object).wait()
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
            }
            Log.d("updateFollowRatio", "Continue")
            findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos?.controllerPhotos?.refreshDraw()
            var start = System.currentTimeMillis()
            Log.d("updateFollowRatio", "Start")
            findViewById<CustomViewMain>(R.id.customViewMain)?.controllerVideoEffects?.updateEffectWhenRatioVideoChange()
            Log.d(
                "updateFollowRatio",
                "updateEffectWhenRatioVideoChange End = ${System.currentTimeMillis() - start}"
            )
            start = System.currentTimeMillis()
            Log.d("updateFollowRatio", "Start")
            managerEditor?.editorTransition?.managerListBitmapTransition?.updateTransitionWhenRatioVideoChange()
            Log.d(
                "updateFollowRatio",
                "updateTransitionWhenRatioVideoChange End = ${System.currentTimeMillis() - start}"
            )
            if (isShowLoading) {
                hideLoading()
                Log.d("updateFollowRatio", "hideLoading")
            }
            onDone()
        }
    }

    fun showLayoutDimWhenAdd() {
        findViewById<RelativeLayout>(R.id.editorLayoutDim).visibility = View.VISIBLE
    }

    fun hideLayoutDimWhenAdd() {
        // The dim layer is hidden 100 ms later, not at once.
        Handler(Looper.getMainLooper()).postDelayed({
            findViewById<RelativeLayout>(R.id.editorLayoutDim).visibility = View.GONE
        }, 100)
    }

    var managerEditor: ManagerEditor? = null
    var managerText: ManagerText? = null
    var managerSticker: ManagerSticker? = null
    var managerFrames: ManagerFrames? = null
    var managerEffects: ManagerEffects? = null
    private var keyProjectCurrent: String = ""
    val waitSticker = Any()
    lateinit var onRequestPermissionSuccessListener: () -> Unit
}
