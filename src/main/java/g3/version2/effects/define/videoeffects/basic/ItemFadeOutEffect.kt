/*
 * Fades each frame toward black from a start frame up to the item's end frame, and before that
 * blurs all or the top half of the frame during a few short frame bands. The start of the fade is
 * set by the model's mSpeed, which the speed seek bar edits. newItem builds a fresh instance, runs
 * init, registers it with the effect controller and the timeline, then plays a preview. init
 * restores the model from saved JSON and wires the seek bar, onDraw renders one frame from mSpeed
 * and the item's start and end frames, and makeJsonObjectDataOfItem writes the model back to JSON.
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
import g3.version2.effects.define.videoeffects.basic.model.BasicFadeOutEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemFadeOutEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    /**
     * Holds the saved setting (mSpeed); it is replaced by the parsed JSON in init and serialized
     * whole by makeJsonObjectDataOfItem.
     */
    private var basicFadeOutEffectModel: BasicFadeOutEffectModel = BasicFadeOutEffectModel()
    /**
     * These starting values are overwritten in init with 0 and 20, so seek-bar conversions are
     * only right after init has run.
     */
    private var minSpeed = 0f
    private var maxSpeed = 100f
    private var defaultSpeedPercent = 0

    private var percentCurrentSpeed = defaultSpeedPercent
    /**
     * Kept between onDraw calls: frames that do not assign it reuse the alpha of the last frame
     * drawn.
     */
    var alphaCurrent = 0f

    private var easingInterpolator: EasingInterpolator? = null
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // newItem runs on an existing instance but configures and registers a new one; the
        // receiver itself is not added.
        val effect = ItemFadeOutEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            effect.itemEffectData = it
        }
        effect.init()
        // Only a user-added item clears the last effect and becomes the preview key; items
        // reloaded from a saved project skip both and also skip the preview below.
        if (effect.itemEffectData.isReloadFromCache == false) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = effect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(effect)
        // The first callback copies the frame range the timeline assigns into itemEffectData so
        // onDraw's frame math follows later moves or resizes of the item.
        managerCustomViewItemInTimeLine.addItemEffect(effect, { startIndex, endIndex ->
            effect.itemEffectData.startIndexFrame = startIndex
            effect.itemEffectData.endIndexFrame = endIndex
            controllerVideoEffects.updateIndexFrameForItem(effect)
        }, {
            if (effect.itemEffectData.isReloadFromCache == false) {
                playPreview(effect)
            }
            onAddSuccess()
        })
    }

    override fun init() {
        this.tag = "ItemZoomLensEffect"
        this.itemEffectData.title =
            mainEditorActivity.getString(R.string.basic_fade_out)

        easingInterpolator = EasingInterpolator(Ease.LINEAR)

        this.itemEffectData.isDraw = true
        // A non-empty JSON string means saved settings exist; they are parsed before the seek bar
        // is set so the bar can show the restored speed.
        if (this.itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            Log.d(
                "itemEffectData.jsonObjectDataOfItem",
                itemEffectData.jsonObjectDataOfItem.toString()
            )
            basicFadeOutEffectModel =
                ManagerData.buildGson().fromJson<BasicFadeOutEffectModel>(
                    this.itemEffectData.jsonObjectDataOfItem,
                    BasicFadeOutEffectModel::class.java
                )
        }
        viewAdjust =
            View.inflate(mainEditorActivity, R.layout.adjust_fade_out, null)

        // findId needs viewAdjust already inflated, otherwise both views stay null and the
        // seek-bar lines below do nothing.
        findId()


        minSpeed = 0f
        maxSpeed = 20f
        defaultSpeedPercent = 0
        percentCurrentSpeed = defaultSpeedPercent

        // Restored items map the saved speed back into a progress value; new items go the other
        // way, turning the default progress of 0 into a speed stored in the model.
        if (this.itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val percentSpeed = AppUtil.valueToPercentageInRange(
                basicFadeOutEffectModel.mSpeed,
                minSpeed,
                maxSpeed
            )
            seekBarSpeed?.progress = percentSpeed
            txtPercentSpeed?.text = percentSpeed.toString()

        } else {
            basicFadeOutEffectModel.mSpeed =
                AppUtil.percentageToValueInRange(
                    percentCurrentSpeed,
                    minSpeed,
                    maxSpeed,
                    false
                )
            seekBarSpeed?.progress = percentCurrentSpeed
            txtPercentSpeed?.text = percentCurrentSpeed.toString()

        }
        // The listener is attached last, so setting progress above does not run onProgressChanged
        // or remove the last effect during init.
        seekBarSpeed?.setOnSeekBarChangeListener(this)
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

        // A mutable copy is drawn on so the source bitmap stays unchanged; subBitmap covers only
        // the top half of the frame, for the half-frame blurs.
        val mainBitmap = resource.copy(resource.config, true)
        val subBitmap =
            Bitmap.createBitmap(mainBitmap.width, mainBitmap.height / 2, mainBitmap.config)
        val mainCanvas = Canvas(mainBitmap)
        val subCanvas = Canvas(subBitmap)

        // Frames before the fade window, whichever branch below draws them, get no veil.
        if (indexFrame < ((itemEffectData.endIndexFrame - itemEffectData.startIndexFrame) * .1f + itemEffectData.startIndexFrame).toInt() + 26 - basicFadeOutEffectModel.mSpeed.toInt()) {
            // Example with start 0, end 300 and mSpeed 0: the base frame is (300 * 0.1 + 0) = 30
            // and the fade starts at 30 + 26 - 0 = 56, so frames before 56 get alpha 0.
            alphaCurrent = 0f
        }
        // Frame offset from the point at 10% of the item's duration
        when (indexFrame - (((itemEffectData.endIndexFrame - itemEffectData.startIndexFrame) * .1f + itemEffectData.startIndexFrame).toInt())) {
            in 0..2 -> {

                // Offsets 0 to 2: the top half of the source is blurred with radius 10 and drawn
                // over the top of the copy, leaving the bottom half sharp.
                subCanvas.drawBitmap(resource, 0f, 0f, AppUtil.getPaintDefault())
                mainCanvas.drawBitmap(Toolkit.blur(subBitmap, 10)!!, 0f, 0f, AppUtil.getPaintDefault())
            }
            in 2..(4) -> {
                if (indexFrame > (((itemEffectData.endIndexFrame - itemEffectData.startIndexFrame) * .1f + itemEffectData.startIndexFrame).toInt() + 4) )

                {
                    val percentageProgress =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            ((itemEffectData.endIndexFrame - itemEffectData.startIndexFrame) * .1f + itemEffectData.startIndexFrame).toInt() + 4,
                            ((itemEffectData.endIndexFrame - itemEffectData.startIndexFrame) * .1f + itemEffectData.startIndexFrame).toInt() + 8, 10f, 1f, easingInterpolator
                        )

                    mainCanvas.drawBitmap(
                        Toolkit.blur(mainBitmap, percentageProgress.toInt())!!, 0f, 0f,
                        AppUtil.getPaintDefault()
                    )
                }
                else
                {
                    // Offsets 3 and 4 (offset 2 is taken by the band above): the whole frame is
                    // blurred with the radius getValueByRangeFrame gives for base+2 to base+4 with
                    // ends 0 and 10.
                    val percentageProgress =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            ((itemEffectData.endIndexFrame - itemEffectData.startIndexFrame) * .1f + itemEffectData.startIndexFrame).toInt() + 2,
                            ((itemEffectData.endIndexFrame - itemEffectData.startIndexFrame) * .1f + itemEffectData.startIndexFrame).toInt() + 4, 0f, 10f, easingInterpolator
                        )

                    mainCanvas.drawBitmap(
                        Toolkit.blur(mainBitmap, percentageProgress.toInt())!!, 0f, 0f,
                        AppUtil.getPaintDefault()
                    )

                }


            }
            in 14..(16) -> {
                // Offsets 14 to 16: a fixed radius-10 blur of the whole frame.
                mainCanvas.drawBitmap(Toolkit.blur(mainBitmap, 10)!!, 0f, 0f,  AppUtil.getPaintDefault())

            }
            in 20..22 -> {
                // Offsets 20 to 22: the top half of the copy is blurred again, the same way as in
                // the 0 to 2 band.
                subCanvas.drawBitmap(mainBitmap, 0f, 0f, AppUtil.getPaintDefault())
                mainCanvas.drawBitmap(Toolkit.blur(subBitmap, 10)!!, 0f, 0f, AppUtil.getPaintDefault())
            }


            else -> {
                // The fade window starts 26 frames after the base frame, moved earlier by one
                // frame per whole unit of mSpeed; with speed in 0..20 it begins between base+6 and
                // base+26.
                val frameDurataionAniamationOut =
                    ((((itemEffectData.endIndexFrame - itemEffectData.startIndexFrame) * .1f + itemEffectData.startIndexFrame)
                        .toInt() + 26) - basicFadeOutEffectModel.mSpeed.toInt())


                // Outside the window the alpha is left as it is (cleared above before the window).
                if (indexFrame > itemEffectData.endIndexFrame || frameDurataionAniamationOut > indexFrame) {
                } else {
                    // Inside the window the alpha comes from getValueByRangeFrame over window
                    // start to endIndexFrame with ends 0 and 255; with the example above, frame 56
                    // maps to the 0 end and frame 300 to the 255 end.
                    alphaCurrent =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            (((itemEffectData.endIndexFrame - itemEffectData.startIndexFrame) * .1f + itemEffectData.startIndexFrame).toInt() + 26) - basicFadeOutEffectModel.mSpeed.toInt(),
                            itemEffectData.endIndexFrame,
                            0f, 255f, easingInterpolator
                        )
                }
            }
        }
        // The veil's opacity comes from paint, whose alpha is set here after the reset at the top
        // of onDraw.
        paint.alpha = alphaCurrent.toInt()
        canvasDraw.drawBitmap(mainBitmap, 0f, 0f, AppUtil.getPaintDefault())
        // The frame is drawn first, then the copy is filled black and drawn again through paint,
        // which puts a black layer of alpha alphaCurrent over the frame.
        mainCanvas.drawColor(Color.BLACK)
        canvasDraw.drawBitmap(mainBitmap, 0f, 0f, paint)


    }

    override fun makeJsonObjectDataOfItem(): String {
        // Gives back the same model init parses, so a saved item restores the speed it was saved
        // with.
        return ManagerData.buildGson().toJson(basicFadeOutEffectModel)
    }


    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {

        // Only the speed bar updates the label and mSpeed, but removeItemEffectLast below runs for
        // any seek bar that reports to this listener.
        if (seekBar == seekBarSpeed) {
            txtPercentSpeed?.text = progressParam.toString()
            val valueSpeed = AppUtil.percentageToValueInRange(
                progressParam,
                minSpeed,
                maxSpeed,
                 false
            )
            basicFadeOutEffectModel.mSpeed = valueSpeed
        }

        removeItemEffectLast()

    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

        // The preview is paused while dragging and played again with this effect once the touch
        // ends.
        mainEditorActivity.pausePreview()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    private fun findId() {
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
    }


    override fun onReset() {
        super.onReset()
        // Puts the bar back at the default progress; because the listener is attached, a changed
        // value also resets mSpeed and the label through onProgressChanged.
        seekBarSpeed?.progress = percentCurrentSpeed
        playPreview(this)
    }
}
