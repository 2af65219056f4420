/*
 * Renders a glitch effect on video frames through GPUImage and lets the user tune its horizontal
 * offset and speed with two seek bars. init restores a GlitchFilterModel from the item's saved
 * JSON or builds default values, then pushes the model's current values into the seek bars.
 * onProgressChanged writes user changes back into the model and replays the preview. onDraw reads
 * the model on each frame, rescaling its ranges first if the video width changed, and drives the
 * filter with a strength that ramps over a repeating frame period. makeJsonObjectDataOfItem
 * serializes the same model, so the UI, rendering and saving all share it.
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
import g3.version2.effects.define.videoeffects.glitch.model.GlitchFilterModel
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
import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageGlitchFilter

class ItemGlitchFilterEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {

    private var seekBarTouchX: SeekBar? = null
    private var seekBarTouchY: SeekBar? = null
    private var seekBarSpeed: SeekBar? = null
    /**
     * Half of the video size from the last initDefault pass that changed anything. Only the width
     * is compared, so a change of height alone leaves the model ranges as they are.
     */
    private var oldHalfWidth = 0
    private var oldHalfHeight = 0
    /**
     * Ranges, defaults and current values for offset and speed. It stays null until init parses
     * saved JSON or initDefault creates a new model.
     */
    private var glitchFilterModel: GlitchFilterModel? = null
    var gpuImage: GPUImage? = null
    var filter: G3GPUImageGlitchFilter? = null
    var easingInterpolator: EasingInterpolator? = null
    private var txtPercentTouchX: TextView? = null
    private var txtPercentTouchY: TextView? = null
    private var txtPercentSpeed: TextView? = null

    override fun init() {
        tag = "ItemGlitchFilterEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_glitch_Filter_Effect)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_glitch_filter, null)
        gpuImage = GPUImage(mainEditorActivity)
        // The filter is sized once, to the video dimensions at init time. initDefault later
        // rescales the model ranges but does not recreate the filter.
        filter = G3GPUImageGlitchFilter(Video.widthHeightVideo.width, Video.widthHeightVideo.height)
        // Non-empty saved JSON means this item already has a model, and that model is used as is.
        // initDefault only builds a fresh model when this step left it null.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val json = itemEffectData.jsonObjectDataOfItem
            glitchFilterModel = ManagerData.buildGson().fromJson(json, GlitchFilterModel::class.java) as GlitchFilterModel
        }
        // Runs before the seek bars are looked up, so on this pass initDefault cannot read their
        // progress. It only caches the half size and, for a new item, creates and fills the model,
        // which the !! accesses below rely on.
        initDefault()
        seekBarTouchX = viewAdjust?.findViewById(R.id.seekBarTouchX)
        if (seekBarTouchX != null) {
            seekBarTouchX?.setOnSeekBarChangeListener(this)
        }

        // Converts the model's current X offset into a seek bar position within
        // minRandomX..maxRandomX.
        val defaultTouchX = getDefaultTouchX()
        val progressX = AppUtil.valueToPercentageInRange(
            defaultTouchX,
            glitchFilterModel!!.minRandomX,
            glitchFilterModel!!.maxRandomX
        )
        if (seekBarTouchX != null) {
            seekBarTouchX?.setProgress(progressX)
        }
        txtPercentTouchX = viewAdjust?.findViewById(R.id.txtPercentTouchX)
        if (txtPercentTouchX != null) {
            txtPercentTouchX?.setText(progressX.toString())
        }

        // Speed is shown the same way, as a position within min..max.
        val defaultSpeed = glitchFilterModel!!.speedCurrent
        val progressSpeed = AppUtil.valueToPercentageInRange(
            defaultSpeed,
            glitchFilterModel!!.min,
            glitchFilterModel!!.max
        )
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        txtPercentSpeed?.text = progressSpeed.toString()
        if (seekBarSpeed != null) {
            seekBarSpeed?.setProgress(progressSpeed)
        }
        if (seekBarSpeed != null) {
            seekBarSpeed?.setOnSeekBarChangeListener(this)
        }
    }

    /**
     * Rescales the model to the current video size only when half the width differs from the
     * cached value, so the per-frame calls from onDraw do nothing once the size is settled. With
     * isFromDraw the ranges are refilled even for a restored model. Then both current values are
     * read back from the seek bars, so the slider positions override the rescaled values.
     */
    private fun initDefault(isFromDraw: Boolean = false) {
        val halfWidth = Video.widthHeightVideo.width / 2
        val halfHeight = Video.widthHeightVideo.height / 2
        if (halfWidth != oldHalfWidth) {
            oldHalfWidth = halfWidth
            oldHalfHeight = halfHeight
            if (glitchFilterModel == null) {
                glitchFilterModel = GlitchFilterModel()
                fillDataDefault(halfWidth, halfHeight)
            }
            if (isFromDraw) {
                fillDataDefault(halfWidth, halfHeight)
            }
            if (seekBarSpeed != null) {
                glitchFilterModel?.speedCurrent = (AppUtil
                    .percentageToValueInRange(
                        seekBarSpeed?.getProgress()!!,
                        glitchFilterModel!!.min,
                        glitchFilterModel!!.max, true
                    ))
            }
            if (seekBarTouchX != null) {
                // Progress 0 maps to an offset of 1 rather than the range minimum.
                // onProgressChanged applies the same rule, so both paths agree.
                if (seekBarTouchX?.getProgress() == 0) {
                    glitchFilterModel?.randomCurrentX = (1f)
                } else {
                    glitchFilterModel?.randomCurrentX = (AppUtil
                        .percentageToValueInRange(
                            seekBarTouchX?.getProgress()!!,
                            glitchFilterModel!!.minRandomX,
                            glitchFilterModel!!.maxRandomX, false
                        ))
                }
            }
        }
    }

    /**
     * Returns the current X offset, not the default. As a side effect, while maxRandomX still
     * equals GlitchUtils.MAX_DEFAULT, defaultRandomX is set to half of it, which keeps the default
     * at mid-range as fillDataDefault does.
     */
    private fun getDefaultTouchX(): Float {
        if (glitchFilterModel!!.maxRandomX == GlitchUtils.MAX_DEFAULT) {
            glitchFilterModel!!.defaultRandomX = (glitchFilterModel!!.maxRandomX / 2)
        }
        return glitchFilterModel!!.randomCurrentX
    }

    // Rescales the ranges to the video size, keeping the current values proportional to the defaults
    private fun fillDataDefault(halfWidth: Int, halfHeight: Int) {
        if (glitchFilterModel != null) {
            // oldMaxRandomX holds the previous default, not the previous maximum, and it is the
            // divisor of the ratio. Example: a 1080-wide video gives maxRandomX 540 and default
            // 270; with an old default of 360 and a current offset of 180, the new offset is 270 *
            // 180 / 360 = 135.
            val oldMaxRandomX = glitchFilterModel!!.defaultRandomX
            glitchFilterModel!!.maxRandomX = halfWidth.toFloat()
            glitchFilterModel!!.defaultRandomX = (glitchFilterModel!!.maxRandomX / 2)
            glitchFilterModel!!.randomCurrentX =
                (glitchFilterModel!!.defaultRandomX * glitchFilterModel!!.randomCurrentX / oldMaxRandomX)
        }
        if (glitchFilterModel != null) {
            // Same rescaling on the vertical axis, using half the height.
            val oldMaxRandomY = glitchFilterModel!!.defaultRandomY
            glitchFilterModel!!.maxRandomY = halfHeight.toFloat()
            glitchFilterModel!!.defaultRandomY = (glitchFilterModel!!.maxRandomY / 2)
            glitchFilterModel!!.randomCurrentY =
                (glitchFilterModel!!.defaultRandomY * glitchFilterModel!!.randomCurrentY / oldMaxRandomY)
        }
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // Picks up a video size change before drawing; when the width is unchanged, the call
        // leaves the model untouched.
        initDefault(true)
        if (glitchFilterModel != null) {
            paint.reset()
            // Length of the repeating period in frames. A higher speedCurrent gives a shorter
            // period, and at full speed the period equals defaultMinSpeed. Example: max 20, speed
            // 15 and defaultMinSpeed 2 give 7. toInt drops any fraction.
            val millisecondByFrameTemp =
                glitchFilterModel!!.max - glitchFilterModel!!.speedCurrent + glitchFilterModel!!.defaultMinSpeed
            val millisecondByFrame = millisecondByFrameTemp.toInt()
            // The glitch strength repeats over consecutive periods of millisecondByFrame frames
            val posFrameStartX = indexFrame - itemEffectData.startIndexFrame
            // Example: startIndexFrame 30, indexFrame 45 and a period of 7 give posFrameStartX 15
            // and i = 2, so the current period runs from frame 44 to frame 51.
            val i = posFrameStartX / millisecondByFrame
            val frameStart = itemEffectData.startIndexFrame + i * millisecondByFrame
            val frameEnd = frameStart + millisecondByFrame
            // Places indexFrame within the current period, passing that period's frame bounds and
            // an output range of 0..period with the linear easing. The result is truncated to an
            // integer offset.
            val frameIndex = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                frameStart,
                frameEnd,
                0f,
                (frameEnd - frameStart).toFloat(),
                easingInterpolator
            ).toInt()
            // The period-local offset is passed with output bounds 0.02 and 2.1. The result
            // becomes the third argument of setTouch, so the glitch strength restarts with each
            // period.
            val value = BaseCalculatorAnimation.getValue(
                frameIndex, 0, millisecondByFrame,
                0.02f, 2.1f,
                easingInterpolator
            )
            // Only the X offset from the model reaches the filter; the second argument is fixed at
            // 0.
            if (filter != null) filter!!.setTouch(
                glitchFilterModel!!.randomCurrentX, 0.0f, value
            )
            // The frame bitmap is loaded, filtered and rendered off-screen. The filtered copy then
            // goes through GlitchUtils.rotateHorizotal and is drawn at the canvas origin.
            if (gpuImage != null) gpuImage!!.setImage(resource)
            if (gpuImage != null) gpuImage!!.setFilter(filter)
            if (gpuImage != null) gpuImage!!.requestRender()
            val outputBitmap = GlitchUtils.rotateHorizotal(gpuImage!!.bitmapWithFilterApplied)
            canvasDraw.drawBitmap(outputBitmap, 0f, 0f, paint)
        }
    }

    /**
     * Serializes the model with the same Gson setup that init uses to parse it, so ranges and
     * current values round-trip through the saved item.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(glitchFilterModel)
    }


    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Skips changes that do not come from the user. As a result, the setProgress calls in init
        // and onReset never write back into the model, and those methods set the model values
        // themselves.
        if (glitchFilterModel == null || !fromUser) {
            return
        }
        // Identity comparison picks which slider moved. The label shows the raw progress, not the
        // mapped offset.
        if (seekBar === seekBarTouchX) {
            if (progress == 0) {
                glitchFilterModel?.randomCurrentX = (1f)
            } else {
                glitchFilterModel?.randomCurrentX = (AppUtil
                    .percentageToValueInRange(
                        progress,
                        glitchFilterModel!!.minRandomX,
                        glitchFilterModel!!.maxRandomX, false
                    ))
            }
            if (txtPercentTouchX != null) txtPercentTouchX!!.text = (progress.toString())
            playPreview(this)
        } else if (seekBar === seekBarSpeed) {
            // Maps progress into min..max with the last argument false, whereas initDefault reads
            // the same slider with true.
            glitchFilterModel?.speedCurrent = (AppUtil
                .percentageToValueInRange(
                    progress,
                    glitchFilterModel!!.min,
                    glitchFilterModel!!.max, false
                ))
            if (txtPercentSpeed != null) txtPercentSpeed!!.text = (progress.toString())
            playPreview(this)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}

    /**
     * Returns each slider, label and model value to its default. The setProgress calls here are
     * not from the user, so each model value is assigned directly afterwards.
     */
    override fun onReset() {
        super.onReset()
        if (glitchFilterModel != null) {
            var progressX = AppUtil
                .valueToPercentageInRange(
                    glitchFilterModel!!.defaultRandomX,
                    glitchFilterModel!!.minRandomX, glitchFilterModel!!.maxRandomX
                )
            if (txtPercentTouchX != null) txtPercentTouchX!!.text = (progressX.toString())
            if (seekBarTouchX != null) {
                seekBarTouchX!!.setProgress(progressX)
            }
            glitchFilterModel!!.randomCurrentX = glitchFilterModel!!.defaultRandomX
            // progressX is reused for the Y position and then for the speed position.
            progressX = AppUtil
                .valueToPercentageInRange(
                    glitchFilterModel!!.defaultRandomY,
                    glitchFilterModel!!.minRandomY,
                    glitchFilterModel!!.maxRandomY
                )
            if (txtPercentTouchY != null) txtPercentTouchY!!.text = (progressX.toString())
            if (seekBarTouchY != null) {
                seekBarTouchY!!.setProgress(progressX)
            }
            glitchFilterModel!!.randomCurrentY = glitchFilterModel!!.defaultRandomY
            progressX = AppUtil
                .valueToPercentageInRange(
                    glitchFilterModel!!.defaultSpeed,
                    glitchFilterModel!!.min,
                    glitchFilterModel!!.max
                )
            if (txtPercentSpeed != null) txtPercentSpeed!!.text = (progressX.toString())
            if (seekBarSpeed != null) {
                seekBarSpeed!!.setProgress(progressX)
            }
            glitchFilterModel!!.speedCurrent = glitchFilterModel!!.defaultSpeed
            playPreview(this)
        }
    }

    /**
     * Creates and registers a separate instance rather than reusing this one, and adopts the given
     * item data when it is non-null.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemEffect = ItemGlitchFilterEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) itemEffect.itemEffectData = (itemEffectData)
        itemEffect.init()
        // For an item not reloaded from cache, the last added effect is removed and the new item's
        // key becomes the one to preview.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            val managerEffects = mainEditorActivity.managerEffects
            managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        // The first callback keeps the item's start and end frames in step with its timeline view
        // and refreshes them in the controller. The second previews the new item only when it was
        // not reloaded from cache, then calls onAddSuccess.
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect, { startIndex, endIndex ->
            itemEffect.itemEffectData.startIndexFrame = startIndex
            itemEffect.itemEffectData.endIndexFrame = endIndex
            controllerVideoEffects.updateIndexFrameForItem(itemEffect)
        }, {
            if (!itemEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemEffect)
            }
            onAddSuccess()
        })
    }

}
