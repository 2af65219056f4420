package g3.videoeditor.activity

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import g3.module.pickimage.entities.ItemTemplateModel
import g3.module.pickimage.entities.ListTemplateModel
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.version2.ManagerViewBorderOfItemInTimeLine
import g3.version2.WidthHeight
import g3.version2.editor.EditorOverlay
import g3.version2.editor.ManagerEditor
import g3.version2.editor.PopupEditorAdjust
import g3.version2.editor.PopupEditorFilter
import g3.version2.effects.ManagerEffects
import g3.version2.frames.ManagerFrames
import g3.version2.music.ManagerMusic
import g3.version2.other.ManagerLineColor
import g3.version2.popup.PopupCanvas
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.objectData.VideoData
import g3.version2.sticker.ManagerSticker
import g3.version2.template.ManagerUiMainTemplate
import g3.version2.text.ManagerText
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.customView.CameraGSurfaceView
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.popup.PopupArchiveProject
import g3.videoeditor.popup.PopupBackMainEditor
import g3.videoeditor.util.AppUtil
import g3.videov2.direct.activity.DirectUiHomeActivity
import lib.myfirebase.MyFirebase
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import mylibsutil.util.ExtraUtils
import mylibsutil.util.T

class MainEditorActivity : AppCompatActivity() {
    var isPlayLoop = false
    private var cameraGSurfaceViewTest: CameraGSurfaceView? = null
    private var customViewMainReferent: CustomViewMain? = null
    var editorOverlay: EditorOverlay? = null

    var popupEditorFilter: PopupEditorFilter? = null
    var popupEditorAdjust: PopupEditorAdjust? = null
    var popupSettingCanvas: PopupCanvas? = null
    private var popupBackMainEditor: PopupBackMainEditor? = null
    var mPopupArchiveProject: PopupArchiveProject? = null

    private val tag = MainEditorActivity::class.java.simpleName
    private var managerEditor: ManagerEditor? = null
    private var managerData: ManagerData? = null
    private var managerText: ManagerText? = null
    private var managerSticker: ManagerSticker? = null
    private var managerMusic: ManagerMusic? = null
    private var managerFrames: ManagerFrames? = null
    private var managerEffects: ManagerEffects? = null
    private var managerViewBorderOfItemInTimeLine: ManagerViewBorderOfItemInTimeLine? =
        null
    var managerLineColor: ManagerLineColor? = null

    var videoData: VideoData? = null
    var managerUiMainTemplate: ManagerUiMainTemplate? = null
    var typeProject: TypeProjectVideo = TypeProjectVideo.NONE
    private var keyProjectCurrent = ""
    private var pathFolderTemplateCurrent = ""
    private var mCurrentModulePick = ""
    private var mCurrentCatePick = ""
    private var colorSelect: String? = null
    private var colorUnSelect: String? = null
    private var colorFilterSelect: String? = null
    private var colorFilterUnSelect: String? = null
    var isLoadPhoto = false
    var isBoomerang = false

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
        } catch (ex: RuntimeException) {
            finish()
        }
        // Shared Video state is reset before this instance fills it again, for example through
        // setWidthHeightLayoutCenter once the center layout has been measured.
        Video.reset()
        // Window features must be requested before setContentView, so this has to stay above the
        // layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window
            .setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        setContentView(R.layout.activity_main_editor)
        findViewById<LinearLayout>(R.id.btnConvertTemToProject).visibility =
            View.GONE
        findViewById<LinearLayout>(R.id.btnExportTemplate).visibility = View.GONE
        InstanceConnectLibWithAds.loadAdsNative(
            findViewById<LinearLayout>(R.id.layoutAds),
            InstanceConnectLibWithAds.native180
        )
        val context: Activity = this@MainEditorActivity
        managerData = ManagerData(context)
        keyProjectCurrent = intent.getStringExtra("KEY_PROJECT").toString()
        pathFolderTemplateCurrent =
            intent.getStringExtra("KEY_TEMPLATE").toString()
        mCurrentModulePick = intent.getStringExtra("KEY_MODULE").toString()
        mCurrentCatePick =
            intent.getStringExtra("KEY_MODULE_CATE").toString()
        // A project key takes precedence over a template path. If neither is present, typeProject
        // stays NONE and videoData stays null.
        if (!keyProjectCurrent.isEmpty()) {
            //load project
            videoData = managerData?.getVideoData(keyProjectCurrent)
            typeProject = TypeProjectVideo.PROJECT
            isBoomerang = videoData?.isBoomerang!!
            Log.d(tag, "Load Project")
            // The boomerang button's text and icon colors follow the flag stored in the loaded
            // project.
            if (!isBoomerang) {
                updateColor(
                    findViewById(R.id.txtViewBoomerang),
                    findViewById(R.id.imgViewBoomerang),
                    Color.parseColor(colorUnSelect),
                    Color.parseColor(colorFilterUnSelect)
                )
            } else {
                updateColor(
                    findViewById(R.id.txtViewBoomerang),
                    findViewById(R.id.imgViewBoomerang),
                    Color.parseColor(colorSelect),
                    Color.parseColor(colorFilterSelect)
                )
            }
        } else if (!pathFolderTemplateCurrent.isEmpty()) {
            typeProject = TypeProjectVideo.TEMPLATE
            Log.d(
                tag,
                "Load Template pathFolderTemplate = $pathFolderTemplateCurrent"
            )
            // The template's picked photos arrive as JSON under this Hawk key. An empty value
            // leaves listTemplateModel null, which fails the check below.
            val json =
                Hawk.get("PICK_MULTIPLE_PHOTO_FOR_TEMPLATE", "")
            var listTemplateModel: ListTemplateModel? = null
            if (json.isNotEmpty()) {
                Log.d(tag, "PICK_MULTIPLE_PHOTO_FOR_TEMPLATE json = $json")
                listTemplateModel = Gson().fromJson(
                    json,
                    ListTemplateModel::class.java
                )
            }
            videoData =
                DirectUiHomeActivity.getVideoData(pathFolderTemplateCurrent)
            // Both the template data and the picked list are required. Without either, the
            // activity finishes and returns before any popup or manager is created.
            if (videoData == null || listTemplateModel == null) {
                T.show(R.string.message_load_template_fail)
                this@MainEditorActivity.finish()
                return
            }
            videoData?.listTemplateModel = listTemplateModel!!
            // One counter is shared by both loops. Photos take the first entries of
            // listTemplateModel.list, then local stickers take the entries after them. For
            // example, with 3 photos and 2 local stickers, photos use entries 0 to 2 and stickers
            // use 3 and 4. The list must therefore hold at least that many entries, each of them
            // an ItemTemplateModel.
            var i = 0
            for (it in videoData!!.editor.listItemPhotoData) {
                videoData?.editor?.listItemPhotoData?.get(i)?.itemTemplateModel =
                    videoData!!.listTemplateModel.list[i] as ItemTemplateModel
                i++
            }
            for (it in videoData!!.sticker.listItemStickerData) {
                // Stickers whose path starts with "http" or ends with "gif" keep their own source
                // and do not consume a picked entry.
                if (!it.pathFolder.startsWith("http") && !it.pathFolder.endsWith(
                        "gif"
                    )
                ) {
                    it.pathFolder =
                        (videoData!!.listTemplateModel.list[i] as ItemTemplateModel).pathFile
                    it.rectCrop =
                        (videoData!!.listTemplateModel.list[i] as ItemTemplateModel).rect
                    i++
                }
            }
            // In template mode the bottom area is fixed at 200dp, converted to pixels for the
            // current screen density.
            findViewById<FrameLayout>(R.id.layoutBottom).layoutParams.height =
                ExtraUtils.convertDpToPixel(200f, this@MainEditorActivity)
                    .toInt()
            // A color of 0 is fully transparent.
            findViewById<FrameLayout>(R.id.layoutDurationVideoAndBtnPlay)
                .setBackgroundColor(0)
        }
        // Items flagged as new get their resolution from the project quality setting before the
        // managers are initialized.
        if (videoData != null) {
            videoData?.sticker?.listItemStickerData?.forEach {
                if (it.isNewData) {
                    it.setResolutionWhenCreateItem(videoData?.setting?.quality!!)
                }
            }
            videoData!!.text.listItemStickerData.forEach {
                if (it.isNewData) {
                    it.setResolutionWhenCreateItem(videoData?.setting?.quality!!)
                }
            }
        }
        // The second callback pauses the preview first. Projects, or sessions with no type, then
        // offer the archive popup, while templates close without archiving.
        popupBackMainEditor = PopupBackMainEditor(context,
            { btnSaveClick() }, {
                pausePreview()
                when (typeProject) {
                    TypeProjectVideo.NONE, TypeProjectVideo.PROJECT ->
                        mPopupArchiveProject?.show()

                    TypeProjectVideo.TEMPLATE -> this@MainEditorActivity.finish()

                    else -> {}
                }
            }, { view: View ->
                try {
                    // An ad view is added only while the ad container is empty, so repeated
                    // callbacks do not stack ads. addView throws IllegalStateException when the
                    // view already has a parent, and that exception is ignored here.
                    if (findViewById<LinearLayout>(R.id.layoutAds) != null
                        && findViewById<LinearLayout>(R.id.layoutAds).childCount == 0
                    ) {
                        findViewById<LinearLayout>(R.id.layoutAds).addView(view)
                    }
                } catch (e: java.lang.IllegalStateException) {

                }
            }
        )
        // The first callback saves with the flag set to true, then dismisses and finishes once
        // saving completes; progress is only logged. The second callback dismisses and finishes
        // without saving.
        mPopupArchiveProject = PopupArchiveProject(context, {
            this@MainEditorActivity.saveProject(
                true,
                {
                    mPopupArchiveProject?.dismiss()
                    this@MainEditorActivity.finish()
                },
                { progress: Int ->
                    Log.d(tag, "save progress = $progress")
                }
            )
        }, {
            mPopupArchiveProject?.dismiss()
            this@MainEditorActivity.finish()
        },
            { view: View ->
                try {
                    // Unlike the back popup, this callback adds the ad view without checking
                    // whether the container already holds one.
                    if (null != findViewById<LinearLayout>(R.id.layoutAds)) {
                        findViewById<LinearLayout>(R.id.layoutAds).addView(view)
                    }
                } catch (e: java.lang.IllegalStateException) {

                }
            })


        customViewMainReferent =
            findViewById<CustomViewMain>(R.id.customViewMain)

        cameraGSurfaceViewTest =
            findViewById<CameraGSurfaceView>(videotogif.gifconverter.R.id.cameraGSurfaceView)

        //hien thi loadding
        showLoading()

        //Load icon for function in bottom
        loadIconForListButtonFunctionBottom()
        initBase()
        initListenerForButtonMain()

        managerLineColor = ManagerLineColor(this@MainEditorActivity)
        managerViewBorderOfItemInTimeLine =
            ManagerViewBorderOfItemInTimeLine(this@MainEditorActivity)
        managerEditor =
            ManagerEditor(this@MainEditorActivity).apply { init() }
        managerMusic = ManagerMusic(this@MainEditorActivity).apply { init() }
        managerText = ManagerText(this@MainEditorActivity).apply { init() }
        managerSticker =
            ManagerSticker(this@MainEditorActivity).apply { init() }
        managerFrames = ManagerFrames(this@MainEditorActivity).apply { init() }
        managerEffects =
            ManagerEffects(this@MainEditorActivity).apply { init() }
        managerUiMainTemplate =
            ManagerUiMainTemplate(this@MainEditorActivity)

        editorOverlay = EditorOverlay(this@MainEditorActivity)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.editorBtnOverlay),
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, e: MotionEvent?) {
                    MyFirebase.sendEvent(
                        this@MainEditorActivity,
                        "CLICK_BUTTON_EDITOR_OVERLAY"
                    )
                    editorOverlay?.show()
                }
            })

        popupEditorFilter = PopupEditorFilter(this@MainEditorActivity,
            findViewById<FrameLayout>(R.id.layoutParentForDetailFunction),
            R.string.filter,
            R.layout.layout_editor_filter)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.editorBtnFilter),
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, e: MotionEvent?) {
                    MyFirebase.sendEvent(
                        this@MainEditorActivity,
                        "CLICK_BUTTON_EDITOR_FILTER"
                    )
                    popupEditorFilter?.showDialog()
                }
            }
        )

        popupEditorAdjust = PopupEditorAdjust(this@MainEditorActivity,
            findViewById<FrameLayout>(R.id.layoutParentForDetailFunction),
            R.string.adjust,
            R.layout.layout_editor_adjust)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.editorBtnAdjustment),
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, e: MotionEvent?) {
                    MyFirebase.sendEvent(
                        this@MainEditorActivity,
                        "CLICK_BUTTON_EDITOR_ADJUST"
                    )
                    popupEditorAdjust?.show()
                }

            }
        )

        popupSettingCanvas = PopupCanvas(this@MainEditorActivity,
            findViewById<FrameLayout>(R.id.layoutParentForDetailFunction),
            R.string.txt_canvas,
            R.layout.layout_setting_canvas)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(
            findViewById<LinearLayout>(R.id.btnCanvas),
            object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, e: MotionEvent?) {
                    MyFirebase.sendEvent(
                        this@MainEditorActivity,
                        "CLICK_BUTTON_CANVAS"
                    )
                    popupSettingCanvas?.show()
                }
            }
        )

        // The size callback is guarded by isLoadPhoto, so the layout size is stored and loadPhoto
        // runs only once even if the callback fires again. Video receives the center size before
        // any photo is loaded.
        AppUtil.getWidthHeightView(findViewById<FrameLayout>(R.id.layoutCenter)) { width, height ->
            if (!isLoadPhoto) {
                isLoadPhoto = true
                widthViewLayoutCenter = width
                heightViewLayoutCenter = height
                Video.setWidthHeightLayoutCenter(
                    WidthHeight(widthViewLayoutCenter, heightViewLayoutCenter)
                )
                loadPhoto()
            }
        }

        initManage()
        listener()
    }


    companion object
}
