/*
 * Renders an RGB glitch over each video frame by running the frame bitmap through a GPUImage
 * instance with a G3GPUImageRGB filter, whose touch offset is picked at random. All settings live
 * in a GlitchRGBModel, restored from the item's JSON in init and written back by
 * makeJsonObjectDataOfItem through the same Gson builder. Three seek bars edit the model's X
 * range, Y range and speed, and each user change triggers a preview. onDraw calls
 * initDefault(true) on every frame, but the ranges are rescaled only when the video's half-size
 * differs from the cached one. init must run before onDraw and the seek-bar callbacks, because
 * both expect the model, the filter and the views to exist.
 */
package g3.version2.effects.define.videoeffects.glitch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.glitch.model.GlitchRGBModel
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
import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageRGB

/**
 * Acts as the listener for its own three seek bars, so onProgressChanged tells them apart by
 * comparing the incoming SeekBar with the stored fields.
 */
class ItemGlitchRgbEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) :
    BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {
    var gpuImage: GPUImage? = null
    var easingInterpolator: EasingInterpolator? = null
    var filter: G3GPUImageRGB? = null
    private var seekBarTouchX: SeekBar? = null
    private var seekBarTouchY: SeekBar? = null
    private var seekBarSpeed: SeekBar? = null
    private var glitchEffectModel: GlitchRGBModel? = null
    private var txtPercentTouchX: TextView? = null
    private var txtPercentTouchY: TextView? = null
    private var txtPercentSpeed: TextView? = null
    /**
     * Cache of the last half video size that initDefault processed; starting at 0 makes the first
     * call with a video at least 2 pixels wide or high run the rescale.
     */
    private var oldHalfWidth = 0
    private var oldHalfHeight = 0
    /**
     * Parses saved settings before calling initDefault, so a restored model is kept and only a
     * missing one is filled with defaults.
     */
    override fun init() {
        tag = "ItemToColorEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_glitch_Rgb_Effect)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        gpuImage = GPUImage(mainEditorActivity)
        filter = G3GPUImageRGB(
            Video.widthHeightVideo.width, Video.widthHeightVideo.height
        )
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_glitch_rgb, null)
        // An empty JSON string means a brand-new item, so the model stays null here and
        // initDefault creates it.
        if (itemEffectData.jsonObjectDataOfItem
                .length > 0
        ) {
            glitchEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem,
                GlitchRGBModel::class.java
            ) as GlitchRGBModel
        }
        // The seek bar fields are still null at this point, so initDefault only sets the size
        // cache and, if needed, the default model; the bars are then positioned from the model
        // below.
        initDefault()
        seekBarTouchX = viewAdjust?.findViewById(R.id.seekBarTouchX)
        seekBarTouchX?.setOnSeekBarChangeListener(this)
        // Converts the stored X value into a 0–100 position for the bar, and the same number is
        // shown as the label text.
        var percent = AppUtil.valueToPercentageInRange(
            glitchEffectModel!!.randomCurrentX,
            glitchEffectModel!!.minRandomX,
            glitchEffectModel!!.maxRandomX
        )
        seekBarTouchX?.progress = percent
        txtPercentTouchX = viewAdjust?.findViewById(R.id.txtPercentTouchX)
        txtPercentTouchX?.setText(percent.toString() + "")
        seekBarTouchY = viewAdjust?.findViewById(R.id.seekBarTouchY)
        seekBarTouchY?.setOnSeekBarChangeListener(this)
        percent = AppUtil.valueToPercentageInRange(
            glitchEffectModel!!.randomCurrentY,
            glitchEffectModel!!.minRandomY,
            glitchEffectModel!!.maxRandomY
        )
        seekBarTouchY?.progress = percent
        txtPercentTouchY = viewAdjust?.findViewById(R.id.txtPercentTouchY)
        txtPercentTouchY?.setText(percent.toString() + "")
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        percent = AppUtil.valueToPercentageInRange(
            glitchEffectModel!!.speedCurrent,
            glitchEffectModel!!.min,
            glitchEffectModel!!.max
        )
        txtPercentSpeed?.setText(percent.toString() + "")
        seekBarSpeed?.progress = percent
    }

    /**
     * When the video's half-size has changed, rescales the model's ranges, then, if the bars
     * exist, reapplies their current positions so the model matches the UI; with isFromDraw false
     * only a missing model is rescaled.
     */
    private fun initDefault(isFromDraw: Boolean = false) {
        val halfOfWidthVideo = Video.widthHeightVideo.width / 2
        val halfOfHeightVideo = Video.widthHeightVideo.height / 2
        // Only recompute when the video size has changed
        if (halfOfWidthVideo != oldHalfWidth || halfOfHeightVideo != oldHalfHeight) {
            oldHalfWidth = halfOfWidthVideo
            oldHalfHeight = halfOfHeightVideo
            if (glitchEffectModel == null) {
                glitchEffectModel = GlitchRGBModel()
                fillDataDefault(halfOfWidthVideo, halfOfHeightVideo)
            }
            // When the model was just created and isFromDraw is true, fillDataDefault runs twice,
            // but the second pass is neutral because each old default already equals the new one,
            // giving a ratio of 1.
            if (isFromDraw) {
                fillDataDefault(halfOfWidthVideo, halfOfHeightVideo)
            }
            if (seekBarSpeed != null) {
                glitchEffectModel!!.speedCurrent = AppUtil.percentageToValueInRange(
                    seekBarSpeed!!.progress,
                    glitchEffectModel!!.min,
                    glitchEffectModel!!.max, true
                )
            }
            if (seekBarTouchX != null) {
                // Zero progress maps to a fixed bound of 10 rather than the range minimum, and
                // this value later becomes the bound passed to Random.nextInt in onDraw.
                if (seekBarTouchX!!.progress == 0) {
                    glitchEffectModel!!.randomCurrentX =
                        10f
                } else {
                    glitchEffectModel!!.randomCurrentX =
                        AppUtil.percentageToValueInRange(
                            seekBarTouchX!!.progress,
                            glitchEffectModel!!.minRandomX,
                            glitchEffectModel!!.maxRandomX,
                            false
                        )
                }
            }
            if (seekBarTouchY != null) {
                if (seekBarTouchY!!.progress == 0) {
                    glitchEffectModel!!.randomCurrentY =
                        10f
                } else {
                    glitchEffectModel!!.randomCurrentY =
                        AppUtil.percentageToValueInRange(
                            seekBarTouchY!!.progress,
                            glitchEffectModel!!.minRandomY,
                            glitchEffectModel!!.maxRandomY,
                            false
                        )
                }
            }
        }
    }

    // Rescales the random ranges to the current video size, keeping the current values proportional
    private fun fillDataDefault(halfOfWidthVideo: Int, halfOfHeightVideo: Int) {
        // Example: a 1080-high video gives maxRandomY 540 and defaultRandomY 108; if the previous
        // default was 72 and the current value 36, the new current value is 36 * 108 / 72 = 54.
        if (glitchEffectModel != null) {
            val valueTmp = glitchEffectModel!!.defaultRandomY
            glitchEffectModel!!.maxRandomY =
                halfOfHeightVideo.toFloat()
            val newDefaultRandomY = halfOfHeightVideo.toFloat() / 5.0f
            glitchEffectModel!!.defaultRandomY = newDefaultRandomY
            glitchEffectModel!!.randomCurrentY =
                glitchEffectModel!!.randomCurrentY * newDefaultRandomY / valueTmp
        }
        if (glitchEffectModel != null) {
            val valueTmp = glitchEffectModel!!.defaultRandomX
            glitchEffectModel!!.maxRandomX =
                halfOfWidthVideo.toFloat()
            val newDefaultRandomX = halfOfWidthVideo.toFloat() / 5.0f
            glitchEffectModel!!.defaultRandomX = newDefaultRandomX
            glitchEffectModel!!.randomCurrentX =
                glitchEffectModel!!.randomCurrentX * newDefaultRandomX / valueTmp
        }
    }

    /**
     * Produces the string that init reads back from jsonObjectDataOfItem, so both sides must use
     * the same Gson builder and model class.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(glitchEffectModel)
    }

    /**
     * Builds a fresh effect on the given data and runs init before registering it, so the timeline
     * and controller always receive a fully set-up item.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val glitch = ItemGlitchRgbEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            glitch.itemEffectData = itemEffectData
        }
        glitch.init()
        // Only a user-added item, not one reloaded from cache, replaces the last effect and
        // becomes the preview key.
        if (!glitch.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = glitch
                    .itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(glitch)
        // The first callback stores a new frame range on the item and tells the controller to
        // refresh its indexes; the second previews the item, unless it was reloaded, and then
        // reports success.
        managerCustomViewItemInTimeLine.addItemEffect(
            glitch,
            { startIndexFrame: Int, endIndexFrame: Int ->
                glitch.itemEffectData.startIndexFrame = startIndexFrame
                glitch.itemEffectData.endIndexFrame = endIndexFrame
                controllerVideoEffects.updateIndexFrameForItem(glitch)
            },
            {
                if (!glitch.itemEffectData.isReloadFromCache) {
                    playPreview(glitch)
                }
                onAddSuccess()
            })
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // Runs every frame so that a change of video size rescales the ranges before the offsets
        // are drawn.
        initDefault(true)
        if (glitchEffectModel != null) {
            // The glitch offset is re-randomized once per interval of spaceRandom frames
            val spaceRandom =
                (glitchEffectModel!!.max - glitchEffectModel!!.speedCurrent + glitchEffectModel!!.defaultMinSpeed).toInt()
            // With startIndexFrame 100 and indexFrame 117, 17 / 7 = 2 full intervals, so the
            // current interval spans frames 114 to 121.
            val totalRepeatCanRandom =
                (indexFrame - itemEffectData.startIndexFrame) / spaceRandom
            val startFrameEvaluateRandom =
                itemEffectData.startIndexFrame + totalRepeatCanRandom * spaceRandom
            val endFrameEvaluateRandom = startFrameEvaluateRandom + spaceRandom
            val canRandom =
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    startFrameEvaluateRandom,
                    endFrameEvaluateRandom,
                    0f,
                    (endFrameEvaluateRandom - startFrameEvaluateRandom).toFloat(),
                    easingInterpolator
                )
                    .toInt()
            // Draws only when the value from the frame-range calculation falls within
            // 0..spaceRandom; otherwise nothing is drawn for this frame.
            if (canRandom >= 0 && canRandom <= spaceRandom) {
                // Seeding with the interval number gives the same offsets for every frame in one
                // interval and the same ones again on replay, so the glitch jumps only once per
                // interval.
                val random = kotlin.random.Random(totalRepeatCanRandom)
                // Picks an offset in [0, randomCurrentX.toInt()); nextInt throws if that bound is
                // not positive.
                val touchX =
                    random.nextInt(glitchEffectModel!!.randomCurrentX.toInt())
                val touchY =
                    random.nextInt(glitchEffectModel!!.randomCurrentY.toInt())
                filter?.setTouch(touchX.toFloat(), touchY.toFloat())
                // The frame is rendered off-screen through GPUImage, and the filtered bitmap is
                // passed through GlitchUtils.rotateHorizotal and drawn at the origin of
                // canvasDraw.
                gpuImage?.setImage(resource)
                gpuImage?.setFilter(filter)
                gpuImage?.requestRender()
                val bitmap = gpuImage!!.bitmapWithFilterApplied
                canvasDraw.drawBitmap(GlitchUtils.rotateHorizotal(bitmap), 0f, 0f, paint)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    /**
     * Only user changes update the model, so the progress set in init and onReset does not convert
     * values back through the range.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (glitchEffectModel != null) {
            if (fromUser) {
                if (seekBar == seekBarTouchX) {
                    if (progress == 0) {
                        glitchEffectModel!!.randomCurrentX =
                            10f
                    } else {
                        glitchEffectModel!!.randomCurrentX =
                            AppUtil.percentageToValueInRange(
                                progress,
                                glitchEffectModel!!.minRandomX, glitchEffectModel!!.maxRandomX, false
                            )
                    }
                    // Shows the raw 0–100 progress, not the converted value, matching the text
                    // that init and onReset write.
                    txtPercentTouchX?.text = progress.toString() + ""
                    playPreview(this)
                } else if (seekBar == seekBarTouchY) {
                    if (progress == 0) {
                        glitchEffectModel!!.randomCurrentY =
                            10f
                    } else {
                        glitchEffectModel!!.randomCurrentY =
                            AppUtil.percentageToValueInRange(
                                progress,
                                glitchEffectModel!!.minRandomY, glitchEffectModel!!.maxRandomY, false
                            )
                    }
                    txtPercentTouchY?.text = progress.toString() + ""
                    playPreview(this)
                } else if (seekBar == seekBarSpeed) {
                    glitchEffectModel!!.speedCurrent = AppUtil.percentageToValueInRange(
                        progress,
                        glitchEffectModel!!.min, glitchEffectModel!!.max, true
                    )
                    txtPercentSpeed?.text = progress.toString() + ""
                    playPreview(this)
                }
            }
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
    /**
     * Restores the model's default values and moves the bars and labels to match; since these
     * changes are not from the user, onProgressChanged leaves the model alone, and the preview
     * runs once at the end.
     */
    override fun onReset() {
        super.onReset()
        if (glitchEffectModel != null) {
            var percent = AppUtil.valueToPercentageInRange(
                glitchEffectModel!!.defaultRandomX,
                glitchEffectModel!!.minRandomX,
                glitchEffectModel!!.maxRandomX
            )
            txtPercentTouchX?.text = percent.toString() + ""
            seekBarTouchX?.progress = percent
            glitchEffectModel!!.randomCurrentX =
                glitchEffectModel!!.defaultRandomX
            percent = AppUtil.valueToPercentageInRange(
                glitchEffectModel!!.defaultRandomY,
                glitchEffectModel!!.minRandomY,
                glitchEffectModel!!.maxRandomY
            )
            txtPercentTouchY?.text = percent.toString() + ""
            seekBarTouchY?.progress = percent
            glitchEffectModel!!.randomCurrentY = glitchEffectModel!!.defaultRandomY
            percent = AppUtil.valueToPercentageInRange(
                glitchEffectModel!!.defaultSpeed,
                glitchEffectModel!!.min,
                glitchEffectModel!!.max
            )
            txtPercentSpeed?.text = percent.toString() + ""
            seekBarSpeed?.progress = percent
            // Assigns the default directly instead of converting the bar's percentage, so the
            // exact default is kept even if the rounding in the percent conversion would shift it.
            glitchEffectModel!!.speedCurrent = glitchEffectModel!!.defaultSpeed
            playPreview(this)
        }
    }
}
