/*
 * Runs the GIF editing screen. It reads the intent extras to open a saved project, a template or a
 * fresh list of picked files, builds the feature managers and popups, and waits for the centre
 * area to be measured before loading the photos into the timeline on a background coroutine.
 * Playback is started and stopped by flipping the pause flag on the surface view's render thread.
 * Export goes from a resolution choice through setResolution and updateFollowRatio to saveVideo
 * and makeVideo, and saveVideoDone finishes it. A resolution change rebuilds text and stickers
 * while a worker thread waits on a shared lock for both to report done. Saving a project collects
 * data from the view controllers and the timeline managers into VideoData for ManagerData.
 */
package g3.videoeditor.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import g3.module.pickimage.activity.PickImageActivity
import g3.module.pickimage.entities.ListTemplateModel
import g3.moduleadsmanager.AdsManager
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.version2.CustomTimelineVideo
import g3.version2.ManagerViewBorderOfItemInTimeLine
import g3.version2.WidthHeight
import g3.version2.WidthHeightF
import g3.version2.editor.EditorOverlay
import g3.version2.editor.ManagerEditor
import g3.version2.editor.PopupEditorAdjust
import g3.version2.editor.PopupEditorFilter
import g3.version2.editor.customview.ChromaKeyView
import g3.version2.editor.customview.mask.MaskView
import g3.version2.effects.ManagerEffects
import g3.version2.frames.ManagerFrames
import g3.version2.music.ManagerMusic
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.other.ManagerLineColor
import g3.version2.photos.ControllerPhotos
import g3.version2.photos.changeposition.ImageChangePosition
import g3.version2.photos.cover.CoverManage
import g3.version2.photos.transition.TypeTransition
import g3.version2.photos.transition.enum_.TypeTransitionNONE
import g3.version2.popup.PopupCanvas
import g3.version2.popup.PopupExportResolution
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.objectData.VideoData
import g3.version2.speedgif.SpeedViewView
import g3.version2.sticker.ManagerSticker
import g3.version2.template.ManagerUiMainTemplate
import g3.version2.text.ManagerText
import g3.version2.tutorial.TutorialMainEditView
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.support.ManagerNotificationOnButtonFunction
import g3.videoeditor.customView.CameraGSurfaceView
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.customView.CustomViewTouch
import g3.videoeditor.database.APIFactory
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.popup.PopupArchiveProject
import g3.videoeditor.popup.PopupBackMainEditor
import g3.videoeditor.popup.PopupLoading
import g3.version2.saveproject.itemData.ItemStickerData
import g3.videoeditor.util.AppUtil
import g3.videov2.direct.activity.DirectPickVideoActivity
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.direct.activity.gif.PickGifActivity
import g3.videov2.direct.activity.tool.DirectVideoToGifActivity
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.permissionutils.utils.PermissionAppUtils
import g3.videov2.module.permissionutils.utils.PermissionConstants
import g3.videov2.module.permissionutils.utils.PermissionResultListener
import g3.videov2.module.permissionutils.utils.RequestPermissionListener
import g3.videov2.module.permissionutils.utils.handleOnRequestPermissionResult
import g3.videov2.module.permissionutils.utils.requestPermissionsActivity
import g3.videov2.module.toolsvideo.appinterface.OnRenderListener
import g3.videov2.module.toolsvideo.dialog.DialogRender
import g3.videov2.module.toolsvideo.utils.ToolsVideoConstant
import java.io.File
import java.util.ArrayList
import jp.co.cyberagent.android.gpuimage.util.GPURatioUtils
import kotlin.math.max
import kotlin.text.Charsets
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.myfirebase.MyFirebase
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import mylibsutil.util.ExtraUtils
import mylibsutil.util.T
import mylibsutil.util.UtilLib

/**
 * Holds the editor state: nullable manager and popup references that onCreate fills in, output
 * size fields, and flags for loop, boomerang, saving and loading. Companion members and the static
 * fields of CustomViewMain and Video are shared by every instance.
 */
class MainEditorActivity : AppCompatActivity(){
    companion object{
        /**
         * These keys are read in onCreate and loadPhoto. startActivityMainEditor writes the same
         * text as string literals, so a renamed constant also needs those literals changed.
         */
        const val KEY_PROJECT = "KEY_PROJECT"
        const val KEY_TEMPLATE = "KEY_TEMPLATE"
        const val KEY_MODULE = "KEY_MODULE"
        const val KEY_MODULE_CATE = "KEY_MODULE_CATE"
        const val KEY_LIST_PATH_FILE = "KEY_LIST_PATH_FILE"
        private var onCloseAdjustOfContainer : () -> Unit= {}
        /**
         * The init block assigns this with a body that just runs the action it is given. Reading
         * it before any instance exists throws UninitializedPropertyAccessException.
         */
        lateinit var onStartLibrary : ( () -> Unit) -> Unit

        /**
         * btnPlayClick sets this to true. Because it lives in the companion, it outlives this
         * activity instance.
         */
        var isBtnPlayClick = false



        /**
         * onCreate picks the mode from what is packed here. A non-empty keyProject opens a saved
         * project; otherwise a non-empty pathFolderTemplate opens a template; otherwise the paths
         * in listPathFile start a new project. For example, passing only listPathFile with the
         * default empty strings gives the new-project path.
         */
        fun startActivityMainEditor(
            activity: Activity,
            listPathFile: ArrayList<String>,
            keyProject: String,
            pathFolderTemplate: String = "",
            module: String = "",
            cate: String = ""
        ) {
            val intent = createIntent(activity)
            intent.putExtra("KEY_LIST_PATH_FILE", listPathFile)
            intent.putExtra("KEY_PROJECT", keyProject)
            intent.putExtra("KEY_TEMPLATE", pathFolderTemplate)
            intent.putExtra("KEY_TEMPLATE", pathFolderTemplate)

            intent.putExtra("KEY_MODULE", module)
            intent.putExtra("KEY_MODULE_CATE", cate)

            activity.startActivity(intent)
        }

        private fun createIntent(activity: Activity): Intent {
            return Intent(activity, MainEditorActivity::class.java)
        }
    }
    /**
     * Receives every RESULT_OK result whose request code onActivityResult does not handle itself.
     * It must be assigned before such a result arrives, or the lateinit read throws.
     */
    lateinit var onActivityResultMain :  (requestCode: Int,resultCode: Int,data: Intent?) -> Unit
    /**
     * choosePhoto, chooseVideo and chooseGif each assign this just before launching the storage
     * permission request, so a grant runs the action of whichever call came last.
     */
    lateinit var onRequestPermissionSuccessListener : ()->Unit
    // A grant runs the stored callback; a refusal leaves the add buttons as they were.
    private val storagePermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) onRequestPermissionSuccessListener()
    }

    var apiFactory : APIFactory ? = null
    var videoData : VideoData? = null
    var managerData : ManagerData? = null
    var managerEditor : ManagerEditor? = null
    var managerMusic : ManagerMusic? = null
    var managerText : ManagerText? = null
    var managerSticker : ManagerSticker? = null
    var managerFrames : ManagerFrames? = null
    var managerLineColor : ManagerLineColor? = null
    var managerEffects : ManagerEffects? = null
    var managerUiMainTemplate : ManagerUiMainTemplate? = null
    var customViewMainReferent : CustomViewMain ? = null
    var imageChangePosition : ImageChangePosition ? = null
    var managerViewBorderOfItemInTimeLine : ManagerViewBorderOfItemInTimeLine ? = null
    var coverManage : CoverManage ? = null
    var popupSettingCanvas : PopupCanvas ? = null
    var popupBackMainEditor : PopupBackMainEditor ? = null
    var mPopupArchiveProject : PopupArchiveProject ? = null
    var mTimerArchive : CountDownTimer? = null
    var mTimerSaveSuccess : CountDownTimer? = null
    var mDialogRender : DialogRender?= null
    var cameraGSurfaceViewTest : CameraGSurfaceView ? = null
    var popupLoading : PopupLoading? = null
    var customTimelineVideo : CustomTimelineVideo ? = null
    /**
     * Filled once from the measured size of layoutCenter in the size callback set up in onCreate;
     * until then both are 0.
     */
    var heightViewLayoutCenter : Int = 0
    var widthViewLayoutCenter : Int = 0

    /**
     * Output size in pixels. updateVideoResolution overwrites both from the chosen resolution (480
     * gives 854x480), so these starting values hold only until it first runs.
     */
    var videoWidth : Int = 1280
    var videoHeight : Int = 720
    /**
     * Short side of the output in pixels. setResolution compares against it to decide whether a
     * relayout is needed, and saveProject stores it as the project's quality.
     */
    var videoResolution : Int = 480
    /**
     * updateVideoResolution sets this to the resolution that was in effect before the latest
     * change.
     */
    var saveVideoRatioBefore : Int = 480
    var resolutionWhenDoneOrCancel : Int = 480
    /**
     * Copied from videoResolution near the end of each updateFollowRatio pass.
     */
    var videoPreview : Int = 480
    /**
     * A mutable copy of the current photo's draw bitmap, taken in showMaskView and merged with the
     * mask in applyMask.
     */
    private var bmBitmapTest : Bitmap? = null
    /**
     * Mirrors the render thread's pause flag. pausePreview sets it false and rePlayPreview sets it
     * true.
     */
    var isPlayPreview :Boolean = false
    val tag : String = "MainEditorActivity"
    /**
     * Stays NONE unless onCreate finds a project key or a template path. It decides where
     * loadPhoto gets its paths, what the back popup's leave action does, and which thread
     * saveVideoWithResolution starts on.
     */
    var typeProject : TypeProjectVideo = TypeProjectVideo.NONE
    /**
     * An empty key means no saved project yet. saveProject then creates one from the current time
     * in milliseconds, and that key names the project folder.
     */
    var keyProjectCurrent : String = ""
    var pathFolderTemplateCurrent : String = ""
    var mCurrentModulePick : String = ""
    var mCurrentCatePick : String = ""
    /**
     * saveProject sets this true when it finishes, and onRestart clears it, so it tells whether
     * the last save happened since the screen came back.
     */
    var isSaveProject : Boolean = false
    /**
     * Guards the size callback so loadPhoto runs at most once, even if the measured-size callback
     * fires again.
     */
    var isLoadPhoto : Boolean = false
    /**
     * Called by btnPlayClick just before playback resumes. The default does nothing.
     */
    var onEventButtonPlayPreviewClick : () -> Unit = {}
    /** True once the timeline holds items added after the project opened. */
    val canRestore = kotlinx.coroutines.flow.MutableStateFlow(false)


    @Volatile
    private var isChangeRatioTextDone = false
    @Volatile
    private var isChangeRatioStickerDone = false
    /**
     * Set once inside the GIF_TRANSITION handler from initModuleAndCate, so its delay step runs
     * only for the first current-item change.
     */
    private var isCheckTransition = false
    /**
     * Loaded from a saved project, toggled by the boomerang button, and written back by
     * saveProject.
     */
    var isBoomerang = false

    /**
     * calculatorWidth and updateWidthWhenWidthOneFrameChange walk this list.
     */
    var listViewItemInTimeLine = ArrayList<ManagerCustomViewItemInTimeLine>()
    /**
     * Starts true, and listener() paints the loop button as selected to match.
     */
    private var isPlayLoop : Boolean = true
    /**
     * The selected pair is white text with a blue icon tint; the unselected pair is grey for both
     * text and icon.
     */
    private var colorSelect : String = "#FFFFFF"
    private var colorUnSelect : String = "#959595"
    private var colorFilterSelect : String = "#50B7FF"
    private var colorFilterUnSelect  : String = "#959595"
    /**
     * The first path of the loaded list. When there is no saved VideoData, the cover bitmap and
     * the starting ratio are decoded from this file.
     */
    private var pathFile : String = ""
    /**
     * Non-empty only between exportTemplate and the next saveVideoDone. While it is set,
     * saveVideoDone copies template files instead of opening the save-done screen, and then clears
     * it.
     */
    private var pathFolderSaveTemplate : String = ""
    /**
     * Lock and monitor that updateFollowRatio waits on until both the text and the sticker
     * rebuilds are finished.
     */
    private val waitSticker = Any()
    var editorOverlay : EditorOverlay ? = null
    var popupEditorFilter : PopupEditorFilter ? = null
    var popupEditorAdjust : PopupEditorAdjust ?= null


    /**
     * Companion properties are shared by every instance of this activity, so each new instance
     * swaps in its own callbacks and replaces any callback an earlier instance left behind.
     */
    init {
        onCloseAdjustOfContainer = { }
        onStartLibrary = { it() }
    }

    /**
     * Returns the largest findMaxWidth over all timeline rows, or 0 when the list is empty. For
     * example, rows reporting 300, 820 and 640 give 820.
     */
    fun calculatorWidth() : Int{
        var maxWidth = 0
        for (managerCustomViewItemInTimeLine in listViewItemInTimeLine){
            if (managerCustomViewItemInTimeLine == null) continue
            val findMaxWidth = managerCustomViewItemInTimeLine.findMaxWidth()
            if (findMaxWidth > maxWidth){
                maxWidth = findMaxWidth
            }
        }
        return maxWidth
    }
    /**
     * Passes a frame-width change on to each timeline row so every row recomputes its own width.
     */
    fun updateWidthWhenWidthOneFrameChange(){
        for (managerCustomViewItemInTimeLine in listViewItemInTimeLine){
            managerCustomViewItemInTimeLine?.updateWidthWhenWidthOneFrameChange()
        }
    }

    /**
     * Order matters: window features before setContentView, managers after the views exist, and
     * photo loading only once the centre area has a measured size.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // If super.onCreate throws, finish only asks for the activity to close; the setup below
        // still runs in this call.
        try {
            super.onCreate(savedInstanceState)
        } catch (ex: RuntimeException) {
            finish()
        }
        // Clears the static Video state that this editor session relies on before anything reads
        // it.
        Video.reset()
        // requestWindowFeature must run before setContentView, or Android throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window
            .setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        setContentView(R.layout.activity_main_editor)
        // Both buttons are hidden, but initListenerForButtonMain still wires their clicks.
        findViewById<LinearLayout>(R.id.btnConvertTemToProject).visibility =
            View.GONE
        findViewById<LinearLayout>(R.id.btnExportTemplate).visibility = View.GONE
        InstanceConnectLibWithAds.loadAdsNative(
            findViewById<LinearLayout>(R.id.layoutAds),
            InstanceConnectLibWithAds.native180
        )
        val context: Activity = this@MainEditorActivity
        managerData = ManagerData(context)
        // A missing extra turns into the text "null" through toString, and that text is not empty,
        // so the project branch below would be taken.
        keyProjectCurrent = intent.getStringExtra("KEY_PROJECT").toString()
        pathFolderTemplateCurrent =
            intent.getStringExtra("KEY_TEMPLATE").toString()
        mCurrentModulePick = intent.getStringExtra("KEY_MODULE").toString()
        mCurrentCatePick =
            intent.getStringExtra("KEY_MODULE_CATE").toString()
        if (!keyProjectCurrent.isEmpty()) {
            //load project
            videoData = managerData?.getVideoData(keyProjectCurrent)
            typeProject = TypeProjectVideo.PROJECT
            // A project key has to name saved data; if getVideoData returns null, the !! here
            // throws.
            isBoomerang = videoData?.isBoomerang!!
            Log.d(tag, "Load Project")
            // Paints the boomerang button to match the flag loaded from the project.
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
            // The picker stores its result as JSON under this Hawk key. An empty value leaves
            // listTemplateModel null, and the template then fails to load below.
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
            // A template needs both its saved definition and the picked photos; if either is
            // missing the screen shows a toast and closes before any views are wired.
            if (videoData == null || listTemplateModel == null) {
                T.show(R.string.message_load_template_fail)
                this@MainEditorActivity.finish()
                return
            }
            videoData?.listTemplateModel = listTemplateModel!!
            // One counter i walks through the picked list. The photo loop takes entries 0 to n-1,
            // then each local sticker that is not a GIF takes the next entry. For example, 3
            // photos and 2 such stickers use entries 0 to 4. Stickers whose path starts with http
            // or ends with gif take no entry. The picked list must hold at least that many
            // entries.
            var i = 0
            for (it in videoData!!.editor.listItemPhotoData) {
                videoData?.editor?.listItemPhotoData?.get(i)?.itemTemplateModel =
                    videoData!!.listTemplateModel.list[i]
                i++
            }
            for (it in videoData!!.sticker.listItemStickerData) {
                if (!it.pathFolder.startsWith("http") && !it.pathFolder.endsWith(
                        "gif"
                    )
                ) {
                    it.pathFolder =
                        videoData!!.listTemplateModel.list[i].pathFile
                    it.rectCrop =
                        videoData!!.listTemplateModel.list[i].rect
                    i++
                }
            }
            // Templates get a 200dp bottom panel and a transparent play bar instead of the layout
            // defaults.
            findViewById<FrameLayout>(R.id.layoutBottom).layoutParams.height =
                ExtraUtils.convertDpToPixel(200f, this@MainEditorActivity)
                    .toInt()
            findViewById<FrameLayout>(R.id.layoutDurationVideoAndBtnPlay)
                .setBackgroundColor(Color.TRANSPARENT)
        }
        // Items flagged as new take the project's saved quality as the resolution they were
        // created at. setting.quality must be non-null here because of the !!.
        if (videoData != null) {
            videoData?.sticker?.listItemStickerData?.forEach {
                if (it.isNewData) {
                    it.resolutionWhenCreateItem = videoData?.setting?.quality!!
                }
            }
            videoData!!.text.listItemStickerData.forEach {
                if (it.isNewData) {
                    it.resolutionWhenCreateItem = videoData?.setting?.quality!!
                }
            }
        }
        // The three arguments are the save action, the leave action and a host for an ad view.
        // Leaving pauses playback and then, for projects and new work, offers to archive; for
        // templates it closes at once.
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
                    // The ad view is added only when layoutAds is empty. addView throws
                    // IllegalStateException when the view already has a parent, and that case is
                    // caught and ignored.
                    if (findViewById<LinearLayout>(R.id.layoutAds) != null
                        && findViewById<LinearLayout>(R.id.layoutAds).childCount == 0
                    ) {
                        findViewById<LinearLayout>(R.id.layoutAds).addView(view)
                    }
                } catch (e: java.lang.IllegalStateException) {

                }
            }
        )
        // Keep saves with isWriteData true and closes the screen once the save reports done.
        // Discard closes the screen without saving. The third callback hosts an ad view.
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
        // initBase builds Hawk, the downloader and the notification badges that the managers and
        // the template branch above may use.
        initBase()
        initListenerForButtonMain()

        managerLineColor = ManagerLineColor(this@MainEditorActivity)
        managerViewBorderOfItemInTimeLine =
            ManagerViewBorderOfItemInTimeLine(this@MainEditorActivity)
        // Each feature manager with an init call runs it right after construction, so it is ready
        // before loadPhoto can fire from the size callback.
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
        // Each editor button logs a Firebase event and then opens its panel. The filter, adjust
        // and canvas panels share layoutParentForDetailFunction as their host.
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

        // The callback arrives after layout, when layoutCenter has a real size. The size is stored
        // in Video before loadPhoto starts, so the ratio and scaling steps it triggers run after
        // it is set.
        AppUtil.getWidthHeightView(findViewById<FrameLayout>(R.id.layoutCenter)) { width, height ->
            if (!isLoadPhoto) {
                isLoadPhoto = true
                widthViewLayoutCenter = width
                heightViewLayoutCenter = height
                Video.widthHeightLayoutCenter = (
                    WidthHeight(widthViewLayoutCenter, heightViewLayoutCenter)
                )
                loadPhoto()
            }
        }

        // These run right after the size request is queued, without waiting for its callback.
        initManage()
        listener()
    }

    /**
     * Changes the flag only; the loop button's colour stays as it was.
     */
    fun setPlayLoop(isPlayLoop: Boolean) {
        this.isPlayLoop = isPlayLoop
    }

    /**
     * With looping on, rewinds the shared frame index to 0 and resumes playback. With looping off
     * it does nothing, so playback stays where it stopped.
     */
    fun loopAndBoomerang() {
        if (isPlayLoop) {
            CustomViewMain.setIndexFrame(0)
            rePlayPreview()
        }
    }

    /**
     * Draws the play bar shadow and wires the loop and boomerang toggles. Each click flips its
     * flag and repaints that button in the selected or unselected colours.
     */
    private fun listener() {
        findViewById<TextView>(R.id.txtTotalDurationPlay).setShadowLayer(
            10f,
            5f,
            10f,
            Color.parseColor("#4D280055")
        )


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
     * Tints the text and the icon separately, because selected buttons use a blue icon but white
     * text.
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

    /**
     * The reorder callback writes the new photo order into controllerPhotos and recalculates frame
     * indexes before rebuilding the views, so the rebuilt timeline uses the timing of the new
     * order. reUpdateView relies on controllerPhotos being present because of listPhoto!!.
     */
    private fun initManage() {
        coverManage = CoverManage(this)

        imageChangePosition = ImageChangePosition(this) { list ->
            findViewById<CustomViewMain>(R.id.customViewMain)
                .managerPhotos?.controllerPhotos?.listItemPhoto = list
            findViewById<CustomViewMain>(R.id.customViewMain)
                .managerPhotos?.controllerPhotos?.reCalculateIndexFrame()
            val listPhoto = findViewById<CustomViewMain>(R.id.customViewMain)
                .managerPhotos?.controllerPhotos?.listItemPhoto
            findViewById<CustomViewMain>(R.id.customViewMain)
                .managerPhotos?.reUpdateView(listPhoto!!)
        }

    }

    // Paths come from the intent for projects, or from the saved photo data for templates.
    private fun loadPhoto() {
        var listPathFile: ArrayList<String>? = null
        when (typeProject) {
            TypeProjectVideo.TEMPLATE -> {
                // The template branch rebuilds the list from the itemTemplateModel paths that
                // onCreate assigned to each photo.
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

        // Without any path there is nothing to edit, so the screen closes. The file-exists check
        // below applies only when no saved VideoData was loaded.
        if (listPathFile == null || listPathFile.size == 0) {
            finish()
            return
        }
        pathFile = listPathFile.get(0)
        val file = File(pathFile)

        Log.d(tag, "listPathFile = $listPathFile")

        if (videoData == null) {
            if (pathFile.isEmpty() || !file.exists()) {
                T.show(R.string.message_path_file_null)
                finish()
                return
            }
        }


        // The timeline is created and initialised before initFunction and the coroutine, so
        // customTimelineVideo inside the coroutine sees this instance.
        customTimelineVideo = CustomTimelineVideo()
        customTimelineVideo?.apply {
            init(this@MainEditorActivity)
        }
        initFunction()
        val list = listPathFile
        // Sets the ratio and wires the preview views first, then fills the timeline with the
        // paths, then redraws. Filling the timeline before the views are wired would leave the
        // preview without its links.
        GlobalScope.launch {
            handleUriFromMenuActivity(pathFile)
            customTimelineVideo?.init(list)
            findViewById<CustomViewMain>(R.id.customViewMain)?.managerPhotos?.controllerPhotos?.refreshDraw()
        }
    }

    /**
     * Asks the photo controller to redraw the preview with its current state.
     */
    fun refreshDraw() {
        findViewById<CustomViewMain>(R.id.customViewMain)?.managerPhotos?.controllerPhotos?.refreshDraw()
    }

    /**
     * Hawk is built only once per process; the isBuilt check keeps a second editor from building
     * it again. The downloader uses 30-second read and connect timeouts with its database on.
     */
    private fun initBase() {
        if (!Hawk.isBuilt()) {
            Hawk.init(this).build()
        }
        ConfigCameraG.initFolder(this@MainEditorActivity)
        apiFactory = APIFactory(this@MainEditorActivity)

        val config = PRDownloaderConfig.newBuilder()
            .setReadTimeout(30000).setConnectTimeout(30000).setDatabaseEnabled(true).build()
        PRDownloader.initialize(applicationContext, config)

        findViewById<CustomViewTouch>(R.id.viewTouch).visibility = View.GONE

        // The show and hide reset-zoom callbacks are set to do nothing, so zoom changes leave this
        // screen's buttons alone.
        findViewById<CustomViewMain>(R.id.customViewMain).setNotificationShowButtonResetZoom {
        }
        findViewById<CustomViewMain>(R.id.customViewMain).setNotificationHideButtonResetZoom {
        }


        // Binds the badge manager to the bottom button row. Any badge change repaints all badges
        // through setActiveNotificationButtonFunctionBottomMain.
        ManagerNotificationOnButtonFunction.init(findViewById(R.id.layoutListButtonFunctionBottom))
        ManagerNotificationOnButtonFunction.OnNotificationChange = {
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
                    // The save flow continues only after saveBitmapCover calls back.
                    coverManage?.saveBitmapCover {
                        OnCustomClickAction(this@MainEditorActivity)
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

    /**
     * Pauses first so playback does not run under the resolution popup. 360, 480, 720 and 1080
     * each log their own event; any other value logs nothing but still saves, after the
     * interstitial finishes.
     */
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
            InstanceConnectLibWithAds.showInterstitial {
                saveVideoWithResolution(resolution)
            }
        }
        popup.show()
    }

    internal fun saveVideoWithResolution(resolution: Int) {
        // Template projects run setResolution itself on the UI thread, other projects on the
        // current thread; both post saveVideo to the UI thread, as the callback may come from a
        // background coroutine.
        if (typeProject == TypeProjectVideo.TEMPLATE) {
            runOnUiThread {
                setResolution(resolution, {
                    runOnUiThread {
                        saveVideo()
                    }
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

    /**
     * When the resolution is unchanged, onDone runs at once on the calling thread. Otherwise the
     * output size is updated, Video recomputes its sizes, and onDone runs later from the
     * updateFollowRatio coroutine. For example, at 480 choosing 720 sets 1080x720 and relays out,
     * while choosing 480 saves straight away.
     */
    fun setResolution(
        resolution: Int,
        onDone: () -> Unit,
        isShowLoading: Boolean = true
    ) {
        if (resolution != videoResolution) {
            updateVideoResolution(resolution)
            Video.updateWidthHeightWhenVideoRatioChange(this@MainEditorActivity)
            updateFollowRatio(onDone, isShowLoading)
        } else {
            onDone()
        }
    }

    /**
     * Writes the current VideoData under the current key. A template opened in the editor is
     * stored this way as a project.
     */
    private fun btnConvertTemToProjectClick() {
        videoData?.let { videoData ->
            managerData?.saveVideoData(videoData, keyProjectCurrent)
        }
    }

    /**
     * saveProject with isWriteData false only fills videoData in memory; exportTemplate then
     * writes the template folder. The loading popup is hidden in both branches, and on export only
     * after the music merge reports back.
     */
    private fun btnExportTemplateClick() {
        pausePreview()
        showLoading(false, "Export Template...")

        saveProject(false, {
            if (videoData != null) {
                exportTemplate(videoData!!) {
                    hideLoading()
                }
            } else {
                hideLoading()
            }
        }, { })
    }

    private fun btnPlayClick() {
        isBtnPlayClick = true
        // The render thread must exist by the time the button is tapped, because of the !!.
        val cameraGThread = findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView).cameraGThread!!
        if (cameraGThread.isPause) {
            // when playback stopped around the end of the saved preview range, play that range again
            if (CustomViewMain.isPreview && CustomViewMain.saveIndexEndFramePreview != -1 && CustomViewMain.saveIndexStartFramePreview != -1) {
                // A stop within one frame of the saved preview end counts as having reached that
                // end. For example, with a saved range 30 to 90 and a stop at frame 89, 90 or 91,
                // playback restarts at 30 and ends at 90.
                if (CustomViewMain.saveIndexEndFramePreview - 1 <= CustomViewMain.indexFrame && CustomViewMain.indexFrame <= CustomViewMain.saveIndexEndFramePreview + 1) {
                    CustomViewMain.indexFrame = CustomViewMain.saveIndexStartFramePreview
                    CustomViewMain.previewEndFrame = CustomViewMain.saveIndexEndFramePreview
                    Log.d(tag, "btnPlay re preview")
                }
            }

            // Playback that has reached or passed the last frame starts again from frame 0.
            if (CustomViewMain.indexFrame >= CustomViewMain.totalFrame) {
                CustomViewMain.indexFrame = 0
            }

            onEventButtonPlayPreviewClick()
            rePlayPreview()
        } else {
            pausePreview()
        }
    }

    /**
     * Posted to the UI thread so any caller thread can use it. A paused thread shows ic_btn_pause
     * and pauses the music; a running or missing thread shows ic_btn_play.
     */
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

    /**
     * The icons are given to the children of layoutListButtonFunctionBottom by position. The list
     * has 12 entries, so a thirteenth child would make listIcon[i] throw.
     */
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
        for (i in 0 until layoutListButtonFunctionBottom.childCount) {
            val icon = layoutListButtonFunctionBottom.getChildAt(i).findViewById<View>(R.id.icon) as ImageView
            Glide.with(this@MainEditorActivity)
                .asDrawable()
                .load(listIcon[i])
                .into(icon)
        }
    }

    /**
     * Runs on a coroutine so it does not hold up loadPhoto. The badge hiding inside is posted back
     * to each icon's view.
     */
    private fun initFunction() {
        GlobalScope.launch {
            fitWidthButtonFunctionBottomMain()
            hideAllNotificationButtonFunctionBottomMain()
        }
    }

    /**
     * A saved project supplies its quality and ratio. Otherwise the first file is decoded, and its
     * height over width sets the ratio with width 1; a 1080x1920 photo gives WidthHeightF(1,
     * 1.777...). If decoding fails, a toast is shown on the UI thread and the method returns
     * before any views are wired.
     */
    private fun handleUriFromMenuActivity(pathFile: String) {
        videoData?.let {
            Log.d(
                tag,
                "handleUriFromMenuActivity videoData!!.setting.ratio = ${videoData!!.setting.ratio}"
            )
            //update video quality
            updateVideoResolution(videoData!!.setting.quality)
            Video.changeRatio(this@MainEditorActivity, videoData!!.setting.ratio)
        } ?: run {
            val tempBitmap = BitmapFactory.decodeFile(pathFile) ?: run {
                runOnUiThread {
                    T.show(R.string.message_path_file_null)
                }
                return
            }
            val bitmap = ExtraUtils.autoRotateBitmapNoHandle(tempBitmap, pathFile)

            Video.changeRatio(
                this@MainEditorActivity,
                WidthHeightF(1f, bitmap.height.toFloat() / bitmap.width)
            )
            // The cover is a mutable copy of the rotated bitmap, and the same copy is handed to
            // coverManage.
            findViewById<CustomViewMain>(R.id.customViewMain)?.bitmapImageCoverVideo = bitmap.copy(bitmap.config, true)

            if (findViewById<CustomViewMain>(R.id.customViewMain)?.bitmapImageCoverVideo != null) {
                coverManage?.setImageBitmap(
                    findViewById<CustomViewMain>(R.id.customViewMain)?.bitmapImageCoverVideo!!
                )
            }
        }
        // Wiring order: the surface view is linked to the main view, initView runs, and only then
        // does the touch view take the sticker and text controllers from the main view.
        resizeBitmapToFitView()
        val customViewMain = findViewById<CustomViewMain>(R.id.customViewMain)
        val cameraGSurfaceView = findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView)
        val viewTouch = findViewById<CustomViewTouch>(R.id.viewTouch)
        customViewMain.cameraGSurfaceView = cameraGSurfaceView
        customViewMain.initView()
        viewTouch.controllerSticker = customViewMain.controllerSticker
        viewTouch.controllerTextSticker = customViewMain.controllerTextSticker
        cameraGSurfaceView.customViewMain = customViewMain
    }

    /**
     * Gives every bottom button the width of the widest one. For example, widths 72, 96 and 80 all
     * become 96. If no child has been laid out yet, every width reads 0 and each width param is
     * set to 0.
     */
    private fun fitWidthButtonFunctionBottomMain() {
        val layoutListButtonFunctionBottom = findViewById<LinearLayout>(R.id.layoutListButtonFunctionBottom)
        val count = layoutListButtonFunctionBottom.childCount
        var w = 0
        for (i in 0 until count) {
            val v = layoutListButtonFunctionBottom.getChildAt(i)
            w = max(w, v.width)
        }
        for (i in 0 until count) {
            val v = layoutListButtonFunctionBottom.getChildAt(i)
            v.layoutParams.width = w
        }
    }

    /**
     * Shows or hides each button's badge by asking the badge manager about that button's view id.
     */
    private fun setActiveNotificationButtonFunctionBottomMain() {
        val layoutListButtonFunctionBottom = findViewById<LinearLayout>(R.id.layoutListButtonFunctionBottom)
        val count = layoutListButtonFunctionBottom.childCount
        for (i in 0 until count) {
            val view = layoutListButtonFunctionBottom.getChildAt(i)
            val iconNotification = view.findViewById<View>(R.id.iconNotification)
            if (ManagerNotificationOnButtonFunction.isShowNotification(view.id))
                iconNotification.visibility = View.VISIBLE
            else {
                iconNotification.visibility = View.GONE
            }
        }
    }

    /**
     * Each hide is posted to the icon's own view, so it runs on the UI thread even when this is
     * called from a coroutine.
     */
    private fun hideAllNotificationButtonFunctionBottomMain() {
        val layoutListButtonFunctionBottom = findViewById<LinearLayout>(R.id.layoutListButtonFunctionBottom)
        val count = layoutListButtonFunctionBottom.childCount
        for (i in 0 until count) {
            val iconNotification = layoutListButtonFunctionBottom.getChildAt(i).findViewById<View>(R.id.iconNotification)
            iconNotification.post {
                iconNotification.visibility = View.GONE
            }
        }
    }

    /**
     * Template mode is chosen by a non-empty pathFolderSaveTemplate. Otherwise it shows the
     * interstitial, limited by the 30-second timer, then scans the file into the media store and
     * opens the save-done screen.
     */
    fun saveVideoDone(path: String) {
        if (pathFolderSaveTemplate.isNotEmpty()) {
            // Copy the exported video and the template files into Documents/.ExportTemplate/<project key>
            val exportVideoFile = File(path)
            if (exportVideoFile.exists()) {
                exportVideoFile.copyTo(File("$pathFolderSaveTemplate/${"video.mp4"}"), true)
            }

            val listVideosFolderSaveTemplate = File(pathFolderSaveTemplate).listFiles()
            if (listVideosFolderSaveTemplate != null) {
                val pathFolderSaveProject = Environment.getExternalStorageDirectory().absolutePath + "/" + Environment.DIRECTORY_DOCUMENTS + "/" + ".ExportTemplate"
                val pathTemplate = pathFolderSaveProject + "/" +keyProjectCurrent
                val pathTemplateFolder = File(pathTemplate)
                // A fresh export folder is created; an existing one has its direct files deleted
                // so nothing from an earlier export stays.
                if (!pathTemplateFolder.exists()) {
                    pathTemplateFolder.mkdirs()
                } else {
                    pathTemplateFolder.listFiles()?.forEach {
                        it.delete()
                    }
                }
                // The copy keeps only the last path segment as the name; for example
                // /a/tpl/123/define.json is copied as define.json into the export folder.
                listVideosFolderSaveTemplate.forEach { fileVp ->
                    val pathArray = fileVp.path.split("/")
                    if (pathArray.size > 1) {
                        val pathTemplateFile = "${pathTemplate}/${pathArray[pathArray.size - 1]}"
                        File(fileVp.path).copyTo(File(pathTemplateFile), true)
                    }
                }
            }
            // Clearing the path puts later saves back into normal mode.
            pathFolderSaveTemplate = ""
            T.show("Export Template DONE :)")
        } else {
            InstanceConnectLibWithAds.showInterstitialWithTime({
                AppUtil.scanMedia(this, path)
                DirectSaveDoneActivity.startActivitySaveDoneFromMainEditor(this, path)
            }, InstanceConnectLibWithAds.time30s)
        }
    }

    /**
     * Playback is controlled only by the render thread's pause flag; a missing thread is skipped
     * here, while the icon is still refreshed.
     */
    fun pausePreview() {
        isPlayPreview = false
        findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView).cameraGThread?.isPause = true
        updateIconPlay()
    }

    /**
     * Clears the pause flag so the render thread draws frames again, then refreshes the play icon.
     */
    fun rePlayPreview() {
        isPlayPreview = true
        findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView).cameraGThread?.isPause = false
        updateIconPlay()
    }

    /**
     * Sets up the render dialog with a back action that sets cancelSaveVideo on the main view and
     * closes the dialog. The cover is the first photo's bitmap path; if there is no photo, the
     * exception is caught and no cover is set.
     */
    fun saveVideo() {
        mDialogRender = DialogRender(this)
        mDialogRender?.setTypeRender(DialogRender.TYPE_GIF)
        mDialogRender?.setTypeRender(DialogRender.TYPE_GIF)
        mDialogRender?.resetDialog()
        mDialogRender?.setListener(object : OnRenderListener {
            override fun onBack() {
                findViewById<CustomViewMain>(R.id.customViewMain).cancelSaveVideo = true
                dismissDialogRender()
            }
        })
        mDialogRender?.setListenerLoadAds(SaveVideoAdsLoader())
        try {
            mDialogRender?.setBitmapCoverRender(customTimelineVideo?.managerPhotos?.controllerPhotos!!.listItemPhoto.get(0).itemPhotoData.pathBitmap)
        } catch (e: Exception) {
        }
        mDialogRender?.showDialog()

        // Hides the sticker and text edit handles before rendering starts.
        findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.toolsSticker.showTools(false)
        findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.toolsSticker.showTools(false)

        // The background work starts 20 ms later through the main looper, so showDialog and the
        // handle hiding return first.
        Handler(Looper.getMainLooper()).postDelayed({
            startSaveVideoDoBackground()
        }, 20)
    }

    /**
     * Resets progress to 0 so the dialog starts from zero when it is shown again.
     */
    fun dismissDialogRender() {
        mDialogRender?.setProgress(0)
        mDialogRender?.dismiss()
    }

    /**
     * The music merge and the render coroutine start together; nothing here orders one after the
     * other.
     */
    private fun startSaveVideoDoBackground() {
        managerMusic?.mergedMusic(PathAudioMergedCallback, MixerResetAction)
        GlobalScope.launch {
            findViewById<CustomViewMain>(R.id.customViewMain).makeVideo(SaveVideoListenerImpl(this@MainEditorActivity), true)
        }
    }

    /**
     * Each child of layoutCenter is laid out at the full output size and shrunk by one scale
     * factor. For example, 854x480 at scale 0.5 draws at 427x240. The invalidate and relayout are
     * posted because this is also called from coroutines. GPURatioUtils gets the same output size.
     */
    private fun resizeBitmapToFitView() {
        val scale = Video.calculateScaleForView()
        val countChild = findViewById<FrameLayout>(R.id.layoutCenter).childCount
        for (i in 0 until countChild) {
            val child = findViewById<FrameLayout>(R.id.layoutCenter).getChildAt(i)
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
        GPURatioUtils.width = Video.widthHeightVideo.width
        GPURatioUtils.height = Video.widthHeightVideo.height
    }

    /**
     * Runs a whole relayout on a worker thread. It resizes the views, resets the photo canvases
     * and transitions, rebuilds text and stickers, waits for both rebuilds, updates effects and
     * transitions, and calls onDone on that worker thread.
     */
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
            // isResetRatioVideo stays true only while the photo canvases are reset, and is cleared
            // right after. managerCanvas must exist because of the !!.
            ControllerPhotos.isResetRatioVideo = true
            findViewById<CustomViewMain>(R.id.customViewMain).managerCanvas!!.canvasDraw?.let {
                findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos?.controllerPhotos?.resetCanvasOfItemPhoto(
                    it
                )
            }
            ControllerPhotos.isResetRatioVideo = false
            findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos?.controllerPhotos?.iniTransitionWhenRatioVideoChange()
            // Template frames keep their layout; other projects have their frames reset to the new
            // ratio.
            if (typeProject != TypeProjectVideo.TEMPLATE) {
                managerFrames?.resetFrameWhenRatioVideoChange()
            }
            // Records the resolution this relayout was done for, before the rebuilds start.
            videoPreview = videoResolution
            updateRatio()
            Log.d("updateFollowRatio", "Start wait")
            // Block until another thread notifies waitSticker
            waitSticker.apply {
                // Blocks this coroutine's worker thread until text and stickers are both re-added
                // and other code calls notify on waitSticker while holding its lock. If that never
                // happens, hideLoading and onDone never run.
                synchronized(this) {
                    try {
                        while (!(isChangeRatioTextDone && isChangeRatioStickerDone)) (this as Object).wait()
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
            }
            Log.d("updateFollowRatio", "Continue")
            // Runs only after the wait ends, so the redraw and the effect and transition updates
            // see the rebuilt text and stickers.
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
            // hideLoading runs only when this pass showed the popup, which matches the showLoading
            // at the top.
            if (isShowLoading) {
                hideLoading()
                Log.d("updateFollowRatio", "hideLoading")
            }
            onDone()
        }
    }

    /**
     * The dim layer covers the editor while an item is being added.
     */
    fun showLayoutDimWhenAdd() {
        findViewById<RelativeLayout>(R.id.editorLayoutDim).visibility = View.VISIBLE
    }

    /**
     * The dim layer is hidden 100 ms later instead of at once.
     */
    fun hideLayoutDimWhenAdd() {
        Handler(Looper.getMainLooper()).postDelayed({
            findViewById<RelativeLayout>(R.id.editorLayoutDim).visibility = View.GONE
        }, 100)
    }

    /**
     * Logs the tap and pauses playback. With storage read permission it prepares folders and opens
     * the multi-photo picker; without it, the permission is requested first.
     */
    fun choosePhoto() {
        MyFirebase.sendEvent(
            this,
            "CLICK_BUTTON_ADD_PHOTO"
        )
        pausePreview()
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            ConfigCameraG.initFolder(this)
            pickImages()
        } else {
            // Without the permission it is asked for; the same steps run once it is granted.
            onRequestPermissionSuccessListener = {
                ConfigCameraG.initFolder(this)
                pickImages()
            }
            storagePermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    /**
     * Same flow as choosePhoto, but opens the video picker in mode 1.
     */
    fun chooseVideo() {
        pausePreview()
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            ConfigCameraG.initFolder(this)
            pickVideo(1)
        } else {
            onRequestPermissionSuccessListener = {
                ConfigCameraG.initFolder(this)
                pickVideo(1)
            }
            storagePermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    /**
     * Same flow as choosePhoto, but opens the GIF picker.
     */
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
            onRequestPermissionSuccessListener = {
                ConfigCameraG.initFolder(this)
                pickGif()
            }
            storagePermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    /**
     * The result comes back under request code 402, and onActivityResult passes the first returned
     * path on to the video-to-GIF tool.
     */
    private fun pickVideo(typeChooseVideo: Int) {
        val intentVideo = Intent(this, DirectPickVideoActivity::class.java)
        intentVideo.putExtra("KEY_SELECT_TO_VIDEO", typeChooseVideo)
        startActivityForResult(
            intentVideo,
            402
        )
    }

    /**
     * The picked paths come back under KEY_GET_IMAGE and are added to the timeline.
     */
    private fun pickImages() {
        val intent = Intent(this, MainPickImageActivity::class.java)
        intent.putExtra(
            "KEY_PICK_IMAGE",
            "PICK_MULTIPLE_PHOTO"
        )
        startActivityForResult(intent, PickImageActivity.REQUEST_PICK_IMAGE)
    }

    /**
     * The result comes back under request code 2022 and its paths are read from
     * INTENT_EDIT_IMAGE_VALUE.
     */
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
        startActivityForResult(intent, 2022)
    }

    /**
     * Request code 3003 is the one onRequestPermissionsResult handles to open the recorder.
     */
    fun recordAudio() {
        requestMultiplePermissionWithListener(
            3003,
            PermissionConstants.listPermissionsRecord
        )
    }

    /**
     * Both toasts post to the UI thread, so editing code on any thread can show them.
     */
    fun showToastApplyForAll() {
        runOnUiThread {
            UtilLib.getInstance().showToast(this, getString(R.string.str_apply_for_all))
        }
    }

    fun showToastApplyFullTime() {
        runOnUiThread {
            UtilLib.getInstance().showToast(this, getString(R.string.str_apply_for_all_time))
        }
    }

    /**
     * Only RESULT_OK is handled; other result codes are ignored, including those that would go to
     * onActivityResultMain.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            var listImage: java.util.ArrayList<String>? = null
            when (requestCode) {
                2022 -> {
                    listImage = data?.extras?.getStringArrayList("INTENT_EDIT_IMAGE_VALUE")
                    // The check is true for both a null list and an empty one, so either stops
                    // here. The paths are added only after the timed interstitial finishes, and
                    // the picker popup is then closed.
                    if (listImage?.isEmpty() != false) return
                    InstanceConnectLibWithAds.showInterstitialWithTime ({
                        customTimelineVideo?.managerPhotos?.controllerPhotos?.addMorePhoto(listImage!!)
                        dismissPopupChoose()
                    }, InstanceConnectLibWithAds.time30s)
                }
                // A picked video is not added directly. Its first path opens the video-to-GIF
                // tool, whose result comes back under REQUEST_TOOL_VIDEO_ADD_EDIT and is added
                // below.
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
                    startActivityForResult(intent, ToolsVideoConstant.REQUEST_TOOL_VIDEO_ADD_EDIT)
                }
                PickImageActivity.REQUEST_PICK_IMAGE -> {
                    listImage = data?.extras?.getStringArrayList(
                        "KEY_GET_IMAGE"
                    )
                    if (listImage?.isEmpty() != false) return
                    InstanceConnectLibWithAds.showInterstitialWithTime ({
                        customTimelineVideo?.managerPhotos?.controllerPhotos?.addMorePhoto(listImage!!)
                        dismissPopupChoose()
                    }, InstanceConnectLibWithAds.time30s)
                }
                ToolsVideoConstant.REQUEST_TOOL_VIDEO_ADD_EDIT -> {
                    listImage = data?.extras?.getStringArrayList(
                        "KEY_SELECT_TO_VIDEO"
                    )
                    if (listImage?.isEmpty() != false) return
                    InstanceConnectLibWithAds.showInterstitialWithTime ({
                        customTimelineVideo?.managerPhotos?.controllerPhotos?.addMorePhoto(listImage!!)
                        dismissPopupChoose()
                    }, InstanceConnectLibWithAds.time30s)
                }
                // The 3001 result code starts the recording permission flow.
                3001 -> recordAudio()
                else -> onActivityResultMain(requestCode, resultCode, data)
            }
        }
    }

    private fun dismissPopupChoose() {
        customTimelineVideo?.popupWindow?.dismiss()
    }

    /**
     * On return to the screen the preview is redrawn and the surface view is laid out again.
     */
    override fun onResume() {
        super.onResume()
        Log.d("BBBB", "onResume")
        refreshDraw()
        findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView).invalidate()
        findViewById<CameraGSurfaceView>(R.id.cameraGSurfaceView).requestLayout()
    }

    /**
     * A return from the background marks the project as unsaved again.
     */
    override fun onRestart() {
        super.onRestart()
        isSaveProject = false
        Log.d(tag, "onRestart isSaveProject = " + isSaveProject)
    }

    /**
     * Playback and music always stop when the screen leaves the foreground. The unsaved branch
     * only logs.
     */
    override fun onPause() {
        super.onPause()
        pausePreview()
        managerMusic?.pauseMusic()

        if (!isSaveProject) {
            if (typeProject != TypeProjectVideo.TEMPLATE) {
                Log.d(tag, "onPause isSaveProject = " + isSaveProject)
            }
        }
    }

    /**
     * Every panel and popup gets a chance to handle back first. The first isBackContinue that
     * returns false stops here. The back popup opens only when all of them return true; before
     * that, a non-premium user's bottom ad is moved into it. Every reference here must have been
     * created in onCreate, because of the !!.
     */
    override fun onBackPressed() {
        pausePreview()

        coverManage?.backCover {

            if (!managerUiMainTemplate!!.isBackContinue()) return@backCover
            if (!managerEditor!!.isBackContinue()) return@backCover
            if (!managerMusic!!.isBackContinue()) return@backCover
            if (!managerText!!.isBackContinue()) return@backCover
            if (!managerSticker!!.isBackContinue()) return@backCover
            if (!managerEffects!!.isBackContinue()) return@backCover
            if (!managerFrames!!.isBackContinue()) return@backCover
            if (!popupSettingCanvas!!.isBackContinue()) return@backCover
            if (!imageChangePosition!!.isBackContinue()) return@backCover
            if (!editorOverlay!!.isBackContinue()) return@backCover
            if (!popupEditorFilter!!.isBackContinue()) return@backCover
            if (!popupEditorAdjust!!.isBackContinue()) return@backCover
            val layoutAds: LinearLayout? = findViewById(R.id.layoutAds)
            if (layoutAds != null) {
                if (!AdsManager.getInstance1().isPremium() && layoutAds.childCount > 0) {
                    val ad = layoutAds.getChildAt(0)
                    layoutAds.removeAllViews()
                    popupBackMainEditor?.setAds(ad)
                }
            }
            popupBackMainEditor?.show()
        }
    }

    /**
     * The render thread is told to stop before the bitmaps it may draw are released.
     * super.onDestroy comes last.
     */
    override fun onDestroy() {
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
        super.onDestroy()
    }

    /**
     * Dismisses the loading popup so it does not stay attached while the screen is stopped.
     */
    override fun onStop() {
        super.onStop()
        if (popupLoading != null) {
            popupLoading?.dismiss()
        }
    }

    /**
     * Creates the popup on first use. It is not shown again while already showing or after the
     * activity is destroyed.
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
     * showLoading must have run at least once, because of the !!.
     */
    fun isShowPopupLoading(): Boolean {
        return popupLoading!!.isShowing
    }

    /**
     * Posted to the UI thread so coroutine code can call it.
     */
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

    /**
     * The rationale dialog asks again when accepted, and the permanently denied dialog opens app
     * settings when accepted. A grant opens the recorder straight away.
     */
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

    /**
     * Only request code 3003 is acted on here; a grant opens the recorder, while denials do
     * nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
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

    /**
     * A new project gets a key from the current time in milliseconds, and that key names the
     * project folder. Each part is read twice: positions and content from the main view's
     * controllers, and timing from the matching timeline manager. The ratio, quality and boomerang
     * setting are stored as well. With isWriteData false nothing is persisted. onSaveDone runs on
     * the coroutine's thread.
     */
    private fun saveProject(
        isWriteData: Boolean,
        onSaveDone: () -> Unit,
        onUpdateProgress: (percent: Int) -> Unit
    ) {

        if (keyProjectCurrent.isEmpty()) {
            keyProjectCurrent = System.currentTimeMillis().toString()
        }
        GlobalScope.launch {
            val pathFolder =
                ConfigCameraG.pathSaveProject + "/" + keyProjectCurrent
            val file = File(pathFolder)
            if (file.exists()) file.delete()
            file.mkdirs()
            Log.d(tag, "pathFolderSaveProject = $pathFolder")
            if (videoData == null) videoData = VideoData()
            videoData?.keyProjectCurrent = keyProjectCurrent
            videoData?.nameVideo = "Template $keyProjectCurrent"
            videoData?.timeLastUpdate = System.currentTimeMillis()
            videoData?.durationVideo = CustomViewMain.totalDuration
            findViewById<CustomViewMain>(R.id.customViewMain)?.managerPhotos?.controllerPhotos?.getListItemPhotoData()?.let {
                videoData?.editor?.listItemPhotoData = it
            }
            managerMusic?.getManagerCustomViewItemInTimeLine()?.getListItemViewData()?.let {
                videoData?.music?.listItemMusicData = it
            }
            findViewById<CustomViewMain>(R.id.customViewMain)?.controllerSticker?.getListItemStickerData()?.let {
                videoData?.sticker?.listItemStickerData = it
            }
            managerSticker?.managerCustomViewItemInTimeLine?.getListItemViewData()?.let {
                videoData?.sticker?.listItemViewDataOnTimeLine = it
            }
            findViewById<CustomViewMain>(R.id.customViewMain)?.controllerTextSticker?.getListItemStickerData()?.let {
                videoData?.text?.listItemStickerData = it
            }
            managerText?.managerCustomViewItemInTimeLine?.getListItemViewData()?.let {
                videoData?.text?.listItemViewDataOnTimeLine = it
            }
            findViewById<CustomViewMain>(R.id.customViewMain)?.controllerVideoEffects?.getListItemEffectData()?.let {
                videoData?.videoEffect?.listItemEffectData = it
            }
            managerEffects?.managerCustomViewItemInTimeLine?.getListItemViewData()?.let {
                videoData?.videoEffect?.listItemViewDataOnTimeLine = it
            }
            // Frame bitmaps are written into the project folder before the frame data list is
            // read.
            findViewById<CustomViewMain>(R.id.customViewMain)?.controllerFrames?.saveBitmapFrameToStore(pathFolder)
            findViewById<CustomViewMain>(R.id.customViewMain)?.controllerFrames?.getListItemStickerData()?.let {
                videoData?.frame?.listItemStickerData = it
            }
            managerFrames?.managerCustomViewItemInTimeLine?.getListItemViewData()?.let {
                videoData?.frame?.listItemViewDataOnTimeLine = it
            }
            videoData?.setting?.ratio = Video.ratio
            videoData?.setting?.quality = videoResolution
            videoData?.isBoomerang = isBoomerang
            if (isWriteData) {
                managerData?.saveVideoData(videoData!!, keyProjectCurrent)
                sendEvent(videoData!!)
            }
            isSaveProject = true
            onSaveDone()
        }
    }

    /**
     * Both flags are cleared before either rebuild starts, so the wait loop in updateFollowRatio
     * cannot see values left from an earlier rebuild.
     */
    private fun updateRatio() {
        isChangeRatioTextDone = false
        isChangeRatioStickerDone = false
        changeRatioText()
        changeRatioSticker()
    }

    /**
     * Counts the items in each part of the project into a Bundle.
     */
    private fun sendEvent(videoDataParam: VideoData) {
        val durationVideo = videoDataParam.durationVideo

        val numPhoto = videoDataParam.editor.listItemPhotoData.size
        val numSticker = videoDataParam.sticker.listItemStickerData.size
        val numText = videoDataParam.text.listItemStickerData.size
        val numVideoEffect = videoDataParam.videoEffect.listItemEffectData.size
        val numFrame = videoDataParam.frame.listItemStickerData.size
        val numMusic = videoDataParam.music.listItemMusicData.size

        var numTransition = 0
        for (itemPhotoData in videoDataParam.editor.listItemPhotoData) {
            // Counts every photo whose transition is not NONE; a photo with no transition data
            // gives null, which also counts.
            if (itemPhotoData.itemDataTransition?.typeTransition != TypeTransition.NONE(TypeTransitionNONE.NONE)) {
                numTransition += 1
            }
        }
        val eventData = Bundle()
        eventData.putInt("TOTAL_PHOTO_USE_IN_PROJECT", numPhoto)
        eventData.putInt("DURATION_USE_IN_PROJECT", durationVideo)
        eventData.putInt("TOTAL_STICKER_USE_IN_PROJECT", numSticker)
        eventData.putInt("TOTAL_TEXT_USE_IN_PROJECT", numText)
        eventData.putInt("TOTAL_EFFECT_USE_IN_PROJECT", numVideoEffect)
        eventData.putInt("TOTAL_FRAME_USE_IN_PROJECT", numFrame)
        eventData.putInt("TOTAL_MUSIC_USE_IN_PROJECT", numMusic)
        eventData.putInt("TOTAL_TRANSITION_USE_IN_PROJECT", numTransition)
    }

    /**
     * Writes the template folder: define.json with the VideoData serialized by ManagerData's Gson,
     * then each controller's assets, then the merged audio as audio.mp3. onExportDone runs after
     * both a successful and a failed merge. A failed merge also clears isMixerRunning.
     */
    private fun exportTemplate(videoData: VideoData, onExportDone: () -> Unit) {
        pathFolderSaveTemplate = "${ConfigCameraG.pathSaveTemplate}/${videoData.keyProjectCurrent}"
        val folderTemplate = File(pathFolderSaveTemplate)
        if (folderTemplate.exists())
            folderTemplate.delete()

        folderTemplate.mkdirs()

        // define.json
        val json = ManagerData.buildGson().toJson(videoData)
        val pathFileDefineTemplate = "$pathFolderSaveTemplate/define.json"
        val fileDefineTemplate = File(pathFileDefineTemplate)
        if (!fileDefineTemplate.exists())
            fileDefineTemplate.createNewFile()
        fileDefineTemplate.writeBytes(json.toByteArray(Charsets.UTF_8))

        // save template editor
        findViewById<CustomViewMain>(R.id.customViewMain)?.managerPhotos?.controllerPhotos?.saveForTemplate(pathFolderSaveTemplate)
        // save text template
        findViewById<CustomViewMain>(R.id.customViewMain)?.controllerTextSticker?.saveTextForTemplate(pathFolderSaveTemplate)
        // save sticker template
        findViewById<CustomViewMain>(R.id.customViewMain)?.controllerSticker?.saveStickerForTemplate(pathFolderSaveTemplate)
        // save effect template
        findViewById<CustomViewMain>(R.id.customViewMain)?.controllerVideoEffects?.saveVideoEffectForTemplate(pathFolderSaveTemplate)
        // save frame template
        findViewById<CustomViewMain>(R.id.customViewMain)?.controllerFrames?.saveFrameForTemplate(pathFolderSaveTemplate)
        // save audio template
        managerMusic?.mergedMusic({ pathFileAudioIsMerged ->
            val fileAudioAfterMixer = File(pathFileAudioIsMerged)
            if (fileAudioAfterMixer.exists()) {
                fileAudioAfterMixer.copyTo(File("$pathFolderSaveTemplate/audio.mp3"), true)
            }
            Log.d(tag, "Export music template DONE")
            onExportDone()
        }, {
            ManagerMusic.isMixerRunning = false
            Log.d(tag, "Export music template FAIL")
            onExportDone()
        })
    }

    /**
     * Keeps the loading popup up for at least one second. For example, with a save that took 300
     * ms it hides 700 ms later, unless the activity has been destroyed by then.
     */
    private fun hideLoadingDelay(timeStart: Long, onHide: (() -> Unit)? = null) {
        val timeSave = System.currentTimeMillis() - timeStart
        Log.d(tag, "timeSave = $timeSave")
        if (timeSave < 1000) {
            Handler(Looper.getMainLooper()).postDelayed({
                if (isDestroyed) return@postDelayed
                hideLoading()
                onHide?.invoke()
            }, 1000 - timeSave)
        } else {
            this.hideLoading()
            onHide?.invoke()
        }
    }

    /**
     * Maps 360, 480, 720 and 1080 to fixed pixel sizes; for example, 720 gives 1080x720. Any other
     * value is still stored as videoResolution, but the width and height keep their old values.
     */
    private fun updateVideoResolution(resolution: Int) {
        saveVideoRatioBefore = videoResolution
        videoResolution = resolution
        when (resolution) {
            360 -> {
                videoWidth = 640
                videoHeight = 360
            }
            480 -> {
                videoWidth = 854
                videoHeight = 480
            }
            720 -> {
                videoWidth = 1080
                videoHeight = 720
            }
            1080 -> {
                videoWidth = 1920
                videoHeight = 1080
            }
        }
    }

    /**
     * Shows the chroma key view for the current photo only when the timeline's photo controller
     * exists.
     */
    fun showViewChromaKey() {
        customTimelineVideo?.managerPhotos?.controllerPhotos?.let { controllerPhotos ->
            findViewById<ChromaKeyView>(R.id.editorChromaKeyView).initView(controllerPhotos, ChromaKeyColorListener(controllerPhotos, this))
            findViewById<ChromaKeyView>(R.id.editorChromaKeyView).visibility = View.VISIBLE
        }
    }

    /**
     * Copies the view's matrix values into the current photo's chroma_key_matrix before hiding the
     * view, so the chosen key is kept with the photo.
     */
    fun hideViewChromaKey() {
        customTimelineVideo?.managerPhotos?.controllerPhotos?.let { controllerPhotos ->
            findViewById<ChromaKeyView>(R.id.editorChromaKeyView).mMatrixColor.getValues(controllerPhotos.itemPhotoCurrent?.itemPhotoData?.chroma_key_matrix)
            findViewById<ChromaKeyView>(R.id.editorChromaKeyView).visibility = View.INVISIBLE
        }
    }

    /**
     * The draw bitmap is rebuilt before the refresh, so the preview shows the new chroma key.
     */
    fun reDrawWithChromaKey(controllerPhotos: ControllerPhotos) {
        controllerPhotos.itemPhotoCurrent?.makeBitmapDraw()
        refreshDraw()
    }

    /**
     * Draws the current photo in mask mode and keeps a mutable copy for applyMask. The mask view
     * is made visible first so it can be measured; setBitmap then runs with its real size.
     */
    fun showMaskView() {
        customTimelineVideo?.managerPhotos?.controllerPhotos?.let { controllerPhotos ->
            controllerPhotos.itemPhotoCurrent?.makeBitmapDraw(isShowViewMask = true)
            bmBitmapTest = controllerPhotos.itemPhotoCurrent?.bitmapDraw?.config?.let {
                controllerPhotos.itemPhotoCurrent?.bitmapDraw?.copy(it, true)
            }

            findViewById<MaskView>(R.id.editorMaskView).visibility = View.VISIBLE
            AppUtil.getWidthHeightView(findViewById<MaskView>(R.id.editorMaskView)) { widthView, heightView ->
                findViewById<MaskView>(R.id.editorMaskView).setBitmap(controllerPhotos, widthView, heightView, MaskApplyListener(this, controllerPhotos))
            }
        }
    }

    fun hideMaskView() {
        findViewById<MaskView>(R.id.editorMaskView).visibility = View.GONE
    }

    fun reDrawMaskViewWhenChangeParameter(controllerPhotos: ControllerPhotos) {
        findViewById<MaskView>(R.id.editorMaskView).reDrawView(controllerPhotos)
    }

    fun reDrawMaskViewWhenChangeType(controllerPhotos: ControllerPhotos) {
        findViewById<MaskView>(R.id.editorMaskView).reDrawViewWhenChangeType(controllerPhotos)
    }

    /**
     * Stores the mask matrix, the mask size and the view size in the photo data before saveMask,
     * then merges the mask with the copy from showMaskView and redraws.
     */
    fun applyMask(controllerPhotos: ControllerPhotos) {
        findViewById<MaskView>(R.id.editorMaskView).mStickerBitmap.getmMatrix().getValues(controllerPhotos.itemPhotoCurrent?.itemPhotoData?.mask_matrix)
        // save
        controllerPhotos.itemPhotoCurrent?.itemPhotoData?.mask_width_mask = findViewById<MaskView>(R.id.editorMaskView).mWidthMask
        controllerPhotos.itemPhotoCurrent?.itemPhotoData?.mask_height_mask = findViewById<MaskView>(R.id.editorMaskView).mHeightMask

        controllerPhotos.itemPhotoCurrent?.itemPhotoData?.mask_width_view = findViewById<MaskView>(R.id.editorMaskView).mWidthView
        controllerPhotos.itemPhotoCurrent?.itemPhotoData?.mask_height_view = findViewById<MaskView>(R.id.editorMaskView).mHeightView

        controllerPhotos.itemPhotoCurrent?.saveMask()
        // merge
        controllerPhotos.itemPhotoCurrent?.mergeMaskWithBitmapDraw(bmBitmapTest)
        refreshDraw()
    }

    /**
     * Leaving the mask view applies the mask and then updates the photo's transition and
     * transform.
     */
    fun onBackMaskView(controllerPhotos: ControllerPhotos) {
        applyMask(controllerPhotos)
        controllerPhotos.itemPhotoCurrent?.reUpdateTransitionAndTransform()
    }

    /**
     * Clones every text item's data, deletes the items one at a time from index 0 while removing
     * each one's timeline row by the returned id, frees the bitmap pool, and re-adds the clones.
     * Whichever rebuild finishes second posts the notify, on the main thread, that wakes the
     * waiting worker.
     */
    private fun changeRatioText() {
        val listData: ArrayList<ItemStickerData> = ArrayList()
        findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.listItemSticker.forEach {
            listData.add(it.itemStickerData.clone())
        }
        while (findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.listItemSticker.size != 0) {
            val id = findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.deleteSticker(0)
            managerText?.managerCustomViewItemInTimeLine?.deleteItemWithID(id)
        }
        findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.bitmapPoolPro?.release()
        Log.d("updateFollowRatio", "listSticker.size = ${listData.size}")
        managerText?.addListItemStickerData(listData) {
            Log.d("updateFollowRatio", "changeRatioText done")
            isChangeRatioTextDone = true
            // Wakes the thread waiting on waitSticker once text and stickers are both re-added
            if (isChangeRatioStickerDone) {
                Handler(Looper.getMainLooper()).post {
                    synchronized(waitSticker) {
                        try {
                            (waitSticker as java.lang.Object).notify()
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * Same steps as changeRatioText for the sticker controller and the sticker timeline. Either
     * callback can run second, so each one checks the other's flag before notifying.
     */
    private fun changeRatioSticker() {
        val listData: ArrayList<ItemStickerData> = ArrayList()
        findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.listItemSticker.forEach {
            listData.add(it.itemStickerData.clone())
        }
        while (findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.listItemSticker.size != 0) {
            val id = findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.deleteSticker(0)
            managerSticker?.managerCustomViewItemInTimeLine?.deleteItemWithID(id)
        }
        findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker.bitmapPoolPro?.release()
        Log.d("updateFollowRatio", "listSticker.size = ${listData.size}")
        managerSticker?.addListItemStickerData(listData) {
            Log.d("updateFollowRatio", "changeRatioSticker done")
            isChangeRatioStickerDone = true
            // Wakes the thread waiting on waitSticker once text and stickers are both re-added
            if (isChangeRatioTextDone) {
                Handler(Looper.getMainLooper()).post {
                    synchronized(waitSticker) {
                        try {
                            (waitSticker as java.lang.Object).notify()
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * The module extra picks which panel opens on entry, and the category extra is passed to
     * panels that take one. Empty or unknown modules open nothing.
     */
    fun initModuleAndCate() {
        if (mCurrentModulePick.isNullOrEmpty()) return
        when (mCurrentModulePick) {
            "GIF_TEXT" -> {
                managerText?.show()
            }
            "GIF_STICKER" -> {
                managerSticker?.show()
                managerSticker?.showLibrary(mCurrentCatePick)
            }
            "GIF_TRANFORM" -> {
                managerEditor?.show()
                managerEditor?.showEditorTransform()
                findViewById<TutorialMainEditView>(R.id.tutorialMainEditView).show(true, "TUTORIAL_TOUCH_TO_MOVE")
            }
            "GIF_TRANSITION" -> {
                // The transition module sets a current-item listener that flips isCheckTransition
                // once and runs an empty action after 200 ms. Any exception while setting it up is
                // printed and ignored.
                try {
                    val controllerPhotos = customTimelineVideo?.managerPhotos?.controllerPhotos
                    controllerPhotos?.onItemPhotoCurrentChange = {
                        if (!isCheckTransition) {
                            isCheckTransition = true
                            AppUtil.delayTime(
                                {},
                                200
                            )
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            "GIF_FRAME" -> {
                managerFrames?.show(mCurrentCatePick) {}
            }
            "GIF_FILTER" -> {
                editorOverlay?.show(mCurrentCatePick)
            }
            "GIF_EFFECT" -> {
                managerEffects?.show(mCurrentCatePick)
            }
        }
    }
}
