/*
 * Drives an editor panel where the user picks an entry, exit or combo animation for the current
 * photo or the current text or image sticker, sets its length and, for sticker combos, its speed.
 * typeTransform selects which enum list is shown and which branch each method takes. onCreate
 * binds the seek bars and waits for the list to be measured, then builds the adapter and calls
 * fillData, which selects the stored animation and loads the seek bars. Picking an item or
 * releasing a seek bar calls setTransform, which writes the choice and the bar value into the
 * item's data, rebuilds all three animation sets and replays a preview of the affected frames.
 * indexTransformCurrent and the seek bars carry the state between these steps.
 */
package g3.version2.editor

import android.annotation.SuppressLint
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.version2.BaseUI
import g3.version2.WidthHeight
import g3.version2.photos.transform.TransformCombo
import g3.version2.photos.transform.TransformIn
import g3.version2.photos.transform.TransformOut
import g3.version2.sticker.transfrom.StickerTypeTransformCombo
import g3.version2.sticker.transfrom.StickerTypeTransformIn
import g3.version2.sticker.transfrom.StickerTypeTransformOut
import g3.version2.sticker.transfrom.TransformComboSticker
import g3.version2.sticker.transfrom.TransformInSticker
import g3.version2.sticker.transfrom.TransformOutSticker
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeControlSticker
import g3.videoeditor.myenum.TypeTransformCombo
import g3.videoeditor.myenum.TypeTransformIn
import g3.videoeditor.myenum.TypeTransformOut
import g3.videoeditor.myinterface.OnItemClickSticker
import g3.videoeditor.sticker.ItemSticker
import g3.videoeditor.util.AppUtil

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import lib.myfirebase.MyFirebase
import lib.mylibutils.OnCustomClickListener

/*
* ID:
*    typeTransformIn = 0;
*    typeTransformOut = 1;
*    typeTransformCombo = 2;
*    sticker typeTransformIn = 3;
*    sticker typeTransformOut = 4;
*    sticker typeTransformCombo = 5;
* */
@SuppressLint("NonConstantResourceId")
class EditorTransform(
    private val mainEditorActivity: MainEditorActivity,
    private val typeTransform: Int,
    layoutParent: FrameLayout?,
    idTitle: Int,
    idLayout: Int
) : BaseUI(
    mainEditorActivity,
    layoutParent,
    idTitle,
    idLayout
), OnCustomClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Created only after the list has been measured, so it stays null until then; the
     * fillDataForView calls reach it through ?. for that reason.
     */
    private var transformAdapter: TransformAdapter? = null
    /**
     * Position of the chosen animation in the current enum list. fillDataForView and every apply
     * method write it, and onStopTrackingTouch and onApplyForAll read it back to re-apply or copy
     * the same choice.
     */
    private var indexTransformCurrent = 0
    private var layoutRecyclerView: LinearLayout? = null
    private var recyclerViewTransform: RecyclerView? = null
    var seekBarDuration: SeekBar? = null
    var layoutSeekBarDuration: LinearLayout? = null
    var txtProgressSeekbarDuration: TextView? = null
    var layoutSeekBarSpeed: LinearLayout? = null
    var seekBarSpeed: SeekBar? = null
    var txtProgressSeekbarSpeed: TextView? = null
    /**
     * Set only while the user is dragging the duration bar, so onProgressChanged can tell those
     * drags from every other progress change.
     */
    var isStartTrackingTouch = false
    /**
     * Item size handed to the adapter; the 1x1 placeholder is replaced once the list has been
     * measured.
     */
    private var widthHeightLayoutRecyclerView = WidthHeight(1, 1)
    /**
     * Offset added to the duration bar value, so the stored time never drops below 100: bar 0
     * means 100, and the bar's max is the item duration minus 100.
     */
    private val minTimeTransform = 100

    val tag = "EditorTransform"

    override fun onCreate() {
        seekBarDuration = layout?.findViewById(R.id.seekBarDuration)
        seekBarDuration?.setOnSeekBarChangeListener(this)
        txtProgressSeekbarDuration = layout?.findViewById(R.id.txtProgressSeekbarDuration)
        layoutSeekBarDuration = layout?.findViewById(R.id.layoutSeekBarDuration)
        layoutSeekBarDuration?.visibility = View.GONE

        layoutSeekBarSpeed = layout?.findViewById(R.id.layoutSeekBarSpeed)
        layoutSeekBarSpeed?.visibility = View.GONE

        seekBarSpeed = layout?.findViewById(R.id.seekBarSpeed)
        // The speed bar runs from 0 to 146, which progressSpeed maps to 4..150.
        seekBarSpeed?.max = 150 - minFrameSpeed
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        txtProgressSeekbarSpeed = layout?.findViewById(R.id.txtProgressSeekbarSpeed)


        layoutRecyclerView = layout?.findViewById(R.id.layoutRecyclerView)
        recyclerViewTransform =
            layout?.findViewById(R.id.recyclerViewTransform)
        // The adapter needs the item size, so it is built inside this callback, and fillData
        // therefore runs only after measurement.
        AppUtil.getWidthHeightView(
            recyclerViewTransform!!
        ) { width: Int, height: Int ->
            // seven items fit across the list after a 65dp margin
            val w = (width - AppUtil.dpToPx(65f, mainEditorActivity)) / 7
            // Example: a width of 1000px with 65dp equal to 170px gives w of about 118.6, so each
            // item is 118 by 148.
            widthHeightLayoutRecyclerView = WidthHeight(w.toInt(), (w * 1.25f).toInt())
            initAllAdapter()
        }
        // Sticker lists hide both apply buttons, and only the sticker combo list shows the speed
        // bar; photo lists keep both buttons.
        when (typeTransform) {
            TransformAdapter.STICKER_TRANSFORM_IN, TransformAdapter.STICKER_TRANSFORM_OUT -> {
                btnApplyForAll?.visibility = View.GONE
                btnApply?.visibility = View.GONE
            }
            TransformAdapter.STICKER_TRANSFORM_COMBO -> {
                btnApplyForAll?.visibility = View.GONE
                btnApply?.visibility = View.GONE
                layoutSeekBarSpeed?.visibility = View.VISIBLE
            }
        }
    }

    override fun hide() {
        super.hide()
        // Clearing the flag when the panel closes ends the limited preview range that the apply
        // methods start.
        CustomViewMain.preview = false
    }

    /**
     * Offset for the speed bar, as with minTimeTransform: bar 0 means a speed value of 4.
     */
    private val minFrameSpeed = 4

    private fun initAllAdapter() {
        transformAdapter = TransformAdapter(
            mainEditorActivity,
            typeTransform,
            widthHeightLayoutRecyclerView
        )
        // Each tap goes straight to setTransform with the tapped position, which is also the index
        // into the matching enum.
        transformAdapter!!.setOnItemClick(object : OnItemClickSticker {
            override fun OnItemClick(position: Int) {
                setTransform(position)
            }
        })
        recyclerViewTransform?.adapter = transformAdapter
        val linearLayoutManager = LinearLayoutManager(
            mainEditorActivity, LinearLayoutManager.HORIZONTAL, false
        )
        recyclerViewTransform?.layoutManager = linearLayoutManager
        fillData()
    }

    /**
     * The first entry of each list gets no duration bar. position must be a valid index into the
     * enum chosen by typeTransform, or values()[position] throws. Any typeTransform that matches
     * none of the first five cases, unknown values included, falls to the sticker combo branch.
     */
    private fun setTransform(position: Int) {
        if (position == 0) {
            layoutSeekBarDuration?.visibility = View.GONE
        } else {
            layoutSeekBarDuration?.visibility = View.VISIBLE
        }
        when (typeTransform) {
            TransformAdapter.TRANSFORM_IN -> setTransformIn(
                TypeTransformIn.values()[position],
                position
            )
            TransformAdapter.TRANSFORM_OUT -> setTransformOut(
                TypeTransformOut.values()[position],
                position
            )
            TransformAdapter.TRANSFORM_COMBO -> setTransformCombo(
                TypeTransformCombo.values()[position],
                position
            )
            TransformAdapter.STICKER_TRANSFORM_IN -> applyTransformForItemSticker(
                StickerTypeTransformIn.values()[position],
                position
            )
            TransformAdapter.STICKER_TRANSFORM_OUT -> applyTransformForItemSticker(
                StickerTypeTransformOut.values()[position],
                position
            )
            else -> applyTransformForItemSticker(
                StickerTypeTransformCombo.values()[position],
                position
            )
        }
    }

    /**
     * Order matters here. The index is stored and the label refreshed, all transforms are reset,
     * and the new type and the bar's time are written. Then all three animation sets are rebuilt
     * so that entry, exit and combo stay consistent, and the matrix is recalculated at the first
     * frame before the preview starts. Nothing happens when no photo is current.
     */
    private fun setTransformIn(typeTransformIn: TypeTransformIn, indexTransformCurrent: Int) {
        MyFirebase.sendEvent(mainEditorActivity, "APPLY_TRANSFORM_IN")
        val itemPhoto = mainEditorActivity
            .customTimelineVideo?.managerPhotos?.controllerPhotos?.itemPhotoCurrent
        if (itemPhoto != null) {
            this.indexTransformCurrent = indexTransformCurrent
            updateTextDuration()
            itemPhoto.resetAllTransform()
            itemPhoto.itemPhotoData.typeTransformIn = typeTransformIn
            itemPhoto.itemPhotoData.timeTransformIn = progress
            TransformIn.initDataTransformPhoto(itemPhoto, false)
            TransformOut.initDataTransformPhotoOut(itemPhoto, false)
            TransformCombo.initDataTransformPhotoCombo(itemPhoto, false)
            itemPhoto.calculateMatrixAnim(itemPhoto.itemPhotoData.startIndexFrame)
            CustomViewMain.indexFrame = itemPhoto.itemPhotoData.startIndexFrame
            // The preview runs from the photo's first frame to the frame just before the entry
            // animation ends.
            CustomViewMain.previewEndFrame =
                itemPhoto.itemPhotoData.indexEndFrameTransformIn - 1
            CustomViewMain.preview = true
            mainEditorActivity.rePlayPreview()
        }
    }

    private fun setTransformOut(
        typeTransformOut: TypeTransformOut,
        indexTransformCurrent: Int
    ) {
        MyFirebase.sendEvent(mainEditorActivity, "APPLY_TRANSFORM_OUT")
        val itemPhoto = mainEditorActivity
            .customTimelineVideo?.managerPhotos?.controllerPhotos?.itemPhotoCurrent
        if (itemPhoto != null) {
            this.indexTransformCurrent = indexTransformCurrent
            updateTextDuration()
            itemPhoto.resetAllTransform()
            itemPhoto.itemPhotoData.typeTransformOut = typeTransformOut
            itemPhoto.itemPhotoData.timeTransformOut = progress
            TransformIn.initDataTransformPhoto(itemPhoto, false)
            TransformOut.initDataTransformPhotoOut(itemPhoto, false)
            TransformCombo.initDataTransformPhotoCombo(itemPhoto, false)
            itemPhoto.calculateMatrixAnim(itemPhoto.itemPhotoData.startIndexFrame)
            // The exit preview starts where the exit animation starts and stops one frame before
            // the photo ends.
            CustomViewMain.indexFrame =
                itemPhoto.itemPhotoData.indexStartFrameTransformOut
            CustomViewMain.previewEndFrame = itemPhoto.itemPhotoData.endIndexFrame - 1
            CustomViewMain.preview = true
            mainEditorActivity.rePlayPreview()
        }
    }

    private fun setTransformCombo(
        typeTransformCombo: TypeTransformCombo,
        indexTransformCurrent: Int
    ) {
        MyFirebase.sendEvent(mainEditorActivity, "APPLY_TRANSFORM_COMBO")
        val itemPhoto = mainEditorActivity
            .customTimelineVideo?.managerPhotos?.controllerPhotos?.itemPhotoCurrent
        if (itemPhoto != null) {
            this.indexTransformCurrent = indexTransformCurrent
            updateTextDuration()
            itemPhoto.resetAllTransform()
            Log.d(tag, "typeTransformCombo = $typeTransformCombo")
            itemPhoto.itemPhotoData.typeTransformCombo = typeTransformCombo
            itemPhoto.itemPhotoData.timeTransformCombo = progress
            TransformIn.initDataTransformPhoto(itemPhoto, false)
            TransformOut.initDataTransformPhotoOut(itemPhoto, false)
            TransformCombo.initDataTransformPhotoCombo(itemPhoto, false)
            itemPhoto.calculateMatrixAnim(itemPhoto.itemPhotoData.startIndexFrame)
            CustomViewMain.indexFrame = itemPhoto.itemPhotoData.startIndexFrame
            // The combo preview runs from the photo's first frame to one frame before the combo
            // animation ends.
            CustomViewMain.previewEndFrame =
                itemPhoto.itemPhotoData.indexEndFrameTransformCombo - 1
            CustomViewMain.preview = true
            mainEditorActivity.rePlayPreview()
        }
    }

    /**
     * The copy runs in a coroutine behind the loading view and uses the last selected index and
     * the current bar time for every photo. The when has branches only for the three photo types,
     * so for sticker types nothing is copied, yet the toast and hideLoading still run.
     */
    override fun onApplyForAll() {
        super.onApplyForAll()
        val controllerPhotos = mainEditorActivity
            .customTimelineVideo?.managerPhotos?.controllerPhotos
        if (controllerPhotos != null) {
            mainEditorActivity.showLoading(true)
            GlobalScope.launch {
                when (typeTransform) {
                    TransformAdapter.TRANSFORM_IN -> controllerPhotos.applyAllTransformIn(
                        TypeTransformIn.values()[indexTransformCurrent],
                        progress
                    )
                    TransformAdapter.TRANSFORM_OUT -> controllerPhotos.applyAllTransformOut(
                        TypeTransformOut.values()[indexTransformCurrent],
                        progress
                    )
                    TransformAdapter.TRANSFORM_COMBO -> controllerPhotos.applyAllTransformCombo(
                        TypeTransformCombo.values()[indexTransformCurrent],
                        progress
                    )
                }
                mainEditorActivity.showToastApplyForAll()
                mainEditorActivity
                    .hideLoading()
            }
        }
    }

    /**
     * Every type needs a current photo here, sticker types included; without one nothing is
     * loaded. The duration bar is hidden first, and fillDataForView shows it again only for a
     * non-zero index.
     */
    override fun fillData() {
        val itemPhoto = mainEditorActivity
            .customTimelineVideo?.managerPhotos?.controllerPhotos?.itemPhotoCurrent
        if (itemPhoto != null) {
            val itemStickerCurrent = itemStickerCurrent
            layoutSeekBarDuration?.visibility = View.GONE
            when (typeTransform) {
                TransformAdapter.TRANSFORM_IN -> fillDataForView(
                    itemPhoto.itemPhotoData.typeTransformIn,
                    itemPhoto.duration,
                    itemPhoto.itemPhotoData.timeTransformIn
                )
                TransformAdapter.TRANSFORM_OUT -> fillDataForView(
                    itemPhoto.itemPhotoData.typeTransformOut,
                    itemPhoto.duration,
                    itemPhoto.itemPhotoData.timeTransformOut
                )
                TransformAdapter.TRANSFORM_COMBO -> fillDataForView(
                    itemPhoto.itemPhotoData.typeTransformCombo,
                    itemPhoto.duration,
                    itemPhoto.itemPhotoData.timeTransformCombo
                )
                TransformAdapter.STICKER_TRANSFORM_IN -> if (itemStickerCurrent != null) {
                    fillDataForView(
                        itemStickerCurrent.itemStickerData.stickerTypeTransformIn,
                        itemStickerCurrent.itemStickerData.duration,
                        itemStickerCurrent.itemStickerData.timeTransformIn
                    )
                }
                TransformAdapter.STICKER_TRANSFORM_OUT -> if (itemStickerCurrent != null) {
                    fillDataForView(
                        itemStickerCurrent.itemStickerData.stickerTypeTransformOut,
                        itemStickerCurrent.itemStickerData.duration,
                        itemStickerCurrent.itemStickerData.timeTransformOut
                    )
                }
                TransformAdapter.STICKER_TRANSFORM_COMBO -> if (itemStickerCurrent != null) {
                    // The first time a sticker's combo list is opened, its combo time is set to
                    // the sticker's full duration, so the bar starts at its maximum.
                    if (itemStickerCurrent.itemStickerData.isFirstFillDataTransformCombo) {
                        itemStickerCurrent.itemStickerData.isFirstFillDataTransformCombo = false
                        itemStickerCurrent.itemStickerData.timeTransformCombo =
                            itemStickerCurrent.itemStickerData.duration
                    }
                    fillDataForView(
                        itemStickerCurrent,
                        itemStickerCurrent.itemStickerData.stickerTypeTransformCombo,
                        itemStickerCurrent.itemStickerData.duration,
                        itemStickerCurrent.itemStickerData.timeTransformCombo
                    )
                }
            }
        }
    }

    /**
     * Follows the same sequence as setTransformIn, but on the current sticker's data, and returns
     * early when typeControlSticker is null. Unlike the photo previews, the end frame here is
     * indexEndFrameTransformIn itself, not the frame before it.
     */
    private fun applyTransformForItemSticker(
        stickerTypeTransformIn: StickerTypeTransformIn,
        indexTransformCurrent: Int
    ) {
        if (typeControlSticker == null) {
            return
        }
        val itemStickerCurrent = itemStickerCurrent
        if (itemStickerCurrent != null) {
            this.indexTransformCurrent = indexTransformCurrent
            updateTextDuration()
            itemStickerCurrent.itemStickerData.resetAllTransform()
            itemStickerCurrent.itemStickerData.stickerTypeTransformIn = stickerTypeTransformIn
            itemStickerCurrent.itemStickerData.timeTransformIn = progress
            TransformInSticker.initDataTransformStickerIn(itemStickerCurrent, false)
            TransformOutSticker.initDataTransformStickerOut(itemStickerCurrent, false)
            TransformComboSticker.initDataTransformStickerCombo(itemStickerCurrent, false)
            itemStickerCurrent.calculateMatrixAnim(itemStickerCurrent.itemStickerData.startIndexFrame)
            CustomViewMain.indexFrame = itemStickerCurrent.itemStickerData.startIndexFrame
            CustomViewMain.previewEndFrame =
                itemStickerCurrent.itemStickerData.indexEndFrameTransformIn
            CustomViewMain.preview = true
            mainEditorActivity.rePlayPreview()
        }
    }

    /**
     * Exit version: the preview runs from indexStartFrameTransformOut up to endIndexFrame.
     */
    private fun applyTransformForItemSticker(
        stickerTypeTransformOut: StickerTypeTransformOut,
        indexTransformCurrent: Int
    ) {
        if (typeControlSticker == null) {
            return
        }
        val itemStickerCurrent = itemStickerCurrent
        if (itemStickerCurrent != null) {
            this.indexTransformCurrent = indexTransformCurrent
            updateTextDuration()
            itemStickerCurrent.itemStickerData.resetAllTransform()
            itemStickerCurrent.itemStickerData.stickerTypeTransformOut = stickerTypeTransformOut
            itemStickerCurrent.itemStickerData.timeTransformOut = progress
            TransformInSticker.initDataTransformStickerIn(itemStickerCurrent, false)
            TransformOutSticker.initDataTransformStickerOut(itemStickerCurrent, false)
            TransformComboSticker.initDataTransformStickerCombo(itemStickerCurrent, false)
            itemStickerCurrent.calculateMatrixAnim(itemStickerCurrent.itemStickerData.startIndexFrame)
            CustomViewMain.indexFrame =
                itemStickerCurrent.itemStickerData.indexStartFrameTransformOut
            CustomViewMain.previewEndFrame = itemStickerCurrent.itemStickerData.endIndexFrame
            CustomViewMain.preview = true
            mainEditorActivity.rePlayPreview()
        }
    }

    /**
     * The combo version also stores the speed bar value, so both bars feed the rebuilt combo
     * animation. Its preview spans the whole sticker, from startIndexFrame to endIndexFrame.
     */
    private fun applyTransformForItemSticker(
        stickerTypeTransformCombo: StickerTypeTransformCombo,
        indexTransformCurrent: Int
    ) {
        if (typeControlSticker == null) {
            return
        }
        val itemStickerCurrent = itemStickerCurrent
        if (itemStickerCurrent != null) {
            this.indexTransformCurrent = indexTransformCurrent
            updateTextDuration()
            itemStickerCurrent.itemStickerData.resetAllTransform()
            itemStickerCurrent.itemStickerData.stickerTypeTransformCombo =
                stickerTypeTransformCombo
            itemStickerCurrent.itemStickerData.timeTransformCombo = progress
            itemStickerCurrent.itemStickerData.speedOfTransformCombo = progressSpeed
            TransformInSticker.initDataTransformStickerIn(itemStickerCurrent, false)
            TransformOutSticker.initDataTransformStickerOut(itemStickerCurrent, false)
            TransformComboSticker.initDataTransformStickerCombo(itemStickerCurrent, false)
            itemStickerCurrent.calculateMatrixAnim(itemStickerCurrent.itemStickerData.startIndexFrame)
            CustomViewMain.indexFrame = itemStickerCurrent.itemStickerData.startIndexFrame
            CustomViewMain.previewEndFrame = itemStickerCurrent.itemStickerData.endIndexFrame
            CustomViewMain.preview = true
            mainEditorActivity.rePlayPreview()
        }
    }

    /**
     * TEXT reads from the text sticker controller. STICKER and every other value, null included,
     * read from the image sticker controller.
     */
    private val itemStickerCurrent: ItemSticker?
        get() = when (typeControlSticker) {
            TypeControlSticker.TEXT -> mainEditorActivity
                .customViewMainReferent?.controllerTextSticker?.getItemStickerCurrent()
            TypeControlSticker.STICKER -> mainEditorActivity
                .customViewMainReferent?.controllerSticker?.getItemStickerCurrent()
            else -> mainEditorActivity
                .customViewMainReferent?.controllerSticker?.getItemStickerCurrent()
        }

    /**
     * Finds the enum index by a linear scan, selects it in the list, scrolls to it, and shows the
     * duration bar for a non-zero index. The bar is then loaded with the offset removed: duration
     * 3000 and time 500 give max 2900 and progress 400, which progress reads back as 500. If no
     * entry matches, indexTransformCurrent keeps its old value.
     */
    private fun fillDataForView(
        typeTransformIn: TypeTransformIn,
        duration: Int,
        timeTransformIn: Int
    ) {
        for (i in TypeTransformIn.values().indices) {
            if (typeTransformIn == TypeTransformIn.values()[i]) {
                indexTransformCurrent = i
                transformAdapter?.setIndexSelected1(i, false)
                recyclerViewTransform?.scrollToPosition(i)
                if (i != 0) {
                    layoutSeekBarDuration?.visibility = View.VISIBLE
                }
                break
            }
        }
        updateTextDuration((duration - minTimeTransform), timeTransformIn - minTimeTransform)
    }

    /**
     * Same steps as the entry version, over TypeTransformOut.
     */
    private fun fillDataForView(
        typeTransformOut: TypeTransformOut,
        duration: Int,
        timeTransformOut: Int
    ) {
        for (i in TypeTransformOut.values().indices) {
            if (typeTransformOut == TypeTransformOut.values()[i]) {
                indexTransformCurrent = i
                transformAdapter?.setIndexSelected1(i, false)
                recyclerViewTransform?.scrollToPosition(i)
                if (i != 0) {
                    layoutSeekBarDuration?.visibility = View.VISIBLE
                }
                break
            }
        }
        updateTextDuration(duration - minTimeTransform, timeTransformOut - minTimeTransform)
    }

    /**
     * Same steps as the entry version, over TypeTransformCombo.
     */
    private fun fillDataForView(
        typeTransformCombo: TypeTransformCombo,
        duration: Int,
        timeTransformCombo: Int
    ) {
        for (i in TypeTransformCombo.values().indices) {
            if (typeTransformCombo == TypeTransformCombo.values()[i]) {
                indexTransformCurrent = i
                transformAdapter?.setIndexSelected1(i, false)
                recyclerViewTransform?.scrollToPosition(i)
                if (i != 0) {
                    layoutSeekBarDuration?.visibility = View.VISIBLE
                }
                break
            }
        }
        updateTextDuration(
            duration - minTimeTransform,
            timeTransformCombo - minTimeTransform
        )
    }

    /**
     * Same steps as the entry version, over StickerTypeTransformIn.
     */
    private fun fillDataForView(
        typeTransformParam: StickerTypeTransformIn,
        duration: Int,
        timeTransformIn: Int
    ) {
        for (i in StickerTypeTransformIn.values().indices) {
            if (typeTransformParam == StickerTypeTransformIn.values()[i]) {
                indexTransformCurrent = i
                transformAdapter?.setIndexSelected1(i, false)
                recyclerViewTransform?.scrollToPosition(i)
                if (i != 0) {
                    layoutSeekBarDuration?.visibility = View.VISIBLE
                }
                break
            }
        }
        updateTextDuration(duration - minTimeTransform, timeTransformIn - minTimeTransform)
    }

    /**
     * Same steps as the entry version, over StickerTypeTransformOut.
     */
    private fun fillDataForView(
        typeTransformParam: StickerTypeTransformOut,
        duration: Int,
        timeTransformIn: Int
    ) {
        for (i in StickerTypeTransformOut.values().indices) {
            if (typeTransformParam == StickerTypeTransformOut.values()[i]) {
                indexTransformCurrent = i
                transformAdapter?.setIndexSelected1(i, false)
                recyclerViewTransform?.scrollToPosition(i)
                if (i != 0) {
                    layoutSeekBarDuration?.visibility = View.VISIBLE
                }
                break
            }
        }
        updateTextDuration(duration - minTimeTransform, timeTransformIn - minTimeTransform)
    }

    /**
     * Also loads the speed bar: a stored speed of 30 puts the bar at 26, and updateTextSpeed then
     * shows 1.0.
     */
    private fun fillDataForView(
        itemSticker: ItemSticker,
        typeTransformParam: StickerTypeTransformCombo,
        duration: Int,
        timeTransformIn: Int
    ) {
        for (i in StickerTypeTransformCombo.values().indices) {
            if (typeTransformParam == StickerTypeTransformCombo.values()[i]) {
                indexTransformCurrent = i
                transformAdapter?.setIndexSelected1(i, false)
                recyclerViewTransform?.scrollToPosition(i)
                if (i != 0) {
                    layoutSeekBarDuration?.visibility = View.VISIBLE
                }
                break
            }
        }
        seekBarSpeed?.progress = itemSticker.itemStickerData.speedOfTransformCombo - minFrameSpeed
        updateTextSpeed()
        updateTextDuration(duration - minTimeTransform, timeTransformIn - minTimeTransform)
    }

    /**
     * max is set before progress so the new progress is clamped against the new range, not the old
     * one.
     */
    private fun updateTextDuration(duration: Int, timeTransform: Int) {
        seekBarDuration?.max = duration
        seekBarDuration?.progress = timeTransform
        updateTextDuration()
    }

    /**
     * The else branch runs for the speed bar, and also for the duration bar whenever its progress
     * changes without a drag, for example when updateTextDuration sets it from code.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (seekBar != null) {
            if (isStartTrackingTouch && seekBar == seekBarDuration) {
                updateTextDuration()
            } else {
                updateTextSpeed()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        if (seekBar == seekBarDuration) {
            isStartTrackingTouch = true
        }
    }

    /**
     * Releasing either bar re-applies the current selection, so the new time or speed is written
     * to the item and previewed. This happens even when index 0 is selected.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        isStartTrackingTouch = false
        setTransform(indexTransformCurrent)
    }

    /**
     * Reads the bar through progress, so the label includes the 100 offset; a value of 1500 is
     * shown as 1.5.
     */
    private fun updateTextDuration() {
        val progress1 = (progress) / 1000f
        val textView = txtProgressSeekbarDuration
        if (textView != null) {
            textView.text = String.format(
                mainEditorActivity.resources.getString(
                    R.string.time_transform
                ), progress1.toString()
            )
        }
    }

    /**
     * Divides the speed by 30 and uses the same format string as the duration label: 4 shows as
     * 0.13333333 and 150 as 5.0.
     */
    private fun updateTextSpeed() {
        val progress1 = (progressSpeed) / 30f
        val textView = txtProgressSeekbarSpeed
        if (textView != null) {
            textView.text = String.format(
                mainEditorActivity.resources.getString(
                    R.string.time_transform
                ), progress1.toString()
            )
        }
    }

    /**
     * The time for the current bar position, from 100 up to the item's duration; the !! throws if
     * seekBarDuration was not found in the layout.
     */
    private val progress: Int
        get() = seekBarDuration!!.progress + minTimeTransform

    /**
     * The speed for the current bar position, from 4 to 150; the !! throws if seekBarSpeed was not
     * found in the layout.
     */
    private val progressSpeed: Int
        get() = seekBarSpeed!!.progress + minFrameSpeed

    /**
     * Left empty; the panel acts on list taps and seek bar events.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {}
}
