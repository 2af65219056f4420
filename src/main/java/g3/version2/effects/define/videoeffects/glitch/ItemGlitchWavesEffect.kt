/*
 * Applies a waves glitch filter to each video frame and lets the user tune its vertical strength
 * with one seek bar. The item's settings live in a GlitchWavesEffectModel, which is either
 * restored from the item's stored JSON or created fresh. The GPU filter is built at the video's
 * width and height. The vertical value flows from the seek bar into verticalCurrent, and onDraw
 * reads it on every frame as the filter's touch Y while the touch X is picked at random.
 * fillDataDefault rescales the maximum, default and current values against a view height so the
 * current value keeps the same ratio to the default.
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
import g3.version2.effects.define.videoeffects.basic.model.GlitchWavesEffectModel
import g3.version2.saveproject.ManagerData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.glitchfliter.G3GPUImageWaves

import kotlin.random.Random

class ItemGlitchWavesEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseGlitchBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {
    private var seekBarVertical: SeekBar? = null
    private var txtPercentVertical: TextView? = null

    /**
     * Only a non-empty stored JSON replaces the model; otherwise glitchEffectModel is left as it
     * was. The filter is recreated on every call.
     */
    override fun initModel() {
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            glitchEffectModel = ManagerData.buildGson()
                .fromJson(itemEffectData.jsonObjectDataOfItem, GlitchWavesEffectModel::class.java)
        }
        filter = G3GPUImageWaves(Video.widthHeightVideo.width, Video.widthHeightVideo.height)

    }

    override fun getViewRoot(): View {
        return View.inflate(
            mainEditorActivity,
            R.layout.glitch_waves_effect_layout, null
        )
    }

    override fun initView() {
        super.initView()

        initSeekbarVertical()
    }

    override fun getTitleFunction(): String {
        return mainEditorActivity.getString(R.string.glitch_waves_effect)
    }

    override fun createNewItem(controllerVideoEffects: ControllerEffects): BaseItemEffect {
        return ItemGlitchWavesEffect(mainEditorActivity, controllerVideoEffects)
    }

    /**
     * The default is recomputed as maxVertical / 20 only while maxVertical still equals
     * GlitchUtils.MAX_DEFAULT, and the value returned is verticalCurrent, not that default.
     */
    override fun getDefaultValueSeekbarSpeed(): Float {

        if ((glitchEffectModel as GlitchWavesEffectModel).maxVertical == GlitchUtils.MAX_DEFAULT) {
            //tính default
            val scale = (glitchEffectModel as GlitchWavesEffectModel).maxVertical / 10.0f
            (glitchEffectModel as GlitchWavesEffectModel).defaultVertical = scale * 0.5f
        }
        return (glitchEffectModel as GlitchWavesEffectModel).verticalCurrent
    }

    /**
     * Example: with defaultVertical 5 and verticalCurrent 8, a heightView of 200 gives maxVertical
     * 200, scale 20 and defaultVertical 10. verticalCurrent becomes 8 * 10 / 5 = 16, so it stays
     * at 1.6 times the default. Nothing changes when heightView or the model is null.
     */
    override fun fillDataDefault(heightView: Float?) {
        if (heightView != null && glitchEffectModel != null) {
            val last = (glitchEffectModel as GlitchWavesEffectModel).defaultVertical
            (glitchEffectModel as GlitchWavesEffectModel).maxVertical = heightView
            val scale = (glitchEffectModel as GlitchWavesEffectModel).maxVertical / 10.0f
            (glitchEffectModel as GlitchWavesEffectModel).defaultVertical = scale * 0.5f
            //giữ nguyên tỉ lệ dùng cũ
            (glitchEffectModel as GlitchWavesEffectModel).verticalCurrent =
                (((glitchEffectModel as GlitchWavesEffectModel).verticalCurrent * (scale * 0.5f))
                        / last)
        }
    }

    /**
     * Does nothing unless the model is already a GlitchWavesEffectModel, so initModel or
     * initDataModel must have set it before initView runs.
     */
    private fun initSeekbarVertical() {
        if (glitchEffectModel is GlitchWavesEffectModel) {
            seekBarVertical = viewAdjust?.findViewById(R.id.seekBarVertical)
            txtPercentVertical = viewAdjust?.findViewById(R.id.txtPercentVertical)
            seekBarVertical?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Each progress change converts the percentage back into the min to max range,
                // updates the label and replays the preview. This includes progress set from code.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    (glitchEffectModel as GlitchWavesEffectModel).verticalCurrent = AppUtil.percentageToValueInRange(
                        progress,
                        (glitchEffectModel as GlitchWavesEffectModel).minVertical,
                        (glitchEffectModel as GlitchWavesEffectModel).maxVertical, true
                    )
                    txtPercentVertical?.text = "$progress"
                    playPreview(this@ItemGlitchWavesEffect)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }
            })
            // The returned current value is stored as defaultVertical, so a later reset goes back
            // to the value the item had when its view was built.
            val defaultValue = getDefaultValueSeekbarSpeed()
            (glitchEffectModel as GlitchWavesEffectModel).defaultVertical = defaultValue
            val percent = AppUtil.valueToPercentageInRange(
                defaultValue,  //default value
                (glitchEffectModel as GlitchWavesEffectModel).minVertical,
                (glitchEffectModel as GlitchWavesEffectModel).maxVertical
            )
            // Setting progress fires onProgressChanged when the value differs, and that call also
            // fills the label.
            seekBarVertical?.progress = percent
        }
    }

    /**
     * Setting the seek bar progress below triggers the listener, which recomputes verticalCurrent
     * from the integer percentage. The reset value can therefore shift slightly from
     * defaultVertical.
     */
    override fun onReset() {
        if (glitchEffectModel == null) {
            return
        }
        (glitchEffectModel as GlitchWavesEffectModel).verticalCurrent =
            (glitchEffectModel as GlitchWavesEffectModel).defaultVertical
        val percent = AppUtil.valueToPercentageInRange(
            (glitchEffectModel as GlitchWavesEffectModel).verticalCurrent,
            (glitchEffectModel as GlitchWavesEffectModel).minVertical,
            (glitchEffectModel as GlitchWavesEffectModel).maxVertical
        )
        txtPercentVertical?.text = "$percent"
        seekBarVertical?.progress = percent
        super.onReset()
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // The null check after initDefault covers the case where the model is still not built, and
        // the frame is then left undrawn.
        initDefault(true)
        if (glitchEffectModel == null) {
            return // chưa khới tạo xong
        }
        val filterT = filter as G3GPUImageWaves
        filterT.setTouchY((glitchEffectModel as GlitchWavesEffectModel).verticalCurrent)
        paint.reset()
        setTime(indexFrame)
        setTime(indexFrame)
        // A new random touch X from 0 to 999 on each frame makes the waves move from frame to
        // frame while the vertical setting stays fixed.
        val randomX = Random.nextInt(1000)
        (filter as G3GPUImageWaves).setTouchX(randomX.toFloat())
        filter?.setTouch()

        gpuImage?.setImage(resource)
        // Throws if gpuImage was never set. The filtered bitmap passes through
        // GlitchUtils.rotateHorizotal and is drawn at the canvas origin with the cleared paint.
        val bitmap = gpuImage!!.bitmapWithFilterApplied
        canvasDraw.drawBitmap(GlitchUtils.rotateHorizotal(bitmap), 0f, 0f, paint)
    }

    /**
     * Used when there is no stored model to restore.
     */
    override fun initDataModel() {
        //tạo model mới
        glitchEffectModel = GlitchWavesEffectModel()
    }

    override fun getTagClass(): String {
        return "ItemGlitchWavesEffect"
    }
}
