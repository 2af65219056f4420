/*
 * Draws a glowing, flickering line along the body path of the photo shown at each frame, and
 * provides color, speed, size and intensity controls for it. newItem builds and registers an
 * instance, and init loads any saved settings from JSON into modelData, inflates the controls and
 * configures two paints. The controls write to modelData and rebuild the paints. On each frame,
 * onDraw copies the photo's bitmap and strokes its pathBody first with a wide blurred paint in the
 * chosen color, then with a white jagged paint whose width and jitter animate over a cycle set by
 * speed. It then hands the copy back to the photo item. makeJsonObjectDataOfItem serializes
 * modelData so init can restore it later.
 */
package g3.version2.effects.define.bodyeffects.body

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DiscretePathEffect
import android.graphics.Paint
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.bodyeffects.body.model.ElectricalLightsBodyEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

/**
 * Acts as the listener for its own three sliders. modelData is the one piece of state shared by
 * the controls, the paint setup and onDraw.
 */
class ItemElectricalLightsBodyEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    /**
     * Always creates a fresh instance instead of reusing this one. The preview plays only after
     * the timeline reports the item was added, and onAddSuccess runs whether or not the item was
     * reloaded from cache.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity,
                         controllerVideoEffects: ControllerEffects,
                         managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
                         itemEffectData: ItemEffectData?,
                         onAddSuccess: () -> Unit) {

        val itemEffectDefault = ItemElectricalLightsBodyEffect(mainEditorActivity, controllerVideoEffects)

        // Saved data must be assigned before init(), because init parses its jsonObjectDataOfItem
        // into modelData.
        itemEffectData?.let {
            itemEffectDefault.itemEffectData = it
        }
        itemEffectDefault.init()

        // Items restored from cache skip removing the last effect and becoming the preview key.
        if (itemEffectDefault.itemEffectData.isReloadFromCache.not()) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffectDefault.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffectDefault)

        // The first callback keeps the data's frame range in sync when the timeline item changes,
        // and the second runs once the item has been added.
        managerCustomViewItemInTimeLine.addItemEffect(
                itemEffectDefault,
                { startFrame: Int, endFrame: Int ->
                    itemEffectDefault.itemEffectData.startIndexFrame = startFrame
                    itemEffectDefault.itemEffectData.endIndexFrame = endFrame
                    // Called only after both indexes are set, so the controller sees a consistent
                    // range.
                    controllerVideoEffects.updateIndexFrameForItem(itemEffectDefault)
                }, {
            if (itemEffectDefault.itemEffectData.isReloadFromCache.not()) {
                playPreview(itemEffectDefault)
            }
            onAddSuccess()
        })
    }

    /**
     * These views stay null until onCreateView runs. Each slider is paired with a TextView that
     * shows its percentage.
     */
    private var seekBarSize: SeekBar? = null
    private var txtPercentSize: TextView? = null

    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null

    private var seekBarIntensity: SeekBar? = null
    private var txtPercentIntensity: TextView? = null

    private var seekBarColor: CustomSeekBar? = null

    private var easingInterpolator: EasingInterpolator? = null
    /**
     * Holds the current settings together with their min, max and default bounds. init replaces it
     * wholesale when saved JSON exists.
     */
    private var modelData = ElectricalLightsBodyEffectModel()
    
    /**
     * Set by initPaintSimple from the current settings. onDraw gives paintSimple a new
     * DiscretePathEffect on every frame.
     */
    var discretePathEffect: DiscretePathEffect? = null
    /**
     * Rebuilt on each draw around a fresh bitmap copy.
     */
    var canvasInputTmp: Canvas? = null

    /**
     * modelData must be loaded before onCreateView, because slider positions are computed from it.
     * It must also be loaded before the paint setup, which reads its color, intensity and size.
     */
    override fun init() {
        tag = "ItemElectricalLightsBodyEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.body_effects_body_electrical_lights)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        itemEffectData.isNeedCutBody = true
        
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            modelData = ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, ElectricalLightsBodyEffectModel::class.java)
        }
        onCreateView()
        initPaintSimple()
        initPaintBlur()
    }

    fun onCreateView() {
        // viewAdjust has to exist before the initSeekbar calls, since each one looks up its views
        // inside it.
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_body_effects_electrical_light, null)
        initSeekbarColor()
        initSeekbarSpeed()
        initSeekbarSize()
        initSeekbarIntensity()
    }
    
    private fun initSeekbarColor() {
        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)
        // Color changes rebuild the paints and replay the preview right away, while slider changes
        // preview only when the touch is released.
        seekBarColor?.setOnColorChangeListener(object :CustomSeekBar.OnColorChangeListener{
            override fun onColorChangeListener(color: Int) {
               modelData.colorCurrent = color
                resetPaint()
                playPreview(this@ItemElectricalLightsBodyEffect)
            }
        })
    }

    private fun initSeekbarSize() {
        seekBarSize = viewAdjust?.findViewById(R.id.seekBarSize)
        txtPercentSize = viewAdjust?.findViewById(R.id.txtPercentSize)
        seekBarSize?.setOnSeekBarChangeListener(this)

        // The slider and its label start at the percentage of sizeCurrent within minSize..maxSize.
        val valuePercent = AppUtil.valueToPercentageInRange(modelData.sizeCurrent, modelData.minSize, modelData.maxSize)
        seekBarSize?.progress = valuePercent
        txtPercentSize?.text = valuePercent.toString()
    }

    private fun initSeekbarSpeed() {
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)

        val valuePercent = AppUtil.valueToPercentageInRange(modelData.speedCurrent, modelData.minSpeed, modelData.maxSpeed)
        seekBarSpeed?.progress = valuePercent
        txtPercentSpeed?.text = valuePercent.toString()
    }

    private fun initSeekbarIntensity() {
        seekBarIntensity = viewAdjust?.findViewById(R.id.seekBarIntensity)
        txtPercentIntensity = viewAdjust?.findViewById(R.id.txtPercentIntensity)
        seekBarIntensity?.setOnSeekBarChangeListener(this)

        val valuePercent = AppUtil.valueToPercentageInRange(modelData.intensityCurrent, modelData.minIntensity, modelData.maxIntensity)
        seekBarIntensity?.progress = valuePercent
        txtPercentIntensity?.text = valuePercent.toString()
    }

    /**
     * Serializes the whole model, bounds included, with the same Gson builder that init uses to
     * read it back.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(modelData)
    }
    
    /**
     * Created once and shared by paintBlur across every rebuild.
     */
    private val blurMaskFilter = BlurMaskFilter(15f, BlurMaskFilter.Blur.NORMAL)
    /**
     * Both paints are reused for every frame and reconfigured in place by resetPaint.
     */
    private val paintSimple = Paint()
    private val paintBlur = Paint()
    
    /**
     * Draws onto a copy of the current photo's bitmap, not onto canvasDraw or canvasEffect.
     */
    override fun onDraw(
            resource: Bitmap,
            canvasDraw: Canvas,
            canvasEffect: Canvas,
            indexFrame: Int,
            paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)

        // Frames per flicker cycle: a higher speed gives a shorter cycle, never below defaultMinSpeed.
        val frameCycle = (modelData.maxSpeed - modelData.speedCurrent).toInt().coerceAtLeast(modelData.defaultMinSpeed.toInt())
        // Position inside the cycle. For example, if maxSpeed is 30 and speedCurrent is 25,
        // frameCycle is 5 (unless defaultMinSpeed is larger), so frame 12 maps to 2.
        val newIndexFrame = indexFrame % frameCycle

        // The caller's paint is only reset and reconfigured here; the strokes themselves use
        // paintBlur and paintSimple.
        paint.reset()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.isDither = true

        // Looks up the main view on every frame. If the photo manager, the photo at this frame or
        // its bitmapDrawCopy is missing, nothing beyond super.onDraw is drawn.
        mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos?.controllerPhotos?.let { controllerPhotos ->
            controllerPhotos.getItemPhotoByIndexFrame(indexFrame)?.let { itemPhotoData ->
                itemPhotoData.bitmapDrawCopy?.let {
                    
                    val  pathInput = itemPhotoData.pathBody

                    modelData.speedCurrent
                    val intensity = modelData.intensityCurrent
                    val size = modelData.sizeCurrent
                    
                    // Bitmap.copy returns a new mutable bitmap (or null), so strokes never build
                    // up on bitmapDrawCopy from one frame to the next.
                    val bitmapInputTmp = itemPhotoData.bitmapDrawCopy!!.copy(itemPhotoData.bitmapDrawCopy!!.config, true)
                    canvasInputTmp = bitmapInputTmp?.let { bm ->
                        Canvas(bm)
                    }

                    // Over each speed cycle the sharp stroke's width and jitter rise from the
                    // minimum to the set values on even frames and fall back on odd ones.
                    val intensityFrame: Float
                    val sizeFrame: Float
                    // Neighbouring frames run in opposite directions. With a cycle of 5, frame 12
                    // is even and takes point 2 of the min-to-set ramp, while frame 13 is odd and
                    // takes point 3 of the set-to-min ramp, which produces the flicker.
                    if (indexFrame % 2 == 0) {
                        intensityFrame = BaseCalculatorAnimation.getValueByRangeFrame(
                                newIndexFrame,
                                0,
                                frameCycle,
                                modelData.minIntensity,
                                intensity,
                                easingInterpolator
                        )
                        sizeFrame = BaseCalculatorAnimation.getValueByRangeFrame(
                                newIndexFrame,
                                0,
                                frameCycle,
                                modelData.minSize,
                                size,
                                easingInterpolator
                        )
                    } else {
                        intensityFrame = BaseCalculatorAnimation.getValueByRangeFrame(
                                newIndexFrame,
                                0,
                                frameCycle,
                                intensity,
                                modelData.minIntensity,
                                easingInterpolator
                        )
                        sizeFrame = BaseCalculatorAnimation.getValueByRangeFrame(
                                newIndexFrame,
                                0,
                                frameCycle,
                                size,
                                modelData.minSize,
                                easingInterpolator
                        )
                    }
                    // DiscretePathEffect takes the segment length first and the deviation second.
                    // So intensityFrame sets both the stroke width and the segment length, while
                    // sizeFrame sets how far points stray from the path.
                    paintSimple.strokeWidth = intensityFrame
                    paintSimple.pathEffect = DiscretePathEffect(intensityFrame, sizeFrame)
                    // The blurred glow is drawn first so the sharp line lies on top of it. The
                    // glow is drawn even when intensityFrame is zero.
                    canvasInputTmp?.drawPath(pathInput, paintBlur)

                    // Android strokes a zero width as a one-pixel hairline, so the sharp stroke is
                    // skipped outright when its width is zero.
                    if (intensityFrame != 0f)
                        canvasInputTmp?.drawPath(pathInput, paintSimple)

                    if (bitmapInputTmp != null)
                        // The result is handed back only when the copy succeeded; otherwise the
                        // photo keeps its current bitmap.
                        itemPhotoData.updateBitmapDrawWithEffect(bitmapInputTmp)
                    
                    paint.reset()
                }
            }
        }
    }
    
    /**
     * The sharp stroke is always white; the chosen color affects only the blurred paint.
     */
    private fun initPaintSimple(){
        paintSimple.reset()
        paintSimple.color = Color.WHITE
        // Alpha is set after color because assigning a color also replaces the alpha.
        paintSimple.alpha = 248
        paintSimple.isAntiAlias = true
        paintSimple.isDither = true
        paintSimple.style = Paint.Style.STROKE
        paintSimple.strokeJoin = Paint.Join.ROUND
        paintSimple.strokeCap = Paint.Cap.ROUND
        paintSimple.strokeWidth = modelData.intensityCurrent

        discretePathEffect = DiscretePathEffect(modelData.intensityCurrent, modelData.sizeCurrent)
        paintSimple.pathEffect = discretePathEffect
    }

    /**
     * A 25-pixel blurred stroke in the chosen color forms the glow around the sharp line.
     */
    private fun initPaintBlur(){
        paintBlur.reset()
        paintBlur.strokeWidth = 25f
        paintBlur.alpha = 235
        paintBlur.setMaskFilter(blurMaskFilter)
        paintBlur.isAntiAlias = true
        paintBlur.isDither = true
        paintBlur.style = Paint.Style.STROKE
        paintBlur.strokeJoin = Paint.Join.ROUND
        paintBlur.strokeCap = Paint.Cap.ROUND
        paintBlur.color = modelData.colorCurrent
    }

    /**
     * Must run after any setting change so that the next onDraw sees the new values.
     */
    private fun resetPaint() {
        initPaintSimple()
        initPaintBlur()
    }

    /**
     * The model must be back at its defaults before resetPaint, because the paints read their
     * values from it.
     */
    override fun onReset() {
        super.onReset()
        resetViewSpeed()
        resetViewIntensity()
        // This restores the size setting and its slider.
        resetViewBlur()
        resetViewColor()
        resetPaint()
        playPreview(this)
    }

    private fun resetViewColor() {
        seekBarColor?.apply {
            resetToDefault()
            // The default is read from the color bar after it is reset. If the bar was never
            // found, colorCurrent keeps its value.
            modelData.colorCurrent = getDefaultColor()
        }
    }

    private fun resetViewSpeed() {
        modelData.speedCurrent = modelData.defaultSpeed
        val valuePercent = AppUtil.valueToPercentageInRange(modelData.speedCurrent, modelData.minSpeed, modelData.maxSpeed)
        seekBarSpeed?.progress = valuePercent
        txtPercentSpeed?.text = valuePercent.toString()
    }

    private fun resetViewIntensity() {
        modelData.intensityCurrent = modelData.defaultIntensity
        val valuePercent = AppUtil.valueToPercentageInRange(modelData.intensityCurrent, modelData.minIntensity, modelData.maxIntensity)
        seekBarIntensity?.progress = valuePercent
        txtPercentIntensity?.text = valuePercent.toString()
    }

    private fun resetViewBlur() {
        modelData.sizeCurrent = modelData.defaultSize
        val valuePercent = AppUtil.valueToPercentageInRange(modelData.sizeCurrent, modelData.minSize, modelData.maxSize)
        seekBarSize?.progress = valuePercent
        txtPercentSize?.text = valuePercent.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * Progress set in code during init and reset arrives with fromUser false and is ignored, so it
     * never rewrites the model.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            if (seekBar == seekBarSpeed) {
                progressChangeSpeed(progress)
            } else if (seekBar == seekBarIntensity) {
                progressChangeIntensity(progress)
            } else if (seekBar == seekBarSize) {
                progressChangeSize(progress)
            }
            resetPaint()
        }
    }

    private fun progressChangeSize(progress: Int) {
        modelData.sizeCurrent = AppUtil.percentageToValueInRange(progress, modelData.minSize, modelData.maxSize, true)
        // The label shows the raw slider percentage, not the converted value.
        txtPercentSize?.text = progress.toString()
    }

    private fun progressChangeIntensity(progress: Int) {
        modelData.intensityCurrent = AppUtil.percentageToValueInRange(progress, modelData.minIntensity, modelData.maxIntensity, true)
        txtPercentIntensity?.text = progress.toString()
    }

    private fun progressChangeSpeed(progress: Int) {
        modelData.speedCurrent = AppUtil.percentageToValueInRange(progress, modelData.minSpeed, modelData.maxSpeed, true)
        txtPercentSpeed?.text = progress.toString()
    }

    /**
     * The preview plays once when the touch is released, not on every step of the drag.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }
}
