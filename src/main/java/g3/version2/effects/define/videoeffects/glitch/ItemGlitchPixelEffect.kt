/*
 * Implements a pixel-glitch video effect whose model holds an alpha value and a speed value that
 * drive a G3GPUImagePixel filter. initModel or initDataModel must supply glitchEffectModel before
 * initView, onReset or the speed and alpha getters run, since they dereference it with !!. The
 * alpha seekbar writes alphaCurrent and replays the preview. onDraw then pushes alphaCurrent and
 * an animated touch X into the filter, renders the frame through gpuImage and draws the result
 * passed through GlitchUtils.rotateHorizotal.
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
import g3.version2.effects.define.videoeffects.basic.model.GlitchPixelEffectModel
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImagePixel

class ItemGlitchPixelEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseGlitchBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {

    private var txtPercentAlpha: TextView? = null
    private var seekBarAlpha: SeekBar? = null

    override fun initModel() {
        // Saved JSON is parsed only when non-empty; otherwise glitchEffectModel keeps whatever
        // value it already had.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            glitchEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem
                , GlitchPixelEffectModel::class.java
            ) as GlitchPixelEffectModel
        }

        // The filter is sized to the current video dimensions, so it is rebuilt on every initModel
        // call.
        filter = G3GPUImagePixel(Video.widthHeightVideo.width, Video.widthHeightVideo.height)
    }

    override fun initView() {
        seekBarAlpha = viewAdjust?.findViewById(R.id.seekBarAlpha)
        txtPercentAlpha = viewAdjust?.findViewById(R.id.txtPercentAlpha)
        seekBarAlpha?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // The raw progress is mapped into minAlpha..maxAlpha for the model, while the label
            // shows the unmapped progress number.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                (glitchEffectModel!! as GlitchPixelEffectModel).alphaCurrent =
                    AppUtil.percentageToValueInRange(
                        progress,
                        (glitchEffectModel!! as GlitchPixelEffectModel).minAlpha,
                        (glitchEffectModel!! as GlitchPixelEffectModel).maxAlpha,
                        true
                    )
                if (txtPercentAlpha != null) {
                    txtPercentAlpha!!.text = "" + progress
                }
                playPreview(this@ItemGlitchPixelEffect)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                playPreview(this@ItemGlitchPixelEffect)
            }
        })
        // The starting position comes from alphaCurrent, converted back to a percentage of the
        // alpha range.
        val progressAlpha =
            AppUtil.valueToPercentageInRange(
                defaultValueSeekbarAlpha,
                (glitchEffectModel!! as GlitchPixelEffectModel).minAlpha,
                (glitchEffectModel!! as GlitchPixelEffectModel).maxAlpha
            )
        seekBarAlpha?.progress = progressAlpha
    }

    override fun getViewRoot(): View {
        return View.inflate(mainEditorActivity, R.layout.glitch_pixel_effect_layout, null)
    }

    override fun getTitleFunction(): String {
            return mainEditorActivity.getString(R.string.glitch_pixel_effect)
        }

    private val defaultValueSeekbarAlpha: Float
        private get() {
            // When maxAlpha is exactly 1f, defaultAlpha becomes 0.2, which is the value onReset
            // restores; the getter itself always returns alphaCurrent.
            if ((glitchEffectModel!! as GlitchPixelEffectModel).maxAlpha == 1f) {
                ((glitchEffectModel!! as GlitchPixelEffectModel).maxAlpha / 5f).also {
                    (glitchEffectModel!! as GlitchPixelEffectModel).defaultAlpha = it
                }

            }
            return (glitchEffectModel!! as GlitchPixelEffectModel).alphaCurrent
        }

    /**
     * The new instance is bound to the controller passed in, not to this item's controller.
     */
    override fun createNewItem(controllerVideoEffects: ControllerEffects): BaseItemEffect {
        return ItemGlitchPixelEffect(mainEditorActivity, controllerVideoEffects)
    }

    override fun fillDataDefault(heightView: Float?) {
        if (heightView != null) {
            if (glitchEffectModel != null) {
                // The old defaultSpeed must be read before it is overwritten, because it is the
                // divisor that rescales speedCurrent. Example: heightView 500 gives a new
                // defaultSpeed of 500/10*0.1 = 5; with an old defaultSpeed of 2 and speedCurrent
                // 4, speedCurrent becomes 4*5/2 = 10.
                val defaultMax = (glitchEffectModel!! as GlitchPixelEffectModel).defaultSpeed;
                (glitchEffectModel!! as GlitchPixelEffectModel).max = heightView
                (heightView / 10 * 0.1f).also { (glitchEffectModel!! as GlitchPixelEffectModel).defaultSpeed = it }
                (glitchEffectModel!! as GlitchPixelEffectModel).speedCurrent =
                    (glitchEffectModel!! as GlitchPixelEffectModel).speedCurrent * (heightView / 10 * 0.1f) / defaultMax
            }
        }
    }

    protected override fun getDefaultValueSeekbarSpeed(): Float {
            // Only while max still equals GlitchUtils.MAX_DEFAULT is defaultSpeed recomputed as
            // max/100; speedCurrent is returned in every case.
            if (glitchEffectModel!!.max == GlitchUtils.MAX_DEFAULT) {
                (glitchEffectModel!!.max / 10 * 0.1f).also {
                    glitchEffectModel!!.defaultSpeed = it
                }
            }
            return glitchEffectModel!!.speedCurrent
        }

    override fun onReset() {
        (glitchEffectModel!! as GlitchPixelEffectModel).alphaCurrent =
            (glitchEffectModel!! as GlitchPixelEffectModel).defaultAlpha
        // Setting the seekbar progress fires its listener when the value changes, so alphaCurrent
        // is recomputed from this rounded percentage and a preview is played.
        val w = AppUtil.valueToPercentageInRange(
            (glitchEffectModel!! as GlitchPixelEffectModel).alphaCurrent,
            (glitchEffectModel!! as GlitchPixelEffectModel).minAlpha,
            (glitchEffectModel!! as GlitchPixelEffectModel).maxAlpha
        )
        txtPercentAlpha?.text = "" + w
        seekBarAlpha?.progress = w
        super.onReset()
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // initDefault runs before the null check, so it can supply a model for a frame drawn
        // before any setup.
        initDefault(true)
        if (glitchEffectModel == null) return
        val speedCurrent = glitchEffectModel!!.speedCurrent
        (filter as G3GPUImagePixel?)!!.changeAlpha((glitchEffectModel!! as GlitchPixelEffectModel).alphaCurrent)
        // The touch position is animated over consecutive 5-frame ranges starting at the item's first frame
        val TIME_RANGE_GLITCH = 5
        // Frames are grouped into 5-frame windows counted from the item's start. Example: start 10
        // and frame 23 give window 2, whose first frame is 20, so frames 20–25 sweep touch X from
        // speedCurrent-10 to speedCurrent+10, and the sweep restarts with each new window.
        val currentRangeCenter =
            (indexFrame - itemEffectData.startIndexFrame) / TIME_RANGE_GLITCH
        val realMinRangeCenter =
            itemEffectData.startIndexFrame + currentRangeCenter * TIME_RANGE_GLITCH
        paint.reset()
        // The filter time is set from the same frame index before the touch values change.
        setTime(indexFrame)
        val currentTouchX = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame, realMinRangeCenter, realMinRangeCenter + TIME_RANGE_GLITCH,
            speedCurrent - 10, speedCurrent + 10, easingInterpolator
        )
        filter?.setTouchX(currentTouchX)
        filter?.setTouch()
        // The source bitmap is filtered by gpuImage and drawn at the origin of canvasDraw only.
        gpuImage?.setImage(resource)
        canvasDraw.drawBitmap(
            GlitchUtils.rotateHorizotal(gpuImage!!.getBitmapWithFilterApplied()),
            0f,
            0f,
            paint
        )
    }

    override fun initDataModel() {
        // This creates a fresh model with its class defaults, used when no saved JSON exists.
        this.glitchEffectModel = GlitchPixelEffectModel()
    }

    override fun getTagClass(): String {
        return "ItemGlitchPixelEffect"
    }
}
