/*
 * Lets the user pick an entry animation for the text sticker currently selected in the editor, and
 * set how long it lasts, using a horizontal list of choices and a two-thumb range slider. Setup
 * runs in onViewCreated: iniAdapter fills listData and the list, listener seeds the sticker's
 * animTextModel frame ranges and the slider, and then the entry matching the sticker's current
 * type is selected. The first thumb edits endIndexFrameIn and the second edits startIndexFrameOut,
 * so this screen also moves the start of the out-animation. Previews go through CustomViewMain's
 * static indexFrame, previewEndFrame and preview fields, followed by rePlayPreview on the
 * activity, and the preview flag is cleared when the view or fragment is destroyed.
 */
package g3.version2.text.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.slider.RangeSlider
import g3.version2.WidthHeight
import g3.version2.text.ConfigDataText
import g3.version2.text.adapter.AnimationTextAdapter
import g3.version2.text.animsticker.TypeAnimTextIn
import g3.version2.text.animsticker.TypeAnimTextOut
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.sticker.ItemSticker
import g3.videoeditor.util.AppUtil

/**
 * The constructor argument is optional so the fragment can still be created without it; every
 * sticker lookup goes through the activity's CustomViewMain, and each lookup does nothing when no
 * sticker is current.
 */
class TextInAnimationFragment(mainEditorActivity: MainEditorActivity? = null) : Fragment() {
    // Restored by the system with no arguments, the fragment uses the editor it is attached to.
    private val mainEditorActivity by lazy { mainEditorActivity ?: requireActivity() as MainEditorActivity }

    val tagCustom = "TextInAnimationFragment"
    /**
     * Replaced in iniAdapter by the activity's list of entry animations, and shared with the
     * adapter; an index here is the same as an adapter position, and position 0 is handled as the
     * "no animation" choice.
     */
    var listData = arrayListOf<ConfigDataText.DataTextAnimation<TypeAnimTextIn>>()
    private var rangeSlider: RangeSlider? = null
    /**
     * Kept so onViewCreated can mark the selected entry after the list has been built.
     */
    private var animationTextAdapter: AnimationTextAdapter<TypeAnimTextIn>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return layoutInflater.inflate(R.layout.layout_in_animation_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.rangeSlider = view.findViewById(videotogif.gifconverter.R.id.continuousRangeSlider)
        // The order matters: iniAdapter must run first, because the selection loop below searches
        // listData, which is filled only there.
        iniAdapter()
        listener()
        val customViewMain = mainEditorActivity.findViewById<CustomViewMain?>(R.id.customViewMain)
        customViewMain?.controllerTextSticker?.getItemStickerCurrent()?.let { item ->
            // select the entry matching the sticker's current "in" animation
            for (i in listData.indices) {
                // Matches by animation type, so the first entry with the sticker's typeAnimTextIn
                // is scrolled to and highlighted; if nothing matches, no entry is highlighted.
                if (listData[i].type == item.itemStickerData.animTextModel.typeAnimTextIn) {
                    requireView().findViewById<RecyclerView?>(R.id.rcViewAnimationText)
                        ?.scrollToPosition(i)
                    animationTextAdapter?.setPositionSelect(i)
                    break
                }
            }
            Log.d(tagCustom, "onViewCreated")
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d(tagCustom, "onResume")
    }

    override fun onPause() {
        super.onPause()
        Log.d(tagCustom, "onPause")
    }

    /**
     * Wires the slider to the current sticker: it bounds the slider to the sticker's frame span,
     * fills in default in/out ranges, places the thumbs, and installs change and touch listeners
     * that write back into animTextModel and start previews.
     */
    private fun listener() {
        mainEditorActivity.findViewById<CustomViewMain?>(R.id.customViewMain)
            ?.controllerTextSticker?.getItemStickerCurrent()?.let { item ->
                toggleSeekbar(item)
                try {
                    // The slider's range is the sticker's own frame span, so both thumbs are
                    // absolute frame indices, not offsets.
                    this.rangeSlider?.valueFrom = item.itemStickerData.startIndexFrame.toFloat()
                    this.rangeSlider?.valueTo = item.itemStickerData.endIndexFrame.toFloat()
                    // These starting thumb values are replaced by the setValues calls further
                    // down.
                    this.rangeSlider?.values = ArrayList<Float>(2).apply {
                        for (i in 0 until 2) {
                            item.itemStickerData.startIndexFrame
                            add(item.itemStickerData.endIndexFrame.toFloat())
                        }
                    }
                }catch(_:IllegalStateException){

                }
                val animTextModel = item.itemStickerData.animTextModel
                animTextModel.apply {
                    // A range of 0..0 counts as unset; the entry range then defaults to zero
                    // length at the sticker's first frame, and its percentage is recomputed from
                    // totalFrame.
                    if (this.startIndexFrameIn == 0 && this.endIndexFrameIn == 0) {
                        this.startIndexFrameIn = item.itemStickerData.startIndexFrame
                        this.endIndexFrameIn = item.itemStickerData.startIndexFrame
                        this.calculatorPercentIn(item.itemStickerData.totalFrame)
                    }

                    // Likewise, an unset exit range is placed at the sticker's last frame.
                    if (this.startIndexFrameOut == 0 && this.endIndexFrameOut == 0) {
                        this.startIndexFrameOut = item.itemStickerData.endIndexFrame
                        this.calculatorPercentOut(item.itemStickerData.totalFrame)
                        this.endIndexFrameOut = item.itemStickerData.endIndexFrame
                    }

                    // With no exit animation, the second thumb is pinned to the sticker's end
                    // frame; an out-of-range startIndexFrameOut is first pulled back to the
                    // slider's lower bound.
                    if (this.typeAnimTextOut == TypeAnimTextOut.NONE_OUT) {
                        if (this.startIndexFrameOut < requireView().findViewById<RangeSlider>(R.id.continuousRangeSlider).valueFrom || this.startIndexFrameOut > requireView().findViewById<RangeSlider>(
                                R.id.continuousRangeSlider
                            ).valueTo
                        ) {
                            this.startIndexFrameOut = requireView().findViewById<RangeSlider>(R.id.continuousRangeSlider).valueFrom.toInt()
                        }
                        try {
                            this@TextInAnimationFragment.rangeSlider?.setValues(
                                this.endIndexFrameIn.toFloat(),
                                item.itemStickerData.endIndexFrame.toFloat()
                            )
                        } catch (_: IllegalStateException) {

                        }
                    } else {
                        // With an exit animation, an out-of-range startIndexFrameOut is moved to
                        // the slider's upper bound, and the second thumb shows it.
                        if (this.startIndexFrameOut < requireView().findViewById<RangeSlider>(R.id.continuousRangeSlider).valueFrom || this.startIndexFrameOut > requireView().findViewById<RangeSlider>(
                                R.id.continuousRangeSlider
                            ).valueTo
                        ) {
                            this.startIndexFrameOut = requireView().findViewById<RangeSlider>(R.id.continuousRangeSlider).valueTo.toInt()
                        }
                        try {
                            this@TextInAnimationFragment.rangeSlider?.setValues(
                                this.endIndexFrameIn.toFloat(),
                                this.startIndexFrameOut.toFloat()
                            )
                        }catch(_:IllegalStateException){

                        }
                    }
                }

                // Holds endIndexFrameIn as it was when a drag began, so onStopTrackingTouch can
                // tell which thumb moved.
                var saveValueIn = 0

                this.rangeSlider?.addOnChangeListener { slider, _, fromUser ->
                    if (!fromUser) {
                        return@addOnChangeListener
                    }
                    val values = slider.values
                    val start = values[0]
                    val end = values[1]

                    animTextModel.apply {
                        // The first thumb always sets where the entry animation ends, and its
                        // percentage is recomputed right away, on every drag step.
                        this.endIndexFrameIn = start.toInt()
                        this.calculatorPercentIn(item.itemStickerData.totalFrame)

                        // With no exit animation, the second thumb is snapped back to the
                        // sticker's end frame, so only the first thumb can really move.
                        if (this.typeAnimTextOut == TypeAnimTextOut.NONE_OUT) {
                            try{
                                this@TextInAnimationFragment.rangeSlider?.setValues(
                                    this.endIndexFrameIn.toFloat(),
                                    item.itemStickerData.endIndexFrame.toFloat()
                                )
                            }catch(_:IllegalStateException){

                            }
                        } else {
                            // Otherwise the second thumb moves the start of the exit animation.
                            this.startIndexFrameOut = end.toInt()
                            this.calculatorPercentOut(item.itemStickerData.totalFrame)
                        }
                    }
                }

                this.rangeSlider?.addOnSliderTouchListener(object : RangeSlider.OnSliderTouchListener {
                    override fun onStartTrackingTouch(slider: RangeSlider) {
                        // The preview is paused while the user drags.
                        mainEditorActivity.pausePreview()
                        saveValueIn = animTextModel.endIndexFrameIn
                    }

                    override fun onStopTrackingTouch(slider: RangeSlider) {
                        // If endIndexFrameIn changed, the drag is taken to be on the entry thumb
                        // and the entry range is previewed; if it didn't, the exit range is
                        // previewed. With type NONE on the chosen side, nothing is previewed.
                        if (saveValueIn != animTextModel.endIndexFrameIn) {
                            if(animTextModel.typeAnimTextIn == TypeAnimTextIn.NONE_IN){
                                return
                            }
                            CustomViewMain.indexFrame = item.itemStickerData.animTextModel.startIndexFrameIn
                            // When the range ends exactly on the sticker's last frame, the preview
                            // stops one frame earlier; for example, with endIndexFrame 120 and
                            // endIndexFrameIn 120, previewEndFrame becomes 119, while with
                            // endIndexFrameIn 40 it stays 40.
                            CustomViewMain.previewEndFrame = if(item.itemStickerData.animTextModel.endIndexFrameIn == item.itemStickerData.endIndexFrame){
                                item.itemStickerData.animTextModel.endIndexFrameIn - 1
                            }else{
                                item.itemStickerData.animTextModel.endIndexFrameIn
                            }
                        }else{
                            if(animTextModel.typeAnimTextOut == TypeAnimTextOut.NONE_OUT){
                                return
                            }
                            CustomViewMain.indexFrame = item.itemStickerData.animTextModel.startIndexFrameOut
                            CustomViewMain.previewEndFrame = if(item.itemStickerData.animTextModel.endIndexFrameOut == item.itemStickerData.endIndexFrame){
                                item.itemStickerData.animTextModel.endIndexFrameOut - 1
                            }else{
                                item.itemStickerData.animTextModel.endIndexFrameOut
                            }
                        }
                        // The static fields must be set before rePlayPreview, which replays from
                        // them.
                        CustomViewMain.preview = true
                        mainEditorActivity.rePlayPreview()
                    }
                })
            }
    }

    /**
     * Builds the horizontal list of entry animations and handles picks: position 0 clears the
     * entry animation, and any other position sets its type, makes sure a range exists, and
     * previews it.
     */
    private fun iniAdapter() {
        // item width relative to screen width, height derived from the item aspect ratio
        val sizeItem =
            (AppUtil.getWidthScreen(mainEditorActivity) * 0.1388889f).toInt()
        this.listData = ConfigDataText(mainEditorActivity).animationIn
        animationTextAdapter = AnimationTextAdapter(listData,
            WidthHeight(
                sizeItem, (sizeItem / 0.7692308f).toInt()
            ), { position, item ->
                mainEditorActivity.pausePreview()
                mainEditorActivity.findViewById<CustomViewMain?>(R.id.customViewMain)
                    ?.controllerTextSticker?.getItemStickerCurrent()?.let {
                        // Entries whose type is null do nothing, but the slider's visibility is
                        // still refreshed below.
                        if (item.type != null) {
                            if (position == 0) {
                                it.itemStickerData.animTextModel.typeAnimTextIn = TypeAnimTextIn.NONE_IN
                                // The range is reset to 0..0, so a later pick sees it as unset in
                                // listener and in initWhenTypeAnimIsNone.
                                it.itemStickerData.animTextModel.startIndexFrameIn = 0
                                it.itemStickerData.animTextModel.endIndexFrameIn = 0
                                it.itemStickerData.animTextModel.calculatorPercentIn(it.itemStickerData.totalFrame)
                                mainEditorActivity.refreshDraw()
                            } else {
                                // This must run before the new type is assigned, because it only
                                // acts while typeAnimTextIn is still NONE_IN.
                                initWhenTypeAnimIsNone()
                                it.itemStickerData.animTextModel.typeAnimTextIn = item.type
                                CustomViewMain.indexFrame = it.itemStickerData.animTextModel.startIndexFrameIn
                                CustomViewMain.previewEndFrame = if(it.itemStickerData.animTextModel.endIndexFrameIn == it.itemStickerData.endIndexFrame){
                                    it.itemStickerData.animTextModel.endIndexFrameIn - 1
                                }else{
                                    it.itemStickerData.animTextModel.endIndexFrameIn
                                }
                                CustomViewMain.preview = true
                                mainEditorActivity.rePlayPreview()
                            }
                        }
                        toggleSeekbar(it)
                    }
            })
        val layoutManager = LinearLayoutManager(mainEditorActivity)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        requireView().findViewById<RecyclerView?>(R.id.rcViewAnimationText)?.layoutManager =
            layoutManager
        requireView().findViewById<RecyclerView?>(R.id.rcViewAnimationText)?.adapter =
            animationTextAdapter
    }

    /**
     * The slider is shown only while an entry animation is chosen; INVISIBLE keeps its layout
     * space, so the list does not move.
     */
    private fun toggleSeekbar(sticker: ItemSticker) {
        if (sticker.itemStickerData.animTextModel.typeAnimTextIn == TypeAnimTextIn.NONE_IN) {
            this.rangeSlider?.visibility = View.INVISIBLE
        } else {
            this.rangeSlider?.visibility = View.VISIBLE
        }
    }

    /**
     * The first time an entry animation is chosen, gives it a default range from the sticker's
     * start covering a quarter of its span, but never past the start of an exit animation.
     */
    private fun initWhenTypeAnimIsNone() {
        mainEditorActivity.findViewById<CustomViewMain?>(R.id.customViewMain)
            ?.controllerTextSticker?.getItemStickerCurrent()?.let { itemStick ->
                itemStick.itemStickerData.animTextModel.apply {
                    if (this.typeAnimTextIn == TypeAnimTextIn.NONE_IN) {
                        val temp =
                            (itemStick.itemStickerData.endIndexFrame - itemStick.itemStickerData.startIndexFrame) / 4
                        val startValue = itemStick.itemStickerData.startIndexFrame + temp
                        this.startIndexFrameIn = itemStick.itemStickerData.startIndexFrame
                        if (this.typeAnimTextOut != TypeAnimTextOut.NONE_OUT) {
                            this.endIndexFrameIn = if (startValue > this.startIndexFrameOut) {
                                this.startIndexFrameOut
                            } else {
                                startValue
                            }
                            this.calculatorPercentIn(itemStick.itemStickerData.totalFrame)
                            try{
                                this@TextInAnimationFragment.rangeSlider?.setValues(
                                    this.endIndexFrameIn.toFloat(),
                                    this.startIndexFrameOut.toFloat()
                                )
                            }catch(_:IllegalStateException){

                            }

                        } else {
                            this.endIndexFrameIn = startValue
                            this.calculatorPercentIn(itemStick.itemStickerData.totalFrame)
                            try{
                                this@TextInAnimationFragment.rangeSlider?.setValues(
                                    this.endIndexFrameIn.toFloat(),
                                    itemStick.itemStickerData.endIndexFrame.toFloat()
                                )
                            }catch(_:IllegalStateException){

                            }
                        }
                    }
                }
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // CustomViewMain.preview is static and outlives this fragment, so it is cleared here to
        // stop the editor staying in preview mode.
        CustomViewMain.preview = false
    }
    override fun onDestroy() {
        super.onDestroy()
        // It is cleared again here, because onDestroy can also run for a fragment whose view was
        // never created.
        CustomViewMain.preview = false
    }
}
