/*
 * Lets the user pick an exit animation for the text sticker being edited and set when it starts. A
 * horizontal list shows the options from ConfigDataText.animationOut. A two-thumb RangeSlider
 * spans the sticker's frame range. The first thumb marks the end of the entry animation, or stays
 * fixed at the sticker's first frame when there is none. The second thumb marks the start of the
 * exit animation. Every change is written straight into the sticker's animTextModel, followed by
 * the matching calculatorPercentIn/Out call. Releasing a thumb, or picking a list item, pauses the
 * editor, sets the preview window on CustomViewMain to the changed segment and replays it. The
 * preview flag is cleared when the fragment's view or the fragment itself is destroyed.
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
 * The activity can be passed in directly. The sticker and CustomViewMain are always looked up
 * again through R.id.customViewMain, so the fragment edits whichever sticker the controller
 * reports as current at that moment.
 */
class TextOutAnimationFragment(mainEditorActivity: MainEditorActivity? = null) :
    Fragment() {
    // Restored by the system with no arguments, the fragment uses the editor it is attached to.
    private val mainEditorActivity by lazy { mainEditorActivity ?: requireActivity() as MainEditorActivity }

    /**
     * Created in iniAdapter. It is read by onViewCreated to mark the item matching the sticker's
     * current exit animation.
     */
    private var animationTextAdapter: AnimationTextAdapter<TypeAnimTextOut>? =
        null
    /**
     * Assigned once in onViewCreated. The other methods read the current sticker from the
     * controller again instead of using this field.
     */
    var itemSticker: ItemSticker? = null
    /**
     * Replaced in iniAdapter with the list shared by the adapter, so an index here is also an
     * adapter position.
     */
    var listData: ArrayList<ConfigDataText.DataTextAnimation<TypeAnimTextOut>> =
        ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return layoutInflater.inflate(R.layout.layout_in_animation_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        itemSticker =
            (mainEditorActivity.findViewById(R.id.customViewMain) as CustomViewMain?)?.controllerTextSticker?.getItemStickerCurrent()
        // Order matters: iniAdapter fills listData and sets the adapter, and the lookup below
        // searches that list. All three steps need the view, so they run here and not in
        // onCreateView.
        iniAdapter()
        listener()
        (mainEditorActivity.findViewById(R.id.customViewMain) as CustomViewMain?)?.controllerTextSticker?.getItemStickerCurrent()?.let { itemStickerCurrent ->
            for (i in 0 until listData.size) {
                // The first entry whose type equals the sticker's typeAnimTextOut is scrolled to
                // and selected. If nothing matches, no item is marked.
                if (listData[i].type == itemStickerCurrent.itemStickerData.animTextModel.typeAnimTextOut) {
                    requireView().findViewById<RecyclerView>(R.id.rcViewAnimationText)
                        ?.scrollToPosition(i)
                    animationTextAdapter?.setPositionSelect(i)
                    break
                }
            }
        }
    }

    /**
     * Sets up the slider for the current sticker and wires it to the model. If the controller has
     * no current sticker, nothing is set up, and the slider keeps whatever its layout gives it.
     */
    private fun listener() {
        (mainEditorActivity.findViewById(R.id.customViewMain) as CustomViewMain?)?.controllerTextSticker?.getItemStickerCurrent()?.let {
            toggleSeekbar(it)
            // The slider covers the sticker's own frames. For example, a sticker on frames 30..120
            // gives a slider from 30 to 120.
            requireView().findViewById<RangeSlider>(R.id.continuousRangeSlider)?.valueFrom =
                it.itemStickerData.startIndexFrame.toFloat()
            requireView().findViewById<RangeSlider>(R.id.continuousRangeSlider)?.valueTo =
                it.itemStickerData.endIndexFrame.toFloat()

            try {
                // Puts both thumbs at endIndexFrame, a value inside the new range, before the real
                // positions are set further down. An IllegalStateException from the slider is
                // swallowed here, which leaves it as it was.
                requireView().findViewById<RangeSlider>(R.id.continuousRangeSlider)?.values =
                    ArrayList<Float>(2).apply {
                        for (index in 0 until 2) {
                            it.itemStickerData.startIndexFrame
                            add(it.itemStickerData.endIndexFrame.toFloat())
                        }
                    }
            } catch (e: java.lang.IllegalStateException) {
            }

            // A start and end of 0 for a segment means it was never set. The entry segment then
            // collapses to the sticker's first frame and the exit segment to its last frame, so
            // both have zero length.
            it.itemStickerData.animTextModel.let { animTextModel ->
                if (animTextModel.startIndexFrameIn == 0 && animTextModel.endIndexFrameIn == 0) {
                    animTextModel.startIndexFrameIn = it.itemStickerData.startIndexFrame
                    animTextModel.endIndexFrameIn = it.itemStickerData.startIndexFrame
                    animTextModel.calculatorPercentIn(it.itemStickerData.totalFrame)
                }

                if (animTextModel.startIndexFrameOut == 0 && animTextModel.endIndexFrameOut == 0) {
                    animTextModel.startIndexFrameOut = it.itemStickerData.endIndexFrame
                    animTextModel.calculatorPercentOut(it.itemStickerData.totalFrame)
                    animTextModel.endIndexFrameOut = it.itemStickerData.endIndexFrame
                }

                // With no entry animation, the first thumb is pinned to the sticker's first frame.
                // Otherwise it shows endIndexFrameIn.
                if (animTextModel.typeAnimTextIn == TypeAnimTextIn.NONE_IN) {
                    // An exit start outside the slider range is moved to the range start. For
                    // example, 0 on a 30..120 sticker becomes 30. setValues could not place a
                    // thumb there otherwise.
                    if (animTextModel.startIndexFrameOut < requireView().findViewById<RangeSlider>(
                            R.id.continuousRangeSlider
                        ).valueFrom || animTextModel.startIndexFrameOut > requireView().findViewById<RangeSlider>(
                            R.id.continuousRangeSlider
                        ).valueTo
                    ) {
                        animTextModel.startIndexFrameOut =
                            requireView().findViewById<RangeSlider>(R.id.continuousRangeSlider).valueFrom.toInt()
                    }

                    try {
                        requireView().findViewById<RangeSlider>(R.id.continuousRangeSlider)
                            ?.setValues(
                                it.itemStickerData.startIndexFrame.toFloat(),
                                animTextModel.startIndexFrameOut.toFloat()
                            )
                    } catch (e: IllegalStateException) {
                    }
                } else {
                    // The same clamp as in the no-entry branch, done before the first thumb is
                    // placed at endIndexFrameIn.
                    if (animTextModel.startIndexFrameOut < requireView().findViewById<RangeSlider>(
                            R.id.continuousRangeSlider
                        ).valueFrom || animTextModel.startIndexFrameOut > requireView().findViewById<RangeSlider>(
                            R.id.continuousRangeSlider
                        ).valueTo
                    ) {
                        animTextModel.startIndexFrameOut =
                            requireView().findViewById<RangeSlider>(R.id.continuousRangeSlider).valueFrom.toInt()
                    }

                    try {
                        requireView().findViewById<RangeSlider>(R.id.continuousRangeSlider)
                            ?.setValues(
                                animTextModel.endIndexFrameIn.toFloat(),
                                animTextModel.startIndexFrameOut.toFloat()
                            )
                    } catch (e: IllegalStateException) {
                    }
                }


                // Holds endIndexFrameIn as it was when a drag began. onStopTrackingTouch compares
                // against it to tell which thumb moved.
                var saveValueIn = 0
                requireView().findViewById<RangeSlider>(R.id.continuousRangeSlider)
                    .addOnChangeListener(object :
                        RangeSlider.OnChangeListener {
                        override fun onValueChange(
                            slider: RangeSlider,
                            value: Float,
                            fromUser: Boolean
                        ) {
                            // Values set from code, including the setValues call in this listener,
                            // arrive with fromUser false and are ignored. That keeps the snap-back
                            // below from feeding into itself.
                            if (!fromUser) return
                            val progressStart = slider.values[0]
                            val progressEnd = slider.values[1]
                            // With no entry animation, the first thumb is pushed back to the
                            // sticker's first frame and the entry model is left untouched.
                            // Otherwise the first thumb's frame becomes the end of the entry
                            // segment.
                            if (animTextModel.typeAnimTextIn == TypeAnimTextIn.NONE_IN) {
                                try {
                                    requireView().findViewById<RangeSlider>(R.id.continuousRangeSlider)
                                        .setValues(
                                            it.itemStickerData.startIndexFrame.toFloat(),
                                            progressEnd
                                        )
                                } catch (e: IllegalStateException) {
                                }

                            } else {
                                animTextModel.endIndexFrameIn = progressStart.toInt()
                                animTextModel.calculatorPercentIn(it.itemStickerData.totalFrame)
                            }

                            Log.d("LOC_VP_SIZE_ANIM", "progressStart=$progressStart")
                            Log.d("LOC_VP_SIZE_ANIM", "progressEnd=$progressEnd")

                            // The second thumb always drives the exit start. endIndexFrameOut is
                            // not changed by dragging, so the exit segment runs from this frame to
                            // its stored end.
                            animTextModel.startIndexFrameOut = progressEnd.toInt()
                            animTextModel.calculatorPercentOut(it.itemStickerData.totalFrame)



                        }
                    })
                requireView().findViewById<RangeSlider>(R.id.continuousRangeSlider)
                    .addOnSliderTouchListener(object :
                        RangeSlider.OnSliderTouchListener {
                        // Playback is paused while a thumb is dragged. It restarts only through
                        // rePlayPreview on release, and only when the moved segment has an
                        // animation.
                        override fun onStartTrackingTouch(slider: RangeSlider) {

                            mainEditorActivity.pausePreview()
                            saveValueIn = animTextModel.endIndexFrameIn

                        }

                        // When the segment that moved has no animation type, the method returns
                        // before setting a preview, so nothing replays.
                        override fun onStopTrackingTouch(slider: RangeSlider) {

                            // A changed in-end means the first thumb moved: preview the in-animation, otherwise the out-animation
                            if (saveValueIn != animTextModel.endIndexFrameIn) {
                                if (animTextModel.typeAnimTextIn == TypeAnimTextIn.NONE_IN) return
                                CustomViewMain.setIndexFrame(it.itemStickerData.animTextModel.startIndexFrameIn)
                                // A segment ending on the sticker's last frame is previewed up to
                                // one frame earlier. For example, with endIndexFrame 120 the
                                // preview ends at 119.
                                if (it.itemStickerData.animTextModel.endIndexFrameIn == it.itemStickerData.endIndexFrame) {
                                    CustomViewMain.setPreviewEndFrame(it.itemStickerData.animTextModel.endIndexFrameIn - 1)
                                } else {
                                    CustomViewMain.setPreviewEndFrame(it.itemStickerData.animTextModel.endIndexFrameIn)
                                }
                            } else {
                                if (animTextModel.typeAnimTextOut == TypeAnimTextOut.NONE_OUT) return
                                CustomViewMain.setIndexFrame(it.itemStickerData.animTextModel.startIndexFrameOut)
                                if (it.itemStickerData.animTextModel.endIndexFrameOut == it.itemStickerData.endIndexFrame) {
                                    CustomViewMain.setPreviewEndFrame(it.itemStickerData.animTextModel.endIndexFrameOut - 1)
                                } else {
                                    CustomViewMain.setPreviewEndFrame(it.itemStickerData.animTextModel.endIndexFrameOut)
                                }
                            }
                            CustomViewMain.setPreview(true)
                            mainEditorActivity.rePlayPreview()

                        }
                    })
            }
        }

    }


    /**
     * Builds the option list and its click handling, then attaches it to rcViewAnimationText with
     * a horizontal layout manager.
     */
    private fun iniAdapter() {
        // Item size comes from the screen width. A 1080 px wide screen gives 150 px items and a
        // height close to 195 px, since both results are truncated by toInt.
        val widthImage =
            (AppUtil.getWidthScreen(mainEditorActivity) * 0.1388889f).toInt()
        listData = ConfigDataText(mainEditorActivity).animationOut
        animationTextAdapter = AnimationTextAdapter(
            listData,
            WidthHeight(
                widthImage,
                (widthImage / 0.7692308f).toInt()
            )
        ) { position, item ->
            mainEditorActivity.pausePreview()
            (mainEditorActivity.findViewById(R.id.customViewMain) as CustomViewMain?)?.controllerTextSticker?.getItemStickerCurrent()?.let {
                if (item.type != null) {
                    // Position 0 is treated as the "no exit animation" entry, whatever its type.
                    // Resetting both exit frames to 0 marks the segment as unset, so listener
                    // gives it defaults the next time the fragment opens.
                    if (position == 0) {
                        it.itemStickerData.animTextModel.typeAnimTextOut =
                            TypeAnimTextOut.NONE_OUT
                        it.itemStickerData.animTextModel.startIndexFrameOut = 0
                        it.itemStickerData.animTextModel.calculatorPercentOut(it.itemStickerData.totalFrame)
                        it.itemStickerData.animTextModel.endIndexFrameOut = 0
                        mainEditorActivity.refreshDraw()
                    } else {
                        // Must run before the new type is assigned. It only lays out a default
                        // exit segment while the type is still NONE_OUT, that is, on the first
                        // switch away from no animation.
                        initWhenTypeAnimIsNone()
                        it.itemStickerData.animTextModel.typeAnimTextOut = item.type
                        // Previews the exit segment from its start, using the same
                        // one-frame-earlier rule as the slider when the segment ends on the
                        // sticker's last frame.
                        CustomViewMain.setIndexFrame(it.itemStickerData.animTextModel.startIndexFrameOut)
                        if (it.itemStickerData.animTextModel.endIndexFrameOut == it.itemStickerData.endIndexFrame) {
                            CustomViewMain.setPreviewEndFrame(it.itemStickerData.animTextModel.endIndexFrameOut - 1)
                        } else {
                            CustomViewMain.setPreviewEndFrame(it.itemStickerData.animTextModel.endIndexFrameOut)
                        }
                        CustomViewMain.setPreview(true)
                        mainEditorActivity.rePlayPreview()
                    }
                }

                // Runs for every click, including entries with a null type, so the slider's
                // visibility always follows the stored exit type.
                toggleSeekbar(it)
            }


        }
        val linearLayoutManager = LinearLayoutManager(mainEditorActivity)
        linearLayoutManager.let {
            it.orientation = LinearLayoutManager.HORIZONTAL
            requireView().findViewById<RecyclerView>(R.id.rcViewAnimationText)
                ?.let { rcViewAnimation -> rcViewAnimation.layoutManager = it }
            requireView().findViewById<RecyclerView>(R.id.rcViewAnimationText)
                ?.let { rcViewAnimation -> rcViewAnimation.adapter = animationTextAdapter }
        }
    }

    /**
     * INVISIBLE hides the slider but keeps its space in the layout. Visibility depends only on the
     * exit type, even though the first thumb belongs to the entry segment.
     */
    private fun toggleSeekbar(itemSticker: ItemSticker) {

        if (itemSticker.itemStickerData.animTextModel.typeAnimTextOut == TypeAnimTextOut.NONE_OUT) {
            requireView().findViewById<RangeSlider>(R.id.continuousRangeSlider).visibility =
                View.INVISIBLE
        } else {
            requireView().findViewById<RangeSlider>(R.id.continuousRangeSlider).visibility =
                View.VISIBLE
        }

    }

    /**
     * Gives an exit segment that was not set up a default covering the last quarter of the
     * sticker's frames. Example: frames 0..100 give an offset of 25, so the segment runs 75..100.
     * Integer division truncates, so 0..10 gives 8..10. When an entry animation exists and ends
     * after that start, say at 80, the exit start is moved to 80 so the two segments do not
     * overlap. The slider is then updated to match.
     */
    private fun initWhenTypeAnimIsNone() {
        (mainEditorActivity.findViewById(R.id.customViewMain) as CustomViewMain?)?.controllerTextSticker?.getItemStickerCurrent()?.let {
            it.itemStickerData.animTextModel.let { animTextModel ->
                if (animTextModel.typeAnimTextOut == TypeAnimTextOut.NONE_OUT) {
                    val offset =
                        (it.itemStickerData.endIndexFrame - it.itemStickerData.startIndexFrame) / 4
                    var startIndexFrameOut = it.itemStickerData.endIndexFrame - offset
                    animTextModel.endIndexFrameOut = it.itemStickerData.endIndexFrame

                    if (animTextModel.typeAnimTextIn != TypeAnimTextIn.NONE_IN) {
                        if (startIndexFrameOut < animTextModel.endIndexFrameIn) {
                            startIndexFrameOut = animTextModel.endIndexFrameIn
                        }
                        animTextModel.startIndexFrameOut = startIndexFrameOut
                        animTextModel.calculatorPercentOut(it.itemStickerData.totalFrame)
                        try {
                            requireView().findViewById<RangeSlider>(R.id.continuousRangeSlider)
                                ?.setValues(
                                    animTextModel.endIndexFrameIn.toFloat(),
                                    animTextModel.startIndexFrameOut.toFloat()
                                )
                        } catch (e: IllegalStateException) {
                        }

                    } else {
                        animTextModel.startIndexFrameOut = startIndexFrameOut
                        animTextModel.calculatorPercentOut(it.itemStickerData.totalFrame)
                        try {
                            requireView().findViewById<RangeSlider>(R.id.continuousRangeSlider)
                                ?.setValues(
                                    it.itemStickerData.startIndexFrame.toFloat(),
                                    animTextModel.startIndexFrameOut.toFloat()
                                )
                        } catch (e: IllegalStateException) {
                        }

                    }
                }
            }

        }
    }

    /**
     * setPreview is static on CustomViewMain, so preview mode would otherwise stay on after the
     * user leaves this screen.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        CustomViewMain.setPreview(false)
    }

    /**
     * Clears the preview flag again when the fragment itself is destroyed, not only its view.
     */
    override fun onDestroy() {
        super.onDestroy()
        CustomViewMain.setPreview(false)
    }


}
