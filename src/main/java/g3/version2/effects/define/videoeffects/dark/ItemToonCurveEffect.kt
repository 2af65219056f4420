/*
 * Runs each frame through a GPUImage tone-curve filter loaded from a raw curve resource, then, in
 * alternating time cycles, overlays a user-chosen colour whose alpha is sampled from a key-frame
 * path. init restores the settings model from JSON, inflates a panel with a speed seek bar and a
 * colour seek bar, and creates the GPUImage instance and the curve filter. Until init runs,
 * mGpuImage is null and the filtered frame is skipped in onDraw. The seek bars write into the
 * shared model, which onDraw reads every frame, makeJsonObjectDataOfItem saves, and onReset
 * returns to defaults.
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
import g3.version2.effects.define.videoeffects.dark.model.DarkToonCurveEffectModel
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
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter

class ItemToonCurveEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {


    /**
     * Shared state read by onDraw each frame and written by the speed and colour controls.
     */
    private var darkToonCurveEffectModel = DarkToonCurveEffectModel()
    var easingInterpolator: EasingInterpolator? = null
    /**
     * This default filter is replaced in init by one configured from the curve resource.
     */
    var mGPUImageToneCurveFilter: GPUImageToneCurveFilter = GPUImageToneCurveFilter()
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // A fresh item is created and registered; the instance this is called on is not added.
        val item = ItemToonCurveEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            item.itemEffectData = itemEffectData
        }
        item.init()
        // Only newly added items call removeItemEffectLast and take the preview key; cache reloads
        // skip both.
        if (!item.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = item.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(item)

        managerCustomViewItemInTimeLine.addItemEffect(
            item,
            { start, end ->
                item.itemEffectData.startIndexFrame = start
                item.itemEffectData.endIndexFrame = end
                // The range is stored on the item before the controller is told to update from it.
                controllerVideoEffects.updateIndexFrameForItem(item)

            },
            {
                // A preview plays only for new items; onAddSuccess runs either way.
                if (!item.itemEffectData.isReloadFromCache) {
                    playPreview(item)
                }
                onAddSuccess()
            }
        )
    }

    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null

    private var seekBarColor: CustomSeekBar? = null
    override fun init() {
        itemEffectData.title =
            mainEditorActivity.getString(R.string.dark_toon_curve)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)

        itemEffectData.isDraw = true
        // An empty JSON string leaves the default model in place.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            darkToonCurveEffectModel =
                ManagerData.buildGson().fromJson(
                    itemEffectData.jsonObjectDataOfItem,
                    DarkToonCurveEffectModel::class.java
                )
        }
        viewAdjust = View.inflate(
            mainEditorActivity,
            R.layout.adjust_party_adjust_speed_color, null
        )
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)

        // The saved speed is converted to a seek-bar position within minSpeed..maxSpeed, and the
        // same number is shown as text.
        val progressDefault = AppUtil.valueToPercentageInRange(
            darkToonCurveEffectModel.speedCurrent,
            darkToonCurveEffectModel.minSpeed,
            darkToonCurveEffectModel.maxSpeed
        )
        seekBarSpeed?.progress = progressDefault
        txtPercentSpeed?.text = "$progressDefault"
        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)
        // A colour change updates the model and replays the preview at once, whereas speed changes
        // wait for the thumb to be released.
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(color: Int) {
                darkToonCurveEffectModel.color = color
                playPreview(this@ItemToonCurveEffect)
            }
        })
        mGpuImage = GPUImage(mainEditorActivity)
        val filter =
            GPUImageToneCurveFilter()
        // The tone curve is read from a raw resource stream into the filter.
        filter.setFromCurveFileInputStream(
            mainEditorActivity.resources
                .openRawResource(R.raw.tone_cuver_sample_effect)
        )
        mGPUImageToneCurveFilter = filter
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, user: Boolean) {
        // Only user drags change the model; progress set from code in init and onReset arrives
        // with user false and is ignored.
        if (user) {
            if (seekBar == seekBarSpeed) {
                darkToonCurveEffectModel.speedCurrent = AppUtil.percentageToValueInRange(
                    progress,
                    darkToonCurveEffectModel.minSpeed,
                    darkToonCurveEffectModel.maxSpeed,
                    true
                )
                txtPercentSpeed?.text = "$progress"
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // The preview replays once per drag, when the thumb is released, not on every progress
        // tick.
        playPreview(this)
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(darkToonCurveEffectModel)
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas, indexFrame: Int, paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        try {
            System.currentTimeMillis()

            paint.reset()

            // The tone-curved frame is drawn onto canvasTmp; if the filter returns null, nothing
            // is drawn here.
            setFilterToBitmap(resource)?.let {
                canvasTmp?.drawBitmap(it, 0f, 0f, paintTmp)
            }

            // The slider's speed plus defaultMinSpeed gives the untinted part of each cycle,
            // counted in frames like indexFrame.
            val timeAnimation =
                (darkToonCurveEffectModel.speedCurrent + darkToonCurveEffectModel.defaultMinSpeed)
            // The path's points alternate between (30,30) and (100,100); the x of the sampled
            // point becomes the overlay alpha.
            val keyFrame = Path()
            keyFrame.moveTo(30f, 30f)
            keyFrame.lineTo(100f, 100f)
            keyFrame.lineTo(30f, 30f)
            keyFrame.lineTo(100f, 100f)
            keyFrame.lineTo(30f, 30f)
            keyFrame.lineTo(100f, 100f)
            keyFrame.lineTo(30f, 30f)
            keyFrame.lineTo(100f, 100f)
            keyFrame.close()


            val timeCycle = darkToonCurveEffectModel.defaultTotalAlpha + timeAnimation

            // perTime is the zero-based cycle number since the item's start frame. For example,
            // with a start of 0, defaultTotalAlpha 20 and timeAnimation 20, timeCycle is 40, so
            // frame 95 gives perTime 2, startTime 80 and endTime 120.
            val perTime =
                ((indexFrame - itemEffectData.startIndexFrame) / (timeCycle)).toInt()

            val startTime =
                (itemEffectData.startIndexFrame + perTime * (timeCycle)).toInt()
            val endTime = (startTime + timeCycle).toInt()

            // Overlay the tint colour only during every other cycle, with alpha following the key frames
            if (perTime % 2 == 0) {
                // endTint equals startTime + defaultTotalAlpha, so only the first
                // defaultTotalAlpha frames of an even cycle are tinted. In the example above,
                // frames 80 to 99 are tinted, frames 100 to 119 are not, and frames 120 to 159
                // (odd cycle) are not.
                val endTint = endTime - timeAnimation
                if (indexFrame < endTint) {

                    // The path is sampled across startTime..endTint with the linear easing set in
                    // init.
                    val mutableValue =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            startTime,
                            endTint.toInt(),
                            keyFrame,
                            easingInterpolator
                        )

                    val red = Color.red(darkToonCurveEffectModel.color)
                    val green = Color.green(darkToonCurveEffectModel.color)
                    val blue = Color.blue(darkToonCurveEffectModel.color)

                    // The model colour's RGB is kept and only the alpha comes from the sampled x.
                    val finalColor = Color.argb(mutableValue.x.toInt(), red, green, blue)
                    canvasTmp?.drawColor(finalColor, PorterDuff.Mode.OVERLAY)


                }
            }


            // The composited bitmapTmp from the base class is what finally lands on canvasDraw.
            bitmapTmp?.let {
                canvasDraw.drawBitmap(it, 0f, 0f, paintTmp)
            }
        } catch (e: Exception) {
            // Any failure is logged and swallowed, so later frames still render.
            Log.e("ItemToonCurveEffect", "onDraw failed", e)
        }
    }


    override fun onReset() {
        super.onReset()
        // The speed goes back to defaultSpeed and the slider and label are synced; this
        // programmatic change is not fed back through onProgressChanged.
        darkToonCurveEffectModel.speedCurrent = darkToonCurveEffectModel.defaultSpeed
        val progressDefault = AppUtil.valueToPercentageInRange(
            darkToonCurveEffectModel.speedCurrent,
            darkToonCurveEffectModel.minSpeed,
            darkToonCurveEffectModel.maxSpeed
        )
        seekBarSpeed?.progress = progressDefault
        txtPercentSpeed?.text = "$progressDefault"


        darkToonCurveEffectModel.color = Color.BLUE
        playPreview(this)
    }

    /**
     * Each call loads the frame into GPUImage and returns a filtered bitmap, or null when
     * mGpuImage has not been created.
     */
    private fun setFilterToBitmap(bitmap: Bitmap): Bitmap? {
        mGpuImage?.setImage(bitmap)
        mGpuImage?.setFilter(mGPUImageToneCurveFilter)
        return mGpuImage?.bitmapWithFilterApplied
    }

    /**
     * Created in init; stays null until then.
     */
    private var mGpuImage: GPUImage? = null

}
