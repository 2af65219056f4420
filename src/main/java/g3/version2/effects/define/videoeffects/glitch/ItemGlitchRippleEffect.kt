/*
 * Creates and draws the ripple glitch. newItem makes the instance, adopts saved data, runs init,
 * and registers it with the effect controller and the timeline, previewing it after adding unless
 * it was restored from cache. The slider edits model.speedCurrent between model.min and model.max,
 * and the model is saved and restored as JSON. onDraw cuts each frame into 8-row bands and draws
 * each band shifted sideways by a sine of its row and the frame index.
 */
package g3.version2.effects.define.videoeffects.glitch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.GlitchCommonTouchEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import kotlin.math.sin

/**
 * Ripple glitch: bands of rows sway sideways in a travelling wave, as wide as the slider sets.
 */
class ItemGlitchRippleEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    /**
     * The shared glitch touch model: min and max bound the slider, and speedCurrent sets the sway.
     */
    private var model = GlitchCommonTouchEffectModel()
    private var seekBar: SeekBar? = null
    private var txtPercent: TextView? = null

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemEffect = ItemGlitchRippleEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemEffect.itemEffectData = itemEffectData
        }
        // init must come after the saved data is set, since it parses that data's JSON.
        itemEffect.init()
        // Only a new effect calls removeItemEffectLast and becomes the preview key; one reloaded
        // from cache keeps things as they are.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        // The timeline's span lambda keeps the stored frame range and the controller in step. The
        // last block previews a new item and reports success.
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
        tag = "ItemGlitchRippleEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_rectangle)
        itemEffectData.isDraw = true
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            model = ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, GlitchCommonTouchEffectModel::class.java)
        }
        // One slider, on the shared filter adjust layout, sets how far the rows sway.
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_filter, null)
        seekBar = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercent = viewAdjust?.findViewById(R.id.txtPercentFilter)
        seekBar?.setOnSeekBarChangeListener(this)
        showValue()
    }

    override fun onReset() {
        super.onReset()
        // Restores the default sway; the slider and the preview then follow.
        model.speedCurrent = model.defaultSpeed
        showValue()
        playPreview(this)
    }

    override fun makeJsonObjectDataOfItem(): String = ManagerData.buildGson().toJson(model)

    private fun showValue() {
        val percent = AppUtil.valueToPercentageInRange(model.speedCurrent, model.min, model.max)
        seekBar?.progress = percent
        txtPercent?.text = percent.toString()
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Ignores the echo from showValue setting progress, which would otherwise overwrite
        // speedCurrent with a rounded value.
        if (!fromUser) return
        model.speedCurrent = AppUtil.percentageToValueInRange(progress, model.min, model.max, false)
        txtPercent?.text = progress.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        // Bands of 8 rows; the wave moves down a little every frame.
        val band = 8
        // Width 1000 with speedCurrent at max gives an amplitude of 50 px.
        val amplitude = canvasDraw.width * 0.05f * model.speedCurrent / model.max
        // The two rects are reused for every band of this frame.
        val src = Rect()
        val dst = Rect()
        var top = 0
        while (top < resource.height) {
            // At frame 0, row 0 gets dx 0 and row 64 gets 49 with that amplitude. Each frame adds
            // 1/3 to the phase, and toInt rounds toward zero.
            val dx = (amplitude * sin(top / 40f + indexFrame / 3f)).toInt()
            // The last band is cut at the bitmap's bottom when the height is not a multiple of 8.
            src.set(0, top, resource.width, (top + band).coerceAtMost(resource.height))
            // Same rows, moved dx sideways; the width is kept, so the band is not stretched.
            dst.set(dx, top, dx + resource.width, src.bottom)
            canvasDraw.drawBitmap(resource, src, dst, paint)
            top += band
        }
    }
}
