/*
 * Manages the music track of the video editor: a bottom bar of music buttons, a timeline manager
 * that holds the music clips, the audio-pick dialog and a hold-to-record panel. Construction sets
 * up the companion-object callbacks that let other code open the bar and drive playback per frame.
 * init() must then run to register the result launcher and to build the button bar and timeline
 * container in a background coroutine; the timeline manager exists only after that. Most new audio
 * enters through addItemMusic, which checks that the file exists and then hands it to the timeline
 * manager on the UI thread. The manager reports the item count back to keep the "add music" card
 * and totalItemMusic in step, and it reports selection changes that set each button's alpha, which
 * the click handler treats as enabled or disabled.
 */
package g3.version2.music

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import g3.moduleadsmanager.AdsManager
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.version2.BaseManagerUI
import g3.version2.customview.LinearLayoutCustom
import g3.version2.music.view.PopupSpeedMusic
import g3.version2.music.view.fragment.ViewPickAudioDialogFragment
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.popup.PopupConfirmDelete
import g3.version2.saveproject.itemData.ItemViewData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.util.AppUtil
import g3.videov2.direct.activity.DirectPickVideoActivity
import g3.videov2.direct.activity.tool.DirectConvertVideoToMp3Activity
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.myfirebase.MyFirebase
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

/**
 * Registered as the OnCustomClickListener for the music entry button, the close button and every
 * button in the bar, so all their taps arrive at OnCustomClick.
 */
class ManagerMusic(mainEditorActivity: MainEditorActivity) :
    BaseManagerUI(mainEditorActivity),
    OnCustomClickListener {
    val tag: String = "ManagerMusic"
    var resultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Companion state is shared by every instance, so a newly built ManagerMusic replaces these
     * callbacks and its init block resets isMixerRunning, pathFileMixer and isShow. The callbacks
     * default to no-op lambdas, so calling them before any manager exists does nothing.
     */
    companion object {
        var onLayoutAddMusicClickListener: () -> Unit = {}
        var onPlayMusic: (index: Int) -> Unit = {}
        var isShow = false
        var pathFileMixer = ""
        /**
         * Each assignment is logged, which makes it possible to follow mixer start and stop in
         * logcat.
         */
        var isMixerRunning = false
            get() = field
            set(value) {
                field = value
                Log.d("ManagerMusic", "isMixerRunning = $value")
            }
    }

    private var managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine? = null
    private var horizontalScrollView: HorizontalScrollView? = null
    private var layoutContainerLockableScrollView: LinearLayout? = null
    private var layoutContainer: FrameLayout? = null
    /**
     * listButton is filled by loadIcon in the same order as the children of layoutListButton;
     * listIdButtonNeedHighLight holds the ids of the buttons that are dimmed while no music item
     * is selected.
     */
    private val listButton = ArrayList<LinearLayout>()
    private val listIdButtonNeedHighLight = ArrayList<Int>()
    private var layoutButtonChild: LinearLayoutCustom? = null
    private var layoutListButton: LinearLayout? = null
    private var layoutParentMainFunctionBottom: FrameLayout? = null
    private var btnClose: LinearLayout? = null
    private var btnMusic: LinearLayout? = null
    var layoutAddMusic: CardView? = null
    var mManagerRecord: ManagerRecord? = null
    private var popupSpeedMusic: PopupSpeedMusic? = null
    /**
     * Set only through onSizeHashMapChange. Zero means the timeline has no music items, and show()
     * then opens the pick dialog straight away.
     */
    var totalItemMusic = 0
    private var onSizeHashMapChange: ((sizeParam: Int) -> Unit)? = null
    private var popupMusicDelete:PopupConfirmDelete?=null
    private var playMusicAction: ((Int) -> Unit)? = null

    init {
        isMixerRunning = false
        pathFileMixer = ""
        listenerDialogPickAudio()
        isShow = false
        layoutAddMusic = mainEditorActivity.findViewById(R.id.layoutAddMusic)
        // The companion callbacks outlive any one instance. Holding this manager through a weak
        // reference lets a discarded manager, and its activity, be garbage-collected; the
        // callbacks then do nothing.
        val weakSelf = WeakReference(this)
        onLayoutAddMusicClickListener = {
            weakSelf.get()?.let {
                it.mainEditorActivity.pausePreview()
                it.show(isCheckTotalFile = true)
            }
        }
        // Each frame the preview plays starts or stops the music items at that frame.
        playMusicAction = PlayMusicAction(mainEditorActivity, this)
        // Playback calls the lambda through the weak reference, so once this manager is gone the
        // call is a no-op.
        onPlayMusic = { index -> weakSelf.get()?.playMusicAction?.invoke(index) }
        // These six ids (replace, duplicate, adjust, split, speed, delete) act on a selected item.
        // The add, record and close buttons are not listed, so they keep full alpha at all times.
        listIdButtonNeedHighLight.add(R.id.btnMusicReplace)
        listIdButtonNeedHighLight.add(R.id.btnMusicDuplicate)
        listIdButtonNeedHighLight.add(R.id.btnMusicAdjust)
        listIdButtonNeedHighLight.add(R.id.btnMusicSplit)
        listIdButtonNeedHighLight.add(R.id.btnMusicSpeed)
        listIdButtonNeedHighLight.add(R.id.btnMusicDelete)
        popupMusicDelete = PopupConfirmDelete(
            mainEditorActivity,
            mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction),
            R.string.delete,
            R.layout.layout_confirm_delete
        )
        popupSpeedMusic = PopupSpeedMusic(
            mainEditorActivity,
            mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction),
            R.string.speed,
            R.layout.layout_speed_music
        )
        // The recorder is created once here and reused by every recording that showRecorder
        // starts.
        mManagerRecord = ManagerRecord(mainEditorActivity)
        // onResult overwrites the activity's single onActivityResultMain handler, so the
        // video-extraction results for request codes 4001 and 5001 are routed to this manager.
        onResult()
        // The count comes from the timeline manager whenever its item map changes size. It is
        // assigned here in the constructor because initLayoutButtonChild reads it with !! when it
        // wires up the timeline manager.
        onSizeHashMapChange = object : (Int) -> Unit {
            override fun invoke(sizeParam: Int) {
                totalItemMusic = sizeParam
                checkShowHideLayoutAddMusic(sizeParam)
            }
        }
    }

    fun getLayoutContainerLockableScrollView(): LinearLayout? {
        return layoutContainerLockableScrollView
    }

    fun setLayoutContainerLockableScrollView(layoutContainerLockableScrollView: LinearLayout?) {
        this.layoutContainerLockableScrollView = layoutContainerLockableScrollView
    }

    fun getLayoutContainer(): FrameLayout? {
        return layoutContainer
    }

    fun setLayoutContainer(layoutContainer: FrameLayout?) {
        this.layoutContainer = layoutContainer
    }

    fun getManagerCustomViewItemInTimeLine(): ManagerCustomViewItemInTimeLine? {
        return managerCustomViewItemInTimeLine
    }

    fun setManagerCustomViewItemInTimeLine(managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine?) {
        this.managerCustomViewItemInTimeLine = managerCustomViewItemInTimeLine
    }

    /**
     * A saved project restores its stored music list. A template looks for audio.mp3 in the
     * current template folder and places it at frame 0. For a template, onDone is called whether
     * or not the file exists and whether or not the add succeeds.
     */
    fun loadProject(onDone: () -> Unit) {
        when (mainEditorActivity.typeProject) {
            TypeProjectVideo.PROJECT -> {
                mainEditorActivity.videoData?.music?.listItemMusicData?.let { listTmp ->
                    addListItemMusicData(
                        listTmp,
                        onDone
                    )
                }
            }

            TypeProjectVideo.TEMPLATE -> {
                val pathFileMp3 = mainEditorActivity.pathFolderTemplateCurrent + "/audio.mp3"
                if (File(pathFileMp3).exists()) {
                    val itemCustomViewData = ItemViewData()
                    itemCustomViewData.pathSaveFile = pathFileMp3
                    itemCustomViewData.startIndexFrame = 0
                    addItemMusic(itemCustomViewData,
                        onAddSuccess = object : () -> Unit {
                            override fun invoke() {
                                onDone()
                            }
                        },
                        onFailed = object : () -> Unit {
                            override fun invoke() {
                                onDone()
                            }
                        }
                    )
                } else {
                    onDone()
                }
            }

            else -> {}
        }
    }

    /**
     * Adds items one at a time and starts the next only after the previous add reports success, so
     * the timeline order matches the list order. The method removes elements from the list it is
     * given, so the caller's list ends up empty. For example, with [a, b, c] it removes a and adds
     * it, then recurses with [b, c], and so on; at [] it hides the bar and calls onDone. A failed
     * add stops the chain and calls onDone without hiding the bar.
     */
    private fun addListItemMusicData(
        listItemMusicData: ArrayList<ItemViewData>,
        onDone: () -> Unit,
    ) {
        if (listItemMusicData.size != 0) {
            val data = listItemMusicData[0]
            listItemMusicData.removeAt(0)
            addItemMusic(data, onAddSuccess = object : () -> Unit {
                override fun invoke() {
                    addListItemMusicData(listItemMusicData, onDone)
                }
            }, onFailed = object : () -> Unit {
                override fun invoke() {
                    onDone()
                }
            }
            )
        } else {
            hide()
            onDone()
        }
    }

    private var viewPickAudioDialogFragment: ViewPickAudioDialogFragment? = null
    private var btnMusicDelete: LinearLayout? = null
    private var btnMusicAdjust: LinearLayout? = null
    private var btnMusicDuplicate: LinearLayout? = null
    private var btnMusicSplit: LinearLayout? = null
    private var btnMusicReplace: LinearLayout? = null
    private var btnMusicRecord: LinearLayout? = null
    private var onLongClickListener: View.OnLongClickListener? = null
    private var isReplace = false

    /**
     * A new dialog fragment is created each time the pick dialog opens, so the item listener and
     * the exit callback must be attached again to that new instance.
     */
    private fun listener() {
        viewPickAudioDialogFragment =
            ViewPickAudioDialogFragment(this.mainEditorActivity)
        listenerDialogPickAudio()
        viewPickAudioDialogFragment?.setCallbackExit(object :
            ViewPickAudioDialogFragment.DialogConfirmExitListener {
            // For non-premium users the ad view currently in the activity's layoutAds is moved
            // into the dialog. It is removed from its old parent first because an Android View can
            // have only one parent.
            override fun onDiaLogInit() {
                if (!AdsManager.getInstance1().isPremium) {
                    if (mainEditorActivity.findViewById<LinearLayout>(R.id.layoutAds).childCount > 0) {
                        val view = mainEditorActivity.findViewById<LinearLayout>(R.id.layoutAds).getChildAt(0)
                        mainEditorActivity.findViewById<LinearLayout>(R.id.layoutAds).removeAllViews()
                        viewPickAudioDialogFragment?.showAds(view)
                    }
                }
            }

            // onViewAds returns the ad view to layoutAds. ViewGroup.addView throws
            // IllegalStateException when the view still has a parent, and that case is caught and
            // ignored here.
            override fun onViewAds(view: View) {
                try {
                    mainEditorActivity.findViewById<LinearLayout>(R.id.layoutAds).addView(view)
                } catch (e: IllegalStateException) {
                }
            }

            // When the dialog closes and the timeline still holds no music items, the bar is
            // closed as well, so an empty music bar is not left open.
            override fun onFinish() {
                getManagerCustomViewItemInTimeLine()?.let {
                    if (it.getCountTotalItemInList() == 0) {
                        hide()
                    }
                }

            }
        })
    }

    /**
     * Must be called once after construction. registerForActivityResult has to run before the
     * activity reaches the STARTED state, so this cannot be deferred until the user first taps a
     * button.
     */
    fun init() {
        btnMusic = mainEditorActivity.findViewById(R.id.btnMusic)
        layoutContainerLockableScrollView =
            mainEditorActivity.findViewById(R.id.layoutContainerLockableScrollView)
        layoutParentMainFunctionBottom =
            mainEditorActivity.findViewById(R.id.layoutParentMainFunctionBottomLayer1)
        layoutParentForDetailFunction = mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnMusic!!, this)
        // On RESULT_OK three string extras are required: the download link, the saved path and the
        // name. The item starts at the current preview frame. isReplace decides between replacing
        // the selected item and adding a new one, and it is cleared after every result, including
        // cancellation.
        resultLauncher = mainEditorActivity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data: Intent? = result.data
                val link = data!!.getStringExtra("KEY_DOWNLOAD_MP3")!!
                val pathSaveMp3 = data.getStringExtra("KEY_PATH_SAVE_MP3")!!
                val nameMp3 = data.getStringExtra("KEY_PATH_NAME_MP3")!!
                val itemCustomViewData = ItemViewData()
                itemCustomViewData.linkDownloadMp3 = link
                itemCustomViewData.pathSaveFile = pathSaveMp3
                itemCustomViewData.pathDefault = pathSaveMp3
                itemCustomViewData.nameMp3 = nameMp3
                itemCustomViewData.startIndexFrame = CustomViewMain.indexFrame
                if (isReplace) {
                    managerCustomViewItemInTimeLine?.replace(itemCustomViewData)
                } else {
                    addItemMusic(
                        itemCustomViewData,
                        object : () -> Unit {
                            override fun invoke() {
                                AppUtil.toast(R.string.add_music_success, mainEditorActivity)
                            }
                        },
                        object : () -> Unit {
                            override fun invoke() {
                            }
                        }
                    )
                }
            }
            isReplace = false
        }
        initLayoutButtonChild(object : () -> Unit {
            override fun invoke() {
            }
        })
    }

    private var layoutEditorRecorder: FrameLayout? = null
    /**
     * Pauses the preview and hides the other bottom panels before this bar appears. With
     * isCheckTotalFile set and no music yet, the pick dialog opens once the bar is shown.
     * showLayout skips its callback when the bar is already showing, so in that case neither
     * onDone nor the dialog runs.
     */
    fun show(
        onDone: () -> Unit = object : () -> Unit {
            override fun invoke() {
            }
        },
        isCheckTotalFile: Boolean = false,
    ) {
        mainEditorActivity.pausePreview()
        AppUtil.hideAllChildInLayout(layoutParentMainFunctionBottom)
        mainEditorActivity.runOnUiThread {
            if (totalItemMusic != 0) {
                layoutAddMusic?.visibility = View.GONE
            }
            showLayout(object : () -> Unit {
                override fun invoke() {
                    onDone()
                    // With no music added yet, go straight to picking audio
                    if (isCheckTotalFile && totalItemMusic == 0) {
                        showPickAudio()
                    }
                }

            })
        }
    }

    /**
     * Closing the bar also refreshes the add-music card so that it reflects the current item
     * count.
     */
    private fun hide() {
        mainEditorActivity.runOnUiThread {
            hideLayout()
            checkBitrateMusic()
        }
    }

    /**
     * With items present, the card shows the "sound collection" title and a combined bitmap of the
     * music; with none, it shows the add icon and text. The bitmap is built in a GlobalScope
     * coroutine off the main thread and set on the UI thread. The card is made visible in both
     * cases.
     */
    fun checkBitrateMusic() {
        val imgBitRateCollection =
            layoutAddMusic?.findViewById<ImageView>(R.id.bitRateCollection)!!
        val imgIcon =
            layoutAddMusic?.findViewById<ImageView>(R.id.icon)!!
        val txtTitle =
            layoutAddMusic?.findViewById<TextView>(R.id.title)!!
        if (totalItemMusic != 0) {
            imgBitRateCollection.visibility = View.VISIBLE
            imgIcon.setImageResource(R.drawable.ic_music_main_function)
            txtTitle.text = mainEditorActivity.getString(R.string.txt_sound_collection)
        } else {
            imgBitRateCollection.visibility = View.GONE
            imgIcon.setImageResource(R.drawable.ic_add)
            txtTitle.text = mainEditorActivity.getString(R.string.txt_add_music)
        }
        GlobalScope.launch {
            val bitmap = getManagerCustomViewItemInTimeLine()
                ?.makeBitmapCollectionMusic()
            bitmap?.let {
                mainEditorActivity.runOnUiThread {
                    imgBitRateCollection.setImageBitmap(it)
                }
            }
        }
        mainEditorActivity?.findViewById<CardView>(R.id.layoutAddMusic)?.visibility =
            View.VISIBLE
        mainEditorActivity?.findViewById<CardView>(R.id.layoutAddMusic)?.requestLayout()
    }

    /**
     * The music and close buttons are matched by object identity and return early. Every other
     * button is matched by view id. An alpha of exactly 1f serves as the enabled state: with no
     * selection, lowAlphaForItemUnSelected sets the guarded buttons to 0.5, so a tap on delete,
     * replace, duplicate or split is ignored.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when (v) {
            btnMusic -> {
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_MUSIC")
                show(isCheckTotalFile = true)
                return
            }

            btnClose -> {
                hide()
                return
            }
        }
        when (v?.id) {
            R.id.btnMusicAdd -> {
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_MUSIC_ADD")
                showPickAudio()
            }

            R.id.btnMusicDelete -> {
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_MUSIC_DELETE")
                if (btnMusicDelete!!.alpha == 1f) {
                    // The message and onApply are set again on every tap, so confirming deletes
                    // whatever item is selected when the user applies.
                    popupMusicDelete?.idMessage= R.string.do_you_want_delete_this_music
                    popupMusicDelete?.onApply = (object : () -> Unit {
                        override fun invoke() {
                            managerCustomViewItemInTimeLine?.delete()
                        }
                    })
                    popupMusicDelete?.show()
                }
            }

            R.id.btnMusicAdjust -> {
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_MUSIC_ADJUST")
                // An idHashMapSelected below zero means no music item is selected; the user gets a
                // toast instead of an action.
                if (managerCustomViewItemInTimeLine?.idHashMapSelected!! < 0) {
                    AppUtil.toast(
                        R.string.toast_is_select_audio,
                        mainEditorActivity
                    )
                    return
                }

            }

            R.id.btnMusicReplace -> {
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_MUSIC_REPLACE")
                if (btnMusicReplace!!.alpha == 1f) {
                    // The flag is read and cleared by the resultLauncher callback registered in
                    // init(), which then replaces the selected item instead of adding a new one.
                    isReplace = true
                    showPickAudio()
                }
            }

            R.id.btnMusicDuplicate -> {
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_MUSIC_DUPLICATE")
                if (btnMusicDuplicate!!.alpha == 1f)
                    managerCustomViewItemInTimeLine?.duplicateMusic()
            }

            R.id.btnMusicSplit -> {
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_MUSIC_SPLIT")
                if (btnMusicSplit!!.alpha == 1f)
                    // The selected item is split at the frame currently shown in the preview.
                    managerCustomViewItemInTimeLine?.splitMusic(CustomViewMain.indexFrame)
            }

            R.id.btnMusicSpeed -> {
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_MUSIC_SPEED")
                if (managerCustomViewItemInTimeLine?.idHashMapSelected!! < 0) {
                    AppUtil.toast(
                        R.string.toast_is_select_audio,
                        mainEditorActivity
                    )
                    return
                }
                // The speed popup is shown only when it is not already open, so repeated taps do
                // not open it twice.
                if (!popupSpeedMusic?.isShow()!!){
                    popupSpeedMusic?.show()
                }
            }
            R.id.btnMusicRecord -> {
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_MUSIC_RECORD")
                mainEditorActivity.recordAudio()
            }
        }
    }

    /**
     * Clears the transform state, then builds a new dialog with its listeners before showing it;
     * listener() must run first or the dialog would be null or unwired.
     */
    fun showPickAudio() {
        hideManagerTransform()
        listener()
        viewPickAudioDialogFragment?.showDialog()
    }

    fun hidePickAudio() {
        viewPickAudioDialogFragment?.dismiss()
    }

    /**
     * Each option logs its own analytics event and then passes its action object, together with
     * time30s, to showInterstitialWithTime. While the fragment is null, for example during
     * construction, nothing is attached.
     */
    private fun listenerDialogPickAudio() {
        viewPickAudioDialogFragment?.setOnItemClickListener(object :
            ViewPickAudioDialogFragment.ItemClickListener {
            override fun onPickOnline() {
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_MUSIC_ADD_ONLINE")
                InstanceConnectLibWithAds.showInterstitialWithTime(PickAudioOnlineAction(this@ManagerMusic), InstanceConnectLibWithAds.time30s)
            }

            override fun onPickOnDevice() {

                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_MUSIC_ADD_DEVICE")
                InstanceConnectLibWithAds.showInterstitialWithTime(PickAudioOnDeviceAction(this@ManagerMusic), InstanceConnectLibWithAds.time30s)
            }

            override fun onClickMyRecorder() {
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_MUSIC_ADD_RECORD")
                InstanceConnectLibWithAds.showInterstitialWithTime(object : () -> Unit {
                    override fun invoke() {
                    }
                }, InstanceConnectLibWithAds.time30s)

            }

            override fun onPickSoundEffect() {
                super.onPickSoundEffect()
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_MUSIC_ADD_SOUND")
                InstanceConnectLibWithAds.showInterstitialWithTime(PickSoundEffectAction(this@ManagerMusic), InstanceConnectLibWithAds.time30s)

            }

            override fun onPickAudioFromVideo() {
                super.onPickAudioFromVideo()
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_MUSIC_ADD_EXTRACT")
                InstanceConnectLibWithAds.showInterstitialWithTime(PickAudioFromVideoAction(this@ManagerMusic), InstanceConnectLibWithAds.time30s)
            }
        })
    }

    /**
     * Starts the extraction chain: the video picker returns with 4001, onResult passes the first
     * selected path to the converter with request code 5001, and that result is added as a music
     * item.
     */
    fun pickVideoWidthTool() {
        pickVideo(1)
    }

    /**
     * The handler checks only the request code, not resultCode; a missing or empty extra is what
     * ends each branch. Exceptions from reading the extras or adding the item are caught and
     * ignored.
     */
    private fun onResult() {
        mainEditorActivity.onActivityResultMain = object : (Int, Int, Intent?) -> Unit {
            override fun invoke(requestCode: Int, resultCode: Int, data: Intent?) {
                if (requestCode == 4001) {
                    try {

                        val listPathPickFromVideoSelect= data?.extras?.getStringArrayList("KEY_SELECT_TO_VIDEO")
                        if (!listPathPickFromVideoSelect.isNullOrEmpty()) {
                            startToolVideo(listPathPickFromVideoSelect)
                        }
                    } catch (e: Exception) {
                    }
                }
                if (requestCode == 5001) {
                    try {

                        // The converter's output file becomes the link, the saved path and the
                        // default path alike. Its file name is used as the display name, and the
                        // item is placed at the current preview frame.
                        val pathToVideo = data?.extras?.getString("INTENT_SUCCESS_VIDEO_PATH")
                        if (!pathToVideo.isNullOrEmpty()) {
                            val itemCustomViewData = ItemViewData()
                            itemCustomViewData.linkDownloadMp3 = pathToVideo
                            itemCustomViewData.pathSaveFile = pathToVideo
                            itemCustomViewData.pathDefault = pathToVideo
                            itemCustomViewData.nameMp3 = File(pathToVideo).name
                            itemCustomViewData.startIndexFrame = CustomViewMain.indexFrame
                            this@ManagerMusic.addItemMusic(
                                itemCustomViewData,
                                object :
                                    () -> Unit {
                                    override fun invoke() {
                                        AppUtil.toast(R.string.add_music_success, mainEditorActivity)
                                    }
                                },
                                object : () -> Unit {
                                    override fun invoke() {
                                    }
                                }
                            )
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Only the first selected path is converted. CALL_FROM_MAIN_EDITOR tells the converter
     * activity that it was opened from the editor.
     */
    private fun startToolVideo(arrayPath: ArrayList<String>) {
        val iToolVideoActivity = Intent(
            mainEditorActivity,
            DirectConvertVideoToMp3Activity::class.java
        )
        iToolVideoActivity.putExtra("INTENT_VIDEO_PATH", arrayPath[0])
        iToolVideoActivity.putExtra("CALL_FROM_MAIN_EDITOR", true)
        mainEditorActivity.startActivityForResult(
            iToolVideoActivity,
            5001
        )
    }

    private fun pickVideo(typeChooseVideo: Int) {
        val iPick = Intent(mainEditorActivity, DirectPickVideoActivity::class.java)
        iPick.putExtra("KEY_SELECT_TO_VIDEO", typeChooseVideo)
        mainEditorActivity.startActivityForResult(iPick, 4001)
    }

    private fun fillData() {
    }

    /**
     * Guarded by the shared isShow flag, so a second call while the bar is visible does nothing
     * and does not run onDone. Each opening scrolls the buttons back to the start and evens out
     * their widths.
     */
    fun showLayout(onDone: () -> Unit) {
        mainEditorActivity.runOnUiThread {
            if (!isShow) {
                fillData()
                layoutButtonChild?.visibility = View.VISIBLE
                layoutContainer?.visibility = View.VISIBLE
                Log.d(tag, "showLayout ${layoutContainer?.childCount ?: "null"}")
                horizontalScrollView?.scrollX = 0
                fitWidthButton()
                isShow = true
                onDone.invoke()
            }

        }
    }

    /**
     * Runs whether or not the bar is showing. It also hides the border around the selected
     * timeline item and dims the selection-only buttons.
     */
    fun hideLayout() {
        mainEditorActivity.runOnUiThread {
            layoutButtonChild?.visibility = View.GONE
            layoutContainer?.visibility = View.GONE
            isShow = false
            mainEditorActivity.managerViewBorderOfItemInTimeLine?.hide()
            lowAlphaForItemUnSelected()

        }
    }

    /**
     * Inflation runs in a GlobalScope coroutine, and the views are attached only on the UI thread.
     * Until that finishes, layoutButtonChild, listButton and the timeline manager are null or
     * empty, so calls that go through managerCustomViewItemInTimeLine?. do nothing. The container
     * must exist before the manager because the manager's constructor takes it.
     */
    private fun initLayoutButtonChild(onDone: () -> Unit) {
        GlobalScope.launch {
            layoutButtonChild =
                View.inflate(
                    mainEditorActivity,
                    R.layout.layout_button_child_music,
                    null
                ) as LinearLayoutCustom

            layoutButtonChild?.let {
                // Each time the bar becomes visible the selection-only buttons are dimmed again,
                // so they start disabled until an item is selected.
                it.onVisibilityChanged = (object : (View, Int) -> Unit {
                    override fun invoke(changedView: View, newVisibility: Int) {
                        if (newVisibility == View.VISIBLE) {
                            lowAlphaForItemUnSelected()
                        }
                    }
                })
            }
            layoutButtonChild?.setOnClickListener { }
            layoutListButton = layoutButtonChild?.findViewById(R.id.layoutListButton)
            findViewById()
            setLayoutContainer(
                View.inflate(
                    mainEditorActivity,
                    R.layout.layout_manager_item,
                    null
                ) as FrameLayout
            )
            setManagerCustomViewItemInTimeLine(
                ManagerCustomViewItemInTimeLine(mainEditorActivity, getLayoutContainer()!!)
            )
            getManagerCustomViewItemInTimeLine()?.onSizeHashMapChange = onSizeHashMapChange!!
            // Selection changes in the timeline switch the buttons between dimmed (0.5) and full
            // alpha, and OnCustomClick uses that alpha as its enabled check.
            getManagerCustomViewItemInTimeLine()?.onCallBackForParentItemUnSelected = (
                object : (Long) -> Unit {
                    override fun invoke(item: Long) {
                        lowAlphaForItemUnSelected()

                    }
                }
            )
            getManagerCustomViewItemInTimeLine()?.onCallBackForParentItemIsSelected = (
                object : (Long) -> Unit {
                    override fun invoke(item: Long) {
                        defaultAlphaForItem()

                    }
                }
            )

            // The bar and container are added to the layout but start hidden; they appear the
            // first time showLayout runs.
            mainEditorActivity.runOnUiThread {
                layoutParentMainFunctionBottom?.addView(layoutButtonChild)
                getLayoutContainerLockableScrollView()?.addView(getLayoutContainer())
                loadIcon()
                lowAlphaForItemUnSelected()
                layoutButtonChild?.visibility = View.GONE
                getLayoutContainer()?.visibility = View.GONE
                onDone.invoke()
            }
        }

    }

    /**
     * post runs the block on the UI thread through the card's message queue, so the size can be
     * reported from any thread. A size of zero or less resets the card to its add state and hides
     * the container without changing the card's own visibility. A positive size hides the card and
     * shows the container.
     */
    private fun checkShowHideLayoutAddMusic(sizeParam: Int) {
        if (sizeParam <= 0) {
            layoutAddMusic?.post {
                val imgIcon = layoutAddMusic?.findViewById<ImageView>(R.id.icon)!!
                val txtTitle = layoutAddMusic?.findViewById<TextView>(R.id.title)!!
                val imgBitRateCollection =
                    layoutAddMusic?.findViewById<ImageView>(R.id.bitRateCollection)!!
                imgBitRateCollection.setImageBitmap(null)
                imgIcon.setImageResource(R.drawable.ic_add)
                txtTitle.text = mainEditorActivity.getString(R.string.txt_add_music)
                layoutContainer?.visibility = View.GONE
            }

        } else {
            layoutAddMusic?.post {
                layoutAddMusic?.visibility = View.GONE
                layoutContainer?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Icons are assigned by position: child i of layoutListButton gets entry i. This order must
     * stay in step with the child order in layout_button_child_music. Each child is also added to
     * listButton here, and this is the only place listButton is filled.
     */
    private fun loadIcon() {
        val listIconTmp= ArrayList<Int>()
        listIconTmp.add(R.drawable.ic_music_main_function)
        listIconTmp.add(R.drawable.ic_record_main_function)
        listIconTmp.add(R.drawable.ic_change_main_function)
        listIconTmp.add(R.drawable.ic_duplicate_main_function)
        listIconTmp.add(R.drawable.ic_adjust_main_function)
        listIconTmp.add(R.drawable.ic_split_main_function)
        listIconTmp.add(R.drawable.ic_speed_music)
        listIconTmp.add(R.drawable.ic_delete_main_function)

        for (index in 0 until layoutListButton!!.childCount) {
            val parentView = layoutListButton!!.getChildAt(index) as LinearLayout
            val imageView = parentView.findViewById(R.id.icon) as ImageView
            Glide.with(mainEditorActivity)
                .asDrawable()
                .load(listIconTmp.get(index))
                .into(imageView)
            listButton.add(parentView)
        }
    }

    /**
     * Only the buttons listed in listIdButtonNeedHighLight are dimmed, so add, record and close
     * stay usable with nothing selected.
     */
    fun lowAlphaForItemUnSelected() {
        mainEditorActivity.runOnUiThread {
            for (item in listButton) {
                if (listIdButtonNeedHighLight.contains(item.id)) {
                    item.alpha = 0.5f
                }
            }
        }

    }

    /**
     * All buttons return to alpha 1f, which re-enables the alpha checks in OnCustomClick.
     */
    fun defaultAlphaForItem() {
        mainEditorActivity.runOnUiThread {
            for (item in listButton) {
                item.alpha = 1f
            }
        }

    }

    /**
     * Waits until the first child has been measured, then gives every button the widest child's
     * width. For example, widths of 80, 120 and 95 px all become 120. The width and height passed
     * to the callback are not used.
     */
    private fun fitWidthButton() {
        AppUtil.getWidthHeightView(
            layoutListButton!!.getChildAt(
                0
            ), object : (Int, Int) -> Unit {
                override fun invoke(width: Int, height: Int) {
                    val totalItem = layoutListButton!!.childCount
                    var widthChildItem = 0
                    for (index in 0 until totalItem) {
                        widthChildItem = Math.max(
                            widthChildItem,
                            layoutListButton!!.getChildAt(index).width
                        )
                    }
                    for (index in 0 until totalItem) {
                        layoutListButton!!.getChildAt(index).layoutParams.width =
                            widthChildItem
                        layoutListButton!!.getChildAt(index).requestLayout()
                    }

                }
            }
        )
    }

    /**
     * Every child of the scroll view's inner LinearLayout is routed to OnCustomClick, so a button
     * added to that layout is handled as soon as a matching id branch exists there.
     */
    private fun findViewById() {
        btnClose = layoutButtonChild?.findViewById(R.id.btnClose)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnClose!!, this)
        horizontalScrollView =
            layoutButtonChild?.findViewById(videotogif.gifconverter.R.id.horizontalScrollView)

        if (horizontalScrollView != null && horizontalScrollView?.childCount != 0) {
            val layout = horizontalScrollView?.getChildAt(0) as LinearLayout
            for (index in 0 until layout.childCount) {
                val button = layout.getChildAt(index)
                UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(button, this)
            }
        }

        btnMusicSplit = layoutButtonChild?.findViewById(R.id.btnMusicSplit)
        btnMusicReplace = layoutButtonChild?.findViewById(R.id.btnMusicReplace)
        btnMusicDuplicate = layoutButtonChild?.findViewById(R.id.btnMusicDuplicate)
        btnMusicAdjust = layoutButtonChild?.findViewById(R.id.btnMusicAdjust)
        btnMusicDelete = layoutButtonChild?.findViewById(R.id.btnMusicDelete)
        btnMusicRecord = layoutButtonChild?.findViewById(R.id.btnMusicRecord)
    }

    /**
     * The file check runs on the calling thread, and onFailed is called on that same thread. On
     * success the add-music card is hidden and the item goes to the timeline manager on the UI
     * thread, together with the onAddSuccess callback.
     */
    fun addItemMusic(
        itemCustomViewData: ItemViewData,
        onAddSuccess: () -> Unit,
        onFailed: () -> Unit
    ) {
        if (!File(itemCustomViewData.pathSaveFile).exists()) {
            onFailed.invoke()
            return
        }
        mainEditorActivity.runOnUiThread {
            layoutAddMusic?.visibility = View.GONE
            managerCustomViewItemInTimeLine?.addItemMusic(itemCustomViewData, onAddSuccess)
        }
    }

    fun pauseMusic() {
        managerCustomViewItemInTimeLine?.pauseMusic()
    }

    fun releaseMusic() {
        managerCustomViewItemInTimeLine?.releaseMusic()
    }

    /**
     * Reports failure at once when the timeline manager has not been created yet; otherwise the
     * timeline manager's mergedAudio calls one of the two callbacks.
     */
    fun mergedMusic(mergedDone: (pathFile: String) -> Unit, mergedFail: () -> Unit) {
        if (managerCustomViewItemInTimeLine == null) {
            mergedFail.invoke()
        } else {
            managerCustomViewItemInTimeLine?.mergedAudio(mergedDone, mergedFail)
        }
    }

    fun getLayoutEditorRecorder(): FrameLayout? {
        return layoutEditorRecorder
    }

    fun setLayoutEditorRecorder(layoutEditorRecorder: FrameLayout?) {
        this.layoutEditorRecorder = layoutEditorRecorder
    }

    fun getOnLongClickListener(): View.OnLongClickListener? {
        return onLongClickListener
    }

    fun setOnLongClickListener(onLongClickListener: View.OnLongClickListener?) {
        this.onLongClickListener = onLongClickListener
    }

    /**
     * The panel is inflated on first use inside a post to the second bottom layer; later calls
     * only make it visible again. The mainEditorActivity parameter shadows the inherited property
     * within this method.
     */
    fun showRecorder(
        mainEditorActivity: MainEditorActivity,
        onButtonHold: () -> Unit
    ) {
        if (layoutEditorRecorder == null) {
            layoutParentMainFunctionBottomLayer2?.post {
                layoutEditorRecorder =
                View.inflate(mainEditorActivity, R.layout.layout_button_child_editor_recorder, null) as FrameLayout
                layoutEditorRecorder?.setOnClickListener { }
                layoutParentMainFunctionBottomLayer2?.addView(layoutEditorRecorder!!)
                val icon = layoutEditorRecorder?.findViewById<ImageView>(R.id.icon)
                val layoutRecorder = layoutEditorRecorder?.findViewById<LinearLayout>(R.id.btnRecorder)


                // The long-click listener is removed while recording so that a second long press
                // cannot start another recording. The touch listener returns true and so takes
                // every event until ACTION_UP. On release it restores the icon and the long-click
                // listener, then stops the recording with RecordDoneAction.
                onLongClickListener = View.OnLongClickListener { view ->
                    mainEditorActivity.pausePreview()
                    icon?.setImageResource(R.drawable.ic_play)
                    view?.setOnLongClickListener(null)
                    // Recording lasts while the button is held; releasing it stops the recording
                    view?.setOnTouchListener { touchedView, event ->
                        if (event!!.action == MotionEvent.ACTION_UP) {
                            icon?.setImageResource(R.drawable.ic_record_main_function)
                            touchedView?.setOnTouchListener(null)
                            touchedView?.setOnLongClickListener(onLongClickListener)
                            mManagerRecord?.stopRecording(RecordDoneAction(mainEditorActivity, this))
                        }
                        true
                    }
                    mManagerRecord?.startRecording()
                    true
                }
                layoutRecorder?.setOnLongClickListener(onLongClickListener)
                val btnCloseLayer2 =
                    layoutEditorRecorder?.findViewById<LinearLayout>(R.id.btnCloseLayer2)
                UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnCloseLayer2!!, object : OnCustomClickListener {
                    override fun OnCustomClick(v: View?, event: MotionEvent?) {
                        hideRecorder()
                    }
                })
            }

        } else {
            layoutEditorRecorder?.visibility = View.VISIBLE
        }
    }

    /**
     * The panel is hidden but kept, so the next showRecorder call only makes it visible again and
     * does not inflate it a second time.
     */
    fun hideRecorder() {
        mainEditorActivity.runOnUiThread {
            layoutEditorRecorder?.visibility = View.GONE
            layoutParentMainFunctionBottomLayer2?.requestLayout()
        }

    }

    /**
     * Returns false when this back press closed something, and true when nothing was open. Items
     * are closed in this order: the recorder, the speed popup, the delete popup, then the bar
     * itself. A popup whose isBackContinue returns false ends the chain there.
     */
    fun isBackContinue(): Boolean {
        if (layoutEditorRecorder?.visibility == View.VISIBLE) {
            hideRecorder()
            return false
        }
        if (!popupSpeedMusic!!.isBackContinue()) {
            return false
        }
        if (!popupMusicDelete!!.isBackContinue()) {
            return false
        }
        if (isShow) {
            hide()
            return false
        }
        return true
    }
}
