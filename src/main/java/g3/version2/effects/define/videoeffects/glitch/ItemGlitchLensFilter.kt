/*
 * An effect item that runs each video frame through a GPU lens filter, sweeping the filter's touch
 * point out and back over a repeating cycle of frames. init restores the settings model from saved
 * JSON or builds a default one, then inflates the adjust panel and sets its two seek bars from
 * that model. Seek-bar moves write touchCurrent and speedCurrent into the same model, which onDraw
 * reads on every frame and makeJsonObjectDataOfItem saves. onDraw calls initDefault first, so the
 * model's touch range is rebuilt whenever the video width changes.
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
import g3.version2.effects.define.videoeffects.glitch.model.GlitchLensFilterModel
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
import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageLensFilter

/**
 * Also acts as the listener for both of its own seek bars and tells them apart by reference in
 * onProgressChanged.
 */
class ItemGlitchLensFilter(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    private var seekBarAdjust: SeekBar? = null
    private var seekBarSpeed: SeekBar? = null
    var easingInterpolator: EasingInterpolator? = null
    private var glitchLensFilterModel: GlitchLensFilterModel? = null
    var gpuImage: GPUImage? = null
    var filter: G3GPUImageLensFilter? = null
    private var txtPercentAdjust: TextView? = null
    private var txtPercentSpeed: TextView? = null
    /**
     * Last width seen by initDefault. It starts at 0, so the first call with a non-zero width
     * always builds the ranges.
     */
    private var oldWidthValue: Int = 0

    override fun init() {
        tag = "ItemGlitchLensFilter"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_glitch_Lens_Filter)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        gpuImage = GPUImage(mainEditorActivity)
        // The filter is created once with the video size at init time. Later size changes reach
        // only the model's touch range.
        filter = G3GPUImageLensFilter(Video.widthHeightVideo.width, Video.widthHeightVideo.height)
        // A non-empty saved string means a reload, and the model comes from Gson. Otherwise it
        // stays null until initDefault creates one.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val jsonObjectDataOfItem = itemEffectData.jsonObjectDataOfItem
            val jsonObjectDataOfItem1 = ManagerData.buildGson().fromJson<Any>(jsonObjectDataOfItem, GlitchLensFilterModel::class.java)
            glitchLensFilterModel = jsonObjectDataOfItem1 as GlitchLensFilterModel
        }
        // Runs before the panel is inflated, so both seek bars are still null and initDefault
        // skips syncing from them.
        initDefault()
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_glitch_lensl_filter, null)
        if (glitchLensFilterModel != null) {
            seekBarAdjust = viewAdjust?.findViewById<SeekBar>(videotogif.gifconverter.R.id.seekBar)
            seekBarAdjust?.setOnSeekBarChangeListener(this)
            // Turns the model's current touch value into a seek-bar percentage of
            // minTouchY..maxTouchY.
            val valueToPercentageInRange = AppUtil.valueToPercentageInRange(
                    defaultSeekbarAdjust,
                    glitchLensFilterModel!!.minTouchY,
                    glitchLensFilterModel!!.maxTouchY)
            seekBarAdjust?.progress = valueToPercentageInRange
            txtPercentAdjust = viewAdjust?.findViewById<TextView>(R.id.txtPercent)
            txtPercentAdjust?.text = valueToPercentageInRange.toString()
            seekBarSpeed = viewAdjust?.findViewById<SeekBar>(R.id.seekBarSpeed)
            txtPercentSpeed = viewAdjust?.findViewById<TextView>(R.id.txtPercentSpeed)
            seekBarSpeed?.setOnSeekBarChangeListener(this)
            val valueToPercentageInRange2 = AppUtil.valueToPercentageInRange(
                    defaultSeekbarSpeed, glitchLensFilterModel!!.min, glitchLensFilterModel!!.max)
            seekBarSpeed?.progress = valueToPercentageInRange2
            txtPercentSpeed?.text = valueToPercentageInRange2.toString()
        }
    }

    /**
     * Also generates a no-argument overload, so Java callers get isFromDraw = false.
     */
    @JvmOverloads
    private fun initDefault(isFromDraw: Boolean = false) {
        val width = Video.widthHeightVideo.width
        if (width != oldWidthValue) {
            oldWidthValue = width
            // A new model gets its width-based range right away. A calling draw repeats the fill,
            // and then the ratio is 1, so touchCurrent stays the same.
            if (glitchLensFilterModel == null) {
                glitchLensFilterModel = GlitchLensFilterModel()
                fillDataDefault(width)
            }
            if (isFromDraw) {
                fillDataDefault(width)
            }
            glitchLensFilterModel?.let { item ->
                if (seekBarSpeed != null) {
                    item.speedCurrent = AppUtil.percentageToValueInRange(seekBarSpeed!!.progress, item.min, item.max, true)
                }
                if (seekBarAdjust != null) {
                    // Progress 0 pins the touch to minTouchY rather than passing 0 through the
                    // percentage conversion.
                    if (seekBarAdjust!!.progress == 0) {
                        item.touchCurrent = item.minTouchY
                    } else {
                        item.touchCurrent = AppUtil.percentageToValueInRange(
                                seekBarAdjust!!.progress,
                                item.minTouchY,
                                item.maxTouchY,
                                false)
                    }
                }
            }
        }
    }

    /**
     * Requires a model. When max is 60 it sets defaultSpeed to 15 as a side effect, but it returns
     * speedCurrent, so the bar shows the current value and not the default.
     */
    private val defaultSeekbarSpeed: Float
        private get() {
            if (glitchLensFilterModel!!.max == 60f) {
                glitchLensFilterModel!!.defaultSpeed = glitchLensFilterModel!!.max / 4
            }
            return glitchLensFilterModel!!.speedCurrent
        }
    /**
     * Like the speed getter: it may reset defaultTouchY to a third of maxTouchY, yet it returns
     * touchCurrent.
     */
    private val defaultSeekbarAdjust: Float
        private get() {
            if (glitchLensFilterModel!!.maxTouchY == GlitchUtils.MAX_DEFAULT) {
                glitchLensFilterModel!!.defaultTouchY = glitchLensFilterModel!!.maxTouchY / 3
            }
            return glitchLensFilterModel!!.touchCurrent
        }

    /**
     * Sets the touch range to 0..width with a default of one third, and scales touchCurrent by the
     * same ratio as the default. For example, an old default of 240 and a new width of 1080 give a
     * default of 360, and a touchCurrent of 200 becomes 300.
     */
    private fun fillDataDefault(widthView: Int) {
        if (glitchLensFilterModel == null) {
            return
        }
        val sizeLast = glitchLensFilterModel!!.defaultTouchY
        glitchLensFilterModel!!.maxTouchY = widthView.toFloat()
        glitchLensFilterModel!!.defaultTouchY = glitchLensFilterModel!!.maxTouchY / 3
        glitchLensFilterModel!!.touchCurrent =
                (glitchLensFilterModel!!.touchCurrent * glitchLensFilterModel!!.defaultTouchY / sizeLast)
    }

    /**
     * Builds a fresh instance instead of reusing this one. The new item takes the given saved data
     * before init, so init can restore its model.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity,
                         controllerVideoEffects: ControllerEffects,
                         managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
                         itemEffectData: ItemEffectData?,
                         onAddSuccess: () -> Unit) {
        val item = ItemGlitchLensFilter(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            item.itemEffectData = it
        }
        item.init()
        // On a new add, not a cache reload, the last previewed effect is removed and this item
        // becomes the preview.
        if (!item.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = item.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(item)
        // The first callback stores the frame range chosen on the timeline and tells the
        // controller. The second plays a preview for new adds only, then reports success.
        managerCustomViewItemInTimeLine.addItemEffect(item,
                { startIndexFrame: Int, endIndexFrame: Int ->
                    item.itemEffectData.startIndexFrame = startIndexFrame
                    item.itemEffectData.endIndexFrame = endIndexFrame
                    controllerVideoEffects.updateIndexFrameForItem(item)
                },
                {
                    if (!item.itemEffectData.isReloadFromCache) {
                        playPreview(item)
                    }
                    onAddSuccess()
                }
        )
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        initDefault(true)
        glitchLensFilterModel?.let { item ->
            paint.reset()

            // Cycle length in frames: a higher speedCurrent gives a shorter cycle. With max 60 and
            // speedCurrent 15, and if defaultMinSpeed were 5, one cycle is 50 frames.
            val totalFrame = (item.max - item.speedCurrent + item.defaultMinSpeed).toInt()
            // Index of the cycle that holds this frame. For start 100, frame 230 and cycle 50, the
            // index is 2, so this cycle runs from 200 to 250.
            val countStartCripple = (indexFrame - itemEffectData.startIndexFrame) / totalFrame
            val startFrameInRange = itemEffectData.startIndexFrame + countStartCripple * totalFrame
            val endFrameInRange = startFrameInRange + totalFrame

            // Maps the frame's place in its cycle onto 0..totalFrame through the easing, which is
            // linear here.
            val currentFrame = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,startFrameInRange, endFrameInRange,0f,
                (endFrameInRange - startFrameInRange).toFloat(), easingInterpolator).toInt()
            // The first half ramps the touch from 1.0 up to touchCurrent and the second half
            // brings it back to 1.0, so each cycle ends where it began.
            val touchPoint = if (currentFrame in 0..totalFrame / 2) BaseCalculatorAnimation.getValueByRangeFrame(currentFrame,
                0, totalFrame / 2, 1.0f, item.touchCurrent, easingInterpolator)
            else
                BaseCalculatorAnimation.getValueByRangeFrame(currentFrame,
                    totalFrame / 2, totalFrame, item.touchCurrent, 1.0f, easingInterpolator)

            // Only the x coordinate is animated; y stays 0.
            filter?.setTouch(touchPoint, 0f)
            gpuImage?.setImage(resource)
            gpuImage?.setFilter(filter)
            gpuImage?.requestRender()

            // Reads the rendered result back as a bitmap, mirrors it with
            // GlitchUtils.rotateHorizotal and draws it at the canvas origin.
            val bitmapWithFilterApplied = gpuImage!!.bitmapWithFilterApplied
            canvasDraw.drawBitmap(
                    GlitchUtils.rotateHorizotal(bitmapWithFilterApplied), 0f, 0f, paint)
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Changes made in code, such as in onReset, are ignored here, so callers must update the
        // model themselves.
        if (fromUser) {
            if (seekBar == seekBarAdjust) {
                if (progress == 0) {
                    // Unlike initDefault, progress 0 here sets a fixed 10 rather than minTouchY.
                    glitchLensFilterModel!!.touchCurrent = 10f
                } else {
                    glitchLensFilterModel!!.touchCurrent = AppUtil.percentageToValueInRange(
                            progress,
                            glitchLensFilterModel!!.minTouchY,
                            glitchLensFilterModel!!.maxTouchY,
                            false)
                }
                txtPercentAdjust?.text = "" + progress
                playPreview(this)
            } else if (seekBar == seekBarSpeed) {
                glitchLensFilterModel!!.speedCurrent = AppUtil.percentageToValueInRange(progress, glitchLensFilterModel!!.min, glitchLensFilterModel!!.max, false)
                txtPercentSpeed?.text = "" + progress
                playPreview(this)
            }
        }
    }

    override fun makeJsonObjectDataOfItem(): String {
        // Saves the whole model, ranges and defaults included, so a reload restores them without
        // recomputing.
        return ManagerData.buildGson().toJson(glitchLensFilterModel)
    }

    /**
     * Moving the bars in code does not reach the model because onProgressChanged filters on
     * fromUser, so the defaults are copied into the current values just below.
     */
    override fun onReset() {
        super.onReset()
        glitchLensFilterModel?.let {
            var valueToPercentageInRange = AppUtil.valueToPercentageInRange(it.defaultTouchY, it.minTouchY, it.maxTouchY)
            txtPercentAdjust?.text = "" + valueToPercentageInRange
            seekBarAdjust?.progress = valueToPercentageInRange

            valueToPercentageInRange = AppUtil.valueToPercentageInRange(it.defaultSpeed, it.min, it.max)
            txtPercentSpeed?.text = "" + valueToPercentageInRange
            seekBarSpeed?.progress = valueToPercentageInRange

            it.speedCurrent = it.defaultSpeed
            it.touchCurrent = it.defaultTouchY
            playPreview(this)
        }
    }

    /**
     * Empty because the listener interface requires it; all handling happens in onProgressChanged.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
