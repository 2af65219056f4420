/*
 * Zooms each video frame in from scale 1 toward a target scale around a chosen pivot point, over
 * the first part of the effect's frame span. init restores the four settings (speed, range,
 * horizontal and vertical pivot) from saved JSON or fills them from default percentages, then
 * binds four seek bars to them. onProgressChanged writes seek bar changes into the model, onDraw
 * reads the model on every frame, and makeJsonObjectDataOfItem serializes it. init must run before
 * onDraw, because it sets the easing and the value ranges that the drawing math divides by.
 * newItem creates, initializes and registers a new instance with the controller and the timeline.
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
import g3.version2.effects.define.videoeffects.basic.model.BasicZoomSlowEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemZoomSlowEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) :
    BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    private var seekBarSpeed: SeekBar? = null
    private var seekBarRange: SeekBar? = null
    /**
     * Set to linear easing in init. Calling onDraw before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var easingInterpolator: EasingInterpolator

    /**
     * This model is what gets serialized in makeJsonObjectDataOfItem, so any change to its fields
     * is persisted.
     */
    private var basicZoomSlowEffectModel: BasicZoomSlowEffectModel = BasicZoomSlowEffectModel()
    private var seekBarHorizontal: SeekBar? = null
    private var seekBarVertical: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    private var txtPercentRange: TextView? = null
    private var txtPercentHorizontal: TextView? = null
    private var txtPercentVertical: TextView? = null

    /**
     * These starting limits and defaults are overwritten in init. For example, maxSpeed becomes 80
     * there.
     */
    private var maxSpeed = 100f
    private var minSpeed: Float = 0f
    private var defaultSpeedPercent: Int = 33
    private var percentCurrentSpeed = defaultSpeedPercent

    /**
     * init recomputes this as half of sCanvas, so range values are in pixel-sized units tied to
     * the video size.
     */
    private var maxRange: Float = 100f
    private var minRange = 0f
    private var defaultRangePercent: Int = 0
    private var percentCurrentRange = defaultRangePercent
    /**
     * Width plus height of the video. For 1920x1080 this gives 3000, which makes maxRange 1500.
     */
    private var sCanvas: Int = 0

    /**
     * init replaces these limits with the video height and width, so the pivot settings map onto
     * pixel coordinates of the frame.
     */
    private var maxVertical: Float = 100f
    private var minVertical: Float = 0f
    private var defaultVerticalPercent: Int = 50
    private var percentCurrentVertical = defaultVerticalPercent

    private var maxHorizontal: Float = 100f
    private var minHorizontal: Float = 0f
    private var defaultHorizontalPercent: Int = 50
    private var percentCurrentHorizontal = defaultHorizontalPercent
    /**
     * Holds the scale computed by the latest onDraw call. Each frame overwrites it.
     */
    private var scale: Float = 0f
    override fun init() {
        tag = "ItemZoomSlowEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_zoom_slow)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)

        // Luôn để true
        itemEffectData.isDraw = true
        // A non-empty JSON string means the effect was saved before. The !! throws if the string
        // is null.
        if (itemEffectData.jsonObjectDataOfItem!!.isNotEmpty()) {
            Log.d(
                "itemEffectData.jsonObjectDataOfItem",
                itemEffectData.jsonObjectDataOfItem.toString()
            )
            // Replaces the default model, so the saved speed, range and pivot take effect.
            basicZoomSlowEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem,
                BasicZoomSlowEffectModel::class.java
            )
        }
        // The layout must be inflated before findId, because findId looks up views inside
        // viewAdjust.
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_zoom_slow, null)
        findId()
        // Must be computed before maxRange, which is derived from it.
        sCanvas = Video.widthHeightVideo.width + Video.widthHeightVideo.height

        // SPEED
        minSpeed = 0f
        maxSpeed = 80f
        defaultSpeedPercent = 33
        percentCurrentSpeed = defaultSpeedPercent
        // The listener is attached before progress is set below. On Android, setting a different
        // progress calls onProgressChanged, which rewrites the model value from that progress and
        // calls removeItemEffectLast.
        seekBarSpeed?.setOnSeekBarChangeListener(this)

        // RANGE
        minRange = 0f
        maxRange = (sCanvas / 2f)
        defaultRangePercent = 25
        percentCurrentRange = defaultRangePercent
        seekBarRange?.setOnSeekBarChangeListener(this)

        // HORIZONTAL
        minHorizontal = 0f
        maxHorizontal = Video.widthHeightVideo.width.toFloat()
        defaultHorizontalPercent = 50
        percentCurrentHorizontal = defaultHorizontalPercent
        seekBarHorizontal?.setOnSeekBarChangeListener(this)

        // VERTICAL
        minVertical = 0f
        maxVertical = Video.widthHeightVideo.height.toFloat()
        defaultVerticalPercent = 50
        percentCurrentVertical = defaultVerticalPercent
        seekBarVertical?.setOnSeekBarChangeListener(this)
        // Saved values are converted back to seek bar positions with the ranges just set. If the
        // ranges were set after this point, the positions would be computed against the field
        // defaults instead.
        if (itemEffectData.jsonObjectDataOfItem!!.isNotEmpty()) {
            val percentSpeed = AppUtil.valueToPercentageInRange(
                basicZoomSlowEffectModel.mSpeed,
                minSpeed, maxSpeed
            )
            val percentRange =
                AppUtil.valueToPercentageInRange(
                    basicZoomSlowEffectModel.mRange,
                    minRange,
                    maxRange
                )
            val percentHorizontal = AppUtil.valueToPercentageInRange(
                basicZoomSlowEffectModel.mHorizontal,
                minHorizontal, maxHorizontal
            )
            val percentVertical =
                AppUtil.valueToPercentageInRange(
                    basicZoomSlowEffectModel.mVertical,
                    minVertical,
                    maxVertical
                )
            seekBarSpeed?.progress = percentSpeed
            seekBarRange?.progress = percentRange
            seekBarHorizontal?.progress = percentHorizontal
            seekBarVertical?.progress = percentVertical
            txtPercentSpeed?.text = percentSpeed.toString()
            txtPercentRange?.text = percentRange.toString()
            txtPercentHorizontal?.text = percentHorizontal.toString()
            txtPercentVertical?.text = percentVertical.toString()
        } else {
            // With no saved data, the model takes its values from the default percentages: 33 for
            // speed, 25 for range, and 50 for each pivot axis, which centres the pivot.
            basicZoomSlowEffectModel.mSpeed = AppUtil.percentageToValueInRange(
                percentCurrentSpeed,
                minSpeed, maxSpeed, false
            )
            basicZoomSlowEffectModel.mRange = AppUtil.percentageToValueInRange(
                percentCurrentRange,
                minRange, maxRange, false
            )
            basicZoomSlowEffectModel.mHorizontal =
                AppUtil.percentageToValueInRange(
                    percentCurrentHorizontal,
                    minHorizontal, maxHorizontal, false
                )
            basicZoomSlowEffectModel.mVertical =
                AppUtil.percentageToValueInRange(
                    percentCurrentVertical,
                    minVertical, maxVertical, false
                )
            seekBarSpeed?.progress = percentCurrentSpeed
            seekBarRange?.progress = percentCurrentRange
            seekBarHorizontal?.progress = percentCurrentHorizontal
            seekBarVertical?.progress = percentCurrentVertical
            txtPercentSpeed?.text = percentCurrentSpeed.toString()
            txtPercentRange?.text = percentCurrentRange.toString()
            txtPercentHorizontal?.text = percentCurrentHorizontal.toString()
            txtPercentVertical?.text = percentCurrentVertical.toString()
        }
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {

        // The paint is passed in by the caller, so reset clears any flags left over from earlier
        // drawing before filtering and anti-aliasing are turned on.
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        val matrix = Matrix()

        val posX: Float = basicZoomSlowEffectModel.mHorizontal
        val posY: Float = basicZoomSlowEffectModel.mVertical


        // Makes a mutable copy of the frame for the scaled frame to be drawn onto. Since the scale
        // is at least 1 and the pivot lies within the frame, the scaled image covers the whole
        // copy.
        val mBitmap =
            resource.copy(resource.config, true)
        val mCanvas = Canvas(
            mBitmap
        )

        var realTimeFrameEffect =
            (itemEffectData.endIndexFrame - itemEffectData.startIndexFrame)
        // If the effect is shorter than mSpeed, the speed is left out for this draw only and the
        // model keeps it. The frame count is then 75% of the span minus mSpeed/1.3. For
        // example, 100 frames with mSpeed 26 gives 75 - 20 = 55. With 20 frames and mSpeed 26,
        // the speed is left out and the result is 15.
        realTimeFrameEffect = if (realTimeFrameEffect < (basicZoomSlowEffectModel.mSpeed)) {
            ((realTimeFrameEffect * 75) / 100.0).toInt()
        } else {
            ((realTimeFrameEffect * 75) / 100.0 - ((basicZoomSlowEffectModel.mSpeed) / 1.3)).toInt()
        }


        // The zoom target grows with mRange. For example, mRange at half of maxRange gives 1.6
        // and mRange 0 gives 1.1.
        val valueScale = 1.1f + basicZoomSlowEffectModel.mRange / maxRange
        // The zoom runs from the effect's first frame through realTimeFrameEffect frames. Frames
        // after endFrame are left to getValueByRangeFrame.
        val startFrame = itemEffectData.startIndexFrame
        val endFrame = itemEffectData.startIndexFrame + realTimeFrameEffect
        Log.d(
            "FRAME_TEST",
            "totalFrameScaleUp = $realTimeFrameEffect, valueScale = $valueScale, endIndexFrameUp = $endFrame"
        )
        // Passes the frame index, the start and end of the zoom window, the scale endpoints 1 and
        // valueScale, and the linear easing.
        scale =
            BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                startFrame,
                endFrame,
                1f,
                valueScale,
                easingInterpolator
            )

        // Resets the matrix to identity. postScale then scales about (posX, posY), which keeps
        // that pixel fixed while the rest moves outward.
        matrix.setTranslate(0f, 0f)
        matrix.postScale(scale, scale, posX, posY)
        mCanvas.drawBitmap(resource, matrix, paint)
        // The zoomed copy is drawn onto the output canvas at the origin, at full frame size.
        canvasDraw.drawBitmap(mBitmap, 0f, 0f, paint)
    }

    /**
     * Serializes the current model. Seek bar changes go straight into the model, so the latest UI
     * state is what gets saved.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicZoomSlowEffectModel)
    }

    /**
     * Only the matching seek bar's label and model field are updated. removeItemEffectLast still
     * runs on every call, including calls caused by progress set in code from init or onReset.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        if (seekBar == seekBarSpeed) {
            txtPercentSpeed?.text = progressParam.toString()
            basicZoomSlowEffectModel.mSpeed = AppUtil.percentageToValueInRange(
                progressParam,
                minSpeed, maxSpeed, false
            )

        } else if (seekBar == seekBarRange) {
            txtPercentRange?.text = progressParam.toString()
            basicZoomSlowEffectModel.mRange = AppUtil.percentageToValueInRange(
                progressParam,
                minRange, maxRange, false
            )
        } else if (seekBar == seekBarHorizontal) {
            txtPercentHorizontal?.text = progressParam.toString()
            basicZoomSlowEffectModel.mHorizontal =
                AppUtil.percentageToValueInRange(
                    progressParam,
                    minHorizontal, maxHorizontal, false
                )
        } else if (seekBar == seekBarVertical) {
            txtPercentVertical?.text = progressParam.toString()
            basicZoomSlowEffectModel.mVertical =
                AppUtil.percentageToValueInRange(
                    progressParam,
                    minVertical, maxVertical, false
                )
        }
        removeItemEffectLast()
    }

    /**
     * Preview playback pauses while a bar is being dragged and resumes in onStopTrackingTouch.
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
        seekBarHorizontal = viewAdjust?.findViewById(R.id.seekBarHorizontal)
        seekBarVertical = viewAdjust?.findViewById(R.id.seekBarVertical)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        txtPercentRange = viewAdjust?.findViewById(R.id.txtPercentRange)
        txtPercentHorizontal = viewAdjust?.findViewById(R.id.txtPercentHorizontal)
        txtPercentVertical = viewAdjust?.findViewById(R.id.txtPercentVertical)
    }

    /**
     * The percentCurrent values are only assigned in init, so this moves the bars back to the
     * defaults. Where a bar's progress actually changes, onProgressChanged updates the model
     * before the preview replays.
     */
    override fun onReset() {
        super.onReset()
        seekBarSpeed?.progress = percentCurrentSpeed
        seekBarRange?.progress = percentCurrentRange
        seekBarHorizontal?.progress = percentCurrentHorizontal
        seekBarVertical?.progress = percentCurrentVertical
        playPreview(this)
    }

    /**
     * Builds a separate instance instead of reusing this one. Passed-in data (for example from a
     * saved project) replaces the new item's default data, and this has to happen before init
     * reads its JSON.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemZoom = ItemZoomSlowEffect(
            mainEditorActivity,
            controllerVideoEffects
        )
        if (itemEffectData != null) {
            itemZoom.itemEffectData = itemEffectData
        }
        itemZoom.init()
        // Only items added fresh, not restored from cache, clear the last effect and become the
        // effect being previewed.
        if (!itemZoom.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects
                ?.keyEffectPreview = itemZoom.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemZoom)


        // The first callback stores the frame span that the timeline assigns and tells the
        // controller about it. onDraw depends on this span to size the zoom window.
        managerCustomViewItemInTimeLine.addItemEffect(itemZoom, { starIndexFrame, endIndexFrame ->
            itemZoom.itemEffectData.startIndexFrame = starIndexFrame
            itemZoom.itemEffectData.endIndexFrame = endIndexFrame
            controllerVideoEffects.updateIndexFrameForItem(itemZoom)
        }, {
            // Restored items skip the automatic preview. onAddSuccess is called in both cases.
            if (!itemZoom.itemEffectData.isReloadFromCache) {
                playPreview(itemZoom)
            }
            onAddSuccess()
        })
    }
}
