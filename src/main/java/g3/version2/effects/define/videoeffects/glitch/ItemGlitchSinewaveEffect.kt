/*
 * Applies a sine-wave glitch to video frames through a GPU filter and binds the filter's settings
 * to an adjustment panel. The settings live in a GlitchSinewaveEffectModel, which is either
 * restored from the item's saved JSON or created fresh. The panel's two seek bars and its
 * direction radio group write into that model and ask for a preview. onDraw copies the model into
 * the filter on every frame before rendering. The shared model and filter fields are cast on both
 * paths, so initModel must run before onDraw, and initView wires the panel only when a model
 * exists.
 */
package g3.version2.effects.define.videoeffects.glitch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.GlitchCommonTouchEffectModel
import g3.version2.effects.define.videoeffects.basic.model.GlitchSinewaveEffectModel
import g3.version2.saveproject.ManagerData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil
import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageSinwave

class ItemGlitchSinewaveEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseGlitchBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {
    /**
     * The panel views are looked up in viewAdjust during initView, so they stay null until the
     * panel is built, and every access uses a safe call.
     */
    private var rdDirection: RadioGroup? = null
    private var rdVertical: RadioButton? = null
    private var rdHorizontal: RadioButton? = null
    private var seekBarHorizontalSpread: SeekBar? = null
    private var seekBarVerticalSpread: SeekBar? = null
    private var txtPercentVerticalSpread: TextView? = null
    private var txtPercentHorizontalSpread: TextView? = null
    override fun initModel() {
        // A non-empty saved JSON string restores the earlier settings. An empty one leaves the
        // model as it was already set, for example by initDataModel.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            glitchEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem,
                GlitchSinewaveEffectModel::class.java
            ) as GlitchSinewaveEffectModel
        }
        // The filter is rebuilt on every call and sized from the current video's width and height.
        // Values set on an earlier filter do not carry over, and onDraw pushes them in again.
        filter = G3GPUImageSinwave(
            Video.widthHeightVideo.width,
            Video.widthHeightVideo.height
        )
    }

    override fun getViewRoot(): View {
        return View.inflate(
            mainEditorActivity,
            R.layout.glitch_sinewave_effect_layout,
            null
        )
    }

    override fun getTitleFunction(): String {
        return mainEditorActivity.getString(R.string.glitch_sinewave_effect)
    }

    /**
     * Produces a new, separate item for the given controller that shares this item's activity.
     */
    override fun createNewItem(controllerVideoEffects: ControllerEffects): BaseItemEffect {
        return ItemGlitchSinewaveEffect(
            mainEditorActivity,
            controllerVideoEffects
        )
    }

    /**
     * Renders one frame. It pushes the spreads, direction, time and speed from the model into the
     * filter, feeds the source bitmap to gpuImage, and draws the filtered result. Nothing is drawn
     * when no model is set.
     */
    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        initDefault(true)
        if (glitchEffectModel != null) {
            // Clearing the paint keeps flags or alpha left by earlier drawing from changing this
            // frame.
            paint.reset()
            (filter as G3GPUImageSinwave).changeVerticalSpread((glitchEffectModel as GlitchSinewaveEffectModel).verticalSpreadCurrent)
            (filter as G3GPUImageSinwave).changeHorizontalSpread((glitchEffectModel as GlitchSinewaveEffectModel).horizontalSpreadCurrent)
            (filter as G3GPUImageSinwave).setDirection((glitchEffectModel as GlitchSinewaveEffectModel).isVertical)
            // The frame index is handed to the base class's time setter after the wave shape and
            // direction are set and before the speed.
            super.setTime(indexFrame)
            (filter as G3GPUImageSinwave).changeSpeed(glitchEffectModel!!.speedCurrent)
            if (filter != null) {
                filter?.setTouch()
            }
            if (gpuImage != null) {
                gpuImage?.setImage(resource)
            }
            // The filtered bitmap passes through GlitchUtils.rotateHorizotal and is drawn unscaled
            // at the canvas origin.
            canvasDraw.drawBitmap(
                GlitchUtils.rotateHorizotal(gpuImage!!.bitmapWithFilterApplied),
                0.0f, 0.0f, paint
            )
        }
    }


    /**
     * Starts from a new model that holds the model class's own default values.
     */
    override fun initDataModel() {
        glitchEffectModel = GlitchSinewaveEffectModel()
    }

    /**
     * The base class sets up the shared controls first. The sine-wave controls are bound only when
     * a model exists, because each binding casts it.
     */
    override fun initView() {
        super.initView()
        if (glitchEffectModel != null) {
            initSeekbarVerticalSpread()
            initSeekbarHorizontalSpread()
            initRadiobuttonDirection()
        }
    }

    /**
     * When max is exactly 0.5, the default speed becomes half of it, 0.25. The method still
     * returns speedCurrent rather than that default, so the speed bar starts at the current speed.
     */
    override fun getDefaultValueSeekbarSpeed(): Float {
        if (glitchEffectModel!!.max == 0.5f) {
            val middle: Float = glitchEffectModel!!.max / 2
            glitchEffectModel!!.defaultSpeed = middle
        }
        return glitchEffectModel!!.speedCurrent
    }

    override fun initDefault(isFromDraw: Boolean) {
        super.initDefault(isFromDraw)
    }


    private fun initRadiobuttonDirection() {
        rdDirection = viewAdjust?.findViewById(R.id.switchVerticalHorizontal)
        rdVertical =
            viewAdjust?.findViewById(R.id.rdVertical)
        rdHorizontal =
            viewAdjust?.findViewById(R.id.rdHorizontal)

        // The listener ignores the passed id and reads rdVertical's checked state instead. Any
        // change in the group therefore means vertical when that button is checked and horizontal
        // otherwise, and the listener updates both the filter and the model before previewing.
        rdDirection?.setOnCheckedChangeListener { radioGroup, i ->
            if (glitchEffectModel is GlitchSinewaveEffectModel) {
                rdVertical?.let {
                    if (it.isChecked) {
                        (filter as G3GPUImageSinwave).setDirection(true)
                        (glitchEffectModel as GlitchSinewaveEffectModel).isVertical = true
                    } else {
                        (filter as G3GPUImageSinwave).setDirection(false)
                        (glitchEffectModel as GlitchSinewaveEffectModel).isVertical = false
                    }
                    playPreview(this)
                }
            }
        }
        // The listener is attached first, so when this check() call changes the selection it runs
        // the listener and syncs the filter and model with the stored direction.
        if ((glitchEffectModel as GlitchSinewaveEffectModel).isVertical) {
            rdDirection?.check(R.id.rdVertical)
        } else {
            rdDirection?.check(R.id.rdHorizontal)
        }
    }


    private fun initSeekbarHorizontalSpread() {
        if (glitchEffectModel is GlitchSinewaveEffectModel) {
            seekBarHorizontalSpread =
                viewAdjust?.findViewById(R.id.seekBarHorizontalSpread)
            txtPercentHorizontalSpread =
                viewAdjust?.findViewById(R.id.txtPercentHorizontalSpread)
            seekBarHorizontalSpread?.setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
                // The model stores the spread mapped from progress into the model's min–max range.
                // The label shows the raw progress, not the mapped value.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    (glitchEffectModel as GlitchSinewaveEffectModel).horizontalSpreadCurrent =
                        AppUtil.percentageToValueInRange(
                            progress,
                            (glitchEffectModel as GlitchSinewaveEffectModel).minHorizontalSpread,
                            (glitchEffectModel as GlitchSinewaveEffectModel).maxHorizontalSpread, true
                        )
                    txtPercentHorizontalSpread?.text = progress.toString()
                    playPreview(this@ItemGlitchSinewaveEffect)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            // The default is overwritten with the current spread. A later onReset therefore
            // restores the value held when the panel opened, not the value computed in
            // getDefaultValueSeekbarHorizontal.
            val progressvalue = getDefaultValueSeekbarHorizontal()
            (glitchEffectModel as GlitchSinewaveEffectModel).defaultHorizontalSpread = progressvalue
            val percent = AppUtil.valueToPercentageInRange(
                progressvalue,
                (glitchEffectModel as GlitchSinewaveEffectModel).minHorizontalSpread,
                (glitchEffectModel as GlitchSinewaveEffectModel).maxHorizontalSpread
            )
            // Setting progress after the listener is attached fires onProgressChanged when the
            // value changes. That writes the round-tripped spread back into the model, updates the
            // label and starts a preview.
            seekBarHorizontalSpread?.progress = percent
        }
    }

    private fun initSeekbarVerticalSpread() {
        if (glitchEffectModel is GlitchSinewaveEffectModel) {
            seekBarVerticalSpread =
                viewAdjust?.findViewById(R.id.seekBarVerticalSpread)
            txtPercentVerticalSpread =
                viewAdjust?.findViewById(R.id.txtPercentVerticalSpread)
            seekBarVerticalSpread?.setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    (glitchEffectModel as GlitchSinewaveEffectModel).verticalSpreadCurrent =
                        AppUtil.percentageToValueInRange(
                            progress,
                            (glitchEffectModel as GlitchSinewaveEffectModel).minVerticalSpread,
                            (glitchEffectModel as GlitchSinewaveEffectModel).maxVerticalSpread, true
                        )
                    txtPercentVerticalSpread?.text = progress.toString()
                    playPreview(this@ItemGlitchSinewaveEffect)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            // The same ordering as the horizontal bar applies: the default takes the current
            // vertical spread, and the progress assignment below triggers the listener.
            val progressvalue = getDefaultValueSeekbarVertical()
            (glitchEffectModel as GlitchSinewaveEffectModel).defaultVerticalSpread = progressvalue
            val percent = AppUtil.valueToPercentageInRange(
                progressvalue,
                (glitchEffectModel as GlitchSinewaveEffectModel).minVerticalSpread,
                (glitchEffectModel as GlitchSinewaveEffectModel).maxVerticalSpread
            )
            seekBarVerticalSpread?.progress = percent
        }
    }

    override fun fillDataDefault(heightView: Float?) {
        super.fillDataDefault(heightView)
    }


    /**
     * When maxHorizontalSpread is exactly 1, the default becomes 1 / 10 * 2 = 0.2, a fifth of the
     * range. The method still returns horizontalSpreadCurrent.
     */
    private fun getDefaultValueSeekbarHorizontal(): Float {
        if ((glitchEffectModel as GlitchSinewaveEffectModel).maxHorizontalSpread == 1f) {
            val middle: Float =
                (glitchEffectModel as GlitchSinewaveEffectModel).maxHorizontalSpread / 10 * 2
            (glitchEffectModel as GlitchSinewaveEffectModel).defaultHorizontalSpread = middle
        }
        return (glitchEffectModel as GlitchSinewaveEffectModel).horizontalSpreadCurrent
    }


    /**
     * The same rule applies with a max of exactly 100, giving 100 / 10 * 2 = 20. Any other max
     * leaves the default as it was.
     */
    private fun getDefaultValueSeekbarVertical(): Float {
        if ((glitchEffectModel as GlitchSinewaveEffectModel).maxVerticalSpread == 100f) {
            val middle: Float =
                (glitchEffectModel as GlitchSinewaveEffectModel).maxVerticalSpread / 10 * 2
            (glitchEffectModel as GlitchSinewaveEffectModel).defaultVerticalSpread = middle
        }
        return (glitchEffectModel as GlitchSinewaveEffectModel).verticalSpreadCurrent
    }

    /**
     * Restores both spreads to their defaults and the direction to vertical, refreshes the labels
     * and seek bars, and then lets the base class reset its shared values.
     */
    override fun onReset() {
        if (glitchEffectModel != null) {
            (glitchEffectModel as GlitchSinewaveEffectModel).verticalSpreadCurrent =
                (glitchEffectModel as GlitchSinewaveEffectModel).defaultVerticalSpread
            var percentVertical = AppUtil.valueToPercentageInRange(
                (glitchEffectModel as GlitchSinewaveEffectModel).verticalSpreadCurrent,
                (glitchEffectModel as GlitchSinewaveEffectModel).minVerticalSpread,
                (glitchEffectModel as GlitchSinewaveEffectModel).maxVerticalSpread
            )
            // The label gets the percent, matching what the listener shows for user changes.
            txtPercentVerticalSpread?.text = percentVertical.toString()
            // This assignment also fires the seek bar listener when the value changes. The
            // listener recomputes verticalSpreadCurrent from the percent and starts a preview.
            seekBarVerticalSpread?.progress = percentVertical

            (glitchEffectModel as GlitchSinewaveEffectModel).horizontalSpreadCurrent =
                (glitchEffectModel as GlitchSinewaveEffectModel).defaultHorizontalSpread
            var percentHorizontal = AppUtil.valueToPercentageInRange(
                (glitchEffectModel as GlitchSinewaveEffectModel).horizontalSpreadCurrent,
                (glitchEffectModel as GlitchSinewaveEffectModel).minHorizontalSpread,
                (glitchEffectModel as GlitchSinewaveEffectModel).maxHorizontalSpread
            )
            txtPercentHorizontalSpread?.text = percentHorizontal.toString()
            seekBarHorizontalSpread?.progress = percentHorizontal
            (glitchEffectModel as GlitchSinewaveEffectModel).isVertical = true
            // Checking rdVertical inside the group fires the group listener when the selection
            // changes, which also sets the filter to vertical.
            rdVertical?.setChecked(true)
            rdHorizontal?.setChecked(false)
        }
        super.onReset()
    }

    /**
     * Returns the class name as a fixed literal, so renaming the class does not change it.
     */
    override fun getTagClass(): String {
        return "ItemGlitchSinewaveEffect"
    }
}
