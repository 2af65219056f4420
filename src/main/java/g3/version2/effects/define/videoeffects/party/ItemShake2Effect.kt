/*
 * Draws a party shake effect that scales each frame and rocks it back and forth by a rotation
 * angle. newItem builds a fresh instance, copies in any saved data and registers it with the
 * effect controller and the timeline. The new instance's init then restores the persisted model,
 * inflates the adjust panel and sets its two seek bars from speed and range. Dragging those bars
 * writes into the same model, which onDraw reads on every frame and makeJsonObjectDataOfItem
 * serialises for saving.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyShake2EffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemShake2Effect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    /**
     * Set to a linear ease in init and passed to both getValueByRangeFrame calls in onDraw; it is
     * null until init runs.
     */
    var easingInterpolator: EasingInterpolator? = null
    //Adjust
    private var mSeekBarSpeed: SeekBar? = null
    private var mSeekBarRange: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    private var txtPercentRange: TextView? = null
    /**
     * Holds current, default, min and max values for speed and range. init replaces it with the
     * deserialised copy when saved JSON exists, and the seek bars, onReset and onDraw all read and
     * write this one object.
     */
    private var partyShake2EffectModel = PartyShake2EffectModel()

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // The receiver only acts as a factory here; all setup is applied to this new instance, not
        // to the receiver.
        val itemEffect =
            ItemShake2Effect(
                mainEditorActivity,
                controllerVideoEffects
            )
        // With null data the new item keeps the itemEffectData it created for itself.
        itemEffectData?.let {
            itemEffect.itemEffectData = it
        }

        itemEffect.init()

        // Only a freshly added effect replaces the last one and becomes the preview key; an item
        // reloaded from cache leaves both untouched.
        if (itemEffect.itemEffectData.isReloadFromCache == false) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects
                ?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(itemEffect)
        // The first callback receives the frame span the timeline gives the item, stores it and
        // then asks the controller to update its indices. The second runs once the item is added,
        // previews only fresh items and then calls onAddSuccess.
        managerCustomViewItemInTimeLine.addItemEffect(
            itemEffect,
            { indexFrameStart, indexFrameEnd ->
                itemEffect.itemEffectData.startIndexFrame = indexFrameStart
                itemEffect.itemEffectData.endIndexFrame = indexFrameEnd
                controllerVideoEffects.updateIndexFrameForItem(
                    itemEffect
                )
            },
            {
                if (itemEffect.itemEffectData.isReloadFromCache == false) {
                    playPreview(itemEffect)
                }

                onAddSuccess()
            }
        )
    }

    override fun init() {
        tag = "ItemCinemaEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.party_shake_2)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)

        itemEffectData.isDraw = true
        // Empty saved JSON keeps the default model built with the field.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val jonStr = itemEffectData.jsonObjectDataOfItem
            partyShake2EffectModel =
                ManagerData.buildGson().fromJson(jonStr, PartyShake2EffectModel::class.java)
        }

        viewAdjust = View.inflate(
            mainEditorActivity,
            R.layout.adjust_party_adjust_speed_range, null
        )

        this.mSeekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed) as SeekBar?
        this.txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed) as TextView?
        this.mSeekBarSpeed?.setOnSeekBarChangeListener(this)
        // The stored speed is converted to a percentage of its min..max span, so the bar and its
        // label show the same number.
        var per = AppUtil.valueToPercentageInRange(
            partyShake2EffectModel.speedCurrent,
            partyShake2EffectModel.minSpeed,
            partyShake2EffectModel.maxSpeed
        )
        this.mSeekBarSpeed?.progress = per
        this.txtPercentSpeed?.text = per.toString()


        this.mSeekBarRange = viewAdjust?.findViewById(R.id.seekBarRange) as SeekBar?
        this.txtPercentRange = viewAdjust?.findViewById(R.id.txtPercentRange) as TextView?
        this.mSeekBarRange?.setOnSeekBarChangeListener(this)

        per = AppUtil.valueToPercentageInRange(
            partyShake2EffectModel.rangeCurrent,
            partyShake2EffectModel.minRange,
            partyShake2EffectModel.maxRange
        )
        this.mSeekBarRange?.progress = per
        this.txtPercentRange?.text = per.toString()


    }

    /**
     * Restores both values to their defaults, syncs the bars and labels to them, then replays the
     * preview with the reset values.
     */
    override fun onReset() {
        super.onReset()
        partyShake2EffectModel.speedCurrent = partyShake2EffectModel.defaultSpeed
        var per = AppUtil.valueToPercentageInRange(
            partyShake2EffectModel.speedCurrent,
            partyShake2EffectModel.minSpeed,
            partyShake2EffectModel.maxSpeed
        )
        this.mSeekBarSpeed?.progress = per
        this.txtPercentSpeed?.text = per.toString()


        partyShake2EffectModel.rangeCurrent = partyShake2EffectModel.defaultRange
        per = AppUtil.valueToPercentageInRange(
            partyShake2EffectModel.rangeCurrent,
            partyShake2EffectModel.minRange,
            partyShake2EffectModel.maxRange
        )
        this.mSeekBarRange?.progress = per
        this.txtPercentRange?.text = per.toString()


        this.playPreview(this)
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(partyShake2EffectModel)
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        try {
            // Cycle length in frames, four times the integer part of the speed sum; for example, a
            // sum of 5.0 gives 20 frames. A sum below 1 gives 0 frames, the division below throws,
            // and the catch logs it.
            val frames =
                4 * (partyShake2EffectModel.speedCurrent + partyShake2EffectModel.defaultMinSpeed).toInt()
            // Finds which cycle the frame falls in. With startIndexFrame 10, indexFrame 47 and 20
            // frames, frameIndex is 37 / 20 = 1, so start is 30 and end is 50.
            val frameIndex =
                (indexFrame - itemEffectData.startIndexFrame) / frames
            val start = itemEffectData.startIndexFrame + frameIndex * frames
            val end = start + frames

            // Used directly as the scale factor and also, below, to choose the rotation amplitude.
            val range = partyShake2EffectModel.rangeCurrent + partyShake2EffectModel.defaultMinRange
            val pathRotate = Path()
            pathRotate.moveTo(5f, 5f)
            pathRotate.lineTo(12f, 12f)
            // Places range, scaled by 100 because the call takes Int frame values, within its
            // offset min..max span along a path from (5,5) to (12,12). The returned x is then used
            // as the swing amplitude.
            val startRotate = BaseCalculatorAnimation.getValueByRangeFrame(
                (range * 100).toInt(),
                ((partyShake2EffectModel.minRange + partyShake2EffectModel.defaultMinRange) * 100).toInt(),
                ((partyShake2EffectModel.maxRange + partyShake2EffectModel.defaultMinRange) * 100).toInt(),
                pathRotate,
                easingInterpolator
            )

            // A path from minus to plus the amplitude, closed back to its start. Interpolating it
            // over start..end gives the angle for this frame.
            val path = Path()
            path.moveTo(-startRotate.x, -startRotate.x)
            path.lineTo(startRotate.x, startRotate.x)
            path.close()
            val position = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                start,
                end,
                path,
                easingInterpolator
            )

            // Filtering smooths the bitmap under scale and rotation.
            paintTmp.isFilterBitmap = true

            // The save/restore pair keeps this frame's scale and rotation from carrying into the
            // next draw on canvasTmp.
            canvasTmp?.save()
            // Scale and rotation share one pivot: the horizontal centre at a quarter of the canvas
            // height.
            canvasTmp?.scale(
                range,
                range,
                canvasDraw.width / 2f,
                canvasDraw.height / 4f
            )
            canvasTmp?.rotate(
                position.x, canvasDraw.width / 2f,
                canvasDraw.height / 4f
            )

            // The resource is drawn into bitmapTmp through the transform, and the result is copied
            // onto canvasDraw without any transform.
            canvasTmp?.drawBitmap(resource, 0f, 0f, paintTmp)
            bitmapTmp?.let {
                canvasDraw.drawBitmap(it, 0f, 0f, paintTmp)
            }

            canvasTmp?.restore()
        } catch (e: Exception) {
            // On any failure the frame stays as super.onDraw left it.
            Log.e("ItemShake2Effect", "onDraw failed", e)
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progressParam: Int, isUser: Boolean) {
        // Ignores progress set by code, as in init and onReset, so those writes do not feed back
        // into the model.
        if (isUser) {
            if (seekBar == mSeekBarSpeed) {
                val speedCurrent = AppUtil.percentageToValueInRange(
                    progressParam,
                    partyShake2EffectModel.minSpeed,
                    partyShake2EffectModel.maxSpeed,
                    true
                )
                partyShake2EffectModel.speedCurrent = speedCurrent
                txtPercentSpeed?.text = "$progressParam"
            } else if (seekBar == mSeekBarRange) {
                var rangeCurrent = AppUtil.percentageToValueInRange(
                    progressParam,
                    partyShake2EffectModel.minRange,
                    partyShake2EffectModel.maxRange,
                    true
                )
                partyShake2EffectModel.rangeCurrent = rangeCurrent
                txtPercentRange?.text = "$progressParam"
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    /**
     * The preview replays once the drag ends, not on each progress change.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        this.playPreview(this)
    }

}
