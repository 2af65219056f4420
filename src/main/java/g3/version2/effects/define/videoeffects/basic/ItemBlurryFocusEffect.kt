/*
 * Applies a time-varying blur to video frames and provides a panel of two seek bars that set how
 * long the blur lasts and how strong it is. init loads any saved model from the item's JSON, then
 * fills the seek bars and labels. The seek bar listener writes converted values back into the
 * model, which onDraw reads every frame and makeJsonObjectDataOfItem serialises. newItem creates a
 * fresh instance, registers it with the effect controller and the timeline, and starts a preview
 * once the timeline reports the add.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.google.android.renderscript.Toolkit

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicBlurryFocusEffectModel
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
 * Acts as its own seek bar listener, so one onProgressChanged tells the two bars apart by
 * reference.
 */
class ItemBlurryFocusEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) :
        BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    /**
     * Holds the speed and blur values shared by the seek bar callbacks, onDraw and JSON saving;
     * init replaces it when saved JSON exists.
     */
    private var basicBlurryFocusEffectModel = BasicBlurryFocusEffectModel()
    /**
     * Assigned in init, so onDraw must not run before init.
     */
    private lateinit var easingInterpolator: EasingInterpolator

    /**
     * Called on an existing instance as a factory; the new item, not this one, is set up and
     * added.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemBlurryFocusEffect =
            ItemBlurryFocusEffect(mainEditorActivity, controllerVideoEffects)
        // Passing saved data keeps the stored frame range and JSON, which init then reads.
        if (itemEffectData != null) {
            itemBlurryFocusEffect.itemEffectData = itemEffectData
        }
        itemBlurryFocusEffect.init()
        // Only a newly added effect replaces the last previewed effect and becomes the preview
        // key; items restored from cache skip this and the preview.
        if (!itemBlurryFocusEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemBlurryFocusEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemBlurryFocusEffect)
        // The first callback keeps the item's frame range in step with timeline edits; the second
        // runs once the view is added.
        managerCustomViewItemInTimeLine.addItemEffect(itemBlurryFocusEffect, { startIndexFrame, endIndexFrame -> // setIndexFrame
            itemBlurryFocusEffect.itemEffectData.startIndexFrame = startIndexFrame
            itemBlurryFocusEffect.itemEffectData.endIndexFrame = endIndexFrame
            controllerVideoEffects.updateIndexFrameForItem(itemBlurryFocusEffect)
        }, {
            if (!itemBlurryFocusEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemBlurryFocusEffect)
            }
            onAddSuccess()
        })
    }

    /**
     * These hold placeholder values until init overwrites them.
     */
    private var minSpeed = 0f
    private var maxSpeed = 100f
    private var defaultSpeedPercent = 0
    private var percentCurrentSpeed = defaultSpeedPercent

    private var minBlur = 0f
    private var maxBlur = 100f
    private var defaultBlurPercent = 0
    private var percentCurrentBlur = defaultBlurPercent

    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null

    private var seekBarBlur: SeekBar? = null
    private var txtPercentBlur: TextView? = null

    /**
     * Must run before the panel or onDraw is used, because it sets the easing, the views and the
     * model.
     */
    override fun init() {
        tag = "ItemZoomLensEffect"
        val title = mainEditorActivity.getString(R.string.basic_blurry_focus)
        itemEffectData.title = title
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true

        // Blank JSON means a new item, so the defaults built below are used instead.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            Log.d("itemEffectData.jsonObjectDataOfItem", itemEffectData.jsonObjectDataOfItem)
            basicBlurryFocusEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem,
                BasicBlurryFocusEffectModel::class.java
            )
        }

        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_blurry_focus, null)
        findId()

        // Both ranges are 0..80, with the seek bar positions read as percentages of these ranges.
        minSpeed = 0f
        maxSpeed = 80f
        defaultSpeedPercent = 50
        percentCurrentSpeed = defaultSpeedPercent
        seekBarSpeed?.setOnSeekBarChangeListener(this)

        minBlur = 0f
        maxBlur = 80f
        defaultBlurPercent = 30
        percentCurrentBlur = defaultBlurPercent
        seekBarBlur?.setOnSeekBarChangeListener(this)

        // A restored item converts its saved values back into percentages to position the bars.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val percentHeight = AppUtil.valueToPercentageInRange(
                basicBlurryFocusEffectModel.mSpeed,
                minSpeed,
                maxSpeed
            )
            val percentWidth = AppUtil.valueToPercentageInRange(
                basicBlurryFocusEffectModel.mBlur,
                minBlur,
                maxBlur
            )

            seekBarSpeed?.progress = percentHeight
            seekBarBlur?.progress = percentWidth

            txtPercentSpeed?.text = percentHeight.toString()
            txtPercentBlur?.text = percentWidth.toString()

        } else {
            // A new item gets its model values from the default percentages.
            basicBlurryFocusEffectModel.mSpeed =
                AppUtil.percentageToValueInRange(percentCurrentSpeed, minSpeed, maxSpeed, false)

            basicBlurryFocusEffectModel.mBlur =
                AppUtil.percentageToValueInRange(percentCurrentBlur, minBlur, maxBlur, false)

            seekBarSpeed?.progress = percentCurrentSpeed
            seekBarBlur?.progress = percentCurrentBlur - 10
            txtPercentSpeed?.text = percentCurrentSpeed.toString()
            txtPercentBlur?.text = (percentCurrentBlur - 10).toString()
        }
    }

    private var radius = 0f
    /**
     * Draws the blurred resource onto canvasDraw at the origin.
     */
    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // Resetting clears settings left on the shared paint by whatever used it before.
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        // When the item spans fewer frames than mSpeed, the speed is set to zero, so the blur ramp
        // covers the whole item.
        if (itemEffectData.endIndexFrame -
            itemEffectData.startIndexFrame <
            basicBlurryFocusEffectModel.mSpeed
        ) {
            basicBlurryFocusEffectModel.mSpeed = 0f
        }

        // The radius moves between 1 and 1 + mBlur.
        val blurFrom = 1f
        val blurTo = blurFrom + basicBlurryFocusEffectModel.mBlur

        val startFrom = itemEffectData.startIndexFrame
        // The ramp ends mSpeed frames before the item ends: with frames 0..100 and mSpeed 20,
        // endFrom is 80, and frames 81..100 use the fixed radius below.
        val endFrom =
            (itemEffectData.endIndexFrame -
                    basicBlurryFocusEffectModel.mSpeed).toInt()
        val blurBitmap: Bitmap
        if (indexFrame in startFrom..endFrom) {
            radius = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                startFrom,
                endFrom,
                blurTo,
                blurFrom,
                easingInterpolator
            )
            // The RenderScript Toolkit blur accepts only radii from 1 to 25, so the value is
            // clamped; for example, mBlur 40 gives blurTo 41, which is drawn at 25.
            blurBitmap = Toolkit.blur(resource, radius.toInt().coerceIn(1, 25), null)
        } else {
            // Outside the ramp the smallest allowed radius is used, so a new bitmap is still
            // produced.
            blurBitmap = Toolkit.blur(resource, 1, null)
        }

        canvasDraw.drawBitmap(blurBitmap, 0f, 0f, paint)
    }

    /**
     * Saves only the model, which init reads back through the same Gson setup.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicBlurryFocusEffectModel)
    }

    /**
     * Each move updates the label and the matching model value, then ends the current preview.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (seekBar == seekBarSpeed) {
            val valueOnPercent = progress
            txtPercentSpeed?.text = valueOnPercent.toString()
            basicBlurryFocusEffectModel.mSpeed =
                AppUtil.percentageToValueInRange(progress, minSpeed, maxSpeed, false)
        } else if (seekBar == seekBarBlur) {
            val valueOnPercent = progress
            txtPercentBlur?.text = valueOnPercent.toString()
            basicBlurryFocusEffectModel.mBlur =
                AppUtil.percentageToValueInRange(progress, minBlur, maxBlur, false)
        }
        removeItemEffectLast()
    }

    /**
     * Pausing while dragging stops frames being drawn from a model that is changing.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity.pausePreview()
    }

    /**
     * Restarts the preview of this item with the values set during the drag.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    /**
     * Needs viewAdjust to be inflated first; if it is null, every view stays null and the
     * null-safe calls elsewhere do nothing.
     */
    private fun findId() {
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        seekBarBlur = viewAdjust?.findViewById(R.id.seekBarBlur)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        txtPercentBlur = viewAdjust?.findViewById(R.id.txtPercentBlur)
    }

    /**
     * Moves the bars back to the stored current percentages; changing progress fires
     * onProgressChanged, which updates the model before the preview plays again.
     */
    override fun onReset() {
        super.onReset()
        seekBarSpeed?.progress = percentCurrentSpeed
        seekBarBlur?.progress = percentCurrentBlur
        playPreview(this)
    }
}
