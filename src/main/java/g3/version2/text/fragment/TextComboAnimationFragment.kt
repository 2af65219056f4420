/*
 * A fragment lets the user pick a combo text animation for the currently selected text sticker and
 * tune its speed in frames with a slider. On view creation it builds a horizontal list from
 * ConfigDataText.animationCombo and wires the slider. It then selects the entry that matches the
 * sticker's current combo type. Picking an entry or releasing the slider writes to the sticker's
 * animTextModel and replays a preview from startIndexFrameCombo to the combo end, using
 * CustomViewMain's static preview setters. Preview mode is switched off when the view or the
 * fragment is destroyed.
 */
package g3.version2.text.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.slider.Slider

import g3.version2.WidthHeight
import g3.version2.text.ConfigDataText
import g3.version2.text.adapter.AnimationTextAdapter
import g3.version2.text.animsticker.TypeAnimTextCombo
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.sticker.ItemSticker
import g3.videoeditor.util.AppUtil

class TextComboAnimationFragment(mainEditorActivity: MainEditorActivity? = null) : Fragment() {
    // Restored by the system with no arguments, the fragment uses the editor it is attached to.
    private val mainEditorActivity by lazy { mainEditorActivity ?: requireActivity() as MainEditorActivity }
    /**
     * Null until iniAdapter runs; the selection scan in onViewCreated calls into it afterwards.
     */
    private var animationTextAdapter: AnimationTextAdapter<TypeAnimTextCombo>? = null
    /**
     * Hidden on creation and shown by listener only when the combo range is too short to tune.
     */
    var txtMessage: TextView? = null
    val tagLog = "TextComboAnimationFragment"
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return layoutInflater.inflate(R.layout.layout_in_animation_combo_fragment, container, false)
    }

    /**
     * Replaced wholesale in iniAdapter, so the index scan in onViewCreated must run after that
     * call.
     */
    var listData = ArrayList<ConfigDataText.DataTextAnimation<TypeAnimTextCombo>>()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each lookup returns early when there is no editor view, controller or selected sticker,
        // leaving the list unbuilt and the slider unwired.
        val customViewMain = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain)
            ?: return
        val controller = customViewMain.controllerTextSticker ?: return

        val friemCurrent = controller.getItemStickerCurrent() ?: return
        // Runs before listener(), which reads the combo start and end frames to size the slider.
        friemCurrent.itemStickerData.calculatorIndexFrameCombo()
        txtMessage = view.findViewById(R.id.txtMessage)
        txtMessage?.visibility = View.INVISIBLE
        // Both helpers call requireView(), so they only work here, after the layout is inflated.
        iniAdapter()
        listener()
        var i = 0
        while (i < listData.size) {
            // Compares enum identity and stops at the first match; if nothing matches, no entry is
            // selected and the list is not scrolled.
            if (listData[i].type === friemCurrent.itemStickerData.animTextModel.typeAnimTextCombo) {
                requireView().findViewById<RecyclerView>(R.id.rcViewAnimationText)?.scrollToPosition(i)
                animationTextAdapter?.setPositionSelect(i)
                break
            }
            i++
        }
    }

    private fun listener() {
        val customViewMain =
            mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain) ?: return
        val controllerTextSticker = customViewMain.controllerTextSticker ?: return
        val itemSticker = controllerTextSticker.getItemStickerCurrent() ?: return
        toggleSeekbar(itemSticker)
        // Combo length in frames, for example start 10 and end 40 give 30, which becomes the
        // slider's upper bound.
        var maxFrame =  itemSticker.itemStickerData.animTextModel.endIndexFrameCombo - itemSticker.itemStickerData.animTextModel.startIndexFrameCombo
        // Combo range too short: disable the slider and show the message instead
        if(itemSticker.itemStickerData.animTextModel.startIndexFrameCombo == itemSticker.itemStickerData.animTextModel.endIndexFrameCombo ||  maxFrame < 3){
            // For example start 10 and end 12 give 2, so the slider is disabled. Returning here
            // also skips adding the listeners, so speed cannot be changed from this slider.
            requireView().findViewById<Slider>(R.id.continuousRangeSlider)!!.isEnabled = false
            txtMessage?.visibility = View.VISIBLE
            return
        }
        requireView().findViewById<Slider>(R.id.continuousRangeSlider)!!.valueFrom = 0f
        requireView().findViewById<Slider>(R.id.continuousRangeSlider)!!.valueTo = maxFrame.toFloat()
        if(itemSticker.itemStickerData.animTextModel.speedFrameCombo == 0 ){
            // Seeds an unset speed from the stored percentage, for example 50 percent of 30 frames
            // gives 15.
            var percent =  itemSticker.itemStickerData.animTextModel.percentSpeedCombo * maxFrame.toFloat() / 100.0f
            var result = percent.toInt()
            // Keeps the seed within 1..maxFrame so it fits the slider's range.
            if(result > maxFrame) result = maxFrame
            if(result <=0) result = 1
            itemSticker.itemStickerData.animTextModel.speedFrameCombo = result
            calculatorSpeedFrame(itemSticker)
        }
       // Slider.setValue throws IllegalStateException when the value falls outside
       // valueFrom..valueTo; the slider then keeps its previous value.
       try {
           requireView().findViewById<Slider>(R.id.continuousRangeSlider)!!
               .setValue(itemSticker.itemStickerData.animTextModel.speedFrameCombo.toFloat())
       }
       catch (exception:IllegalStateException){

       }

        requireView().findViewById<Slider>(R.id.continuousRangeSlider)!!
            .addOnChangeListener { _, value, _ ->
                itemSticker.itemStickerData.animTextModel.speedFrameCombo = value.toInt()
                Log.d(
                    tagLog,
                    "itemSticker.itemStickerData.animTextModel.speedFrameCombo = " + itemSticker.itemStickerData.animTextModel.speedFrameCombo
                )
            }

        requireView().findViewById<Slider>(R.id.continuousRangeSlider)!!
            .addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
                // Playback is paused while the thumb is dragged so frames do not advance under the
                // user.
                override fun onStartTrackingTouch(slider: Slider) {
                    mainEditorActivity.pausePreview()
                }

                // On release, the preview replays only the combo range with the new speed.
                override fun onStopTrackingTouch(slider: Slider) {
                    CustomViewMain.setIndexFrame(itemSticker.itemStickerData.animTextModel.startIndexFrameCombo)
                    // When the combo ends on the sticker's own last frame, the preview stops one
                    // frame earlier, for example combo end 40 and sticker end 40 give preview end
                    // 39.
                    if(itemSticker.itemStickerData.animTextModel.endIndexFrameCombo == itemSticker.itemStickerData.endIndexFrame ){
                        CustomViewMain.setPreviewEndFrame(
                            itemSticker.itemStickerData.animTextModel.endIndexFrameCombo - 1)
                    }
                    else CustomViewMain.setPreviewEndFrame(itemSticker.itemStickerData.animTextModel.endIndexFrameCombo)
                    CustomViewMain.setPreview(true)
                    mainEditorActivity.rePlayPreview()
                }
            })

    }

    private fun iniAdapter() {
        // Thumbnail size follows screen width, for example 1080 gives width 150 and height 194
        // after truncation.
        val widthScreen = AppUtil.getWidthScreen(mainEditorActivity)
        val widthBoxSelectFont = (0.1388889f * widthScreen).toInt()
        val heightBoxSelectFont = (widthBoxSelectFont / 0.7692308f).toInt()
        listData = ConfigDataText(mainEditorActivity).animationCombo
        animationTextAdapter =
            AnimationTextAdapter(
                listData,
                WidthHeight(widthBoxSelectFont, heightBoxSelectFont)
            ) { i, item ->
                val customViewMain =
                    mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain)
                        ?: return@AnimationTextAdapter
                val controller = customViewMain.controllerTextSticker ?: return@AnimationTextAdapter
                val friemCurrent =
                    controller.getItemStickerCurrent() ?: return@AnimationTextAdapter
                // Position 0 resets the combo to NONE and only redraws; it does not start a
                // preview replay.
                if (i == 0) {
                    if (item.type != null) {
                        friemCurrent.itemStickerData.animTextModel.typeAnimTextCombo =
                            TypeAnimTextCombo.NONE
                        mainEditorActivity.refreshDraw()
                    }

                } else {
                    if (item.type != null) {
                        // When switching from NONE to a combo, the speed is recomputed from the
                        // percentage and pushed to the slider before the new type is stored.
                        if (friemCurrent.itemStickerData.animTextModel.typeAnimTextCombo === TypeAnimTextCombo.NONE) {
                            calculatorSpeedFrame(friemCurrent)
                            try {
                                requireView().findViewById<Slider>(R.id.continuousRangeSlider)!!
                                    .setValue( friemCurrent.itemStickerData.animTextModel.speedFrameCombo.toFloat())
                            }
                            catch (exception:IllegalStateException){

                            }
                        }
                        friemCurrent.itemStickerData.animTextModel.typeAnimTextCombo = item.type
                        CustomViewMain.setIndexFrame(friemCurrent.itemStickerData.animTextModel.startIndexFrameCombo)
                        if(friemCurrent.itemStickerData.animTextModel.endIndexFrameCombo == friemCurrent.itemStickerData.endIndexFrame ){
                            CustomViewMain.setPreviewEndFrame(
                                friemCurrent.itemStickerData.animTextModel.endIndexFrameCombo - 1)
                        }
                        else CustomViewMain.setPreviewEndFrame(friemCurrent.itemStickerData.animTextModel.endIndexFrameCombo)
                        CustomViewMain.setPreview(true)
                        mainEditorActivity.rePlayPreview()
                    }
                }
                // Runs after every tap so slider visibility follows the type just set.
                toggleSeekbar(friemCurrent)
            }
        val layoutManager = LinearLayoutManager(mainEditorActivity)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.rcViewAnimationText)?.layoutManager =
            layoutManager
        requireView().findViewById<RecyclerView>(R.id.rcViewAnimationText)?.adapter = animationTextAdapter
    }
    /**
     * Speed is percentSpeedCombo percent of the combo length, truncated and capped at that length;
     * for example 120 percent of 30 gives 36, capped to 30, while 10 percent of 5 frames gives 0
     * because there is no lower bound here.
     */
    fun calculatorSpeedFrame(itemSticker: ItemSticker){
        var maxFrame =  itemSticker.itemStickerData.animTextModel.endIndexFrameCombo - itemSticker.itemStickerData.animTextModel.startIndexFrameCombo
        var percent =  itemSticker.itemStickerData.animTextModel.percentSpeedCombo * maxFrame / 100.0f
        var result = percent.toInt()
        if(result > maxFrame) result = maxFrame
        itemSticker.itemStickerData.animTextModel.speedFrameCombo = result
    }


    private fun toggleSeekbar(itemSticker: ItemSticker) {

        // The slider is hidden rather than gone, so the layout keeps its space when no combo is
        // set.
        if (itemSticker.itemStickerData.animTextModel.typeAnimTextCombo === TypeAnimTextCombo.NONE) {
            requireView().findViewById<Slider>(R.id.continuousRangeSlider)?.visibility = View.INVISIBLE
        } else {
            requireView().findViewById<Slider>(R.id.continuousRangeSlider)?.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears preview mode when the view is torn down while the fragment itself may still
        // exist.
        CustomViewMain.setPreview(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears preview mode again when the fragment itself is destroyed.
        CustomViewMain.setPreview(false)
    }
}
