/*
 * Creates and draws the RG glitch. newItem builds the instance, takes any saved data, calls init,
 * and adds it to the effect controller and the timeline; the timeline's callbacks update its frame
 * range and, for a new effect, play the preview. The slider sets model.horizontalCurrent, which is
 * saved and restored as JSON. Each frame, onDraw clears the canvas to black and adds a red-only
 * copy and a cyan copy of the frame, shifted apart.
 */
package g3.version2.effects.define.videoeffects.glitch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.GlitchRGEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

/**
 * RG glitch: the red part of the picture slides to one side and the green and blue to the other, as far as the slider sets.
 */
class ItemGlitchRGEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    /**
     * Its defaults stand unless init parses saved JSON into a new model.
     */
    private var model = GlitchRGEffectModel()
    private var seekBar: SeekBar? = null
    private var txtPercent: TextView? = null
    /**
     * Keeps only the red channel of each pixel and adds it to what is already on the canvas.
     */
    private val paintRed = Paint().apply {
        colorFilter = LightingColorFilter(Color.RED, 0)
        xfermode = PorterDuffXfermode(PorterDuff.Mode.ADD)
    }
    /**
     * Keeps green and blue. Added over the red copy, the two rebuild the full colour wherever they
     * overlap.
     */
    private val paintCyan = Paint().apply {
        colorFilter = LightingColorFilter(Color.CYAN, 0)
        xfermode = PorterDuffXfermode(PorterDuff.Mode.ADD)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemEffect = ItemGlitchRGEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemEffect.itemEffectData = itemEffectData
        }
        // Runs after the saved data is attached, because init reads it.
        itemEffect.init()
        // Fresh effects only: removeItemEffectLast is called and this item's key becomes the
        // preview key.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        // The span lambda stores the new start and end frames and tells the controller. The
        // completion block previews new items and then calls onAddSuccess.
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
        tag = "ItemGlitchRGEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_glitch_rg_effect)
        itemEffectData.isDraw = true
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            model = ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, GlitchRGEffectModel::class.java)
        }
        // One slider, on the shared filter adjust layout, sets how far the colours part.
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_filter, null)
        seekBar = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercent = viewAdjust?.findViewById(R.id.txtPercentFilter)
        seekBar?.setOnSeekBarChangeListener(this)
        // Slider and label start at the model's value; the listener ignores this change because
        // fromUser is false.
        showValue()
    }

    override fun onReset() {
        super.onReset()
        // Restores the default shift, then updates the slider and the preview.
        model.horizontalCurrent = model.defaultHorizontal
        showValue()
        playPreview(this)
    }

    override fun makeJsonObjectDataOfItem(): String = ManagerData.buildGson().toJson(model)

    private fun showValue() {
        val percent = AppUtil.valueToPercentageInRange(model.horizontalCurrent, model.minHorizontal, model.maxHorizontal)
        seekBar?.progress = percent
        txtPercent?.text = percent.toString()
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Without this guard, showValue's own progress change would rewrite horizontalCurrent from
        // a rounded percent.
        if (!fromUser) return
        model.horizontalCurrent = AppUtil.percentageToValueInRange(progress, model.minHorizontal, model.maxHorizontal, false)
        txtPercent?.text = progress.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        // At the full slider the colours part by a tenth of the width.
        val shift = canvasDraw.width * 0.1f * model.horizontalCurrent / model.maxHorizontal
        // ADD sums onto the canvas, so it is cleared first; otherwise whatever canvasDraw already
        // held would be added into both copies.
        canvasDraw.drawColor(Color.BLACK)
        canvasDraw.drawBitmap(resource, -shift, 0f, paintRed)
        // Where the copies overlap, the picture has its own colours again; a strip shift pixels
        // wide shows only red at the left edge and only cyan at the right.
        canvasDraw.drawBitmap(resource, shift, 0f, paintCyan)
    }
}
