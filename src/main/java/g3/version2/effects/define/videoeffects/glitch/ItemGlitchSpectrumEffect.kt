/*
 * Applies a spectrum glitch to video frames. Each frame's speed and horizontal values from a
 * GlitchSpectrumEffectModel go into a G3GPUImageSpectrum filter, the frame is run through
 * gpuImage, the result is mirrored with GlitchUtils.rotateHorizotal, and it is drawn onto the
 * output canvas. The model is restored from the item's stored JSON in initModel, or created by
 * initDataModel when none exists. initDefault refits the horizontal range to the video height
 * whenever that height changes. The horizontal seek bar writes into the shared model while it is
 * dragged and replays the preview when released, and onReset restores the default before the base
 * reset runs.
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
import g3.version2.effects.define.videoeffects.basic.model.GlitchSpectrumEffectModel
import g3.version2.saveproject.ManagerData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageSpectrum

class ItemGlitchSpectrumEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseGlitchBitmapTmpItemEffect(
    mainEditorActivity, controllerEffects
) {
    /**
     * Last video height handled by initDefault. It starts at 0, so the first call with a nonzero
     * height does the setup, and later calls do nothing until the height changes.
     */
    private var oldHeightView = 0f
    private var seekBarHorizontal: SeekBar? = null
    private var txtPercentHorizontal: TextView? = null
    override fun initModel() {
        // Stored JSON is parsed only when it is non-empty. Otherwise the model stays as it was,
        // and initDefault creates one if it is still null.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            glitchEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem,
                GlitchSpectrumEffectModel::class.java
            ) as GlitchSpectrumEffectModel
        }
        // The filter is sized to the video dimensions as they are when the model is initialised.
        filter = G3GPUImageSpectrum(
            Video.widthHeightVideo.width,
            Video.widthHeightVideo.height
        )
    }

    override fun getViewRoot(): View {
        return View.inflate(
            mainEditorActivity,
            R.layout.glitch_spectrum_effect_layout,
            null
        )
    }

    override fun getTitleFunction(): String {
        return mainEditorActivity.getString(R.string.glitch_spectrum_effect)
    }

    override fun createNewItem(controllerVideoEffects: ControllerEffects): BaseItemEffect {
        return ItemGlitchSpectrumEffect(mainEditorActivity, controllerVideoEffects)
    }

    override fun initView() {
        super.initView()
        initDefault()
        initSeekbarHorizontal()
    }

    /**
     * Runs its body only on a height change. It creates and fills a model if there is none, refits
     * the ranges again on the draw path, then re-reads speed and horizontal from whichever seek
     * bars exist.
     */
    override fun initDefault(isFromDraw: Boolean) {
        val maxDefaultNew = Video.widthHeightVideo.height.toFloat()
        if (maxDefaultNew != oldHeightView) {
            oldHeightView = maxDefaultNew
            if (glitchEffectModel == null) {
                initDataModel()
                fillDataDefault(maxDefaultNew)
            }
            // On the draw path a model loaded from JSON is also refitted to the new height, not
            // just a freshly created one.
            if (isFromDraw) {
                fillDataDefault(maxDefaultNew)
            }
            if (seekBarSpeed != null) {
                glitchEffectModel!!.speedCurrent = AppUtil.percentageToValueInRange(
                    seekBarSpeed!!.progress,
                    glitchEffectModel!!.min,
                    glitchEffectModel!!.max,
                    true
                )
            }
            // The bar position is converted against the new range, so the slider keeps its
            // percentage while the absolute value follows the height.
            if (seekBarHorizontal != null) {
                (glitchEffectModel as GlitchSpectrumEffectModel).horizontalCurrent =
                    (AppUtil.percentageToValueInRange(
                        seekBarHorizontal!!.progress,
                        (glitchEffectModel as GlitchSpectrumEffectModel).minHorizontal,
                        (glitchEffectModel as GlitchSpectrumEffectModel).maxHorizontal, true
                    ))
            }
        }
    }

    /**
     * After the base defaults, this sets maxHorizontal to the height and defaultHorizontal to half
     * of it, then scales horizontalCurrent by newDefault/oldDefault to keep its ratio to the
     * default. Example: old default 360, current 180, height 1080 gives a new default of 540 and a
     * current of 180*540/360 = 270. A null height returns right after the base call.
     */
    override fun fillDataDefault(heightView: Float?) {
        super.fillDataDefault(heightView)
        if (heightView == null) {
            return
        }
        if (glitchEffectModel != null) {
            val oldDefault = (glitchEffectModel as GlitchSpectrumEffectModel).defaultHorizontal
            (glitchEffectModel as GlitchSpectrumEffectModel).maxHorizontal = heightView
            val newDefault = heightView / 2
            (glitchEffectModel as GlitchSpectrumEffectModel).defaultHorizontal = newDefault
            (glitchEffectModel as GlitchSpectrumEffectModel).horizontalCurrent =
                ((glitchEffectModel as GlitchSpectrumEffectModel).horizontalCurrent * newDefault) / oldDefault
        }
    }

    /**
     * Acts only on the spectrum model type. Both views stay null when viewAdjust is null, and
     * every later use checks for that.
     */
    private fun initSeekbarHorizontal() {
        if (glitchEffectModel is GlitchSpectrumEffectModel) {
            seekBarHorizontal = if (viewAdjust != null) viewAdjust!!.findViewById(R.id.seekBarHorizontal) else null
            txtPercentHorizontal = if (viewAdjust != null) viewAdjust!!
                .findViewById(R.id.txtPercentHorizontal) else null
            if (seekBarHorizontal != null) {
                seekBarHorizontal!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    // Progress is mapped into the model's minHorizontal..maxHorizontal range,
                    // while the label shows the raw progress number.
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        (glitchEffectModel as GlitchSpectrumEffectModel).horizontalCurrent =
                            (AppUtil.percentageToValueInRange(
                                progress,
                                (glitchEffectModel as GlitchSpectrumEffectModel).minHorizontal,
                                (glitchEffectModel as GlitchSpectrumEffectModel).maxHorizontal, true
                            ))
                        if (txtPercentHorizontal != null) {
                            txtPercentHorizontal!!.text = progress.toString()
                        }
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {}
                    // The preview replays once on release rather than on every progress change.
                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        playPreview(this@ItemGlitchSpectrumEffect)
                    }
                })
            }
            // The starting bar position comes from defaultMaxHorizontal, which may first move
            // horizontalCurrent to the midpoint.
            val horizontalProgress = AppUtil.valueToPercentageInRange(
                (defaultMaxHorizontal),
                (glitchEffectModel as GlitchSpectrumEffectModel).minHorizontal,
                (glitchEffectModel as GlitchSpectrumEffectModel).maxHorizontal
            )
            if (seekBarHorizontal != null) {
                seekBarHorizontal!!.progress = (horizontalProgress)
            }
        }
    }

    /**
     * Reading this property can change the model: when maxHorizontal still equals
     * GlitchUtils.MAX_DEFAULT, horizontalCurrent is overwritten with half of that maximum before
     * it is returned.
     */
    private val defaultMaxHorizontal: Float
        private get() {
            // nếu maxHorizontal = MAX_DEFAULT -> đặt horizontalCurrent ở giữa khoảng
            if ((glitchEffectModel as GlitchSpectrumEffectModel).maxHorizontal == GlitchUtils.MAX_DEFAULT) {
                val valuePointHo =
                    (glitchEffectModel as GlitchSpectrumEffectModel).maxHorizontal / 2
                (glitchEffectModel as GlitchSpectrumEffectModel).horizontalCurrent =
                    valuePointHo
            }
            return (glitchEffectModel as GlitchSpectrumEffectModel).horizontalCurrent
        }

    /**
     * The spectrum value is reset and pushed to the bar and label first, then super.onReset
     * handles the base fields.
     */
    override fun onReset() {
        if (glitchEffectModel != null) {
            (glitchEffectModel as GlitchSpectrumEffectModel).horizontalCurrent =
                (glitchEffectModel as GlitchSpectrumEffectModel).defaultHorizontal
            val progress = AppUtil.valueToPercentageInRange(
                (glitchEffectModel as GlitchSpectrumEffectModel).horizontalCurrent,
                (glitchEffectModel as GlitchSpectrumEffectModel).minHorizontal,
                (glitchEffectModel as GlitchSpectrumEffectModel).maxHorizontal
            )
            if (txtPercentHorizontal != null) {
                txtPercentHorizontal!!.text = progress.toString()
            }
            if (seekBarHorizontal != null) {
                seekBarHorizontal!!.progress = (progress)
            }
        }
        super.onReset()
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // Called on every frame, but it only does work when the video height has changed since the
        // previous call.
        initDefault(true)
        if (glitchEffectModel != null) {
            // Clears earlier paint settings so they do not alter how the filtered frame is drawn.
            paint.reset()
            setTime(indexFrame)
            // Speed goes to touch X and horizontal to touch Y. Both must be set before setTouch
            // applies them to the filter.
            filter?.setTouchX(glitchEffectModel!!.speedCurrent)
            filter?.setTouchY((glitchEffectModel as GlitchSpectrumEffectModel).horizontalCurrent)
            filter?.setTouch()
            gpuImage?.setImage(resource)
            // The filtered frame is mirrored and then drawn at the origin of canvasDraw.
            val frameFilter: Bitmap = gpuImage!!.getBitmapWithFilterApplied()
            val background: Bitmap =  GlitchUtils.rotateHorizotal(frameFilter)
            canvasDraw.drawBitmap(background, 0f, 0f, paint)
        }
    }

    /**
     * Supplies a model with the class's own defaults when no stored data exists.
     */
    override fun initDataModel() {
        glitchEffectModel = GlitchSpectrumEffectModel()
    }

    override fun getTagClass(): String {
       return TAG_CLASS;
    }
    companion object {
        private const val TAG_CLASS: String = "ItemGlitchSpectrumEffect"
    }
}
