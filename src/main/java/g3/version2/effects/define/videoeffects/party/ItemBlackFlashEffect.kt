/*
 * Adds a timeline video effect that, for part of each repeating cycle of frames, paints the whole
 * frame with a translucent tint of a chosen color. The settings live in a PartyBlackFlashModel.
 * init restores it from the item's stored JSON, makeJsonObjectDataOfItem writes it back, and the
 * speed seek bar and color bar edit it in place. onDraw reads the model on every frame, so edits
 * show on the next draw or preview. newItem builds and registers each instance, and it sets the
 * item's data before init because init reads that data.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyBlackFlashModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemBlackFlashEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {

    private var seekBarSpeed: SeekBar? = null
    private var seekBarColor: CustomSeekBar? = null

    private var txtPercentSpeed: TextView? = null


    /**
     * Replaced wholesale in init when stored JSON exists; otherwise the model's own defaults
     * apply.
     */
    private var partyBlackFlashModel = PartyBlackFlashModel()

    /**
     * Linear easing, created in init and passed to the frame-range calculation in onDraw.
     */
    var easingInterpolator: EasingInterpolator? = null


    override fun init() {
        val title =
            mainEditorActivity.getString(R.string.party_black_flash)
        itemEffectData.title = title

        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true

        // An empty JSON string means a newly added item, so the default model is kept.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val jsonStyle = itemEffectData.jsonObjectDataOfItem
            partyBlackFlashModel = ManagerData.buildGson()
                .fromJson(jsonStyle, PartyBlackFlashModel::class.java)
        }

        viewAdjust =
            View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_speed_color, null)

        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)


        seekBarSpeed?.setOnSeekBarChangeListener(this)


        // The seek bar works in a percentage of the min..max speed range, so the stored speed is
        // converted before it is shown, and the label shows the same percentage.
        val raw = AppUtil.valueToPercentageInRange(
            partyBlackFlashModel.speedCurrent,
            partyBlackFlashModel.min,
            partyBlackFlashModel.max
        )
        seekBarSpeed?.progress = raw
        txtPercentSpeed?.text = raw.toString()



        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)
        // A color change takes effect at once and replays the preview, whereas a speed change only
        // previews when the drag ends.
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(color: Int) {
                partyBlackFlashModel.color = color
                playPreview(this@ItemBlackFlashEffect)
            }
        })


    }

    override fun onReset() {
        super.onReset()



        // Resets only speed and color and leaves the rest of the model as it is; the seek bar and
        // label are brought back in step with the default speed.
        partyBlackFlashModel.speedCurrent = partyBlackFlashModel.defaultSpeed
        val raw = AppUtil.valueToPercentageInRange(
            partyBlackFlashModel.speedCurrent,
            partyBlackFlashModel.min,
            partyBlackFlashModel.max
        )
        seekBarSpeed?.progress = raw
        txtPercentSpeed?.text = raw.toString()

        partyBlackFlashModel.color = Color.BLACK


        playPreview(this)


    }

    override fun makeJsonObjectDataOfItem(): String {


        return ManagerData.buildGson().toJson(partyBlackFlashModel)
    }


    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)

        paint.reset()


        // Cycle length in frames. It is a divisor below, so speedCurrent plus defaultMinSpeed must
        // come to at least 1 after truncation.
        val speed = partyBlackFlashModel.speedCurrent
            .plus(partyBlackFlashModel.defaultMinSpeed).toInt()


        // Integer division counts the whole cycles since the item started. Example: start 0, speed
        // 10, frame 27 gives 2, so the current cycle starts at frame 20 and spans 20 to 30.
        val index_tmp = (indexFrame - itemEffectData.startIndexFrame) / speed


        val startIndexFrame_tmp = itemEffectData.startIndexFrame + index_tmp * speed

        // Flash is on during the second half of each speed-long cycle
        val path = Path()
        path.moveTo(0f, 0f)
        path.lineTo(speed.toFloat(), speed.toFloat())


        // Samples a diagonal path of length speed across the current cycle's frame range, so the
        // point's x gives the position within the cycle.
        val point_tmp = BaseCalculatorAnimation.Companion.getValueByRangeFrame(
            indexFrame,
            startIndexFrame_tmp,
            startIndexFrame_tmp + speed,
            path, easingInterpolator
        )


        // speed.div(2) is integer division, so speed 9 gives a threshold of 4.
        if (point_tmp.x >= speed.div(2).toFloat()) {
            // Only the RGB channels of the chosen color are used; the alpha always comes from
            // defaultAlpha.
            val red = Color.red(partyBlackFlashModel.color)
            val green = Color.green(partyBlackFlashModel.color)
            val blue = Color.blue(partyBlackFlashModel.color)
            canvasDraw.drawColor(Color.argb(partyBlackFlashModel.defaultAlpha, red, green, blue))
        }


    }

    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {

        // Only user drags update the model, so progress set from code in init and onReset does not
        // write back here.
        if (isUser) {
            val raw = AppUtil.percentageToValueInRange(
                progressParam,
                partyBlackFlashModel.min,
                partyBlackFlashModel.max,
                true
            )
            partyBlackFlashModel.speedCurrent = raw
            txtPercentSpeed?.text = progressParam.toString()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    /**
     * Preview runs once when the drag ends rather than on every progress step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // Passed-in data, such as a reloaded item's, replaces the new instance's default data
        // before init reads it.
        val item = ItemBlackFlashEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            item.itemEffectData = itemEffectData
        }
        item.init()


        ////new item
        if (!item.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                item.itemEffectData.keyInHasMap
        }


        controllerVideoEffects.addItemEffect(item)
        managerCustomViewItemInTimeLine.addItemEffect(
            item,
            { startIndexFrame, endIndexFrame ->
                item.itemEffectData.startIndexFrame = startIndexFrame
                item.itemEffectData.endIndexFrame = endIndexFrame
                controllerVideoEffects.updateIndexFrameForItem(item)
            },
            {
                // Cached reloads get no automatic preview, but onAddSuccess runs in both cases.
                if (!item.itemEffectData.isReloadFromCache) {
                    playPreview(item)
                }
                onAddSuccess.invoke()
            })
    }
}
