/*
 * Tints each frame inside the item's frame range with one color from a cycle of twelve, blended
 * onto the draw canvas in overlay mode with an alpha read from a path over each cycle. The speed
 * value sets the cycle length in frames and lives in a Gson-serializable model. init restores the
 * model from the item's saved JSON, and makeJsonObjectDataOfItem writes it back. A seek bar edits
 * the speed and replays the preview. newItem builds and registers each fresh instance with the
 * controller and the timeline.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyDiscoEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

/**
 * Implements the seek bar listener itself, so speed edits from the adjust view arrive straight in
 * this item.
 */
class ItemDiscoEffect constructor(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseBitmapTmpItemEffect(
    mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    var easingInterpolator: EasingInterpolator? = null
    private var partyDiscoEffectModel = PartyDiscoEffectModel()
    /**
     * Every frame index from startIndexFrame to endIndexFrame inclusive, cleared and rebuilt on
     * each onDraw call.
     */
    private var mArrFrame = ArrayList<Int>()
    /**
     * One color per frame of the item, looked up by indexFrame minus startIndexFrame, and rebuilt
     * on each draw from mArrFrame.
     */
    private var mArrFinalHasEffect: ArrayList<ObjColor> = ArrayList()

    /**
     * Creates a separate instance rather than reusing this one, adopts the saved data if any, and
     * initializes it before registering.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects, managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?, onAddSuccess: () -> Unit) {
        val itemEffect = ItemDiscoEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let { itemEffect.itemEffectData = it }
        itemEffect.init()
        // Only a fresh add replaces the last item effect and becomes the previewed one. A reload
        // from cache keeps the current state and also skips the preview below.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        // The first lambda keeps the item's stored frame range and the controller's index in step
        // whenever the timeline assigns start and end frames.
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect, { start, end ->
            itemEffect.itemEffectData.startIndexFrame = start
            itemEffect.itemEffectData.endIndexFrame = end
            controllerVideoEffects.updateIndexFrameForItem(itemEffect) })
        {
            if (!itemEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemEffect)
            }
            onAddSuccess()
        }
    }

    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.party_disco)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)

        itemEffectData.isDraw = true
        // An empty JSON string leaves the default model in place.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            partyDiscoEffectModel = ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, PartyDiscoEffectModel::class.java)
        }
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_speed, null)
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        // The seek bar and label show speedCurrent as a percentage of the model's min to max
        // range.
        val progressIndex = AppUtil.valueToPercentageInRange(partyDiscoEffectModel.speedCurrent, partyDiscoEffectModel.min, partyDiscoEffectModel.max)
        seekBarSpeed?.progress = progressIndex
        txtPercentSpeed?.text = progressIndex.toString()
    }
    /**
     * Restores the default speed, syncs the seek bar and label with it, and replays the preview.
     */
    override fun onReset() {
        super.onReset()
        partyDiscoEffectModel.speedCurrent = partyDiscoEffectModel.defaultSpeed

        val progressIndex = AppUtil.valueToPercentageInRange(partyDiscoEffectModel.speedCurrent, partyDiscoEffectModel.min, partyDiscoEffectModel.max)
        seekBarSpeed?.progress = progressIndex
        txtPercentSpeed?.text = progressIndex.toString()

        playPreview(this@ItemDiscoEffect)
    }
    /**
     * Counterpart of the JSON parsing in init, so the speed survives saving and reloading.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(partyDiscoEffectModel)
    }
    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        // An exception anywhere in this block is caught and ignored, and the frame is left without
        // the tint.
        try {
            val min: Int = itemEffectData.startIndexFrame
            if (indexFrame <= itemEffectData.endIndexFrame && min <= indexFrame) {
                paint.reset()


                // Cycle length in frames. For example, with startIndexFrame 100, valueAnim 10 and
                // indexFrame 123, roundIndex is 2, and the cycle runs from frame 120 to 130.
                val valueAnim = (partyDiscoEffectModel.speedCurrent + partyDiscoEffectModel.defaultMinSpeed).toInt()
                val roundIndex = (indexFrame - itemEffectData.startIndexFrame) / (valueAnim)
                val startIndexAnim: Int = itemEffectData.startIndexFrame + roundIndex * (valueAnim)
                val endIndexAnim: Int = startIndexAnim + (valueAnim)
                // The x coordinate along this path is used as the overlay alpha
                val path = Path()
                path.moveTo(30f, 30f)
                path.lineTo(70f, 70f)
                path.close()

//create list frame for total frame
                mArrFrame.clear()
                for (i in itemEffectData.startIndexFrame..itemEffectData.endIndexFrame) {
                    mArrFrame.add(i)
                }
                mArrFinalHasEffect.clear()
                // Colors for the whole range are recomputed on every frame because the range and
                // the speed can change between draws.
                mArrFinalHasEffect.addAll(split(mArrFrame, valueAnim))
                if (indexFrame <= itemEffectData.endIndexFrame && min <= indexFrame) {
                    val ptCurrent = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
                        startIndexAnim, endIndexAnim, path, easingInterpolator)
                    // The color of the current frame is split into its red, green and blue parts.
                    // The alpha comes from ptCurrent instead.
                    val r =
                        Color.red(Color.parseColor(mArrFinalHasEffect[indexFrame - itemEffectData.startIndexFrame].color))
                    val g =
                        Color.green(Color.parseColor(mArrFinalHasEffect[indexFrame - itemEffectData.startIndexFrame].color))
                    val b =
                        Color.blue(Color.parseColor(mArrFinalHasEffect[indexFrame - itemEffectData.startIndexFrame].color))
                    canvasDraw.drawColor(
                        Color.argb(ptCurrent.x.toInt(), r, g, b), PorterDuff.Mode.OVERLAY)
                }
            }
        } catch (ex: Exception) {

        }
    }

    /**
     * Pairs a frame index with its hex color. Only color is read when drawing.
     */
    class ObjColor(val index: Int, val color: String)

    /**
     * Gives each element the color of the current group, and moves to the next group after
     * positions 0, size, 2·size and so on. With size 3, position 0 gets group 0, positions 1 to 3
     * get group 1 and positions 4 to 6 get group 2.
     */
    private fun split(arr: ArrayList<Int>, size: Int): ArrayList<ObjColor> {

        val run = ArrayList<ObjColor>()
        var group = 0
        for (i in arr.indices) {
            val item = arr[i]
            val color = getColorByIndex(group)

            run.add(ObjColor(item, color))
            if (i % size == 0) {
                group++
                if (group > 11) {
                    group = 0
                }
            }
        }

        return run
    }


    /**
     * Index 0 and any index outside 1 to 11 share the else color.
     */
    private fun getColorByIndex(index: Int): String {
        return when (index) {
            1 -> "#CF360A"
            2 -> "#C97400"
            3 -> "#C88B00"
            4 -> "#CBB802"
            5 -> "#A6C402"
            6 -> "#25BF07"
            7 -> "#03AF43"
            8 -> "#0483B6"
            9 -> "#4962C6"
            10 -> "#8143C2"
            11 -> "#B82CCD"
            else -> "#C31703"
        }
    }


    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        // Only user drags change the speed. Setting progress in init or onReset does not feed back
        // into the model.
        if (isUser) {
            partyDiscoEffectModel.speedCurrent = AppUtil.percentageToValueInRange(progressParam, partyDiscoEffectModel.min, partyDiscoEffectModel.max, true)
            txtPercentSpeed?.text = progressParam.toString()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * The preview replays once when the user lets go of the thumb, not on every progress step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this@ItemDiscoEffect)
    }

}
