/*
 * Adds a sepia effect with a flashing color overlay to video frames in the editor timeline, with
 * its settings kept in a model that is saved as JSON. newItem builds a fresh instance, runs init
 * to restore saved settings and build the adjust panel, then registers it with the effect
 * controller and the timeline. Seek bar and color callbacks write into the model and trigger a
 * preview. onDraw reads the model each frame: it filters the frame through GPUImage, may overlay a
 * color, then draws the result onto the output canvas.
 */
package g3.version2.effects.define.videoeffects.dark

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.dark.model.DarkSepiaEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter

class ItemSepiaEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    private var txtPercentFilter: TextView?=null
    private var seekBarFilter: SeekBar?=null
    private var seekBarSpeed: SeekBar?=null
    private var txtPercentSpeed: TextView?=null
    private var seekBarColor: CustomSeekBar?=null
    /**
     * Shared by every frame; onDraw sets its intensity from filterCurrent before each use, so
     * edits made on the seek bar apply to the next frame drawn.
     */
    var mGPUImageSepiaToneFilter: GPUImageSepiaToneFilter = GPUImageSepiaToneFilter()
    private var mGpuImage: GPUImage?=null
    var easingInterpolator: EasingInterpolator?=null
    /**
     * Holds all adjustable settings; init replaces it with the saved copy, and
     * makeJsonObjectDataOfItem writes it back out.
     */
    private var dataEffectModel = DarkSepiaEffectModel()
    /**
     * Called on an existing item as a factory: the new effect, not this one, is configured and
     * added.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects, customViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?,onAddSuccess:()->Unit) {
        val changeColorEffect = ItemSepiaEffect(mainEditorActivity, controllerVideoEffects)
        // A null itemEffectData means a brand new effect that keeps its default data; otherwise
        // saved data is reused before init reads it.
        if (itemEffectData != null) {
            changeColorEffect.itemEffectData = itemEffectData
        }
        changeColorEffect.init()
        // Only effects added by the user replace the last one and become the preview key; effects
        // rebuilt from the cache skip this so saved projects keep all their items.
        if (!changeColorEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = changeColorEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(changeColorEffect)

        // The first callback updates the frame range whenever the timeline reports new bounds; the
        // second runs once the item has been added and previews only effects added by the user.
        customViewItemInTimeLine.addItemEffect(changeColorEffect, { startFrame: Int, endFrame: Int ->
            changeColorEffect.itemEffectData.startIndexFrame = startFrame
            changeColorEffect.itemEffectData.endIndexFrame = endFrame
            controllerVideoEffects.updateIndexFrameForItem(changeColorEffect)
        }, {
            if(!changeColorEffect.itemEffectData.isReloadFromCache)
                playPreview(changeColorEffect)
            onAddSuccess()
        })
    }
    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.dark_sepia)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true

        // An empty JSON string keeps the default model; otherwise the saved values replace it
        // before the seek bars are set from it.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val jsonData = itemEffectData.jsonObjectDataOfItem
            dataEffectModel = ManagerData.buildGson().fromJson(jsonData, DarkSepiaEffectModel::class.java)
        }

        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_speed_filter_color, null)
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed=viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        // Seek bars show a percentage of the model's min to max range, not the raw value, so
        // progress and text are both set from the converted percentage.
        var valuePercent= AppUtil.valueToPercentageInRange(dataEffectModel.speedCurrent,dataEffectModel.minSpeed,dataEffectModel.maxSpeed)
        seekBarSpeed?.progress = valuePercent
        txtPercentSpeed?.text = valuePercent.toString()

        seekBarFilter = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercentFilter=viewAdjust?.findViewById(R.id.txtPercentFilter)
        seekBarFilter?.setOnSeekBarChangeListener(this)
        valuePercent= AppUtil.valueToPercentageInRange(dataEffectModel.filterCurrent,dataEffectModel.minFilter,dataEffectModel.maxFilter)
        seekBarFilter?.progress = valuePercent
        txtPercentFilter?.text = valuePercent.toString()

        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)
        // Color changes preview at once, unlike the seek bars, which preview only when the touch
        // ends.
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(colorBarPosition: Int) {
                dataEffectModel.color=colorBarPosition
                playPreview(this@ItemSepiaEffect)
            }
        })

        // Created last, so until init finishes setFilterToBitmap returns null and onDraw skips the
        // filtered frame.
        mGpuImage = GPUImage(mainEditorActivity)
    }
    override fun onReset() {
        super.onReset()

        dataEffectModel.speedCurrent = dataEffectModel.defaultSpeed
        var valuePercent= AppUtil.valueToPercentageInRange(dataEffectModel.speedCurrent,dataEffectModel.minSpeed,dataEffectModel.maxSpeed)
        seekBarSpeed?.progress= valuePercent
        txtPercentSpeed?.text = valuePercent.toString()

        dataEffectModel.filterCurrent = dataEffectModel.defaultFilter
        valuePercent= AppUtil.valueToPercentageInRange(dataEffectModel.filterCurrent,dataEffectModel.minFilter,dataEffectModel.maxFilter)
        seekBarFilter?.progress =  valuePercent
        txtPercentFilter?.text = valuePercent.toString()

        // Black is the reset color; speed and filter go back to their model defaults.
        dataEffectModel.color=Color.BLACK
        playPreview(this)
    }
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(dataEffectModel)
    }

    override fun onDraw(bitmap: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        super.onDraw(bitmap, canvasDraw, canvasEffect, indexFrame, paint)
        try {
            val dt = System.currentTimeMillis()
            paint.reset()

            mGPUImageSepiaToneFilter.setIntensity(dataEffectModel.filterCurrent)
            var bm = setFilterToBitmap((bitmap))
            bm?.let { canvasTmp?.drawBitmap(it, 0f, 0f, paintTmp) }

            // valFlick is the length of the part of each cycle with no overlay; a larger
            // speedCurrent lengthens both it and the whole cycle.
            var valFlick = dataEffectModel.defaultMinSpeed+dataEffectModel.speedCurrent
            // The path only goes back and forth between x values 30 and 100, and the returned
            // point's x is used as the overlay alpha.
            val bezierPoint = Path()
            bezierPoint.moveTo(30f, 30f)
            bezierPoint.lineTo(100f, 100f)
            bezierPoint.lineTo(30f, 30f)
            bezierPoint.lineTo(100f, 100f)
            bezierPoint.lineTo(30f, 30f)
            bezierPoint.lineTo(100f, 100f)
            bezierPoint.lineTo(30f, 30f)
            bezierPoint.lineTo(100f, 100f)
            bezierPoint.close()
            val totalFrame = dataEffectModel.defaultTotalAlpha + valFlick
            // Splits the effect's time into cycles of totalFrame frames. With example values of
            // totalFrame 20, valFlick 8 and a start at frame 0, frame 45 falls in step 2, which
            // spans frames 40 to 60.
            var numberStepInEditor = ((indexFrame - itemEffectData.startIndexFrame) / totalFrame).toInt()
            var startFrameToStartSpark = (itemEffectData.startIndexFrame + numberStepInEditor * totalFrame).toInt()
            var endFrameToStartSpark = (startFrameToStartSpark + totalFrame).toInt()
            // On even steps the color overlay flashes, its alpha animated along the path
            if (numberStepInEditor % 2 == 0) {
                // The overlay covers only the first totalFrame minus valFlick frames of the cycle.
                // In the example above it ends at frame 52, so frames 40 to 51 flash and 52 to 59
                // do not.
                val endAlphaInStep = endFrameToStartSpark - valFlick
                if (indexFrame < endAlphaInStep) {

                    var pointAlpha = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, startFrameToStartSpark, endAlphaInStep.toInt(), bezierPoint, easingInterpolator)

                    var red = Color.red(dataEffectModel.color)
                    val green = Color.green(dataEffectModel.color)
                    val blue = Color.blue(dataEffectModel.color)
                    val alpha = pointAlpha.x.toInt()
                    val newColor = Color.argb(alpha, red, green, blue)
                    // OVERLAY blending tints the filtered frame with the model color rather than
                    // covering it.
                    canvasTmp?.drawColor(newColor, PorterDuff.Mode.OVERLAY)
                }
            }

            // The temporary bitmap is drawn to the output even on frames with no overlay, so the
            // sepia filter always shows.
            bitmapTmp?.let { canvasDraw.drawBitmap(it, 0f, 0f, paintTmp) }
            Log.e("TAG", "time draw " + (System.currentTimeMillis() - dt))
        } catch (e: Exception) {
            Log.e("TAG", "onDraw failed", e)
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress set from code, such as in init or onReset, is ignored here, so it never writes
        // back into the model.
        if(fromUser){
            if (seekBar == seekBarSpeed) {
                // Turns the 0 to 100 percentage back into a value within the model's min to max
                // range.
                dataEffectModel.speedCurrent = AppUtil.percentageToValueInRange(progress, dataEffectModel.minSpeed, dataEffectModel.maxSpeed,true)
                txtPercentSpeed?.text = progress.toString()
            }else if (seekBar == seekBarFilter) {
                dataEffectModel.filterCurrent = AppUtil.percentageToValueInRange(progress, dataEffectModel.minFilter, dataEffectModel.maxFilter,true)
                txtPercentFilter?.text = progress.toString()
            }
        }
    }
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Preview runs once per drag, after the user lets go, not on every progress step.
        playPreview(this)
    }
    /**
     * Returns null if init has not yet created mGpuImage; otherwise returns a new bitmap with the
     * current sepia filter applied.
     */
    private fun setFilterToBitmap(bitmap: Bitmap): Bitmap? {
        mGpuImage?.setImage(bitmap)
        mGpuImage?.setFilter(mGPUImageSepiaToneFilter)
        return mGpuImage?.getBitmapWithFilterApplied()
    }
}
