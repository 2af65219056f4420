/*
 * Draws a zoom-lens video effect that scales each frame about the canvas centre. The scale grows
 * from 1 to a peak over the first 80% of the effect's frame range and falls back to 1 over the
 * rest. The peak comes from a model value set through a seek bar in an inflated adjust view, and
 * that model is saved and restored as JSON. newItem builds a fresh instance, runs init so the
 * model and controls are restored or defaulted, then registers it with the controller and the
 * timeline, whose callbacks write back frame bounds and start preview.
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
import g3.version2.effects.define.videoeffects.basic.model.BasicZoomLensEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemZoomLensEffect(mainEditorActivityParam: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivityParam, controllerEffects), SeekBar.OnSeekBarChangeListener {

    /**
     * Replaced by the JSON-decoded model in init when saved data exists; its mRange sets the peak
     * zoom.
     */
    private var basicZoomLensEffectModel = BasicZoomLensEffectModel()
    private var minRange: Float = 0f
    private var maxRange: Float = 100f
    private var defaultRangePercent = 0
    /**
     * init sets this to 25, and onReset returns the seek bar to it.
     */
    private var percentCurrentRange: Int = defaultRangePercent
    private var seekBarRange: SeekBar? = null
    private var txtPercentRange: TextView? = null
    private lateinit var easingInterpolator: EasingInterpolator
    /**
     * Recomputed on every onDraw call from the frame index, so no value carries between frames.
     */
    private var scale = 0f

    override fun newItem(
        mainEditorActivityParam: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectDataParam: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // The item is a new instance, not this one, so it gets its own model, view and seek bar.
        val itemEffect = ItemZoomLensEffect(mainEditorActivityParam, controllerVideoEffects)
        if (itemEffectDataParam != null)
            itemEffect.itemEffectData = itemEffectDataParam
        itemEffect.init()

        // Only freshly added items replace the previous effect and become the preview key; items
        // reloaded from cache keep existing state.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivityParam.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(itemEffect)
        managerCustomViewItemInTimeLine.addItemEffect(
            itemEffect,
            { startIndexFrame: Int, endIndexFrame: Int ->
                itemEffect.apply {
                    // The timeline reports new bounds here, which must be stored before the
                    // controller re-indexes the item.
                    this@apply.itemEffectData.startIndexFrame = startIndexFrame
                    this@apply.itemEffectData.endIndexFrame = endIndexFrame
                }
                controllerVideoEffects.updateIndexFrameForItem(itemEffect)
            },
            {
                // Cached items are added silently, without starting a preview.
                if (itemEffect.itemEffectData.isReloadFromCache.not())
                    playPreview(itemEffect)
                onAddSuccess()
            })
    }

    override fun init() {
        super.tag = "ItemZoomLensEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_zoom_lens)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            Log.d("itemEffectData.jsonObjectDataOfItem", itemEffectData.jsonObjectDataOfItem.toString())
            basicZoomLensEffectModel =
                ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, BasicZoomLensEffectModel::class.java)
        }


        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_zoom_lens, null)
        findId()
        minRange = 0F
        maxRange = 100F
        defaultRangePercent = 25
        percentCurrentRange = defaultRangePercent
        seekBarRange?.setOnSeekBarChangeListener(this)

        // Saved data is turned back into a seek bar percent using the same 0–100 range that is
        // used when writing mRange.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val percentRestoreBlur = AppUtil.valueToPercentageInRange(
                basicZoomLensEffectModel.mRange,
                minRange,
                maxRange
            )
            seekBarRange?.progress = percentRestoreBlur
            txtPercentRange?.text = "$percentRestoreBlur"
        } else {
            // A new item writes the default 25 percent into the model, so drawing and saving have
            // a value before the user moves the bar.
            basicZoomLensEffectModel.mRange = AppUtil.percentageToValueInRange(
                percentCurrentRange,
                minRange,
                maxRange,
                false
            )
            seekBarRange?.progress = percentCurrentRange
            txtPercentRange?.text = percentCurrentRange.toString()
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

        val matrix = Matrix()
        val pivotX = canvasDraw.width / 2F
        val pivotY = canvasDraw.height / 2F
        // Drawing uses a mutable copy of the source frame instead of the passed bitmap.
        val image = resource.copy(resource.config, true)


        // For frames 0 to 100 this gives 80, so zoom-in covers frames 0 to 80 and zoom-out covers
        // 81 to 100.
        val totalZoomInDuration = (itemEffectData.endIndexFrame - itemEffectData.startIndexFrame)
            .toFloat() * 0.8F
        // With mRange 25 the peak is 1.75; mRange between 0 and 100 gives a peak between 1.5 and
        // 2.5.
        val endScale = 1.5F + (basicZoomLensEffectModel.mRange / 100F)

        // The upper bound is truncated and inclusive, so the frame at the peak belongs to the
        // zoom-in phase.
        if (indexFrame >= itemEffectData.startIndexFrame &&
            indexFrame <= (itemEffectData.startIndexFrame + totalZoomInDuration).toInt()
        ) {

            scale = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                itemEffectData.startIndexFrame,
                (itemEffectData.startIndexFrame + totalZoomInDuration).toInt(),
                1F,
                endScale,
                easingInterpolator
            )
        } else {
            scale = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                (itemEffectData.startIndexFrame + totalZoomInDuration).toInt(),
                itemEffectData.endIndexFrame,
                endScale,
                1F,
                easingInterpolator
            )
        }

        // Scaling about the centre makes the frame grow outward from its middle rather than from
        // the top-left corner.
        matrix.setScale(scale, scale, pivotX, pivotY)
        canvasDraw.drawBitmap(image, matrix, paint)
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicZoomLensEffectModel)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        // Only the range seek bar changes the text and the model.
        if (seekBar == seekBarRange) {
            txtPercentRange?.text = progressParam.toString()
            basicZoomLensEffectModel.mRange =
                AppUtil.percentageToValueInRange(progressParam, minRange, maxRange, false)
        }
        // This runs for every progress change, whichever seek bar sent it and whether or not the
        // user moved it, except for progress set from code on items reloaded from cache.
        if (isUser || !itemEffectData.isReloadFromCache)
            removeItemEffectLast()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // Preview stops while the user drags, so frames are not rendered with a half-set value.
        mainEditorActivity.pausePreview()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Preview restarts from this item once the drag ends, showing the new zoom.
        playPreview(this)
    }

    private fun findId() {
        seekBarRange = viewAdjust?.findViewById(R.id.seekBarRange)
        txtPercentRange = viewAdjust?.findViewById(R.id.txtPercentRange)
    }

    override fun onReset() {
        super.onReset()
        // When this changes the progress, the listener updates the text and the model to the
        // default before preview restarts.
        seekBarRange?.progress = percentCurrentRange
        playPreview(this)
    }
}
