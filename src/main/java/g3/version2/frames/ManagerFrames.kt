/*
 * Runs the frame feature of the video editor. A bottom-bar panel has buttons that add, duplicate,
 * adjust and delete frame overlays, and a frame is downloaded and composited from up to thirteen
 * PNG pieces. Picking a frame in the library view starts thirteen Glide loads into shared bitmap
 * fields. A counting callback waits for every report, scales the pieces to the video size and
 * paints them into one transparent bitmap, which becomes a preview and, on apply, a canvas sticker
 * plus a timeline item. Timeline selection comes back through callbacks that recolour the buttons
 * and select the sticker on the canvas. The piece fields are scratch state shared by downloading
 * and by ratio-change reloading, so running both together would mix their pieces.
 */
package g3.version2.frames

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.version2.CustomTimelineVideo
import g3.version2.customview.LinearLayoutCustom
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.popup.PopupConfirmDelete
import g3.version2.saveproject.itemData.ItemStickerData
import g3.version2.text.CustomViewItemSticker
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.myinterface.ControllerStickerListener
import g3.videoeditor.sticker.ItemSticker
import g3.videoeditor.sticker.LibraryStickerView
import g3.videoeditor.util.AppUtil

import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlin.math.sqrt

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.myfirebase.MyFirebase
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import lib.mylibutils.UtilLibKotlin

import mylibsutil.util.T

/**
 * Owns the frame panel of one editor screen and reaches every view through the activity. The popup
 * fields call findViewById while this is constructed, so the activity's layout must already be
 * set.
 */
class ManagerFrames(internal val mainEditorActivity: MainEditorActivity) : OnCustomClickListener {

    /**
     * These views are found in init() or inflated in initLayoutButtonChild(). They stay null until
     * then, which is why the show and hide code uses null-checked calls.
     */
    private var btnFrames: LinearLayout? = null
    private var btnClose: LinearLayout? = null
    private var layoutParentMainFunctionBottom: FrameLayout? = null
    private var layoutParentForDetailFunction: FrameLayout? = null
    private var layoutButtonChild: LinearLayoutCustom? = null
    private var layoutListButton: LinearLayout? = null
    private var horizontalScrollView: HorizontalScrollView? = null

    /**
     * Timeline container, inflated off the main thread and given to
     * managerCustomViewItemInTimeLine, which keeps the frame items shown on the timeline.
     */
    private var layoutContainer: FrameLayout? = null
    var managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine? = null
    private var layoutContainerLockableScrollView: LinearLayout? = null
    var widthItem = 0
    var heightItem = 0

    internal val tag = "ManagerFrames"
    /**
     * Filled by loadIcon() in child order; all button recolouring walks this list.
     */
    private val listButton: ArrayList<LinearLayout> = ArrayList()

    /**
     * IDs of the buttons that act on a selected frame. They are greyed while nothing is selected;
     * the add button is not listed, so it keeps its colour.
     */
    private val listIdButtonNeedHighLight: ArrayList<Int> = ArrayList()

    /**
     * Resets the shown flag. It lives in the companion, so without this reset it would carry over
     * from an earlier instance.
     */
    init {
        isShow = false
        listIdButtonNeedHighLight.add(R.id.btnFrameDuplicate)
        listIdButtonNeedHighLight.add(R.id.btnFrameAdjust)
        listIdButtonNeedHighLight.add(R.id.btnFrameDelete)
    }

    /**
     * Adjust popup. Its apply-for-all-time action stretches the selected frame over the whole
     * video through applyFullTimeVideo().
     */
    private var popupFrameAdjust: PopupFrameAdjust? = PopupFrameAdjust(
        mainEditorActivity, mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction),
        R.string.adjust, R.layout.layout_frame_adjust
    ).apply {
        onApplyForAllTime = { applyFullTimeVideo() }
    }
    /**
     * Delete confirmation. Its message and apply action are set again on each delete click in
     * onCustomClick().
     */
    private var popupFrameDelete: PopupConfirmDelete? = PopupConfirmDelete(
        mainEditorActivity, mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction),
        R.string.delete, R.layout.layout_confirm_delete
    )

    private var isReplace: Boolean = false

    /**
     * Category passed to show(); it is empty when the panel opens from the frame button.
     */
    internal var mCurrentCate: String = ""

    var isDraw: Boolean = true
    var isDownloadDone = false

    /**
     * Number of loads that startDownload() issues. The completion callback acts only after this
     * many reports have come in, whether they succeeded or failed.
     */
    var totalPhotoNeedDownload : Int  = 13
    /**
     * Reports received and non-null pieces received for the current download;
     * loadPhotoFromLinkItemFrame() resets both before it starts.
     */
    var countInvoke = 0
    var countDownloadSuccess = 0
    /**
     * Counting callback set by loadPhotoFromLinkItemFrame() before any load starts.
     * downloadBitmap() calls it, so a load started earlier would hit an uninitialized lateinit
     * property.
     */
    lateinit var callBack : (bitmap : Bitmap?) -> Unit

    /**
     * Pieces by position, as makeBitmapFrame() places them: 1 top-left, 2 top edge, 3 top-right, 4
     * right edge, 5 bottom-right, 6 bottom edge, 7 bottom-left, 8 left edge, 9 centre. A Loop
     * piece is tiled along its edge when the plain edge piece is absent.
     */
    var bitmap1: Bitmap? = null
    var bitmap2: Bitmap? = null
    var bitmap2Loop: Bitmap? = null

    var bitmap3: Bitmap? = null

    var bitmap4: Bitmap? = null
    var bitmap4Loop: Bitmap? = null

    var bitmap5: Bitmap? = null

    var bitmap6: Bitmap? = null
    var bitmap6Loop: Bitmap? = null

    var bitmap7: Bitmap? = null

    var bitmap8: Bitmap? = null
    var bitmap8Loop: Bitmap? = null

    var bitmap9: Bitmap? = null

    var itemStickerSelected: CustomViewItemSticker? = null

    /**
     * Centre of the last canvas built by makeBitmapFrame(). It centres piece 9 and any edge piece
     * whose neighbouring corner is missing.
     */
    var centerXCanvas = 0f
    var centerYCanvas = 0f

    /**
     * Item count last reported by the timeline manager through onSizeHashMapChange.
     */
    private var totalItemInHasMap = 0

    /**
     * Composite waiting in the library preview. It is set when a download finishes, used and
     * cleared by the library's apply action, and cleared on close.
     */
    var bitmapFrame : Bitmap? = null
    /**
     * Piece count and folder URL of the pending composite, kept with it so the sticker records
     * where its pieces came from.
     */
    var totalFileNeedDownForOneFrame = 0
    var linkItemFrame = ""

    /**
     * Which pieces the last successful download produced. It is attached to the next sticker
     * created from a download, so resetFrameWhenRatioVideoChange() knows which files to fetch
     * again.
     */
    var dataFramesCurrent : DataFrames = DataFrames()

    /**
     * Must run once before the panel is used. It finds the fixed views, makes this the press
     * handler of the frame button, hooks the library view's callbacks and starts building the
     * panel in the background.
     */
    fun init() {
        btnFrames = mainEditorActivity.findViewById(R.id.btnFrames)
        layoutContainerLockableScrollView =
            mainEditorActivity.findViewById(R.id.layoutContainerLockableScrollView)
        layoutParentMainFunctionBottom =
            mainEditorActivity.findViewById(R.id.layoutParentMainFunctionBottomLayer1)
        layoutParentForDetailFunction =
            mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction)

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnFrames!!, this)
        listener()

        initLayoutButtonChild({ })
    }

    /**
     * Adds a downloaded composite as a frame sticker on the canvas, then as a timeline item at
     * CustomViewMain.indexFrame. A null bitmap adds nothing.
     */
    private fun createItemFrame(bitmap : Bitmap?, linkItemFrame : String, totalFileNeedDownForOneFrame : Int) {
        if(bitmap == null){
            return
        }
        Log.d(tag, "createSticker bitmap = " + bitmap)
        mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerFrames.addStickerTypeFrame(bitmap, linkItemFrame, totalFileNeedDownForOneFrame,{ itemSticker ->
            Log.d(tag, "itemStickerParam.itemStickerData.id B = " + itemSticker.itemStickerData.id)
            // Set before the timeline item is added, so the sticker keeps the piece flags of this
            // download.
            itemSticker.itemStickerData.dataFrames = dataFramesCurrent
            managerCustomViewItemInTimeLine?.addItemSticker(itemSticker, CustomViewMain.indexFrame, type = ManagerCustomViewItemInTimeLine.Type.FRAME, onAddSuccess = ItemFrameSelectListener(this, itemSticker))
        })
    }

    /**
     * Mirrors canvas sticker events in the timeline. A delete removes the matching timeline item
     * by sticker ID, a move shows the mask on the item now at the end index, and an unselect hides
     * the timeline border. show() installs this listener.
     */
    private val onControllerStickerListener = object : ControllerStickerListener {
        override fun onSortLayerChange(isAfterOrBefore: Boolean) {
            mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).updateListSortLayerSticker(isAfterOrBefore)
        }

        override fun onUnSelect() {
            mainEditorActivity.managerViewBorderOfItemInTimeLine?.hide()
        }

        override fun onAddItem(indexItem: Int) {
            Log.d("LOC_VP_SIZE", "3=" + indexItem)
        }

        override fun onDeleteItem(indexItem: Int, size: Int, idSticker: String) {
            managerCustomViewItemInTimeLine?.deleteItemWithID(idSticker)
        }

        override fun onMovedItem(indexStart: Int, indexEnd: Int) {
            // Posted to the UI thread because this changes timeline views.
            mainEditorActivity.runOnUiThread {
                val itemSticker =
                    mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerFrames.getItemStickerWithIndex(
                        indexEnd
                    )
                if (itemSticker != null) {
                    managerCustomViewItemInTimeLine?.showLayoutMaskItemSticker(itemSticker.itemStickerData.id)
                }
            }
        }

        override fun onEditText(indexItem: Int, text: String) {

        }
    }

    /**
     * Opens the panel. It sizes the buttons first. Then, on the UI thread, it hides the music card
     * and the other bottom panels, pauses playback, shows this panel and routes canvas frame
     * events here. The line-colour strip stays hidden until hide() shows it again.
     */
    fun show(cate: String = "", onDone: () -> Unit = {}){
        mCurrentCate = cate

        fitWidthButton()

        mainEditorActivity.runOnUiThread {
            mainEditorActivity.findViewById<CardView>(R.id.layoutAddMusic)?.visibility = View.GONE

            mainEditorActivity.pausePreview()
            AppUtil.hideAllChildInLayout(layoutParentMainFunctionBottom)

            // showLayout() runs the given callback only when the panel was hidden.
            showLayout(ShowDoneCallBack(onDone, this))

            // Set on every show, so canvas events for frame stickers reach this manager's
            // listener.
            mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerFrames.onControllerStickerListener = onControllerStickerListener

            val managerLineColorIsShow = mainEditorActivity.managerLineColor

            if (managerLineColorIsShow != null) {
                managerLineColorIsShow.hide()
            }
        }
    }

    /**
     * Closes the panel on the UI thread. hideLayout() also clears the selection.
     */
    fun hide(){

        mainEditorActivity.runOnUiThread {
            hideLayout()
            GlobalScope.launch { }

            // Hiển thị dòng màu sticker
            val managerLineColorIsShow = mainEditorActivity.managerLineColor

            if (managerLineColorIsShow != null) {
                managerLineColorIsShow.show()
            }
        }
    }

    /**
     * Press handler for every button registered with this listener. The frame button needs a
     * network connection because frames are downloaded. The add button opens the frame library.
     * Any other button goes to onCustomClick(), which needs a selected frame.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        if (v == btnFrames) {
            MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_FRAME")
            if (UtilLibKotlin.isConnectedToNetwork(mainEditorActivity)) {
                show()
            } else {
                Toast.makeText(
                    mainEditorActivity,
                    mainEditorActivity.resources.getString(R.string.general_util_no_internet), Toast.LENGTH_SHORT
                ).show()
            }
        } else if (v == btnClose) {
            hide()
        } else if (v?.id == R.id.btnFrameAdd) {
            MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_FRAME_ADD")
            val frameLibraryView = mainEditorActivity.findViewById<FrameLibraryView>(R.id.frameLibraryView)
            frameLibraryView.show(true)
        } else {
            onCustomClick(v)
        }
    }

    /**
     * Hooks the frame library view. Applying turns the pending composite into a sticker, closing
     * drops the preview, and picking a frame downloads and composites it.
     */
    private fun listener() {
        // Apply always requests the interstitial with the time90s setting, even when no composite
        // is ready.
        mainEditorActivity.findViewById<FrameLibraryView>(R.id.frameLibraryView).onApply = {
            if(bitmapFrame!=null){
                // Only a finished download produces a sticker. After that the preview is cleared
                // on the canvas and in bitmapFrame, so a second apply adds nothing.
                createItemFrame(bitmapFrame, linkItemFrame, totalFileNeedDownForOneFrame)
                mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).setBitmapPreviewFrame(null)
                bitmapFrame = null
            }
            InstanceConnectLibWithAds.showInterstitialWithTime({}, InstanceConnectLibWithAds.time90s)
        }

        // Closing drops the preview and redraws. If the timeline has no frames left, the whole
        // panel closes too.
        mainEditorActivity.findViewById<FrameLibraryView>(R.id.frameLibraryView).onClose = {

            bitmapFrame = null

            mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).setBitmapPreviewFrame(null)
            mainEditorActivity.refreshDraw()
            if(managerCustomViewItemInTimeLine?.getCountTotalItemInList() == 0){
                hide()
            }
        }

        // Runs when a frame is picked in the library. The folder URL is start_url, root_folder and
        // cate joined, followed by "/Frame/", the folder and "/". For example, root "a/", cate "b"
        // and folder "c" give "a/b/Frame/c/" after start_url.
        mainEditorActivity.findViewById<FrameLibraryView>(R.id.frameLibraryView).callBackFinish = { start_url ,root_folder, cate, folder, total ->
            mainEditorActivity.showLoading()

            val linkItemFrame = start_url + root_folder + cate + "/Frame" + "/" + folder + "/"

            setFrame(linkItemFrame, total) { bitmap ->
                mainEditorActivity.hideLoading()

                // Stores the composite with its source, so a later apply builds the sticker from
                // these values.
                this.isDraw = true
                this.linkItemFrame = linkItemFrame
                this.totalFileNeedDownForOneFrame = total
                this.bitmapFrame = bitmap

                mainEditorActivity.findViewById<FrameLibraryView>(R.id.frameLibraryView).setBitmapPreview(bitmap)

                Log.d(tag,"Download done")
            }

            mainEditorActivity.findViewById<LibraryStickerView>(R.id.libraryStickerView).show(false)
        }
    }

    /**
     * Loads a bitmap synchronously through Glide and blocks the calling thread until the load
     * finishes, so it belongs off the main thread. The disk cache is used and the memory cache is
     * skipped. Any exception, including a missing file, gives null, and callers treat null as an
     * absent piece.
     */
    private fun getBitmapWithGlideByUrl(url : String) : Bitmap?{
        var bitmap: Bitmap?
        try {
            Log.d(tag, "getBitmapWithGlideByUrl url = " + url)
            bitmap = Glide.with(mainEditorActivity)
                .asBitmap()
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .submit()
                .get()
        } catch (e: Exception) {
            Log.d(tag, "FAIL url = " + url)
            bitmap = null
        }

        return bitmap
    }

    /**
     * Rebuilds every frame sticker for a new video size. For each sticker it clears the piece
     * fields and fetches again only the pieces its DataFrames flags mark. It then rescales them
     * and replaces the stored composite. Each fetch is synchronous, so the pieces load one after
     * another on this thread.
     */
    fun resetFrameWhenRatioVideoChange(){
        mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerFrames.listItemSticker.forEach { itemSticker->
            itemSticker.initBitmapAnimAndBitmapPhotoForFrame()
            val linkItemFrame = itemSticker.itemStickerData.linkItemFrame

            Log.d(tag, "dataFrames isNeedLoadBitmap1 = " + itemSticker.itemStickerData.dataFrames.isNeedLoadBitmap1)
            Log.d(tag, "dataFrames isNeedLoadBitmap2 = " + itemSticker.itemStickerData.dataFrames.isNeedLoadBitmap2)
            Log.d(tag, "dataFrames isNeedLoadBitmap3 = " + itemSticker.itemStickerData.dataFrames.isNeedLoadBitmap3)

            // Cleared for each sticker, so pieces from the previous sticker cannot get into this
            // one's composite.
            bitmap1 = null
            bitmap2 = null
            bitmap2Loop = null

            bitmap3 = null

            bitmap4 = null
            bitmap4Loop = null

            bitmap5 = null

            bitmap6 = null
            bitmap6Loop = null

            bitmap7 = null

            bitmap8 = null
            bitmap8Loop = null

            bitmap9 = null

            // File names follow the same pattern as startDownload(): folder link, piece number,
            // "_loop" for tiled edges, then ".png".
            if(itemSticker.itemStickerData.dataFrames.isNeedLoadBitmap1){
                bitmap1 = getBitmapWithGlideByUrl(linkItemFrame + "1" + ".png")
            }

            if(itemSticker.itemStickerData.dataFrames.isNeedLoadBitmap2){
                bitmap2 = getBitmapWithGlideByUrl(linkItemFrame + "2" + ".png")
            }

            if(itemSticker.itemStickerData.dataFrames.isNeedLoadBitmap2Loop){
                bitmap2Loop = getBitmapWithGlideByUrl(linkItemFrame + "2_loop" + ".png")
            }

            if(itemSticker.itemStickerData.dataFrames.isNeedLoadBitmap3){
                bitmap3 = getBitmapWithGlideByUrl(linkItemFrame + "3" + ".png")
            }

            if(itemSticker.itemStickerData.dataFrames.isNeedLoadBitmap4){
                bitmap4 = getBitmapWithGlideByUrl(linkItemFrame + "4" + ".png")
            }

            if(itemSticker.itemStickerData.dataFrames.isNeedLoadBitmap4Loop){
                bitmap4Loop = getBitmapWithGlideByUrl(linkItemFrame + "4_loop" + ".png")
            }

            if(itemSticker.itemStickerData.dataFrames.isNeedLoadBitmap5){
                bitmap5 = getBitmapWithGlideByUrl(linkItemFrame + "5" + ".png")
            }

            if(itemSticker.itemStickerData.dataFrames.isNeedLoadBitmap6){
                bitmap6 = getBitmapWithGlideByUrl(linkItemFrame + "6" + ".png")
            }

            if(itemSticker.itemStickerData.dataFrames.isNeedLoadBitmap6Loop){
                bitmap6Loop = getBitmapWithGlideByUrl(linkItemFrame + "6_loop" + ".png")
            }

            if(itemSticker.itemStickerData.dataFrames.isNeedLoadBitmap7){
                bitmap7 = getBitmapWithGlideByUrl(linkItemFrame + "7" + ".png")
            }

            if(itemSticker.itemStickerData.dataFrames.isNeedLoadBitmap8){
                bitmap8 = getBitmapWithGlideByUrl(linkItemFrame + "8" + ".png")
            }

            if(itemSticker.itemStickerData.dataFrames.isNeedLoadBitmap8Loop){
                bitmap8Loop = getBitmapWithGlideByUrl(linkItemFrame + "8_loop" + ".png")
            }

            if(itemSticker.itemStickerData.dataFrames.isNeedLoadBitmap9){
                bitmap9 = getBitmapWithGlideByUrl(linkItemFrame + "9" + ".png")
            }

            Log.d(tag, "bitmap1 " + bitmap1)
            Log.d(tag, "bitmap2 " + bitmap2)
            Log.d(tag, "bitmap2Loop " + bitmap2Loop)

            Log.d(tag, "bitmap3 " + bitmap3)

            Log.d(tag, "bitmap4 " + bitmap4)
            Log.d(tag, "bitmap4Loop " + bitmap4Loop)

            Log.d(tag, "bitmap5 " + bitmap5)

            Log.d(tag, "bitmap6 " + bitmap6)
            Log.d(tag, "bitmap6Loop " + bitmap6Loop)

            Log.d(tag, "bitmap7 " + bitmap7)

            Log.d(tag, "bitmap8 " + bitmap8)
            Log.d(tag, "bitmap8Loop " + bitmap8Loop)

            // Scaling reads the current Video.widthHeightVideo, so the rebuilt composite matches
            // the changed ratio.
            scaleAllBitmap()

            // Only slot 0 is replaced; it holds the composite, and duplicate() also reads the
            // composite from there.
            itemSticker.listPhoto[0] = makeBitmapFrame()
        }
    }

    /**
     * Actions on the selected frame. It does nothing when no frame is selected, which is also when
     * these buttons are greyed.
     */
    fun onCustomClick(v: View?) {
        if (itemStickerSelected == null) {
            return
        }
        when (v?.id) {
            R.id.btnFrameDuplicate -> {
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_FRAME_DUPLICATE")
                duplicate()
            }
            R.id.btnFrameAdjust -> {
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_FRAME_ADJUST")
                popupFrameAdjust?.show()
            }
            R.id.btnFrameDelete -> {
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_FRAME_DELETE")
                // The message and action are set on each click. On confirm, the canvas's current
                // frame sticker is deleted, and then the timeline manager's delete() is called.
                popupFrameDelete?.idMessage = R.string.do_you_want_delete_this_frame
                popupFrameDelete?.onApply = {
                    mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerFrames.deleteSticker()
                    managerCustomViewItemInTimeLine?.delete()
                }
                popupFrameDelete?.show()
            }
            else -> {
            }
        }
    }

    /**
     * Shows the panel only when the shared flag says it is hidden. A second call while shown does
     * nothing and does not run onDone. The button row scrolls back to its start each time the
     * panel opens.
     */
    private fun showLayout(onDone: () -> Unit){

        Log.d(tag, "showLayout")

        if (!isShow) {
            fillData()

            layoutButtonChild?.visibility = View.VISIBLE
            layoutContainer?.visibility = View.VISIBLE

            Log.d(tag,"showLayout " + layoutContainer?.childCount)

            horizontalScrollView?.scrollX = 0
            isShow = true
            onDone()
        }
    }

    private fun fillData() {
    }

    /**
     * Hides the panel and the container, clears the flag and the timeline border, and clears the
     * selection; -1 means no item.
     */
    internal fun hideLayout(){
        layoutButtonChild?.visibility = View.GONE
        layoutContainer?.visibility = View.GONE
        isShow = false
        mainEditorActivity.managerViewBorderOfItemInTimeLine?.hide()
        lowAlphaForItemUnSelected(-1)
    }

    /**
     * Inflates the panel and the timeline container in a GlobalScope coroutine, then attaches them
     * on the UI thread. Until that block runs, the view fields are null, so show() calls before
     * then skip the missing views. Once attached, both views start hidden and the buttons start
     * greyed.
     */
    private fun initLayoutButtonChild(onDone: () -> Unit) {
        GlobalScope.launch {
            layoutButtonChild = View.inflate(
                mainEditorActivity,
                R.layout.layout_button_child_frames,
                null
            ) as LinearLayoutCustom
            layoutButtonChild?.onVisibilityChanged = { _, _ -> }
            layoutButtonChild?.setOnClickListener { }
            layoutListButton = layoutButtonChild?.findViewById(R.id.layoutListButton)

            findViewById()
            layoutContainer =
                View.inflate(mainEditorActivity, R.layout.layout_manager_item, null) as FrameLayout
            // The timeline manager reports size and selection changes back here. Selecting and
            // unselecting an item drive the button colours and the canvas selection.
            managerCustomViewItemInTimeLine = ManagerCustomViewItemInTimeLine(
                mainEditorActivity,
                layoutContainer!!
            )

            managerCustomViewItemInTimeLine?.onSizeHashMapChange = onSizeHashMapChange
            managerCustomViewItemInTimeLine?.onCallBackForParentItemUnSelected = { idHasMap ->
                lowAlphaForItemUnSelected(idHasMap)
            }
            managerCustomViewItemInTimeLine?.onCallBackForParentItemIsSelected = { idHasMap ->
                defaultAlphaForItem(idHasMap)
            }
            mainEditorActivity.runOnUiThread {
                val layoutParams =
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                layoutButtonChild?.layoutParams = layoutParams

                layoutParentMainFunctionBottom?.addView(layoutButtonChild)
                val layoutParamsContainer =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )

                layoutContainer?.layoutParams = layoutParamsContainer

                layoutContainerLockableScrollView?.addView(layoutContainer)
                // Runs after the panel is attached. loadIcon() also fills listButton, which the
                // recolouring on the next lines needs.
                loadIcon()

                // Starts with no selection, so the action buttons begin greyed.
                lowAlphaForItemUnSelected(-1)

                layoutButtonChild?.visibility = View.GONE
                layoutContainer?.visibility = View.GONE
                onDone()
            }
        }
    }

    /**
     * Sets each button's icon by position: add, duplicate, adjust, delete. The row must have no
     * more children than there are icons, or the index lookup throws.
     */
    private fun loadIcon() {
        val listIconAddFrame: ArrayList<Int> = ArrayList()
        listIconAddFrame.add(R.drawable.ic_add_frame)

        listIconAddFrame.add(R.drawable.ic_duplicate_main_function)
        listIconAddFrame.add(R.drawable.ic_adjust_main_function)
        listIconAddFrame.add(R.drawable.ic_delete_main_function)

        for (index in 0 until layoutListButton!!.childCount) {
            val layoutButton = layoutListButton!!.getChildAt(index) as LinearLayout
            val imageView = layoutButton.findViewById(R.id.icon) as ImageView

            Glide.with(mainEditorActivity).asDrawable()
                .load(listIconAddFrame[index])
                .into(imageView)
            listButton.add(layoutButton)
        }
    }

    /**
     * Clears the selection. It greys the buttons in listIdButtonNeedHighLight, tells the canvas no
     * frame is selected (-1) and redraws the photo timeline. Only the recolouring is posted to the
     * UI thread; the rest runs on the caller's thread.
     */
    internal fun lowAlphaForItemUnSelected(idHasMap: Long) {
        itemStickerSelected = null
        mainEditorActivity.runOnUiThread {
            listButton.forEach {
                if (listIdButtonNeedHighLight.contains(it.id)) {
                    it.findViewById<TextView>(R.id.txtTitle)?.setTextColor(Color.parseColor("#959595"))
                    it.findViewById<ImageView>(R.id.icon)?.setColorFilter(Color.parseColor("#959595"))
                }
            }
        }
        mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerFrames.setIndexStickerSelected(-1)
        mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
    }

    /**
     * Marks a timeline item as selected. It turns every button white, looks up the sticker by its
     * timeline key and selects it on the canvas by sticker ID. An unknown key leaves
     * itemStickerSelected null, so the buttons turn white but the actions do nothing.
     */
    internal fun defaultAlphaForItem(idHasMap: Long) {
        mainEditorActivity.runOnUiThread {
            listButton.forEach {
                it.findViewById<TextView>(R.id.txtTitle)?.setTextColor(Color.parseColor("#FFFFFF"))
                it.findViewById<ImageView>(R.id.icon)?.setColorFilter(Color.parseColor("#FFFFFF"))
            }
        }
        itemStickerSelected = managerCustomViewItemInTimeLine?.getItemSticker(idHasMap)
        if (itemStickerSelected != null) {
            mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerFrames.setIndexStickerSelected(
                itemStickerSelected!!.idSticker)
            mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
        }
    }

    /**
     * Keeps totalItemInHasMap in step with the timeline manager.
     */
    private val onSizeHashMapChange = { size: Int ->
        totalItemInHasMap = size
    }

    /**
     * Once the first button has been measured, gives every button the width of the widest one; for
     * widths 80, 96 and 72, each becomes 96. Returns at once if the panel is not yet inflated.
     */
    private fun fitWidthButton() {
        AppUtil.getWidthHeightView((layoutListButton ?: return).getChildAt(0)) { w, _ ->

            var realW = 0

            for (index in 0 until layoutListButton!!.childCount) {
                realW =
                    Math.max(realW, layoutListButton!!.getChildAt(index).width)
            }

            for (index in 0 until layoutListButton!!.childCount) {
                layoutListButton!!.getChildAt(index).layoutParams.width = realW
                layoutListButton!!.getChildAt(index).requestLayout()
            }
        }
    }

    /**
     * Makes this the press handler of the close button and of each direct child of the row inside
     * the scroll view. Views nested deeper are not registered.
     */
    private fun findViewById() {
        btnClose = layoutButtonChild?.findViewById(R.id.btnClose)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnClose!!, this)

        horizontalScrollView =
            layoutButtonChild?.findViewById(R.id.horizontalScrollView)

        if (horizontalScrollView != null) {
            if (horizontalScrollView!!.childCount != 0) {
                val linearLayout = horizontalScrollView!!.getChildAt(0) as LinearLayout

                for (index in 0 until linearLayout.childCount) {
                    UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(linearLayout.getChildAt(index), this)
                }
            }
        }
    }

    /**
     * Copies the canvas's current frame sticker, using a clone of its data and the composite in
     * its first photo, so nothing is downloaded. A sticker with no photo is not copied.
     */
    private fun duplicate() {
        if (itemStickerSelected != null) {
            val itemSticker = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerFrames.getItemStickerCurrent()
            if (itemSticker != null) {
                if(itemSticker.listPhoto.size > 0){
                    // Goes through the data-based createItemFrame(). Outside template projects it
                    // uses the supplied composite as is; template projects decode the file again.
                    createItemFrame(itemSticker.itemStickerData.clone(), itemSticker.listPhoto.get(0)) {}
                }
            }
        }
    }

    /**
     * Shows the loading indicator, downloads and composites the frame at the folder URL, and
     * passes the composite to onSuccess. If the number of pieces that arrived differs from total,
     * a download-failed toast appears and onSuccess is not called.
     */
    private fun setFrame(stringUrlFolder: String, total : Int, onSuccess: (bitmap: Bitmap?) -> Unit) {
        mainEditorActivity.showLoading()
        loadPhotoFromLinkItemFrame(stringUrlFolder,total, { bitmap->
            mainEditorActivity.hideLoading()

            isDraw = true
            onSuccess(bitmap)
            Log.d(tag,"Download done")
        },{
            mainEditorActivity.runOnUiThread {
                T.show(R.string.download_fail)
            }
            mainEditorActivity.hideLoading()
        })
    }

    /**
     * Resets the counters, installs the counting callback, then starts all the loads. The callback
     * must be in place first because a load may report back as soon as it starts. Success needs
     * the count of non-null pieces to equal totalFileNeedForOneFrame exactly. For example, a frame
     * listing 8 pieces succeeds when 8 of the 13 arrive and fails with 7 or 9.
     */
    private fun loadPhotoFromLinkItemFrame(stringUrlFolder: String,totalFileNeedForOneFrame : Int, onSuccess: (bitmap : Bitmap?) -> Unit, onFail: () -> Unit){
        isDownloadDone = false
        countDownloadSuccess = 0
        countInvoke = 0

        // Called once per file; finishes after every file of the frame has reported back
        callBack = {
            countInvoke++
            if(it != null){
                // Failed pieces still count as reports, so the total reaches thirteen even when
                // files are missing.
                countDownloadSuccess++
            }

            if(countInvoke >= totalPhotoNeedDownload){
                // Replaced by an empty lambda, so a late report cannot run completion a second
                // time.
                callBack = {}
                if(countDownloadSuccess == totalFileNeedForOneFrame){
                    // Also stops any later downloadBitmap() call from starting a load.
                    isDownloadDone = true
                    // Pieces are scaled before the composite is painted. The flags depend only on
                    // which pieces are non-null, so their order relative to scaling does not
                    // matter.
                    scaleAllBitmap()
                    dataFramesCurrent = saveBitmapNeedDownload()
                    val bitmap = makeBitmapFrame()
                    isDraw = true
                    onSuccess(bitmap)
                }else{
                    onFail.invoke()
                }
            }
        }

        startDownload(stringUrlFolder)
    }

    /**
     * Records which pieces are present as DataFrames flags. A missing file leaves its flag false,
     * so a later reload fetches the same set.
     */
    private fun saveBitmapNeedDownload() : DataFrames {
        val dataFrames = DataFrames()

        if(bitmap1 != null){
            dataFrames.isNeedLoadBitmap1 = true
        }

        if(bitmap2 != null){
            dataFrames.isNeedLoadBitmap2 = true
        }

        if(bitmap2Loop != null){
            dataFrames.isNeedLoadBitmap2Loop = true
        }

        if(bitmap3 != null){
            dataFrames.isNeedLoadBitmap3 = true
        }

        if(bitmap4 != null){
            dataFrames.isNeedLoadBitmap4 = true
        }

        if(bitmap4Loop != null){
            dataFrames.isNeedLoadBitmap4Loop = true
        }

        if(bitmap5 != null){
            dataFrames.isNeedLoadBitmap5 = true
        }

        if(bitmap6 != null){
            dataFrames.isNeedLoadBitmap6 = true
        }

        if(bitmap6Loop != null){
            dataFrames.isNeedLoadBitmap6Loop = true
        }

        if(bitmap7 != null){
            dataFrames.isNeedLoadBitmap7 = true
        }

        if(bitmap8 != null){
            dataFrames.isNeedLoadBitmap8 = true
        }

        if(bitmap8Loop != null){
            dataFrames.isNeedLoadBitmap8Loop = true
        }

        if(bitmap9 != null){
            dataFrames.isNeedLoadBitmap9 = true
        }

        return dataFrames
    }

    /**
     * Issues one load per piece, thirteen in all, matching totalPhotoNeedDownload. Each result is
     * stored in its field before the counting callback sees it.
     */
    private fun startDownload(stringUrlFolder:String){
        downloadBitmap(stringUrlFolder + "1.png") { bitmap -> bitmap1 = bitmap }

        downloadBitmap(stringUrlFolder + "2.png") { bitmap -> bitmap2 = bitmap }
        downloadBitmap(stringUrlFolder + "2_loop.png") { bitmap -> bitmap2Loop = bitmap }

        downloadBitmap(stringUrlFolder + "3.png") { bitmap -> bitmap3 = bitmap }

        downloadBitmap(stringUrlFolder + "4.png") { bitmap -> bitmap4 = bitmap }
        downloadBitmap(stringUrlFolder + "4_loop.png") { bitmap -> bitmap4Loop = bitmap }

        downloadBitmap(stringUrlFolder + "5.png") { bitmap -> bitmap5 = bitmap }

        downloadBitmap(stringUrlFolder + "6.png") { bitmap -> bitmap6 = bitmap }
        downloadBitmap(stringUrlFolder + "6_loop.png") { bitmap -> bitmap6Loop = bitmap }

        downloadBitmap(stringUrlFolder + "7.png") { bitmap -> bitmap7 = bitmap }

        downloadBitmap(stringUrlFolder + "8.png") { bitmap -> bitmap8 = bitmap }
        downloadBitmap(stringUrlFolder + "8_loop.png") { bitmap -> bitmap8Loop = bitmap }

        downloadBitmap(stringUrlFolder + "9.png") { bitmap -> bitmap9 = bitmap }

    }

    /**
     * Loads one piece asynchronously with Glide, storing it through onResult and then reporting to
     * callBack. Once a download has completed, it starts nothing. isResult lets a ready resource
     * report only once.
     */
    private fun downloadBitmap(imageUrl: String, onResult: (Bitmap?) -> Unit) {
        if(isDownloadDone){return}

        val isResult = Ref.BooleanRef()

        Glide.with(mainEditorActivity)
            .load(imageUrl)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(object : CustomTarget<Drawable?>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable?>?
                ) {
                    if(resource != null){
                        if(!isResult.element){
                            isResult.element = true
                            // onResult runs before callBack, so the field is set before the
                            // counter may composite the frame.
                            val bitmap = (resource as BitmapDrawable).bitmap
                            onResult(bitmap)
                            callBack(bitmap)
                        }
                    }
                    else{
                        onResult(null)
                        callBack(null)
                    }
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // A failed load reports null, so it still counts toward the thirteen reports.
                    onResult(null)
                    callBack(null)
                }
            })
    }

    /**
     * Picks one scale factor for all pieces from the video size. By default it is sqrt(w*h /
     * (810000 * resolution/720)); for 1280x720 at resolution 720 that is sqrt(921600/810000),
     * about 1.07. A complete plain top or bottom row (1,2,3 or 5,6,7) switches to width/900, about
     * 1.42 here, so the row spans the width. Otherwise a complete right or left column (3,4,5 or
     * 1,8,7) uses height/900, 0.8 here.
     */
    private fun scaleAllBitmap(){
        val size = mainEditorActivity.videoResolution
        val ratio = size / 720f

        val com = Video.widthHeightVideo

        var ratioBitmap = sqrt((com.width * com.height) / (900 * 900 * ratio))

        // sCanvas is only logged.
        var sCanvas = com.width * com.height

        if((bitmap1 != null && bitmap2 != null && bitmap3 != null) || (bitmap5 != null && bitmap6 != null && bitmap7 != null)){
            sCanvas = com.width
            ratioBitmap = com.width / 900f
        }
        else if((bitmap3 != null && bitmap4 != null && bitmap5!=null) || (bitmap1 != null && bitmap8 != null && bitmap7 != null)){
            sCanvas = com.height
            ratioBitmap = com.height / 900f
        }

        Log.d(tag,"ratioScale = " + ratioBitmap)
        Log.d(tag,"sCanvas = " + sCanvas)

        Log.d(tag,"canvas!!.width = " + com.width)
        Log.d(tag,"canvas!!.height = " + com.height)

        bitmap1 = scaleAllBitmapWithRatioScale(ratioBitmap, bitmap1)

        bitmap2 = scaleAllBitmapWithRatioScale(ratioBitmap, bitmap2)
        bitmap2Loop = scaleAllBitmapWithRatioScale(ratioBitmap, bitmap2Loop)

        bitmap3 = scaleAllBitmapWithRatioScale(ratioBitmap, bitmap3)

        bitmap4 = scaleAllBitmapWithRatioScale(ratioBitmap, bitmap4)
        bitmap4Loop = scaleAllBitmapWithRatioScale(ratioBitmap, bitmap4Loop)

        bitmap5 = scaleAllBitmapWithRatioScale(ratioBitmap, bitmap5)

        bitmap6 = scaleAllBitmapWithRatioScale(ratioBitmap, bitmap6)
        bitmap6Loop = scaleAllBitmapWithRatioScale(ratioBitmap, bitmap6Loop)

        bitmap7 = scaleAllBitmapWithRatioScale(ratioBitmap, bitmap7)

        bitmap8 = scaleAllBitmapWithRatioScale(ratioBitmap, bitmap8)
        bitmap8Loop = scaleAllBitmapWithRatioScale(ratioBitmap, bitmap8Loop)

        bitmap9 = scaleAllBitmapWithRatioScale(ratioBitmap, bitmap9)
    }

    /**
     * Scales by width and keeps the aspect ratio. A 300x100 piece at 1.422 becomes 427x142 after
     * rounding. Null stays null.
     */
    private fun scaleAllBitmapWithRatioScale(ratioBitmap : Float, bitmap : Bitmap?) : Bitmap?{
        if(bitmap == null){
            return null
        }
        val destWidth = bitmap.width.toFloat() * ratioBitmap
        val destHeight = destWidth * bitmap.height / bitmap.width
        return Bitmap.createScaledBitmap(bitmap, destWidth.roundToInt(), destHeight.roundToInt(), true)
    }

    /**
     * Paints the pieces into a transparent bitmap the size of the video: edges first, then the
     * four corners over them, then piece 9 in the centre. A plain edge piece starts next to its
     * corner, or is centred on its edge when that corner is missing. A Loop piece is instead tiled
     * between the two corners of its edge.
     */
    private fun makeBitmapFrame() : Bitmap{
        //Create bitmap transparent + size:  (canvas)(width * height)
        var bitmap = Bitmap.createBitmap(Video.widthHeightVideo.width, Video.widthHeightVideo.height,
            Bitmap.Config.ARGB_8888)
        var canvas = Canvas(bitmap)

        centerXCanvas = canvas.width/2f
        centerYCanvas = canvas.height/2f

        Log.d(tag,"makeBitmapFrame")
        val paint = AppUtil.getPaintDefault()

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        if (bitmap2 != null) {
            canvas.drawBitmap(bitmap2!!, bitmap1?.width?.toFloat() ?: (centerXCanvas - bitmap2!!.width/2), 0f, paint)
        }
        else if(bitmap2Loop != null){
            // Tiling needs both corners of the edge, because their widths bound the run. For a
            // 1280 canvas with 200-wide corners and a 300-wide tile, lengthX is 880. Two whole
            // tiles fill 600, and a 280-wide slice of the tile fills the rest.
            var startPositionX = bitmap1!!.width.toFloat()

            val endPositionX = canvas.width - bitmap3!!.width

            val width = bitmap2Loop!!.width

            val lengthX = endPositionX - startPositionX

            val totalCountDrawBitmap = (lengthX/(width.toFloat())).toInt()

            for (i in 0 until totalCountDrawBitmap) {
                canvas.drawBitmap(bitmap2Loop!!, startPositionX, 0f, paint)
                startPositionX += width
            }

            val drawnLengthX = (width * totalCountDrawBitmap).toFloat()

            // The remainder is cut from the tile's left side, so the row ends exactly at the right
            // corner.
            if (drawnLengthX < lengthX) {
                val overBitmap = Bitmap.createBitmap(bitmap2Loop!!, 0, 0, (lengthX - drawnLengthX).toInt(), bitmap2Loop!!.height)
                canvas.drawBitmap(overBitmap, startPositionX, 0f, paint)
            }
        }

        // Right edge, aligned to the right border. It starts below piece 3 when that is present;
        // otherwise it is centred vertically.
        if (bitmap4 != null) {
            canvas.drawBitmap(bitmap4!!, canvas.width-bitmap4!!.width.toFloat(), bitmap3?.height?.toFloat() ?: (centerYCanvas - bitmap4!!.height/2), paint)
        }
        else if(bitmap4Loop != null){

            // Vertical tiling between pieces 3 and 5, using the same scheme as the top row but
            // along the height.
            val startPositionX = canvas.width-bitmap4Loop!!.width.toFloat()
            var startPositionY = bitmap3!!.height.toFloat()
            val endPositionY = canvas.height - bitmap5!!.height

            val height = bitmap4Loop!!.height

            val lengthY = endPositionY - startPositionY

            val totalCountDrawBitmap = (lengthY/(height.toFloat())).toInt()

            for (i in 0 until totalCountDrawBitmap) {
                canvas.drawBitmap(bitmap4Loop!!, startPositionX, startPositionY, paint)
                startPositionY += height
            }

            val drawnLengthY = (height * totalCountDrawBitmap).toFloat()

            if (drawnLengthY < lengthY) {
                val overBitmap = Bitmap.createBitmap(bitmap4Loop!!, 0, 0, bitmap4Loop!!.width, (lengthY - drawnLengthY).toInt())
                canvas.drawBitmap(overBitmap, startPositionX, startPositionY, paint)
            }
        }

        // Bottom edge, aligned to the bottom border. It starts after piece 7, or is centred when
        // piece 7 is missing.
        if (bitmap6 != null) {
            canvas.drawBitmap(bitmap6!!, bitmap7?.width?.toFloat() ?: (centerXCanvas - bitmap6!!.width/2), canvas.height-bitmap6!!.height.toFloat(), paint)
            Log.d(tag,"draw 6")
        }
        else if(bitmap6Loop != null){

            // Tiling between pieces 7 and 5 along the bottom border.
            val startPositionY = canvas.height.toFloat()-bitmap6Loop!!.height
            var startPositionX = bitmap7!!.width.toFloat()

            val endPositionX = canvas.width - bitmap5!!.width

            val width = bitmap6Loop!!.width

            val lengthX = endPositionX - startPositionX

            val totalCountDrawBitmap = (lengthX/(width.toFloat())).toInt()

            for (i in 0 until totalCountDrawBitmap) {
                canvas.drawBitmap(bitmap6Loop!!, startPositionX, startPositionY, paint)
                startPositionX += width
            }

            val drawnLengthX = (width * totalCountDrawBitmap).toFloat()

            if (drawnLengthX < lengthX) {
                val overBitmap = Bitmap.createBitmap(bitmap6Loop!!, 0, 0, (lengthX - drawnLengthX).toInt(), bitmap6Loop!!.height)
                canvas.drawBitmap(overBitmap, startPositionX, startPositionY, paint)
            }
        }

        // Left edge at x 0. It starts below piece 1, or is centred when piece 1 is missing.
        if (bitmap8 != null) {
            canvas.drawBitmap(bitmap8!!, 0f, bitmap1?.height?.toFloat() ?: (centerYCanvas - bitmap8!!.height/2), paint)
        }
        else if(bitmap8Loop != null){
            // Vertical tiling between pieces 1 and 7.
            val startPositionX = 0f
            var startPositionY = bitmap1!!.height.toFloat()

            val endPositionY = canvas.height - bitmap7!!.height

            val height = bitmap8Loop!!.height

            val lengthY = endPositionY - startPositionY

            val totalCountDrawBitmap = (lengthY/(height.toFloat())).toInt()

            for (i in 0 until totalCountDrawBitmap) {
                canvas.drawBitmap(bitmap8Loop!!, startPositionX, startPositionY, paint)
                startPositionY += height
            }

            val drawnLengthY = (height * totalCountDrawBitmap).toFloat()

            if (drawnLengthY < lengthY) {
                val overBitmap = Bitmap.createBitmap(bitmap8Loop!!, 0, 0, bitmap8Loop!!.width, (lengthY - drawnLengthY).toInt())
                canvas.drawBitmap(overBitmap, startPositionX, startPositionY, paint)
            }
        }

        // Corners are drawn after the edges so they cover the joints.
        bitmap1?.let {
            canvas.drawBitmap(it, 0f, 0f, paint)
        }

        if (bitmap3 != null) {
            canvas.drawBitmap(bitmap3!!, canvas.width.toFloat()-bitmap3!!.width, 0f, paint)
        }

        if (bitmap7 != null) {
            canvas.drawBitmap(bitmap7!!, 0f, canvas.height-bitmap7!!.height.toFloat(), paint)
            Log.d(tag,"draw 6")
        }

        if (bitmap5 != null) {
            canvas.drawBitmap(bitmap5!!, canvas.width-bitmap5!!.width.toFloat(), canvas.height-bitmap5!!.height.toFloat(), paint)
        }

        // Centre piece, drawn last so it lies above everything else.
        if (bitmap9 != null) {
            canvas.drawBitmap(bitmap9!!, centerXCanvas-(bitmap9!!.width/2f), centerYCanvas-bitmap9!!.height/2f, paint)
        }

        return bitmap
    }

    // LOAD PROJECT
    fun loadProject(onDone: () -> Unit) {
        // Without saved frame data the callback runs at once, and the panel is left as it is.
        val listItemStickerData = mainEditorActivity.videoData?.frame?.listItemStickerData
        if (listItemStickerData == null) {
            onDone.invoke()
            return
        }

        addListItemStickerData(listItemStickerData, onDone)
    }

    /**
     * Adds saved frames one at a time. Each is taken from the front of the given list, and the
     * next starts only once the previous one is in the timeline. When the list is empty, the panel
     * closes and onSuccess runs.
     */
    private fun addListItemStickerData(listItemStickerData: ArrayList<ItemStickerData>, onSuccess: () -> Unit) {
        if (listItemStickerData.size != 0) {
            val itemStickerData = listItemStickerData[0]
            // This removes from the list owned by videoData, so that list is empty after loading.
            listItemStickerData.removeAt(0)

            createItemFrame(itemStickerData, null, callback@ fun() {
                addListItemStickerData(listItemStickerData, onSuccess)
            })

        } else {
            hide()
            onSuccess.invoke()
        }
    }

    /**
     * Chooses the frame image. Template projects read the PNG named by linkItemFrame in the
     * template folder. Other projects with no bitmap supplied read the cached file when
     * isLoadFrameCache is set. Otherwise the given bitmap is used. addSuccess runs once the
     * timeline has added the item.
     */
    private fun createItemFrame(itemStickerData: ItemStickerData, imageBitmap: Bitmap?, addSuccess: () -> Unit) {
        var bitmap = (
                if (mainEditorActivity.typeProject == TypeProjectVideo.TEMPLATE) {
                    val absolutePath = AppUtil.getFullPath(mainEditorActivity.pathFolderTemplateCurrent, itemStickerData.linkItemFrame, "png")
                    // If decoding fails, the item is skipped and addSuccess is still called.
                    BitmapFactory.decodeFile(absolutePath) ?: run { addSuccess(); return }
                } else if (imageBitmap == null && itemStickerData.isLoadFrameCache) {
                    BitmapFactory.decodeFile(itemStickerData.pathSaveBitmapFrame) ?: run { addSuccess(); return }
                } else {
                    imageBitmap
                }
                )
        // The canvas sticker keeps the saved data, and the timeline item is placed at its saved
        // start frame.
        mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerFrames.addStickerFrame(bitmap, itemStickerData, callback@ fun (itemSticker: ItemSticker) {
            // Add a new layout selected object
            managerCustomViewItemInTimeLine?.addItemSticker(itemSticker, itemStickerData.startIndexFrame, type = ManagerCustomViewItemInTimeLine.Type.FRAME, onAddSuccess = ItemFrameAddListener(this, addSuccess, itemSticker))
        })
    }

    /**
     * Stretches the selected frame from frame 0 to the last frame. It sets the span and width of
     * the timeline item and moves it to the left end. It copies the span to the canvas's current
     * sticker, then moves the item down if it now overlaps another. Nothing happens without a
     * selection.
     */
    private fun applyFullTimeVideo() {
        if (itemStickerSelected != null) {
            val itemSticker = itemStickerSelected!!
            itemSticker.itemViewData.startIndexFrame = 0
            itemSticker.itemViewData.endIndexFrame = CustomViewMain.totalFrame

            // The width comes from the saved width of the photo timeline, so the item covers the
            // whole video.
            itemSticker.setWidthViewRoot(CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange)
            itemSticker.translateToPx(0f)

            // Cập nhập lại thông tin
            val itemStickerCurrent = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerFrames.getItemStickerCurrent()
            if (itemStickerCurrent != null) {
                itemStickerCurrent.itemStickerData.startIndexFrame =
                    itemSticker.itemViewData.startIndexFrame
                itemStickerCurrent.itemStickerData.endIndexFrame =
                    itemSticker.itemViewData.endIndexFrame
            }
            managerCustomViewItemInTimeLine?.autoMoveBottomIfCollision(
                itemSticker.itemViewData.keyInHasMap
            )

            // show toast
            mainEditorActivity.showToastApplyFullTime()
            mainEditorActivity.refreshDraw()
        }
    }

    /**
     * Handles Back in layers: the adjust popup first, then the frame library, then this panel.
     * Returns false when one of them took the press and true only when nothing was open. Closing
     * the library with no frames left also closes the panel.
     */
    fun isBackContinue() : Boolean{
        if(!popupFrameAdjust!!.isBackContinue()){
            return false
        }

        val isBackContinue = mainEditorActivity.findViewById<FrameLibraryView>(R.id.frameLibraryView)!!.isBackContinue()

        if(!isBackContinue){
            if(managerCustomViewItemInTimeLine?.getCountTotalItemInList()==0){
                hide()
            }
            return false
        }

        if (isShow) {
            hide()
            return false
        }
        return true
    }

    /**
     * Reports whether the frame library view is showing.
     */
    fun isShowView() : Boolean{
        return mainEditorActivity.findViewById<FrameLibraryView>(R.id.frameLibraryView).isShowFrameView()
    }

    /**
     * Shown flag shared by all instances. init resets it, and showLayout() and hideLayout() keep
     * it current.
     */
    companion object {
        var isShow: Boolean = false
    }
}
