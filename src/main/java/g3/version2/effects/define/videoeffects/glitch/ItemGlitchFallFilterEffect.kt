/*
 * Applies a GPU fall glitch to each video frame inside an effect's frame range, with a strength
 * that ramps up from zero and back down. init builds a GPUImage and a filter, restores a
 * GlitchFallFilterModel from the item's JSON, and binds two seek bars, strength and speed, to that
 * model. makeJsonObjectDataOfItem writes the model back. initDefault refits the model's touch
 * range to the current video height whenever that height changes, and onDraw calls it before every
 * frame. User seek bar moves and onReset change the model and then play a preview.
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
import g3.version2.effects.define.videoeffects.glitch.model.GlitchFallFilterModel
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
import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageFallFilter

/**
 * Serves as both the effect item and the listener for its own two seek bars, so onProgressChanged
 * has to tell them apart by reference.
 */
class ItemGlitchFallFilterEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    private var seekBarAdjust: SeekBar? = null
    private var txtPercentAdjust: TextView? = null
    private var txtPercentSpeed: TextView? = null
    private var seekBarSpeed: SeekBar? = null
    var easingInterpolator: EasingInterpolator? = null
    var gpuImage: GPUImage? = null
    /**
     * Holds the video height that the model's touch range was last fitted to. It starts at 0, so
     * the first initDefault with a nonzero height always runs.
     */
    private var oldHeightView = 0
    private var glitchFallFilterModel: GlitchFallFilterModel? = null
    var filter: G3GPUImageFallFilter? = null

    override fun init() {
        tag = "ItemGlitchFallFilterEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_glitch_Fall_Effect)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        gpuImage = GPUImage(mainEditorActivity)
        // The filter is sized to the video dimensions at init time and is not rebuilt here when
        // the height changes later.
        filter = G3GPUImageFallFilter(Video.widthHeightVideo.width, Video.widthHeightVideo.height)

        // Restores saved settings first, so initDefault only creates a fresh model when none was
        // stored.
        if (this.itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val json = itemEffectData.jsonObjectDataOfItem
            glitchFallFilterModel =
                ManagerData.buildGson().fromJson(json, GlitchFallFilterModel::class.java) as GlitchFallFilterModel
        }

        // This runs before the seek bars are looked up, so its seek-bar recomputation block is
        // skipped during init.
        initDefault()

        this.viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_glitch_fall_filter, null)
        seekBarAdjust = viewAdjust?.findViewById<View>(videotogif.gifconverter.R.id.seekBar) as SeekBar?
        seekBarAdjust?.setOnSeekBarChangeListener(this)

        // Positions both seek bars and labels from the model. Setting progress from code reaches
        // onProgressChanged with fromUser false, so it does not write back into the model.
        if (glitchFallFilterModel != null) {
            val valuePercentVisible: Int = AppUtil.valueToPercentageInRange(
                defaultTouchCurrent,
                glitchFallFilterModel!!.minTouchY,
                glitchFallFilterModel!!.maxTouchY
            )
            seekBarAdjust?.progress = valuePercentVisible
            txtPercentAdjust = viewAdjust?.findViewById<View>(R.id.txtPercent) as TextView?
            txtPercentAdjust?.text = valuePercentVisible.toString()


            seekBarSpeed = viewAdjust?.findViewById<View>(R.id.seekBarSpeed) as SeekBar?

            txtPercentSpeed = viewAdjust?.findViewById<View>(R.id.txtPercentSpeed) as TextView?

            seekBarSpeed?.setOnSeekBarChangeListener(this)

            val valueSpeedCurrent = glitchFallFilterModel!!.speedCurrent
            val valueSpeedPercent = AppUtil.valueToPercentageInRange(
                valueSpeedCurrent,
                glitchFallFilterModel!!.min,
                glitchFallFilterModel!!.max
            )
            txtPercentSpeed?.text = valueSpeedPercent.toString()
            seekBarSpeed?.progress = valueSpeedPercent

        }
    }

    /**
     * Does nothing unless the video height differs from oldHeightView. It then refits the ranges
     * and, if the seek bars exist, re-derives touchCurrent and speedCurrent from their
     * percentages. Those values override the scaled touchCurrent that fillDataDefault produced.
     */
    private fun initDefault(isFromOnDraw: Boolean = false) {
        val heightView = Video.widthHeightVideo.height
        if (oldHeightView != heightView) {
            oldHeightView = heightView
            if (glitchFallFilterModel == null) {
                glitchFallFilterModel = GlitchFallFilterModel()
                fillDataDefault(heightView)
            }

            // When called from onDraw with a model that is already present, this is the only place
            // the touch range is refitted to the new height.
            if (isFromOnDraw) {
                fillDataDefault(heightView)
            }

            // Recompute the current values from the seek bars for the new height
            if (seekBarAdjust != null) {
                val valueAdjust = seekBarAdjust!!.progress
                glitchFallFilterModel!!.touchCurrent = AppUtil.percentageToValueInRange(
                    valueAdjust,
                    glitchFallFilterModel!!.minTouchY,
                    glitchFallFilterModel!!.maxTouchY,
                    false
                )

                val valuePercentageSpeed = seekBarSpeed!!.progress
                glitchFallFilterModel!!.speedCurrent = AppUtil.percentageToValueInRange(
                    valuePercentageSpeed,
                    glitchFallFilterModel!!.min,
                    glitchFallFilterModel!!.max,
                    true
                )
            }
        }
    }

    /**
     * This getter has a side effect. When maxTouchY equals GlitchUtils.MAX_DEFAULT, it resets
     * defaultTouchY to half of maxTouchY before returning touchCurrent.
     */
    private val defaultTouchCurrent: Float
        get() {
            if (glitchFallFilterModel!!.maxTouchY == GlitchUtils.MAX_DEFAULT) {
                val lastValue: Float = (glitchFallFilterModel!!.maxTouchY / 2).toFloat()
                glitchFallFilterModel!!.defaultTouchY = lastValue
            }

            return glitchFallFilterModel!!.touchCurrent
        }

    /**
     * Sets the touch range to 0..height with the default at mid-height, and scales touchCurrent by
     * the ratio of the new default to the old one. For example, going from height 1080 (default
     * 540) to 720 (default 360) turns a touchCurrent of 270 into 270*360/540 = 180.
     */
    private fun fillDataDefault(heightView: Int) {
        if (glitchFallFilterModel != null) {
            val beforeMaxDefaultTouchY = glitchFallFilterModel!!.defaultTouchY
            glitchFallFilterModel!!.maxTouchY = heightView.toFloat()
            glitchFallFilterModel!!.defaultTouchY = heightView / 2f
            glitchFallFilterModel!!.touchCurrent = glitchFallFilterModel!!.touchCurrent * glitchFallFilterModel!!.defaultTouchY / beforeMaxDefaultTouchY
        }
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemGlitchFallFilterEffect =
            ItemGlitchFallFilterEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemGlitchFallFilterEffect.itemEffectData = itemEffectData
        }
        itemGlitchFallFilterEffect.init()

        // A new user-added item replaces the last added effect and becomes the preview target.
        // Items reloaded from cache skip this step and also skip the preview after they are added.
        if (!itemGlitchFallFilterEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                itemGlitchFallFilterEffect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(itemGlitchFallFilterEffect)
        // The first callback stores a new start and end frame whenever the timeline range changes.
        // The second callback runs once the item is added.
        managerCustomViewItemInTimeLine.addItemEffect(itemGlitchFallFilterEffect, { start, end ->
            itemGlitchFallFilterEffect.itemEffectData.startIndexFrame = start
            itemGlitchFallFilterEffect.itemEffectData.endIndexFrame = end
            controllerVideoEffects.updateIndexFrameForItem(itemGlitchFallFilterEffect)
        },
            {
                if (!itemGlitchFallFilterEffect.itemEffectData.isReloadFromCache) {
                    playPreview(itemGlitchFallFilterEffect)
                }


                onAddSuccess()
            })
    }

    /**
     * Writes the same model that init parses from jsonObjectDataOfItem.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(glitchFallFilterModel)
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // Refits the model before computing the frame value, so touchCurrent and oldHeightView
        // match the current video height.
        initDefault(true)
        if (glitchFallFilterModel != null) {
            // Clears any state left on the shared paint by earlier drawing before the bitmap is
            // drawn.
            paint.reset()

            val startIndexFrameEffect = itemEffectData.startIndexFrame
            val endIndexFrameEffect = itemEffectData.endIndexFrame

            // The rise phase lasts half of the range after speedCurrent is subtracted, using
            // integer division. For start 0, end 100 and speed 20, timeMove is 40, so frames 0..40
            // rise from 0 to touchCurrent and frames 40..100 fall back to 0. A higher speed
            // therefore shortens the rise.
            val timeMove =
                ((endIndexFrameEffect.minus(startIndexFrameEffect)) - glitchFallFilterModel!!.speedCurrent.toInt()) / 2

            val valueGlitchFall = if (startIndexFrameEffect <= indexFrame && indexFrame <= startIndexFrameEffect + timeMove) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    startIndexFrameEffect,
                    startIndexFrameEffect + timeMove,
                    0F,
                    glitchFallFilterModel!!.touchCurrent,
                    easingInterpolator
                )
            } else {
                (BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    startIndexFrameEffect + timeMove,
                    endIndexFrameEffect,
                    glitchFallFilterModel!!.touchCurrent,
                    0F,
                    easingInterpolator
                ))
            }

            // The touch Y is the stored height minus the animated value, so a value of 0 gives
            // oldHeightView.
            filter?.setTouch(0F, oldHeightView - valueGlitchFall)
            gpuImage?.setImage(resource)
            gpuImage?.setFilter(filter)
            gpuImage?.requestRender()
            // Reads the rendered result back as a bitmap. It is passed through
            // GlitchUtils.rotateHorizotal before being drawn at the canvas origin.
            val bitmap = gpuImage!!.bitmapWithFilterApplied
            canvasDraw.drawBitmap(GlitchUtils.rotateHorizotal(bitmap), 0F, 0F, paint)
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only user drags change the model. This keeps progress set from code in init and onReset
        // from feeding back into it.
        if (glitchFallFilterModel != null && fromUser) {
            if (seekBar == seekBarAdjust) {
                glitchFallFilterModel!!.touchCurrent = AppUtil.percentageToValueInRange(
                    progress,
                    glitchFallFilterModel!!.minTouchY,
                    glitchFallFilterModel!!.maxTouchY,
                    false
                )
                txtPercentAdjust?.text = progress.toString()
                playPreview(this)
            } else if (seekBar == seekBarSpeed) {
                glitchFallFilterModel!!.speedCurrent = AppUtil.percentageToValueInRange(
                    progress,
                    glitchFallFilterModel!!.min,
                    glitchFallFilterModel!!.max,
                    true
                )
                txtPercentSpeed?.text = progress.toString()
                playPreview(this)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }


    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * Assigns touchCurrent and speedCurrent directly, because setting progress from code is
     * ignored by onProgressChanged.
     */
    override fun onReset() {
        super.onReset()
        if (glitchFallFilterModel != null) {
            val valueAdjust = glitchFallFilterModel!!.defaultTouchY
            val valuePercentAdjustDefault: Int = AppUtil.valueToPercentageInRange(
                valueAdjust,
                glitchFallFilterModel!!.minTouchY,
                glitchFallFilterModel!!.maxTouchY
            )
            txtPercentAdjust?.text = valuePercentAdjustDefault.toString()
            seekBarAdjust?.progress = valuePercentAdjustDefault
            glitchFallFilterModel!!.touchCurrent = glitchFallFilterModel!!.defaultTouchY


            val valueSpeedDefault = glitchFallFilterModel!!.defaultSpeed
            val valueSpeedPercentDefault: Int = AppUtil.valueToPercentageInRange(
                valueSpeedDefault,
                glitchFallFilterModel!!.min,
                glitchFallFilterModel!!.max
            )
            txtPercentSpeed?.text = valueSpeedPercentDefault.toString()
            seekBarSpeed?.progress = valueSpeedPercentDefault
            glitchFallFilterModel!!.speedCurrent = glitchFallFilterModel!!.defaultSpeed

            playPreview(this)
        }
    }

}
