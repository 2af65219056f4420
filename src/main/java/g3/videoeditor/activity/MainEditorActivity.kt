package g3.videoeditor.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.CountDownTimer
import androidx.appcompat.app.AppCompatActivity
import g3.version2.CustomTimelineVideo
import g3.version2.ManagerViewBorderOfItemInTimeLine
import g3.version2.editor.EditorOverlay
import g3.version2.editor.ManagerEditor
import g3.version2.editor.PopupEditorAdjust
import g3.version2.editor.PopupEditorFilter
import g3.version2.effects.ManagerEffects
import g3.version2.frames.ManagerFrames
import g3.version2.music.ManagerMusic
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.other.ManagerLineColor
import g3.version2.photos.changeposition.ImageChangePosition
import g3.version2.photos.cover.CoverManage
import g3.version2.popup.PopupCanvas
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.objectData.VideoData
import g3.version2.sticker.ManagerSticker
import g3.version2.template.ManagerUiMainTemplate
import g3.version2.text.ManagerText
import g3.videoeditor.customView.CameraGSurfaceView
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.database.APIFactory
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.popup.PopupArchiveProject
import g3.videoeditor.popup.PopupBackMainEditor
import g3.videoeditor.popup.PopupLoading
import g3.videov2.module.toolsvideo.dialog.DialogRender
import java.util.ArrayList

class MainEditorActivity : AppCompatActivity(){
    companion object{
        const val KEY_PROJECT = "KEY_PROJECT"
        const val KEY_TEMPLATE = "KEY_TEMPLATE"
        const val KEY_MODULE = "KEY_MODULE"
        const val KEY_MODULE_CATE = "KEY_MODULE_CATE"
        const val KEY_LIST_PATH_FILE = "KEY_LIST_PATH_FILE"
        /**
         * Private and static, so only code in this class can replace it, but every instance shares
         * the one value.
         */
        private var onCloseAdjustOfContainer : () -> Unit= {}
        /**
         * Reading this before any instance has been constructed throws
         * UninitializedPropertyAccessException, because only the init block gives it a value.
         */
        lateinit var onStartLibrary : ( () -> Unit) -> Unit

        private var isBtnPlayClick = false


    }
    /**
     * Must be assigned before the first call; until then, reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onActivityResultMain :  (requestCode: Int,resultCode: Int,data: Intent?) -> Unit
    /**
     * Same rule as above: it has no default and must be set before it is invoked.
     */
    lateinit var onRequestPermissionSuccessListener : ()->Unit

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
    var heightViewLayoutCenter : Int = 0
    var widthViewLayoutCenter : Int = 0

    var videoWidth : Int = 1280
    var videoHeight : Int = 720
    var videoResolution : Int = 480
    var saveVideoRatioBefore : Int = 480
    var resolutionWhenDoneOrCancel : Int = 480
    var videoPreview : Int = 480
    private var bmBitmapTest : Bitmap? = null
    var isPlayPreview :Boolean = false
    val tag : String = "MainEditorActivity"
    var typeProject : TypeProjectVideo = TypeProjectVideo.NONE
    var keyProjectCurrent : String = ""
    var pathFolderTemplateCurrent : String = ""
    var mCurrentModulePick : String = ""
    var mCurrentCatePick : String = ""
    var isSaveProject : Boolean = false
    var isLoadPhoto : Boolean = false
    var onEventButtonPlayPreviewClick : () -> Unit = {}


    private var isChangeRatioTextDone = false
    private var isChangeRatioStickerDone = false
    private var isCheckTransition = false
    private var isBoomerang = false

    var listViewItemInTimeLine = ArrayList<ManagerCustomViewItemInTimeLine>()
    private var isPlayLoop : Boolean = true
    private var colorSelect : String = "#FFFFFF"
    private var colorUnSelect : String = "#959595"
    private var colorFilterSelect : String = "#50B7FF"
    private var colorFilterUnSelect  : String = "#959595"
    private var pathFile : String = ""
    private var pathFolderSaveTemplate : String = ""
    private val waitSticker = Any()
    var editorOverlay : EditorOverlay ? = null
    var popupEditorFilter : PopupEditorFilter ? = null
    var popupEditorAdjust : PopupEditorAdjust ?= null


    /**
     * Companion properties are shared by every instance of this activity, so each new instance
     * swaps in no-op callbacks and replaces any callback an earlier instance left behind.
     */
    init {
        onCloseAdjustOfContainer = { }
        onStartLibrary = {}
    }

    /**
     * Returns the largest findMaxWidth() over all timeline items, for example 340 for items
     * reporting 120, 340 and 90. It returns 0 when the list is empty or when no item reports a
     * positive width.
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
     * Each item recomputes its own width. Call calculatorWidth() again afterwards to get the new
     * maximum.
     */
    fun updateWidthWhenWidthOneFrameChange(){
        for (managerCustomViewItemInTimeLine in listViewItemInTimeLine){
            managerCustomViewItemInTimeLine?.updateWidthWhenWidthOneFrameChange()
        }
    }
}
