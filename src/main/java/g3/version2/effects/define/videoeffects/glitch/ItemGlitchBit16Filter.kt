/*
 * Renders each video frame through a G3GPUImageBit16Filter whose touch X value is animated over
 * time, and binds three seek bars to the effect's settings. init builds the GPU objects and
 * restores a saved GlitchBit16Model from the item's JSON when there is one. It then calls
 * initDefault so the model exists before the seek bars are read from it. onDraw calls initDefault
 * again, so a change in video width rescales the X values, then derives a cycle length from the
 * speed and eases the touch value between 10 and randomCurrentX. Seek bar drags write into the
 * same model, which makeJsonObjectDataOfItem serializes for saving.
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
import g3.version2.effects.define.videoeffects.glitch.model.GlitchBit16Model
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
import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageBit16Filter

class ItemGlitchBit16Filter(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    private var seekBarTouchX: SeekBar? = null
    private var txtPercentTouchX: TextView? = null
    private var txtPercentTouchY: TextView? = null
    private var txtPercentSpeed: TextView? = null

    private var seekBarTouchY: SeekBar? = null
    private var seekBarSpeed: SeekBar? = null

    /**
     * Holds all settings. It is null until init loads it from JSON or initDefault creates it, and
     * most methods use !!, so init must run first.
     */
    private var glitchBit16Model: GlitchBit16Model? = null
    /**
     * Last half width that initDefault acted on. Starting at 0 makes the first call proceed for
     * any video at least 2 pixels wide.
     */
    private var oldHalfWidth: Int = 0
    var gpuImage: GPUImage? = null
    /**
     * Sized from the video dimensions at init time only.
     */
    var filter: G3GPUImageBit16Filter? = null
    var easingInterpolator: EasingInterpolator? = null


    override fun init() {
        tag = "ItemGlitchBit16Filter"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_glitch_Bit16_Filter)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        gpuImage = GPUImage(mainEditorActivity)
        filter =
            G3GPUImageBit16Filter(
                Video.widthHeightVideo.width,
                Video.widthHeightVideo.height
            )

        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_glitch_bit_16_filter, null)
        // An empty JSON string means a new item, so the model stays null here and initDefault
        // builds the defaults.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            glitchBit16Model = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem,
                GlitchBit16Model::class.java
            ) as GlitchBit16Model
        }


        // The seek bar fields are still null at this point, so this call only creates the model. A
        // model loaded from JSON keeps its saved ranges, because the refill on a width change runs
        // only when called from onDraw.
        initDefault()

        seekBarTouchX = viewAdjust?.findViewById(R.id.seekBarTouchX)
        seekBarTouchX?.setOnSeekBarChangeListener(this)
        // If the video width is 0 or 1, halfWidth equals the initial oldHalfWidth of 0 and the
        // model stays null, so this whole block is skipped.
        glitchBit16Model?.let {
            val currentPercentX = AppUtil.valueToPercentageInRange(
                getDefaultRandomX(),
                it.minRandomX,
                it.maxRandomX
            ).toInt()
            // The X listener is already attached, but onProgressChanged ignores changes that are
            // not fromUser, so this programmatic set does not write back into the model.
            seekBarTouchX?.progress = currentPercentX
            txtPercentTouchX = viewAdjust?.findViewById(R.id.txtPercentTouchX)
            txtPercentTouchX?.text = currentPercentX.toString()

            seekBarTouchY = viewAdjust?.findViewById(R.id.seekBarTouchY)
            seekBarTouchY?.setOnSeekBarChangeListener(this)
            val currentPercentY = AppUtil.valueToPercentageInRange(
                getDefaultRandomY(),
                it.minRandomY,
                it.maxRandomY
            )
            seekBarTouchY?.progress = currentPercentY
            txtPercentTouchY = viewAdjust?.findViewById(R.id.txtPercentTouchY)
            txtPercentTouchY?.text = currentPercentY.toString()

            seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
            txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
            val currentSpeedPercent = AppUtil.valueToPercentageInRange(
                getDefaultSpeed(),
                it.min.toFloat(),
                it.max
            )
            txtPercentSpeed?.text = currentSpeedPercent.toString()
            seekBarSpeed?.progress = currentSpeedPercent
            // For a new item the current speed starts at the default, which getDefaultSpeed may
            // just have set to max / 6, e.g. 10 when max is 60.
            if (itemEffectData.jsonObjectDataOfItem.isEmpty()) {
                it.speedCurrent = it.defaultSpeed
            }

            seekBarSpeed?.setOnSeekBarChangeListener(this)

        }

    }

    /**
     * Does work only when half the video width differs from the last call, so the per-frame calls
     * from onDraw return immediately while the size is unchanged.
     */
    private fun initDefault(isFromDraw: Boolean = false) {
        val halfWidth = Video.widthHeightVideo.width / 2
        if (halfWidth != oldHalfWidth) {
            oldHalfWidth = halfWidth
            if (glitchBit16Model == null) {
                glitchBit16Model = GlitchBit16Model()
                fillDataDefault(halfWidth)
            }
            // From onDraw, an existing model's X range is rescaled to the new width.
            if (isFromDraw) {
                fillDataDefault(halfWidth)
            }
            // These reads only take effect on later calls from onDraw, once init has found the
            // bars. The slider positions then overwrite the current values that were just
            // rescaled.
            if (seekBarSpeed != null) {
                glitchBit16Model!!.speedCurrent =
                    AppUtil.percentageToValueInRange(seekBarSpeed!!.progress,glitchBit16Model!!.min,glitchBit16Model!!.max, true)
            }
            if (seekBarTouchX != null) {
                // Progress 0 maps straight to minRandomX instead of going through
                // percentageToValueInRange, matching onProgressChanged.
                if (seekBarTouchX!!.progress == 0) {
                    glitchBit16Model!!.randomCurrentX = glitchBit16Model!!.minRandomX
                } else {
                    glitchBit16Model!!.randomCurrentX = AppUtil.percentageToValueInRange(
                        seekBarTouchX!!.progress,
                        glitchBit16Model!!.minRandomX,
                        glitchBit16Model!!.maxRandomX, false
                    )
                }

            }
            if (seekBarTouchY != null) {
                glitchBit16Model!!.randomCurrentY =
                    AppUtil.percentageToValueInRange(seekBarTouchY!!.progress,
                        glitchBit16Model!!.minRandomY,glitchBit16Model!!.maxRandomY, false)
            }
        }

    }

    private fun getDefaultRandomX(): Float {
        // The default becomes a quarter of the range only while maxRandomX still equals
        // GlitchUtils.MAX_DEFAULT. The caller receives the current value, not the default.
        if (glitchBit16Model!!.maxRandomX == GlitchUtils.MAX_DEFAULT) {
            glitchBit16Model!!.defaultRandomX = glitchBit16Model!!.maxRandomX / 4
        }
        return glitchBit16Model!!.randomCurrentX
    }
    private fun getDefaultRandomY(): Float {
        return glitchBit16Model!!.randomCurrentY
    }
    private fun getDefaultSpeed(): Float {
        // With a max of 60 the default speed becomes 10.
        if (glitchBit16Model!!.max == 60f) {
            glitchBit16Model!!.defaultSpeed = glitchBit16Model!!.max / 6
        }
        return glitchBit16Model!!.speedCurrent
    }


    /**
     * Sets the X maximum to half the width and the default to a quarter of that, then scales the
     * current X by the same ratio the default moved. Example: old default 100, current 50, new
     * halfWidth 540 gives max 540, default 135 and current 50 * 135 / 100 = 67.5.
     */
    private fun fillDataDefault(halfWidth: Int) {
        if (glitchBit16Model != null) {
            val oldDefaultMaxX = glitchBit16Model!!.defaultRandomX
            glitchBit16Model!!.maxRandomX = halfWidth.toFloat()
            glitchBit16Model!!.defaultRandomX = glitchBit16Model!!.maxRandomX / 4
            glitchBit16Model!!.randomCurrentX =
                (glitchBit16Model!!.randomCurrentX * glitchBit16Model!!.defaultRandomX) / oldDefaultMaxX
        }
    }

    /**
     * Builds a separate instance, adopts the passed data when reloading, and inits it before
     * registering it with the controller and the timeline.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {

        val itemGlitchBit16Filter =
            ItemGlitchBit16Filter(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemGlitchBit16Filter.itemEffectData = itemEffectData
        }
        itemGlitchBit16Filter.init()
        // Only a fresh add replaces the previous preview item and becomes the preview key. Cache
        // reloads also skip preview playback below.
        if (!itemGlitchBit16Filter.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemGlitchBit16Filter.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemGlitchBit16Filter)

        // The first callback keeps the stored frame range in sync with the timeline, and the
        // second runs once the item has been added.
        managerCustomViewItemInTimeLine.addItemEffect(itemGlitchBit16Filter, { start: Int, end: Int ->
            itemGlitchBit16Filter.itemEffectData.startIndexFrame = start
            itemGlitchBit16Filter.itemEffectData.endIndexFrame = end
            controllerVideoEffects.updateIndexFrameForItem(
                itemGlitchBit16Filter
            )


        }, {
            if (!itemGlitchBit16Filter.itemEffectData.isReloadFromCache) {
                playPreview(itemGlitchBit16Filter)
            }
            onAddSuccess()
        })

    }

    /**
     * Gson writes a null model as the text "null".
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(glitchBit16Model)
    }


    override fun onDraw(
        resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint
    ) {
        initDefault(true)
        glitchBit16Model?.run {
            paint.reset()

            // Cycle length in frames, so a larger speedCurrent gives a shorter cycle. It must stay
            // positive, because a value of 0 throws ArithmeticException in the division below.
            val speed = (max - speedCurrent + defaultMinSpeed).toInt()
            // Counts whole cycles since the item start to find the cycle containing indexFrame.
            // Example: start 100, speed 20, frame 147 gives indexBegin 2, indexStart 140 and
            // indexEnd 160.
            val indexBegin = (indexFrame - itemEffectData.startIndexFrame) / speed
            val indexStart = itemEffectData.startIndexFrame + indexBegin * speed
            val indexEnd = indexStart + speed
            // Position inside the current cycle, running from 0 to speed with linear easing; in
            // the example above, frame 147 gives 7.
            val indexValueCurrent = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                indexStart,
                indexEnd,
                0f,
                (indexEnd - indexStart).toFloat(),
                easingInterpolator
            ).toInt()

            //THIS PART CODE GET VALUE TOUCH XDELTA BASE ON INDEX CURRENT DRAW.
            val valueTOUCHX: Float = if ((indexValueCurrent) in 0..(speed / 4)) {
                // Each quarter of the cycle moves 10 toward randomCurrentX or back, rising,
                // falling, rising, falling. The ranges share their edges, so the first matching
                // branch wins. With speed 20 the boundaries are 5, 10 and 15, and position 7 falls
                // in the second branch, two fifths of the way from randomCurrentX back to 10.
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexValueCurrent,
                    0,
                    speed / 4,
                    10f,
                    randomCurrentX,
                    easingInterpolator
                )
            } else if ((indexValueCurrent in (speed / 4)..(speed / 2))) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexValueCurrent,
                    speed / 4,
                    speed / 2,
                    randomCurrentX,
                    10f,
                    easingInterpolator
                )
            } else if ((indexValueCurrent in (speed / 2)..(speed * 0.75).toInt())) {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexValueCurrent,
                    speed / 2,
                    (speed * 0.75).toInt(),
                    10f,
                    randomCurrentX,
                    easingInterpolator
                )
            } else {
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexValueCurrent,
                    (speed * 0.75).toInt(),
                    speed,
                    randomCurrentX,
                    10f,
                    easingInterpolator
                )
            }

            // The second touch coordinate is fixed at 1f.
            filter?.setTouch(valueTOUCHX, 1f)

            // The image and filter must be set before requestRender so that the filtered bitmap
            // read below reflects this frame.
            gpuImage?.setImage(resource)
            gpuImage?.setFilter(filter)
            gpuImage?.requestRender()

            // gpuImage is created in init, so onDraw requires init first. The filtered bitmap is
            // passed through GlitchUtils.rotateHorizotal and drawn at the origin.
            canvasDraw.drawBitmap(
                GlitchUtils.rotateHorizotal(gpuImage!!.bitmapWithFilterApplied), 0f, 0f,
                paint
            )

        }

    }


    /**
     * Only drags by the user are handled, so the programmatic progress sets in init and onReset do
     * not re-enter here. Each branch updates the model and its label, then replays the preview.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            when (seekBar) {
                seekBarTouchX -> {
                    if (progress == 0) {
                        glitchBit16Model!!.randomCurrentX = glitchBit16Model!!.minRandomX
                    } else {
                        glitchBit16Model!!.randomCurrentX = AppUtil.percentageToValueInRange(
                            progress,
                            glitchBit16Model!!.minRandomX,
                            glitchBit16Model!!.maxRandomX, false
                        )
                    }
                    txtPercentTouchX?.text = progress.toString()
                    playPreview(this)
                }
                seekBarTouchY -> {
                        glitchBit16Model!!.randomCurrentY = AppUtil.percentageToValueInRange(
                            progress,
                            glitchBit16Model!!.minRandomY,
                            glitchBit16Model!!.maxRandomY, false
                        )
                    txtPercentTouchY?.text = progress.toString()
                    playPreview(this)
                }
                seekBarSpeed -> {
                    glitchBit16Model!!.speedCurrent =
                        AppUtil.percentageToValueInRange(progress, glitchBit16Model!!.min, glitchBit16Model!!.max,
                            true)
                    txtPercentSpeed?.text = progress.toString()
                    playPreview(this)
                }

            }

        }


    }

    /**
     * Restores every current value to its default and moves each bar to the matching percentage.
     * Because those progress sets are not fromUser, the model is written directly here.
     */
    override fun onReset() {
        super.onReset()
        glitchBit16Model?.let {
            var currentPercentX = AppUtil.valueToPercentageInRange(
                it.defaultRandomX,
                it.minRandomX, it.maxRandomX
            ).toInt()
            txtPercentTouchX?.text = currentPercentX.toString()
            seekBarTouchX?.progress = currentPercentX
            it.randomCurrentX = it.defaultRandomX

            currentPercentX = AppUtil.valueToPercentageInRange(
                it.defaultRandomY,
                it.minRandomY, it.maxRandomY
            ).toInt()
            txtPercentTouchY?.text = currentPercentX.toString()
            seekBarTouchY?.progress = currentPercentX
            it.randomCurrentY = it.defaultRandomY

            // currentPercentX is reused for the Y and speed percentages.
            currentPercentX = AppUtil.valueToPercentageInRange(
                it.defaultSpeed.toFloat(), it.min.toFloat(),
                it.max
            ).toInt()
            txtPercentSpeed?.text = currentPercentX.toString()
            seekBarSpeed?.progress = currentPercentX
            it.speedCurrent = it.defaultSpeed
            playPreview(this)

        }
    }

    /**
     * The interface requires this, but touch start and stop need no handling.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }
}
