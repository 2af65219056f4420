/*
 * Implements the glitch plaza video effect. It loads a saved GlitchPlazaEffectModel or a fresh
 * one, builds a G3GPUImagePlaza filter sized to the video, and ties a vertical seek bar to the
 * model's verticalCurrent, next to the inherited speed seek bar. Seek bar progress and model
 * values are converted through AppUtil using minVertical and maxVertical. fillDataDefault rescales
 * those bounds once a view height is known. Each frame, onDraw re-reads the seek bars, then turns
 * verticalCurrent into video pixels as the filter's touch Y before the base class draws.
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
import g3.version2.effects.define.videoeffects.basic.model.GlitchPlazaEffectModel
import g3.version2.saveproject.ManagerData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImagePlaza

class ItemGlitchPlazaEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseGlitchBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {

    private var oldHeightView = 0f
    private var txtPercentVertical: TextView? = null
    private var seekBarVertical: SeekBar? = null

    override fun getTagClass(): String = "ItemGlitchPlazaEffect"

    override fun initDataModel() {
        glitchEffectModel = GlitchPlazaEffectModel()
    }

    override fun initModel() {
        // A non-empty saved JSON replaces the default model from initDataModel; the filter is
        // rebuilt in either case.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            glitchEffectModel = ManagerData.buildGson()
                .fromJson(
                    itemEffectData.jsonObjectDataOfItem,
                    GlitchPlazaEffectModel::class.java
                ) as GlitchPlazaEffectModel
        }
        filter =
            G3GPUImagePlaza(Video.widthHeightVideo.width, Video.widthHeightVideo.height)
    }

    override fun getViewRoot(): View {
        return View.inflate(mainEditorActivity, R.layout.glitch_plaza_effect_layout, null)
    }

    override fun getTitleFunction(): String {
        return mainEditorActivity.getString(R.string.glitch_plaza_effect)
    }

    override fun initView() {
        super.initView()
        // seekBarVertical is still null here, so this call only reads the speed seek bar;
        // initSeekbarVertical must run before the vertical value can come from the UI.
        initDefault()
        initSeekbarVertical()
    }

    override fun initDefault(isFromDraw: Boolean) {
        super.initDefault(isFromDraw)
        glitchEffectModel?.let { model ->
            seekBarSpeed?.let {
                model.speedCurrent =
                    AppUtil.percentageToValueInRange(
                        it.progress,
                        model.min,
                        model.max,
                        true
                    )
            }
            // This block is skipped until initSeekbarVertical has found the view. Because onDraw
            // calls this every frame, the current progress overwrites verticalCurrent in the model
            // each time.
            seekBarVertical?.let {
                (model as GlitchPlazaEffectModel).verticalCurrent =
                    AppUtil.percentageToValueInRange(
                        it.progress,
                        model.minVertical,
                        model.maxVertical,
                        true
                    )
            }
        }
    }

    private fun initSeekbarVertical() {
        // Every cast to GlitchPlazaEffectModel below relies on this check having passed.
        if (glitchEffectModel !is GlitchPlazaEffectModel) {
            return
        }

        seekBarVertical = viewAdjust?.findViewById(R.id.seekBarVertical)
        txtPercentVertical = viewAdjust?.findViewById(R.id.txtPercentVertical)

        seekBarVertical?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                (glitchEffectModel as GlitchPlazaEffectModel).verticalCurrent =
                    AppUtil.percentageToValueInRange(
                        progress,
                        (glitchEffectModel as GlitchPlazaEffectModel).minVertical,
                        (glitchEffectModel as GlitchPlazaEffectModel).maxVertical,
                        true
                    )
                // The label shows the raw progress, not the converted vertical value.
                txtPercentVertical?.text = progress.toString()
                playPreview(this@ItemGlitchPlazaEffect)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })

        // The starting position comes from verticalCurrent, because getDefaultSeekbarVertical
        // returns that value and not defaultVertical. Setting progress can fire the listener
        // above, which writes verticalCurrent back from the integer progress and plays a preview.
        val defaultProgress = AppUtil.valueToPercentageInRange(
            getDefaultSeekbarVertical(),
            (glitchEffectModel as GlitchPlazaEffectModel).minVertical,
            (glitchEffectModel as GlitchPlazaEffectModel).maxVertical
        )
        seekBarVertical?.progress = defaultProgress

    }

    private fun getDefaultSeekbarVertical(): Float {
        // defaultVertical is set to half of maxVertical only while maxVertical still equals
        // GlitchUtils.MAX_DEFAULT; the return value is verticalCurrent either way.
        if ((glitchEffectModel as GlitchPlazaEffectModel).maxVertical == GlitchUtils.MAX_DEFAULT) {
            (glitchEffectModel as GlitchPlazaEffectModel).defaultVertical =
                (glitchEffectModel as GlitchPlazaEffectModel).maxVertical / 2
        }
        return (glitchEffectModel as GlitchPlazaEffectModel).verticalCurrent
    }

    override fun fillDataDefault(heightView: Float?) {
        super.fillDataDefault(heightView)
        if (heightView != null && glitchEffectModel != null) {
            // The old default is captured first so the current value keeps its ratio to the
            // default. For example, with old default 500, current 250 and heightView 800, the new
            // default is 400 and the current value becomes 250*400/500 = 200.
            val defaultVertical = (glitchEffectModel as GlitchPlazaEffectModel).defaultVertical
            (glitchEffectModel as GlitchPlazaEffectModel).maxVertical = heightView
            (glitchEffectModel as GlitchPlazaEffectModel).defaultVertical = heightView / 2
            (glitchEffectModel as GlitchPlazaEffectModel).verticalCurrent =
                (glitchEffectModel as GlitchPlazaEffectModel).verticalCurrent * (heightView / 2) / defaultVertical
        }
    }

    /**
     * The model is reset before the views, so the seek bar position is derived from the restored
     * default. The seek bar listener may then round the value through the integer progress.
     */
    override fun onReset() {
        (glitchEffectModel as GlitchPlazaEffectModel).verticalCurrent =
            (glitchEffectModel as GlitchPlazaEffectModel).defaultVertical
        val progress = AppUtil.valueToPercentageInRange(
            (glitchEffectModel as GlitchPlazaEffectModel).verticalCurrent,
            (glitchEffectModel as GlitchPlazaEffectModel).minVertical,
            (glitchEffectModel as GlitchPlazaEffectModel).maxVertical
        )
        txtPercentVertical?.text = progress.toString()
        seekBarVertical?.progress = progress
        super.onReset()
    }

    /**
     * The new item is built from the activity and the given controller only; no model state is
     * passed to it.
     */
    override fun createNewItem(controllerVideoEffects: ControllerEffects): BaseItemEffect {
        return ItemGlitchPlazaEffect(mainEditorActivity, controllerVideoEffects)
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // Pulls the latest seek bar values into the model, so the touch Y below uses the current
        // UI state.
        initDefault(true)
        if (glitchEffectModel != null && filter != null) {
            // Scales the view-space value to video pixels. For example, verticalCurrent 200 with
            // maxVertical 800 and a video height of 1920 gives a touch Y of 480.
            filter!!.setTouchY(
                (glitchEffectModel as GlitchPlazaEffectModel).verticalCurrent *
                        Video.widthHeightVideo.height /
                        (glitchEffectModel as GlitchPlazaEffectModel).maxVertical
            )
        }
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
    }
}
