/*
 * Draws a flicker effect over a range of video frames, with a speed the user can adjust. newItem
 * builds and registers a fresh instance, and init loads the saved model and binds the speed
 * slider. On each frame, onDraw uses splitArray to split the effect's frame range into lit runs
 * and skipped gaps, then brightens matching frames with a colour matrix. The slider writes the
 * model's speedCurrent, which sets the gap length, and makeJsonObjectDataOfItem serializes the
 * model so init can restore it later.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyFlickerEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemFlickerEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    /**
     * Holds speedCurrent and the bounds and defaults read in onDraw; it is replaced in init when
     * saved JSON exists.
     */
    private var partyFlickerEffectModel = PartyFlickerEffectModel()
    var easingInterpolator: EasingInterpolator? = null


    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // Builds a separate instance rather than reusing this one, so each added effect keeps its
        // own model, slider and data.
        val itemEffect = ItemFlickerEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()
        val isReloadFromCache = itemEffect.itemEffectData.isReloadFromCache
        // A new effect replaces the last one and becomes the preview key; an effect reloaded from
        // cache leaves both alone.
        if (!isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect, { start, end ->
            itemEffect.itemEffectData.startIndexFrame = start
            itemEffect.itemEffectData.endIndexFrame = end
            controllerVideoEffects.updateIndexFrameForItem(itemEffect)
        }) {
            // Preview plays only for a newly added effect, not one restored from cache.
            if (!itemEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemEffect)
            }
            onAddSuccess()
        }
    }

    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.party_flicker)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)

        itemEffectData.isDraw = true
        // An empty string keeps the default model; otherwise the model is restored from what
        // makeJsonObjectDataOfItem wrote.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            partyFlickerEffectModel = ManagerData.buildGson()
                .fromJson(itemEffectData.jsonObjectDataOfItem, PartyFlickerEffectModel::class.java)
        }

        viewAdjust =
            View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_speed, null)

        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        // The slider shows the speed as a percentage of the min..max range, and the label repeats
        // that number.
        val progress = AppUtil.valueToPercentageInRange(
            partyFlickerEffectModel.speedCurrent, partyFlickerEffectModel.min,
            partyFlickerEffectModel.max
        )
        seekBarSpeed?.progress = progress
        txtPercentSpeed?.text = progress.toString()

    }

    override fun onReset() {
        super.onReset()
        // Only the speed is restored; the slider and label are then updated to match it, and the
        // preview replays.
        partyFlickerEffectModel.speedCurrent = partyFlickerEffectModel.defaultSpeed
        val progress = AppUtil.valueToPercentageInRange(
            partyFlickerEffectModel.speedCurrent, partyFlickerEffectModel.min,
            partyFlickerEffectModel.max
        )
        seekBarSpeed?.progress = progress
        txtPercentSpeed?.text = progress.toString()
        playPreview(this)
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(partyFlickerEffectModel)
    }

    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    override fun onDraw(
        resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas,
        indexFrame: Int, paint: Paint
    ) {

        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        try {
            val start = itemEffectData.startIndexFrame
            // Frames outside startIndexFrame..endIndexFrame get no flicker.
            if (indexFrame > itemEffectData.endIndexFrame) {
                return
            } else if (start > indexFrame) {
                return
            }
            paint.reset()
            // The gap between lit runs is the current speed plus defaultMinSpeed, truncated to an
            // Int.
            var newPosition = (partyFlickerEffectModel.speedCurrent + partyFlickerEffectModel.defaultMinSpeed).toInt()
            // Both lists are rebuilt on every drawn frame, so a changed range or speed applies at
            // once.
            mArrFrame.clear()
            for (i in itemEffectData.startIndexFrame..itemEffectData.endIndexFrame) {
                mArrFrame.add(i)
            }
            mArrFinalHasEffect.clear()
            mArrFinalHasEffect.addAll(
                splitArray(
                    mArrFrame,
                    partyFlickerEffectModel.defaultShow,
                    newPosition
                )
            )

            for (i in 0 until mArrFinalHasEffect.size) {

                // Only a frame that starts or continues a lit run is drawn; its step gives its
                // place within the run.
                if (indexFrame == mArrFinalHasEffect[i].position) {

                    val path = Path()
                    path.moveTo(1.0f, 1.0f)
                    path.lineTo(1.35f, 1.35f)
                    // Uses the x of the point returned for this step in 0..defaultShow along a
                    // path from 1.0 to 1.35; that value multiplies each colour channel.
                    val channelScale = BaseCalculatorAnimation.getValueByRangeFrame(
                        mArrFinalHasEffect[i].step, 0,
                        partyFlickerEffectModel.defaultShow, path, easingInterpolator!!
                    )

                    val path1 = Path()
                    // The x of this path, from 0.0 to 0.2, is a fraction of full channel range;
                    // scaled to 0..255 it goes into the offset column added to each colour channel.
                    path1.moveTo(0.0f, 0.0f)
                    path1.lineTo(0.2f, 0.2f)
                    val channelOffset = BaseCalculatorAnimation.getValue(
                        mArrFinalHasEffect[i].step, 0,
                        partyFlickerEffectModel.defaultShow, path1, easingInterpolator!!
                    )


                    // Scales the RGB channels and adds a brightness offset
                    val contrast = floatArrayOf(
                        channelScale.x, 0f, 0f, 0f, channelOffset.x * 255f,
                        0f, channelScale.x, 0f, 0f, channelOffset.x * 255f,
                        0f, 0f, channelScale.x, 0f, channelOffset.x * 255f,
                        0f, 0f, 0f, 1f, 0f
                    )
                    val colorMatrix = ColorMatrix(contrast)
                    // Worked example: with scale 1.2 and offset 0.1, a red value of 100 becomes
                    // 100 × 1.2 + 25.5 = 145.5. Alpha is left as it is.
                    paintTmp!!.colorFilter = ColorMatrixColorFilter(colorMatrix)
                    paintTmp!!.isFilterBitmap = true
                    canvasDraw.drawBitmap(resource, 0f, 0f, paintTmp)

                    // Frame positions in the list are distinct, so the first match is the only
                    // one.
                    break
                }
            }

        } catch (e: Exception) {
            // A failure is logged, and this frame is left undrawn by this effect.
            Log.e("ItemFlickerEffect", "onDraw failed", e)
        }
    }

    /**
     * position is a frame index in the effect's range, and step counts from 0 within its lit run.
     */
    class ObjEffect(var position: Int, var step: Int)
    private var mArrFrame = arrayListOf<Int>()
    private var mArrFinalHasEffect = arrayListOf<ObjEffect>()

    // Picks runs of sizeShow frames, each followed by sizeHide skipped frames
    private fun splitArray(arr: ArrayList<Int>, sizeShow: Int, sizeHide: Int): ArrayList<ObjEffect> {
        /**
         * flag is true while a lit run is being collected, and count counts frames in the current
         * cycle of lit plus skipped frames.
         */
        var flag = true
        val result: ArrayList<ObjEffect> = ArrayList()
        var count = 0
        var startShow = 0
        for (i in arr.indices) {
            if (startShow <= sizeShow && flag) {
                // Worked example: sizeShow 3, sizeHide 2 and frames 0..9 give (0,0) (1,1) (2,2)
                // (5,0) (6,1) (7,2); frames 3, 4, 8 and 9 are skipped.
                result.add(ObjEffect(arr[i], startShow))
                count++
                startShow++
                if (count == sizeShow) {
                    flag = false
                }
            } else {
                count++
                if (count == sizeHide + sizeShow) {
                    // A full cycle of sizeShow + sizeHide frames has passed, so the next frame
                    // starts a new lit run at step 0.
                    flag = true
                    startShow = 0
                    count = 0
                }
            }
        }
        return result
    }

    override fun onProgressChanged(seekBar: SeekBar, progressParam: Int, isUser: Boolean) {
        // Only user drags update the model, so progress set in code by init or onReset does not
        // write back.
        if (isUser) {
            partyFlickerEffectModel.speedCurrent = AppUtil.percentageToValueInRange(
                progressParam, partyFlickerEffectModel.min,
                partyFlickerEffectModel.max, true
            )
            txtPercentSpeed?.text = progressParam.toString()
        }

    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Preview replays once when the drag ends, not on every progress change.
        playPreview(this)
    }

}
