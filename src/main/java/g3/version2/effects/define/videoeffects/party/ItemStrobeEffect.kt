/*
 * Draws a colour flash over each video frame that repeats in fixed-length cycles on the timeline.
 * newItem creates and initialises a fresh instance, registers it with the effects controller and
 * the timeline view, and previews it once it has been added. init restores speed and colour from
 * the item's saved JSON and binds the adjustment panel, whose controls write back into the same
 * model that makeJsonObjectDataOfItem serialises. onDraw splits frames into cycles by speed and
 * ramps the flash alpha through each cycle.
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

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyStrobeEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemStrobeEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects,
) : BaseBitmapTmpItemEffect(
    mainEditorActivity, controllerEffects
), SeekBar.OnSeekBarChangeListener {

    /**
     * Starts with constructor defaults and is replaced in init when saved JSON exists; onDraw
     * reads it and makeJsonObjectDataOfItem writes it out.
     */
    private var partyStrobeEffectModel: PartyStrobeEffectModel = PartyStrobeEffectModel()
    private var seekBarSpeed: SeekBar? = null
    private var seekBarColor: CustomSeekBar? = null
    private var txtPercentSpeed: TextView? = null
    /**
     * Stays null until init runs and is then passed to onDraw's interpolation.
     */
    var easingInterpolator: EasingInterpolator? = null

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // The receiver only acts as a factory here; all setup goes to the new instance.
        val itemStrobeEffect =
            ItemStrobeEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            itemStrobeEffect.itemEffectData = it
        }
        itemStrobeEffect.init()
        // A reload from cache skips replacing the last item, setting the preview key and, at the
        // completion callback, playing the preview.
        if (!itemStrobeEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                itemStrobeEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemStrobeEffect)
        managerCustomViewItemInTimeLine.addItemEffect(itemStrobeEffect,
            { startIndex, endIndex ->
                itemStrobeEffect.itemEffectData.startIndexFrame = startIndex
                itemStrobeEffect.itemEffectData.endIndexFrame = endIndex
                controllerVideoEffects.updateIndexFrameForItem(itemStrobeEffect)
            }
        ) {
            if (!itemStrobeEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemStrobeEffect)
            }
            onAddSuccess()
        }
    }

    override fun init() {
        val title = mainEditorActivity.getString(R.string.party_strobe)
        itemEffectData.title = title
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        // Parses only non-empty JSON; otherwise the model keeps its defaults.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            partyStrobeEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem,
                PartyStrobeEffectModel::class.java
            )
        }
        viewAdjust = View.inflate(
            mainEditorActivity,
            R.layout.adjust_party_adjust_speed_color,
            null
        )
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        // Converts the stored speed into seekbar progress, and the same number is shown as text.
        var percentSpeed = AppUtil.valueToPercentageInRange(
            partyStrobeEffectModel.speedCurrent,
            partyStrobeEffectModel.min,
            partyStrobeEffectModel.max
        )
        seekBarSpeed?.progress = percentSpeed
        txtPercentSpeed?.text = "$percentSpeed"
        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)
        // A colour change previews at once, while a speed change previews only when the drag ends.
        seekBarColor?.setOnColorChangeListener { color ->
            partyStrobeEffectModel.color = color
            playPreview(this)
        }

    }

    override fun onReset() {
        super.onReset()
        partyStrobeEffectModel.speedCurrent = partyStrobeEffectModel.defaultSpeed
        var percentSpeed = AppUtil.valueToPercentageInRange(
            partyStrobeEffectModel.speedCurrent,
            partyStrobeEffectModel.min,
            partyStrobeEffectModel.max
        )
        seekBarSpeed?.progress = percentSpeed
        txtPercentSpeed?.text = "$percentSpeed"
        // Colour returns to white regardless of the loaded model.
        partyStrobeEffectModel.color = Color.WHITE
        playPreview(this)
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(partyStrobeEffectModel)
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(
            resource,
            canvasDraw,
            canvasEffect,
            indexFrame,
            paint
        )
        // The paint is shared with super.onDraw, so any state it left there is cleared.
        paint.reset()
        // speedProcess is the cycle length in frames. Example: with startIndexFrame 10,
        // speedProcess 6 and indexFrame 23, (23 - 10) / 6 = 2, so root = 10 + 12 = 22 and the
        // cycle spans frames 22 to 28.
        val speedProcess = (partyStrobeEffectModel.speedCurrent + partyStrobeEffectModel.defaultMinSpeed).toInt()
        // Start frame of the current flash cycle; each cycle lasts speedProcess frames
        val root =
            itemEffectData.startIndexFrame + ((indexFrame - itemEffectData.startIndexFrame) / speedProcess) * (speedProcess)
        // This path runs from x = 0 to x = 70, and the x of the interpolated point becomes the
        // flash alpha. The flash therefore stays faint.
        val defaultPath = Path().apply {
            moveTo(0f, 0f)
            lineTo(70f, 70f)
            close()
        }
        val currentInterpolation = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            root,
            root + (speedProcess),
            defaultPath,
            easingInterpolator
        )
        // The colour is split into channels so that its own alpha is dropped and replaced by the
        // cycle value.
        val r = Color.red(partyStrobeEffectModel.color)
        val g = Color.green(partyStrobeEffectModel.color)
        val b = Color.blue(partyStrobeEffectModel.color)
        // OVERLAY mode blends the tint with the frame's pixels instead of covering them.
        canvasDraw.drawColor(
            Color.argb(
                currentInterpolation.x.toInt(),
                r,
                g,
                b
            ), PorterDuff.Mode.OVERLAY
        )
    }


    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        // Ignores progress set from code, as in init and onReset, so those calls do not rewrite
        // speedCurrent.
        if (!isUser) return
        partyStrobeEffectModel.speedCurrent = AppUtil.percentageToValueInRange(
            progressParam,
            partyStrobeEffectModel.min,
            partyStrobeEffectModel.max, true
        )
        txtPercentSpeed?.text = "$progressParam"
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Previews once when the drag is released rather than on every progress tick.
        playPreview(this)
    }
}
