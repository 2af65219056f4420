/*
 * Manages the editor's row of photo items on the timeline: it places each item's layout in an
 * inflated row, keeps a border overlay with two drag handles lined up with the selected item, and
 * turns handle drags into a new duration for that item. ControllerPhotos loads or duplicates items
 * and calls back here, and layout-change callbacks pass width changes on to the
 * CustomTimelineVideo companion functions. The companion lambdas are assigned in init so other
 * code can show, move or hide the border. A drag runs initTouchDown once per gesture, updates
 * saveNewWidthOfItemPhoto on each move, and ends in touchUp, which stores the snapped duration and
 * lets autoChangeWidth rescale the timeline and unlock scrolling after short delays.
 */
package g3.version2.photos

import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.get
import g3.version2.CustomTimelineVideo.Companion.defineHeightItemPhoto
import g3.version2.CustomTimelineVideo.Companion.defineWidthItemPhoto
import g3.version2.CustomTimelineVideo.Companion.onLockScroll
import g3.version2.CustomTimelineVideo.Companion.onMaxWidthItemInTimeLineChange
import g3.version2.CustomTimelineVideo.Companion.onUnLockScroll
import g3.version2.CustomTimelineVideo.Companion.onWidthLayoutContainerListPhotoChange
import g3.version2.CustomTimelineVideo.Companion.onWidthLayoutListPhotoChange
import g3.version2.CustomTimelineVideo.Companion.saveWidthLayoutContainerListPhotoChange
import g3.version2.tutorial.TutorialMainEditView
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.customView.CustomViewTouch
import g3.videoeditor.myenum.TypeProjectVideo
import kotlin.math.roundToInt
import mylibsutil.util.ExtraUtils

class ManagerPhotos(private val mainEditorActivity: MainEditorActivity) : ControllerPhotosListener,
    View.OnLayoutChangeListener, View.OnTouchListener {
    val tag = "ManagerPhotos"
    /**
     * Its setter registers this object for layout changes, so onLayoutChange can track the
     * container's width; the null initializer sets the field directly and registers nothing.
     */
    var layoutContainerListPhoto: LinearLayout? = null
        set(value) {
            field = value
            value?.addOnLayoutChangeListener(this)
        }
    /**
     * Guards initTouchDown so the gesture's starting values are captured only once per drag;
     * touchUp clears it.
     */
    var isInitPointTouchDown = false
    /**
     * Inflated in init with no parent and only added to layoutContainerListPhoto once the first
     * load completes.
     */
    private var layoutListPhotos: LinearLayout? = null
        set(value) {
            field = value
            value?.addOnLayoutChangeListener(this)
        }
    var controllerPhotos: ControllerPhotos? = null
    lateinit var onLoadPhotoCompleted: () -> Unit
    var rootLayoutMaskForTouch: LinearLayout? = null
    var btnLeftMask: LinearLayout? = null
    var btnRightMask: LinearLayout? = null
    var viewSpaceStart: View? = null
    var layoutParentViewBorderItemPhoto: FrameLayout? = null
    var layoutRootViewBorderItemPhoto: FrameLayout? = null
    var txtDurationOfItemPhoto: TextView? = null
    var pointTouchDown: PointF
    /**
     * Item width when the drag began; every move computes the new width from this value, not from
     * the previous move.
     */
    var saveWidthWhenTouchDown = 0
    var saveIDItemPhotoWhenTouchDown: String
    /**
     * First value is true while the left handle drags, second while the right handle drags;
     * autoChangeWidth resets both to false.
     */
    var saveTouchLeftOrRight: Pair<Boolean, Boolean>
    /**
     * Border translation captured at touch down, the base for positions computed on each move.
     */
    var saveTranslateX = 0f
    var saveNewWidthOfItemPhoto = 0
    var widthViewLeftRightTouch: Float = 0f
    var widthTextViewDuration: Float = 0f
    var heightTextViewDuration: Float = 0f
    var paddingStartTextDuration: Float = 0f
    var paddingEndTextDuration: Float = 0f
    private var widthViewListPhotosOld = 0
    /**
     * Smallest width a drag may give an item, set in initTouchDown from the current width per
     * second.
     */
    var widthMin = 0

    init {
        // Starts unlocked so a click can place the border; drags set it to true until touchUp.
        isLockUpdateTitleTime = false
        layoutContainerListPhoto = mainEditorActivity.findViewById(R.id.layoutContainerListPhoto)
        controllerPhotos = ControllerPhotos(mainEditorActivity)
        controllerPhotos?.controllerPhotosListener = this
        layoutListPhotos =
            View.inflate(mainEditorActivity, R.layout.list_photo, null) as LinearLayout
        rootLayoutMaskForTouch =
            mainEditorActivity.findViewById(R.id.rootLayoutMaskForTouch)
        btnLeftMask = rootLayoutMaskForTouch?.findViewById(R.id.btnLeftMask)
        btnRightMask = rootLayoutMaskForTouch?.findViewById(R.id.btnRightMask)
        viewSpaceStart = mainEditorActivity.findViewById(R.id.viewSpaceStart)
        layoutParentViewBorderItemPhoto =
            (mainEditorActivity.findViewById(R.id.layoutParentViewBorderItemPhoto) as FrameLayout?)
        layoutRootViewBorderItemPhoto =
            (mainEditorActivity.findViewById(R.id.layoutRootViewBorderItemPhoto) as FrameLayout?)
        txtDurationOfItemPhoto =
            layoutParentViewBorderItemPhoto?.findViewById(R.id.txtDurationOfItemPhoto)
        // runOnUiThread runs this block at once when already on the UI thread, so the handle
        // widths read widthViewLeftRightTouch as it is at this point in init.
        mainEditorActivity.runOnUiThread {
            layoutParentViewBorderItemPhoto?.visibility = GONE
            txtDurationOfItemPhoto?.visibility = GONE
            btnLeftMask?.apply {
                val params = layoutParams
                params?.width = widthViewLeftRightTouch.toInt()
            }
            btnRightMask?.apply {
                val params = btnRightMask?.layoutParams
                params?.width = widthViewLeftRightTouch.toInt()
            }
            btnLeftMask?.setOnTouchListener(this)
            btnRightMask?.setOnTouchListener(this)
        }
        // Sets the click callback that opens the move tutorial.
        listenerTutorial()

        // Shows the border only for items whose isShowBorder is set; while a drag holds
        // isLockUpdateTitleTime, only the border size updates and the position, text and preview
        // range stay put.
        onItemPhotoClickListener = { itemPhoto ->
            mainEditorActivity.runOnUiThread(Runnable {
                if (itemPhoto.isShowBorder) {
                    controllerPhotos?.showIconTransitionPrevious()
                    layoutParentViewBorderItemPhoto?.visibility = VISIBLE
                    val width = itemPhoto.layout!!.layoutParams.width
                    // The border spans the item plus one handle on each side.
                    val widthRootLayoutBorderItemPhoto =
                        (width + widthViewLeftRightTouch * 2).toInt()
                    val paramRootViewBorderItemPhoto = FrameLayout.LayoutParams(
                        widthRootLayoutBorderItemPhoto,
                        defineHeightItemPhoto
                    )
                    layoutRootViewBorderItemPhoto?.layoutParams =
                        paramRootViewBorderItemPhoto
                    if (!isLockUpdateTitleTime) {
                        txtDurationOfItemPhoto?.visibility = VISIBLE
                        showDuration(width)
                        // The item's start frame times the width of one frame, shifted by
                        // translateXStart and back by one handle width. Example: translateXStart
                        // 100, startIndexFrame 60 and defineWidthItemPhoto 300 give 100 + 600 -
                        // handle width.
                        val startFrameWithWidth =
                            translateXStart + (itemPhoto.itemPhotoData.startIndexFrame * (defineWidthItemPhoto.toFloat() / 30)) - widthViewLeftRightTouch
                        layoutRootViewBorderItemPhoto?.translationX =
                            startFrameWithWidth
                        val params =
                            FrameLayout.LayoutParams(widthRootLayoutBorderItemPhoto, defineHeightItemPhoto)
                        rootLayoutMaskForTouch?.layoutParams = params
                        rootLayoutMaskForTouch?.translationX = startFrameWithWidth
                        txtDurationOfItemPhoto?.translationX =
                            startFrameWithWidth + paddingStartTextDuration
                        txtDurationOfItemPhoto?.translationY =
                            (defineHeightItemPhoto / 2) - (heightTextViewDuration / 2)
                        CustomViewMain.indexFrame = itemPhoto.itemPhotoData.startIndexFrame
                        // The preview stops one frame before the item's end frame, so only this
                        // item's frames play.
                        CustomViewMain.previewEndFrame = itemPhoto.itemPhotoData.endIndexFrame - 1
                        CustomViewMain.preview = true
                    }
                    controllerPhotos?.hideIconTransitionOfItemPhotoPreviousById(
                        itemPhoto.itemPhotoData.idItemPhoto
                    )
                }
            })
        }
        // A long press shows the reorder panel filled with the controller's current item list;
        // nothing is shown in the list when the controller or its list is null.
        onItemPhotoLongClickListener = {
            mainEditorActivity.apply {
                val llViewChangePositionImage =
                    findViewById<LinearLayout>(R.id.llViewChangePositionImage)
                llViewChangePositionImage.visibility = VISIBLE
                controllerPhotos?.listItemPhoto?.let { listItemPhoto ->
                    imageChangePosition?.showListImage(
                        listItemPhoto
                    )
                }
            }
        }
        // Hides the border and duration text, brings back the transition icons and ends the
        // preview.
        onHideEditorListener = {
            mainEditorActivity.runOnUiThread(Runnable {
                txtDurationOfItemPhoto?.visibility = GONE
                layoutParentViewBorderItemPhoto?.visibility = GONE
                controllerPhotos?.showIconTransitionPrevious()
                CustomViewMain.preview = false
            })
        }
        // Redraws the border by replaying the click handler on the current item, so it follows
        // size changes; nothing happens when no item is current.
        onUpdateWHLayoutBorder = {
            mainEditorActivity.runOnUiThread(Runnable {
                controllerPhotos?.itemPhotoCurrent?.let { itemPhoto ->
                    onItemPhotoClickListener(
                        itemPhoto
                    )
                }
            })
        }
        pointTouchDown = PointF(0f, 0f)
        saveIDItemPhotoWhenTouchDown = ""
        saveTouchLeftOrRight = Pair(false, false)
        // The dp sizes are converted to pixels here, at the end of init.
        widthViewLeftRightTouch =
            ExtraUtils.convertDpToPixel(20f, mainEditorActivity)
        widthTextViewDuration = ExtraUtils.convertDpToPixel(30f, mainEditorActivity)
        heightTextViewDuration = ExtraUtils.convertDpToPixel(16f, mainEditorActivity)
        // The left text offset clears the left handle plus 2 dp; the right offset clears the text
        // width plus 2 dp.
        paddingStartTextDuration = widthViewLeftRightTouch + ExtraUtils.convertDpToPixel(
            2f, mainEditorActivity
        )
        paddingEndTextDuration = widthTextViewDuration + ExtraUtils.convertDpToPixel(
            2f, mainEditorActivity
        )
    }

    private fun listenerTutorial() {
        onItemClickListener = {
            mainEditorActivity.findViewById<g3.version2.tutorial.TutorialMainEditView>(R.id.tutorialMainEditView)
                .show(true, "TUTORIAL_TOUCH_TO_MOVE")
        }
    }

    fun init(listPathPhoto: ArrayList<String>) {
        controllerPhotos?.init(listPathPhoto)
    }
    /**
     * Rebuilds the row from the given list. Each layout is first removed from any parent it has,
     * because a view that still has a parent cannot be added to another.
     */
    fun reUpdateView(listItemPhoto:ArrayList<ItemPhoto>){
        layoutListPhotos?.removeAllViews()
        listItemPhoto.forEach {
            (it.layout?.parent as ViewGroup?)?.removeView(it.layout)
            layoutListPhotos?.addView(it.layout)
            it.layout?.requestLayout()
            it.layout?.invalidate()
        }

        // After the rebuild, the end transition is hidden and the transitions are set up again for
        // the new ratio.
        controllerPhotos?.hideLayoutTransitionEnd()
        controllerPhotos?.iniTransitionWhenRatioVideoChange()
        mainEditorActivity.refreshDraw()
    }
    companion object {
        var isLockUpdateTitleTime = false
        var translateXStart = 0f
        /**
         * Companion callbacks start as no-ops and are replaced in init; a second ManagerPhotos
         * would overwrite them.
         */
        var onItemPhotoClickListener: (ItemPhoto) -> Unit = { _ -> }
        var onItemPhotoLongClickListener: (ItemPhoto) -> Unit = { _ -> }
        var onHideEditorListener: () -> Unit = {}
        var onItemClickListener: () -> Unit = {}
        var onUpdateWHLayoutBorder: () -> Unit = {}
    }

    /**
     * Called by ControllerPhotos after it builds the item layouts. Layouts are inserted at
     * consecutive indexes starting at indexNeedAddParam, so a batch keeps its order inside the
     * row.
     */
    override fun onLoadListPhotosCompleted(
        listItemPhoto: ArrayList<ItemPhoto>,
        isAddMore: Boolean,
        indexNeedAddParam: Int
    ) {
        val customViewTouch: CustomViewTouch? =
            mainEditorActivity.findViewById(R.id.viewTouch)
        customViewTouch?.controllerPhotos = controllerPhotos
        mainEditorActivity.runOnUiThread(Runnable {
            var indexNeedAdd = indexNeedAddParam
            Log.d("LOC_VP_ITEM", "onLoadPhotoCompleted")
            for (item in listItemPhoto) {
                layoutListPhotos?.addView(item.layout, indexNeedAdd)
                indexNeedAdd += 1
                item.layout?.requestLayout()
                item.layout?.invalidate()
            }
            // Frame indexes are recalculated before onLoadPhotoCompleted runs; that lateinit
            // callback must be assigned before the first load finishes or the access throws.
            controllerPhotos?.reCalculateIndexFrame()
            // On the first load the row itself joins the container at index 1, after its first
            // child; when adding more, the row is already attached and only needs a refresh.
            if (!isAddMore) {
                layoutContainerListPhoto?.addView(layoutListPhotos, 1)
                layoutContainerListPhoto?.requestLayout()
                layoutContainerListPhoto?.invalidate()
                onLoadPhotoCompleted()
            } else {
                refreshLayoutPhoto()
                onLoadPhotoCompleted()
            }
            mainEditorActivity.refreshDraw()
            addViewTutorial()
            mainEditorActivity.initModuleAndCate()
        })
    }

    /**
     * The transition tutorial is shown only outside template projects, with more than one item and
     * with no module picked. It points at the first item's transition button and the row's first
     * child.
     */
    private fun addViewTutorial() {
        if (mainEditorActivity.typeProject != TypeProjectVideo.TEMPLATE) {
            if (controllerPhotos!!.listItemPhoto.size > 1) {
                if (mainEditorActivity.mCurrentModulePick.isNullOrEmpty()) {
                    mainEditorActivity.findViewById<g3.version2.tutorial.TutorialMainEditView>(R.id.tutorialMainEditView)
                        .show(true, "TUTORIAL_TOUCH_TO_TRANSITION")
                    mainEditorActivity.findViewById<g3.version2.tutorial.TutorialMainEditView>(R.id.tutorialMainEditView)
                        .setViewTransition(
                            controllerPhotos!!.listItemPhoto[0].btnTransition!!,
                            layoutListPhotos!![0]
                        )
                }
            }
        }

    }

    /**
     * The layout insert is queued on the row and the refresh on the container, so both run after
     * the current UI work has finished.
     */
    override fun onDuplicateItemPhoto(itemPhoto: ItemPhoto, indexItemPhoto: Int) {
        mainEditorActivity.runOnUiThread(Runnable {
            layoutListPhotos?.post(Runnable {
                layoutListPhotos?.addView(itemPhoto.layout, indexItemPhoto)
            })
            layoutContainerListPhoto?.post(Runnable {
                refreshLayoutPhoto()
                onLoadPhotoCompleted()
            })
        })

    }

    /**
     * Posted so the relayout runs after views added in the same pass are attached.
     */
    fun refreshLayoutPhoto() {
        layoutContainerListPhoto?.post(Runnable {
            layoutListPhotos?.requestLayout()
            layoutListPhotos?.invalidate()
            layoutContainerListPhoto?.requestLayout()
            layoutContainerListPhoto?.invalidate()
        })
    }

    /**
     * Tracks the two views separately: the container's width is compared with the shared
     * saveWidthLayoutContainerListPhotoChange, the row's width with widthViewListPhotosOld, and a
     * listener fires only when the width really changes.
     */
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
        val widthView = right - left
        Log.d(
            tag,
            "v = ${v.id} layoutContainerListPhoto.id = ${layoutContainerListPhoto?.id} onLayoutChange saveWidthLayoutContainerListPhotoChange = $saveWidthLayoutContainerListPhotoChange widthView = $widthView"
        )
        if (v == layoutContainerListPhoto && saveWidthLayoutContainerListPhotoChange != widthView) {
            saveWidthLayoutContainerListPhotoChange = widthView
            // The border's parent spans the container plus translateXStart on both sides.
            layoutParentViewBorderItemPhoto?.layoutParams?.width =
                (saveWidthLayoutContainerListPhotoChange + translateXStart * 2).toInt()
            onWidthLayoutContainerListPhotoChange(widthView)
        } else if (v == layoutListPhotos) {
            if (widthViewListPhotosOld != widthView) {
                widthViewListPhotosOld = widthView
                onWidthLayoutListPhotoChange(widthView)
            }
        }
    }

    /**
     * Captures the item's width, the touch point and the border translation once per gesture. It
     * runs on both DOWN and MOVE, so a drag whose DOWN was not delivered still gets a start.
     */
    private fun initTouchDown(motionEvent: MotionEvent) {
        if (!isInitPointTouchDown) {
            isInitPointTouchDown = true
            isLockUpdateTitleTime = true

            saveWidthWhenTouchDown = controllerPhotos!!.itemPhotoCurrent!!.widthLayout
            saveNewWidthOfItemPhoto = saveWidthWhenTouchDown
            pointTouchDown = PointF(motionEvent.x, motionEvent.y)
            // Width of 50 ms, one frame lasting 1000 / 30 ms
            widthMin = (defineWidthItemPhoto * 50f / 30 / 33.333332f).roundToInt()
            saveTranslateX = layoutRootViewBorderItemPhoto!!.translationX
            controllerPhotos!!.hideAllIconTransitionWhenTouchChangeDuration()
            // The start spacer takes the item height, ready to be widened by a left-handle drag.
            viewSpaceStart?.layoutParams?.height = defineHeightItemPhoto
            saveIDItemPhotoWhenTouchDown = controllerPhotos!!.itemPhotoCurrent!!.itemPhotoData.idItemPhoto
        }
    }

    /**
     * A left drag widened viewSpaceStart to hold the other items in place, so its width is taken
     * back off the saved container width before the spacer is reset to 0.
     */
    private fun touchUp(motionEvent: MotionEvent) {
        saveWidthLayoutContainerListPhotoChange -= viewSpaceStart!!.layoutParams!!.width
        viewSpaceStart?.layoutParams?.width = 0
        // Integer division, so this is a whole number of pixels per frame.
        val widthOneFrame = defineWidthItemPhoto / 30
        // Snap the new width to whole frames
        saveNewWidthOfItemPhoto =
            (saveNewWidthOfItemPhoto / widthOneFrame) * widthOneFrame
        // Example: defineWidthItemPhoto 300 gives 10 px per frame; a width of 347 snaps to 340,
        // which is 34 frames or 1133 ms after rounding.
        val saveNewDurationWithTimeCorrect = saveNewWidthOfItemPhoto / widthOneFrame * 33.333332f
        controllerPhotos!!.itemPhotoCurrent?.duration = saveNewDurationWithTimeCorrect.roundToInt()
        setNewWidth()
        isInitPointTouchDown = false
        isLockUpdateTitleTime = false
        pointTouchDown = PointF(0f, 0f)
        autoChangeWidth()
    }

    /**
     * Picks the per-item duration scale from the shortest photo: 500 ms or more gives 1000, 200 to
     * 499 gives 400, less gives 200. Example: a shortest photo of 300 ms gives 400f.
     */
    fun autoChangeWidth() {
        val minDurationPhoto = controllerPhotos!!.getMinDurationItemPhoto()
        val defineMinOneItem =
            if (minDurationPhoto >= 500) 1000f else (if (minDurationPhoto in 200..500) 400f else 200f)
        // Only a changed scale recomputes defineWidthItemPhoto and moves the title time back to
        // its start point.
        if (ConfigCameraG.minDurationOfPhotoCurrent != defineMinOneItem) {
            ConfigCameraG.minDurationOfPhotoCurrent = defineMinOneItem
            mainEditorActivity.customTimelineVideo?.defineWidthItemPhoto(mainEditorActivity)
            mainEditorActivity.customTimelineVideo?.managerTitleTime?.translateToPointStart()
        }
        controllerPhotos!!.reCalculateIndexFrame()
        // Everything below is delayed 20 ms on the current thread's looper; on a thread with no
        // looper none of it runs, including onUnLockScroll.
        Looper.myLooper()?.let { myLooper ->
            Handler(myLooper).postDelayed({
                layoutParentViewBorderItemPhoto?.layoutParams?.width =
                    (saveWidthLayoutContainerListPhotoChange + translateXStart * 2).toInt()
                onWidthLayoutContainerListPhotoChange(saveWidthLayoutContainerListPhotoChange)
                mainEditorActivity.updateWidthWhenWidthOneFrameChange()
                // The maximum timeline width is measured 10 ms later again, on the main looper,
                // after the width updates above.
                android.os.Handler(Looper.getMainLooper()).postDelayed({
                    val maxWidth = mainEditorActivity.calculatorWidth()
                    onMaxWidthItemInTimeLineChange(maxWidth)
                }, 10)
                saveIDItemPhotoWhenTouchDown = ""
                saveTouchLeftOrRight = Pair(false, false)
                controllerPhotos!!.showAllIconTransitionWhenTouchChangeDuration()
                onUnLockScroll()
            }, 20)
        }
    }

    /**
     * True only when a controller exists and it has a current item; the handles need both.
     */
    private fun checkInput(): Boolean {
        return controllerPhotos != null && controllerPhotos?.itemPhotoCurrent != null
    }

    /**
     * Returns false for a handle touch when there is nothing to edit, so that gesture is not
     * consumed; any other touch returns true.
     */
    override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
        when (view!!.id) {
            R.id.btnLeftMask -> {
                Log.d(tag, "onTouch btnLeft")
                if (checkInput().not()) return false
                handleOnTouchLeftMask(motionEvent)
            }
            R.id.btnRightMask -> {
                Log.d(tag, "onTouch btnRight")
                if (checkInput().not()) return false
                handleOnTouchRightMask(motionEvent)
            }
        }
        return true
    }

    /**
     * Left handle: moving right shrinks the item from its start, and the width is capped at its
     * width at touch down, so this handle can only shorten the item.
     */
    private fun handleOnTouchLeftMask(motionEvent: MotionEvent?) {
        when (motionEvent?.action) {
            MotionEvent.ACTION_DOWN -> {
                mainEditorActivity.runOnUiThread {
                    txtDurationOfItemPhoto?.visibility = VISIBLE
                }
                saveTouchLeftOrRight = saveTouchLeftOrRight.copy(true, false)
                onLockScroll()
                initTouchDown(motionEvent)
            }
            MotionEvent.ACTION_MOVE -> {
                initTouchDown(motionEvent)
                // Negated because moving the left handle left lengthens the item. Example: a width
                // of 300 at down and a drag 40 px right give 260.
                val offsetXTouchFromOldXTouch = -(motionEvent.x - pointTouchDown.x)
                saveNewWidthOfItemPhoto =
                    (saveWidthWhenTouchDown + offsetXTouchFromOldXTouch).toInt()
                if (saveNewWidthOfItemPhoto > saveWidthWhenTouchDown) saveNewWidthOfItemPhoto =
                    saveWidthWhenTouchDown
                if (saveNewWidthOfItemPhoto < widthMin) saveNewWidthOfItemPhoto = widthMin
                val offsetWidthNewFromOld = saveWidthWhenTouchDown - saveNewWidthOfItemPhoto
                // The spacer grows by the width removed, and the border moves right by the same
                // amount, so the item's right edge stays put on screen.
                viewSpaceStart?.layoutParams?.width = offsetWidthNewFromOld
                val newX = saveTranslateX + offsetWidthNewFromOld
                layoutRootViewBorderItemPhoto?.translationX = newX
                txtDurationOfItemPhoto?.translationX = newX + paddingStartTextDuration
                showDuration(saveNewWidthOfItemPhoto)
                setNewWidth()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> touchUp(motionEvent)
        }
    }

    /**
     * Shows the duration in seconds for a width, using whole frames only. Any exception, such as
     * division by zero when one frame is under a pixel wide, is caught and the text stays
     * unchanged.
     */
    private fun showDuration(widthNew: Int) {
        try {
            val oneFrameWidth = defineWidthItemPhoto / 30
            val framesNew = widthNew / oneFrameWidth
            val durationNew = (framesNew * 33.333332f)
            // The seconds string is cut after its first decimal digit. Example: 37
            // frames is 1233.33 ms, which is "1.2333333" and is shown as "1.2s".
            val seconds = (durationNew / 1000).toString()
            val duration = "%.${seconds.indexOf('.') + 2}ss"
            val durationNewFormat = String.format(duration, seconds)
            txtDurationOfItemPhoto?.text = durationNewFormat
        } catch (_: Throwable) {
        }
    }

    /**
     * Right handle: the width follows the finger with only the widthMin floor, so this handle can
     * lengthen or shorten the item.
     */
    private fun handleOnTouchRightMask(motionEvent: MotionEvent?) {
        when (motionEvent?.action) {
            MotionEvent.ACTION_DOWN -> {
                mainEditorActivity.runOnUiThread(Runnable {
                    txtDurationOfItemPhoto?.visibility = VISIBLE
                })
                saveTouchLeftOrRight = saveTouchLeftOrRight.copy(false, true)
                onLockScroll()
                initTouchDown(motionEvent)
            }
            MotionEvent.ACTION_MOVE -> {
                initTouchDown(motionEvent)
                val offsetXTouchFromOldXTouch = motionEvent.x - pointTouchDown.x
                saveNewWidthOfItemPhoto =
                    (saveWidthWhenTouchDown + offsetXTouchFromOldXTouch).toInt()
                if (saveNewWidthOfItemPhoto < widthMin) saveNewWidthOfItemPhoto = widthMin
                Log.d(tag, "widthMin = $widthMin")
                Log.d(tag, "saveNewWidthOfItemPhoto = $saveNewWidthOfItemPhoto")
                // Puts the duration text inside the right end of the border: start plus new width
                // plus one handle, less the text width and 2 dp.
                val newX =
                    saveTranslateX + saveNewWidthOfItemPhoto + widthViewLeftRightTouch - paddingEndTextDuration
                txtDurationOfItemPhoto?.translationX = newX
                showDuration(saveNewWidthOfItemPhoto)
                setNewWidth()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touchUp(motionEvent)
            }

        }
    }

    /**
     * Previews the item at saveNewWidthOfItemPhoto and sizes the border to match, plus both
     * handles; every move and touchUp call this, so the border follows each step.
     */
    private fun setNewWidth() {
        controllerPhotos!!.itemPhotoCurrent?.previewWithLayout(saveNewWidthOfItemPhoto)
        refreshLayoutPhoto()
        val widthRootViewBorderItemPhoto =
            (saveNewWidthOfItemPhoto + widthViewLeftRightTouch * 2).toInt()
        val paramRootViewBorderItemPhoto = FrameLayout.LayoutParams(
            widthRootViewBorderItemPhoto,
            defineHeightItemPhoto
        )
        layoutRootViewBorderItemPhoto?.layoutParams = paramRootViewBorderItemPhoto
    }


}
