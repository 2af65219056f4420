/*
 * Animates a clip with a repeating zoom pulse and offers two seek bars that tune it. init restores
 * or builds a BasicMiniZoomEffectModel and wires up the inflated adjust view. The seek bar
 * callbacks write their progress back into that model as speed and range values. onDraw reads the
 * model on every frame to split the item's frames into fixed-length cycles and scale the bitmap
 * between 1 and a peak that depends on range. makeJsonObjectDataOfItem serializes the same model
 * for saving, and newItem builds and registers a fresh instance with the effect controller and the
 * timeline.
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
import g3.version2.effects.define.videoeffects.basic.model.BasicMiniZoomEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemMiniZoomEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseItemEffect(
    mainEditorActivity, controllerEffects
), SeekBar.OnSeekBarChangeListener {

    /**
     * Last scale computed by onDraw; it is overwritten on every frame.
     */
    private var scale = 0f
    private var minRange: Float = 0F
    private var maxRange: Float = 100F
    private var percentCurrentRange: Int = 0
    private var defaultRangePercent: Int = 0

    /**
     * init replaces these speed values with bounds of 100..500 and a default of 500, which is ten
     * times the bar's progress, since init and onReset divide it by 10 before use.
     */
    private var minSpeed: Float = 0F
    private var maxSpeed: Float = 100F
    private var defaultSpeedPercent: Int = 30
    private var percentCurrentSpeed: Int = 30
    private lateinit var easingInterpolator: EasingInterpolator
    private var seekBarSpeed: SeekBar? = null
    private var seekBarRange: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    private var txtPercentRange: TextView? = null

    /**
     * Holds mSpeed and mRange, the only control values that onDraw and makeJsonObjectDataOfItem
     * read; it is replaced by the saved copy when the item carries JSON.
     */
    private var basicMiniZoomEffectModel: BasicMiniZoomEffectModel = BasicMiniZoomEffectModel()

    override fun init() {
        tag = "ItemMiniZoomEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_mini_zoom)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        // Non-empty JSON means the item is being restored, so the saved model replaces the default
        // one before the controls are set from it.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            Log.d(
                "itemEffectData.jsonObjectDataOfItem",
                itemEffectData.jsonObjectDataOfItem.toString()
            )
            basicMiniZoomEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem,
                BasicMiniZoomEffectModel::class.java
            )
        }
        // The view must be inflated before findId, or every control lookup yields null and the
        // later safe calls do nothing.
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_mini_zoom, null)
        findId()


        minSpeed = 100F
        maxSpeed = 500F
        defaultSpeedPercent = 500
        percentCurrentSpeed = defaultSpeedPercent

        // Listeners are attached before the progress values below are set, so those assignments
        // can also run onProgressChanged and rewrite the model from the bar's progress.
        seekBarSpeed?.setOnSeekBarChangeListener(this)

        minRange = 0F
        maxRange = 100F
        defaultRangePercent = 25
        percentCurrentRange = defaultRangePercent

        seekBarRange?.setOnSeekBarChangeListener(this)

        // For a restored item, the saved speed and range are mapped back to bar positions.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val speedItem = AppUtil.valueToPercentageInRange(
                basicMiniZoomEffectModel.mSpeed,
                minSpeed,
                maxSpeed
            )
            val rangeItem = AppUtil.valueToPercentageInRange(
                basicMiniZoomEffectModel.mRange,
                minRange,
                maxRange
            )
            seekBarSpeed?.progress = speedItem
            seekBarRange?.progress = rangeItem
            txtPercentSpeed?.text = speedItem.toString()
            txtPercentRange?.text = rangeItem.toString()
        } else {
            // For a new item, the speed default of 500 / 10 gives progress 50 and the range
            // default gives 25; the model is derived from those same numbers so the bars and the
            // model start out matching.
            basicMiniZoomEffectModel.mSpeed = AppUtil.percentageToValueInRange(
                percentCurrentSpeed / 10,
                minSpeed,
                maxSpeed,
                false
            )
            basicMiniZoomEffectModel.mRange = AppUtil.percentageToValueInRange(
                percentCurrentRange,
                minRange,
                maxRange,
                false
            )
            seekBarSpeed?.progress = percentCurrentSpeed / 10
            seekBarRange?.progress = percentCurrentRange
            txtPercentSpeed?.text = (percentCurrentSpeed / 10).toString()
            txtPercentRange?.text = percentCurrentRange.toString()

        }
    }

    /**
     * Scales the frame about the canvas center by a value that cycles between 1 and valueNext; the
     * passed-in paint is reset first so any earlier settings on it are cleared.
     */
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
        val matrix = Matrix()
        val posX = canvasDraw.width / 2f
        val posY = canvasDraw.height / 2f
        val bitmapNew = resource.copy(resource.config, true)




        // The cycle length assumes 30 frames per second.
        var framePerSecond = 30

        // A higher mSpeed gives a shorter cycle. With mSpeed 300, diffSpeed = 200 and ms = max(1,
        // 200 * 30 / 1000) = 6 frames. At mSpeed 500, diffSpeed is 0 and the floor of 1 keeps ms
        // from being zero for the division below.
        var diffSpeed = maxSpeed - basicMiniZoomEffectModel.mSpeed
        var ms = maxOf(1f, (diffSpeed * framePerSecond) / 1000)



        // This is the frame offset within the item; d below is the index of the cycle that the
        // offset falls in, for example offset 14 with ms 6 gives d = 2.
        var indexFrameOfItem = indexFrame - itemEffectData.startIndexFrame


        var d = (indexFrameOfItem / ms).toInt()

        // Cycle bounds are in absolute frames so they compare with indexFrame: d = 2 and ms = 6
        // give startIndexFrame + 12 to startIndexFrame + 18.
        var startFrame = (itemEffectData.startIndexFrame + d * ms).toInt()
        var endFrame = (startFrame + ms).toInt()
        // Peak scale: range 25 gives 0.25 + 1.2 = 1.45, range 0 gives 1.2 and range 100 gives 2.2.
        var valueNext =
            (basicMiniZoomEffectModel.mRange / 100f) + 1.2f

        Log.d(
            "LOC_DP_HN",
            "timeScaleUp = ${diffSpeed}, totalFrameScale = ${ms}, frameNumber = ${d}, startFrame = ${startFrame}, endFrame = $endFrame"
        )


        // Even cycles zoom in, odd cycles zoom back out
        if (d % 2 == 0) {
            scale = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                startFrame,
                endFrame,
                1f,
                valueNext.toFloat(),
                this.easingInterpolator
            )
        } else {

            scale = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                startFrame,
                endFrame,
                valueNext.toFloat(),
                1f,
                this.easingInterpolator
            )

        }

        // The pivot is the canvas center, so scaling happens about the middle rather than about
        // the origin.
        matrix.setScale(scale, scale, posX, posY)
        canvasDraw.drawBitmap(bitmapNew, matrix, paint)
    }

    /**
     * Only speed and range are saved; init reads this same JSON back through Gson.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicMiniZoomEffectModel)
    }

    /**
     * Comparing against the two stored bars tells them apart, and any other bar is ignored. Each
     * change goes straight into the model, so the next onDraw uses it.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        when (seekBar) {
            seekBarSpeed -> {
                txtPercentSpeed?.text = progressParam.toString()
                basicMiniZoomEffectModel.mSpeed = AppUtil.percentageToValueInRange(
                    progressParam,
                    minSpeed,
                    maxSpeed,
                    false
                )
            }

            seekBarRange -> {
                txtPercentRange?.text = progressParam.toString()
                basicMiniZoomEffectModel.mRange = AppUtil.percentageToValueInRange(
                    progressParam,
                    minRange,
                    maxRange,
                    false
                )
            }
        }
    }

    /**
     * Preview pauses while a bar is being dragged and resumes through playPreview when it is
     * released.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity.pausePreview()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    private fun findId() {
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        seekBarRange = viewAdjust?.findViewById(R.id.seekBarRange)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        txtPercentRange = viewAdjust?.findViewById(R.id.txtPercentRange)
    }

    /**
     * The bars return to their default positions (speed 50, range 25); through the listener this
     * also resets the model whenever a bar's progress actually changes.
     */
    override fun onReset() {
        super.onReset()
        seekBarSpeed?.progress = percentCurrentSpeed / 10
        seekBarRange?.progress = percentCurrentRange
        playPreview(this)
    }


    /**
     * Builds a separate instance rather than reusing this one; the passed data must be assigned
     * before init, which reads its JSON and sets its title.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        var itemMiniZoomEffect = ItemMiniZoomEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemMiniZoomEffect.itemEffectData = itemEffectData
        }
        itemMiniZoomEffect.init()
        // Only a newly added item replaces the last item effect and becomes the preview key; items
        // restored from cache skip this step.
        if (!itemMiniZoomEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemMiniZoomEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemMiniZoomEffect)
        // The timeline reports the item's frame span through the first callback, which stores it
        // for onDraw's cycle math and informs the controller; the second callback plays the
        // preview for new items and then signals success.
        managerCustomViewItemInTimeLine.addItemEffect(
            itemMiniZoomEffect,
            { startFrame, endFrame ->
                itemMiniZoomEffect.itemEffectData.startIndexFrame = startFrame
                itemMiniZoomEffect.itemEffectData.endIndexFrame = endFrame
                controllerVideoEffects.updateIndexFrameForItem(itemMiniZoomEffect)
            },
            {
                if (!itemMiniZoomEffect.itemEffectData.isReloadFromCache) {
                    playPreview(itemMiniZoomEffect)
                }
                onAddSuccess()
            })
    }

}
