/*
 * Draws a pulsing frame effect in which black bars at the top and bottom and blurred curved bars
 * at the left and right edges slide in over one period and back out over the next, repeating
 * across the item's frame range. newItem builds and registers a fresh instance. init restores or
 * sets the default speed held in basicPulseBarsEffectModel and wires up the speed seek bar. onDraw
 * reads that speed to size each period, and the seek bar listener writes new speeds back into the
 * model. makeJsonObjectDataOfItem serializes the same model so init can parse it back on reload,
 * and init must run before onDraw because easingInterpolator is lateinit.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicPulseBarsEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemPulseBarsEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    /**
     * Holds the speed. init replaces it with the Gson-parsed copy when saved JSON exists, and
     * makeJsonObjectDataOfItem serializes it as is.
     */
    private var basicPulseBarsEffectModel = BasicPulseBarsEffectModel()
    /**
     * The seek bar mapping uses this speed range, but init overwrites these starting values with
     * 100 and 500 before any mapping runs.
     */
    private var minSpeed = 0f
    private var maxSpeed = 100f
    private var defaultSpeedPercent = 30
    private var percentCurrentSpeed = 30
    /**
     * Blurred paint shared by both side paths, built once when the instance is constructed.
     */
    private val paintRect: Paint = getPaintRect()
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // A new instance is built rather than reusing this one. Passed data replaces the default
        // before init, so init sees its saved JSON and its reload flag.
        val itemEffect = ItemPulseBarsEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()

        // Effects restored from a cache skip the preview swap and the automatic preview, while new
        // ones replace the last previewed effect and mark themselves as the preview key.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        // The first callback keeps the stored frame range in step with the timeline and tells the
        // controller about it. The second runs once the item has been added.
        managerCustomViewItemInTimeLine.addItemEffect(
            itemEffect, { startIndexFrame, endIndexFrame ->
                itemEffect.itemEffectData.startIndexFrame = startIndexFrame
                itemEffect.itemEffectData.endIndexFrame = endIndexFrame
                controllerVideoEffects.updateIndexFrameForItem(itemEffect)
            },
            {
                if (!itemEffect.itemEffectData.isReloadFromCache)
                    playPreview(itemEffect)
                onAddSuccess()
            })
    }

    public override fun init() {
        tag = "ItemMiniZoomEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_pulse)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        // Non-empty JSON means a saved state, and the parsed model replaces the default one.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            Log.d(
                "itemEffectData.jsonObjectDataOfItem",
                itemEffectData.jsonObjectDataOfItem + ""
            )
            basicPulseBarsEffectModel = ManagerData.buildGson()
                .fromJson(itemEffectData.jsonObjectDataOfItem, BasicPulseBarsEffectModel::class.java)
        }
        viewAdjust =
            View.inflate(mainEditorActivity, R.layout.adjust_pulse_bars, null)
        findId()
        // The range must be set before either mapping below, because both convert through minSpeed
        // and maxSpeed.
        minSpeed = 100f
        maxSpeed = 500f
        defaultSpeedPercent = 500
        percentCurrentSpeed = 500
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        // A restored item turns its saved mSpeed back into a percentage for the bar and label. A
        // new item maps the default into the model, and the bar shows percentCurrentSpeed / 10,
        // which is 500 / 10 = 50.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val speedPercent: Int = AppUtil.valueToPercentageInRange(
                basicPulseBarsEffectModel.mSpeed,
                minSpeed, maxSpeed
            )
            seekBarSpeed?.progress = speedPercent
            txtPercentSpeed?.text = speedPercent.toString()
        } else {
            basicPulseBarsEffectModel.mSpeed =
                AppUtil.percentageToValueInRange(
                    percentCurrentSpeed,
                    minSpeed, maxSpeed, false
                )
            seekBarSpeed?.progress = percentCurrentSpeed / 10
            txtPercentSpeed?.text = (percentCurrentSpeed / 10).toString() + ""
        }
    }

    /**
     * Scratch values used by onDraw. Each one is reassigned before it is read within a frame, so
     * no value carries over from one frame to the next.
     */
    private var width = 0
    private var height = 0f
    private var top = 0
    /**
     * Left edge of both bars, fixed at 0.
     */
    private val leftRectTopBottom = 0
    private var leftPathRight = 0
    private var txtPercentSpeed: TextView? = null
    private var seekBarSpeed: SeekBar? = null
    private lateinit var easingInterpolator: EasingInterpolator
    override fun onDraw(
        input: Bitmap,
        canvasObject: Canvas,
        canvasThumb: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        // Drawing goes onto a mutable copy so the input bitmap is not touched, and the copy is
        // drawn onto canvasObject at the end.
        val resultBitmap = input.copy(input.config, true)
        val canvas = Canvas(resultBitmap)
        // Frames per pulse; even periods move the bars in, odd periods move them back out
        val time: Float =
            (30 * (maxSpeed - basicPulseBarsEffectModel.mSpeed) / 1000).coerceAtLeast(1f)
        // At speed 100 the period is 30 * (500 - 100) / 1000 = 12 frames, and at 500 it is 0,
        // which is raised to 1. i counts whole periods since the item's start. For example, frame
        // 30 from start 0 gives i = 2, startIndex 24 and finalIndex 36, while frame 40 gives i =
        // 3, an odd period running from 36 to 48.
        val i = ((indexFrame - itemEffectData.startIndexFrame) / time).toInt()
        val startIndex = (itemEffectData.startIndexFrame.toFloat() + i * time).toInt()
        val finalIndex = (startIndex + time).toInt()
        val rectFBackground = Rect()
        if (i % 2 == 0) {
            top = 0
            width = canvasObject.width
            // The top bar's bottom edge comes from getValueByRangeFrame with bounds -10 (just
            // above the screen) and a tenth of the height, so the bar grows down into view.
            height = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame, startIndex, finalIndex,
                (-10).toFloat(), canvasObject.height / 10f, easingInterpolator
            )
            rectFBackground[leftRectTopBottom, top, leftRectTopBottom + width] =
                (top + height).toInt()
            canvas.drawRect(rectFBackground, paint)
            // The bottom bar keeps a height of a tenth of the canvas while its top moves between
            // the bounds height + 10 and 90% of the height, so it slides up.
            top = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame, startIndex, finalIndex,
                (canvasObject.height + 10).toFloat(), (canvasObject.height - canvasObject.height / 10f), easingInterpolator
            ).toInt()
            width = canvasObject.width
            height = (canvasObject.height / 10f)
            rectFBackground[leftRectTopBottom, top, leftRectTopBottom + width] =
                (top + height).toInt()
            canvas.drawRect(rectFBackground, paint)
            // The left path's inner edge uses the bounds -width / 10 (off-screen) and width / 8.
            width = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                startIndex,
                finalIndex,
                (-canvasObject.width / 10f),
                (canvasObject.width / 8f),
                easingInterpolator
            ).toInt()
            canvas.drawPath(getPathLeft(canvasObject, width.toFloat()), paintRect)
            // The right path's inner edge uses the bounds right edge plus a tenth of the canvas
            // height, and width minus width / 8.
            leftPathRight = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame, startIndex, finalIndex,
                (canvasObject.width + canvasObject.height / 10f), (canvasObject.width - canvasObject.width / 8f), easingInterpolator
            ).toInt()
            canvas.drawPath(getPathRight(canvasObject, leftPathRight.toFloat()), paintRect)
        } else {
            // In an odd period the same four shapes are drawn with each pair of bounds swapped, so
            // every bar goes back to where the even period started it.
            top = 0
            width = canvasObject.width
            height = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame, startIndex, finalIndex,
                (canvasObject.height / 10f),
                (-10).toFloat(),
                easingInterpolator
            )
            rectFBackground[leftRectTopBottom, top, leftRectTopBottom + width] =
                (top + height).toInt()
            canvas.drawRect(rectFBackground, paint)
            top = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame, startIndex, finalIndex,
                (canvasObject.height - canvasObject.height / 10f),
                (canvasObject.height + 10).toFloat(),
                easingInterpolator
            ).toInt()
            width = canvasObject.width
            height = (canvasObject.height / 10f)
            rectFBackground[leftRectTopBottom, top, leftRectTopBottom + width] =
                (top + height).toInt()
            canvas.drawRect(rectFBackground, paint)
            width = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                startIndex,
                finalIndex,
                (canvasObject.width / 8f),
                (-canvasObject.width / 10f),
                easingInterpolator
            ).toInt()
            canvas.drawPath(getPathLeft(canvasObject, width.toFloat()), paintRect)

            leftPathRight = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame, startIndex, finalIndex,
                (canvasObject.width - canvasObject.width / 8f), (canvasObject.width + canvasObject.height / 10f), easingInterpolator
            ).toInt()
            canvas.drawPath(getPathRight(canvasObject, leftPathRight.toFloat()), paintRect)
        }
        // Reset drops the flags set above so the copy is drawn with a default paint.
        paint.reset()
        canvasObject.drawBitmap(resultBitmap, 0f, 0f, paint)
    }

    /**
     * init parses this output back, so the model's fields define the saved format.
     */
    override fun makeJsonObjectDataOfItem(): String {
        val gson = ManagerData.buildGson()
        return gson.toJson(basicPulseBarsEffectModel)
    }

    /**
     * Only the speed bar updates the label and the model, but removeItemEffectLast runs on every
     * change from any bar.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (seekBar == seekBarSpeed) {
            txtPercentSpeed?.text = progress.toString()

            basicPulseBarsEffectModel.mSpeed =
                AppUtil.percentageToValueInRange(
                    progress,
                    minSpeed,
                    maxSpeed,
                    false
                )
        }
        removeItemEffectLast()
    }

    /**
     * The preview pauses while the bar is dragged and replays with the new speed when the drag
     * ends.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        mainEditorActivity.pausePreview()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        playPreview(this)
    }

    /**
     * This must run after viewAdjust is inflated. Until then both views stay null and the ?. calls
     * elsewhere do nothing.
     */
    private fun findId() {
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
    }

    fun getPaintRect(): Paint {
        val paint = Paint()
        // A blur radius of 50 softens the curved inner edges of the side paths, and the paint's
        // colour stays at its default.
        paint.maskFilter = BlurMaskFilter(50f, BlurMaskFilter.Blur.NORMAL)
        return paint
    }

    /**
     * Builds a closed shape that starts at an off-screen left edge at -width / 10, runs down to
     * variableWidth at the bottom, then follows a cubic curve back up to variableWidth at the top.
     * The curve's middle control point sits at the off-screen edge and pulls the curve outward
     * around mid height. For example, with width 1000, height 2000 and variableWidth 125, the edge
     * is at x -100 and the curve runs from (125, 2000) to (125, 0), bending toward x -100 near y
     * 1000.
     */
    private fun getPathLeft(canvasObject: Canvas, variableWidth: Float): Path {
        val path = Path()
        path.moveTo(-canvasObject.width / 10f, 0f)
        path.lineTo(-canvasObject.width / 10f, canvasObject.height.toFloat())
        path.lineTo(variableWidth, canvasObject.height.toFloat())

        path.cubicTo(
            variableWidth,
            canvasObject.height.toFloat(),
            -canvasObject.width / 10f,
            canvasObject.height / 2f,
            variableWidth,
            0f
        )
        path.close()
        return path
    }

    /**
     * Mirror of getPathLeft: the off-screen edge sits at width + width / 10, and the curve bows
     * toward it at mid height.
     */
    private fun getPathRight(canvasObject: Canvas, variableWidth: Float): Path {
        val path = Path()
        path.moveTo(canvasObject.width + canvasObject.width / 10f, 0f)
        path.lineTo(canvasObject.width + canvasObject.width / 10f, canvasObject.height.toFloat())
        path.lineTo(variableWidth, canvasObject.height.toFloat())

        path.cubicTo(
            variableWidth,
            canvasObject.height.toFloat(),
            canvasObject.width + canvasObject.width / 10f,
            canvasObject.height / 2f,
            variableWidth,
            0f
        )
        path.close()
        return path
    }

    /**
     * When the value differs, setting progress to 50 goes through onProgressChanged, which
     * rewrites mSpeed to the default before the preview replays.
     */
    override fun onReset() {
        super.onReset()
        seekBarSpeed?.progress = percentCurrentSpeed / 10
        playPreview(this)
    }
}
