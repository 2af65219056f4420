/*
 * Applies a shake effect: each frame is shifted by a small offset at a random angle and enlarged
 * slightly about its centre, with two seek bars setting how often the angle changes and how far
 * the frame moves. newItem builds and registers a separate instance. init fills the model, either
 * from saved JSON or from defaults, and wires the seek bars. onDraw reads that model every frame.
 * Seek bar callbacks write into the same model, which makeJsonObjectDataOfItem serialises for
 * saving.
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
import g3.version2.effects.define.videoeffects.basic.model.BasicShakeEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter

import kotlin.math.cos
import kotlin.math.sin

/**
 * Acts as the listener for both of its own seek bars. The drawing fields below carry state from
 * one onDraw call to the next.
 */
class ItemShakeEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    private var basicshakeEffectModel: BasicShakeEffectModel = BasicShakeEffectModel()


    private var seekBarSpeed: SeekBar? = null
    private var seekBarIntensity: SeekBar? = null

    private var txtPercentSpeed: TextView? = null
    private var txtPercentIntensity: TextView? = null

    private var maxSpeed: Float = 100f
    private var minSpeed: Float = 0f
    private var defaultSpeedPercent: Int = 0
    /**
     * init replaces both the default and this value with 50 before any use.
     */
    private var percentCurrentSpeed: Int = defaultSpeedPercent

    private var maxIntensity: Float = 100f
    private var minIntensity: Float = 0f
    private var defaultIntensityPercent: Int = 0
    private var percentCurrentIntensity: Int = defaultIntensityPercent

    private var easingInterpolator: EasingInterpolator? = null

    var matrix: Matrix = Matrix()

    /**
     * Kept between frames, so frames that do not pick a new angle reuse the last one.
     */
    var direction = 0f // in radians

    /**
     * Offset length in bitmap pixels, recomputed from the intensity on every draw.
     */
    var distance = 0
    var translationX = 0
    var translationY = 0
    private var bitmap: Bitmap? = null

    private var canvas: Canvas? = null
    val filter = GPUImageBrightnessFilter()
    /**
     * Configures a new instance, not this one. When reloading, the saved data is adopted and the
     * preview and last-effect removal are skipped. The timeline's first callback syncs frame-range
     * edits back to the controller, and the second runs once the item is placed.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects, managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?, onAddSuccess: () -> Unit) {
        val itemEffect = ItemShakeEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()

        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(itemEffect)

        managerCustomViewItemInTimeLine.addItemEffect(itemEffect, { startFrameIndex, endFrameIndex ->
            itemEffect.itemEffectData.startIndexFrame = startFrameIndex
            itemEffect.itemEffectData.endIndexFrame = endFrameIndex
            controllerVideoEffects.updateIndexFrameForItem(itemEffect)
        }, {

            if (!itemEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemEffect)
            }
            onAddSuccess()

        })
    }

    override fun init() {
        tag = "ItemShakeEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_shake)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)

        itemEffectData.isDraw = true
        // Non-empty JSON marks a saved item, and Gson rebuilds the model from it.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            Log.d("itemEffectData.jsonObjectDataOfItem", itemEffectData.jsonObjectDataOfItem.toString())
            basicshakeEffectModel = ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, BasicShakeEffectModel::class.java)

        }
        // findId looks its views up inside this layout, so it must run after the inflate.
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_shake, null)
        findId()



        minSpeed = 0f
        maxSpeed = 100f
        defaultSpeedPercent = 50
        percentCurrentSpeed = defaultSpeedPercent
        seekBarSpeed?.setOnSeekBarChangeListener(this@ItemShakeEffect)


        minIntensity = 0f
        maxIntensity = 100f
        defaultIntensityPercent = 50
        percentCurrentIntensity = defaultIntensityPercent
        seekBarIntensity?.setOnSeekBarChangeListener(this@ItemShakeEffect)

        // Restore saved values, otherwise apply the defaults
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            // Maps the stored values back to seek bar percentages. The listeners are already
            // attached, so setting the progress below also runs onProgressChanged, which writes
            // the model again from the percentage.
            val percentProgressForSpeed = AppUtil.valueToPercentageInRange(basicshakeEffectModel.mSpeed.toFloat(), minSpeed, maxSpeed).toInt()
            val percentProgressForIntensity = AppUtil.valueToPercentageInRange(basicshakeEffectModel.mIntensity.toFloat(), minIntensity, maxIntensity).toInt()

            seekBarSpeed?.progress = percentProgressForSpeed
            seekBarIntensity?.progress = percentProgressForIntensity

            txtPercentSpeed?.text = "${percentProgressForSpeed}"
            txtPercentIntensity?.text = "${percentProgressForIntensity}"
        } else {

            // A new item starts both settings at 50 percent of their range.
            basicshakeEffectModel.mSpeed = AppUtil.percentageToValueInRange(percentCurrentSpeed, minSpeed, maxSpeed, false)
            basicshakeEffectModel.mIntensity = AppUtil.percentageToValueInRange(percentCurrentIntensity, minIntensity, maxIntensity, false)

            seekBarSpeed?.progress = percentCurrentSpeed
            seekBarIntensity?.progress = percentCurrentIntensity

            txtPercentSpeed?.text = "$percentCurrentSpeed"
            txtPercentIntensity?.text = "$percentCurrentIntensity"
        }

    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {

        paint.reset()

        paint.setFilterBitmap(true)
        paint.setDither(true)
        paint.setAntiAlias(true)

        // Intensity 0 gives 3, intensity 50 gives 8, and intensity 100 gives 13.
        distance = (3 + basicshakeEffectModel.mIntensity / 10).toInt()
        // A new random angle is drawn when the frame moves, so the same frame index can render a
        // different offset each time. The speed sets how often it moves: 100 every frame, 50
        // every 3rd, 0 every 5th.
        val framesPerMove = 1 + ((maxSpeed - basicshakeEffectModel.mSpeed) / 25).toInt()
        // Counted from the effect's first frame, so that frame always picks a new angle.
        if ((indexFrame - itemEffectData.startIndexFrame) % framesPerMove == 0) {
            direction = (Math.random() * 2 * Math.PI).toFloat();
        }
        // With distance 8 and angle 0 this gives (8, 0). The conversion to Int truncates toward
        // zero.
        translationX = (cos(direction) * distance).toFloat().toInt();
        translationY = (sin(direction) * distance).toFloat().toInt();
        // A mutable copy is needed to draw on. The shifted image is painted over the original
        // pixels, so any uncovered edge keeps the unshifted content.
        bitmap = resource.copy(resource.config, true)
        canvas = Canvas(bitmap!!)
        matrix = Matrix()
        matrix.setTranslate(translationX.toFloat(), translationY.toFloat())
        // The 5% zoom about the centre hides the shift. A 1000 px wide frame gains 25 px on each
        // side, which is more than the largest offset of 13 px.
        matrix.postScale(1.05f, 1.05f, bitmap!!.width / 2f, bitmap!!.height / 2f)
        canvas?.drawBitmap(resource, matrix, paint)
        canvasDraw.drawBitmap(bitmap!!, 0f, 0f, paint)
    }


    /**
     * Produces the same format that init parses back with Gson.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicshakeEffectModel)

    }

    /**
     * Progress is read as a percentage and mapped into the range. This also runs for progress set
     * in code, such as in init and onReset.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {


        if (seekBar == seekBarSpeed) {

            txtPercentSpeed?.text = "${progressParam}"
            basicshakeEffectModel.mSpeed = AppUtil.percentageToValueInRange(progressParam, minSpeed, maxSpeed, false)

        } else if (seekBar == seekBarIntensity) {
            txtPercentIntensity?.text = "${progressParam}"
            basicshakeEffectModel.mIntensity = AppUtil.percentageToValueInRange(progressParam, minIntensity, maxIntensity, false)
        }

        // Runs on every change, so the next preview is built from the updated model.
        removeItemEffectLast()

    }

    /**
     * Holds the preview while the user drags, and onStopTrackingTouch replays it with the new
     * value.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity.pausePreview()

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(itemEffect = this)
    }


    private fun findId() {
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        seekBarIntensity = viewAdjust?.findViewById(R.id.seekBarIntensity)

        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        txtPercentIntensity = viewAdjust?.findViewById(R.id.txtPercentIntensity)

    }

    /**
     * percentCurrentSpeed and percentCurrentIntensity are assigned only in init, so this puts both
     * bars back at 50. The listener then updates the model before the preview restarts.
     */
    override fun onReset() {
        super.onReset()
        seekBarSpeed?.progress = percentCurrentSpeed
        seekBarIntensity?.progress = percentCurrentIntensity
        playPreview(itemEffect = this)

    }


}
