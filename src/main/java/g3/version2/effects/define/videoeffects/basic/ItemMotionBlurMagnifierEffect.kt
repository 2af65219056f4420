/*
 * Applies a horizontal motion blur to video frames by overlaying semi-transparent trails of each
 * frame shifted sideways, with trail opacity and shift distance set from two seek bars. newItem
 * builds a fresh instance, runs init, registers it with the effects controller and the timeline,
 * and starts a preview. init inflates the adjust panel, wires the seek bars, and either restores
 * the model from the item's saved JSON or fills it from default percentages. Seek-bar changes
 * write into the shared model, which onDraw reads for every frame and makeJsonObjectDataOfItem
 * serializes back, so init must run before drawing or saving.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicMotionBlurMagnifierEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemMotionBlurMagnifierEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    private var txtPercentIntensity: TextView? = null
    private var txtPercentHorizontal: TextView? = null
    private var seekBarIntensity: SeekBar? = null
    private var seekBarHorizontal: SeekBar? = null

    /**
     * Holds the two values that drive rendering and saving; init replaces it with the parsed JSON
     * when the item has saved settings.
     */
    private var basicMotionBlurMagnifierEffectModel: BasicMotionBlurMagnifierEffectModel =
        BasicMotionBlurMagnifierEffectModel()
    private var easingInterpolator: EasingInterpolator? = null

    // Intensity
    var defaultIndex = 0f
    var defaultIndexMax = 0f
    /**
     * Stays 0 in the shown code, so defaultIndexMax computes to 0 both in the constructor and in
     * init.
     */
    private var sCanvas = 0
    var minIntensity: Float = 0f
    var maxIntensity: Float = 0f
    var defaultIntensityPercent: Int
    var percentCurrentIntensity: Int = 0
    var minHorizontal = 0f
    var maxHorizontal = 0f


    var defaultHorizontalPercent: Int
    var percentCurrentHorizontal: Int = 0

    /**
     * Constructor defaults: with sCanvas at 0 the horizontal range is 0 to 0 until init widens it
     * to 0..20, sets the horizontal default to 10 and raises the intensity default to 85.
     */
    init {
        defaultIndexMax = sCanvas / 2f
        this.minIntensity = defaultIndex
        this.maxIntensity = 100f
        this.defaultIntensityPercent = 50
        this.percentCurrentIntensity = defaultIntensityPercent
        // Horizontal
        this.minHorizontal = defaultIndex
        this.maxHorizontal = defaultIndexMax
        this.defaultHorizontalPercent = 50
        this.percentCurrentHorizontal = defaultHorizontalPercent


    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {

        // A new instance is created for every added item, so each item keeps its own model and
        // seek bars.
        val basicMotionBlurMagnifierEffect = ItemMotionBlurMagnifierEffect(
            mainEditorActivity,
            controllerVideoEffects
        )
        itemEffectData?.apply {
            basicMotionBlurMagnifierEffect.itemEffectData = itemEffectData
        }
        basicMotionBlurMagnifierEffect.init()
        // Only a newly added item, not one rebuilt from cache, replaces the last effect and
        // becomes the preview key.
        if (!basicMotionBlurMagnifierEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                basicMotionBlurMagnifierEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(basicMotionBlurMagnifierEffect)
        // The first lambda receives the item's new start and end frames from the timeline and
        // pushes them to the controller. The second runs once the item is added, previews it
        // unless it is reloading from cache, then reports success.
        managerCustomViewItemInTimeLine.addItemEffect(basicMotionBlurMagnifierEffect,
            { startPosition, endPosition ->
                basicMotionBlurMagnifierEffect?.itemEffectData?.startIndexFrame = startPosition
                basicMotionBlurMagnifierEffect?.itemEffectData?.endIndexFrame = endPosition
                controllerVideoEffects.updateIndexFrameForItem(basicMotionBlurMagnifierEffect!!)

            }, {
                if (!basicMotionBlurMagnifierEffect!!.itemEffectData.isReloadFromCache) {
                    playPreview(basicMotionBlurMagnifierEffect!!)
                }
                onAddSuccess.invoke()
            })
    }

    override fun init() {
        tag = "ItemMotionBlurMagnifierEffect"
        this.itemEffectData.title =
            mainEditorActivity.getString(R.string.basic_motion_blur)
        easingInterpolator = EasingInterpolator(Ease.QUAD_OUT) // Decelerating


        this.itemEffectData.isDraw = true
        // A non-empty JSON string means saved settings exist; they are parsed here, before the
        // percent conversion further down reads them.
        if (this.itemEffectData.jsonObjectDataOfItem.length > 0) {
            Log.d(
                "itemEffectData.jsonObjectDataOfItem",
                "" + this.itemEffectData.jsonObjectDataOfItem
            )
            this.basicMotionBlurMagnifierEffectModel = ManagerData.buildGson().fromJson(
                this.itemEffectData.jsonObjectDataOfItem,
                BasicMotionBlurMagnifierEffectModel::class.java
            )
        }
        // Inflated before findId, which looks up the seek bars and labels inside this view.
        this.viewAdjust =
            View.inflate(mainEditorActivity, R.layout.adjust_motion_blur, null)

        // Intensity
        this.findId()
        this.defaultIndex = 0f
        this.defaultIndexMax = sCanvas / 2f

        this.minIntensity = 0f
        this.maxIntensity = 100f
        this.defaultIntensityPercent = 85
        this.percentCurrentIntensity = defaultIntensityPercent
        // Listeners are attached before the progress assignments below, so any assignment that
        // changes a bar's value goes through onProgressChanged and recomputes the model value from
        // the new progress.
        seekBarIntensity?.setOnSeekBarChangeListener(this)
        // Horizontal
        this.minHorizontal = 0f
        this.maxHorizontal = 20f
        this.defaultHorizontalPercent = 10
        this.percentCurrentHorizontal = defaultHorizontalPercent
        seekBarHorizontal?.setOnSeekBarChangeListener(this)
        if (this.itemEffectData.jsonObjectDataOfItem.length > 0) {
            val intensityPercent = AppUtil.valueToPercentageInRange(
                this.basicMotionBlurMagnifierEffectModel.mIntensity,
                minIntensity,
                maxIntensity
            )
            val horizontalPercent = AppUtil.valueToPercentageInRange(
                this.basicMotionBlurMagnifierEffectModel.mHorizontal,
                this.minHorizontal,
                this.maxHorizontal
            )
            seekBarIntensity?.progress = intensityPercent
            // The saved shift is turned into a percent of 0..20 and offset by 50 for the bar,
            // matching the minus 50 in onProgressChanged.
            seekBarHorizontal?.progress = horizontalPercent + 50
            txtPercentIntensity?.text = "" + intensityPercent
            txtPercentHorizontal?.text = "" + (horizontalPercent + 50)
        } else {
            this.basicMotionBlurMagnifierEffectModel.mIntensity =
                AppUtil.percentageToValueInRange(
                    this.percentCurrentIntensity,
                    minIntensity,
                    maxIntensity,
                    false
                )
            // With the default of 10, the percent passed here is 10 − 65 = −55, while the bar is
            // set to 10 + 65 = 75. If that assignment fires the listener, the model is instead
            // mapped from 75 − 50 = 25.
            this.basicMotionBlurMagnifierEffectModel.mHorizontal =
                AppUtil.percentageToValueInRange(
                    this.percentCurrentHorizontal - 65,
                    minHorizontal,
                    maxHorizontal,
                    false
                )
            seekBarIntensity?.progress = this.percentCurrentIntensity
            seekBarHorizontal?.progress = this.percentCurrentHorizontal + 65
            txtPercentIntensity?.text = "" + this.percentCurrentIntensity
            txtPercentHorizontal?.text =
                "" + (this.percentCurrentHorizontal + 65)
        }
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true

        // Mutable copy of the frame: trails are drawn onto it, and the result is then drawn onto
        // canvasDraw at the origin, leaving canvasEffect untouched.
        val bitmapBlur = resource.copy(resource.config, true)
        val canvas = Canvas(bitmapBlur)
        val matrixLeft = Matrix()
        val matrixRight = Matrix()
        // The intensity value is used directly as the alpha, on the 0–255 scale, for every trail
        // bitmap drawn below.
        paint.alpha = basicMotionBlurMagnifierEffectModel.mIntensity.toInt()
        // Two trails are drawn when the shift lies between minHorizontal and
        // percentCurrentHorizontal (0 and 10 after init). For example, a shift of 4 draws a trail
        // moved 4 px left and built from −4 px steps, plus one moved 4 px right from +4 px steps.
        // A shift of 15, or a negative one, takes the else branch: a single unshifted trail whose
        // steps follow the sign of the shift.
        if (minHorizontal <= this.basicMotionBlurMagnifierEffectModel.mHorizontal && this.basicMotionBlurMagnifierEffectModel.mHorizontal <= this.percentCurrentHorizontal) {
            // Blur in both directions
            matrixLeft.setTranslate(
                -basicMotionBlurMagnifierEffectModel.mHorizontal,
                0f
            )
            val bitLeft =
                doRadialBlur(
                    resource,
                    (-basicMotionBlurMagnifierEffectModel.mHorizontal).toInt(),
                    (0)
                )
            canvas.drawBitmap(bitLeft!!, matrixLeft, paint)
            matrixRight.setTranslate(
                basicMotionBlurMagnifierEffectModel.mHorizontal,
                0f
            )
            val bitRight = doRadialBlur(
                resource,
                (basicMotionBlurMagnifierEffectModel.mHorizontal).toInt(),
                (0)
            )
            canvas.drawBitmap(bitRight!!, matrixRight, paint)
        } else {
            matrixRight.setTranslate(0f, 0f)
            val bitRight = doRadialBlur(
                resource,
                (basicMotionBlurMagnifierEffectModel.mHorizontal).toInt(),
                (0)
            )
            canvas.drawBitmap(bitRight!!, matrixRight, paint)
        }
        // Cleared so the composite is drawn at full opacity; it is reset again afterward so the
        // shared paint is left in its default state.
        paint.reset()
        canvasDraw.drawBitmap(bitmapBlur, 0f, 0f, paint)
        paint.reset()
    }

    /**
     * Serializes the same model type that init parses, so saved values round-trip through
     * jsonObjectDataOfItem.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicMotionBlurMagnifierEffectModel)
    }

    /**
     * Handles both bars and also runs for programmatic progress changes, since isUser is not
     * checked.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        if (seekBar == seekBarIntensity) {
            txtPercentIntensity?.text = "" + progressParam
            this.basicMotionBlurMagnifierEffectModel.mIntensity =
                AppUtil.percentageToValueInRange(progressParam, minIntensity, maxIntensity, false)
        } else if (seekBar == seekBarHorizontal) {
            txtPercentHorizontal?.text = "" + progressParam
            // Progress is shifted down by 50 before being mapped into
            // minHorizontal..maxHorizontal; for example, progress 75 passes 25.
            this.basicMotionBlurMagnifierEffectModel.mHorizontal =
                AppUtil.percentageToValueInRange(
                    progressParam - 50,
                    minHorizontal,
                    maxHorizontal,
                    false
                )
        }
        // Called on every change of either bar, whether from the user or from code.
        this.removeItemEffectLast()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // The preview stays paused while a bar is dragged and is replayed from onStopTrackingTouch
        // on release.
        mainEditorActivity.pausePreview()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this@ItemMotionBlurMagnifierEffect)
    }

    private fun findId() {
        seekBarIntensity =
            viewAdjust?.findViewById<SeekBar>(R.id.seekBarIntensity)
        seekBarHorizontal =
            viewAdjust?.findViewById<SeekBar>(R.id.seekBarHorizontal)
        txtPercentIntensity =
            viewAdjust?.findViewById<TextView>(R.id.txtPercentIntensity)
        txtPercentHorizontal =
            viewAdjust?.findViewById<TextView>(R.id.txtPercentHorizontal)
    }

    override fun onReset() {
        super.onReset()
        // Restores the bars to the stored current percents (85, and 10 + 65 = 75); through the
        // listeners these values reach the model before the preview replays.
        seekBarHorizontal?.progress = this.percentCurrentHorizontal + 65
        seekBarIntensity?.progress = this.percentCurrentIntensity
        playPreview(this@ItemMotionBlurMagnifierEffect)

    }

    private fun doRadialBlur(src: Bitmap, dx: Int, dy: Int): Bitmap? {
        // Uses a fixed count of 20 shifted copies.
        return doRadialBlur(src, dx, dy, 20)
    }

    // Draws the source shifted step by step over itself to fake a directional blur
    private fun doRadialBlur(src: Bitmap, dx: Int, dy: Int, times: Int): Bitmap? {
        // The source is drawn once at full opacity, then 20 copies at alpha 40, each offset by
        // k·(dx, dy) for k = 0..19. With dx = 4 the offsets run 0, 4, …, 76 px, and k = 0 lays one
        // faint copy exactly over the original. dest is ARGB_8888 and the same size as src, so
        // pixels shifted past the edge are clipped.
        val dest =
            Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(dest)
        val matrix = Matrix()
        val paint = Paint()
        canvas.drawBitmap(src, matrix, paint)
        paint.alpha = 40
        for (k in 0 until times) {
            val offset_X = dx * k
            val offset_Y = dy * k
            matrix.setTranslate(offset_X.toFloat(), offset_Y.toFloat())
            canvas.drawBitmap(src, matrix, paint)
        }
        return dest
    }
}
