/*
 * Renders a fade-in from black followed by short blur bursts, timed against the midpoint of the
 * item's frame range. init restores or initializes the speed in BasicFadeInEffectModel and wires
 * the speed seek bar, whose listener converts the seek bar percentage into mSpeed; onDraw reads
 * mSpeed to shorten the fade ramp. Each frame works on a mutable copy of the source bitmap and may
 * blur it. It draws that copy, fills it with black, and draws it again with an alpha that falls
 * from 255 to 0 across the first half of the range. newItem creates a fresh instance and registers
 * it with the effects controller and the timeline.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.google.android.renderscript.Toolkit

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicFadeInEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemFadeInEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    /**
     * These defaults are overwritten in init, where the seek bar's percentage is mapped onto
     * 0..20.
     */
    private var minSpeed = 0f
    private var maxSpeed = 100f
    private var defaultSpeedPercent: Int = 0
    private var percentCurrentSpeed: Int = defaultSpeedPercent
    private var basicFadeInEffectModel: BasicFadeInEffectModel = BasicFadeInEffectModel()
    /**
     * Alpha of the black veil for the frame drawn last; it is reset to 0 at the start of each
     * onDraw.
     */
    var alphaCurrent = 0f

    private lateinit var easingInterpolator: EasingInterpolator

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // The data is assigned before init, since init restores mSpeed from its
        // jsonObjectDataOfItem.
        val itemFadeInEffect = ItemFadeInEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemFadeInEffect.itemEffectData = itemEffectData
        }
        itemFadeInEffect.init()

        // Restored items neither replace the last previewed effect nor auto-play the preview once
        // added.
        if (!itemFadeInEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemFadeInEffect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(itemFadeInEffect)
        managerCustomViewItemInTimeLine.addItemEffect(
            itemFadeInEffect,
            { startFrame, endFrame ->
                itemFadeInEffect.itemEffectData.startIndexFrame = startFrame
                itemFadeInEffect.itemEffectData.endIndexFrame = endFrame
                controllerVideoEffects.updateIndexFrameForItem(itemFadeInEffect)
            },
            {
                if (!itemFadeInEffect.itemEffectData.isReloadFromCache) {
                    playPreview(itemFadeInEffect)
                }
                onAddSuccess.invoke()
            }
        )
    }

    override fun onReset() {
        super.onReset()
        // Returns the seek bar to the default percentage. Because the listener is attached, this
        // also resets mSpeed when the progress actually changes.
        seekBarSpeed?.progress = percentCurrentSpeed
        playPreview(this@ItemFadeInEffect)
    }

    override fun init() {
        tag = "ItemZoomLensEffect"
        itemEffectData.title = mainEditorActivity.getString(g3.videoeditor.R.string.basic_fade_in)
        easingInterpolator = EasingInterpolator(Ease.EASE_IN_OUT_EXPO)
        itemEffectData.isDraw = true
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            Log.d(
                "itemEffectData.jsonObjectDataOfItem",
                itemEffectData.jsonObjectDataOfItem.toString()
            )
            basicFadeInEffectModel = ManagerData.buildGson()
                .fromJson(
                    itemEffectData.jsonObjectDataOfItem,
                    BasicFadeInEffectModel::class.java
                )
        }

        viewAdjust = View.inflate(mainEditorActivity, g3.videoeditor.R.layout.adjust_fade_in, null)

        findId()

        // The limits must be set before either branch below converts between the percentage and
        // mSpeed.
        minSpeed = 0f
        maxSpeed = 20f
        defaultSpeedPercent = 0
        percentCurrentSpeed = defaultSpeedPercent
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        // With saved settings, mSpeed is converted back into a seek bar percentage. Otherwise the
        // default percentage is converted into mSpeed, so the model holds the seek bar's starting
        // value.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val percentSpeed = AppUtil.valueToPercentageInRange(
                basicFadeInEffectModel.mSpeed,
                minSpeed,
                maxSpeed
            )
            seekBarSpeed?.progress = percentSpeed
            txtPercentSpeed?.text = percentSpeed.toString()
        } else {
            basicFadeInEffectModel.mSpeed = AppUtil.percentageToValueInRange(
                percentCurrentSpeed,
                minSpeed,
                maxSpeed,
                false
            )
            seekBarSpeed?.progress = percentCurrentSpeed
            txtPercentSpeed?.text = percentCurrentSpeed.toString()
        }
    }

    override fun onDraw(
        resource: Bitmap, canvasDraw: Canvas,
        canvasEffect: Canvas, indexFrame: Int, paint: Paint
    ) {
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true

        // Works on a mutable copy, so the blurs and the black fill below leave resource unchanged
        // for the blur branches that read it.
        val currentBitmap = resource.copy(resource.config, true)

        // A half-height buffer holds only the top half of resource, so the first blur burst covers
        // just the upper half of the frame.
        val transparentBitmap =
            Bitmap.createBitmap(
                currentBitmap.width,
                currentBitmap.height / 2,
                currentBitmap.config!!
            )
        val canvasOverlay: Canvas = Canvas(currentBitmap)
        val canvasTransparentBitmap = Canvas(transparentBitmap)

        // Worked example: frames 0..60 give moiVao 30 and between 30. The fade runs on frames
        // 0..30 and blur bursts on 32..34, 35..36 and 44..46. Frames 31 and 37..43 are drawn
        // without blur or veil.
        val moiVao = (itemEffectData.endIndexFrame - itemEffectData.startIndexFrame) * 0.5f

        val between = (itemEffectData.startIndexFrame + moiVao)
        alphaCurrent = 0f
        if (itemEffectData.startIndexFrame <= indexFrame && indexFrame <= between.toInt()) {
            // mSpeed is at most 20, so alpha/5 moves the end of the ramp up to 4 frames before
            // between. With mSpeed 20 the fade in the example above ends at frame 26 instead of
            // 30.
            val alpha = basicFadeInEffectModel.mSpeed.toInt()

            // The alpha is eased from 255 at the start frame down to 0, so the black veil lifts as
            // the item plays.
            alphaCurrent = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                itemEffectData.startIndexFrame,
                between.toInt() - (alpha / 5),
                255f,
                0f,
                easingInterpolator
            )

        } else if (between.toInt() + 2 <= indexFrame && indexFrame <= between.toInt() + 4) {
            // Frame 34 also falls in the next range but is handled here, because the else-if chain
            // stops at its first match. The top half of the frame is copied into the buffer,
            // blurred with radius 10, and laid over the top half of currentBitmap.
            canvasTransparentBitmap.drawBitmap(
                resource,
                0f,
                0f,
                AppUtil.getPaintDefault()
            )

            val blur = Toolkit.blur(transparentBitmap, 10)
            canvasOverlay.drawBitmap(
                blur,
                0f,
                0f,
                AppUtil.getPaintDefault()
            )
        } else if ((between.toInt() + 4) <= indexFrame && indexFrame <= between.toInt() + 6) {
            // The blur radius is eased up toward 10 between between+4 and between+6, which in the
            // example covers frames 35..36.
            val bitmapBlur = Toolkit.blur(
                resource,
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    between.toInt() + 4,
                    between.toInt() + 6,
                    0f,
                    10f,
                    easingInterpolator
                ).toInt()
            )

            canvasOverlay.drawBitmap(
                bitmapBlur,
                0f,
                0f,
                AppUtil.getPaintDefault()
            )
        } else if ((between.toInt() + 14) <= indexFrame && indexFrame <= between.toInt() + 16) {
            // giữ lại
            val bitmapBlur = Toolkit.blur(resource, 10)
            // A full-frame blur at radius 10, held for up to three frames.
            canvasOverlay.drawBitmap(
                bitmapBlur,
                0f,
                0f,
                AppUtil.getPaintDefault()
            )
        }
        // Outside the first half, alphaCurrent stays 0, so no veil is drawn.
        paint.alpha = alphaCurrent.toInt()
        // The possibly blurred frame is drawn fully opaque first. The black fill then overwrites
        // currentBitmap, which is drawn a second time at alphaCurrent to act as the veil.
        canvasDraw.drawBitmap(currentBitmap, 0f, 0f, AppUtil.getPaintDefault())
        canvasOverlay.drawColor(Color.BLACK)
        // vẽ bitmap lên canvas với alpha bằng độ trong suốt của bitmap
        canvasDraw.drawBitmap(currentBitmap, 0f, 0f, paint)
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicFadeInEffectModel)
    }

    /**
     * Also runs for changes made in code, such as from init and onReset, keeping the text and
     * mSpeed in step with the seek bar. removeItemEffectLast is called on every change.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        when (seekBar) {
            seekBarSpeed -> {
                txtPercentSpeed?.text = "$progressParam"
                basicFadeInEffectModel.mSpeed = AppUtil.percentageToValueInRange(
                    progressParam,
                    minSpeed,
                    maxSpeed,
                    false
                )
            }
        }
        removeItemEffectLast()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // The preview pauses during the drag and replays from onStopTrackingTouch with the new
        // speed.
        mainEditorActivity.pausePreview()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this@ItemFadeInEffect)
    }

    /**
     * Must run after viewAdjust is inflated, otherwise both views stay null.
     */
    private fun findId() {
        seekBarSpeed = viewAdjust?.findViewById(g3.videoeditor.R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(g3.videoeditor.R.id.txtPercentSpeed)
    }
}
