/*
 * Applies a hotline glitch to each video frame by running the frame through a GPUImage filter
 * whose touch position and intensity cycle over time. `init` restores the saved model from its
 * JSON, fits it to the video width and syncs two seek bars with it. `onDraw` calls
 * `initDefault(true)` on every frame, so a change in video width rescales the model before the
 * frame is rendered. The touch seek bar maps to `touchCurrent`, and the speed seek bar maps to
 * `speedCurrent`, which sets the cycle length in frames. `makeJsonObjectDataOfItem` serializes the
 * same model that `init` later reads back.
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
import g3.version2.effects.define.videoeffects.glitch.model.GlitchHotlineModel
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
import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageHotlineFilter

class ItemGlitchHotlineFilter(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    /**
     * Holds the touch and speed ranges, defaults and current values, and is the object saved to
     * and loaded from the item's JSON.
     */
    private var glitchHotlineModel: GlitchHotlineModel? = null

    private var txtPercentTouchX: TextView? = null
    private var seekBarTouchX: SeekBar? = null

    private var txtPercentSpeed: TextView? = null
    private var seekBarSpeed: SeekBar? = null

    /**
     * Sized to the video dimensions when `init` runs and attached to `gpuImage`, which renders
     * every frame in `onDraw`.
     */
    var filter: G3GPUImageHotlineFilter? = null
    var gpuImage: GPUImage? = null

    var easingInterpolator: EasingInterpolator? = null

    override fun init() {
        tag = "ItemGlitchHotlineFilter"
        itemEffectData.title = mainEditorActivity.getString(
            R.string.basic_glitch_Hotline_Filter
        )
        easingInterpolator = EasingInterpolator(Ease.LINEAR)

        itemEffectData.isDraw = true
        gpuImage = GPUImage(mainEditorActivity)
        filter = G3GPUImageHotlineFilter(
            Video.widthHeightVideo.width,
            Video.widthHeightVideo.height
        )
        gpuImage?.setFilter(filter)
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_glitch_hotline, null)
        // Only an item that was saved earlier has a model here. For a new item, `initDefault`
        // creates one.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            glitchHotlineModel = ManagerData.buildGson()
                .fromJson(itemEffectData.jsonObjectDataOfItem, GlitchHotlineModel::class.java)
        }
        // This runs before the seek bars are looked up, so the seek-bar reads inside `initDefault`
        // are skipped at this point.
        initDefault()
        seekBarTouchX = viewAdjust?.findViewById(R.id.seekBarTouchX)
        seekBarTouchX?.setOnSeekBarChangeListener(this)

        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        // Setting `progress` here fires `onProgressChanged` with `fromUser` false, which only
        // requests a preview.
        glitchHotlineModel?.let { glitchHotlineModel ->

            // init value touch x
            val percent = AppUtil.valueToPercentageInRange(
                getDefaultTouchValue(),
                glitchHotlineModel.minTouchX,
                glitchHotlineModel.maxTouchX
            )
            seekBarTouchX?.progress = percent
            txtPercentTouchX = viewAdjust?.findViewById(R.id.txtPercentTouchX)
            txtPercentTouchX?.text = percent.toString()
            val percentSpeed = AppUtil.valueToPercentageInRange(
                glitchHotlineModel.speedCurrent,
                glitchHotlineModel.min,
                glitchHotlineModel.max,
            )
            seekBarSpeed?.progress = percentSpeed
            txtPercentSpeed?.text = percentSpeed.toString()

        }
    }

    /**
     * Returns early unless half the video width differs from the last value seen, so repeated
     * calls from `onDraw` cost nothing until the width changes. When `isFromDraw` is true and the
     * width has changed, the touch values are rescaled to the new width. Any existing seek bars
     * then overwrite the current speed and touch from their progress.
     */
    private fun initDefault(isFromDraw: Boolean = false) {
        val halfWidth = Video.widthHeightVideo.width / 2
        if (oldHalfWidth == halfWidth) {
            return
        }
        oldHalfWidth = halfWidth
        if (glitchHotlineModel == null) {
            glitchHotlineModel = GlitchHotlineModel()
            fillDataDefault(halfWidth)
        }
        if (isFromDraw) {
            fillDataDefault(halfWidth)
        }
        glitchHotlineModel?.let { glitchHotlineModel ->
            seekBarSpeed?.let {
                glitchHotlineModel.speedCurrent = AppUtil.percentageToValueInRange(
                    it.progress,
                    glitchHotlineModel.min,
                    glitchHotlineModel.max,
                    true
                )
            }
            seekBarTouchX?.let {
                // A progress of 0 gives 1f, the same resting value that `onDraw` eases from and
                // back to.
                glitchHotlineModel.touchCurrent = if (it.progress == 0) 1f
                else {
                    AppUtil.percentageToValueInRange(
                        it.progress,
                        glitchHotlineModel.minTouchX,
                        glitchHotlineModel.maxTouchX,
                        false
                    )
                }
            }


        }
    }

    /**
     * Returns `touchCurrent` whichever branch runs. The check only resets `defaultTouchX` to half
     * of `maxTouchX` when the max still equals `GlitchUtils.MAX_DEFAULT`.
     */
    private fun getDefaultTouchValue(): Float {
        if (glitchHotlineModel!!.maxTouchX == GlitchUtils.MAX_DEFAULT) {
            glitchHotlineModel!!.defaultTouchX = glitchHotlineModel!!.maxTouchX / 2
        }
        return glitchHotlineModel!!.touchCurrent
    }

    /**
     * Scales `touchCurrent` by the ratio of the new default to the old one, keeping its place
     * relative to the default. For example, with a width of 1080 the half width is 540, so the max
     * becomes 540 and the default 270. An old default of 200 with a touch of 100 then gives 100 ×
     * 270 / 200 = 135.
     */
    private fun fillDataDefault(halfWidth: Int) {
        glitchHotlineModel?.let { glitchHotlineModel ->
            val oldDefaultTouchX = glitchHotlineModel.defaultTouchX
            glitchHotlineModel.maxTouchX = halfWidth.toFloat()
            glitchHotlineModel.defaultTouchX = (glitchHotlineModel.maxTouchX / 2)
            glitchHotlineModel.touchCurrent =
                ((glitchHotlineModel.touchCurrent * (glitchHotlineModel.defaultTouchX)) / oldDefaultTouchX)
        }
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(glitchHotlineModel)
    }

    /**
     * Builds a separate instance and initialises it from the given data. Only for an item that is
     * not reloaded from cache, it replaces the last effect, becomes the preview key and plays a
     * preview once the timeline reports success.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val newItem = ItemGlitchHotlineFilter(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            newItem.itemEffectData = it
        }
        newItem.init()
        if (!newItem.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = newItem.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(newItem)
        // The first callback copies the frame range chosen on the timeline into the item and tells
        // the controller, so `onDraw` measures its cycles from the right start frame.
        managerCustomViewItemInTimeLine.addItemEffect(newItem, { startIndexFrame, endIndexFrame ->
            newItem.itemEffectData.startIndexFrame = startIndexFrame
            newItem.itemEffectData.endIndexFrame = endIndexFrame
            controllerVideoEffects.updateIndexFrameForItem(newItem)
        }, {
            if (!newItem.itemEffectData.isReloadFromCache) {
                playPreview(newItem)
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
        initDefault(true)
        glitchHotlineModel?.also { glitchHotlineModel ->
            paint.reset()
            // A larger speed gives a shorter cycle, because the speed is subtracted from the max
            // and `defaultMinSpeed` is added back. The result divides the frame offset below, so
            // it must not be zero.
            val valueSpeed =
                (glitchHotlineModel.max - glitchHotlineModel.speedCurrent + glitchHotlineModel.defaultMinSpeed).toInt()
            // Splits the item's frames into consecutive cycles of `valueSpeed` frames. For
            // example, with start frame 10, `valueSpeed` 8 and frame 27, this gives 17 / 8 = 2.
            // The cycle then runs from frame 26 to 34, and `i` is the position within it.
            val widthFrame = (indexFrame - itemEffectData.startIndexFrame) / valueSpeed
            val startFrameParent = itemEffectData.startIndexFrame + widthFrame * valueSpeed
            val endFrameParent = startFrameParent + valueSpeed
            val i = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                startFrameParent,
                endFrameParent,
                0f,
                (endFrameParent - startFrameParent).toFloat(),
                easingInterpolator
            ).toInt()
            // Intensity runs from 0.04 to 4.1 across each cycle, then restarts at the next cycle.
            val intesity =
                BaseCalculatorAnimation.getValue(i, 0, valueSpeed,
                    0.04f, 4.1f, easingInterpolator)

            // The touch value eases from 1 to `touchCurrent` over the first half of the cycle and
            // back to 1 over the second half, so each cycle peaks in the middle.
            val value = if (i in 0..valueSpeed / 2) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    i,
                    0,
                    valueSpeed / 2,
                    1f,
                    glitchHotlineModel.touchCurrent,
                    easingInterpolator
                )
            } else {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    i,
                    valueSpeed / 2,
                    valueSpeed,
                    glitchHotlineModel.touchCurrent,
                    1f,
                    easingInterpolator
                )
            }

            filter?.setTouch(
                value,
                0f,
                intesity
            )
            gpuImage?.setImage(resource)
            gpuImage?.requestRender()

            // The filtered bitmap is flipped with `GlitchUtils.rotateHorizotal` before it is drawn
            // at the origin of `canvasDraw`.
            canvasDraw.drawBitmap(
                GlitchUtils.rotateHorizotal(gpuImage!!.bitmapWithFilterApplied),
                0f,
                0f,
                paint
            )
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * Only user drags change the model. Preview runs on every progress change, including those set
     * in code by `init` and `onReset`.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            when (seekBar) {
                seekBarTouchX -> {
                    with(glitchHotlineModel!!) {
                        // Zero maps to 1f, as in `initDefault`, instead of to `minTouchX`.
                        touchCurrent = if (progress == 0) {
                            1f
                        } else {
                            AppUtil.percentageToValueInRange(
                                progress,
                                minTouchX,
                                maxTouchX,
                                false
                            )
                        }
                    }
                    txtPercentTouchX?.text = progress.toString()
                }
                seekBarSpeed -> {
                    with(glitchHotlineModel!!) {
                        speedCurrent =
                            AppUtil.percentageToValueInRange(
                                progress,
                                min,
                                max,
                                false
                            )
                    }
                    txtPercentSpeed?.text = progress.toString()
                }
            }
        }
        playPreview(this)
    }

    /**
     * Restores both defaults to the model and moves the seek bars and labels to the matching
     * percentages, then previews the result.
     */
    override fun onReset() {
        super.onReset()
        glitchHotlineModel?.let {
            val percent =
                AppUtil.valueToPercentageInRange(it.defaultTouchX, it.minTouchX, it.maxTouchX)
            txtPercentTouchX?.text = percent.toString()
            seekBarTouchX?.progress = percent
            it.touchCurrent = it.defaultTouchX

            val percentSpeed =
                AppUtil.valueToPercentageInRange(it.defaultSpeed, it.min, it.max)
            txtPercentSpeed?.text = percentSpeed.toString()
            seekBarSpeed?.progress = percentSpeed
            it.speedCurrent = it.defaultSpeed

            playPreview(this)
        }
    }

    /**
     * Starts at 0, so the first `initDefault` call goes ahead whenever half the video width is
     * non-zero.
     */
    private var oldHalfWidth = 0
}
