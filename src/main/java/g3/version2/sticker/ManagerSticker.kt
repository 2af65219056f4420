/*
 * Runs the editor's sticker tool. Opening the tool shows a row of buttons and a sticker lane in
 * the timeline. The canvas controller creates each sticker first, and addToLane then places it as
 * a lane item and keeps the controller's start and end frames equal to the item's. Selection
 * changes in the lane come back through two callbacks, which grey or restore the buttons and tell
 * the controller which sticker is selected. The button row and the lane are built on a background
 * coroutine, so they stay null for a short time after init. Saved stickers are loaded one at a
 * time, each after the previous one is in the lane.
 */
package g3.version2.sticker

import android.graphics.Color
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import g3.version2.BaseManagerUI
import g3.version2.CustomTimelineVideo
import g3.version2.customview.LinearLayoutCustom
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.popup.PopupConfirmDelete
import g3.version2.saveproject.itemData.ItemStickerData
import g3.version2.text.CustomViewItemSticker
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeControlSticker
import g3.videoeditor.myinterface.ControllerStickerListener
import g3.videoeditor.sticker.ItemSticker
import g3.videoeditor.sticker.LibraryStickerView
import g3.videoeditor.sticker.TypeSticker
import g3.videoeditor.util.AppUtil

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.myfirebase.MyFirebase
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

/**
 * The sticker tool of the editor, built like the text and frame tools: the Sticker button opens a
 * row of buttons (add from the library, duplicate, adjust, transform, delete) and the sticker lane
 * of the timeline; the library panel adds the picked sticker at the playhead.
 */
class ManagerSticker(mainEditorActivity: MainEditorActivity) : BaseManagerUI(mainEditorActivity), OnCustomClickListener {
    val tag = "ManagerSticker"
    /**
     * Assigned inside the coroutine of initLayoutButtonChild. Every use goes through ?., so calls
     * made before the assignment do nothing.
     */
    var managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine? = null
    /**
     * Set when a lane item is selected and cleared when nothing is. While it is null,
     * OnCustomClick ignores the duplicate, adjust, transform and delete buttons.
     */
    var itemStickerSelected: CustomViewItemSticker? = null

    private var btnSticker: View? = null
    private var btnClose: View? = null
    private var horizontalScrollView: HorizontalScrollView? = null
    private var layoutButtonChild: LinearLayoutCustom? = null
    private var layoutListButton: LinearLayout? = null
    private var layoutContainer: FrameLayout? = null
    private var layoutContainerLockableScrollView: LinearLayout? = null
    private val listButton = ArrayList<LinearLayout>()
    /**
     * Only these four buttons are greyed when nothing is selected. The add button keeps its
     * colour.
     */
    private val listIdButtonNeedHighLight = arrayListOf(
        R.id.btnStickerDuplicate, R.id.btnStickerAdjust, R.id.btnStickerTransform, R.id.btnStickerDelete
    )

    private val popupStickerAdjust = PopupStickerAdjust(
        mainEditorActivity, mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction),
        R.string.adjust, R.layout.layout_sticker_adjust
    ).apply { onApplyForAllTime = { applyFullTimeVideo() } }
    private val popupStickerDelete = PopupConfirmDelete(
        mainEditorActivity, mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction),
        R.string.delete, R.layout.layout_confirm_delete
    )

    /**
     * Looked up again on every access instead of being stored.
     */
    private val controllerSticker get() = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerSticker
    private val libraryStickerView get() = mainEditorActivity.findViewById<LibraryStickerView>(R.id.libraryStickerView)

    /**
     * Put on the controller each time show runs.
     */
    private val onControllerStickerListener = object : ControllerStickerListener {
        override fun onSortLayerChange(isAfterOrBefore: Boolean) {
            mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).updateListSortLayerSticker(isAfterOrBefore)
        }

        override fun onUnSelect() {
            mainEditorActivity.managerViewBorderOfItemInTimeLine?.hide()
        }

        override fun onAddItem(indexItem: Int) {}

        override fun onDeleteItem(indexItem: Int, size: Int, idSticker: String) {
            // Removes the lane item that has the deleted sticker's id.
            managerCustomViewItemInTimeLine?.deleteItemWithID(idSticker)
        }

        override fun onMovedItem(indexStart: Int, indexEnd: Int) {
            // Posted to the UI thread. The lane highlight follows the sticker to its new index.
            mainEditorActivity.runOnUiThread {
                controllerSticker.getItemStickerWithIndex(indexEnd)?.let {
                    managerCustomViewItemInTimeLine?.showLayoutMaskItemSticker(it.itemStickerData.id)
                }
            }
        }

        override fun onEditText(indexItem: Int, text: String) {}
    }

    fun init() {
        btnSticker = mainEditorActivity.findViewById(R.id.btnSticker)
        layoutContainerLockableScrollView = mainEditorActivity.findViewById(R.id.layoutContainerLockableScrollView)
        // Touches play the scale animation, and the click arrives in OnCustomClick.
        btnSticker?.let { UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(it, this) }
        // A sticker picked in the library is added at the playhead.
        libraryStickerView?.callBackFinish = { path, title, modeDraw, typeSticker ->
            addSticker(path, title, modeDraw, typeSticker)
        }
        // Going back from the library with an empty lane closes the whole tool. If the lane does
        // not exist yet, the count is null, not 0, so nothing happens.
        libraryStickerView?.onBack = {
            if (managerCustomViewItemInTimeLine?.getCountTotalItemInList() == 0) hide()
        }
        initLayoutButtonChild()
    }

    fun show() {
        mainEditorActivity.runOnUiThread {
            mainEditorActivity.findViewById<CardView>(R.id.layoutAddMusic)?.visibility = View.GONE
            mainEditorActivity.pausePreview()
            AppUtil.hideAllChildInLayout(layoutParentMainFunctionBottomLayer1)
            // The guard means the scroll reset and the visibility change happen only when the tool
            // is not yet shown, while the listener is set again on every call.
            if (!isShow) {
                layoutButtonChild?.visibility = View.VISIBLE
                layoutContainer?.visibility = View.VISIBLE
                horizontalScrollView?.scrollX = 0
                isShow = true
            }
            controllerSticker.onControllerStickerListener = onControllerStickerListener
            mainEditorActivity.managerLineColor?.hide()
        }
    }

    fun hide() {
        mainEditorActivity.runOnUiThread {
            layoutButtonChild?.visibility = View.GONE
            layoutContainer?.visibility = View.GONE
            isShow = false
            mainEditorActivity.managerViewBorderOfItemInTimeLine?.hide()
            // Also clears the selection, so the buttons are greyed again the next time the tool
            // opens.
            lowAlphaForItemUnSelected()
            libraryStickerView?.show(false)
            mainEditorActivity.managerLineColor?.show()
        }
    }

    /** Opens the sticker library on the category cate ("" for the first). */
    fun showLibrary(cate: String) {
        libraryStickerView?.show(true, cate)
    }

    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when {
            // The order of the branches matters. Sticker, close and add work with nothing
            // selected. The empty branch below then swallows the four buttons that need a
            // selection.
            v == btnSticker -> {
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_STICKER")
                show()
                // The first time the tool opens with no stickers, it goes straight to the library.
                if (managerCustomViewItemInTimeLine?.getCountTotalItemInList() == 0) showLibrary("")
            }
            v == btnClose -> hide()
            v?.id == R.id.btnStickerAdd -> showLibrary("")
            itemStickerSelected == null -> {}
            v?.id == R.id.btnStickerDuplicate -> duplicate()
            v?.id == R.id.btnStickerAdjust -> popupStickerAdjust.show()
            v?.id == R.id.btnStickerTransform -> showManagerTransform(mainEditorActivity, filterInSelected = {
                stickerTransformIn?.typeControlSticker = TypeControlSticker.STICKER
                stickerTransformIn?.show()
            }, filterOutSelected = {
                stickerTransformOut?.typeControlSticker = TypeControlSticker.STICKER
                stickerTransformOut?.show()
            }, comboSelected = {
                stickerTransformCombo?.typeControlSticker = TypeControlSticker.STICKER
                stickerTransformCombo?.show()
            })
            v?.id == R.id.btnStickerDelete -> {
                popupStickerDelete.idMessage = R.string.do_you_want_delete_this_sticker
                // The controller removes the sticker first, then the selected lane item is
                // deleted.
                popupStickerDelete.onApply = {
                    controllerSticker.deleteSticker()
                    managerCustomViewItemInTimeLine?.delete()
                }
                popupStickerDelete.show()
            }
        }
    }

    private fun addSticker(path: String, title: String, modeDraw: String, typeSticker: TypeSticker) {
        Log.d(tag, "addSticker $path")
        // The callback gets the created sticker and puts it in the lane at the current playhead
        // frame.
        controllerSticker.addSticker(path, path, title, typeSticker, modeDraw) { itemSticker ->
            addToLane(itemSticker, CustomViewMain.indexFrame) {}
        }
    }

    private fun addToLane(itemSticker: ItemSticker, indexFrame: Int, onDone: () -> Unit) {
        // The lane adds the item and reports its key through a callback. onDone runs after that
        // callback even if no item is found for the key.
        managerCustomViewItemInTimeLine?.addItemSticker(
            itemSticker, indexFrame, itemSticker.itemStickerData.typeSticker, ManagerCustomViewItemInTimeLine.Type.STICKER
        ) { key ->
            // The sticker is drawn over the frames its lane item spans, now and after each move.
            managerCustomViewItemInTimeLine?.getItemSticker(key)?.let { item ->
                val sync = { controllerSticker.updateIndexFrame(itemSticker.itemStickerData.id, item.itemViewData.startIndexFrame, item.itemViewData.endIndexFrame) }
                // Drags and resizes of the lane item then update the controller's frame range too.
                item.onCallBackForIndexFrameStartAndEndChange = { _, _ -> sync() }
                sync()
            }
            onDone()
        }
    }

    /**
     * The copy keeps its length but starts at the playhead, and its end is clamped to the video.
     * For example, 30..90 with the playhead at 200 and 240 frames in total becomes 200..240, so
     * the length shrinks from 60 to 40.
     */
    private fun duplicate() {
        val itemSticker = controllerSticker.getItemStickerCurrent() ?: return
        val data = itemSticker.itemStickerData.clone()
        val length = data.endIndexFrame - data.startIndexFrame
        data.startIndexFrame = CustomViewMain.indexFrame
        data.endIndexFrame = (data.startIndexFrame + length).coerceAtMost(CustomViewMain.totalFrame)
        controllerSticker.addSticker(data) { addToLane(it, data.startIndexFrame) {} }
    }

    /** The project's stickers, added one after another; onDone runs after the last. */
    fun loadProject(onDone: () -> Unit) {
        // A project with no sticker data still calls onDone, so whatever waits on the load goes
        // on.
        val list = mainEditorActivity.videoData?.sticker?.listItemStickerData ?: run {
            onDone()
            return
        }
        addListItemStickerData(list, onDone)
    }

    /** Adds the stickers of the list in order, each at its own start frame; the list is used up. */
    fun addListItemStickerData(listItemStickerData: ArrayList<ItemStickerData>, onDone: () -> Unit) {
        // Reached at the end of every load, so a finished load always leaves the tool hidden.
        if (listItemStickerData.isEmpty()) {
            hide()
            onDone()
            return
        }
        // Takes items from the caller's list. The next call starts only from the lane callback, so
        // stickers go in one after another: three items make three rounds, and the fourth call
        // finds the list empty.
        val data = listItemStickerData.removeAt(0)
        controllerSticker.addSticker(data) { itemSticker ->
            addToLane(itemSticker, data.startIndexFrame) { addListItemStickerData(listItemStickerData, onDone) }
        }
    }

    private fun applyFullTimeVideo() {
        val item = itemStickerSelected ?: return
        // The lane item covers frames 0 to totalFrame, takes the width of the whole photo strip
        // and moves to the start.
        item.itemViewData.startIndexFrame = 0
        item.itemViewData.endIndexFrame = CustomViewMain.totalFrame
        item.setWidthViewRoot(CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange)
        item.translateToPx(0f)
        // Changes the controller's current sticker, which is not looked up by the selected item's
        // id.
        controllerSticker.getItemStickerCurrent()?.itemStickerData?.let {
            it.startIndexFrame = 0
            it.endIndexFrame = CustomViewMain.totalFrame
        }
        // If the stretched item now overlaps another one in its row, it is moved down.
        managerCustomViewItemInTimeLine?.autoMoveBottomIfCollision(item.itemViewData.keyInHasMap)
        mainEditorActivity.showToastApplyFullTime()
    }

    /**
     * Checks the innermost open part first: transform panels, the transform button row, the adjust
     * and delete popups, the library, then the tool itself. The first one that takes the back
     * press stops the chain with false.
     */
    fun isBackContinue(): Boolean {
        if (stickerTransformIn?.isBackContinue() == false) return false
        if (stickerTransformOut?.isBackContinue() == false) return false
        if (stickerTransformCombo?.isBackContinue() == false) return false
        if (layoutButtonChildEditorTransform?.visibility == View.VISIBLE) {
            hideLayoutButtonChildEditorTransform()
            return false
        }
        if (!popupStickerAdjust.isBackContinue()) return false
        if (!popupStickerDelete.isBackContinue()) return false
        if (libraryStickerView?.isBackContinue() == false) return false
        if (isShow) {
            hide()
            return false
        }
        return true
    }

    /** The button row and the sticker lane, made off the main thread and added on it. */
    private fun initLayoutButtonChild() {
        // Inflating and wiring happen on the coroutine thread. Only adding the views to the screen
        // and setting up the buttons run on the UI thread.
        GlobalScope.launch {
            layoutButtonChild = View.inflate(mainEditorActivity, R.layout.layout_button_child_sticker, null) as LinearLayoutCustom
            layoutButtonChild?.setOnClickListener { }
            layoutListButton = layoutButtonChild?.findViewById(R.id.layoutListButton)
            btnClose = layoutButtonChild?.findViewById(R.id.btnClose)
            btnClose?.let { UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(it, this@ManagerSticker) }
            horizontalScrollView = layoutButtonChild?.findViewById(R.id.horizontalScrollView)
            layoutContainer = View.inflate(mainEditorActivity, R.layout.layout_manager_item, null) as FrameLayout
            managerCustomViewItemInTimeLine = ManagerCustomViewItemInTimeLine(mainEditorActivity, layoutContainer!!)
            managerCustomViewItemInTimeLine?.onCallBackForParentItemUnSelected = { lowAlphaForItemUnSelected() }
            managerCustomViewItemInTimeLine?.onCallBackForParentItemIsSelected = { defaultAlphaForItem(it) }
            mainEditorActivity.runOnUiThread {
                layoutParentMainFunctionBottomLayer1?.addView(layoutButtonChild)
                layoutContainerLockableScrollView?.addView(layoutContainer)
                // listButton is filled only here. Greying done before this point finds an empty
                // list.
                for (index in 0 until (layoutListButton?.childCount ?: 0)) {
                    val button = layoutListButton!!.getChildAt(index) as LinearLayout
                    UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(button, this@ManagerSticker)
                    listButton.add(button)
                }
                // The tool starts with nothing selected and hidden.
                lowAlphaForItemUnSelected()
                layoutButtonChild?.visibility = View.GONE
                layoutContainer?.visibility = View.GONE
            }
        }
    }

    /** No sticker selected: the buttons that act on one are greyed. */
    private fun lowAlphaForItemUnSelected() {
        // The field is cleared at once, while the colour change is posted to the UI thread. -1
        // tells the controller that no sticker is selected.
        itemStickerSelected = null
        mainEditorActivity.runOnUiThread {
            listButton.filter { listIdButtonNeedHighLight.contains(it.id) }.forEach {
                it.findViewById<TextView>(R.id.txtTitle)?.setTextColor(Color.parseColor("#959595"))
                it.findViewById<ImageView>(R.id.icon)?.setColorFilter(Color.parseColor("#959595"))
            }
        }
        controllerSticker.setIndexStickerSelected(-1)
        mainEditorActivity.refreshDraw()
    }

    /**
     * idHasMap is the lane key of the selected item. All buttons turn white, not only the four
     * that are greyed.
     */
    private fun defaultAlphaForItem(idHasMap: Long) {
        mainEditorActivity.runOnUiThread {
            listButton.forEach {
                it.findViewById<TextView>(R.id.txtTitle)?.setTextColor(Color.WHITE)
                it.findViewById<ImageView>(R.id.icon)?.setColorFilter(Color.WHITE)
            }
        }
        itemStickerSelected = managerCustomViewItemInTimeLine?.getItemSticker(idHasMap)
        itemStickerSelected?.let {
            controllerSticker.setIndexStickerSelected(it.idSticker)
            mainEditorActivity.refreshDraw()
        }
    }

    companion object {
        /**
         * Kept in the companion object, so every instance shares it and it can be read without an
         * instance.
         */
        var isShow: Boolean = false
    }
}
