/*
 * Renders a dark, tinted glow effect on video frames. Each frame is tinted on a temporary canvas,
 * then two enlarged, semi-transparent copies of the source and the tinted result are layered onto
 * the output canvas. init builds the adjust panel, restores the model from the item's saved JSON
 * and sets the seek bars from it. Seek-bar and color callbacks write back into that model, which
 * onDraw reads and makeJsonObjectDataOfItem serializes. newItem creates, initializes and registers
 * a fresh instance with the effect controller and the timeline.
 */
package g3.version2.effects.define.videoeffects.dark

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.dark.model.DarkEtherealEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

/**
 * Acts as its own listener for all three seek bars, so onProgressChanged tells them apart by
 * comparing the incoming SeekBar reference.
 */
class ItemEtherealEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(
    mainEditorActivity,
    controllerEffects
), SeekBar.OnSeekBarChangeListener {
    private  var seekBarSpeed: SeekBar? = null
    private  var txtPercentSpeed: TextView? = null
    private  var seekBarBlur: SeekBar? = null
    private  var txtPercentBlur: TextView? = null
    private  var seekBarFilter: SeekBar? = null
    private  var txtPercentFilter: TextView? = null
    private  var seekBarColor: CustomSeekBar? = null
    private  var layoutSpeed: LinearLayout? = null
    private  var layoutColor: LinearLayout? = null
    var easingInterpolator: EasingInterpolator? = null

    /**
     * Holds current, min, max and default values for each parameter, and it is the only state
     * onDraw reads. init replaces it when the item carries saved JSON.
     */
    private var darkEtherealEffectModel = DarkEtherealEffectModel()


    override fun init() {

        itemEffectData.title = mainEditorActivity.getString(R.string.dark_ethereal)
        easingInterpolator = EasingInterpolator(
            Ease.LINEAR
        )
        itemEffectData.isDraw = true
        // An empty JSON string means a new item, so the fresh model's defaults are kept and
        // nothing is parsed.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            darkEtherealEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem,
                DarkEtherealEffectModel::class.java
            )
        }
        viewAdjust = View.inflate(
            mainEditorActivity,
            R.layout.adjust_dark_cold_lab,
            null
        )
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        // The stored value is converted into the seek bar's progress scale. The same value is
        // shown as text, so the label and the bar start in agreement.
        val speed = AppUtil.valueToPercentageInRange(
            darkEtherealEffectModel.speedCurrent,
            darkEtherealEffectModel.minSpeed,
            darkEtherealEffectModel.maxSpeed
        )
        seekBarSpeed?.progress = speed
        txtPercentSpeed?.text = speed.toString()
        layoutSpeed = viewAdjust?.findViewById(R.id.layoutSeekBarSpeed)
        // The speed row is built and listened to but hidden, so users cannot change speed from
        // this panel.
        layoutSpeed?.visibility=View.GONE

        //-- blur
        seekBarBlur = viewAdjust?.findViewById(R.id.seekBarIntensity)
        txtPercentBlur = viewAdjust?.findViewById(R.id.txtPercentIntensity)
        txtPercentBlur?.text=mainEditorActivity.resources.getString(R.string.blur)
        seekBarBlur?.setOnSeekBarChangeListener(this)
        val valueBlur = AppUtil.valueToPercentageInRange(
            darkEtherealEffectModel.blurCurrent,
            darkEtherealEffectModel.minBlur,
            darkEtherealEffectModel.maxBlur
        )
        seekBarBlur?.progress = valueBlur
        txtPercentBlur?.text = valueBlur.toString()

        //-- filter
        seekBarFilter = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercentFilter = viewAdjust?.findViewById(R.id.txtPercentFilter)
        seekBarFilter?.setOnSeekBarChangeListener(this)
        val valueFilter=AppUtil.valueToPercentageInRange(
            darkEtherealEffectModel.filterCurrent,
            darkEtherealEffectModel.minFilter,
            darkEtherealEffectModel.maxFilter
        )
        seekBarFilter?.progress=valueFilter
        txtPercentFilter?.text = valueFilter.toString()

        //-- color

        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)
        // Unlike the sliders, a color change is written to the model and previewed at once, not on
        // release.
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(color: Int) {
                darkEtherealEffectModel.color = color
                playPreview(this@ItemEtherealEffect)
            }

        })
        layoutColor = viewAdjust?.findViewById(R.id.layoutSeekBarColor)
        // The color row is hidden too, so the color normally stays at its saved or default value.
        layoutColor?.visibility=View.GONE
    }

    /**
     * Setting progress here happens in code, so onProgressChanged gets fromUser = false and does
     * not write to the model again. The model fields are set directly before each bar is updated.
     */
    override fun onReset() {
        super.onReset()
        darkEtherealEffectModel.speedCurrent = darkEtherealEffectModel.defaultSpeed
        val speed = AppUtil.valueToPercentageInRange(
            darkEtherealEffectModel.speedCurrent,
            darkEtherealEffectModel.minSpeed,
            darkEtherealEffectModel.maxSpeed
        )
        seekBarSpeed?.progress = speed
        txtPercentSpeed?.text = speed.toString()

        darkEtherealEffectModel.blurCurrent = darkEtherealEffectModel.defaultBlur
        val blur = AppUtil.valueToPercentageInRange(
            darkEtherealEffectModel.blurCurrent,
            darkEtherealEffectModel.minBlur,
            darkEtherealEffectModel.maxBlur
        )
        seekBarBlur?.progress = blur
        txtPercentBlur?.text = blur.toString()

        darkEtherealEffectModel.filterCurrent = darkEtherealEffectModel.defaultFilter
        val filter = AppUtil.valueToPercentageInRange(
            darkEtherealEffectModel.filterCurrent,
            darkEtherealEffectModel.minFilter,
            darkEtherealEffectModel.maxFilter
        )
        seekBarFilter?.progress = filter
        txtPercentFilter?.text = filter.toString()

        darkEtherealEffectModel.color = darkEtherealEffectModel.defaultColor
        // The model is reset in full before one preview is requested, rather than once per
        // parameter.
        playPreview(this)
    }

    /**
     * This JSON is what init later reads back from jsonObjectDataOfItem to restore the item's
     * settings.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(darkEtherealEffectModel)
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(
            resource,
            canvasDraw,
            canvasEffect,
            indexFrame,
            paint
        )
        try {

            val startTime = System.currentTimeMillis()


            paint.reset()



            // The untinted source frame is copied onto the temporary canvas first, so the tint
            // below darkens a copy and leaves resource unchanged.
            canvasTmp?.drawBitmap(resource, 0f, 0f, paintTmp)
            // filterCurrent is truncated to an Int and used as the tint's alpha, so a filter of
            // 128.7 gives alpha 128. The model's color supplies only RGB.
            val color =
                Color.argb(
                    darkEtherealEffectModel.filterCurrent.toInt(),
                    Color.red(darkEtherealEffectModel.color),
                    Color.green(darkEtherealEffectModel.color),
                    Color.blue(darkEtherealEffectModel.color)
                )
            // DARKEN keeps the darker of frame and tint in each channel, then OVERLAY raises
            // contrast toward the tint. Swapping the two lines changes the result, because each
            // blends with what the previous one left.
            canvasTmp?.drawColor(color, PorterDuff.Mode.DARKEN)
            canvasTmp?.drawColor(color, PorterDuff.Mode.OVERLAY)
            bitmapTmp?.let {

                // The scale grows with the blur setting. For example, if blurCurrent were 0.2 and
                // defaultMinBlur were 1.0, the frame would be enlarged 1.2 times, pivoting on its
                // center so it stays centered.
                val scale= darkEtherealEffectModel.blurCurrent+darkEtherealEffectModel.defaultMinBlur
                matrixTmp.setScale(
                    scale,
                    scale,
                    resource.width.toFloat() / 2f,
                    resource.height.toFloat() / 2f
                )
                // The widest copy is drawn fairly transparent (200 of 255) as the outer haze
                // layer.
                paintTmp.setAlpha(200)

                canvasDraw.drawBitmap(resource, matrixTmp, paintTmp)



                // The second copy uses half of the extra enlargement, so a scale of 1.2 becomes 1
                // + 0.2 / 2 = 1.1, which places a tighter halo over the wider one.
                matrixTmp.setScale(
                    1f+(scale-1f)/2f,
                    1f+(scale-1f)/2f,
                    resource.width.toFloat() / 2f,
                    resource.height.toFloat() / 2f
                )
                paintTmp.setAlpha(240)
                canvasDraw.drawBitmap(resource, matrixTmp, paintTmp)
                paintTmp.setAlpha(240)
                // The tinted temporary bitmap is drawn last, unscaled at the origin, so it sits on
                // top of both halos.
                canvasDraw.drawBitmap(it, 0f, 0f, paintTmp)
            }

            // The elapsed drawing time in milliseconds is logged on every frame.
            Log.e(
                "TAG",
                "time draw " + (System.currentTimeMillis() - startTime)
            )

        } catch (e: Exception) {
            // A failure is logged and the frame keeps whatever layers were drawn before the
            // exception.
            Log.e("ItemEtherealEffect", "onDraw failed", e)
        }
    }

    /**
     * Only user drags change the model. Progress is mapped back into each parameter's min to max
     * range, and the label shows the raw progress.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            // Speed is still written to the model when changed, but onDraw never reads it.
            if (seekBar == seekBarSpeed) {
                darkEtherealEffectModel.speedCurrent = AppUtil.percentageToValueInRange(
                        progress,
                        darkEtherealEffectModel.minSpeed,
                        darkEtherealEffectModel.maxSpeed,
                        true
                    )
                txtPercentSpeed?.text = progress.toString()

            } else if (seekBar == seekBarBlur) {
                darkEtherealEffectModel.blurCurrent = AppUtil.percentageToValueInRange(
                        progress,
                        darkEtherealEffectModel.minBlur,
                        darkEtherealEffectModel.maxBlur,
                        true
                    )

                txtPercentBlur?.text = progress.toString()
            } else if (seekBar == seekBarFilter) {
                darkEtherealEffectModel.filterCurrent = AppUtil.percentageToValueInRange(
                        progress,
                        darkEtherealEffectModel.minFilter,
                        darkEtherealEffectModel.maxFilter,
                         true
                    )

                txtPercentFilter?.text = progress.toString()
            }

        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * Preview runs only when the thumb is released, so dragging does not re-render on every
     * progress tick.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    /**
     * A new instance is created rather than reusing this one. Its saved data is attached before
     * init so that init restores from that data's JSON.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemDarkEtherealEffect =
            ItemEtherealEffect(mainEditorActivity, controllerVideoEffects)


        itemEffectData?.let {
            itemDarkEtherealEffect.itemEffectData = itemEffectData
        }
        itemDarkEtherealEffect.init()
        // Only for items not reloaded from cache: removeItemEffectLast is called and the new
        // item's key becomes the preview key in managerEffects.
        if (!itemDarkEtherealEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemDarkEtherealEffect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(itemDarkEtherealEffect)
        managerCustomViewItemInTimeLine.addItemEffect(
            itemDarkEtherealEffect,
            { startIndexFrame: Int, endIndexFrame: Int ->
                itemDarkEtherealEffect.itemEffectData.startIndexFrame = startIndexFrame
                // Runs when the item's frame range changes on the timeline. It stores the new
                // start and end frames, then has the controller update its frame bookkeeping for
                // this item.
                itemDarkEtherealEffect.itemEffectData.endIndexFrame = endIndexFrame
                controllerVideoEffects.updateIndexFrameForItem(
                    itemDarkEtherealEffect
                )
            },
            {
                // Runs once the timeline has added the view. Cache reloads skip the preview, but
                // onAddSuccess is called either way.
                if (!itemDarkEtherealEffect.itemEffectData.isReloadFromCache) playPreview(
                    itemDarkEtherealEffect
                )
                onAddSuccess()
            }
        )
    }


}
