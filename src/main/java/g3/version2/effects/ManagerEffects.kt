/*
 * Runs the editor's effects mode: a bottom toolbar of effect buttons, a timeline container holding
 * one view per effect, and the reload of saved effects when a project opens. The constructor
 * builds the add, adjust and delete popups. init() wires the main effects button, then builds the
 * toolbar and timeline container on a coroutine and attaches them on the UI thread. Selection
 * callbacks from ManagerCustomViewItemInTimeLine set itemStickerSelected and the controller's
 * current key, which gate duplicate, adjust and delete. addItem picks an effect source by the
 * data's keyEffect, and loadProject chains addItem calls one item at a time. The companion isShow
 * flag is shared by every instance.
 */
package g3.version2.effects

import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide

import g3.version2.customview.LinearLayoutCustom
import g3.version2.effects.define.ItemVideoEffect
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.popup.PopupConfirmDelete
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.util.AppUtil

import kotlin.math.max

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.myfirebase.MyFirebase
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.T

/**
 * Implements OnCustomClickListener because every button here is registered through
 * UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther, which reports taps to OnCustomClick.
 */
class ManagerEffects(private val mainEditorActivity: MainEditorActivity) : OnCustomClickListener {
    private var layoutButtonChild: LinearLayoutCustom? = null
    private var layoutContainer: FrameLayout? = null
    private var layoutContainerLockableScrollView: LinearLayout? = null
    private var layoutParentMainFunctionBottom: FrameLayout? = null
    private var layoutParentForDetailFunction: FrameLayout? = null
    private var horizontalScrollView: HorizontalScrollView? = null
    var managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine? = null

    /**
     * Kept current only through onSizeHashMapChange, which initLayoutButtonChild hands to the
     * timeline manager.
     */
    private var totalItemInHasMap = 0
    private var layoutListButton: LinearLayout? = null

    private var btnEffects: LinearLayout? = null
    private var btnClose: LinearLayout? = null

    var widthItem = 0
    var heightItem = 0
    /**
     * Set by defaultAlphaForItem and cleared by lowAlphaForItemUnSelected. While it is null,
     * onCustomClick and duplicate return at once, so duplicate, adjust and delete act only on a
     * selected item.
     */
    var itemStickerSelected: CustomViewItemEffect? = null
    /**
     * Filled by loadIcon in child order, and used afterwards to dim or restore the buttons.
     */
    private var listButton: ArrayList<LinearLayout> = ArrayList()
    /**
     * Running progress for loadProject. It only grows by stepPercent per loaded item, and nothing
     * in this class resets it.
     */
    var percentCurrent = 0f
    /**
     * Only these three buttons drop to half alpha when nothing is selected. The add and close
     * buttons are not listed, so they stay fully opaque.
     */
    private var listIdButtonNeedHighLight = ArrayList<Int>()
    /**
     * Set back to 0 after deleteEffectByKeyEffect removes an effect.
     */
    var keyEffectPreview: Long = 0
    private var mCurrentCate = ""
    private var onSizeHashMapChange: (Int) -> Unit = { totalItemInHasMap = it }

    companion object {
        /**
         * The companion flag is shared by all instances. The init block resets it, so a new
         * manager always starts in the hidden state.
         */
        var isShow = false

        var isAllowHideLoading = true
    }

    private val tag = "ManagerFrames"

    private var popupEffectAdjust: PopupEffectAdjust? = null
    private var popupEffectDelete: PopupConfirmDelete? = null
    var popupEffectAdd: PopupEffectAdd? = null

    /**
     * Every popup is placed in layoutParentForDetailFunction and found through the activity. The
     * activity's content view must therefore already be set when this manager is constructed.
     */
    init {
        isShow = false
        isAllowHideLoading = true
        listIdButtonNeedHighLight.add(R.id.btnEffectDuplicate)
        listIdButtonNeedHighLight.add(R.id.btnEffectAdjust)
        listIdButtonNeedHighLight.add(R.id.btnEffectDelete)
        popupEffectAdjust = PopupEffectAdjust(
            mainEditorActivity,
            mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction),
            R.string.adjust,
            R.layout.layout_effect_adjust
        )
        popupEffectDelete = PopupConfirmDelete(
            mainEditorActivity,
            mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction),
            R.string.delete,
            R.layout.layout_confirm_delete
        )
        popupEffectAdd = PopupEffectAdd(
            mainEditorActivity,
            mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction),
            R.string.txt_effects,
            R.layout.layout_effect_add
        )
    }

    /**
     * Must run before show(). fitWidthButton dereferences layoutListButton, and that field is only
     * assigned inside the coroutine that initLayoutButtonChild starts.
     */
    fun init() {
        btnEffects = mainEditorActivity.findViewById(R.id.btnEffect)
        layoutContainerLockableScrollView =
            mainEditorActivity.findViewById(R.id.layoutContainerLockableScrollView)
        layoutParentMainFunctionBottom =
            mainEditorActivity.findViewById(R.id.layoutParentMainFunctionBottomLayer1)
        layoutParentForDetailFunction =
            mainEditorActivity.findViewById(R.id.layoutParentForDetailFunction)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnEffects!!, this)
        initLayoutButtonChild {}
    }

    /**
     * The category is stored so the add popup can open on it. The UI steps run on the main thread:
     * hide the add-music card, pause playback, clear the bottom layer, then reveal this mode.
     * showLayout returns early when the mode is already shown, so onDone and the automatic add
     * popup for an empty timeline only happen when going from hidden to shown.
     */
    fun show(cate: String = "", onDone: () -> Unit = {}) {
        mCurrentCate = cate
        fitWidthButton()
        mainEditorActivity.runOnUiThread {
            mainEditorActivity.findViewById<CardView>(R.id.layoutAddMusic)?.visibility = View.GONE
            mainEditorActivity.pausePreview()
            AppUtil.hideAllChildInLayout(layoutParentMainFunctionBottom)
            showLayout {
                if (managerCustomViewItemInTimeLine?.getCountTotalItemInList() == 0) {
                    showPopupAdd()
                }
                onDone()
            }
        }
    }

    /**
     * Besides hiding the toolbar and timeline, this clears CustomViewMain.preview.
     */
    fun hide() {
        mainEditorActivity.runOnUiThread {
            hideLayout()
            CustomViewMain.preview = false
        }
    }

    /**
     * The effects, close and add buttons are handled here whether or not an item is selected.
     * Every other view goes to onCustomClick, which requires a selection.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        if (v == btnEffects) {
            MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_EFFECTS")
            show()
            return
        }
        if (v == btnClose) {
            hide()
            return
        }
        if (v?.id == R.id.btnEffectAdd) {
            MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_EFFECTS_ADD")
            showPopupAdd()
            return
        }
        onCustomClick(v)
    }

    var saveIndexFrameCurrentOfVideo = 0

    /**
     * Records the playhead frame before the popup opens. onCancel is replaced on every call:
     * cancelling while the timeline has no effects leaves the effects mode entirely.
     */
    internal fun showPopupAdd() {
        saveIndexFrameCurrentOfVideo = CustomViewMain.indexFrame
        popupEffectAdd?.onCancel = {
            if (managerCustomViewItemInTimeLine?.getCountTotalItemInList() == 0) {
                hide()
            }
        }
        popupEffectAdd?.showDialog(mCurrentCate)
    }

    fun onCustomClick(v: View?) {
        if (itemStickerSelected == null) {
            return
        }
        when (v?.id) {
            R.id.btnEffectDuplicate -> {
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_EFFECTS_DUPLICATE")
                duplicate()
            }

            R.id.btnEffectAdjust -> {
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_EFFECTS_ADJUST")
                // Adjust resolves the live effect object through the timeline item's keyInHasMap.
                // If the controller has no entry for that key, no popup opens.
                val itemEffectCurrent =
                    managerCustomViewItemInTimeLine?.getItemEffectCurrent() ?: return
                val customViewMain = mainEditorActivity.findViewById<CustomViewMain>(
                    R.id.customViewMain
                )
                // This is a var captured and assigned inside a lambda, so Kotlin will not
                // smart-cast it after the null check, hence the !! below.
                var baseItemEffect: BaseItemEffect? = null
                customViewMain?.controllerVideoEffects?.let {
                    baseItemEffect =
                        it.getItemEffectByKey(itemEffectCurrent.itemViewData.keyInHasMap)
                }
                if (baseItemEffect != null) {
                    popupEffectAdjust?.show(baseItemEffect!!)
                }
            }

            R.id.btnEffectDelete -> {
                MyFirebase.sendEvent(mainEditorActivity, "CLICK_BUTTON_EFFECTS_DELETE")
                // The shared confirm popup gets a new message and a new onApply on every press, so
                // confirming always deletes the item that is current at that moment.
                popupEffectDelete?.let {
                    it.idMessage = R.string.do_you_want_delete_this_effect
                    it.onApply = { deleteEffectCurrent() }
                    it.show()
                }
            }

            else -> {}
        }
    }

    /**
     * Removes the controller's current effect, whose key defaultAlphaForItem set, and the
     * timeline's current item, then redraws. Both sides must be removed together so the preview
     * and the timeline stay in step.
     */
    fun deleteEffectCurrent() {
        mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain)?.controllerVideoEffects?.deleteItemEffectCurrent()
        managerCustomViewItemInTimeLine?.delete()
        mainEditorActivity.refreshDraw()
    }

    /**
     * Same as deleteEffectCurrent but targets one key in both the controller and the timeline,
     * whether or not it is selected.
     */
    fun deleteEffectByKeyEffect(keyEffectNeedDelete: Long) {
        mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain)?.controllerVideoEffects?.deleteItemEffectByKey(
            keyEffectNeedDelete
        )
        managerCustomViewItemInTimeLine?.delete(keyEffectNeedDelete)
        mainEditorActivity.refreshDraw()
        keyEffectPreview = 0
    }

    /**
     * The scroll position is reset so the timeline always reopens at its start.
     */
    private fun showLayout(onDone: () -> Unit) {
        Log.d(tag, "showLayout")
        // return if layout is displayed
        if (isShow) {
            return
        }
        fillData()
        layoutButtonChild?.visibility = View.VISIBLE
        layoutContainer?.visibility = View.VISIBLE
        Log.d(tag, "showLayout " + layoutContainer?.childCount)
        horizontalScrollView?.scrollX = 0
        isShow = true
        onDone()
    }

    /**
     * Passing -1 clears the selection and the controller's current key and dims the selection-only
     * buttons, so the next show starts with nothing selected.
     */
    internal fun hideLayout() {
        layoutButtonChild?.visibility = View.GONE
        layoutContainer?.visibility = View.GONE
        isShow = false
        mainEditorActivity.managerViewBorderOfItemInTimeLine?.hide()
        lowAlphaForItemUnSelected(-1)
    }

    /**
     * Inflation, view lookups and manager wiring run on a GlobalScope coroutine. Adding the views
     * to the window and changing their visibility is posted back to the UI thread. Every field set
     * here stays null until the coroutine gets this far.
     */
    private fun initLayoutButtonChild(onDone: () -> Unit) {
        GlobalScope.launch {
            // init layout list button
            layoutButtonChild = View.inflate(
                mainEditorActivity,
                R.layout.layout_button_child_effects,
                null
            ) as LinearLayoutCustom
            // When anything makes the toolbar GONE, for example another function clearing the
            // bottom layer, hideLayout runs so that isShow and the selection state match what is
            // on screen.
            layoutButtonChild?.onVisibilityChanged = { changedView: View, visibility: Int ->
                if (visibility == View.GONE) {
                    hideLayout()
                }
            }
            // An empty listener makes the toolbar clickable, so taps on its empty areas are
            // consumed instead of reaching views beneath it.
            layoutButtonChild?.setOnClickListener {
            }
            layoutListButton = layoutButtonChild?.findViewById(R.id.layoutListButton)

            findViewById()

            // init layout to contain item
            layoutContainer = View.inflate(
                mainEditorActivity,
                R.layout.layout_manager_item,
                null
            ) as FrameLayout

            // init layout manager effect
            managerCustomViewItemInTimeLine = ManagerCustomViewItemInTimeLine(
                mainEditorActivity,
                layoutContainer!!
            )
            // Size changes in the timeline feed totalItemInHasMap through the shared lambda.
            managerCustomViewItemInTimeLine?.onSizeHashMapChange = onSizeHashMapChange
            // Timeline selection changes drive button alpha, itemStickerSelected and the
            // controller's current key through these two callbacks.
            managerCustomViewItemInTimeLine?.onCallBackForParentItemUnSelected = {
                lowAlphaForItemUnSelected(it)
            }
            managerCustomViewItemInTimeLine?.onCallBackForParentItemIsSelected = {
                defaultAlphaForItem(it)
            }
            mainEditorActivity.runOnUiThread {
                layoutButtonChild?.apply {
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                }
                layoutParentMainFunctionBottom?.addView(layoutButtonChild)

                layoutContainer?.apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                }
                layoutContainerLockableScrollView?.addView(layoutContainer)
                loadIcon()
                // Starts with no selection, so duplicate, adjust and delete appear dimmed from the
                // first show.
                lowAlphaForItemUnSelected(-1)
                // Both views are attached but hidden until show() reveals them.
                layoutButtonChild?.visibility = View.GONE
                layoutContainer?.visibility = View.GONE
                onDone()
            }
        }
    }

    /**
     * Icons are matched to buttons by child index: child i gets listIdIcon[i]. Any children beyond
     * the four listed icons would raise an index error. Each call also appends the buttons to
     * listButton again, so it is meant to run once, from initLayoutButtonChild.
     */
    private fun loadIcon() {
        val listIdIcon: ArrayList<Int> = ArrayList<Int>()
        listIdIcon.add(R.drawable.ic_add)
        listIdIcon.add(R.drawable.ic_duplicate_main_function)
        listIdIcon.add(R.drawable.ic_adjust_main_function)
        listIdIcon.add(R.drawable.ic_delete_main_function)

        val totalChild = layoutListButton!!.childCount
        for (i in 0 until totalChild) {
            val linearLayout = layoutListButton!!.getChildAt(i) as LinearLayout
            val imageView = linearLayout.findViewById<ImageView>(butterknife.R.id.icon)
            Glide.with(mainEditorActivity)
                .asDrawable()
                .load(listIdIcon[i])
                .into(imageView)
            listButton.add(linearLayout)
        }
    }

    /**
     * idHasMap is not read. Setting the controller's indexKeyCurrent to 0 detaches the controller
     * from any current effect, and only the buttons in listIdButtonNeedHighLight are dimmed.
     */
    internal fun lowAlphaForItemUnSelected(idHasMap: Long) {
        itemStickerSelected = null
        mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain)?.controllerVideoEffects?.indexKeyCurrent = 0
        mainEditorActivity.runOnUiThread {
            for (linearLayout in listButton) {
                if (listIdButtonNeedHighLight.contains(linearLayout.id)) {
                    linearLayout.alpha = 0.5f
                }
            }
        }
    }

    /**
     * Sets the controller's current key first, so later current-item calls such as
     * deleteEffectCurrent and getItemEffectCurrent target this effect. It then restores all
     * buttons to full alpha and resolves the selected view from the timeline by the same key,
     * which is null if the timeline has no item for it.
     */
    internal fun defaultAlphaForItem(idHasMap: Long) {
        mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain)?.controllerVideoEffects?.indexKeyCurrent = idHasMap
        mainEditorActivity.runOnUiThread {
            for (linearLayout in listButton) {
                linearLayout.alpha = 1f
            }
        }
        itemStickerSelected = managerCustomViewItemInTimeLine?.getItem(idHasMap) as CustomViewItemEffect?
    }

    // gives every button the width of the widest one
    private fun fitWidthButton() {
        val linearLayout = layoutListButton!!.getChildAt(0)
        // Widths are read inside the AppUtil.getWidthHeightView callback, keyed on the first
        // child. For example, widths of 80, 120 and 96 px all become 120 px.
        AppUtil.getWidthHeightView(linearLayout) { width: Int, height: Int ->
            val totalChild = layoutListButton!!.childCount
            var widthMax = 0
            for (i in 0 until totalChild) {
                widthMax = max(layoutListButton!!.getChildAt(i).width, widthMax)
            }
            for (i in 0 until totalChild) {
                layoutListButton!!.getChildAt(i).layoutParams.width = widthMax
                layoutListButton!!.getChildAt(i).requestLayout()
            }
        }
    }

    /**
     * Routes the close button and every child of the scroll view's first child through this
     * listener, which is how the add, duplicate, adjust and delete buttons reach OnCustomClick.
     */
    private fun findViewById() {
        btnClose = layoutButtonChild?.findViewById(R.id.btnClose)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnClose!!, this)
        horizontalScrollView =
            layoutButtonChild?.findViewById(videotogif.gifconverter.R.id.horizontalScrollView)
        // Guards against a layout with no scroll view or an empty one, which would otherwise fail
        // on getChildAt(0).
        if (horizontalScrollView != null && horizontalScrollView?.childCount != 0) {
            val linearLayout = horizontalScrollView?.getChildAt(0) as LinearLayout
            for (i in 0 until linearLayout.childCount) {
                val view = linearLayout.getChildAt(i)
                UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(view, this)
            }
        }
    }

    /**
     * Copies the current effect to start at the playhead and keep its length. For example, an
     * effect spanning frames 30 to 90 (60 frames) with the playhead at 200 and totalFrame 240
     * becomes 200 to 240, cut to 40 frames. With the playhead at 240 the range is 240 to 240, so a
     * failure toast is shown and nothing is added.
     */
    private fun duplicate() {
        if (itemStickerSelected == null) {
            return
        }
        val itemEffectCurrent = mainEditorActivity
            .findViewById<CustomViewMain>(R.id.customViewMain)
            ?.controllerVideoEffects?.getItemEffectCurrent()
        if (itemEffectCurrent != null) {
            // The item's data is saved before cloning, so the copy is taken after that save, and
            // isReloadFromCache marks the copy.
            itemEffectCurrent.saveJsonObjectDataOfItem()
            saveIndexFrameCurrentOfVideo = CustomViewMain.indexFrame
            val itemEffectData: ItemEffectData = itemEffectCurrent.itemEffectData.clone()
            itemEffectData.isReloadFromCache = true
            val countFrame: Int = itemEffectData.endIndexFrame - itemEffectData.startIndexFrame
            itemEffectData.startIndexFrame = CustomViewMain.indexFrame
            itemEffectData.endIndexFrame = itemEffectData.startIndexFrame + countFrame
            if (itemEffectData.endIndexFrame > CustomViewMain.totalFrame) {
                itemEffectData.endIndexFrame = CustomViewMain.totalFrame
            }
            if (itemEffectData.startIndexFrame == itemEffectData.endIndexFrame) {
                T.show(mainEditorActivity.getString(R.string.message_duplicate_failed), Toast.LENGTH_SHORT)
                return
            }
            addItem(itemEffectData){}
        }
    }

    /**
     * With no saved effect list, the whole progress share is counted at once and the load
     * finishes; note this path calls onDone before onPercent. Otherwise each item is worth an
     * equal share, for example a share of 30 across 3 items gives 10 per item. The list handed on
     * is the project's own list, and addListItemEffectData removes entries from it as it goes.
     */
    fun loadProject(
        totalPercentLocal: Float,
        onDone: () -> Unit,
        onPercent: (percent: Float) -> Unit
    ) {
        val listItemEffectData: ArrayList<ItemEffectData> = mainEditorActivity
            .videoData
            ?.videoEffect
            ?.listItemEffectData ?: run {
            onDone()
            onPercent(totalPercentLocal)
            return
        }
        // An empty list would make this division infinite, but addListItemEffectData then takes
        // its empty branch at once and never adds stepPercent.
        stepPercent = totalPercentLocal / listItemEffectData.size
        addListItemEffectData(listItemEffectData, onDone, onPercent)
    }

    var stepPercent = 0f

    /**
     * Adds items strictly one after another: the next item starts only from the previous addItem's
     * success callback. The load therefore advances only when that callback fires. When the list
     * is empty, the mode is hidden, the accumulated percent is reported, and then onDone is
     * called.
     */
    private fun addListItemEffectData(
        listItemEffectData: ArrayList<ItemEffectData>,
        onDone: () -> Unit,
        onPercent: (percent: Float) -> Unit
    ) {
        if (listItemEffectData.size == 0) {
            hide()
            onPercent(percentCurrent)
            onDone()
            return
        }
        // Each entry is cloned before being added, so the new effect does not share the list's
        // data object.
        val itemDataEffect: ItemEffectData = listItemEffectData[0].clone()
        listItemEffectData.removeAt(0)
        addItem(itemDataEffect) {
            percentCurrent += stepPercent
            onPercent(percentCurrent)
            addListItemEffectData(listItemEffectData, onDone, onPercent)
        }
    }

    /**
     * Picks the effect source by the keyEffect string. "SERVER" builds a fresh ItemVideoEffect and
     * calls newItemLocal. The eight category keys take the first element of the pair at
     * positionInAdapter in that category's listObject as a prototype and call newItem. A keyEffect
     * matching no branch adds nothing and never calls onAddSuccess.
     */
    private fun addItem(itemDataEffect: ItemEffectData, onAddSuccess: () -> Unit) {
        val controllerVideoEffects: ControllerEffects? =
            mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain)
                .controllerVideoEffects
        // Only the category branches use this value, and it must be a valid index into that
        // category's listObject.
        val positionInAdapter: Int = itemDataEffect.positionInAdapter
        Log.d(tag, "addItem itemDataEffect.keyEffect = " + itemDataEffect.keyEffect)
        when (itemDataEffect.keyEffect) {
            "SERVER" -> {
                val itemVideoEffect = ItemVideoEffect(
                    mainEditorActivity,
                    controllerVideoEffects!!
                )
                itemVideoEffect.newItemLocal(
                    mainEditorActivity,
                    controllerVideoEffects,
                    managerCustomViewItemInTimeLine!!,
                    itemDataEffect
                ) {
                    onAddSuccess()
                }
            }

            "Body" -> {
                val baseItemEffect1: BaseItemEffect =
                    controllerVideoEffects!!.managerItemCateBodyEffect!!.listObject[positionInAdapter].first
                baseItemEffect1.newItem(
                    mainEditorActivity,
                    controllerVideoEffects,
                    managerCustomViewItemInTimeLine!!,
                    itemDataEffect,
                    onAddSuccess
                )
            }

            "Dark" -> {
                val baseItemEffect2: BaseItemEffect =
                    controllerVideoEffects!!.managerItemDarkEffect!!.listObject[positionInAdapter].first
                baseItemEffect2.newItem(
                    mainEditorActivity,
                    controllerVideoEffects,
                    managerCustomViewItemInTimeLine!!,
                    itemDataEffect,
                    onAddSuccess
                )
            }

            "Basic" -> {
                val baseItemEffect3: BaseItemEffect =
                    controllerVideoEffects!!.managerItemBasicEffect!!.listObject[positionInAdapter].first
                baseItemEffect3.newItem(
                    mainEditorActivity,
                    controllerVideoEffects,
                    managerCustomViewItemInTimeLine!!,
                    itemDataEffect,
                    onAddSuccess
                )
            }

            "Bling" -> {
                val baseItemEffect4: BaseItemEffect =
                    controllerVideoEffects!!.managerItemBlingEffect!!.listObject[positionInAdapter].first
                baseItemEffect4.newItem(
                    mainEditorActivity,
                    controllerVideoEffects,
                    managerCustomViewItemInTimeLine!!,
                    itemDataEffect,
                    onAddSuccess
                )
            }

            "Comic" -> {
                val baseItemEffect5: BaseItemEffect =
                    controllerVideoEffects!!.managerItemComicEffect!!.listObject[positionInAdapter].first
                baseItemEffect5.newItem(
                    mainEditorActivity,
                    controllerVideoEffects,
                    managerCustomViewItemInTimeLine!!,
                    itemDataEffect,
                    onAddSuccess
                )
            }

            "Party" -> {
                val baseItemEffect6: BaseItemEffect =
                    controllerVideoEffects!!.managerPartyItemEffect!!.listObject[positionInAdapter].first
                baseItemEffect6.newItem(
                    mainEditorActivity,
                    controllerVideoEffects,
                    managerCustomViewItemInTimeLine!!,
                    itemDataEffect,
                    onAddSuccess
                )
            }

            "Split" -> {
                val baseItemEffect7: BaseItemEffect =
                    controllerVideoEffects!!.managerItemSplitEffect!!.listObject[positionInAdapter].first
                baseItemEffect7.newItem(
                    mainEditorActivity,
                    controllerVideoEffects,
                    managerCustomViewItemInTimeLine!!,
                    itemDataEffect,
                    onAddSuccess
                )
            }

            "Variety" -> {
                val baseItemEffect8: BaseItemEffect =
                    controllerVideoEffects!!.managerItemVarietyEffect!!.listObject[positionInAdapter].first
                baseItemEffect8.newItem(
                    mainEditorActivity,
                    controllerVideoEffects,
                    managerCustomViewItemInTimeLine!!,
                    itemDataEffect,
                    onAddSuccess
                )
            }

            "Glitch" -> {
                val baseItemEffect9: BaseItemEffect =
                    controllerVideoEffects!!.managerItemGlitchEffect!!.listObject[positionInAdapter].first
                baseItemEffect9.newItem(
                    mainEditorActivity,
                    controllerVideoEffects,
                    managerCustomViewItemInTimeLine!!,
                    itemDataEffect,
                    onAddSuccess
                )
            }
        }
    }

    /**
     * showLayout calls this on every transition to shown.
     */
    private fun fillData() {
        // do nothing
    }

    /**
     * Null when the add popup was never created, otherwise whether that popup is showing.
     */
    val isShowView: Boolean?
        get() = popupEffectAdd?.isShow()
    /**
     * Handles the back press from the innermost layer outward and returns true only if nothing
     * here used it. A false from a popup means that popup took the press, and the add popup also
     * leaves the mode when the timeline is empty. If no popup took it and the mode is shown, the
     * mode is hidden.
     */
    fun isBackContinue(): Boolean {
        if (!popupEffectAdd!!.isBackContinue()) {
            if (managerCustomViewItemInTimeLine?.getCountTotalItemInList() == 0) {
                hide()
            }
            return false
        }
        if (!popupEffectAdjust!!.isBackContinue()) {
            return false
        }
        if (!popupEffectDelete!!.isBackContinue()) {
            return false
        }
        if (isShow) {
            hide()
            return false
        }
        return true
    }
}
