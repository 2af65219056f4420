/*
 * Applies a GPU glitch filter to each frame bitmap and draws the result onto the editor canvas;
 * subclasses supply the model, filter, layout and tag. init() runs in a fixed order: the GPU ratio
 * size comes first, then initModel(), and only then does gpuImage take whatever filter holds.
 * Next, initDefault() sizes the model's speeds to the video width and the speed seek bar is bound.
 * After that, seek bar moves and onReset() change speedCurrent and replay the preview. onDraw()
 * re-checks the video width each frame and feeds speedCurrent plus an eased time value into the
 * filter; the model is saved as Gson JSON.
 */
package g3.version2.effects.define.videoeffects.glitch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.GlitchCommonTouchEffectModel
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
import jp.co.cyberagent.android.gpuimage.glitchfliter.GPUGlitchImageFilter
import jp.co.cyberagent.android.gpuimage.util.GPURatioUtils

abstract class BaseGlitchBitmapTmpItemEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {


    protected var glitchEffectModel: GlitchCommonTouchEffectModel? = null



    /**
     * Last video width seen by initDefault; starting at 0 means the first call with a nonzero
     * width always rescales the model.
     */
    private var oldWidthView: Float = 0.0f


    protected var gpuImage: GPUImage? = null
    var easingInterpolator: EasingInterpolator? = null
    protected var filter: GPUGlitchImageFilter? = null

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(glitchEffectModel)
    }

    override fun init() {
        super.init()
        // GPURatioUtils holds static width and height, so every glitch effect shares the current
        // video size set here.
        GPURatioUtils.width = Video.widthHeightVideo.width
        GPURatioUtils.height = Video.widthHeightVideo.height
        tag = getTagClass()

        itemEffectData.title = this.getTitleFunction()
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        this.itemEffectData.isDraw = true
        initModel()
        gpuImage = GPUImage(mainEditorActivity)
        // Whatever filter is assigned inside initModel() is what gpuImage renders with, so the
        // subclass must set it there.
        gpuImage?.setFilter(filter)
        initDefault()
        viewAdjust = getViewRoot()
        findId()
        initView()
    }


    private fun findId() {
        // Without a model the seek bar gets no listener and no initial position.
        if (glitchEffectModel == null) return
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)

        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                var progress = progress
                // A progress of 0 is replaced by defaultMinSpeed, so the speed is never computed
                // from zero and the label shows the replaced value.
                if (progress == 0) progress = glitchEffectModel!!.defaultMinSpeed.toInt()
                glitchEffectModel!!.speedCurrent = AppUtil.percentageToValueInRange(
                    progress,
                    glitchEffectModel?.min!!,
                    glitchEffectModel?.max!!, true
                )
                txtPercentSpeed?.text = progress.toString()
                playPreview(this@BaseGlitchBitmapTmpItemEffect)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        // The listener is already attached, so setting progress below can fire onProgressChanged,
        // which recomputes speedCurrent and replays the preview.
        val progress = AppUtil.valueToPercentageInRange(getDefaultValueSeekbarSpeed(),
            glitchEffectModel?.min!!,
            glitchEffectModel?.max!!
        )

        seekBarSpeed?.progress = progress

    }

    var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    open protected fun getDefaultValueSeekbarSpeed(): Float {
        // While max is still GlitchUtils.MAX_DEFAULT, defaultSpeed is reset to half of max; the
        // returned value is speedCurrent either way.
        if (glitchEffectModel!!.max == GlitchUtils.MAX_DEFAULT) {
            glitchEffectModel?.defaultSpeed = glitchEffectModel!!.max / 2
        }

        return glitchEffectModel?.speedCurrent!!
    }

    protected open fun fillDataDefault(width: Float?) {
        if (width == null) return
        if (glitchEffectModel == null) return

        // Rescale the current speed to keep its ratio to the new default speed
        val oldViewWidth = glitchEffectModel?.defaultSpeed
        // max becomes the width and the default becomes half of it; speedCurrent is scaled by new
        // default / old default, e.g. default 540, speed 270, new width 720 gives default 360 and
        // speed 270*360/540 = 180.
        glitchEffectModel?.max = width

        glitchEffectModel?.defaultSpeed = width / 2
        glitchEffectModel?.speedCurrent =
            glitchEffectModel?.speedCurrent!! * glitchEffectModel?.defaultSpeed!! / oldViewWidth!!
    }


    override fun onReset() {
        glitchEffectModel?.let {
            // Restores the default speed, then syncs the label and seek bar to the matching
            // progress before replaying.
            it.speedCurrent = it.defaultSpeed
            val progressCur: Int = AppUtil.valueToPercentageInRange(
                it.speedCurrent,
                glitchEffectModel?.min!!,
                glitchEffectModel?.max!!
            )
            txtPercentSpeed?.text = progressCur.toString()
            seekBarSpeed?.progress = progressCur
            playPreview(this)
        }
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // A fresh instance from the subclass adopts saved data before init(), so init() and the
        // cache check below see that data.
        val item = createNewItem(controllerVideoEffects)
        if (itemEffectData != null)
            item.itemEffectData = itemEffectData
        item.init()
        // Only a newly added item, not one reloaded from cache, removes the last effect and
        // becomes the preview key.
        if (!item.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = item.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(item)
        managerCustomViewItemInTimeLine.addItemEffect(item,
            { startProgress: Int, endProgress: Int ->
                item.itemEffectData.startIndexFrame = startProgress
                item.itemEffectData.endIndexFrame = endProgress
                controllerVideoEffects.updateIndexFrameForItem(item)
            },
            {
                if (!item.itemEffectData.isReloadFromCache)
                    playPreview(item)
                onAddSuccess()
            })
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        // Passing true makes the model rescale whenever the video width has changed since the last
        // check.
        initDefault(true)
        if (glitchEffectModel == null) return
        paint.reset()
        setTime(indexFrame)
        filter?.setTouchX(glitchEffectModel?.speedCurrent!!)
        filter?.setTouch()
        gpuImage?.setImage(resource)
        // gpuImage is created in init(), so drawing before init() fails on this non-null
        // assertion.
        val bmp = GlitchUtils.rotateHorizotal(gpuImage!!.bitmapWithFilterApplied)
        canvasDraw.drawBitmap(bmp, 0f, 0f, paint)
    }

    open fun setTime(frame: Int) {
        // The filter time eases from 0.1 at startIndexFrame to 1.27 at endIndexFrame through the
        // linear easingInterpolator.
        val valueRotate = BaseCalculatorAnimation.getValueByRangeFrame(
            frame,
            itemEffectData.startIndexFrame,
            itemEffectData.endIndexFrame,
            0.1f, 1.27f, easingInterpolator
        )
        filter?.setTime(valueRotate)
    }

    /**
     * Same as the overload above, but with the frame range and end values given by the caller.
     */
    open fun setTime(frame: Int, startFrame: Int, endFrame: Int, startRotate: Float, endRotate: Float) {
        val valueRotate = BaseCalculatorAnimation.getValueByRangeFrame(
            frame,
            startFrame,
            endFrame,
            startRotate, endRotate, easingInterpolator
        )

        filter?.setTime(valueRotate)
    }

    protected open fun initDefault(isDraw: Boolean = false) {
        val width = Video.widthHeightVideo.width.toFloat()
        if (oldWidthView != width) {
            oldWidthView = width
            // When the model is missing it is built and filled here; if isDraw is also true, the
            // second fill finds old and new defaults both equal to width / 2, so speedCurrent is
            // multiplied by 1.
            if (glitchEffectModel == null) {
                initDataModel()
                fillDataDefault(width)
            }
            if (isDraw) {
                fillDataDefault(width)
            }

        }
    }

    /**
     * Must set glitchEffectModel and filter, since init() uses both right after this call.
     */
    abstract fun initModel()

    open protected fun initView() {

    }

    abstract fun getTagClass(): String
    abstract fun initDataModel()
    abstract fun getViewRoot(): View?
    abstract fun createNewItem(controllerVideoEffects: ControllerEffects): BaseItemEffect
    abstract fun getTitleFunction(): String
}
