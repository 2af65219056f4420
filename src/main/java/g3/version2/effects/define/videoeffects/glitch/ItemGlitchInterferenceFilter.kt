/*
 * Applies an interference glitch to each video frame by running a G3GPUImageInterferenceFilter
 * through a reused GPUImage and drawing the result. Three seek bars tune the horizontal offset,
 * the vertical offset and the cycle speed. A GlitchInterferenceModel holds the tunable values:
 * init restores it from the item's JSON or builds it, then sets the bars from it, and
 * makeJsonObjectDataOfItem writes it back. initDefault rescales the model whenever the video size
 * changes and is rechecked on every onDraw, so the offsets keep their share of the frame. onDraw
 * ramps the filter strength from 0.01 to 0.52 over a repeating window of frames whose length
 * follows the speed setting.
 */
package g3.version2.effects.define.videoeffects.glitch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.ManagerEffects
import g3.version2.effects.define.videoeffects.glitch.model.GlitchInterferenceModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageInterferenceFilter

/**
 * Acts both as the effect item and as the listener for its own three seek bars. newItem builds and
 * registers a separate instance rather than configuring the receiver.
 */
class ItemGlitchInterferenceFilter(mainEditorActivity: MainEditorActivity,
                                   controllerEffects: ControllerEffects
) : BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    private var seekBarTouchX: SeekBar? = null
    private var seekBarTouchY: SeekBar? = null
    private var seekBarSpeed: SeekBar? = null
    /**
     * Created once in init at the video size of that moment and reused for every frame. onDraw
     * only updates its touch values.
     */
    var filter: G3GPUImageInterferenceFilter? = null
    var gpuImage: GPUImage? = null
    private var txtPercentTouchX: TextView? = null
    private var txtPercentTouchY: TextView? = null
    private var txtPercentSpeed: TextView? = null
    /**
     * Linear easing, used both to place the frame inside the current cycle and to map that
     * position to the filter strength.
     */
    var easingInterpolator: EasingInterpolator? = null
    /**
     * Holds the effect's settings. Most methods dereference it with !!, so init must set it, by
     * restoring it or through initDefault, before any draw or seek bar callback.
     */
    private var glitchInterferenceModel: GlitchInterferenceModel? = null
    override fun init() {
        tag = "ItemGlitchInterferenceFilter"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_glitch_Interference_Filter)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        gpuImage = GPUImage(mainEditorActivity)
        filter = G3GPUImageInterferenceFilter(Video.widthHeightVideo.width, Video.widthHeightVideo.height)
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_glitch_interference_filter, null)
        // A non-empty stored JSON means the item is being restored, so the saved model replaces
        // the defaults.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val jsonObjectDataOfItem = itemEffectData.jsonObjectDataOfItem
            val gson = ManagerData.buildGson()
            glitchInterferenceModel = gson.fromJson(jsonObjectDataOfItem, GlitchInterferenceModel::class.java)
        }
        // Runs before the seek bars are looked up, so its bar sync is skipped here and only model
        // creation or rescaling happens. It also creates the model that the !! calls below rely
        // on.
        initDefault()
        seekBarTouchX = viewAdjust?.findViewById(R.id.seekBarTouchX)
        seekBarTouchX?.setOnSeekBarChangeListener(this)
        // Progress set by code reports fromUser as false, so onProgressChanged leaves the model
        // untouched while the bars and labels are aligned with it.
        var percentage = AppUtil.valueToPercentageInRange(defaultCurrentX, glitchInterferenceModel!!.minRandomX, glitchInterferenceModel!!.maxRandomX)
        seekBarTouchX?.setProgress(percentage)
        txtPercentTouchX = viewAdjust?.findViewById(R.id.txtPercentTouchX)
        txtPercentTouchX?.setText(percentage.toString())
        seekBarTouchY = viewAdjust?.findViewById(R.id.seekBarTouchY)
        seekBarTouchY?.setOnSeekBarChangeListener(this)
        percentage = AppUtil.valueToPercentageInRange(defaultCurrentY, glitchInterferenceModel!!.minRandomY, glitchInterferenceModel!!.maxRandomY)
        seekBarTouchY?.setProgress(percentage)
        txtPercentTouchY = viewAdjust?.findViewById(R.id.txtPercentTouchY)
        txtPercentTouchY?.setText(percentage.toString())
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        percentage = AppUtil.valueToPercentageInRange(glitchInterferenceModel!!.speedCurrent, glitchInterferenceModel!!.min, glitchInterferenceModel!!.max)
        seekBarSpeed?.setProgress(percentage)
        txtPercentSpeed?.setText(percentage.toString())
    }

    /**
     * Last half size seen by initDefault. Starting at 0 lets the first call run, and later calls
     * return early until the video size changes.
     */
    private var oldHalfWidth = 0
    private var oldHalfHeight = 0
    /**
     * Keeps the model in step with the current video size. It returns at once when the halved size
     * is unchanged; otherwise it rescales the offsets and re-reads the current bars.
     */
    private fun initDefault(isFromDraw: Boolean = false) {
        val widthReal = Video.widthHeightVideo.width
        val heightReal = Video.widthHeightVideo.height
        val halfWidth = Video.widthHeightVideo.width / 2
        val halfHeight = Video.widthHeightVideo.height / 2
        // Uses integer halving, so 1080 and 1081 both give 540. A one-pixel change in an odd
        // dimension may therefore trigger no rescale.
        if (halfWidth == oldHalfWidth && halfHeight == oldHalfHeight) {
            return
        }
        oldHalfWidth = halfWidth
        oldHalfHeight = halfHeight
        if (glitchInterferenceModel == null) {
            glitchInterferenceModel = GlitchInterferenceModel()
            fillDataDefault(halfWidth, halfHeight, widthReal, heightReal)
        } else {
            // An existing model, whether restored or already drawn, is rescaled from its stored
            // size to the current one.
            fillDataDefault(halfWidth, halfHeight, widthReal, heightReal)
        }
        if (glitchInterferenceModel == null) {
            return
        }
        // Once init has created the bars, their progress is treated as current after a rescale,
        // and the model is rewritten from the percentages against the new ranges.
        if (seekBarSpeed != null) {
            val percentage = seekBarSpeed!!.getProgress()
            glitchInterferenceModel!!.speedCurrent = AppUtil.percentageToValueInRange(percentage, glitchInterferenceModel!!.min, glitchInterferenceModel!!.max, true)
        }
        if (seekBarTouchX != null) {
            // In this path, progress 0 gives an offset of 1f.
            if (seekBarTouchX!!.getProgress() == 0) glitchInterferenceModel!!.randomCurrentX = 1f else glitchInterferenceModel!!.randomCurrentX = AppUtil.percentageToValueInRange(seekBarTouchX!!.getProgress(), glitchInterferenceModel!!.minRandomX, glitchInterferenceModel!!.maxRandomX, false)
        }
        if (seekBarTouchY != null) {
            if (seekBarTouchY!!.getProgress() == 0) glitchInterferenceModel!!.randomCurrentY = 1f else glitchInterferenceModel!!.randomCurrentY = AppUtil.percentageToValueInRange(seekBarTouchY!!.getProgress(), glitchInterferenceModel!!.minRandomY, glitchInterferenceModel!!.maxRandomY, false)
        }
    }

    /**
     * Returns the current X offset. First, when maxRandomX equals GlitchUtils.MAX_DEFAULT, it
     * resets defaultRandomX to half of it as a side effect.
     */
    private val defaultCurrentX: Float
        private get() {
            if (glitchInterferenceModel!!.maxRandomX == GlitchUtils.MAX_DEFAULT) {
                glitchInterferenceModel!!.defaultRandomX = glitchInterferenceModel!!.maxRandomX / 2
            }
            return glitchInterferenceModel!!.randomCurrentX
        }
    private val defaultCurrentY: Float
        private get() {
            if (glitchInterferenceModel!!.maxRandomY == GlitchUtils.MAX_DEFAULT) {
                glitchInterferenceModel!!.defaultRandomY = glitchInterferenceModel!!.maxRandomY / 2
            }
            return glitchInterferenceModel!!.randomCurrentY
        }

    /**
     * Sets each axis range to the full frame size and its default to the half size. It then scales
     * the current offset by the new default over the old one, so the offset keeps its share of the
     * frame: with an old default of 360, a new one of 540 and a current offset of 200, the result
     * is 200 * 540 / 360 = 300.
     */
    private fun fillDataDefault(halfWidth: Int, halfHeight: Int, widthView: Int, heightView: Int) {
        if (glitchInterferenceModel != null) {
            var value: Float = glitchInterferenceModel!!.defaultRandomX
            glitchInterferenceModel!!.maxRandomX = widthView.toFloat()
            glitchInterferenceModel!!.defaultRandomX = halfWidth.toFloat()
            glitchInterferenceModel!!.randomCurrentX = glitchInterferenceModel!!.randomCurrentX * glitchInterferenceModel!!.defaultRandomX / value
        }
        if (glitchInterferenceModel != null) {
            var value: Float = glitchInterferenceModel!!.defaultRandomY
            glitchInterferenceModel!!.maxRandomY = heightView.toFloat()
            glitchInterferenceModel!!.defaultRandomY = halfHeight.toFloat()
            glitchInterferenceModel!!.randomCurrentY = glitchInterferenceModel!!.randomCurrentY * glitchInterferenceModel!!.defaultRandomY / value
        }
    }

    /**
     * Builds a new instance. When itemEffectData is passed, it replaces the new instance's data
     * before init, so init can restore the saved model from it.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity,
                         controllerVideoEffects: ControllerEffects,
                         managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
                         itemEffectData: ItemEffectData?,
                         onAddSuccess: () -> Unit
    ) {
        val itemGlitchInterferenceFilter = ItemGlitchInterferenceFilter(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) itemGlitchInterferenceFilter.itemEffectData = itemEffectData
        itemGlitchInterferenceFilter.init()
        // For a fresh add rather than a cache reload, the previous trailing effect item is removed
        // and the new item becomes the preview key.
        if (!itemGlitchInterferenceFilter.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            val managerEffects: ManagerEffects? = mainEditorActivity.managerEffects
            if (managerEffects != null) {
                managerEffects.keyEffectPreview = itemGlitchInterferenceFilter.itemEffectData.keyInHasMap
            }
        }
        controllerVideoEffects.addItemEffect(itemGlitchInterferenceFilter)
        // The first lambda runs when the item's frame range changes on the timeline and pushes the
        // new indices to the controller. The trailing lambda runs once the item has been added.
        managerCustomViewItemInTimeLine.addItemEffect(itemGlitchInterferenceFilter, { startIndex: Int, endIndex: Int ->
            itemGlitchInterferenceFilter.itemEffectData.startIndexFrame = startIndex
            itemGlitchInterferenceFilter.itemEffectData.endIndexFrame = endIndex
            controllerVideoEffects.updateIndexFrameForItem(itemGlitchInterferenceFilter)
        }
        ) {
            // Preview plays only for a user add, not when restoring from cache.
            if (!itemGlitchInterferenceFilter.itemEffectData.isReloadFromCache) {
                playPreview(itemGlitchInterferenceFilter)
            }
            onAddSuccess.invoke()
        }
    }

    /**
     * Serializes the whole model with the same Gson setup that init uses to read it back.
     */
    override fun makeJsonObjectDataOfItem(): String {
        val gson = ManagerData.buildGson()
        return gson.toJson(glitchInterferenceModel)
    }

    /**
     * Runs per frame: rechecks the video size, derives the filter strength for this frame, renders
     * resource through GPUImage and draws the result at the top-left of canvasDraw.
     */
    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        initDefault(true)
        if (glitchInterferenceModel == null) {
            return
        }
        // Cleared so that settings left by earlier drawing do not affect the filtered bitmap.
        paint.reset()
        // The interference animation repeats every `speed` frames from the item's start frame
        val speed: Int = (glitchInterferenceModel!!.max - glitchInterferenceModel!!.speedCurrent + glitchInterferenceModel!!.defaultMinSpeed).toInt()
        // Counts whole cycles elapsed since the item's start. At frame 60 with start 10 and speed
        // 25, 50 / 25 = 2, so the current cycle spans frames 60 to 85.
        val countRepeat = (indexFrame - itemEffectData.startIndexFrame) / speed
        val indexFrameStart = itemEffectData.startIndexFrame + countRepeat * speed
        val indexFrameEnd = indexFrameStart + speed
        // Finds the position within the current cycle, from 0 up to speed, through the linear
        // easing, truncated to Int. Frame 60 in the example gives 0.
        val indexRealRefer = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, indexFrameStart, indexFrameEnd, 0f, (indexFrameEnd - indexFrameStart).toFloat(), easingInterpolator).toInt()
        // Maps that position onto the strength range 0.01 to 0.52, so each cycle ramps the
        // interference from weak to strong and then starts again.
        val valueInterpolated = BaseCalculatorAnimation.getValue(indexRealRefer, 0, speed, 0.01f, 0.52f, easingInterpolator)
        if (filter != null) {
            // Passes the X and Y offsets from the model together with this frame's strength.
            filter!!.setTouch(glitchInterferenceModel!!.randomCurrentX, glitchInterferenceModel!!.randomCurrentY, valueInterpolated)
        }
        gpuImage?.setImage(resource)
        gpuImage?.setFilter(filter)
        gpuImage?.requestRender()
        // Reads the rendered frame back as a bitmap. gpuImage is set in init, so the !! holds once
        // init has run.
        val bitmapFilterOutTmp = gpuImage!!.bitmapWithFilterApplied
        canvasDraw.drawBitmap(GlitchUtils.rotateHorizotal(bitmapFilterOutTmp), 0f, 0f, paint)
    }

    /**
     * Only user drags change the model; the setProgress calls from init and onReset skip this
     * branch. Progress is a percentage mapped into each range, and progress 0 pins an offset to
     * its minimum.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            if (seekBar == seekBarTouchX) {
                if (progress == 0) glitchInterferenceModel!!.randomCurrentX = glitchInterferenceModel!!.minRandomX else glitchInterferenceModel!!.randomCurrentX = AppUtil.percentageToValueInRange(progress, glitchInterferenceModel!!.minRandomX, glitchInterferenceModel!!.maxRandomX, false)
                txtPercentTouchX?.setText(progress.toString())
                playPreview(this)
            } else if (seekBar == seekBarTouchY) {
                if (progress == 0) glitchInterferenceModel!!.randomCurrentY = glitchInterferenceModel!!.minRandomY else glitchInterferenceModel!!.randomCurrentY = AppUtil.percentageToValueInRange(progress, glitchInterferenceModel!!.minRandomY, glitchInterferenceModel!!.maxRandomY, false)
                txtPercentTouchY?.setText(progress.toString())
                playPreview(this)
            } else if (seekBar == seekBarSpeed) {
                // Maps speed with the last argument false, unlike the true passed in initDefault.
                glitchInterferenceModel!!.speedCurrent = AppUtil.percentageToValueInRange(progress, glitchInterferenceModel!!.min, glitchInterferenceModel!!.max, false)
                txtPercentSpeed?.setText(progress.toString())
                playPreview(this)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
    /**
     * Restores each bar, label and model value to the model's defaults. The model fields are set
     * directly because setProgress here does not reach the fromUser branch of onProgressChanged.
     */
    override fun onReset() {
        super.onReset()
        if (glitchInterferenceModel != null) {
            var percentage = AppUtil.valueToPercentageInRange(glitchInterferenceModel!!.defaultRandomX, glitchInterferenceModel!!.minRandomX, glitchInterferenceModel!!.maxRandomX)
            txtPercentTouchX?.setText(percentage.toString())
            seekBarTouchX?.setProgress(percentage)
            glitchInterferenceModel!!.randomCurrentX = glitchInterferenceModel!!.defaultRandomX
            percentage = AppUtil.valueToPercentageInRange(glitchInterferenceModel!!.defaultRandomY, glitchInterferenceModel!!.minRandomY, glitchInterferenceModel!!.maxRandomY)
            txtPercentTouchY?.setText(percentage.toString())
            seekBarTouchY?.setProgress(percentage)
            glitchInterferenceModel!!.randomCurrentY = glitchInterferenceModel!!.defaultRandomY
            percentage = AppUtil.valueToPercentageInRange(glitchInterferenceModel!!.defaultSpeed, glitchInterferenceModel!!.min, glitchInterferenceModel!!.max)
            txtPercentSpeed?.setText(percentage.toString())
            seekBarSpeed?.setProgress(percentage)
            glitchInterferenceModel!!.speedCurrent = glitchInterferenceModel!!.defaultSpeed
            // A single preview plays after all three values are reset.
            playPreview(this)
        }
    }
}
