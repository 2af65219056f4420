/*
 * Blurs each frame of its timeline range more and more, from radius 1 up to 1 plus the chosen
 * blur, then holds full blur. Its settings live in a model that init restores from saved JSON and
 * makeJsonObjectDataOfItem writes back. Two seek bars set speed and blur as percentages mapped
 * into ranges of 0 to 80. Moving a bar updates the model, touching a bar pauses the preview and
 * releasing it replays. newItem builds a fresh instance, calls init, then registers it with the
 * controller and the timeline, whose callbacks keep its frame indices current.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.google.android.renderscript.Toolkit

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicBlurCloseEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemBlurCloseEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects,
) : BaseItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {

    private var minSpeed = 0f
    private var maxSpeed = 100f
    private var minBlur = 0f
    private var maxBlur = 100f

    private var defaultSpeedPercent = 0
    private var defaultBlurPercent = 0

    private var percentCurrentSpeed = defaultSpeedPercent
    private var percentCurrentBlur = defaultBlurPercent

    private var txtPercentSpeed: TextView? = null
    private var txtPercentBlur: TextView? = null

    private var seekBarSpeed: SeekBar? = null
    private var seekBarBlur: SeekBar? = null


    private var basicBlurCloseEffectModel: BasicBlurCloseEffectModel =
        BasicBlurCloseEffectModel()


    private var easingInterpolator: EasingInterpolator? = null
    private var radius = 0f

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit,
    ) {
        // The receiver serves only as a factory; every setting lives on this new instance.
        val normalEffect = ItemBlurCloseEffect(mainEditorActivity, controllerVideoEffects)

        itemEffectData?.let {
            normalEffect.itemEffectData = it
        }

        // init runs after any saved data is attached, so it can restore the model from that data's
        // JSON.
        normalEffect.init()
        // Only newly added items, not ones reloaded from cache, replace the last effect and become
        // the previewed key.
        if (normalEffect.itemEffectData.isReloadFromCache.not()) {
            removeItemEffectLast()

            mainEditorActivity.managerEffects?.keyEffectPreview =
                normalEffect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(normalEffect)
        // The first callback runs when the timeline assigns or changes the item's frame range; the
        // second runs once it is added, previewing only new items before onAddSuccess.
        managerCustomViewItemInTimeLine.addItemEffect(normalEffect, { startIndexFrame, endIndexFrame ->
            normalEffect.itemEffectData.startIndexFrame = startIndexFrame
            normalEffect.itemEffectData.endIndexFrame = endIndexFrame
            controllerVideoEffects.updateIndexFrameForItem(normalEffect)
        }, {
            if (normalEffect.itemEffectData.isReloadFromCache.not()) {
                playPreview(normalEffect)
            }
            onAddSuccess()
        })
    }

    override fun init() {
        tag = "ItemBlurCloseEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_blur_close)

        easingInterpolator = EasingInterpolator(Ease.LINEAR)

        itemEffectData.isDraw = true
        // When saved JSON exists it replaces the default model, so the restored values win over
        // the defaults set below.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            // restore saved settings
            Log.d(
                "itemEffectData.jsonObjectDataOfItem",
                itemEffectData.jsonObjectDataOfItem
            )

            basicBlurCloseEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem,
                BasicBlurCloseEffectModel::class.java
            )
        }

        viewAdjust = View.inflate(
            mainEditorActivity,
            R.layout.adjust_blur_close, null
        )

        findId()


        //for speed
        minSpeed = 0f

        // Speed is compared with a frame count in onDraw, so its upper value of 80 caps how many
        // frames at the end are held at full blur.
        maxSpeed = 80f
        defaultSpeedPercent = 50
        percentCurrentSpeed = defaultSpeedPercent

        seekBarSpeed?.setOnSeekBarChangeListener(this)

        //for blur
        minBlur = 0f

        maxBlur = 80f
        defaultBlurPercent = 30
        percentCurrentBlur = defaultBlurPercent

        seekBarBlur?.setOnSeekBarChangeListener(this)


        // On restore, the stored values are turned back into percentages so the bars and labels
        // match the model.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val percentCurrentSpeed = AppUtil.valueToPercentageInRange(
                basicBlurCloseEffectModel.mSpeed, minSpeed, maxSpeed
            )
            val percentCurrentBlur = AppUtil.valueToPercentageInRange(
                basicBlurCloseEffectModel.mBlur, minBlur, maxBlur
            )

            seekBarSpeed?.progress = percentCurrentSpeed
            seekBarBlur?.progress = percentCurrentBlur

            txtPercentSpeed?.text = percentCurrentSpeed.toString()
            txtPercentBlur?.text = percentCurrentBlur.toString()


        } else {
            // With no saved data, the model takes the default percentages, while the blur bar and
            // label show 10 less (20 instead of 30). The listeners are already set, so if this
            // changes a bar's progress, onProgressChanged runs and rewrites the model from the
            // shown value.
            basicBlurCloseEffectModel.mSpeed =
                AppUtil.percentageToValueInRange(
                    percentCurrentSpeed, minSpeed, maxSpeed, false
                )

            basicBlurCloseEffectModel.mBlur =
                AppUtil.percentageToValueInRange(
                    percentCurrentBlur, minBlur, maxBlur, false
                )

            seekBarSpeed?.progress = percentCurrentSpeed
            seekBarBlur?.progress = percentCurrentBlur - 10

            txtPercentSpeed?.text = percentCurrentSpeed.toString()
            txtPercentBlur?.text = (percentCurrentBlur - 10).toString()
        }

    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // The paint is passed in, so reset clears any settings left from earlier use before the
        // filtering flags are set.
        paint.reset()
        paint.run {
            isFilterBitmap = true
            isDither = true
            isAntiAlias = true
        }

        // If the frame range is shorter than mSpeed, the speed used here drops to 0 so the ramp
        // covers the whole range. The model keeps the chosen value.
        var speed = basicBlurCloseEffectModel.mSpeed
        // Example: a range of 30 frames with speed 40 leaves no room, so speed drops to 0.
        if ((itemEffectData.endIndexFrame - itemEffectData.startIndexFrame) < speed
        ) {
            //reset
            speed = 0f
        }

        // Radius 1 is the smallest blur the toolkit accepts, so the ramp starts at 1. With blur 50
        // the full value is 51, and the cap at 25 keeps it in the toolkit's range.
        val fullBlurValue = 1f + basicBlurCloseEffectModel.mBlur
        val noBlurValue = 1f


        val startFrame = itemEffectData.startIndexFrame
        // Example: start 100, end 200, speed 40 gives a ramp over frames 100 to 160. Frames 161 to
        // 200, and any frame outside the ramp, get full blur.
        val endFrame = itemEffectData.endIndexFrame - speed

        // blur grows from none to full inside the range, stays full after it
        canvasDraw.drawBitmap(
            if (startFrame <= indexFrame && indexFrame <= endFrame.toInt()
            ) {
                // The result is kept in the radius field and truncated to an Int before blurring.
                radius = BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    startFrame,
                    endFrame.toInt(),
                    noBlurValue,
                    fullBlurValue,
                    easingInterpolator
                )
                Toolkit.blur(resource, radius.toInt().coerceAtMost(25), null)
            } else {
                Toolkit.blur(resource, fullBlurValue.toInt().coerceAtMost(25), null)
            }, 0F, 0F, paint
        )
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicBlurCloseEffectModel)
    }


    //OnSeekBarChangeListener
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        // The bars are told apart by reference, so each one updates only its own label and model
        // value.
        if (seekBar == seekBarSpeed) {
            txtPercentSpeed?.text = progressParam.toString()
            basicBlurCloseEffectModel.mSpeed = AppUtil.percentageToValueInRange(
                progressParam, minSpeed, maxSpeed, false
            )
        } else if (seekBar == seekBarBlur) {
            txtPercentBlur?.text = progressParam.toString()
            basicBlurCloseEffectModel.mBlur = AppUtil.percentageToValueInRange(
                progressParam, minBlur, maxBlur, false
            )
        }
        // Runs on every progress change, whether from the user or from code.
        removeItemEffectLast()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        //pause preview
        mainEditorActivity.pausePreview()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }


    /**
     * Must run after viewAdjust is inflated, because a null view leaves all four references null.
     */
    private fun findId() {
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        seekBarBlur = viewAdjust?.findViewById(R.id.seekBarBlur)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        txtPercentBlur = viewAdjust?.findViewById(R.id.txtPercentBlur)
    }

    /**
     * The bars go back to the percent fields, which init sets to 50 and 30. Any change in progress
     * goes through onProgressChanged, which rewrites the model before the preview replays.
     */
    override fun onReset() {
        super.onReset()
        seekBarSpeed?.progress = percentCurrentSpeed
        seekBarBlur?.progress = percentCurrentBlur

        playPreview(this)
    }
}
