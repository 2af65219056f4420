/*
 * Renders a shaking spotlight over video frames and provides the seek bar panel that tunes it.
 * init loads saved settings into a BasicFlashLightModel, or fills it from 50% defaults, and wires
 * the speed and intensity bars. onProgressChanged keeps that model in step with the bars, and
 * makeJsonObjectDataOfItem serializes the same model for saving. For each frame, onDraw paints a
 * black mask with a soft transparent circle at its centre, moves it by a random offset sized by
 * intensity and renewed at a rate set by speed, and draws it over the frame. newItem builds a
 * fresh instance, runs its init, and registers it with the effect controller and the timeline.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicFlashLightModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

/**
 * Acts as its own listener for both seek bars, so onProgressChanged must tell them apart by
 * reference.
 */
class ItemFlashLightEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) :
    BaseItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {

    /**
     * Holds mSpeed and mIntensity in the 0..100 value ranges; it is read by onDraw and serialized
     * by makeJsonObjectDataOfItem.
     */
    private lateinit var basicFlashLightModel: BasicFlashLightModel
    private var seekBarIntensity: SeekBar? = null
    private var seekBarSpeed: SeekBar? = null
    private var minIntensity: Float = 0f
    private var minSpeed: Float = 0f
    private var maxSpeed: Float = 100f
    private var defaultSpeedPercent: Int = 0
    private var percentCurrentSpeed: Int = defaultSpeedPercent
    private var defaultIntensityPercent: Int = 0
    private var maxIntensity: Float = 100f
    private var percentCurrentIntensity: Int = defaultIntensityPercent
    private var txtPercentIntensity: TextView? = null
    private var txtPercentSpeed: TextView? = null
    private var easingInterpolator: EasingInterpolator? = null
    var matrix: Matrix = Matrix()

    /**
     * distance, direction and the translations persist between frames, so the spot keeps the same
     * angle until onDraw picks a new one.
     */
    var distance: Int = 0
    var direction: Float = 0f
    var translationX: Int = 0
    var translationY: Int = 0

    /**
     * Offscreen mask that is larger than the frame. It is created on the first onDraw from that
     * frame's size and reused after that.
     */
    private var bitmapTMP: Bitmap? = null
    private var canvasTMP: Canvas? = null
    private var paintCircle: Paint


    init {
        basicFlashLightModel = BasicFlashLightModel()
        paintCircle = getPaintRect()
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // A new instance is built rather than reusing this one, so each timeline item owns its own
        // model, mask bitmap and seek bar views.
        val itemEffect = ItemFlashLightEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()
        // Runs only for a newly added effect and not for one restored from cache. The call to
        // removeItemEffectLast is made on this instance, not on the new one.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects
                ?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        // The first lambda runs when the item's span on the timeline changes and passes the new
        // frame range on to the controller. The trailing lambda runs once the item has been added.
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect,
            { startIndex, endIndex ->
                itemEffect.itemEffectData.startIndexFrame = startIndex
                itemEffect.itemEffectData.endIndexFrame = endIndex
                controllerVideoEffects.updateIndexFrameForItem(itemEffect)
            }
        ) {
            if (!itemEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemEffect)
            }
            onAddSuccess()
        }

    }


    override fun init() {
        tag = "ItemFlashLightEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_flash_light)
        easingInterpolator = EasingInterpolator(Ease.QUAD_OUT)


        itemEffectData.isDraw = true

        // Saved JSON is parsed before the views are set up, so the branch below can turn the
        // restored values into seek bar positions.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            Log.d("itemEffectData.jsonObjectDataOfItem", itemEffectData.jsonObjectDataOfItem)
            basicFlashLightModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem,
                BasicFlashLightModel::class.java
            )
        }
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_shake, null)
        findId()

        minSpeed = 0f
        maxSpeed = 100f
        defaultSpeedPercent = 50
        percentCurrentSpeed = defaultSpeedPercent

        // The listener is attached before progress is set below. Setting progress may therefore
        // run onProgressChanged, which writes the value back into the model and calls
        // removeItemEffectLast.
        seekBarSpeed?.setOnSeekBarChangeListener(this)

        minIntensity = 0f
        maxIntensity = 100f
        defaultIntensityPercent = 50
        percentCurrentIntensity = defaultIntensityPercent

        seekBarIntensity?.setOnSeekBarChangeListener(this)

        // Restored item: model values become percentages for the bars. New item: the 50% defaults
        // become model values in the 0..100 range.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val newSpeed = AppUtil.valueToPercentageInRange(
                basicFlashLightModel.mSpeed,
                minSpeed,
                maxSpeed
            )
            val newIntens = AppUtil.valueToPercentageInRange(
                basicFlashLightModel.mIntensity,
                minIntensity,
                maxIntensity
            )

            seekBarSpeed?.progress = newSpeed
            seekBarIntensity?.progress = newIntens

            txtPercentSpeed?.text = newSpeed.toString()
            txtPercentIntensity?.text = newIntens.toString()
        } else {
            basicFlashLightModel.mSpeed = AppUtil.percentageToValueInRange(
                    percentCurrentSpeed,
                    minSpeed,
                    maxSpeed,
                    false
                )
            basicFlashLightModel.mIntensity = AppUtil.percentageToValueInRange(
                    percentCurrentIntensity,
                    minIntensity,
                    maxIntensity,
                    false
                )
            seekBarSpeed?.progress = percentCurrentSpeed
            seekBarIntensity?.progress = percentCurrentIntensity

            txtPercentSpeed?.text = percentCurrentSpeed.toString()
            txtPercentIntensity?.text = percentCurrentIntensity.toString()
        }
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // Resets the paint supplied by the caller, so no settings the caller made on it reach this
        // draw.
        paint.reset()
        paint.isFilterBitmap = true;
        paint.isDither = true;
        paint.isAntiAlias = true;


        // random shake offset whose length grows with the intensity
        distance = (3 + basicFlashLightModel.mIntensity / 2).toInt()
        // A new random angle makes the spot jitter; at intensity 50 the offset length is 3 + 25 =
        // 28 px. The speed sets how often it moves: 100 every frame, 50 every 3rd, 0 every 5th.
        val framesPerMove = 1 + ((maxSpeed - basicFlashLightModel.mSpeed) / 25).toInt()
        // Counting from the item's start frame makes the first frame of the effect always pick a
        // fresh angle.
        if ((indexFrame - itemEffectData.startIndexFrame) % framesPerMove == 0) {
            direction = (Math.random() * 2 * Math.PI).toFloat()
        }

        // Converts the polar offset to pixels. At intensity 100 the distance is 3 + 50 = 53, so
        // direction 0 gives an offset of (53, 0).
        translationX = (Math.cos(direction.toDouble()).toFloat() * distance).toInt()
        translationY = (Math.sin(direction.toDouble()).toFloat() * distance).toInt()
        // The mask is one third larger on each side, so the jitter never uncovers the frame edge.
        // For a 1080x1920 frame it is 1440x2560.
        if (bitmapTMP == null) {
            bitmapTMP = Bitmap.createScaledBitmap(
                resource,
                resource.width + resource.width / 3, resource.height + resource.height / 3, false
            )
        }
        // A new Canvas wraps the same cached bitmap on every frame.
        canvasTMP = bitmapTMP?.let { Canvas(it) }
        // At alpha 220 of 255 the mask is drawn at about 86% opacity, so the area outside the spot
        // is darkened but not made fully black.
        paint.alpha = 220

        // Filling the whole mask with black overwrites the scaled frame pixels, so only the size
        // of resource matters here.
        canvasTMP?.drawColor(Color.BLACK)
        matrix = Matrix()
        // Subtracting a sixth of the frame size centres the larger mask on the frame. With 1440
        // and 1080, the mask centre 720 minus 180 gives 540, the frame centre.
        matrix.setTranslate(
            translationX.toFloat() - resource.width / 6, translationY.toFloat() - resource.height / 6
        ) //will translate bitmap by x pixels from left and y pixels from top.
        // Scales the mask up by 5% about its own centre, after the translation.
        matrix.postScale(1.05f, 1.05f, bitmapTMP!!.width / 2f, bitmapTMP!!.height / 2f)

        // The radius of 230 px is fixed and does not depend on frame size. The XOR fill clears the
        // black where the circle is opaque, and the blur softens the edge of the hole.
        canvasTMP?.drawCircle(
            bitmapTMP!!.width / 2f,
            bitmapTMP!!.height / 2f,
            230f,
            paintCircle
        )
        canvasDraw.drawBitmap(bitmapTMP!!, matrix, paint)
    }

    override fun makeJsonObjectDataOfItem(): String {
        val gson = ManagerData.buildGson()
        return gson.toJson(basicFlashLightModel)
    }

    /**
     * Runs for programmatic changes as well as user drags, because isUser is not checked.
     * removeItemEffectLast runs even when the bar matches neither field.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        if (seekBar == this.seekBarSpeed) {
            txtPercentSpeed?.text = progressParam.toString()
            basicFlashLightModel.mSpeed = AppUtil.percentageToValueInRange(
                    progressParam,
                    minSpeed,
                    maxSpeed,
                    false
                )
        } else if (seekBar == this.seekBarIntensity) {
            txtPercentIntensity?.text = progressParam.toString()
            basicFlashLightModel.mIntensity = AppUtil.percentageToValueInRange(
                    progressParam,
                    minIntensity,
                    maxIntensity,
                    false
                )
        }
        removeItemEffectLast()
    }

    /**
     * Preview pauses while the user drags a bar and resumes with the new values when the touch
     * ends.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity.pausePreview()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    /**
     * Builds the paint that cuts the spot out of the mask: a filled shape using XOR with an 80 px
     * normal blur.
     */
    fun getPaintRect(): Paint {
        val paint = Paint()
        paint.style = Paint.Style.FILL
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
        paint.maskFilter = BlurMaskFilter(80f, BlurMaskFilter.Blur.NORMAL)
        return paint
    }

    /**
     * Looks up the views in the adjust_shake layout. Any view that is not found stays null, and
     * its later calls are skipped through the safe-call operators.
     */
    private fun findId() {
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        seekBarIntensity = viewAdjust?.findViewById(R.id.seekBarIntensity)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        txtPercentIntensity = viewAdjust?.findViewById(R.id.txtPercentIntensity)
    }
}
