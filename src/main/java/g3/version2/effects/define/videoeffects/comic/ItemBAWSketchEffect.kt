/*
 * Creates and draws the black and white sketch effect. newItem makes a fresh instance, lets it
 * adopt saved ItemEffectData, runs init, and registers it with the effect controller and the
 * timeline; it previews the effect once added unless it came back from cache. init restores the
 * model from the JSON that makeJsonObjectDataOfItem writes. The slider edits model.speedCurrent,
 * and onDraw turns that value into a colour matrix for each frame.
 */
package g3.version2.effects.define.videoeffects.comic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.comic.model.ComicBAWSketchEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

/**
 * Black and white sketch: every pixel turns black or white, white where its brightness passes the threshold the slider sets (0..255).
 */
class ItemBAWSketchEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    /**
     * Replaced wholesale in init when saved JSON exists; otherwise it keeps the model's
     * constructed defaults.
     */
    private var model = ComicBAWSketchEffectModel()
    private var seekBar: SeekBar? = null
    private var txtPercent: TextView? = null
    /**
     * Reused on every frame; only its colour filter changes.
     */
    private val paintSketch = Paint()

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemEffect = ItemBAWSketchEffect(mainEditorActivity, controllerVideoEffects)
        // Saved data must be in place before init, which reads its JSON to restore the model.
        if (itemEffectData != null) {
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()
        // Only a newly added effect, not one restored from cache, calls removeItemEffectLast and
        // becomes the preview key.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        // The first lambda runs when the item's span on the timeline changes and pushes the new
        // frame range to the controller. The trailing lambda runs once the item is added.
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
        tag = "ItemBAWSketchEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.comic_baw_sketch)
        itemEffectData.isDraw = true
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            model = ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, ComicBAWSketchEffectModel::class.java)
        }
        // One slider, on the shared filter adjust layout, sets the threshold.
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_filter, null)
        seekBar = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercent = viewAdjust?.findViewById(R.id.txtPercentFilter)
        seekBar?.setOnSeekBarChangeListener(this)
        // Runs after the listener is set so the slider starts at the stored value.
        // onProgressChanged ignores this change because it does not come from the user.
        showValue()
    }

    override fun onReset() {
        super.onReset()
        model.speedCurrent = model.defaultSpeed
        showValue()
        playPreview(this)
    }

    override fun makeJsonObjectDataOfItem(): String = ManagerData.buildGson().toJson(model)

    private fun showValue() {
        val percent = AppUtil.valueToPercentageInRange(model.speedCurrent, model.minSpeed, model.maxSpeed)
        seekBar?.progress = percent
        txtPercent?.text = percent.toString()
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // showValue sets the progress in code, which also calls back here. Without this guard,
        // that echo would overwrite the model with a value converted back from a whole percent.
        if (!fromUser) return
        model.speedCurrent = AppUtil.percentageToValueInRange(progress, model.minSpeed, model.maxSpeed, false)
        txtPercent?.text = progress.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // The preview replays only when the finger lifts, not on every step.
        playPreview(this)
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        // Brightness, pushed far from the threshold so that it ends black or white.
        val k = 16f
        val t = model.speedCurrent
        val row = floatArrayOf(k * 0.299f, k * 0.587f, k * 0.114f, 0f, -k * t)
        // The same row three times makes red, green and blue equal, so the output is grey; the
        // last row keeps alpha. Each channel becomes 16 × (brightness − t), clamped to 0..255.
        // With t at 128, brightness 120 gives 0, 140 gives 192, and 144 or more gives 255.
        paintSketch.colorFilter = ColorMatrixColorFilter(ColorMatrix(row + row + row + floatArrayOf(0f, 0f, 0f, 1f, 0f)))
        canvasDraw.drawBitmap(resource, 0f, 0f, paintSketch)
    }
}
