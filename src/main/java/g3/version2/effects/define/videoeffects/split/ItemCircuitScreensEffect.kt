/*
 * Splits each frame into a 2 x 2 grid, draws one cell at full paint and the other three dimmed,
 * and moves the lit cell clockwise every few frames, counted from the effect's start frame.
 * newItem builds a new instance as the timeline item. init restores the saved model and wires the
 * slider. The slider listener writes speedCurrent into the model, which makeJsonObjectDataOfItem
 * saves. onDraw reads only speedCurrent and startIndexFrame, so a new speed shows on the next
 * drawn frame.
 */
package g3.version2.effects.define.videoeffects.split

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.split.model.SplitCircuitEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

/**
 * Circuit screens: the frame in four screens, one lit at a time and the light going round them clockwise, faster as the slider goes up.
 */
class ItemCircuitScreensEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    /**
     * Holds speedCurrent and its range. init replaces it with the parsed JSON when the item data
     * has any, and makeJsonObjectDataOfItem writes it back whole.
     */
    private var model = SplitCircuitEffectModel()
    private var seekBar: SeekBar? = null
    private var txtPercent: TextView? = null
    /**
     * An alpha of 90 out of 255 draws the unlit cells at about a third of full opacity, so they
     * show darkened over the black fill.
     */
    private val paintDim = Paint().apply { alpha = 90 }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // The timeline item is a new instance. Passed-in data, such as a saved item, replaces its
        // fresh itemEffectData before init, so init can read the stored JSON.
        val itemEffect = ItemCircuitScreensEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemEffect.itemEffectData = itemEffectData
        }
        // Must come after itemEffectData is assigned, because init parses jsonObjectDataOfItem
        // from it.
        itemEffect.init()
        // Only a freshly added effect, not one rebuilt from the cache, calls removeItemEffectLast
        // and becomes the preview key.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        // The first lambda receives the item's start and end frame, stores them and passes the
        // item to the controller. The trailing one previews the item unless it was reloaded, then
        // calls onAddSuccess.
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect, { startIndexFrame, endIndexFrame ->
            itemEffect.itemEffectData.startIndexFrame = startIndexFrame
            itemEffect.itemEffectData.endIndexFrame = endIndexFrame
            controllerVideoEffects.updateIndexFrameForItem(itemEffect)
        }) {
            if (!itemEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemEffect)
            }
            onAddSuccess.invoke()
        }
    }

    override fun init() {
        tag = "ItemCircuitScreensEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.split_circuit_screen)
        itemEffectData.isDraw = true
        // An empty string means a new item, so the model keeps its defaults.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            model = ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, SplitCircuitEffectModel::class.java)
        }
        // One slider, on the shared filter adjust layout, sets how fast the light goes round.
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_filter, null)
        seekBar = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercent = viewAdjust?.findViewById(R.id.txtPercentFilter)
        seekBar?.setOnSeekBarChangeListener(this)
        // Puts the restored or default speed on the slider and the label.
        showValue()
    }

    override fun onReset() {
        super.onReset()
        // Reset sets the speed to the bottom of its range, then refreshes the slider and replays
        // the preview.
        model.speedCurrent = model.defaultMinSpeed
        showValue()
        playPreview(this)
    }

    override fun makeJsonObjectDataOfItem(): String = ManagerData.buildGson().toJson(model)

    private fun showValue() {
        // Converts speedCurrent into a slider position within defaultMinSpeed..maxSpeed.
        val percent = AppUtil.valueToPercentageInRange(model.speedCurrent, model.defaultMinSpeed, model.maxSpeed)
        seekBar?.progress = percent
        txtPercent?.text = percent.toString()
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress set by code, as showValue does, is ignored, so filling in the slider never
        // writes back into the model.
        if (!fromUser) return
        model.speedCurrent = AppUtil.percentageToValueInRange(progress, model.defaultMinSpeed, model.maxSpeed, false)
        txtPercent?.text = progress.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    /**
     * The preview replays only when the finger lifts, not on every step of the drag.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        // Clockwise through the 2 x 2 cells: top left, top right, bottom right, bottom left.
        val order = intArrayOf(0, 1, 3, 2)
        // A higher speed gives fewer frames per step. Speed 4 gives 6 frames per cell. Any speed
        // of 9 or more is held at 1, so the divisor never reaches 0.
        val framesPerStep = (10 - model.speedCurrent.toInt()).coerceAtLeast(1)
        // Counting from the start frame makes the light begin at the top left. floorMod keeps the
        // result in 0..3. With 6 frames per step, start + 13 gives 13 / 6 = 2, and order[2] = 3,
        // the bottom right cell.
        val lit = order[Math.floorMod((indexFrame - itemEffectData.startIndexFrame) / framesPerStep, 4)]
        // The black fill shows through the dimmed cells' transparency.
        canvasDraw.drawColor(android.graphics.Color.BLACK)
        // drawGrid numbers the cells row by row, with 0 and 1 on top and 2 and 3 below, which is
        // what order indexes.
        SplitScreens.drawGrid(resource, canvasDraw, 2, 2) { cell -> if (cell == lit) paint else paintDim }
    }
}
