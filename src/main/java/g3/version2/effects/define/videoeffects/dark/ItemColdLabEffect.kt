/*
 * Creates and draws the cold lab effect. newItem builds an instance, adopts any saved
 * ItemEffectData and initialises it. It then hands the instance to the effect controller and the
 * timeline, whose callbacks keep its frame range in step and preview it after adding unless it was
 * restored from cache. The slider edits model.filterCurrent, which makeJsonObjectDataOfItem saves
 * as JSON and init restores. onDraw reads that value each frame to build a matrix that first
 * desaturates and then tints.
 */
package g3.version2.effects.define.videoeffects.dark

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
import g3.version2.effects.define.videoeffects.dark.model.DarkColdLabEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

/**
 * Cold lab look: the picture loses colour and takes a blue cast, as strong as the slider sets.
 */
class ItemColdLabEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    /**
     * Keeps its constructed defaults unless init finds saved JSON.
     */
    private var model = DarkColdLabEffectModel()
    private var seekBar: SeekBar? = null
    private var txtPercent: TextView? = null
    /**
     * Reused across frames; its filter is rebuilt on each draw.
     */
    private val paintCold = Paint()

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemEffect = ItemColdLabEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemEffect.itemEffectData = itemEffectData
        }
        // init has to follow the data swap, since it restores the model and the title from that
        // data.
        itemEffect.init()
        // A restored effect skips both the removal of the last effect and the preview key; only a
        // new one takes them.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        // The span callback writes the new start and end frames, then has the controller update
        // its frame range. The completion block previews and reports success.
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
        tag = "ItemColdLabEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.dark_cold_lab)
        itemEffectData.isDraw = true
        // An empty string means nothing was saved, so the defaults stand.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            model = ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, DarkColdLabEffectModel::class.java)
        }
        // One slider, on the shared filter adjust layout, sets how cold the picture gets.
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_filter, null)
        seekBar = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercent = viewAdjust?.findViewById(R.id.txtPercentFilter)
        seekBar?.setOnSeekBarChangeListener(this)
        showValue()
    }

    override fun onReset() {
        super.onReset()
        // Restores the default strength, moves the slider to match and replays the preview, in
        // that order.
        model.filterCurrent = model.defaultFilter
        showValue()
        playPreview(this)
    }

    override fun makeJsonObjectDataOfItem(): String = ManagerData.buildGson().toJson(model)

    private fun showValue() {
        val percent = AppUtil.valueToPercentageInRange(model.filterCurrent, model.minFilter, model.maxFilter)
        seekBar?.progress = percent
        txtPercent?.text = percent.toString()
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Skips the callback fired when showValue sets progress, so the stored strength is not
        // replaced by its rounded percent.
        if (!fromUser) return
        model.filterCurrent = AppUtil.percentageToValueInRange(progress, model.minFilter, model.maxFilter, false)
        txtPercent?.text = progress.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        val strength = model.filterCurrent
        // At strength 0, saturation stays at 1 and the tint below adds nothing, so the frame is
        // unchanged. At strength 1, saturation drops to 0.4.
        val colorMatrix = ColorMatrix().apply { setSaturation(1f - 0.6f * strength) }
        // Red down, blue up.
        colorMatrix.postConcat(ColorMatrix(floatArrayOf(
            1f - 0.25f * strength, 0f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f, 10f * strength,
            0f, 0f, 1f + 0.25f * strength, 0f, 30f * strength,
            0f, 0f, 0f, 1f, 0f
        )))
        paintCold.colorFilter = ColorMatrixColorFilter(colorMatrix)
        canvasDraw.drawBitmap(resource, 0f, 0f, paintCold)
    }
}
