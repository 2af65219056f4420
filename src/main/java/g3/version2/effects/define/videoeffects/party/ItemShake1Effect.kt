/*
 * Applies a shake effect to video frames over the frame range stored in itemEffectData. The effect
 * blurs the frame horizontally, shifts it left or right and enlarges it, but only on frames that
 * fall in the repeating pattern built by splitArray. Two seek bars edit the speed and range values
 * in PartyShake1EffectModel. The model is saved as JSON by makeJsonObjectDataOfItem and read back
 * in init, and init must run before drawing or the adjust view is used.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyShake1EffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.photos.transform.objectdata.RadialBlur
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemShake1Effect constructor(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    private var partyShake1EffectModel: PartyShake1EffectModel = PartyShake1EffectModel()
    /**
     * Both lists are scratch buffers that onDraw clears and refills on every frame.
     */
    private val mArrFrame = arrayListOf<Int>()
    private val mArrFinalHasEffect = arrayListOf<Int>()
    private var mSeekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    private var mSeekBarRange: SeekBar? = null
    private var txtPercentRange: TextView? = null
    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    var easingInterpolator: EasingInterpolator? = null
    /**
     * Builds and registers a new instance rather than changing this one. When the data is reloaded
     * from cache, the last effect is not removed and no preview plays. The timeline callback
     * writes the dragged start and end frames back into the data and tells the controller to
     * update its frame indexes.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects, managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?, onAddSuccess: (() -> Unit)) {
        val itemShake1Effect = ItemShake1Effect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let { itemShake1Effect.itemEffectData = it }
        itemShake1Effect.init()
        if (!itemShake1Effect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemShake1Effect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemShake1Effect)
        managerCustomViewItemInTimeLine.addItemEffect(itemShake1Effect, { start, end ->
            itemShake1Effect.itemEffectData.startIndexFrame = start
            itemShake1Effect.itemEffectData.endIndexFrame = end

            controllerVideoEffects.updateIndexFrameForItem(itemShake1Effect)
        }, {
            if (!itemShake1Effect.itemEffectData.isReloadFromCache) {
                playPreview(itemShake1Effect)
            }
            onAddSuccess()
        })
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Replays the preview only when a drag ends, not on every progress step.
        playPreview(this)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, fromUser: Boolean) {
        // Setting progress in code, as init and onReset do, arrives here with fromUser false and
        // is ignored, so the model is not overwritten with a re-converted value.
        if (fromUser) {
            when (seekBar) {
                mSeekBarSpeed -> {
                    partyShake1EffectModel.speedCurrent = AppUtil.percentageToValueInRange(progressParam, partyShake1EffectModel.minSpeed, partyShake1EffectModel.maxSpeed, true)
                    txtPercentSpeed?.text = progressParam.toString()
                }
                mSeekBarRange -> {
                    partyShake1EffectModel.rangeCurrent = AppUtil.percentageToValueInRange(progressParam, partyShake1EffectModel.minRange, partyShake1EffectModel.maxRange, true)
                    txtPercentRange?.text = progressParam.toString()
                }
            }
        }
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        try {
            if (indexFrame > itemEffectData.endIndexFrame) {
                return
            }

            val startFrame = itemEffectData.startIndexFrame
            if (startFrame > indexFrame) {
                return
            }

            // One speed unit spans four frames; for example, a speed of 3 gives 12-frame blocks,
            // and frame start+25 falls in block 2, which covers start+24 to start+36.
            val currentSpeed = (partyShake1EffectModel.speedCurrent + partyShake1EffectModel.defaultMinSpeed).toInt()
            val totalBlock = currentSpeed * 4
            val trackingBlockIndex = (indexFrame - itemEffectData.startIndexFrame) / totalBlock
            val startFrameEffect = itemEffectData.startIndexFrame + (trackingBlockIndex * totalBlock)
            val endFrameEffect = startFrameEffect + totalBlock

            val currentRange = (partyShake1EffectModel.rangeCurrent + partyShake1EffectModel.defaultMinRange).toInt()
            // Lists every frame from the start frame to the end frame inclusive, rebuilt on every
            // call so range edits take effect at once.
            mArrFrame.clear()
            var i = itemEffectData.startIndexFrame
            while (i <= itemEffectData.endIndexFrame) {
                mArrFrame.add(i)
                ++i
            }

            mArrFinalHasEffect.clear()
            // The effect is drawn for defaultShow frames and then skipped for totalBlock frames,
            // repeating from the start frame.
            mArrFinalHasEffect.addAll(splitArray(mArrFrame, partyShake1EffectModel.defaultShow, totalBlock))
            if (mArrFinalHasEffect.contains(indexFrame)) {
                val path = Path()
                path.moveTo(3f, 3f)
                path.lineTo(3f, 3f)
                path.lineTo(6f, 6f)
                path.lineTo(6f, 6f)
                path.lineTo(9f, 9f)
                path.lineTo(9f, 9f)
                path.lineTo(10f, 10f)
                path.close()

                // The value is sampled from this polyline across the current block with linear
                // easing, and only its x value drives the blur strength.
                val value = BaseCalculatorAnimation.getValueByRangeFrame(indexFrame, startFrameEffect, endFrameEffect, path, easingInterpolator)

                val resultBitmap = RadialBlur.horizontalRadialBlur(resource, resource.width, resource.height, 65, 5, value.x)
                // Offset grows linearly with range and peaks at 5% of the width; for example,
                // width 1000 with maxRange+defaultMinRange of 100 and currentRange 50 gives
                // 0.1*1000/100*50/2 = 25 px.
                val offset = (0.1f * resource.width / (partyShake1EffectModel.maxRange + partyShake1EffectModel.defaultMinRange)) * currentRange / 2
                canvasTmp?.save()
                matrixTmp.setTranslate(0f, 0f)

                // Alternate the shake direction on every frame
                if (indexFrame % 2 == 0) {
                    canvasTmp?.translate(offset, 0f)
                } else {
                    canvasTmp?.translate(-offset, 0f)
                }

                // A 1.1 scale about the centre adds 5% of the width on each side, which covers the
                // largest offset so no empty edge shows.
                canvasTmp?.scale(1.1f, 1.1f, resource.width / 2f, resource.height / 2f)
                canvasTmp?.drawBitmap(resultBitmap, matrixTmp, null)
                bitmapTmp?.let { canvasDraw.drawBitmap(it, 0f, 0f, null) }

                // Restores the translate and scale so the next frame starts from an untransformed
                // canvasTmp.
                canvasTmp?.restore()
            }
        } catch (ex: Exception) {

        }
    }

    override fun init() {
        tag = "ItemCinemaEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.party_shake_1)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true

        // Restores saved settings when the item carries JSON, otherwise the model's defaults are
        // kept.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            partyShake1EffectModel = ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, PartyShake1EffectModel::class.java)
        }

        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_speed_range, null)

        mSeekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        mSeekBarSpeed?.setOnSeekBarChangeListener(this)
        // Converts the stored value back into a percentage so the bar and its label match the
        // model.
        AppUtil.valueToPercentageInRange(partyShake1EffectModel.speedCurrent, partyShake1EffectModel.minSpeed, partyShake1EffectModel.maxSpeed).let {
            mSeekBarSpeed?.progress = it
            txtPercentSpeed?.text = it.toString()
        }

        mSeekBarRange = viewAdjust?.findViewById(R.id.seekBarRange)
        txtPercentRange = viewAdjust?.findViewById(R.id.txtPercentRange)
        mSeekBarRange?.setOnSeekBarChangeListener(this)
        AppUtil.valueToPercentageInRange(partyShake1EffectModel.rangeCurrent, partyShake1EffectModel.minRange, partyShake1EffectModel.maxRange).let {
            mSeekBarRange?.progress = it
            txtPercentRange?.text = it.toString()
        }
    }

    /**
     * Puts speed and range back to their defaults, syncs both bars and labels, then replays the
     * preview.
     */
    override fun onReset() {
        super.onReset()

        partyShake1EffectModel.speedCurrent = partyShake1EffectModel.defaultSpeed
        AppUtil.valueToPercentageInRange(partyShake1EffectModel.speedCurrent, partyShake1EffectModel.minSpeed, partyShake1EffectModel.maxSpeed).let {
            mSeekBarSpeed?.progress = it
            txtPercentSpeed?.text = it.toString()
        }

        partyShake1EffectModel.rangeCurrent = partyShake1EffectModel.defaultRange
        AppUtil.valueToPercentageInRange(partyShake1EffectModel.rangeCurrent, partyShake1EffectModel.minRange, partyShake1EffectModel.maxRange).let {
            mSeekBarRange?.progress = it
            txtPercentRange?.text = it.toString()
        }

        playPreview(this)
    }

    override fun makeJsonObjectDataOfItem(): String {
        // Produces the JSON that init parses back into PartyShake1EffectModel.
        return ManagerData.buildGson().toJson(partyShake1EffectModel)
    }

    /**
     * Keeps elements in repeating runs of sizeShow kept and sizeHide dropped; for example,
     * sizeShow 2 and sizeHide 3 on 0..9 keeps 0, 1, 5, 6.
     */
    private fun splitArray(list: ArrayList<Int>, sizeShow: Int, sizeHide: Int): ArrayList<Int> {
        val result = arrayListOf<Int>()
        var isShowElement = true
        var eleIndx = 0
        for (i in list.indices) {
            if (isShowElement && eleIndx <= sizeShow) {
                result.add(list[i])
                eleIndx += 1
                // Switches to the dropped phase once sizeShow elements have been kept.
                if (eleIndx == sizeShow) {
                    isShowElement = false
                }
            } else {
                eleIndx += 1

                // eleIndx keeps counting through the dropped phase, so a full cycle ends at
                // sizeShow+sizeHide and the counter restarts.
                if (eleIndx == sizeHide + sizeShow) {
                    eleIndx = 0
                    isShowElement = true
                }
            }
        }
        return result
    }
}
