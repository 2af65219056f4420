/*
 * Renders a camera-focus transition on video frames: each frame is blurred and scaled around its
 * centre, and a black layer fades out on top. The blur strength comes from a settings panel.
 * newItem builds a fresh instance, runs init, registers it with the effect controller and the
 * timeline, and starts a preview once the timeline reports it added. init parses any saved JSON
 * into the model, inflates the panel and wires two seek bars whose changes write into that model.
 * onDraw reads the model and the frame span in itemEffectData on every frame, and
 * makeJsonObjectDataOfItem serializes the same model so a later init can restore it.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.google.android.renderscript.Toolkit

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicCameraFocusEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

/**
 * Acts as the change listener for both of its seek bars.
 */
class ItemCameraFocusEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    private var txtPercentSpeed: TextView? = null
    private var txtPercentBlur: TextView? = null
    private var seekBarSpeed: SeekBar? = null
    private var seekBarBlur: SeekBar? = null
    private var easingInterpolator: EasingInterpolator? = null

    /**
     * Holds mSpeed and mBlur in range units, not percentages; init replaces this default with the
     * parsed JSON when saved data exists.
     */
    private var basicCameraFocusEffectModel = BasicCameraFocusEffectModel()
    /**
     * Recomputed on every onDraw call from the frame index; the values are only kept as fields
     * between calls.
     */
    private var scale = 0f
    private var radius = 0f


        /**
         * Created lazily on the first onDraw from that frame's size, then reused for every later
         * frame.
         */
        private var canvasTmp: Canvas? = null
    private var bitmapTmp: Bitmap? = null
    /**
     * Replaced on every onDraw by the newly blurred frame.
     */
    private var bitmap: Bitmap? = null

    private var defaultSpeedPercent = 0
    /**
     * Set to the default percentage in init; seek bar moves do not change it, so onReset puts the
     * bars back to the defaults.
     */
    private var percentCurrentSpeed = 0
    private var maxSpeed: Float = 100f
    private var minSpeed: Float = 0f

    private var defaultBlurPercent = 0
    private var percentCurrentBlur = 0
    private var maxBlur: Float = 100f
    private var minBlur: Float = 0f


    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {

        // A separate instance is built, so the receiver only serves as a factory here.
        val newItem = ItemCameraFocusEffect(mainEditorActivity, controllerVideoEffects)

        itemEffectData?.let {
            newItem.itemEffectData = it
        }

        newItem.init()

        // Only new items, not ones restored from cache, drop the previous preview item and become
        // the preview key; restored items also skip the automatic preview below.
        if (!newItem.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = newItem.itemEffectData.keyInHasMap

        }
        controllerVideoEffects.addItemEffect(newItem)
        // The first callback receives the frame span chosen on the timeline and pushes it to the
        // controller; onDraw derives all its animation windows from these indices.
        managerCustomViewItemInTimeLine.addItemEffect(
            newItem,
            { start, end ->
                newItem.itemEffectData.startIndexFrame = start
                newItem.itemEffectData.endIndexFrame = end
                controllerVideoEffects.updateIndexFrameForItem(newItem)
            },
            {
                if (!newItem.itemEffectData.isReloadFromCache) {
                    playPreview(newItem)
                }
                onAddSuccess.invoke()
            }
        )
    }

    /**
     * Runs at construction, while the defaults are still 0; init overwrites both values.
     */
    init {
        percentCurrentSpeed = defaultSpeedPercent
        percentCurrentBlur = defaultSpeedPercent
    }

    override fun init() {
        tag = "ItemCameraFocusEffect"
        itemEffectData.title = mainEditorActivity.getString(g3.videoeditor.R.string.basic_camera_focus)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true

        // Non-empty saved JSON means the item is being restored, so the Gson result replaces the
        // default model.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            Log.d("itemEffectData.jsonObjectDataOfItem", itemEffectData.jsonObjectDataOfItem)
            basicCameraFocusEffectModel = ManagerData
                .buildGson()
                .fromJson(itemEffectData.jsonObjectDataOfItem, BasicCameraFocusEffectModel::class.java)
        }

        viewAdjust =
            View.inflate(mainEditorActivity, g3.videoeditor.R.layout.adjust_blur_close, null)
        findId()


        minSpeed = 0f
        maxSpeed = 100f
        defaultSpeedPercent = 25

        percentCurrentSpeed = defaultSpeedPercent

        // The listener is attached before progress is set below, so those assignments can pass
        // through onProgressChanged, which rewrites the model from the bar and calls
        // removeItemEffectLast.
        seekBarSpeed?.setOnSeekBarChangeListener(this)

        minBlur = 0f
        // The blur is capped at 30 in model units; onDraw adds 2 and then caps the radius at 25
        // anyway.
        maxBlur = 30f
        defaultBlurPercent = 20
        percentCurrentBlur = defaultBlurPercent

        seekBarBlur?.setOnSeekBarChangeListener(this)

        // Restoring: the saved range values are turned back into percentages for the bars and
        // labels.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val progressCurrentSpeed = AppUtil.valueToPercentageInRange(
                basicCameraFocusEffectModel.mSpeed,
                minSpeed,
                maxSpeed
            )
            val progressCurrentBlur = AppUtil.valueToPercentageInRange(
                basicCameraFocusEffectModel.mBlur,
                minBlur,
                maxBlur
            )
            seekBarSpeed?.progress = progressCurrentSpeed
            seekBarBlur?.progress = progressCurrentBlur
            txtPercentSpeed?.text = progressCurrentSpeed.toString()
            txtPercentBlur?.text = progressCurrentBlur.toString()
        } else {
            // New item: the model is filled by mapping the default percentages into their ranges.
            basicCameraFocusEffectModel.mSpeed =
                AppUtil.percentageToValueInRange(percentCurrentSpeed, minSpeed, maxSpeed, false)
            basicCameraFocusEffectModel.mBlur =
                AppUtil.percentageToValueInRange(percentCurrentBlur, minBlur, maxBlur, false)


            seekBarSpeed?.progress = percentCurrentSpeed
            seekBarBlur?.progress = percentCurrentBlur


            txtPercentSpeed?.text = percentCurrentSpeed.toString()
            txtPercentBlur?.text = percentCurrentBlur.toString()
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
        paint.apply {
            isFilterBitmap = true
            isDither = true
            isAntiAlias = true
        }

        // The first 20% of the item's span is the intro window, e.g. start 100, end 200 gives a
        // distance of 20 and an endIndex of 120.
        val distanceFrameTimeOut = (itemEffectData.endIndexFrame - itemEffectData.startIndexFrame) * 0.2f
        val startIndex = itemEffectData.startIndexFrame.toFloat()
        val endIndex = startIndex + distanceFrameTimeOut

        val matrix = Matrix()

        val pX = canvasDraw.width / 2f
        val pY = canvasDraw.height / 2f


        // dungf de cáo cái canvas va bitmap tren
        val bitmapTmp = this.bitmapTmp ?: resource.copy(resource.config, true)

        // The copy of the first frame is later filled with black, so only its size matters.
        this.bitmapTmp = bitmapTmp


        val bitmapDraw = this.bitmap ?: bitmapTmp

        this.bitmap = bitmapDraw
        val canvasTmp = this.canvasTmp
            ?: bitmapTmp?.let { Canvas(it) }
        this.canvasTmp = canvasTmp

        // The target radius sits 2 above mBlur, e.g. an mBlur of 6 ramps the radius up to 8.
        val valueBlur = 2 + basicCameraFocusEffectModel.mBlur

        // Alpha ramps from 255 to 0 across the intro window, e.g. over frames 100 to 120.
        val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            startIndex.toInt(),
            endIndex.toInt(),
            255f,
            0f,
            easingInterpolator
        )

        // In the intro window the frame zooms from 1 to 1.5 and the blur radius grows from 1 to
        // valueBlur.
        if (indexFrame >= startIndex && indexFrame <= endIndex) {
            scale = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                startIndex.toInt(),
                endIndex.toInt(),
                1f,
                1.5f,
                easingInterpolator
            )


            radius = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                startIndex.toInt(),
                endIndex.toInt(),
                1f,
                valueBlur,
                easingInterpolator
            )
        } else {
            // Every other frame, including those before startIndex, takes the reverse ramp over
            // endIndex+3 to endIndex+distance, e.g. frames 123 to 140 for a span of 100 to 200.
            scale = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                endIndex.toInt() + 3,
                (endIndex + distanceFrameTimeOut).toInt(),
                1.5f,
                1f,
                easingInterpolator
            )

            radius = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                endIndex.toInt() + 3,
                (endIndex + distanceFrameTimeOut).toInt(),
                valueBlur,
                1f,
                easingInterpolator
            )
        }


        matrix.setScale(scale, scale, pX, pY)
        // Toolkit.blur accepts radii up to 25, hence the cap; toInt truncates, e.g. 8.7 becomes 8.
        // The unscaled resource is blurred, and the zoom is applied only by the matrix.
        bitmap = Toolkit.blur(resource, radius.toInt().coerceAtMost(25), null)

        // The scale pivots on pX and pY, so the zoom keeps the frame centre fixed.
        canvasDraw.drawBitmap(bitmap!!, matrix, paint)

        // black overlay that fades out over the start of the effect
        paint.reset()
        // The reset drops the filtering flags set above; only alpha applies to the overlay.
        paint.alpha = alpha.toInt()
        // The whole temp bitmap becomes black and is drawn at the ramped alpha, giving a black
        // overlay that fades out.
        canvasTmp?.drawColor(Color.BLACK)
        canvasDraw.drawBitmap(bitmapTmp, 0f, 0f, paint)
    }


    override fun makeJsonObjectDataOfItem(): String {
        // Counterpart of the Gson parse in init; both use the same model class.
        return ManagerData.buildGson().toJson(basicCameraFocusEffectModel)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Both bars share this listener, so the bar is identified by reference.
        when (seekBar) {
            seekBarSpeed -> {
                txtPercentSpeed?.text = progress.toString()

                basicCameraFocusEffectModel.mSpeed =
                    AppUtil.percentageToValueInRange(progress, minSpeed, maxSpeed, false)
            }
            seekBarBlur -> {
                txtPercentBlur?.text = progress.toString()
                basicCameraFocusEffectModel.mBlur = AppUtil.percentageToValueInRange(progress, minBlur, maxBlur, false)
            }
        }

        // Runs after every change, including changes made by code setting the progress.
        removeItemEffectLast()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // Preview pauses while a bar is dragged and replays this item on release.
        mainEditorActivity.pausePreview()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    /**
     * Each lookup yields null if the id is missing from the layout; the ?. calls on that view then
     * do nothing.
     */
    private fun findId() {

        seekBarSpeed = viewAdjust?.findViewById(g3.videoeditor.R.id.seekBarSpeed)
        seekBarBlur = viewAdjust?.findViewById(g3.videoeditor.R.id.seekBarBlur)

        txtPercentSpeed = viewAdjust?.findViewById(g3.videoeditor.R.id.txtPercentSpeed)
        txtPercentBlur = viewAdjust?.findViewById(g3.videoeditor.R.id.txtPercentBlur)
    }

    override fun onReset() {
        super.onReset()
        // Puts the bars back to the default percentages; through the listener this also rewrites
        // the model.
        seekBarSpeed?.progress = percentCurrentSpeed
        seekBarBlur?.progress = percentCurrentBlur

        playPreview(this)
    }
}
