/*
 * Creates and draws the throb effect. newItem creates the instance, attaches saved data, runs
 * init, and registers it with the effect controller and the timeline; the timeline's callbacks
 * update the frame range and preview the effect when it was not restored from cache. The slider
 * sets model.rangeCurrent, stored in the JSON that init reads back. onDraw scales each frame about
 * the canvas centre by a factor that rises and falls with the frame index.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyThrobEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

/**
 * Throb: the picture swells and settles in a beat every few frames, by as much as the slider sets.
 */
class ItemThrobEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    /**
     * Stays at its defaults unless init finds saved JSON to parse.
     */
    private var model = PartyThrobEffectModel()
    private var seekBar: SeekBar? = null
    private var txtPercent: TextView? = null
    /**
     * Reused each frame; setScale replaces its previous scale.
     */
    private val matrixThrob = Matrix()

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemEffect = ItemThrobEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemEffect.itemEffectData = itemEffectData
        }
        // Called after the saved data is in place, because init restores the model from it.
        itemEffect.init()
        // New effects call removeItemEffectLast and take the preview key; cached ones skip both.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        // When the item's span changes, the new frames are stored and the controller is updated.
        // After the item is added, new items preview, then onAddSuccess runs.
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
        tag = "ItemThrobEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.party_throb)
        itemEffectData.isDraw = true
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            model = ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, PartyThrobEffectModel::class.java)
        }
        // One slider, on the shared filter adjust layout, sets how far the picture swells.
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_filter, null)
        seekBar = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercent = viewAdjust?.findViewById(R.id.txtPercentFilter)
        seekBar?.setOnSeekBarChangeListener(this)
        showValue()
    }

    override fun onReset() {
        super.onReset()
        // Restores the default swell, then redraws the slider and replays the preview.
        model.rangeCurrent = model.defaultRange
        showValue()
        playPreview(this)
    }

    override fun makeJsonObjectDataOfItem(): String = ManagerData.buildGson().toJson(model)

    private fun showValue() {
        val percent = AppUtil.valueToPercentageInRange(model.rangeCurrent, model.minRange, model.maxRange)
        seekBar?.progress = percent
        txtPercent?.text = percent.toString()
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Without this check, showValue's programmatic progress would write a rounded range back
        // into the model.
        if (!fromUser) return
        model.rangeCurrent = AppUtil.percentageToValueInRange(progress, model.minRange, model.maxRange, false)
        txtPercent?.text = progress.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        // One beat lasts defaultShow frames.
        val beat = abs(sin(PI.toFloat() * (indexFrame - itemEffectData.startIndexFrame) / model.defaultShow))
        // With rangeCurrent 0.2, the peak scale is 1.2, making the picture 20% larger.
        val scale = 1f + model.rangeCurrent * beat
        // The pivot sits at the canvas centre, so the picture grows evenly outward rather than
        // from the top left.
        matrixThrob.setScale(scale, scale, canvasDraw.width / 2f, canvasDraw.height / 2f)
        canvasDraw.drawBitmap(resource, matrixThrob, paint)
    }
}
