/*
 * Drives the horizontal timeline of the editor screen and keeps its scroll position, the current
 * frame index, the time labels and the spacer widths in step with CustomViewMain. The init blocks
 * fill the callback slots in the companion object, and the photo, music and frame code calls them
 * through those slots. Scrolling runs updateAndDraw, which turns pixels into a frame and redraws
 * it. Playback does the reverse through autoScrollToIndexFrame. init(activity) must run before
 * init(listPathPhoto): it sets mainEditorActivity, the pixel-per-frame sizes and the views that
 * the callbacks later use without null checks.
 */
package g3.version2

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.cardview.widget.CardView

import g3.version2.customview.LinearLayoutCustom
import g3.version2.music.ManagerMusic
import g3.version2.other.ManagerTitleTime
import g3.version2.photos.ItemPhoto
import g3.version2.photos.ManagerPhotos
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.util.AppUtil
import g3.videov2.module.clickutils.LibClickAnimUtils

import kotlin.math.roundToInt

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.ExtraUtils
import mylibsutil.util.SCREEN

/**
 * Most shared state lives in the companion object, so building a new instance sends every callback
 * to that newest instance.
 */
class CustomTimelineVideo : OnCustomClickListener, View.OnTouchListener, View.OnClickListener {
    val tag = "CustomTimelineVideo"
    var mainEditorActivity: MainEditorActivity? = null
    var widthView = 0
    var heightView = 0
    var layoutEffectsStart: LinearLayout? = null
    var layoutEffectsEnd: LinearLayout? = null
    var listDataCustomViewItemPhoto: ArrayList<CustomViewItemPhoto>? = null

    var layoutScrollView: LinearLayout? = null
    var layoutAddMusic: CardView? = null
    var btnAddPhoto: LinearLayout? = null
    var txtDurationPlayCurrent: TextView? = null
    var txtTotalDurationPlay: TextView? = null
    var rootLayoutChildHorizontalScroll: LinearLayout? = null
    var rootLayoutBtnCoverVideo: LinearLayout? = null
    var layoutParentItemEffectStart: LinearLayout? = null
    var layoutParentItemEffectEnd: FrameLayout? = null
    var layoutScrollViewStart: FrameLayout? = null
    var viewStartLineColor: LinearLayout? = null
    var viewEndLineColor: LinearLayout? = null
    var isFirst = true

    var managerPhotos: ManagerPhotos? = null
    var managerTitleTime: ManagerTitleTime? = null
    var iconBtnAddPhoto: ImageView? = null

    var popupWindow: PopupWindow? = null

    /**
     * Init blocks and property initializers run in declaration order. This goes through the
     * setter, so the border manager is told about the reset width as soon as the object is built.
     */
    init {
        saveWidthLayoutContainerListPhotoChange = 0
    }

    /**
     * Last list width passed to onWidthLayoutListPhotoChange. It is compared with
     * calculatorWidth() to size the end spacer.
     */
    var saveWidthListLayoutPhoto = 0

    /**
     * Each lambda assigned here captures this instance. From now on the companion slots call into
     * it, replacing any earlier instance's handlers.
     */
    init {
        onLockScroll = {}
        onUnLockScroll = {}
        onItemPhotoChangedDuration = {
            managerPhotos?.controllerPhotos?.reCalculateIndexFrame()
        }
        // The timeline follows playback only while the preview is playing and the index is
        // non-negative. Frame changes from scrubbing are handled by updateAndDraw instead.
        CustomViewMain.setOnIndexFrameChange { indexFrame, _ ->
            if (mainEditorActivity!!.isPlayPreview && indexFrame >= 0) {
                autoScrollToIndexFrame(indexFrame)
                ManagerMusic.onPlayMusic(indexFrame)
            }
        }
        // isPlayPreview is read before pausePreview. That way the loop or boomerang check uses the
        // state from the moment the last frame was reached.
        CustomViewMain.setOnIndexFrameEnd {
            val isPreview = mainEditorActivity!!.isPlayPreview
            mainEditorActivity!!.pausePreview()
            if (isPreview && !CustomViewMain.isPreview) {
                mainEditorActivity?.loopAndBoomerang()
            }
        }
        // Scrolls only when the current frame lies outside the item's range. For an item spanning
        // frames 30..59, an indexFrame of 45 leaves the timeline alone. An indexFrame of 10 with
        // isStart scrolls to 30. isStart takes priority over isEnd.
        onAutoScrollToItemPhoto =
            { itemPhoto: ItemPhoto, isStart: Boolean, isEnd: Boolean ->
                if (CustomViewMain.indexFrame < itemPhoto.itemPhotoData.startIndexFrame || CustomViewMain.indexFrame > itemPhoto.itemPhotoData.endIndexFrame) {
                    if (isStart) {
                        autoScrollToIndexFrame(itemPhoto.itemPhotoData.startIndexFrame)
                    } else if (isEnd) {
                        autoScrollToIndexFrame(itemPhoto.itemPhotoData.endIndexFrame)
                    }
                }
            }
        // Frames are treated as 30 per second, so the label shows the end of the current frame.
        // For example, indexFrame 29 gives 30 × 33.33 = 1000 ms. The text is posted to the label's
        // own thread.
        onIndexFrameChange = {
            val durationTimeMs = CustomViewMain.indexFrame.plus(1) * 33.3333333333333f
            Log.d(
                tag,
                "onIndexFrameChange duration = " + durationTimeMs + "} indexFrame = ${CustomViewMain.indexFrame}"
            )
            val durationText = AppUtil.formatSeconds(durationTimeMs.toLong())
            txtDurationPlayCurrent?.post {
                txtDurationPlayCurrent?.text = durationText
            }
        }
        onTotalFrameChange = {}
        // totalDuration is in milliseconds, as computed in onWidthLayoutContainerListPhotoChange,
        // and formatSeconds receives it as a Long.
        onTotalDurationChange = {
            val totalDurationText = AppUtil.formatSeconds(CustomViewMain.totalDuration.toLong())
            txtTotalDurationPlay?.post {
                txtTotalDurationPlay?.text = totalDurationText
            }

            Log.d(tag, "fillTitle 2 totalDuration = ${CustomViewMain.totalDuration}")
        }
        // Converts the content width into frames and duration. defineWidthItemPhoto / 30 is one
        // frame's width in pixels, and it is an exact multiple by construction. For example, with
        // defineWidthItemPhoto 150 each frame is 5 px, so width 1500 gives 300 frames and 300 ×
        // 1000 / 30 = 10000 ms. defineWidthItemPhoto(...) must already have run so that this
        // divisor is not zero.
        onWidthLayoutContainerListPhotoChange = { width ->
            saveWidthLayoutContainerListPhotoChange = width
            CustomViewMain.totalFrame = width / (defineWidthItemPhoto / 30)
            CustomViewMain.totalDuration =
                (CustomViewMain.totalFrame.plus(0f) * 1000f / 30).roundToInt()
            Log.d(
                "GIIOIAA",
                "CustomViewMain.totalFrame = ${CustomViewMain.totalFrame} \tCustomViewMain.totalDuration = ${CustomViewMain.totalDuration}"
            )
            mainEditorActivity?.runOnUiThread {
                // Only the width changes run on the UI thread. The frame and title updates below
                // run on whichever thread invoked the callback.
                layoutAddMusic?.layoutParams?.width = width
                layoutAddMusic?.requestLayout()
                scrollView?.layoutParams?.width = width
                scrollView?.getChildAt(0)?.layoutParams?.width = width
                scrollView?.requestLayout()
            }
            if (!ManagerPhotos.isLockUpdateTitleTime) {
                managerTitleTime?.fillTitle(
                    CustomViewMain.totalDuration
                )
                // isFirst makes sure the one forced redraw happens the first time the timeline has
                // a non-zero frame count.
                if (isFirst && CustomViewMain.totalFrame != 0) {
                    isFirst = false
                    managerPhotos?.controllerPhotos?.refreshDraw()
                }
                // A non-empty saved id means an item was being dragged. The timeline then follows
                // the dragged edge: its start frame when saveTouchLeftOrRight.first is true,
                // otherwise its end frame.
                val idItemPhotoLast =
                    mainEditorActivity!!.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos!!.saveIDItemPhotoWhenTouchDown
                if (idItemPhotoLast.isNotEmpty()) {
                    val itemPhoto =
                        mainEditorActivity!!.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos!!.controllerPhotos!!.getItemPhotoById(
                            idItemPhotoLast
                        )
                    if (itemPhoto != null) {
                        val indexFrame =
                            if (mainEditorActivity!!.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos!!.saveTouchLeftOrRight.first) {
                                itemPhoto.itemPhotoData.startIndexFrame
                            } else {
                                itemPhoto.itemPhotoData.endIndexFrame
                            }
                        mainEditorActivity?.customTimelineVideo?.autoScrollToIndexFrame(
                            indexFrame
                        )
                    }
                } else if (CustomViewMain.indexFrame >= CustomViewMain.totalFrame) {
                    Log.d(
                        tag,
                        "Cần reset lại indexFrame = ${CustomViewMain.indexFrame}"
                    )
                    CustomViewMain.indexFrame = CustomViewMain.totalFrame - 1
                    managerPhotos?.controllerPhotos?.refreshDraw()
                }
            }
            ManagerPhotos.onUpdateWHLayoutBorder()
        }
        // Sizes the end spacer so the photo list plus spacer reach calculatorWidth(). For example,
        // with calculatorWidth 1080 and width 800 the spacer is 280. With width 1200 it is 0.
        onWidthLayoutListPhotoChange = { width ->
            mainEditorActivity?.runOnUiThread {
                saveWidthListLayoutPhoto = width
                val newWidth =
                    mainEditorActivity!!.calculatorWidth()
                var to: Int = if (saveWidthListLayoutPhoto < newWidth) {
                    newWidth - saveWidthListLayoutPhoto
                } else {
                    0
                }
                viewSpace?.apply {
                    layoutParams?.width = to
                    requestLayout()
                    invalidate()
                }
            }
        }
        // The argument is only logged. The spacer shrinks by how far the saved container width
        // exceeds calculatorWidth(). For example, container 1300 and calculatorWidth 1080 give d =
        // 220, so a 280 px spacer becomes 60. A negative result is clamped to 0, and a negative d
        // widens the spacer instead. The width is computed on the calling thread and applied on
        // the UI thread.
        onMaxWidthItemInTimeLineChange = {
            Log.d(
                tag,
                "saveWidthLayoutContainerListPhotoChange = $saveWidthLayoutContainerListPhotoChange"
            )
            //set lại kích thước của viewSpace
            Log.d(tag, "it = $it")
            Log.d(
                tag,
                "viewSpace?.layoutParams!!.width = ${viewSpace?.layoutParams!!.width}"
            )
            var d =
                saveWidthLayoutContainerListPhotoChange - mainEditorActivity!!.calculatorWidth()
            var newWidthViewSpace = viewSpace?.layoutParams!!.width - d
            if (newWidthViewSpace < 0) {
                newWidthViewSpace = 0
            }
            Log.d(tag, "newWidthViewSpace = $newWidthViewSpace")
            mainEditorActivity?.runOnUiThread {
                viewSpace?.apply {
                    layoutParams?.width = newWidthViewSpace
                    requestLayout()
                    invalidate()
                }
            }
        }
        // Vertical scrolling of the track area is forwarded so the item borders can follow it.
        LockableScrollView.onScrollYChangeListener = {
            mainEditorActivity?.managerViewBorderOfItemInTimeLine?.onScrollYChangeListener(
                it
            )
        }
    }

    /**
     * Unlike onAutoScrollToItemPhoto, this scrolls whatever the current frame is. If neither flag
     * is set, nothing happens.
     */
    fun scrollToItemSelectTransition(itemPhoto: ItemPhoto, isStart: Boolean, isEnd: Boolean) {
        if(isStart){
            autoScrollToIndexFrame(itemPhoto.itemPhotoData.startIndexFrame)
        }else{
            if(isEnd){
                autoScrollToIndexFrame(itemPhoto.itemPhotoData.endIndexFrame)
            }
        }
    }
    /**
     * Maps a frame to a scroll offset with integer math, multiplying before dividing. For example,
     * maxHorizontal 2580 and screen width 1080 leave 1500 px of scroll. For frame 150 of 300 that
     * gives 750, plus widthOneFrame 5 minus 1, so 754. updateAndDraw maps 754 back to 754 × 300 /
     * 1500 = 150.8, which truncates to 150. totalFrame must be non-zero here.
     */
    fun autoScrollToIndexFrame(indexFrame: Int) {
        val offsetX =
            (maxHorizontal - SCREEN.width) * (indexFrame) / CustomViewMain.totalFrame + widthOneFrame - 1
        Log.d(
            tag,
            "autoScrollToIndexFrame indexFrame = $indexFrame CustomViewMain.totalFrame = ${CustomViewMain.totalFrame}"
        )
        // The index is set before scrollX. Setting scrollX fires onScrollChange, which recomputes
        // the frame from the new offset.
        CustomViewMain.indexFrame = indexFrame
        horizontalScrollView?.scrollX = offsetX
    }

    /**
     * Resolves the timeline views from mainEditorActivity, which must be set. It also stores
     * horizontalScrollView and scrollView in companion fields, where other callbacks reach them,
     * and attaches the scroll, layout and touch listeners.
     */
    private fun findViewById() {
        mainEditorActivity!!
            .apply {
                viewSpace = findViewById(R.id.viewSpaceEnd)
                txtDurationPlayCurrent = findViewById(R.id.txtDurationPlayCurrent)
                txtTotalDurationPlay = findViewById(R.id.txtTotalDurationPlay)
                horizontalScrollView =
                    findViewById(videotogif.gifconverter.R.id.horizontalScrollView)
                rootLayoutChildHorizontalScroll =
                    horizontalScrollView?.findViewById(R.id.rootLayoutChildHorizontalScroll)
                rootLayoutBtnCoverVideo =
                    rootLayoutChildHorizontalScroll?.findViewById(R.id.rootLayoutBtnCoverVideo)
                layoutParentItemEffectStart =
                    rootLayoutChildHorizontalScroll?.findViewById(R.id.layoutParentItemEffectStart)
                layoutParentItemEffectEnd =
                    rootLayoutChildHorizontalScroll?.findViewById(R.id.layoutParentItemEffectEnd)
                layoutScrollViewStart =
                    findViewById(R.id.layoutScrollViewStart)
                layoutAddMusic = rootLayoutChildHorizontalScroll?.findViewById(videotogif.gifconverter.R.id.layoutAddMusic)
                btnAddPhoto = findViewById(R.id.btnAddPhoto)
                viewStartLineColor =
                    rootLayoutChildHorizontalScroll?.findViewById(R.id.viewStartLineColor)
                viewEndLineColor =
                    rootLayoutChildHorizontalScroll?.findViewById(R.id.viewEndLineColor)
                viewLineTime = findViewById(videotogif.gifconverter.R.id.viewLineTime)
                scrollView =
                    findViewById(lib.mystyle.R.id.scrollView)
                layoutScrollView = findViewById(R.id.layoutScrollView)
                layoutEffectsStart = findViewById(R.id.rootLayoutEffectsStart)
                layoutEffectsEnd = findViewById(R.id.rootLayoutEffectsEnd)
                horizontalScrollView?.apply {
                    // Every horizontal scroll step is turned into a frame index and a redraw,
                    // unless the preview is playing.
                    onScrollChange = { scrollX, oldScrollX ->
                        updateAndDraw(scrollX)
                    }
                    // On scroll end the scrollX argument is ignored. The end branch restores
                    // indexFrameOld and redraws.
                    onScrollEndChange = {
                        updateAndDraw(0, true)
                    }
                }
                // maxHorizontal is the right edge of the scrolled content. Both scroll/frame
                // mappings subtract SCREEN.width from it to get the scrollable range.
                rootLayoutChildHorizontalScroll?.addOnLayoutChangeListener(object :
                    View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        maxHorizontal = right
                        Log.d(this@CustomTimelineVideo.tag, "maxHorizontal = $right")
                    }
                })
                horizontalScrollView?.apply {
                    // Any touch on the timeline pauses the preview. updateAndDraw does nothing
                    // while the preview plays, so this lets scrubbing take effect.
                    onTouchEvent = {
                        mainEditorActivity?.pausePreview()
                    }
                }
                // These four layouts get alpha touch feedback and btnAddPhoto gets scale feedback.
                // All five report their clicks to OnCustomClick.
                layoutAddMusic!!.apply {
                    UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(this, this@CustomTimelineVideo)
                }
                layoutEffectsStart!!.apply {
                    UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(this, this@CustomTimelineVideo)
                }
                layoutEffectsEnd!!.apply {
                    UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(this, this@CustomTimelineVideo)
                }
                rootLayoutBtnCoverVideo!!.apply {
                    UtilLibAnimKotlin.setOnCustomTouchViewAlphaNotOther(this, this@CustomTimelineVideo)
                }
                btnAddPhoto!!.apply {
                    UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(this, this@CustomTimelineVideo)
                }

                val layoutTitleAndLineColor = findViewById<LinearLayoutCustom?>(R.id.layoutTitleAndLineColor)
                if (layoutTitleAndLineColor != null) {
                    // Keeps the add button aligned with the bottom of the title layout
                    layoutTitleAndLineColor.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            v: View,
                            left: Int,
                            _top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int
                        ) {
                            // y is the title layout's current height. Posting applies the offset
                            // after the layout pass has finished.
                            if (v == layoutTitleAndLineColor) {
                                val y = (bottom - _top).toFloat()
                                btnAddPhoto?.post(object :Runnable {
                                    override fun run() {
                                        btnAddPhoto?.translationY = y

                                    }
                                })
                            }
                        }
                    })
                }
            }
    }

    /**
     * Allows at most one background redraw at a time. Scroll events that arrive meanwhile only
     * update indexFrameOld.
     */
    var isRunUpdateAndDraw = false
    /**
     * Last frame computed from scrolling. The scroll-end branch writes it back to
     * CustomViewMain.indexFrame.
     */
    var indexFrameOld = 0

    // Maps the horizontal scroll offset to a frame index and redraws that frame
    fun updateAndDraw(scrollX: Int, isEndScroll: Boolean = false, indexFrameParam: Int? = null) {
        // Skipped entirely while the preview plays or while the timeline has no frames. Only the
        // isBtnPlayClick reset at the end still runs.
        if (!mainEditorActivity!!.isPlayPreview && CustomViewMain.totalFrame != 0) {
            var indexFrame = 0
            if (isEndScroll) {
                // The index is restored only when not previewing, when it is inside the timeline,
                // and when the play button was not just pressed. This branch returns before the
                // isBtnPlayClick reset at the end.
                if (!CustomViewMain.isPreview && CustomViewMain.indexFrame < CustomViewMain.totalFrame) {
                    if(!MainEditorActivity.isBtnPlayClick)
                        CustomViewMain.indexFrame = indexFrameOld
                }
                mainEditorActivity!!.refreshDraw()
                Log.d(
                    tag,
                    "updateAndDraw CustomViewMain.indexFrame = ${CustomViewMain.indexFrame} \t indexFrameOld = $indexFrameOld \t scrollX =$scrollX"
                )
                return
            } else {
                // For example, scrollX 754 with 300 frames over 1500 px of scroll gives 150.8,
                // which truncates to frame 150.
                indexFrame = ((scrollX.toDouble() * CustomViewMain.totalFrame) / (maxHorizontal - SCREEN.width)).toInt()
            }
            if (indexFrameParam != null) {
                // An explicit frame replaces the one computed from scrollX, but only outside the
                // scroll-end branch.
                indexFrame = indexFrameParam
            }
            // totalFrame itself is mapped to totalFrame - 1, matching the clamp in
            // onWidthLayoutContainerListPhotoChange.
            if (indexFrame < 0 || indexFrame > CustomViewMain.totalFrame) return
            if (indexFrame == CustomViewMain.totalFrame) indexFrame = CustomViewMain.totalFrame - 1
            // A repeated frame is not redrawn, and returning here also skips the isBtnPlayClick
            // reset.
            if (indexFrameOld == indexFrame)
                return
            indexFrameOld = indexFrame
            Log.d(
                tag,
                "indexFrame = $indexFrame \t totalFrame = ${CustomViewMain.totalFrame} \t scrollX =$scrollX"
            )
            if (!isRunUpdateAndDraw) {
                isRunUpdateAndDraw = true
                // Runs on a background coroutine. If a newer scroll has changed indexFrameOld
                // before it runs, the stale index is not written, but refreshDraw still runs.
                GlobalScope.launch {
                    if (indexFrameOld == indexFrame) CustomViewMain.indexFrame = indexFrame
                    mainEditorActivity?.refreshDraw()
                    isRunUpdateAndDraw = false
                }
            }
        }
        // Reached only when the preview is playing, when there are no frames, or after a redraw
        // was started or skipped as busy.
        MainEditorActivity.isBtnPlayClick = false
    }

    /**
     * Requires init(activity) first. The same ManagerPhotos instance is handed to CustomViewMain
     * before loading, so both work on one photo list.
     */
    fun init(listPathPhoto: ArrayList<String>) {
        managerPhotos = ManagerPhotos(mainEditorActivity!!)

        mainEditorActivity!!
            .findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos =
            managerPhotos
        managerPhotos?.init(listPathPhoto)
        managerPhotos?.onLoadPhotoCompleted = {}
    }

    /**
     * Sets the item size in pixels from the screen width. For example, screen 1080 gives 151.2,
     * truncated to 151, then decremented to the even 150. That 150 becomes the item height and
     * background bitmap width. The width is then rescaled by 1000 / minDurationOfPhotoCurrent and
     * rounded down to a multiple of 30. It ends up as the pixels for 30 frames, which is 1000 ms
     * in the duration formula. With a minimum of 1000 it stays 150, so widthOneFrame is 5.
     */
    fun defineWidthItemPhoto(activity: Activity) {
        SCREEN.init(activity)
        defineWidthItemPhoto = (SCREEN.width / 100f * 14).toInt()
        if (defineWidthItemPhoto % 2 != 0) {
            defineWidthItemPhoto--
        }
        // The setter also sets CustomViewItem.heightItem to 60% of this value, for example 90 for
        // 150. The rescaling below changes only the width.
        defineHeightItemPhoto = defineWidthItemPhoto
        ConfigCameraG.widthBitmapBgItemPhoto = defineWidthItemPhoto / 30
        ConfigCameraG.widthBitmapBgItemPhoto = ConfigCameraG.widthBitmapBgItemPhoto * 30
        defineWidthItemPhoto =
            ((defineWidthItemPhoto * 1000f) / ConfigCameraG.minDurationOfPhotoCurrent).toInt()
        var defineWidthItemPhotoRounded = defineWidthItemPhoto / 30
        defineWidthItemPhotoRounded *= 30
        defineWidthItemPhoto = defineWidthItemPhotoRounded
        widthOneFrame = defineWidthItemPhoto / 30
        Log.d(tag, "defineWidthItemPhoto = $defineWidthItemPhoto")
    }

    /**
     * Order matters: sizes first, because findViewById and the spacer height use them. The two
     * one-shot global layout listeners finish sizing once real view sizes exist.
     */
    fun init(activity: MainEditorActivity) {
        this.mainEditorActivity = activity
        defineWidthItemPhoto(activity)
        managerTitleTime = ManagerTitleTime(activity)
        findViewById()
        viewSpace?.layoutParams?.height = defineHeightItemPhoto
        horizontalScrollView!!.apply {
            viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {

                override fun onGlobalLayout() {
                    // The listener removes itself, so viewSizeReady runs once with the first
                    // measured size of the scroll view.
                    widthView = horizontalScrollView!!.width
                    heightView = horizontalScrollView!!.height
                    ExtraUtils.removeGlobalOnLayoutListener(horizontalScrollView, this)
                    Log.d(this@CustomTimelineVideo.tag, "widthView = $widthView")
                    Log.d(this@CustomTimelineVideo.tag, "heightView = $heightView")
                    Log.d(this@CustomTimelineVideo.tag, "____________________________")
                    viewSizeReady()
                }
            })
        }

        listDataCustomViewItemPhoto = ArrayList()
        scrollView!!.apply {
            viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The scroll view's child is made exactly as tall as the scroll view. The
                    // height is also published to LockableScrollView.
                    LockableScrollView.heightView = scrollView!!.height

                    scrollView!!.getChildAt(0).layoutParams.height = scrollView!!.height
                    ExtraUtils.removeGlobalOnLayoutListener(scrollView, this)
                    Log.d(this@CustomTimelineVideo.tag, "scrollView scrollView!!.height = ${scrollView!!.height}")
                }
            })
        }
    }

    var viewLineTime: View? = null
    var viewSpace: View? = null

    /**
     * Sizes the timeline once its width is known. The half-width views at each end pad the content
     * by widthView / 2, which matches ManagerPhotos.translateXStart and the centered time line.
     */
    private fun viewSizeReady() {
        viewLineTime!!.apply {
            // Centers a 4 px line and then shifts it 2 px left. For example, widthView 1080 gives
            // 540 − 2 − 2 = 536.
            layoutParams.width = 4
            translationX =
                (widthView / 2f - layoutParams.width / 2f) - 2
        }


        layoutEffectsStart!!.apply {
            layoutParams.width = defineHeightItemPhoto
            layoutParams.height = defineHeightItemPhoto
        }
        layoutEffectsEnd!!.apply {
            layoutParams.width = defineHeightItemPhoto
            layoutParams.height = defineHeightItemPhoto
        }

        rootLayoutBtnCoverVideo?.layoutParams?.width = defineHeightItemPhoto
        rootLayoutBtnCoverVideo?.layoutParams?.height = defineHeightItemPhoto

        layoutParentItemEffectStart?.apply {
            layoutParams?.width = widthView / 2
            layoutParams?.height = defineHeightItemPhoto
        }

        ManagerPhotos.translateXStart = widthView / 2f

        viewStartLineColor?.apply {
            layoutParams?.width = widthView / 2
        }

        viewEndLineColor?.apply {
            layoutParams?.width = widthView / 2
        }

        layoutParentItemEffectEnd?.apply {
            layoutParams?.width = widthView / 2
            layoutParams?.height = defineHeightItemPhoto
        }
        layoutScrollViewStart?.apply {
            layoutParams?.width = widthView / 2
        }
        btnAddPhoto?.layoutParams?.height = defineHeightItemPhoto
        iconBtnAddPhoto = btnAddPhoto?.findViewById(butterknife.R.id.icon)
        // The add icon is 70% of the item height, for example 105 px for 150.
        val padding = (defineHeightItemPhoto / 100f * 70).toInt()
        iconBtnAddPhoto?.layoutParams?.width = padding
        iconBtnAddPhoto?.layoutParams?.height = padding
        managerTitleTime?.translateToPointStart()
        // This local looks up layoutAddMusic again and hides the field of the same name. The icon
        // below is taken from the field.
        val layoutAddMusic = mainEditorActivity
            ?.findViewById<CardView>(R.id.layoutAddMusic)
        layoutAddMusic?.layoutParams?.height = CustomViewItem.heightItem
        // The music icon is half the track height, for example 45 px for a 90 px track.
        val padding2 = (CustomViewItem.heightItem * 0.5f).toInt()
        val iconAddMusic = this.layoutAddMusic?.findViewById<ImageView>(butterknife.R.id.icon)!!
        iconAddMusic.layoutParams.width = padding2
        iconAddMusic.layoutParams.height = padding2
    }

    /**
     * Only the music and add-photo targets act. The effect and cover targets only log.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent) {
        when (v?.id) {
            R.id.rootLayoutEffectsStart -> {
                Log.d(tag, "OnCustomClick rootLayoutEffectsStart")
            }
            R.id.rootLayoutEffectsEnd -> {
                Log.d(tag, "OnCustomClick rootLayoutEffectsEnd")
            }
            R.id.rootLayoutBtnCoverVideo -> {
                Log.d(tag, "OnCustomClick rootLayoutBtnCoverVideo")
            }
            videotogif.gifconverter.R.id.layoutAddMusic -> {
                mainEditorActivity?.pausePreview()
                ManagerMusic.onLayoutAddMusicClickListener()
            }
            // The dim shown here is hidden by the popup's dismiss listener.
            R.id.btnAddPhoto -> {
                mainEditorActivity?.showLayoutDimWhenAdd()
                chooseGif()
            }
        }
    }

    /**
     * Despite its name, this opens the add menu anchored on the add icon. It does not pick a GIF
     * directly.
     */
    private fun chooseGif() {
        iconBtnAddPhoto!!.let {
            showPopupWindow(it)
        }
    }

    /**
     * Consumes every touch it receives by returning true.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        Log.e(tag, "call stopThread")
        return true
    }

    /**
     * Each call builds a new popup and replaces the popupWindow field. The close button dismisses
     * it, while the three add buttons leave it open.
     */
    private fun showPopupWindow(anchor: View) {
        popupWindow = PopupWindow(anchor.context)
        popupWindow?.isOutsideTouchable = true

        val layout: View = LayoutInflater.from(anchor.context)
            .inflate(R.layout.layout_gif_pick_edit, null)
        // Measuring with UNSPECIFIED gives the popup's natural size, which is needed to place it
        // before it is shown.
        layout.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        popupWindow?.contentView = layout
        val btnViewAddAdd: LinearLayout = popupWindow!!.contentView.findViewById(R.id.btnViewAddAdd)
        val btnViewAddGif: LinearLayout = popupWindow!!.contentView.findViewById(R.id.btnViewAddGif)
        val btnViewAddVideo: LinearLayout = popupWindow!!.contentView.findViewById(R.id.btnViewAddVideo)
        val iconCloseAdd: ImageView = popupWindow!!.contentView.findViewById(R.id.iconCloseAdd)
        val padding2 = (defineHeightItemPhoto / 100f * 70).toInt()
        iconCloseAdd.layoutParams.width = padding2
        iconCloseAdd.layoutParams.height = padding2
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(iconCloseAdd,
            object : g3.videov2.module.clickutils.OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    popupWindow?.dismiss()
                }
            })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(btnViewAddAdd,
            object : g3.videov2.module.clickutils.OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    mainEditorActivity?.choosePhoto()
                }
            })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(btnViewAddGif,
            object : g3.videov2.module.clickutils.OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    mainEditorActivity?.chooseGif()
                }
            })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(btnViewAddVideo,
            object : g3.videov2.module.clickutils.OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    mainEditorActivity?.chooseVideo()
                }
            })
        popupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val localVisibleRect = AppUtil.getLocalVisibleRect(anchor)
        val popupSize = Size(
            popupWindow!!.contentView.measuredWidth,
            popupWindow!!.contentView.measuredHeight
        )
        // Vertical gap in pixels. It is 0 only when the content has no context.
        val spaceGif =
            popupWindow?.contentView?.context?.let { AppUtil.dpToPx(11.5f, it) } ?: 0f
        // Places the popup's bottom just above the anchor's visible top, then lowers it by half
        // the icon height plus the gap. For example, top 1800, popup 400, icon 105 and a gap of
        // 34.5 give 1800 − 400 + 87 = 1487.
        popupWindow?.showAtLocation(
            anchor,
            Gravity.NO_GRAVITY,
            localVisibleRect.left,
            localVisibleRect.top - popupSize.height + (iconBtnAddPhoto!!.height / 2f + spaceGif).toInt()
        )

        // Thiết lập sự kiện khi popup đóng
        popupWindow?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                mainEditorActivity?.hideLayoutDimWhenAdd()
            }
        })

    }

    override fun onClick(v: View) {

    }

    companion object {
        const val CONSTANCE_TIME_FOR_CLICK = 100

        //tổng chiều rộng của Layout ScrollView view ITem bao gồm ScrollView và cả Effect
        var saveWidthLayoutContainerListPhotoChange = 0
            set(value) {
                field = value
                ManagerViewBorderOfItemInTimeLine.onSaveWidthLayoutContainerListPhotoChange()
            }
        var maxHorizontal = 0
        /**
         * Shared so the static callbacks and other classes can reach the scroll views. They are
         * set by findViewById.
         */
        var horizontalScrollView: LockableHorizontalScrollView? = null
        var scrollView: LockableScrollView? = null

        var defineWidthItemPhoto = 0
        /**
         * These start as no-ops and are replaced by an instance's init block.
         */
        var onLockScroll: () -> Unit = {}
        var onUnLockScroll: () -> Unit = {}
        var onItemPhotoChangedDuration: () -> Unit = {}
        var onAutoScrollToItemPhoto: (ItemPhoto, Boolean, Boolean) -> Unit =
            { _, _, _ -> }
        var onIndexFrameChange: () -> Unit = {}
        var onTotalFrameChange: () -> Unit = {}
        var onTotalDurationChange: () -> Unit = {}
        var onWidthLayoutContainerListPhotoChange: (Int) -> Unit = {}
        var onWidthLayoutListPhotoChange: (Int) -> Unit = {}
        var onMaxWidthItemInTimeLineChange: (Int) -> Unit = {}
        /**
         * Item height in pixels. Assigning it also sets CustomViewItem.heightItem to 60% of the
         * value, truncated.
         */
        var defineHeightItemPhoto = 0
            set(value) {
                field = value
                CustomViewItem.heightItem = (field / 100f * 60).toInt()
            }
        /**
         * Pixels per frame, equal to defineWidthItemPhoto / 30. autoScrollToIndexFrame adds it
         * minus 1 to each offset.
         */
        var widthOneFrame = 0
    }
}
