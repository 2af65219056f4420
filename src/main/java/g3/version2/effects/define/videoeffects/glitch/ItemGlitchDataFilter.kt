/*
 * Applies a glitch filter to video frames through GPUImage, driven by a GlitchDataFilterModel that
 * holds two speeds, each with a min, max, default and current value. initModel restores the model
 * from the item's stored JSON when there is any and builds the filter at the video's size;
 * iniDefault creates a fresh model when none was restored. iniDefault also rescales defaults when
 * the video height changes and copies slider positions into the model. initView and
 * initSeekbarSpeed wire two sliders that map percentages onto those ranges. onDraw rebuilds the
 * touch parameters each frame and draws the filtered bitmap.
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
import g3.version2.effects.define.videoeffects.basic.model.GlitchCommonTouchEffectModel
import g3.version2.effects.define.videoeffects.basic.model.GlitchDataFilterModel
import g3.version2.saveproject.ManagerData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import java.util.Random

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageDataFilter
import jp.co.cyberagent.android.gpuimage.glitchfliter.GPUGlitchImageFilter

class ItemGlitchDataFilter(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseGlitchBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {
    /**
     * Second slider, for speedCurrent1; the main speed slider is the inherited seekBarSpeed.
     */
    private var seekbarSpeed1: SeekBar? = null
    private var txtPercentSpeed1: TextView? = null

    /**
     * Video height seen by the last iniDefault pass, starting at 0 so the first call with a
     * non-zero height does its work; later calls skip everything until the height changes.
     */
    private var oldHeightView: Float = 0.toFloat()

    /**
     * An empty JSON string leaves glitchEffectModel untouched, so iniDefault later creates a
     * default model; the filter is rebuilt either way.
     */
    override fun initModel() {
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val jsonObjectDataOfItem = itemEffectData.jsonObjectDataOfItem
            glitchEffectModel = ManagerData.buildGson()
                .fromJson(jsonObjectDataOfItem, GlitchDataFilterModel::class.java) as GlitchCommonTouchEffectModel

        }
        filter = G3GPUImageDataFilter(Video.widthHeightVideo.width, Video.widthHeightVideo.height)

    }

    override fun getViewRoot(): View {
        return View.inflate(mainEditorActivity, R.layout.glitch_data_filter_layout, null)!!
    }

    /**
     * iniDefault must run before the progress is computed, because the glitchEffectModel!! reads
     * below fail on a null model.
     */
    override fun initView() {
        super.initView()
        iniDefault(false)
        val progress = AppUtil.valueToPercentageInRange(
            getDefaultValueSeekbarSpeed(),
            glitchEffectModel!!.min,
            glitchEffectModel!!.max
        )
        if(seekBarSpeed != null){
            seekBarSpeed!!.progress = progress
        }
        initSeekbarSpeed()
    }

    /**
     * Everything here is gated on a height change. A missing model is created and filled from the
     * current height. Draw calls also rescale an existing model to the new height. The current
     * slider positions, if the sliders exist, then overwrite both speed values.
     */
    private fun iniDefault(isFromDraw: Boolean) {
        val heightView = Video.widthHeightVideo.height.toFloat()
        if (heightView != oldHeightView) {
            oldHeightView = heightView
            if (glitchEffectModel == null) {
                this.initDataModel()
                fillDataDefault(heightView)
            }
            if (isFromDraw) {
                fillDataDefault(heightView)
            }
            if (seekBarSpeed != null) {
                glitchEffectModel!!.speedCurrent = AppUtil.percentageToValueInRange(
                    seekBarSpeed!!.progress,
                    glitchEffectModel!!.min,
                    glitchEffectModel!!.max,
                    true
                )
            }
            if (seekbarSpeed1 != null) {
                (glitchEffectModel!! as GlitchDataFilterModel).speedCurrent1 = AppUtil.percentageToValueInRange(
                    seekbarSpeed1!!.progress,
                    (glitchEffectModel!! as GlitchDataFilterModel).minSpeed1,
                    (glitchEffectModel!! as GlitchDataFilterModel).maxSpeed1,
                    true
                )
            }
        }
    }

    /**
     * Only models of the data-filter type get the second slider; the views are looked up in
     * viewAdjust, so a null viewAdjust leaves both fields null and the later calls do nothing.
     */
    private fun initSeekbarSpeed() {
        if (glitchEffectModel is GlitchDataFilterModel) {
            seekbarSpeed1 = viewAdjust?.findViewById(R.id.seekBarSpeed1)
            txtPercentSpeed1 = viewAdjust?.findViewById(R.id.txtPercentSpeed1)
            // The listener is attached before progress is set below; that assignment only updates
            // the percentage text, while changes by the user write speedCurrent1 back from the
            // percentage and start a preview.
            seekbarSpeed1?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (!fromUser) {
                        txtPercentSpeed1?.text = progress.toString()
                        return
                    }
                    (glitchEffectModel!! as GlitchDataFilterModel).speedCurrent1 = AppUtil.percentageToValueInRange(
                        progress,
                        (glitchEffectModel!! as GlitchDataFilterModel).minSpeed1,
                        (glitchEffectModel!! as GlitchDataFilterModel).maxSpeed1,
                        true
                    )
                    txtPercentSpeed1?.text = progress.toString()
                    playPreview(this@ItemGlitchDataFilter)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })

            val progress = AppUtil.valueToPercentageInRange(
                getDefaultSpeed1(),
                (glitchEffectModel!! as GlitchDataFilterModel).minSpeed1,
                (glitchEffectModel!! as GlitchDataFilterModel).maxSpeed1
            )
            seekbarSpeed1?.progress = progress
        }

    }

    /**
     * speed1 is restored to its default before the inherited reset runs, which handles the main
     * speed.
     */
    override fun onReset() {
        (glitchEffectModel!! as GlitchDataFilterModel).speedCurrent1 =
            (glitchEffectModel!! as GlitchDataFilterModel).defaultSpeed1
        val percent = AppUtil.valueToPercentageInRange(
            (glitchEffectModel!! as GlitchDataFilterModel).speedCurrent1,
            (glitchEffectModel!! as GlitchDataFilterModel).minSpeed1,
            (glitchEffectModel!! as GlitchDataFilterModel).maxSpeed1
        )
        txtPercentSpeed1?.text = percent.toString()
        // Setting progress moves the speed1 slider without recomputing speedCurrent1, so it keeps
        // the default value when super.onReset() runs.
        seekbarSpeed1?.progress = percent
        super.onReset()
    }

    override fun getTitleFunction(): String {
        return mainEditorActivity.getString(R.string.basic_glitch_Data_Filter)
    }

    override fun createNewItem(controllerVideoEffects: ControllerEffects): BaseItemEffect {
        return ItemGlitchDataFilter(mainEditorActivity, controllerVideoEffects)
    }

    /**
     * When max still equals GlitchUtils.MAX_DEFAULT, defaultSpeed becomes max/100. For example, a
     * max of 1000 gives 1000 / 10 * 0.1 = 10. The value returned is the current speed, which the
     * slider shows.
     */
    override fun getDefaultValueSeekbarSpeed(): Float {
        if (glitchEffectModel!!.max == GlitchUtils.MAX_DEFAULT) {
            glitchEffectModel!!.defaultSpeed = glitchEffectModel!!.max / 10 * 0.1f
        }
        return glitchEffectModel!!.speedCurrent
    }

    /**
     * A maxSpeed1 of 1 sets defaultSpeed1 to 0.5; the current speed1 is returned for the slider.
     */
    private fun getDefaultSpeed1(): Float {
        if ((glitchEffectModel!! as GlitchDataFilterModel).maxSpeed1 == 1f) {
            (glitchEffectModel!! as GlitchDataFilterModel).defaultSpeed1 =
                (glitchEffectModel!! as GlitchDataFilterModel).maxSpeed1 / 2
        }
        return (glitchEffectModel!! as GlitchDataFilterModel).speedCurrent1
    }

    /**
     * max follows the video height, and defaultSpeed is height/100. speedCurrent is scaled by new
     * default over old default, so it keeps its position relative to the default. For example,
     * moving from height 720 (default 7.2) to 1080 (default 10.8) turns 14.4 into 14.4 * 10.8 /
     * 7.2 = 21.6. speed1 is rescaled the same way against maxSpeed1/2.
     */
    override fun fillDataDefault(heightView: Float?) {
        if (heightView != null) {
            if (glitchEffectModel != null) {
                val oldDefaultSpeed = (glitchEffectModel!! as GlitchDataFilterModel).defaultSpeed
                (glitchEffectModel!! as GlitchDataFilterModel).max = heightView
                (glitchEffectModel!! as GlitchDataFilterModel).defaultSpeed =
                    heightView / 10 * 0.1f
                (glitchEffectModel!! as GlitchDataFilterModel).speedCurrent =
                    (glitchEffectModel!! as GlitchDataFilterModel).speedCurrent * (glitchEffectModel!! as GlitchDataFilterModel).defaultSpeed / oldDefaultSpeed

                // speedCurrent1
                val oldDefaultSpeed1 = (glitchEffectModel!! as GlitchDataFilterModel).defaultSpeed1
                (glitchEffectModel!! as GlitchDataFilterModel).defaultSpeed1 =
                    (glitchEffectModel!! as GlitchDataFilterModel).maxSpeed1 / 2
                (glitchEffectModel!! as GlitchDataFilterModel).speedCurrent1 =
                    (glitchEffectModel!! as GlitchDataFilterModel).speedCurrent1 * (glitchEffectModel!! as GlitchDataFilterModel).defaultSpeed1 / oldDefaultSpeed1
            }
        }
    }

    /**
     * The model is refreshed before the filter parameters are read, so a height change is applied
     * on the same frame.
     */
    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        iniDefault(true)
        paint.reset()
        super.setTime(indexFrame)
        if (glitchEffectModel != null) {
            // A new Random each frame gives a touch X from 0 to 999, so the glitch's horizontal
            // position changes between frames, while the vertical position comes from the main
            // speed.
            val rndX = Random().nextInt(1000)
            val speed1 = (glitchEffectModel!! as GlitchDataFilterModel).speedCurrent1
            (filter as G3GPUImageDataFilter).changeSpeed(speed1)
            filter?.setTouchY(glitchEffectModel!!.speedCurrent)
            filter?.setTouchX(rndX.toFloat())
            // setTouch is called after both coordinates are set, so it receives this frame's X and
            // Y.
            filter?.setTouch()
            gpuImage?.setImage(resource)
            // The filtered result is flipped with GlitchUtils.rotateHorizotal and drawn at the
            // origin of canvasDraw; canvasEffect is not used.
            val bitmap: Bitmap = gpuImage!!.getBitmapWithFilterApplied()
            canvasDraw.drawBitmap(GlitchUtils.rotateHorizotal(bitmap), 0f, 0f, paint)
        }
    }

    /**
     * Builds a model with the model class's own defaults; iniDefault calls this only when nothing
     * was restored from JSON.
     */
    override fun initDataModel() {
        this.glitchEffectModel = GlitchDataFilterModel()
    }


    /**
     * Fixed tag string returned for this effect class, independent of the runtime class name.
     */
    override fun getTagClass(): String {
        return "ItemGlitchDataFilter"
    }
}
