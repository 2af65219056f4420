/*
 * Darkens each video frame inside this item's frame range by drawing a black layer over it with an
 * alpha that BaseCalculatorAnimation derives between 0 and 190 as the frame index advances. The
 * only setting is a speed value kept in a BasicFadeOutEffectModel, which is saved and restored as
 * JSON through ManagerData's Gson. newItem builds a new instance and calls init, which inflates
 * the adjust panel and sets up the seek bar. onDraw then runs per frame, and seek bar moves
 * rewrite the speed and restart the preview.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicFadeOutEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemLowExposureEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    private var easingInterpolator: EasingInterpolator? = null
    private var basicFadeOutEffectModel = BasicFadeOutEffectModel()
    var alphaCurrent = 0f
    private var minSpeed = 0f
    private var maxSpeed = 100f
    private var defaultSpeedPercent = 0
    private var percentCurrentSpeed = defaultSpeedPercent

    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView?= null
    override fun newItem(mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects, managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?, onAddSuccess: () -> Unit) {

        // The receiver only acts as a factory; every setting lives on this new instance, which
        // gets the passed data before init so init can read its JSON.
        val baseItemEffect = ItemLowExposureEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            baseItemEffect.itemEffectData = itemEffectData
        }
        baseItemEffect.init()

        if (!baseItemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = baseItemEffect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(baseItemEffect)
        // The timeline calls this back when the item's bounds change, so the controller always
        // sees the current start and end frames.
        managerCustomViewItemInTimeLine.addItemEffect(baseItemEffect, { startIndexFrame: Int, endIndexFrame: Int ->
            baseItemEffect.itemEffectData.startIndexFrame = startIndexFrame
            baseItemEffect.itemEffectData.endIndexFrame = endIndexFrame
            controllerVideoEffects.updateIndexFrameForItem(baseItemEffect)
        }
        ) {
            if (!baseItemEffect.itemEffectData.isReloadFromCache) {
                playPreview(baseItemEffect)
            }
            onAddSuccess()

        }
    }

    override fun init() {
        tag = "ItemLowExposureEffect"

        itemEffectData.title = mainEditorActivity.getString(R.string.basic_low_exposure)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true

        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()){
            Log.d("itemEffectData.jsonObjectDataOfItem",itemEffectData.jsonObjectDataOfItem)
            basicFadeOutEffectModel = ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, BasicFadeOutEffectModel::class.java)
        }
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_fade_out, null)
        findId()

        // These replace the field initialisers, so the speed range is 0 to 50, not 0 to 100.
        minSpeed = 0f
        maxSpeed = 50f
        defaultSpeedPercent = 0
        percentCurrentSpeed = 0

        // The listener is attached before progress is assigned below. If the new progress differs
        // from the bar's current one, onProgressChanged runs and recomputes mSpeed from that
        // progress.
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()){
            val valuePercentage = AppUtil.valueToPercentageInRange(basicFadeOutEffectModel.mSpeed, minSpeed, maxSpeed)
            seekBarSpeed?.progress = valuePercentage
            txtPercentSpeed?.text = valuePercentage.toString()
        }else {
            basicFadeOutEffectModel.mSpeed = AppUtil.percentageToValueInRange(percentCurrentSpeed, minSpeed, maxSpeed, false)
            seekBarSpeed?.progress = percentCurrentSpeed
            txtPercentSpeed?.text = percentCurrentSpeed.toString()
        }
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true

        val imageToApplyEffect = resource.copy(resource.config, true)
        val imageEmptyCanvas = Canvas(imageToApplyEffect)

        // Outside the item's range alphaCurrent is not recomputed and keeps whatever value the
        // last in-range frame produced.
        if (indexFrame <= itemEffectData.endIndexFrame && itemEffectData.startIndexFrame <= indexFrame) {
            // The end of the ramp is pulled in by mSpeed frames, so a larger speed reaches the 190
            // ceiling earlier than endIndexFrame.
            alphaCurrent = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, itemEffectData.startIndexFrame,
                    itemEffectData.endIndexFrame - basicFadeOutEffectModel.mSpeed.toInt(), 0f, 190f, easingInterpolator)
        }
        // Paint alpha runs 0 to 255, so the ceiling of 190 leaves the frame partly visible. At
        // 190, black covers about 75 percent.
        paint.alpha = alphaCurrent.toInt()

        canvasDraw.drawBitmap(imageToApplyEffect, 0f, 0f, AppUtil.getPaintDefault())
        // Fill the copy with black and lay it over the frame with the animated alpha
        imageEmptyCanvas.drawColor(Color.BLACK)
        canvasDraw.drawBitmap(imageToApplyEffect, 0f, 0f, paint)
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicFadeOutEffectModel)
    }


    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        when (seekBar) {
            seekBarSpeed -> {
                txtPercentSpeed?.text = progress.toString()
                // Dragging stores the converted speed immediately, and makeJsonObjectDataOfItem
                // serialises it later.
                basicFadeOutEffectModel.mSpeed = AppUtil.percentageToValueInRange(progress, minSpeed, maxSpeed, false)
            }
        }

        // Runs on every progress change, including changes set from code.
        removeItemEffectLast()
    }

    /**
     * The preview is paused while dragging and replayed on release, so the new speed is seen from
     * the start.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity.pausePreview()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }


    private fun findId(){
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
    }

    /**
     * percentCurrentSpeed is still 0 here, so the bar returns to 0. If that is a change,
     * onProgressChanged resets mSpeed before the preview replays.
     */
    override fun onReset() {
        super.onReset()
        seekBarSpeed?.progress = percentCurrentSpeed
        playPreview(this)
    }

}
