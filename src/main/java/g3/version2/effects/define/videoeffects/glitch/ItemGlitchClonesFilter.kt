/*
 * Applies a clones glitch shader to video frames and offers two seek bars, one for the horizontal
 * touch position and one for cycle speed. A GlitchClonesModel holds every tunable value. init
 * restores it from the item's saved JSON or builds defaults, then shows its values on the seek
 * bars as percentages. onDraw rescales the position when the video width changes, computes an
 * intensity that repeats each cycle, and renders the frame through GPUImage. Seek bar moves and
 * onReset write back into the model and replay the preview, and makeJsonObjectDataOfItem
 * serializes the model for saving.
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
import g3.version2.effects.define.videoeffects.glitch.model.GlitchClonesModel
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
import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageClonesFilter

class ItemGlitchClonesFilter constructor(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    var gpuImage: GPUImage? = null
    private var glitchClonesModel: GlitchClonesModel? = null
    private var seekBarSpeed: SeekBar? = null
    private var seekBarAdjust: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    private var txtPercentAdjust: TextView? = null
    /**
     * Built once in init with the video size at that moment; later width changes only rescale
     * model values, not this filter.
     */
    var filter: G3GPUImageClonesFilter? = null
    var easingInterpolator: EasingInterpolator? = null
    /**
     * Starts at 0, so the first initDefault call always runs its body; afterwards the body runs
     * only when the video width differs from the last one seen.
     */
    private var oldWidthView = 0

    override fun init() {
        tag = ItemGlitchClonesFilter::class.java.simpleName
        val title = mainEditorActivity.getString(R.string.basic_glitch_Clones_Filter)
        itemEffectData.title = title
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        gpuImage = GPUImage(mainEditorActivity)
        filter = G3GPUImageClonesFilter(Video.widthHeightVideo.width, Video.widthHeightVideo.height)
        // Restores a previously saved model; otherwise initDefault below creates a fresh one.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val itemDataModelStr = itemEffectData.jsonObjectDataOfItem
            val gson = ManagerData.buildGson()
            glitchClonesModel = gson.fromJson(itemDataModelStr, GlitchClonesModel::class.java) as GlitchClonesModel
        }
        // Runs before the seek bars are looked up, so on this first call its seek bar branches are
        // skipped and only the model defaults are filled.
        initDefault()
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_glitch_clones_filter, null)
        seekBarAdjust = viewAdjust?.findViewById(R.id.seekBarAdjust)
        seekBarAdjust?.setOnSeekBarChangeListener(this)
        // The speed seek bar and both text views are only bound when a model exists.
        if (glitchClonesModel != null) {
            // tinh toan vi tri default
            val currentTouchX =
                AppUtil.valueToPercentageInRange(defaultTouchCurrent, glitchClonesModel!!.minTouchX, glitchClonesModel!!.maxTouchX)
            seekBarAdjust?.progress = currentTouchX
            txtPercentAdjust = viewAdjust?.findViewById(R.id.txtPercentAdjust)
            txtPercentAdjust?.setText(currentTouchX.toString())
            seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
            txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
            seekBarSpeed?.setOnSeekBarChangeListener(this)
            //tinh toan vi tri cho speed theo default
            val speedProgress = AppUtil.valueToPercentageInRange(glitchClonesModel!!.speedCurrent, glitchClonesModel!!.min, glitchClonesModel!!.max)
            seekBarSpeed?.progress = speedProgress
            txtPercentSpeed?.setText(speedProgress.toString())
        }
    }

    /**
     * Called from onDraw with isFromDraw true, so a new width both rescales the touch values and
     * re-reads the current seek bar positions into the model for the new range.
     */
    private fun initDefault(isFromDraw: Boolean = false) {
        val widthView = Video.widthHeightVideo.width
        if (widthView != oldWidthView) {
            oldWidthView = widthView
            if (glitchClonesModel == null) {
                glitchClonesModel = GlitchClonesModel()
                fillDataDefault(widthView)
            }
            // For a freshly created model this repeats fillDataDefault; the second pass finds
            // defaultTouchX already equal to width / 6, so touchCurrent keeps its value.
            if (isFromDraw) {
                fillDataDefault(widthView)
            }
            if (seekBarSpeed != null) {
                val speedCurrentProgress = seekBarSpeed!!.progress
                val speedCurrent = AppUtil.percentageToValueInRange(speedCurrentProgress, glitchClonesModel!!.min, glitchClonesModel!!.max, true)
                glitchClonesModel!!.speedCurrent = speedCurrent
            }
            if (seekBarAdjust != null) {
                // A progress of 0 maps straight to minTouchX instead of going through the
                // percentage conversion, the same rule onProgressChanged uses.
                if (seekBarAdjust!!.progress == 0) {
                    glitchClonesModel!!.touchCurrent = glitchClonesModel!!.minTouchX
                } else {
                    val adjustCurrent =
                        AppUtil.percentageToValueInRange(seekBarAdjust!!.progress, glitchClonesModel!!.minTouchX, glitchClonesModel!!.maxTouchX, false)
                    glitchClonesModel!!.touchCurrent = adjustCurrent
                }
            }
        }
    }

    /**
     * Reading this has a side effect: when maxTouchX still equals GlitchUtils.MAX_DEFAULT,
     * defaultTouchX is set to a sixth of it before touchCurrent is returned.
     */
    private val defaultTouchCurrent: Float
        private get() {
            if (glitchClonesModel!!.maxTouchX == GlitchUtils.MAX_DEFAULT) {
                val defaultTouchCalculator = glitchClonesModel!!.maxTouchX / 6
                glitchClonesModel!!.defaultTouchX = defaultTouchCalculator
            }
            return glitchClonesModel!!.touchCurrent
        }

    /**
     * Keeps touchCurrent in the same ratio to the default when the width changes, e.g. old
     * defaultTouchX 100, touchCurrent 150, new width 1200 gives defaultTouchX 200 and touchCurrent
     * 200 * 150 / 100 = 300.
     */
    private fun fillDataDefault(widthView: Int) {
        if (glitchClonesModel != null) {
            val currentDefaultTouchX = glitchClonesModel!!.defaultTouchX
            glitchClonesModel!!.maxTouchX = widthView.toFloat()
            glitchClonesModel!!.defaultTouchX = widthView.toFloat() / 6
            glitchClonesModel!!.touchCurrent = (glitchClonesModel!!.defaultTouchX * glitchClonesModel!!.touchCurrent) / currentDefaultTouchX
        }
    }

    /**
     * Produces the string that init reads back with the same Gson setup.
     */
    override fun makeJsonObjectDataOfItem(): String {
        val gson = ManagerData.buildGson()
        return gson.toJson(glitchClonesModel)
    }

    /**
     * Builds a separate instance that reuses the given item data if any, then registers it with
     * the controller and the timeline.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity,
                         controllerVideoEffects: ControllerEffects,
                         managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
                         itemEffectData: ItemEffectData?, onAddSuccess: () -> Unit)
    {
        val itemGlitchFilter = ItemGlitchClonesFilter(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemGlitchFilter.itemEffectData = itemEffectData
        }
        itemGlitchFilter.init()
        // For a new item rather than a cache reload, the last effect is removed and this one's key
        // becomes the preview key.
        if (!itemGlitchFilter.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemGlitchFilter.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemGlitchFilter)
        managerCustomViewItemInTimeLine.addItemEffect(
            itemGlitchFilter,
            { startIndexFrame: Int, endIndexFrame: Int ->
                itemGlitchFilter.itemEffectData.startIndexFrame = startIndexFrame
                itemGlitchFilter.itemEffectData.endIndexFrame = endIndexFrame
                controllerVideoEffects.updateIndexFrameForItem(itemGlitchFilter)
            }) {
            // The preview is played only for a newly added item, and onAddSuccess runs after the
            // timeline add completes.
            if (!itemGlitchFilter.itemEffectData.isReloadFromCache) {
                playPreview(itemGlitchFilter)
            }
            onAddSuccess.invoke()
        }
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        initDefault(true)
        if (glitchClonesModel != null) {
            paint.reset()
            // The cycle length in frames falls as speed rises, e.g. max 30, speedCurrent 25,
            // defaultMinSpeed 5 gives 10 frames.
            val speedLerp = glitchClonesModel!!.max - glitchClonesModel!!.speedCurrent + glitchClonesModel!!.defaultMinSpeed
            val circuitStep = speedLerp.toInt()
            // Snaps the frame to the start of its cycle, e.g. start 5, indexFrame 27, cycle 10:
            // stepCount 2, frameStart 25, frameEnd 35.
            val stepCount = (indexFrame - itemEffectData.startIndexFrame) / circuitStep
            val frameStart = itemEffectData.startIndexFrame + stepCount * circuitStep
            val frameEnd = frameStart + circuitStep
            val frameCurrent = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                frameStart,
                frameEnd,
                0f,
                (frameEnd - frameStart).toFloat(),
                easingInterpolator)
            val curenIndexFrameLerp = frameCurrent.toInt()
            // Maps the position within the cycle onto the range 0.16 to 11.7, so the intensity
            // climbs through each cycle and restarts at the next one.
            val trembling = BaseCalculatorAnimation.getValue(
                curenIndexFrameLerp,
                0,
                circuitStep,
                0.16f,
                11.7f,
                easingInterpolator)
            filter?.setTouch(glitchClonesModel!!.touchCurrent, 0f, trembling)
            gpuImage?.setImage(resource)
            gpuImage?.setFilter(filter)
            gpuImage?.requestRender()
            // The shader renders off screen, and its output bitmap is drawn at the origin of
            // canvasDraw.
            canvasDraw.drawBitmap(gpuImage!!.getBitmapWithFilterApplied(), 0f, 0f, paint)
        }
    }

    /**
     * Restores both sliders and the model to their defaults; setting progress here passes fromUser
     * false, so onProgressChanged does not overwrite the model again.
     */
    override fun onReset() {
        super.onReset()
        if (glitchClonesModel != null) {
            // reset Ajust
            val currentTouchX =
                AppUtil.valueToPercentageInRange(glitchClonesModel!!.defaultTouchX, glitchClonesModel!!.minTouchX, glitchClonesModel!!.maxTouchX)
            txtPercentAdjust?.text = currentTouchX.toString()
            seekBarAdjust?.progress = currentTouchX
            glitchClonesModel!!.touchCurrent = glitchClonesModel!!.defaultTouchX
            // reset Speed
            val speedProgress = AppUtil.valueToPercentageInRange(glitchClonesModel!!.defaultSpeed, glitchClonesModel!!.min, glitchClonesModel!!.max)
            txtPercentSpeed?.text = speedProgress.toString()
            seekBarSpeed?.progress = speedProgress
            glitchClonesModel!!.speedCurrent = glitchClonesModel!!.defaultSpeed
            playPreview(this)
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // The fromUser check keeps the progress set from code in init and onReset from writing to
        // the model or replaying the preview.
        if (glitchClonesModel != null && fromUser) {
            if (seekBar == seekBarAdjust) {
                if (progress == 0) {
                    glitchClonesModel!!.touchCurrent = glitchClonesModel!!.minTouchX
                } else {
                    val adjustCurrent =
                        AppUtil.percentageToValueInRange(progress, glitchClonesModel!!.minTouchX, glitchClonesModel!!.maxTouchX, false)
                    glitchClonesModel!!.touchCurrent = adjustCurrent
                }
                txtPercentAdjust?.text = progress.toString()
                playPreview(this)
            } else if (seekBar == seekBarSpeed) {
                // Only the model changes here; onDraw turns speedCurrent into the cycle length on
                // the next frame.
                val speed = AppUtil.percentageToValueInRange(progress, glitchClonesModel!!.min, glitchClonesModel!!.max, false)
                glitchClonesModel!!.speedCurrent = speed
                txtPercentSpeed?.text = progress.toString()
                playPreview(this)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
