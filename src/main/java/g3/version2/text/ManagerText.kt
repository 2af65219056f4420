/*
 * Runs the text-sticker mode of the video editor screen: a bottom row of text tool buttons plus a
 * timeline lane of text items, both built once by init() on a background coroutine and then
 * attached on the UI thread. show() and hide() switch the mode on and off. Selection events coming
 * back from the timeline manager switch the button row between grey and white and keep
 * itemStickerSelected and the canvas controller's selected index in step. Every
 * selection-dependent tool reads itemStickerSelected, so it must be non-null first. Saved projects
 * are restored by loadProject, which adds stored stickers one after another and leaves the mode
 * hidden when done. init() must finish its asynchronous inflation before show() is called, because
 * fitWidthButton dereferences layoutListButton with !!.
 */
package g3.version2.text

import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide

import g3.version2.BaseManagerUI
import g3.version2.CustomTimelineVideo
import g3.version2.customview.LinearLayoutCustom
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.popup.PopupConfirmDelete
import g3.version2.saveproject.itemData.ItemStickerData
import g3.version2.text.font.CustomTextLayoutFont
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.customView.CustomViewTouch
import g3.videoeditor.myenum.TypeControlSticker
import g3.videoeditor.popup.PopupInputText
import g3.videoeditor.sticker.ItemSticker
import g3.videoeditor.util.AppUtil

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.myfirebase.MyFirebase
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import lib.mylibutils.UtilLibKotlin

import mylibsutil.util.T

/**
 * Receives its own button touches through OnCustomClickListener, and acts as the parent that the
 * timeline item manager and the canvas controller report back to.
 */
class ManagerText(mainEditorActivity: MainEditorActivity) : BaseManagerUI(mainEditorActivity), OnCustomClickListener {
    /**
     * Log tag, taken from the class's simple name.
     */
    val tag = ManagerText::class.java.simpleName
    /**
     * Set to false before the input popup opens for new text and to true before it opens for
     * editing. One popup instance and one onApplyText callback serve both paths, so this flag
     * records which path opened the popup.
     */
    var isUpdateText = false
    var managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine? = null
    /**
     * The timeline item the tools act on. It is set by defaultAlphaForItem and cleared by
     * lowAlphaForItemUnSelected, and onCustomClick ignores every tool while it is null.
     */
    var itemStickerSelected: CustomViewItemSticker? = null
    /**
     * Installed on the canvas controller each time show() runs, so that sticker events on the
     * canvas reach this manager.
     */
    private val onControllerStickerListener = OnControllerStickerListener(this@ManagerText.mainEditorActivity, this)

    private var layoutParentMainFunctionBottom: FrameLayout? = null
    private var isReplace: Boolean = false
    private var popupInputText: PopupInputText? = null
    private var btnText: LinearLayout? = null
    private var btnClose: LinearLayout? = null
    private var horizontalScrollView: HorizontalScrollView? = null
    /**
     * Filled by loadIcon in the same order as the button row's children. Both colouring methods
     * walk this list.
     */
    private val listButton = ArrayList<LinearLayout>()
    private var layoutButtonChild: LinearLayoutCustom? = null
    private var layoutContainer: FrameLayout? = null
    private var layoutContainerLockableScrollView: LinearLayout? = null
    private var layoutListButton: LinearLayout? = null
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Ids that are greyed out when no text is selected. Buttons left off this list, such as the
     * add button, keep their colour, because they work without a selection.
     */
    private val listIdButtonNeedHighLight: ArrayList<Int> = arrayListOf()

    var popupTextFont: PopupTextFont? = null
    var popupTextAnimation: PopupTextAnimation? = null
    var popupTextManageAdjust: PopupTextManageAdjust? = null
    var popupTextTemplate: PopupTextTemplate? = null
    var popupTextBubble: PopupTextBubble? = null
    var popupTextDelete: PopupConfirmDelete? = null
    private var totalItemInHasMap: Int = 0
    /**
     * Copies the timeline manager's item count into totalItemInHasMap each time the manager
     * reports a new size.
     */
    private val onSizeHashMapChange: (size: Int) -> Unit = { size: Int -> totalItemInHasMap = size }
    private val onApplyText: (String) -> Unit = OnApplyText(mainEditorActivity,this)
    /**
     * Leaves text mode when the input popup closes and the timeline holds no text item. For
     * example, if the user opens text mode on an empty project, taps add and then cancels, the
     * count is 0 and hide() runs.
     */
    private val popupInputTextOnDismissListener: () -> Unit = {
        if (managerCustomViewItemInTimeLine?.getCountTotalItemInList() == 0) {
            hide()
        }
    }

    /**
     * Runs at construction, before init(). All six popups share the same
     * layoutParentForDetailFunction host view.
     */
    init {
        isShow = false
        listIdButtonNeedHighLight.add(R.id.btnTextDuplicate)
        listIdButtonNeedHighLight.add(R.id.btnTextEdit)
        listIdButtonNeedHighLight.add(R.id.btnTextAdjust)
        listIdButtonNeedHighLight.add(R.id.btnTextFont)
        listIdButtonNeedHighLight.add(R.id.btnTextTransform)
        listIdButtonNeedHighLight.add(R.id.btnTextAnimation)
        listIdButtonNeedHighLight.add(R.id.btnTextDelete)
        listIdButtonNeedHighLight.add(R.id.btnTextBubble)
        listIdButtonNeedHighLight.add(R.id.btnTextTemplate)
        popupTextFont = PopupTextFont(mainEditorActivity, mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction), R.string.font, R.layout.layout_text_font)
        popupTextAnimation = PopupTextAnimation(mainEditorActivity, mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction), R.string.txt_animation, R.layout.layout_text_animation)
        popupTextManageAdjust = PopupTextManageAdjust(mainEditorActivity, mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction), R.string.title_function_adjust, R.layout.layout_text_manage_adjust)
        popupTextTemplate = PopupTextTemplate(mainEditorActivity, mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction), R.string.title_function_template, R.layout.layout_text_manage_adjust)
        popupTextBubble = PopupTextBubble(mainEditorActivity, mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction), R.string.bubble, R.layout.layout_text_bubble)
        popupTextDelete = PopupConfirmDelete(mainEditorActivity, mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction), R.string.delete, R.layout.layout_confirm_delete)
    }

    /**
     * Must be called once before show(). The field assignments happen synchronously, but the
     * button row and the timeline lane are only ready after the coroutine in initLayoutButtonChild
     * has posted back to the UI thread.
     */
    fun init() {
        btnText = mainEditorActivity.findViewById(R.id.btnText)
        layoutContainerLockableScrollView = mainEditorActivity.findViewById(R.id.layoutContainerLockableScrollView)
        layoutParentMainFunctionBottom = mainEditorActivity.findViewById(R.id.layoutParentMainFunctionBottomLayer1)
        layoutParentForDetailFunction = mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnText!!, this)

        // AndroidX requires registerForActivityResult to be called before the activity reaches
        // STARTED, which is why it happens here in setup.
        resultLauncher = mainEditorActivity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {

        }
        initLayoutButtonChild(InitEmptyCallBack)
    }

    /**
     * onDone runs only when the mode changes from hidden to shown, because showLayout skips it
     * when isShow is already true.
     */
    fun show(onDone: () -> Unit = {}) {
        // Runs outside runOnUiThread. It needs layoutListButton to be set already, otherwise the
        // !! throws.
        fitWidthButton()
        mainEditorActivity.runOnUiThread {
            mainEditorActivity.findViewById<CardView>(R.id.layoutAddMusic)?.visibility = View.GONE
            mainEditorActivity.pausePreview()
            // Hides the other bottom panels before this panel is shown, so only one function row
            // is visible at a time.
            AppUtil.hideAllChildInLayout(layoutParentMainFunctionBottom)
            showLayout(ShowOnDone(onDone,this))
            mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.onControllerStickerListener = onControllerStickerListener
            mainEditorActivity.managerLineColor?.hide()

        }

    }

    fun hide() {
        mainEditorActivity.runOnUiThread {
            hideLayout()
            // The timeline thumbnail of the texts is rebuilt on a background coroutine, so it may finish after
            // managerLineColor is shown again.
            GlobalScope.launch {
                HideBitmapTask(this@ManagerText).invoke(this)
            }
            mainEditorActivity.managerLineColor?.show()
        }
    }


    /**
     * The text button, the close button and the add button work whether or not a text is selected.
     * Every other id goes to onCustomClick, which requires a selection.
     */
    override fun OnCustomClick(view: View?, event: MotionEvent?) {
        if (view == btnText) {
            MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_TEXT")
            show()
        } else if (view == btnClose) {
            hide()
        } else if (view?.id == R.id.btnTextAdd) {
            MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_TEXT_ADD")
            showInputText()
        } else {
            onCustomClick(view)
        }
    }


    /**
     * Returns right away when nothing is selected, so greyed tools do nothing when tapped. Each
     * branch logs an analytics event and then opens its tool.
     */
    fun onCustomClick(view: View?) {
        if (itemStickerSelected == null) return
        when (view?.id) {
            R.id.btnTextEdit -> {
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_TEXT_EDIT")
                // Takes the text from the controller's current sticker. If the controller has no
                // sticker, the method returns without opening the editor.
                val txt = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getItemSticker()?.run {
                    itemStickerData.textString
                } ?: return
                showEditText(txt)
            }
            R.id.btnTextDuplicate -> {
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_TEXT_DUPLICATE")
                duplicateTextSticker()
            }
            R.id.btnTextFont -> {
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_TEXT_FONT")
                popupTextFont?.show()
            }
            R.id.btnTextAnimation -> {
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_TEXT_ANIMATION")
                popupTextAnimation?.show()
            }
            R.id.btnTextTransform -> {
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_TEXT_TRANSFORM")
                // Each of the three callbacks sets typeControlSticker to TEXT just before showing
                // its transform panel, so the panel acts on a text sticker.
                showManagerTransform(mainEditorActivity, filterInSelected = {
                    MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_TEXT_TRANSFORM_IN")
                    stickerTransformIn?.typeControlSticker = TypeControlSticker.TEXT
                    stickerTransformIn?.show()
                }, filterOutSelected = {
                    MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_TEXT_TRANSFORM_OUT")
                    stickerTransformOut?.typeControlSticker = TypeControlSticker.TEXT
                    stickerTransformOut?.show()
                }, comboSelected = {
                    MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_TEXT_TRANSFORM_COMBO")
                    stickerTransformCombo?.typeControlSticker = TypeControlSticker.TEXT
                    stickerTransformCombo?.show()
                })
            }
            R.id.btnTextBubble -> {
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_TEXT_BUBBLE")
                // Bubble and template need a network connection. When offline, a no-internet toast
                // is shown and no popup opens.
                if (UtilLibKotlin.isConnectedToNetwork(mainEditorActivity)) {
                    popupTextBubble?.show()
                } else {
                    Toast.makeText(mainEditorActivity, mainEditorActivity.getResources().getString(R.string.general_util_no_internet), Toast.LENGTH_SHORT).show()
                }

            }
            R.id.btnTextAdjust -> {
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_TEXT_ADJUST")
                popupTextManageAdjust?.show()
            }
            R.id.btnTextTemplate -> {
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_TEXT_TEMPLATE")
                if (UtilLibKotlin.isConnectedToNetwork(mainEditorActivity)) {
                    popupTextTemplate?.show()
                } else {
                    Toast.makeText(mainEditorActivity, mainEditorActivity.getResources().getString(R.string.general_util_no_internet), Toast.LENGTH_SHORT).show()
                }
            }
            R.id.btnTextDelete -> {
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_TEXT_DELETE")
                // The message and the onApply callback are assigned again on every tap. On
                // confirm, the sticker is removed from the canvas controller first and then from
                // the timeline manager.
                popupTextDelete?.idMessage = R.string.do_you_want_delete_this_text
                popupTextDelete?.onApply = {
                    mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.deleteSticker()
                    managerCustomViewItemInTimeLine?.delete()

                }
                popupTextDelete?.show()
            }
        }
    }


    /**
     * The isShow guard stops repeated show() calls from refilling data, resetting the scroll
     * position or running onDone again. The touch overlay setup after the guard runs on every
     * call.
     */
    private fun showLayout(onDone: () -> Unit) {
        Log.d(tag, "showLayout")
        if (isShow == false) {
            this.fillData()
            layoutButtonChild?.setVisibility(View.VISIBLE)
            layoutContainer?.setVisibility(View.VISIBLE)
            Log.d(tag, "showLayout ${layoutContainer?.childCount}")
            // Scrolls the tool row back to its first button each time the mode opens.
            horizontalScrollView?.scrollX = 0
            isShow = true
            onDone()
        }
        mainEditorActivity.findViewById<CustomViewTouch>(R.id.viewTouch).setTypeTouch(1)
        mainEditorActivity.findViewById<CustomViewTouch>(R.id.viewTouch).visibility = View.VISIBLE


    }


    /**
     * Reverses showLayout, hides the item border and the touch overlay, and clears the selection,
     * so the mode always reopens with greyed tools.
     */
    internal fun hideLayout() {
        layoutButtonChild?.setVisibility(View.GONE)
        layoutContainer?.setVisibility(View.GONE)
        isShow = false
        mainEditorActivity.managerViewBorderOfItemInTimeLine?.hide()
        mainEditorActivity.findViewById<CustomViewTouch>(R.id.viewTouch).visibility = View.GONE
        lowAlphaForItemUnSelected(-1)
    }



    /**
     * Inflation runs on a GlobalScope coroutine. The new views are only added to the window inside
     * runOnUiThread. findViewById() wires touch handlers before the views are attached.
     */
    private fun initLayoutButtonChild(onDone: () -> Unit) {
        GlobalScope.launch {
            layoutButtonChild = View.inflate(mainEditorActivity, R.layout.layout_button_child_text, null) as LinearLayoutCustom
            layoutButtonChild?.onVisibilityChanged = LayoutButtonVisibilityAction(this@ManagerText)
            // Giving the row a click listener makes it clickable, so taps on its empty space are
            // consumed instead of reaching the views underneath.
            layoutButtonChild?.setOnClickListener { }
            layoutListButton = layoutButtonChild?.findViewById<LinearLayout>(R.id.layoutListButton)
            findViewById()

            //layoutContainer
            layoutContainer = View.inflate(mainEditorActivity, R.layout.layout_manager_item, null) as FrameLayout
            // layoutContainer was assigned on the line above, so the !! holds.
            managerCustomViewItemInTimeLine = ManagerCustomViewItemInTimeLine(mainEditorActivity, layoutContainer!!)
            managerCustomViewItemInTimeLine?.onSizeHashMapChange = onSizeHashMapChange
            managerCustomViewItemInTimeLine?.onCallBackForParentItemUnSelected = ParentItemUnSelectedAction(this@ManagerText)
            managerCustomViewItemInTimeLine?.onCallBackForParentItemIsSelected = ParentItemIsSelectedAction(this@ManagerText)
            //add view
            mainEditorActivity.runOnUiThread {
                // Attaches both views, then starts them hidden and greyed, because nothing is
                // selected yet. onDone runs only after this.
                layoutParentMainFunctionBottom?.addView(layoutButtonChild)
                layoutContainerLockableScrollView?.addView(layoutContainer)
                loadIcon()
                lowAlphaForItemUnSelected(-1)
                layoutButtonChild?.setVisibility(View.GONE)
                layoutContainer?.setVisibility(View.GONE)
                onDone()
            }
        }

    }

    /**
     * Matches icons to buttons by position. For example, child 0 gets the add-text icon and child
     * 9 gets the delete icon, so this list must follow the layout's child order. A tenth child
     * beyond the list would throw. It also appends to listButton, which is why it is called only
     * once.
     */
    private fun loadIcon() {
        val listIcons: ArrayList<Int> = arrayListOf()
        listIcons.add(R.drawable.ic_add_text_main_function)
        listIcons.add(R.drawable.ic_font_text_main_function)
        listIcons.add(R.drawable.ic_text_template)
        listIcons.add(R.drawable.ic_bubble_ui)
        listIcons.add(R.drawable.ic_animation)
        listIcons.add(R.drawable.ic_transform)
        listIcons.add(R.drawable.ic_edit_text)
        listIcons.add(R.drawable.ic_adjust_main_function)
        listIcons.add(R.drawable.ic_duplicate_main_function)
        listIcons.add(R.drawable.ic_delete_main_function)
        for (index in 0 until layoutListButton!!.childCount) {
            val linearLayout = layoutListButton!!.getChildAt(index) as LinearLayout
            val ivIcon = linearLayout.findViewById<ImageView>(butterknife.R.id.icon)
            Glide.with(mainEditorActivity).asDrawable().load(listIcons.get(index)).into(ivIcon)
            listButton.add(linearLayout)
        }

    }

    /**
     * Clears itemStickerSelected right away but posts the recolouring to the UI thread. It then
     * sets the controller's selected index to -1 and redraws the photo timeline.
     */
    fun lowAlphaForItemUnSelected(idHasMap: Long) {
        itemStickerSelected = null
        mainEditorActivity.runOnUiThread {
            for (layoutButton in listButton) {
                // Only buttons whose ids are in listIdButtonNeedHighLight are greyed.
                if (listIdButtonNeedHighLight.contains(layoutButton.id)) {
                    val ivIcon = layoutButton.findViewById<ImageView>(butterknife.R.id.icon)
                    ivIcon?.setColorFilter(Color.parseColor("#959595"))
                    val tvTitle = layoutButton.findViewById<TextView>(g3.module.pickimage.R.id.txtTitle)
                    tvTitle?.let { mTxtTitle ->
                        mTxtTitle.resources?.let {
                            mTxtTitle.setTextColor(it.getColor(R.color.c_mngtext_item_un_select))
                        }
                    }
                }
            }

        }

        mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.setIndexStickerSelected(-1)
        mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
    }

    /**
     * Turns every button white, then looks up the timeline item for idHasMap. If the item is
     * found, it is selected in the canvas controller by its idSticker and the timeline is redrawn.
     * If it is not found, itemStickerSelected becomes null and the controller selection stays as
     * it was.
     */
    internal fun defaultAlphaForItem(idHasMap: Long) {
        mainEditorActivity.runOnUiThread {
            for (layoutButton in listButton) {
                val ivIcon = layoutButton.findViewById<ImageView>(butterknife.R.id.icon)
                ivIcon?.setColorFilter(Color.parseColor("#FFFFFF"))
                val tvTitle = layoutButton.findViewById<TextView>(g3.module.pickimage.R.id.txtTitle)
                tvTitle?.let {
                    it.resources?.let {
                        tvTitle?.setTextColor(it.getColor(R.color.c_mngtext_item_select))

                    }
                }
            }
        }

        itemStickerSelected = managerCustomViewItemInTimeLine?.getItemSticker(idHasMap)
        itemStickerSelected?.let {
            mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.setIndexStickerSelected(itemStickerSelected!!.idSticker)
            mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
        }

    }

    /**
     * Waits until the first button has been measured, then gives every button the widest measured
     * width. For example, widths of 80, 120 and 96 px all become 120 px.
     */
    private fun fitWidthButton() {
        AppUtil.getWidthHeightView(layoutListButton!!.getChildAt(0)) { _, _ ->
            var width = 0
            for (index in 0 until layoutListButton!!.childCount) {
                width = Math.max(width, layoutListButton!!.getChildAt(index).width)
            }

            for (index in 0 until layoutListButton!!.childCount) {

                layoutListButton!!.getChildAt(index).layoutParams.width = width
                layoutListButton!!.getChildAt(index).requestLayout()
            }
        }
    }


    /**
     * Wires the close button and every direct child of the scroll view's first child to
     * OnCustomClick.
     */
    private fun findViewById() {

        btnClose = layoutButtonChild?.findViewById(R.id.btnClose)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnClose!!, this)
        horizontalScrollView = layoutButtonChild?.findViewById(videotogif.gifconverter.R.id.horizontalScrollView)

        // Attach the touch handling to every button inside the scroll row
        if (horizontalScrollView != null) {
            var idChildLinearLayout: Int = 0
            // A scroll view with no child returns early, because getChildAt(0) would give null and
            // the cast would fail.
            if (horizontalScrollView!!.getChildCount() == 0) {
                return
            }
            val linearLayout = horizontalScrollView!!.getChildAt(idChildLinearLayout) as LinearLayout
            for (index in 0 until linearLayout.getChildCount()) {
                val view = linearLayout.getChildAt(index)
                UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(view, this)
            }
        }
    }

    /**
     * The popup is created once and reused. Passing "" opens it empty for new text.
     */
    internal fun showInputText() {
        isUpdateText = false
        if (popupInputText == null) {
            popupInputText = PopupInputText(mainEditorActivity, onApplyText, popupInputTextOnDismissListener)
        }
        popupInputText?.show("")
    }

    /**
     * Opens the same reused popup pre-filled with str, with the edit flag set.
     */
    fun showEditText(str: String) {
        isUpdateText = true
        if (popupInputText == null) {
            popupInputText = PopupInputText(mainEditorActivity, onApplyText, popupInputTextOnDismissListener)
        }
        popupInputText?.show(str)
    }

    /**
     * Adds the sticker to the canvas first. In that callback, the timeline item is placed at the
     * current playhead frame CustomViewMain.indexFrame, and the item's own callback then runs with
     * onDone.
     */
    internal fun createTextSticker(text: String, onDone: () -> Unit = CreateTextStickerEmptyCallBack) {
        mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.addStickerTypeText(text, { itemTextSticker: ItemSticker ->
            managerCustomViewItemInTimeLine?.addItemTextSticker(itemTextSticker, CustomViewMain.indexFrame, CreateTextStickerSelected(this, onDone, itemTextSticker))
        })

    }

    /**
     * Same flow as above, but the timeline item starts at the stored startIndexFrame instead of
     * the playhead. addSuccess is what loadProject uses to chain the next item.
     */
    fun createTextSticker(itemStickerData: ItemStickerData, addSuccess: () -> Unit) {
        mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.addStickerTypeText(itemStickerData, { itemTextSticker: ItemSticker ->
            managerCustomViewItemInTimeLine?.addItemTextSticker(itemTextSticker, itemStickerData.startIndexFrame, CreateTextStickerFromDataSelected(this@ManagerText, addSuccess, itemTextSticker))
        })
    }

    /**
     * The copy keeps the original's length, moves to the playhead, is clipped at the end of the
     * video, and keeps its animate-out point at the same fraction. For example, start 100, end 200
     * and out 180 give a length of 100 and a fraction of 0.8. With the playhead at 950 and
     * totalFrame at 1000, end becomes 1050 and is clipped to 1000, so out = 950 + (0.8 ×
     * 50).toInt() = 990.
     */
    private fun duplicateTextSticker() {
        if (itemStickerSelected == null) return
        val itemTextStickerCurrent = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getItemStickerCurrent() ?: return
        // clone() may return null, in which case nothing is duplicated.
        val itemStickerData = itemTextStickerCurrent.itemStickerData.clone()
        itemStickerData?.let {
            val totalFrameText = it.endIndexFrame - it.startIndexFrame
            val animTextOut = it.animTextModel.startIndexFrameOut
            val percentAnimTextOut = (animTextOut - it.startIndexFrame).toFloat() / totalFrameText
            it.startIndexFrame = CustomViewMain.indexFrame
            it.endIndexFrame = it.startIndexFrame + totalFrameText
            if (it.endIndexFrame > CustomViewMain.totalFrame) {
                it.endIndexFrame = CustomViewMain.totalFrame
            }
            it.animTextModel.startIndexFrameOut = it.startIndexFrame + (percentAnimTextOut * (it.endIndexFrame - it.startIndexFrame)).toInt()
            // Keeps the animate-out frame inside the copy's range.
            if (it.animTextModel.startIndexFrameOut > it.endIndexFrame) {
                it.animTextModel.startIndexFrameOut = it.endIndexFrame
            }
            Log.d("LOC_VP_TEXT_ANIM", "FrameOut=" + it.animTextModel.startIndexFrameOut)
            Log.d("LOC_VP_TEXT_ANIM", "percent=" + percentAnimTextOut)
            // A copy with zero length, for example with the playhead at totalFrame, is rejected
            // with a toast instead of being created.
            if (it.startIndexFrame == it.endIndexFrame) {
                T.show(mainEditorActivity.getString(R.string.message_duplicate_failed), Toast.LENGTH_SHORT)
                return
            }
            createTextSticker(it, DuplicateEmptyCallBack)
        }

    }


    /**
     * Stretches the selected item over frames 0 to totalFrame. It resizes the item's view to the
     * saved container width, moves it to 0 px and copies the same frames into the controller's
     * current sticker data. It then passes the item's key to autoMoveBottomIfCollision.
     */
    private fun applyFullTimeVideo() {
        if (itemStickerSelected == null) return
        itemStickerSelected!!.itemViewData.startIndexFrame = 0
        itemStickerSelected!!.itemViewData.endIndexFrame = CustomViewMain.totalFrame
        itemStickerSelected!!.setWidthViewRoot(CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange)
        itemStickerSelected!!.translateToPx(0f)
        val isCurrent = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.getItemStickerCurrent()
        isCurrent?.let {
            val itemStickerData = it.itemStickerData
            itemStickerData.startIndexFrame = itemStickerSelected!!.itemViewData.startIndexFrame
            itemStickerData.endIndexFrame = itemStickerSelected!!.itemViewData.endIndexFrame

        }
        this@ManagerText.managerCustomViewItemInTimeLine?.autoMoveBottomIfCollision(itemStickerSelected!!.itemViewData.keyInHasMap)
        mainEditorActivity.showToastApplyFullTime()

    }


    /**
     * With no stored text data, onDone runs at once and hide() is not called.
     */
    fun loadProject(onDone: () -> Unit) {

        val listItemStickerData = mainEditorActivity.videoData?.text?.listItemStickerData ?: run {
            onDone()
            return
        }
        addListItemStickerData(listItemStickerData, onDone)

    }

    /**
     * Uses up the list in place, one item at a time, starting the next add only from the previous
     * addSuccess. Stickers are therefore added in stored order with no overlap. When loadProject
     * passes videoData's own list, that list is empty afterwards. With three items this makes
     * three createTextSticker calls, then hide() and onDone.
     */
    fun  addListItemStickerData(listItemStickerData: ArrayList<ItemStickerData>, onDone: () -> Unit) {
        if (listItemStickerData.size != 0) {
            val itemStickerData = listItemStickerData.get(0)
            listItemStickerData.removeAt(0)
            createTextSticker(itemStickerData,
                    addSuccess = {
                        addListItemStickerData(listItemStickerData, onDone)
                    })

        } else {
            hide()
            onDone()
        }
    }

    /**
     * Handles a back press. It returns false when the press closed something, checking the open
     * layers in this fixed order, and returns true only when no panel is open and text mode is
     * already hidden.
     */
    fun isBackContinue(): Boolean {
        if (stickerTransformIn!!.isBackContinue() == false) return false
        if (stickerTransformOut!!.isBackContinue() == false) return false
        if (stickerTransformCombo!!.isBackContinue() == false) return false
        if (layoutButtonChildEditorTransform?.visibility == View.VISIBLE) {
            this.hideLayoutButtonChildEditorTransform()
            return false
        }
        if (popupTextManageAdjust!!.isBackContinue() == false) return false
        // The font picker counts as open only if it is both visible and already created. Closing
        // it also reloads the font popup.
        if (mainEditorActivity.findViewById<CustomTextLayoutFont>(R.id.customTextLayoutFont).checkViewVisible() && mainEditorActivity.findViewById<CustomTextLayoutFont>(R.id.customTextLayoutFont).mIsViewCreated) {
            mainEditorActivity.findViewById<CustomTextLayoutFont>(R.id.customTextLayoutFont).hideViewFont()
            popupTextFont?.reloadFont()
            return false
        }
        if (popupTextFont!!.isBackContinue() == false) return false
        if (popupTextAnimation!!.isBackContinue() == false) return false
        if (popupTextBubble!!.isBackContinue() == false) return false
        if (popupTextTemplate!!.isBackContinue() == false) return false
        if (popupTextDelete!!.isBackContinue() == false) return false

        // Text mode itself is closed last, only after every inner panel has passed.
        if (isShow) {
            this.hide()
            return false
        }
        return true
    }


    /**
     * Kept in the companion, so a single flag is shared by the class rather than held per
     * instance.
     */
    companion object {
        var isShow: Boolean = false
    }

    private fun fillData() {

    }
}
