package g3.videoeditor.activity

import android.graphics.BitmapFactory
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.version2.WidthHeightF
import g3.version2.music.ManagerMusic
import g3.version2.photos.cover.CoverManage
import g3.version2.popup.PopupExportResolution
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.objectData.VideoData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.support.ManagerNotificationOnButtonFunction
import g3.videoeditor.customView.CameraGSurfaceView
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.customView.CustomViewTouch
import g3.videoeditor.myenum.TypeProjectVideo

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.myfirebase.MyFirebase

import mylibsutil.util.ExtraUtils
import mylibsutil.util.T

import kotlin.math.max

class MainEditorActivity : AppCompatActivity() {

    private var managerData: ManagerData? = null
    private var managerMusic: ManagerMusic? = null
    private var coverManage: CoverManage? = null
    var videoData: VideoData? = null
    /**
     * setResolution compares against this value, so choosing 480 before any change skips the
     * update.
     */
    private var videoResolution = 480
    private val tag = MainEditorActivity::class.java.simpleName
    private var onEventButtonPlayPreviewClick: () -> Unit = {}
    private var typeProject: TypeProjectVideo? = null
    private var keyProjectCurrent: String? = null


    internal fun btnSaveClick() {
        MyFirebase.sendEvent(this@MainEditorActivity, "CLICK_BUTTON_SAVE")
        pausePreview()
        // handle save quality
        val popup = PopupExportResolution(this@MainEditorActivity) { resolution ->
            if (resolution == 360) {
                MyFirebase.sendEvent(this@MainEditorActivity, "SAVE_360P")
            } else if (resolution == 480) {
                MyFirebase.sendEvent(this@MainEditorActivity, "SAVE_480P")
            } else if (resolution == 720) {
                MyFirebase.sendEvent(this@MainEditorActivity, "SAVE_720P")
            } else if (resolution == 1080) {
                MyFirebase.sendEvent(this@MainEditorActivity, "SAVE_1080P")
            }
            // Saving starts only from the interstitial callback, so it waits for that call to
            // return.
            InstanceConnectLibWithAds.showInterstitial {
                saveVideoWithResolution(resolution)
            }
        }
        popup.show()
    }

    internal fun saveVideoWithResolution(resolution: Int) {
        // Template projects run setResolution itself on the UI thread and save in its callback.
        // Other projects call setResolution on the current thread and post only saveVideo to the
        // UI thread.
        if (typeProject == TypeProjectVideo.TEMPLATE) {
            runOnUiThread {
                setResolution(resolution, {
                    saveVideo()
                })
            }
        } else {
            this@MainEditorActivity.setResolution(resolution, {
                runOnUiThread {
                    saveVideo()
                }
            })
        }
    }

    fun setResolution(
        resolution: Int,
        onDone: () -> Unit,
        isShowLoading: Boolean = true
    ) {
        // A new value updates the resolution, recomputes width and height, then passes onDone to
        // updateFollowRatio. An unchanged value calls onDone at once on the calling thread.
        if (resolution != videoResolution) {
            updateVideoResolution(resolution)
            Video.updateWidthHeightWhenVideoRatioChange(this@MainEditorActivity)
            updateFollowRatio(onDone, isShowLoading)
        } else {
            onDone()
        }
    }


    private fun btnConvertTemToProjectClick() {
        videoData?.let { videoData ->
            managerData?.saveVideoData(videoData, keyProjectCurrent)
        }
    }

    private fun btnExportTemplateClick() {
        pausePreview()
        showLoading(false, "Export Template...")

        saveProject(false, {
            if (videoData != null) {
                exportTemplate(videoData!!) {
                    hideLoading()
                }
            } else {
                // Loading is hidden whether or not videoData exists.
                hideLoading()
            }
        }, { })
    }

    private fun btnPlayClick() {
        isBtnPlayClick = true
        // This call requires cameraGThread to be created already.
        val cameraGThread = findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView).cameraGThread!!
        if (cameraGThread.isPause) {
            // when playback stopped around the end of the saved preview range, play that range again
            if (CustomViewMain.isPreview && CustomViewMain.saveIndexEndFramePreview != -1 && CustomViewMain.saveIndexStartFramePreview != -1) {
                // A stop within one frame of the saved preview end counts as reaching it, so the
                // saved range plays again. With start 10 and end 50, an indexFrame of 49, 50 or 51
                // restarts at frame 10 and stops at 50.
                if (CustomViewMain.saveIndexEndFramePreview - 1 <= CustomViewMain.indexFrame && CustomViewMain.indexFrame <= CustomViewMain.saveIndexEndFramePreview + 1) {
                    CustomViewMain.indexFrame = CustomViewMain.saveIndexStartFramePreview
                    CustomViewMain.previewEndFrame = CustomViewMain.saveIndexEndFramePreview
                    Log.d(tag, "btnPlay re preview")
                }
            }

            // At or past the last frame, playback wraps to frame 0 instead of starting beyond the
            // end.
            if (CustomViewMain.indexFrame >= CustomViewMain.totalFrame) {
                CustomViewMain.indexFrame = 0
            }

            onEventButtonPlayPreviewClick()
            rePlayPreview()
        } else {
            pausePreview()
        }
    }


    private fun updateIconPlay() {
        runOnUiThread {
            val cameraGSurfaceView = findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView)
            val imgIconPlayPause = findViewById<ImageView>(R.id.imgIconPlayPause)
            if (cameraGSurfaceView.cameraGThread != null && (cameraGSurfaceView.cameraGThread?.isPause != null && cameraGSurfaceView.cameraGThread!!.isPause == true)) {
                imgIconPlayPause.setImageResource(R.drawable.ic_btn_pause)
                managerMusic?.pauseMusic()
            } else {
                imgIconPlayPause.setImageResource(R.drawable.ic_btn_play)
            }
        }
    }

    private fun loadIconForListButtonFunctionBottom() {
        val listIcon = arrayListOf(
            R.drawable.ic_editor_main_function,
            R.drawable.ic_speed_home_edit,
            R.drawable.ic_music_main_function,
            R.drawable.ic_text_main_function,
            R.drawable.ic_sticker_main_function,
            R.drawable.ic_effect_main_function,
            R.drawable.ic_frame_main_function,
            R.drawable.ic_overlay,
            R.drawable.ic_filter,
            R.drawable.ic_adjust_main_function,
            R.drawable.ic_ratio_video,
            R.drawable.ic_image_position
        )
        val layoutListButtonFunctionBottom = findViewById<LinearLayout>(R.id.layoutListButtonFunctionBottom)
        // Icons are matched by child position, so the children must follow the order of listIcon.
        // More than 12 children runs past the end of the list.
        for (i in 0 until layoutListButtonFunctionBottom.childCount) {
            val icon = layoutListButtonFunctionBottom.getChildAt(i).findViewById<View>(R.id.icon) as ImageView
            Glide.with(this@MainEditorActivity)
                .asDrawable()
                .load(listIcon[i])
                .into(icon)
        }
    }

    private fun initFunction() {
        GlobalScope.launch {
            fitWidthButtonFunctionBottomMain()
            hideAllNotificationButtonFunctionBottomMain()
        }
    }


    private fun handleUriFromMenuActivity(pathFile: String) {
        // A saved project keeps its stored quality and ratio, and no image file is decoded.
        videoData?.let {
            Log.d(
                tag,
                "handleUriFromMenuActivity videoData!!.setting.ratio = ${videoData!!.setting.ratio}"
            )
            //update video quality
            updateVideoResolution(videoData!!.setting.quality)
            Video.changeRatio(this@MainEditorActivity, videoData!!.setting.ratio)
        } ?: run {
            // A file that cannot be decoded shows a message and returns before any views are wired
            // up.
            val tempBitmap = BitmapFactory.decodeFile(pathFile) ?: run {
                runOnUiThread {
                    T.show(R.string.message_path_file_null)
                }
                return
            }
            val bitmap = ExtraUtils.autoRotateBitmapNoHandle(tempBitmap, pathFile)

            // The width is normalised to 1. A 1080×1920 image gives a height of 1920 / 1080 ≈
            // 1.78.
            Video.changeRatio(
                this@MainEditorActivity,
                WidthHeightF(1f, bitmap.height.toFloat() / bitmap.width)
            )
            // The copy is requested as mutable, so later drawing does not touch the rotated
            // source.
            findViewById<CustomViewMain>(R.id.customViewMain)?.bitmapImageCoverVideo = bitmap.copy(bitmap.config, true)

            if (findViewById<CustomViewMain>(R.id.customViewMain)?.bitmapImageCoverVideo != null) {
                coverManage?.setImageBitmap(
                    findViewById<CustomViewMain>(R.id.customViewMain)?.bitmapImageCoverVideo!!
                )
            }
        }
        resizeBitmapToFitView()
        val customViewMain = findViewById<CustomViewMain>(R.id.customViewMain)
        val cameraGSurfaceView = findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView)
        val viewTouch = findViewById<CustomViewTouch>(R.id.viewTouch)
        // The surface view is assigned before initView, and the controllers are read from
        // customViewMain only after it.
        customViewMain.cameraGSurfaceView = cameraGSurfaceView
        customViewMain.initView()
        viewTouch.controllerSticker = customViewMain.controllerSticker
        viewTouch.controllerTextSticker = customViewMain.controllerTextSticker
        cameraGSurfaceView.customViewMain = customViewMain
    }

    private fun fitWidthButtonFunctionBottomMain() {
        val layoutListButtonFunctionBottom = findViewById<LinearLayout>(R.id.layoutListButtonFunctionBottom)
        val count = layoutListButtonFunctionBottom.childCount
        var w = 0
        // The first pass finds the widest button and the second gives every button that width.
        // Widths of 80, 96 and 72 all become 96. Widths stay 0 until layout has run.
        for (i in 0 until count) {
            val v = layoutListButtonFunctionBottom.getChildAt(i)
            w = max(w, v.width)
        }
        for (i in 0 until count) {
            val v = layoutListButtonFunctionBottom.getChildAt(i)
            v.layoutParams.width = w
        }
    }

    private fun setActiveNotificationButtonFunctionBottomMain() {
        val layoutListButtonFunctionBottom = findViewById<LinearLayout>(R.id.layoutListButtonFunctionBottom)
        val count = layoutListButtonFunctionBottom.childCount
        for (i in 0 until count) {
            val view = layoutListButtonFunctionBottom.getChildAt(i)
            val iconNotification = view.findViewById<View>(R.id.iconNotification)
            // Whether the badge shows depends on each button's view id.
            if (ManagerNotificationOnButtonFunction.isShowNotification(view.id))
                iconNotification.visibility = View.VISIBLE
            else {
                iconNotification.visibility = View.GONE
            }
        }
    }

    private fun hideAllNotificationButtonFunctionBottomMain() {
        val layoutListButtonFunctionBottom = findViewById<LinearLayout>(R.id.layoutListButtonFunctionBottom)
        val count = layoutListButtonFunctionBottom.childCount
        for (i in 0 until count) {
            val iconNotification = layoutListButtonFunctionBottom.getChildAt(i).findViewById<View>(R.id.iconNotification)
            // Visibility changes go through post so they run on the view's thread, because this is
            // called from a coroutine.
            iconNotification.post {
                iconNotification.visibility = View.GONE
            }
        }
    }

    companion object {


        /**
         * This flag lives in the companion object, so every instance of the activity shares it.
         */
        private var isBtnPlayClick = false
    }
}
