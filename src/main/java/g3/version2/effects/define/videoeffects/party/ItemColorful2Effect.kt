/*
 * Tints each frame with one of four model colours, stepping through them in a repeating cycle
 * whose length follows a speed setting, with the tint's alpha set by a filter setting under DARKEN
 * blending. Settings live in a PartyColorful2Model that init restores from the item's saved JSON
 * and makeJsonObjectDataOfItem writes back, so the two stay paired. init also inflates the adjust
 * panel and sets both seek bars from the model. Drags update the model, and releasing a bar or
 * resetting replays the preview.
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
import g3.version2.effects.define.videoeffects.party.model.PartyColorful2Model
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemColorful2Effect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    var easingInterpolator: EasingInterpolator? = null

    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null

    private var seekBarFilter: SeekBar? = null
    private var txtPercentFilter: TextView? = null

    /**
     * Starts at the model defaults and is replaced in init when the item carries saved JSON;
     * onDraw reads every setting from here.
     */
    private var partyColorfulModel = PartyColorful2Model()

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // A new instance is built on each call, and supplied data, such as a saved project's,
        // replaces the new item's own data before init reads it.
        val itemEffect = ItemColorful2Effect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()

        // Only for a freshly added item, not one reloaded from cache, the last added effect is
        // removed and this item becomes the preview key.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects
                ?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(itemEffect)

        managerCustomViewItemInTimeLine.addItemEffect(
            itemEffect,
            { startIndex, endIndex ->
                itemEffect.itemEffectData.startIndexFrame = startIndex
                itemEffect.itemEffectData.endIndexFrame = endIndex
                controllerVideoEffects.updateIndexFrameForItem(itemEffect)
            },
            {
                if (!itemEffect.itemEffectData.isReloadFromCache) {
                    playPreview(itemEffect)
                }

                onAddSuccess()
            }
        )
    }

    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.party_colorful_2)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true

        // Saved settings, when present, replace the default model before any seek bar is set from
        // it.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val jsonData = itemEffectData.jsonObjectDataOfItem
            partyColorfulModel = ManagerData.buildGson().fromJson<PartyColorful2Model>(jsonData, PartyColorful2Model::class.java)
        }
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_speed_filter, null)

        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)

        // The bars show a percentage of each setting's min to max range, not the raw value.
        var percentSpeed = AppUtil.valueToPercentageInRange(partyColorfulModel.speedCurrent, partyColorfulModel.minSpeed, partyColorfulModel.maxSpeed)
        seekBarSpeed?.progress = percentSpeed
        txtPercentSpeed?.text = "${percentSpeed}"

        seekBarFilter = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercentFilter = viewAdjust?.findViewById(R.id.txtPercentFilter)
        seekBarFilter?.setOnSeekBarChangeListener(this)

        var percentFilter = AppUtil.valueToPercentageInRange(partyColorfulModel.filterCurrent, partyColorfulModel.minFilter, partyColorfulModel.maxFilter)
        seekBarFilter?.progress = percentFilter
        txtPercentFilter?.text = "${percentFilter}"
    }

    override fun onReset() {
        super.onReset()

        // Both settings return to their defaults, and the bars and labels are refreshed to match
        // before the preview replays.
        partyColorfulModel.speedCurrent = partyColorfulModel.defaultSpeed
        var percentSpeed = AppUtil.valueToPercentageInRange(partyColorfulModel.speedCurrent, partyColorfulModel.minSpeed, partyColorfulModel.maxSpeed)
        seekBarSpeed?.progress = percentSpeed
        txtPercentSpeed?.text = "${percentSpeed}"

        partyColorfulModel.filterCurrent = partyColorfulModel.defaultFilter
        var percentFilter = AppUtil.valueToPercentageInRange(partyColorfulModel.filterCurrent, partyColorfulModel.minFilter, partyColorfulModel.maxFilter)
        seekBarFilter?.progress = percentFilter
        txtPercentFilter?.text = "${percentFilter}"

        playPreview(this)
    }

    override fun makeJsonObjectDataOfItem(): String {
        // Writes the whole model as JSON, and init parses the same model class back when the item
        // is reloaded.
        return ManagerData.buildGson().toJson(partyColorfulModel)
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)

        paint.reset()

        // Cycle length in frames is four times the integer part of speedCurrent plus
        // defaultMinSpeed, so each colour gets a quarter of it; a sum of 5 gives 20 frames.
        val distanceAnimationCanvas = ((partyColorfulModel.speedCurrent + partyColorfulModel.defaultMinSpeed).toInt() * 4)
        // Integer division counts whole cycles since the item's start frame, and multiplying back
        // gives the current cycle's first frame: with start 10, frame 37 and a cycle of 20, (37 −
        // 10) / 20 = 1, so the cycle began at 30.
        val valueDIndex = (indexFrame - itemEffectData.startIndexFrame) / distanceAnimationCanvas
        val indexFromPlay = itemEffectData.startIndexFrame + (valueDIndex * distanceAnimationCanvas)

        // A straight diagonal from 0 to the cycle length, sampled across the current cycle's frame
        // range with the linear interpolator.
        val path = Path()
        path.moveTo(0f, 0f)
        path.lineTo(distanceAnimationCanvas.toFloat(), distanceAnimationCanvas.toFloat())

        val newData = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFromPlay, indexFromPlay + distanceAnimationCanvas, path, easingInterpolator)
        // Each quarter of the cycle uses the next of the four colours
        var colorCurrent = 0
        // With a cycle of 20, x up to 5 picks color1, up to 10 color2, up to 15 color3, and
        // anything above that color4.
        if (newData.x <= distanceAnimationCanvas * 0.25) {
            colorCurrent = partyColorfulModel.color1
        } else if (newData.x > distanceAnimationCanvas * 0.25 && newData.x <= distanceAnimationCanvas * 0.5) {
            colorCurrent = partyColorfulModel.color2
        } else if (newData.x > distanceAnimationCanvas * 0.5 && newData.x <= distanceAnimationCanvas * 0.75) {
            colorCurrent = partyColorfulModel.color3
        } else {
            colorCurrent = partyColorfulModel.color4
        }

        val red = Color.red(colorCurrent)
        val blue = Color.blue(colorCurrent)
        val green = Color.green(colorCurrent)

        // Keeps the chosen colour's RGB but takes its alpha from filterCurrent, so the strength of
        // the DARKEN tint follows the filter setting.
        val colorDraw = Color.argb(partyColorfulModel.filterCurrent.toInt(), red, green, blue)
        canvasDraw.drawColor(colorDraw, PorterDuff.Mode.DARKEN)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, fromUser: Boolean) {
        // Only user drags change the model, so progress set in init and onReset is ignored here;
        // the label shows the percentage, while the model stores it mapped back into its range.
        if (fromUser) {
            when(seekBar) {
                seekBarSpeed -> {
                    partyColorfulModel.speedCurrent = AppUtil.percentageToValueInRange(progressParam, partyColorfulModel.minSpeed, partyColorfulModel.maxSpeed, true)
                    txtPercentSpeed?.text = "${progressParam}"
                }

                seekBarFilter -> {
                    partyColorfulModel.filterCurrent = AppUtil.percentageToValueInRange(progressParam, partyColorfulModel.minFilter, partyColorfulModel.maxFilter, true)
                    txtPercentFilter?.text = "${progressParam}"
                }
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // The preview replays once the drag ends rather than on every progress change.
        playPreview(this)
    }
}
