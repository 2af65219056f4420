/*
 * Applies a pulsing zoom-blur to video frames inside an effect's frame range, driven by one speed
 * slider. `newItem` builds and registers a fresh instance with the effect controller and the
 * timeline, and `init` loads the saved `PartyPulseEffectModel` from JSON and binds the slider. On
 * each frame, `onDraw` splits the item's frame range into cycles through `splitArray`. On a frame
 * that gets an effect step, it zoom-blurs the bitmap with GPUImage and draws it scaled up around
 * its centre. Slider changes update the model, which `makeJsonObjectDataOfItem` writes back to
 * JSON.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyPulseEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

class ItemPulseEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {

    /**
     * Linear easing, set in `init`, shapes how blur and scale change across the effect steps of
     * one cycle.
     */
    var easingInterpolator: EasingInterpolator? = null
    private var mGpuImage: GPUImage? = null
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    private var partyPulseEffectModel: PartyPulseEffectModel = PartyPulseEffectModel()

    /**
     * Reused buffer holding every frame index from start to end; it is rebuilt on each `onDraw`
     * call.
     */
    private val mArrFrame: ArrayList<Int> = java.util.ArrayList()
    /**
     * Frames chosen by `splitArray` for the current range and settings, each paired with its step
     * inside its cycle.
     */
    private val mArrFinalHasEffect: java.util.ArrayList<ObjEffect> = java.util.ArrayList()
    private val mFilterZoomBlur: GPUImageZoomBlurFilter = GPUImageZoomBlurFilter()

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // The new effect is a separate instance; `this` only acts as a factory here.
        val itemEffect = ItemPulseEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()
        // A fresh add replaces the previous last effect and becomes the preview target, while a
        // reload from cache keeps the existing effects.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect,
            { startThumb, endThumb ->
                itemEffect.itemEffectData.startIndexFrame = startThumb
                // Moving or resizing the item on the timeline stores the new bounds and tells the
                // controller to re-index it.
                itemEffect.itemEffectData.endIndexFrame = endThumb
                controllerVideoEffects.updateIndexFrameForItem(itemEffect)
            }, {
                // Preview plays only for an effect the user just added, not one rebuilt from
                // cache.
                if (!itemEffect.itemEffectData.isReloadFromCache) {
                    playPreview(itemEffect)
                }
                onAddSuccess()
            })
    }

    override fun init() {
        //->itemEffectData
        itemEffectData.title = mainEditorActivity.getString(R.string.party_pulse)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.apply {
            isDraw = true

            // An empty JSON string keeps the default model, so a new effect starts at default
            // settings.
            if (jsonObjectDataOfItem.isNotEmpty()) {
                partyPulseEffectModel = ManagerData.buildGson().fromJson(jsonObjectDataOfItem, PartyPulseEffectModel::class.java)
            }
        }
        //->view
        viewAdjust = View.inflate(
            mainEditorActivity,
            R.layout.adjust_party_adjust_speed,
            null
        )

        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)

        // The slider shows the stored speed as a percentage between `minSpeed` and `maxSpeed`, so
        // a saved effect reopens at its saved position.
        val progress = AppUtil.valueToPercentageInRange(
            partyPulseEffectModel.speedCurrent!!,
            partyPulseEffectModel.minSpeed!!, partyPulseEffectModel.maxSpeed!!
        )
        seekBarSpeed?.progress = progress
        txtPercentSpeed?.text = progress.toString()

        mGpuImage = GPUImage(mainEditorActivity)
    }

    override fun onReset() {
        super.onReset()
        // Both speed and show length go back to their defaults, because the single slider controls
        // both.
        partyPulseEffectModel.speedCurrent = partyPulseEffectModel.defaultSpeed
        partyPulseEffectModel.showCurrent = partyPulseEffectModel.defaultShow

        val progress = AppUtil.valueToPercentageInRange(
            partyPulseEffectModel.speedCurrent!!,
            partyPulseEffectModel.minSpeed!!, partyPulseEffectModel.maxSpeed!!
        )
        seekBarSpeed?.progress = progress
        txtPercentSpeed?.text = progress.toString()

        playPreview(this)
    }

    /**
     * Serialises the whole model, so the speed and show values saved here are what `init` reads
     * back.
     */
    override fun makeJsonObjectDataOfItem(): String {
        val gson = ManagerData.buildGson()
        return gson.toJson(partyPulseEffectModel)
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        try {
            val startIndexFrame = itemEffectData.startIndexFrame
            val endIndexFrame = itemEffectData.endIndexFrame
            if (indexFrame in startIndexFrame..endIndexFrame) {
                paint.reset()
                // Both values are offset by their minimums and truncated to `Int`; for example, a
                // `showCurrent` of 2.7 with `defaultMinShow` 1 gives 3 frames.
                val totalShow: Int = partyPulseEffectModel.showCurrent!!.plus(partyPulseEffectModel.defaultMinShow!!).toInt()
                val speed: Int = partyPulseEffectModel.speedCurrent!!.plus(partyPulseEffectModel.defaultMinSpeed!!).toInt()
                Log.e("TAG", " pulse totalShow $totalShow  - speed $speed")
                // The frame list and the split are recomputed on every drawn frame, so range or
                // slider changes apply right away.
                mArrFrame.clear()
                for (i in itemEffectData.startIndexFrame..itemEffectData.endIndexFrame) {
                    mArrFrame.add(i)
                }
                mArrFinalHasEffect.clear()
                mArrFinalHasEffect.addAll(splitArray(mArrFrame, totalShow, speed))
                for (index in mArrFinalHasEffect.indices) {
                    // Only frames whose index appears in the split get the effect; other frames in
                    // the range are left as the base class drew them.
                    if (indexFrame == mArrFinalHasEffect[index].position) {
                        val path = Path()
                        path.moveTo(0F, 0F) // used for first point
                        path.lineTo(5F, 5F)
                        path.close()
                        // The step within the cycle, out of `totalShow`, is read against a path
                        // from (0,0) to (5,5), and its x value becomes the blur size.
                        val pf: PointF = BaseCalculatorAnimation.getValue(
                            mArrFinalHasEffect[index].step,
                            0,
                            totalShow,
                            path,
                            easingInterpolator

                        )
                        mFilterZoomBlur.setBlurSize(pf.x)
                        mGpuImage?.setImage(resource)
                        mGpuImage?.setFilter(mFilterZoomBlur)
                        // GPUImage renders the blurred copy off-screen; if it returns `null`,
                        // nothing extra is drawn for this frame.
                        val outputImage = mGpuImage?.getBitmapWithFilterApplied()
                        if (outputImage != null) {
                            paintTmp.isFilterBitmap = true
                            val pathScale = Path()
                            pathScale.moveTo(1F, 1F) // used for first point
                            pathScale.lineTo(1.1F, 1.1F)
                            pathScale.close()

                            // The same step is read on a path from 1 to 1.1 to get a growing zoom
                            // factor.
                            val value =
                                BaseCalculatorAnimation.getValueByRangeFrame(
                                    mArrFinalHasEffect[index].step,
                                    0,
                                    totalShow,
                                    pathScale,
                                    easingInterpolator
                                )
                            // Scaling about the bitmap centre enlarges the image evenly in all
                            // directions.
                            matrixTmp.setScale(
                                value.x,
                                value.x,
                                outputImage.width / 2F,
                                outputImage.height / 2F
                            )
                            canvasDraw.drawBitmap(outputImage, matrixTmp, paintTmp)
                        }
                        // Each frame index appears at most once in the split, so the search stops
                        // at the first match.
                        break
                    }
                }
            }
        } catch (ignored: Exception) {
        }

    }

    /**
     * Holds a frame index and its 0-based step within the effect part of its cycle.
     */
    class ObjEffect(var position: Int, var step: Int)

    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        /**
         * Only user drags change the model, so setting progress in code does not feed back into
         * it.
         */
        if (isUser) {
            partyPulseEffectModel.speedCurrent = AppUtil.percentageToValueInRange(
                progressParam, partyPulseEffectModel.minSpeed,
                partyPulseEffectModel.maxSpeed,
                true
            )
            txtPercentSpeed?.text = progressParam.toString()
            // The same percentage also sets the show length, so one slider moves speed and show
            // together.
            partyPulseEffectModel.showCurrent = AppUtil.percentageToValueInRange(
                progressParam, partyPulseEffectModel.minShow,
                partyPulseEffectModel.maxShow,
                true
            )
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    // Marks frames in cycles: totalShow frames get an effect step, followed by totalSpeed frames without
    private fun splitArray(mArrFrame: ArrayList<Int>, totalShow: Int, totalSpeed: Int): ArrayList<ObjEffect> {
        // For example, with `totalShow` 3, `totalSpeed` 2 and frames 10 to 19, frames 10, 11 and
        // 12 get steps 0 to 2. Frames 13 and 14 are skipped, then 15, 16 and 17 get steps 0 to 2
        // again.
        var mPostionEffect = 0
        var isSeek = true
        val mArrEffect: ArrayList<ObjEffect> = java.util.ArrayList()
        for (index in mArrFrame.indices) {
            // The counter runs from 0 to `totalShow + totalSpeed - 1`, then wraps to 0 and starts
            // marking frames again.
            if (mPostionEffect <= totalShow && isSeek) {
                mArrEffect.add(ObjEffect(mArrFrame[index], mPostionEffect))
                mPostionEffect += 1
                if (mPostionEffect == totalShow) isSeek = false
            } else {
                mPostionEffect += 1
                if (mPostionEffect == totalShow + totalSpeed) {
                    mPostionEffect = 0
                    isSeek = true
                }
            }
        }
        return mArrEffect
    }

    /**
     * Preview replays once the drag ends rather than on every progress change.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

}
