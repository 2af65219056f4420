/*
 * Draws a blink: two blurred black shapes slide in from the top and bottom edges until they meet
 * near the middle during the first half of the effect's frame range, then slide back out during
 * the second half. newItem builds and registers a new instance. init restores or defaults the
 * speed model and wires the slider. onDraw turns the frame index into edge heights, shapes them
 * with getPathTop and getPathBottom, and fills them with paintRect. The speed lives in
 * basicBlinkEffectModel and is saved through makeJsonObjectDataOfItem.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.Log
import android.widget.SeekBar
import android.widget.TextView
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicBlinkEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

/**
 * Acts as its own speed slider listener, so slider callbacks write straight into
 * basicBlinkEffectModel.
 */
class ItemBlinkEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    private var txtPercentSpeed: TextView? = null

    private lateinit var easingInterpolator: EasingInterpolator

    private var seekBarSpeed: SeekBar? = null
    /**
     * Replaced in init when the item carries saved JSON; otherwise init fills in its default
     * speed.
     */
    private var basicBlinkEffectModel: BasicBlinkEffectModel = BasicBlinkEffectModel()
    /**
     * These four defaults are overwritten in init, so the effective range is 0..1000 with a
     * default of 400.
     */
    private var maxSpeed = 100f
    private var minSpeed = 0f
    private var defaultSpeedPercent = 30
    private var percentCurrentSpeed = 30
    private var paint: Paint = Paint()
    /**
     * Recomputed on every drawn frame in onDraw and kept only until the next frame.
     */
    private var heightBottom = 0f
    private var heightTop = 0f
    private var heightPath = 0f
    private var heightPathBottom = 0f
    /**
     * Built once per instance and shared by both paths.
     */
    private var paintRect = getPaintRect()
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // Configures a fresh instance rather than this one, so the receiver works only as a
        // factory.
        val itemBlinkEffect = ItemBlinkEffect(mainEditorActivity, controllerVideoEffects)
        // Saved data must be copied in before init, because init reads its JSON.
        itemEffectData?.let { itemBlinkEffect.itemEffectData = it }
        itemBlinkEffect.init()
        // Only a newly added effect, not one reloaded from cache, replaces the previous preview
        // effect and becomes the preview key.
        if (!itemBlinkEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemBlinkEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemBlinkEffect)
        managerCustomViewItemInTimeLine.addItemEffect(
            itemBlinkEffect,
            { start: Int, end: Int ->
                itemBlinkEffect.itemEffectData.startIndexFrame = start
                itemBlinkEffect.itemEffectData.endIndexFrame = end
                controllerVideoEffects.updateIndexFrameForItem(itemBlinkEffect)
            }
        ) {
            // Preview auto-plays only for newly added effects; the caller's callback runs in both
            // cases.
            if (!itemBlinkEffect.itemEffectData.isReloadFromCache) playPreview(itemBlinkEffect)
            onAddSuccess()
        }

    }

    override fun init() {
        tag = "ItemBlinkEffect"
        val title = mainEditorActivity.getString(R.string.basic_blink)
        itemEffectData.title = title
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        // A non-empty JSON means the effect was saved before, so its model is restored instead of
        // using defaults.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            Log.d("itemEffectData.jsonObjectDataOfItem", itemEffectData.jsonObjectDataOfItem.toString())
            basicBlinkEffectModel =
                ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, BasicBlinkEffectModel::class.java)
        }

        findId()

        minSpeed = 0f
        maxSpeed = 1000f
        defaultSpeedPercent = 400
        percentCurrentSpeed = 400
        seekBarSpeed?.setOnSeekBarChangeListener(this)

        // Restoring converts the saved mSpeed back to a slider position within 0..1000.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val valueToPercentageInRange =
                AppUtil.valueToPercentageInRange(basicBlinkEffectModel.mSpeed, minSpeed, maxSpeed)
            seekBarSpeed?.progress = valueToPercentageInRange
            txtPercentSpeed?.text = valueToPercentageInRange.toString()
        } else {
            // New effect: mSpeed comes from 400 within 0..1000, while the slider and label show
            // 400 / 10 = 40 (integer division).
            basicBlinkEffectModel.mSpeed = AppUtil.percentageToValueInRange(
                percentCurrentSpeed, minSpeed, maxSpeed, false
            )
            seekBarSpeed?.progress = percentCurrentSpeed / 10
            txtPercentSpeed?.text = (percentCurrentSpeed / 10).toString()
        }
        paint.maskFilter = BlurMaskFilter(100f, BlurMaskFilter.Blur.NORMAL)
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {

        try {
            paint.reset()
            val ms = System.currentTimeMillis()
            // Half the range length, e.g. frames 0..40 give time 20.0 and frameEnd 20.0, splitting
            // the effect into a closing half and an opening half.
            val time = (itemEffectData.endIndexFrame - itemEffectData.startIndexFrame) * 0.5
            val frameEnd = itemEffectData.startIndexFrame + time
            // Draw only while the frame lies inside the effect's range
            if (itemEffectData.startIndexFrame <= indexFrame && indexFrame <= itemEffectData.endIndexFrame) {

                // Closing half. For a canvas height of 1200, the top curve runs from -600 to 700
                // and its side edge from 0 to 700. The bottom curve runs from 1800 to 500 and its
                // edge from 1200 to 500, so at frameEnd the shapes overlap by 200 around the
                // middle.
                if (itemEffectData.startIndexFrame <= indexFrame && indexFrame <= frameEnd.toInt()) {
                    heightTop = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        itemEffectData.startIndexFrame,
                        frameEnd.toInt(),
                        -canvasDraw.height / 2f,
                        (canvasDraw.height / 2f) + (canvasDraw.height / 12f),
                        easingInterpolator
                    )

                    heightBottom = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        itemEffectData.startIndexFrame,
                        frameEnd.toInt(),
                        (canvasDraw.height + canvasDraw.height / 2f),
                        (canvasDraw.height / 2f) - (canvasDraw.height / 12f),
                        easingInterpolator
                    )

                    heightPath = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        itemEffectData.startIndexFrame,
                        frameEnd.toInt(),
                        0f,
                        (canvasDraw.height / 2f) + (canvasDraw.height / 12f),
                        easingInterpolator
                    )

                    heightPathBottom = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        itemEffectData.startIndexFrame,
                        frameEnd.toInt(),
                        (canvasDraw.height).toFloat(),
                        (canvasDraw.height / 2f) - (canvasDraw.height / 12f),
                        easingInterpolator
                    )
                } else {
                    // Opening half. With height 1200, the top curve and edge start at 600 and go
                    // to -600 and 0. The bottom curve goes from 600 to 1800 and its edge from 600
                    // to 1200, so each shape retreats past its own edge.
                    heightTop = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, frameEnd.toInt(), itemEffectData.endIndexFrame, (canvasDraw.height / 2f), -canvasDraw.height / 2f, easingInterpolator
                    )

                    heightBottom = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameEnd.toInt(),
                        itemEffectData.endIndexFrame,
                        (canvasDraw.height - canvasDraw.height / 2f),
                        (canvasDraw.height + canvasDraw.height / 2f),
                        easingInterpolator
                    )

                    heightPath = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame, frameEnd.toInt(), itemEffectData.endIndexFrame, (canvasDraw.height / 2f), 0f, easingInterpolator
                    )

                    heightPathBottom = BaseCalculatorAnimation.getValueByRangeFrame(
                        indexFrame,
                        frameEnd.toInt(),
                        itemEffectData.endIndexFrame,
                        (canvasDraw.height / 2f),
                        (canvasDraw.height).toFloat(),
                        easingInterpolator
                    )
                }
                // Paths are rebuilt every frame because the heights change with indexFrame.
                var pathTop = getPathTop(canvasDraw, heightTop, heightPath)
                var pathBottom = getPathBottom(canvasDraw, heightBottom, heightPathBottom)

                canvasDraw.drawPath(pathTop, paintRect)
                canvasDraw.drawPath(pathBottom, paintRect)
            }

            // Logs how many milliseconds this frame's drawing took.
            Log.d("TAG", " time = " + (System.currentTimeMillis() - ms))
        } catch (e: Exception) {
            // Any exception is only logged, so the frame keeps whatever was drawn before the
            // failure.
            Log.d("Log", e.toString())
        }

    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicBlinkEffectModel)
    }

    /**
     * Only the speed slider updates the label and mSpeed, but removeItemEffectLast runs for a
     * change from any seek bar reporting here.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        if (seekBar == seekBarSpeed) {
            txtPercentSpeed?.text = progressParam.toString()
            basicBlinkEffectModel.mSpeed = AppUtil.percentageToValueInRange(progressParam, minSpeed, maxSpeed, false)
        }

        removeItemEffectLast()
    }

    /**
     * Preview is paused while the user drags the slider and resumed from this item once the drag
     * ends.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity.pausePreview()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this@ItemBlinkEffect)
    }

    private fun findId() {
        // If viewAdjust or a view is missing, these stay null and the safe calls elsewhere do
        // nothing.
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
    }

    /**
     * Solid black fill whose 20px normal blur softens the curved edge of each shape.
     */
    fun getPaintRect(): Paint {
        val paint = Paint()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true //khu rang
        paint.color = Color.BLACK
        paint.style = Paint.Style.FILL
        paint.maskFilter = BlurMaskFilter(20f, BlurMaskFilter.Blur.NORMAL)
        return paint
    }

    /**
     * The shape extends w/10 past each side and h/11 above the canvas, so only its lower curved
     * edge shows. It runs along the top, down the right side to variableHeightPath, and then
     * curves back to the left side at the same height. The curve's first control point equals its
     * start and the second sits at (0.55w, variableHeight), so the middle of the edge bulges
     * toward variableHeight. close() joins it back up the left side.
     */
    private fun getPathTop(canvas: Canvas, variableHeight: Float, variableHeightPath: Float): Path {
        val path = Path()
        path.moveTo(-canvas.width / 10f, -canvas.height / 11f)
        path.lineTo(canvas.width + canvas.width / 10f, -canvas.height / 11f)
        path.lineTo(canvas.width + canvas.width / 10f, variableHeightPath)
        path.cubicTo(
            canvas.width + canvas.width / 10f,
            variableHeightPath,
            canvas.width / 2f + (canvas.width / 10f) / 2f,
            variableHeight,
            -canvas.width / 10f,
            variableHeightPath
        )
        path.close()
        return path
    }

    /**
     * Mirror of getPathTop anchored h/11 below the canvas, so its upper curved edge bulges toward
     * variableHeight.
     */
    private fun getPathBottom(canvas: Canvas, variableHeight: Float, variableHeightPath: Float): Path {
        val path = Path()
        path.moveTo(-canvas.width / 10f, canvas.height + canvas.height / 11f)
        path.lineTo(canvas.width + canvas.width / 10f, canvas.height + canvas.height / 11f)
        path.lineTo(canvas.width + canvas.width / 10f, variableHeightPath)
        path.cubicTo(
            canvas.width + canvas.width / 10f,
            variableHeightPath,
            canvas.width / 2f + (canvas.width / 10f) / 2f,
            variableHeight,
            -canvas.width / 10f,
            variableHeightPath
        )
        path.close()
        return path
    }


    override fun onReset() {
        super.onReset()
        // Moves the slider back to 40. If the position actually changes, SeekBar calls
        // onProgressChanged, which recomputes mSpeed. Preview then restarts.
        seekBarSpeed?.progress = percentCurrentSpeed / 10
        playPreview(this)
    }
}
