package g3.videoeditor.activity

import android.graphics.Color
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.orhanobut.hawk.Hawk
import g3.version2.CustomTimelineVideo
import g3.version2.photos.changeposition.ImageChangePosition
import g3.version2.photos.cover.CoverManage
import g3.version2.saveproject.objectData.VideoData
import g3.version2.speedgif.SpeedViewView
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videoeditor.activity.support.ManagerNotificationOnButtonFunction
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.customView.CustomViewTouch
import g3.videoeditor.database.APIFactory
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videov2.module.clickutils.LibClickAnimUtils

import java.io.File

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import mylibsutil.util.T

/**
 * Editor screen that loads the chosen photos or template, sets up the timeline, and wires the
 * loop, boomerang, save, export and play buttons.
 */
class MainEditorActivity : AppCompatActivity() {

    private var apiFactory: APIFactory? = null

    private var coverManage: CoverManage? = null

    var isBoomerang: Boolean = false
    private val tag = MainEditorActivity::class.java.getSimpleName()
    var pathFile: String = ""

    private var isPlayLoop = false

    private lateinit var typeProject: TypeProjectVideo
    private var pathFolderTemplateCurrent: String = ""

    fun setPlayLoop(isPlayLoop: Boolean) {
        this.isPlayLoop = isPlayLoop
    }

    /**
     * This restarts from frame 0 only while loop mode is on. With it off, playback is left as is.
     */
    fun loopAndBoomerang() {
        if (isPlayLoop) {
            CustomViewMain.setIndexFrame(0)
            rePlayPreview()
        }
    }

    private fun listener() {
        findViewById<TextView>(R.id.txtTotalDurationPlay).setShadowLayer(
            10f,
            5f,
            10f,
            Color.parseColor("#4D280055")
        )


        // Loop starts drawn as selected.
        updateColor(
            findViewById(R.id.txtViewLoop),
            findViewById(R.id.imgViewLoop),
            Color.parseColor(colorSelect),
            Color.parseColor(colorFilterSelect)
        )


        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.llPlayLoop),
            object : g3.videov2.module.clickutils.OnCustomClickListener {
                override fun onCustomClick(view: View?, event: MotionEvent?) {
                    // Each click flips the loop flag and recolours its label and icon to match the
                    // new state.
                    if (isPlayLoop) {
                        isPlayLoop = false
                        updateColor(
                            findViewById(R.id.txtViewLoop),
                            findViewById(R.id.imgViewLoop),
                            Color.parseColor(colorUnSelect),
                            Color.parseColor(colorFilterUnSelect)
                        )
                    } else {
                        isPlayLoop = true
                        updateColor(
                            findViewById(R.id.txtViewLoop),
                            findViewById(R.id.imgViewLoop),
                            Color.parseColor(colorSelect),
                            Color.parseColor(colorFilterSelect)
                        )
                    }
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.llBoomerang),
            object : g3.videov2.module.clickutils.OnCustomClickListener {
                override fun onCustomClick(view: View?, event: MotionEvent?) {
                    // Each click flips the boomerang flag and recolours its label and icon to
                    // match the new state.
                    if (isBoomerang) {
                        isBoomerang = false
                        updateColor(
                            findViewById(R.id.txtViewBoomerang),
                            findViewById(R.id.imgViewBoomerang),
                            Color.parseColor(colorUnSelect),
                            Color.parseColor(colorFilterUnSelect)
                        )
                    } else {
                        isBoomerang = true
                        updateColor(
                            findViewById(R.id.txtViewBoomerang),
                            findViewById(R.id.imgViewBoomerang),
                            Color.parseColor(colorSelect),
                            Color.parseColor(colorFilterSelect)
                        )
                    }
                }
            })

    }

    /**
     * The text colour and the icon tint are set together, so label and icon always show the same
     * state.
     */
    private fun updateColor(
        txtView: TextView,
        imgView: ImageView,
        colorText: Int,
        colorFilter: Int
    ) {
        txtView.setTextColor(colorText)
        imgView.setColorFilter(colorFilter)
    }

    private var videoData: VideoData? = null

    private fun initManage() {
        coverManage = CoverManage(this)

        // After a reorder the new list is stored, the frame indexes are recomputed, and only then
        // is the photo view rebuilt from the stored list. listPhoto!! throws if the photo manager
        // or its controller is absent.
        imageChangePosition = ImageChangePosition(this) { list ->
            findViewById<CustomViewMain>(R.id.customViewMain)
                .getManagerPhotos()?.controllerPhotos?.setListItemPhoto(list)
            findViewById<CustomViewMain>(R.id.customViewMain)
                .getManagerPhotos()?.controllerPhotos?.reCalculateIndexFrame()
            val listPhoto = findViewById<CustomViewMain>(R.id.customViewMain)
                .getManagerPhotos()?.controllerPhotos?.listItemPhoto
            findViewById<CustomViewMain>(R.id.customViewMain)
                .getManagerPhotos()?.reUpdateView(listPhoto!!)
        }

    }

    private lateinit var imageChangePosition: ImageChangePosition

    // Paths come from the intent for projects, or from the saved photo data for templates.
    private fun loadPhoto() {
        var listPathFile: ArrayList<String>? = null
        when (typeProject) {
            TypeProjectVideo.TEMPLATE -> {
                // Template paths are read only when a template folder is set and VideoData is
                // loaded. Otherwise listPathFile stays null and the activity finishes below.
                if (pathFolderTemplateCurrent.length > 0 && videoData != null) {
                    listPathFile = java.util.ArrayList()
                    for (i in 0 until videoData!!.editor.listItemPhotoData.size) {
                        val itemPhotoData = videoData!!.editor.listItemPhotoData[i]
                        listPathFile.add(itemPhotoData.itemTemplateModel.pathFile)
                    }
                }
            }

            TypeProjectVideo.PROJECT, TypeProjectVideo.NONE -> {
                listPathFile = intent.getStringArrayListExtra("KEY_LIST_PATH_FILE")
            }
            else -> {}
        }

        // A null or empty list ends the activity, so the code below always has at least one path.
        if (listPathFile == null || listPathFile.size == 0) {
            finish()
            return
        }
        // Only the first path becomes pathFile. The whole list still goes to the timeline.
        pathFile = listPathFile.get(0)
        val file = File(pathFile)

        Log.d(tag, "listPathFile = $listPathFile")

        // The file check runs only when no saved VideoData exists. Templates that already have
        // data skip it, even if the first path does not exist on disk.
        if (videoData == null) {
            if (pathFile.isEmpty() || !file.exists()) {
                T.show(R.string.message_path_file_null)
                finish()
                return
            }
        }


        // The timeline is created and initialised before initFunction and the coroutine, so
        // getCustomTimelineVideo() inside the coroutine sees this instance.
        customTimelineVideo = CustomTimelineVideo()
        customTimelineVideo?.apply {
            init(this@MainEditorActivity)
        }
        initFunction()
        // A val copy gives the coroutine a fixed, non-null reference to the list checked above.
        val list = listPathFile
        GlobalScope.launch {
            handleUriFromMenuActivity(pathFile)
            getCustomTimelineVideo()?.init(list)
            findViewById<CustomViewMain>(R.id.customViewMain)?.getManagerPhotos()?.controllerPhotos?.refreshDraw()
        }
    }

    fun refreshDraw() {
        findViewById<CustomViewMain>(R.id.customViewMain)?.getManagerPhotos()?.controllerPhotos?.refreshDraw()
    }

    private var customTimelineVideo: CustomTimelineVideo? = null

    private fun initBase() {
        // Hawk is built only when it is not built yet, so entering this screen again does not
        // rebuild storage.
        if (!Hawk.isBuilt()) {
            Hawk.init(this).build()
        }
        ConfigCameraG.initFolder(this@MainEditorActivity)
        apiFactory = APIFactory(this@MainEditorActivity)

        // Read and connect timeouts are 30000 ms, which is 30 s each. The enabled database keeps
        // download state between sessions.
        val config = PRDownloaderConfig.newBuilder()
            .setReadTimeout(30000).setConnectTimeout(30000).setDatabaseEnabled(true).build()
        PRDownloader.initialize(applicationContext, config)

        // The touch overlay starts hidden.
        findViewById<CustomViewTouch>(R.id.viewTouch).visibility = View.GONE

        findViewById<CustomViewMain>(R.id.customViewMain).setNotificationShowButtonResetZoom {
        }
        findViewById<CustomViewMain>(R.id.customViewMain).setNotificationHideButtonResetZoom {
        }


        // The button layout is registered before the change listener, so notifications refer to
        // this screen's bottom buttons.
        ManagerNotificationOnButtonFunction.init(findViewById(R.id.layoutListButtonFunctionBottom))
        ManagerNotificationOnButtonFunction.setOnNotificationChange {
            setActiveNotificationButtonFunctionBottomMain()
        }
    }

    private fun initListenerForButtonMain() {
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.btnBack),
            object : OnCustomClickListener {
                override fun OnCustomClick(view: View?, event: MotionEvent?) {
                    onBackPressed()
                }
            })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById<RelativeLayout>(R.id.btnSave),
            object : OnCustomClickListener {
                override fun OnCustomClick(view: View?, event: MotionEvent?) {
                    getCoverManage()?.saveBitmapCover {
                    }
                }
            })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.btnExportTemplate),
            object : OnCustomClickListener {
                override fun OnCustomClick(view: View?, event: MotionEvent?) {
                    btnExportTemplateClick()
                }
            })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.btnConvertTemToProject),
            object : OnCustomClickListener {
                override fun OnCustomClick(view: View?, event: MotionEvent?) {
                    btnConvertTemToProjectClick()
                }
            })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.btnPlay),
            object : OnCustomClickListener {
                override fun OnCustomClick(view: View?, event: MotionEvent?) {
                    btnPlayClick()
                }
            })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.btnSpeedGif),
            object : OnCustomClickListener {
                override fun OnCustomClick(view: View?, event: MotionEvent?) {
                    findViewById<SpeedViewView>(R.id.speedViewView).show(true)
                }
            })


    }

    private var colorSelect: String = ""
    private var colorUnSelect: String = ""
    private var colorFilterSelect: String = ""
    private var colorFilterUnSelect: String = ""

}
