/*
 * Makes a jitter effect on video frames: some frames are drawn shifted by an offset, either
 * sideways or downward, on a fixed frame rhythm. One PartyStuckFrameEffectModel holds the offset
 * size, the rhythm and the direction. init loads the model from the item's stored JSON and sets up
 * the settings panel. The seek bars and radio buttons then write into the model and replay the
 * preview, onDraw reads the model on every frame, and makeJsonObjectDataOfItem saves it back as
 * JSON. newItem sets the item's data before calling init, so the saved settings are in place when
 * the panel is built.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyStuckFrameEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemStuckFrameEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener,
    View.OnClickListener {

    private var seekBar: SeekBar? = null
    private var seekBarSpeed: SeekBar? = null
    private var txtPercent: TextView? = null
    private var txtPercentSpeed: TextView? = null
    private var horizontal: RadioButton? = null
    private var vertical: RadioButton? = null

    var easingInterpolator: EasingInterpolator? = null
    /**
     * Starts with the model's defaults and is replaced in init only when the item carries
     * non-empty JSON, so a new effect keeps the defaults.
     */
    private var partyStuckFrameEffectModel = PartyStuckFrameEffectModel()

    override fun init() {
        tag = "ItemCinemaEffect"

        itemEffectData.title =
            mainEditorActivity.getString(R.string.party_stuck_frame)
        easingInterpolator = EasingInterpolator(Ease.EASE_IN_OUT_EXPO)

        itemEffectData.isDraw = true

        //data json
        val data = itemEffectData.jsonObjectDataOfItem
        // An empty string means nothing has been saved yet, so the defaults stay and Gson is not
        // asked to parse it.
        if (data.isNotEmpty())
            partyStuckFrameEffectModel = ManagerData.buildGson()
                .fromJson(data, PartyStuckFrameEffectModel::class.java)

        //view
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_stuck_frame, null)

        seekBar = viewAdjust?.findViewById(videotogif.gifconverter.R.id.seekBar)
        txtPercent = viewAdjust?.findViewById(R.id.txtPercent)
        seekBar?.setOnSeekBarChangeListener(this)

        //init
        val progress = AppUtil.valueToPercentageInRange(
            partyStuckFrameEffectModel.percentWidth,
            partyStuckFrameEffectModel.min,
            partyStuckFrameEffectModel.max
        )
        // Setting progress here does not change the model, because onProgressChanged ignores
        // changes that do not come from the user.
        seekBar?.progress = progress
        txtPercent?.text = progress.toString()

        horizontal = viewAdjust?.findViewById(R.id.horizontal)
        vertical = viewAdjust?.findViewById(R.id.vertical)
        horizontal?.setOnClickListener(this)
        vertical?.setOnClickListener(this)

        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        val progressSpeedValue = AppUtil.valueToPercentageInRange(
            partyStuckFrameEffectModel.speedCurrent,
            partyStuckFrameEffectModel.minSpeed,
            partyStuckFrameEffectModel.maxSpeed
        )
        seekBarSpeed?.progress = progressSpeedValue
        // The speed label shows 100 minus the progress, so it counts the other way from the bar.
        txtPercentSpeed?.text = (100 - progressSpeedValue).toString()

        // Ticks the radio button that matches the saved direction, so the panel agrees with what
        // onDraw will draw.
        if (partyStuckFrameEffectModel.isHorizontal) {
            setHorizontal()
        } else {
            setVertical()
        }

    }

    override fun makeJsonObjectDataOfItem(): String =
        ManagerData.buildGson().toJson(partyStuckFrameEffectModel)

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        paint.reset()
        // The offset is a percentage of the canvas width. For example, a width of 1000 and a
        // sizeScale of 5 give an offset of 50 px.
        val sizeScale =
            partyStuckFrameEffectModel.percentWidth + partyStuckFrameEffectModel.defaultMinPercentWidth
        val x = if (partyStuckFrameEffectModel.isHorizontal) {
            (canvasDraw.width / 100f) * sizeScale
        } else {
            0f
        }
        val y = if (partyStuckFrameEffectModel.isHorizontal) {
            0f
        } else {
            (canvasDraw.width / 100f) * sizeScale
        }

        // speed is the length of the jitter cycle in frames, and speed2 is half of it. With speed
        // 10, frames 0, 10 and 20 move by (+x, +y), frames 5 and 15 move by (-x, -y), and all
        // other frames stay in place.
        val speed =
            partyStuckFrameEffectModel.speedCurrent + partyStuckFrameEffectModel.defaultMinSpeed
        val speed2 = (speed / 2)
        // Resets the shared matrix on every call, so a shift from an earlier frame does not carry
        // over to this one.
        matrixTmp.setTranslate(0f, 0f)
        // This check comes first, so a frame that is a multiple of both values, such as 10 when
        // speed is 10, gets the positive shift.
        if (indexFrame % speed.toInt() == 0) {
            matrixTmp.setTranslate(x, y)
        } else if (indexFrame % speed2.toInt() == 0) {
            matrixTmp.setTranslate(-x, -y)
        }
        canvasTmp?.drawBitmap(resource, matrixTmp, null)
        // The frame is drawn into the temporary canvas first, and then bitmapTmp is copied onto
        // the output canvas at the origin.
        canvasDraw.drawBitmap(bitmapTmp!!, 0f, 0f, null)

    }

    /**
     * Sets the width, direction and speed back to their defaults, updates the panel to match, and
     * replays the preview.
     */
    override fun onReset() {
        super.onReset()
        partyStuckFrameEffectModel.percentWidth =
            partyStuckFrameEffectModel.defaultPercentWidth
        var progress = AppUtil.valueToPercentageInRange(
            partyStuckFrameEffectModel.percentWidth,
            partyStuckFrameEffectModel.min,
            partyStuckFrameEffectModel.max
        )
        seekBar?.progress = progress
        txtPercent?.text = progress.toString()

        horizontal?.isChecked = true
        partyStuckFrameEffectModel.isHorizontal = true
        vertical?.isChecked = false

        partyStuckFrameEffectModel.speedCurrent =
            partyStuckFrameEffectModel.defaultSpeed
        progress = AppUtil.valueToPercentageInRange(
            partyStuckFrameEffectModel.speedCurrent,
            partyStuckFrameEffectModel.minSpeed,
            partyStuckFrameEffectModel.maxSpeed
        )
        seekBarSpeed?.progress = progress
        txtPercentSpeed?.text = (100 - progress).toString()

        playPreview(this)
    }

    override fun onProgressChanged(
        seekBar: SeekBar?,
        progress: Int,
        fromUser: Boolean
    ) {
        // Only touch input updates the model, which keeps the programmatic progress changes in
        // init and onReset from writing values back.
        if (fromUser) {
            if (seekBar == this.seekBar) {
                partyStuckFrameEffectModel.percentWidth = AppUtil.percentageToValueInRange(
                    progress,
                    partyStuckFrameEffectModel.min,
                    partyStuckFrameEffectModel.max,
                    false
                )
                txtPercent?.text = progress.toString()
            } else if (seekBar == this.seekBarSpeed) {
                // This call passes true as its last argument, while the width call passes false.
                partyStuckFrameEffectModel.speedCurrent = AppUtil.percentageToValueInRange(
                    progress,
                    partyStuckFrameEffectModel.minSpeed,
                    partyStuckFrameEffectModel.maxSpeed,
                    true
                )
                txtPercentSpeed?.text = (100 - progress).toString()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    /**
     * The preview replays once, when the drag ends, not on every step of progress.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    override fun onClick(v: View?) {
        if (v == horizontal) {
            setHorizontal()
            playPreview(this)
        } else if (v == vertical) {
            setVertical()
            playPreview(this)
        }
    }

    /**
     * setHorizontal and setVertical always keep the two radio buttons opposite and set the model's
     * direction flag together with them.
     */
    private fun setHorizontal() {
        horizontal?.isChecked = true
        partyStuckFrameEffectModel.isHorizontal = true
        vertical?.isChecked = false
    }

    private fun setVertical() {
        horizontal?.isChecked = false
        partyStuckFrameEffectModel.isHorizontal = false
        vertical?.isChecked = true
    }

    /**
     * Builds a new instance instead of reusing this one. Any itemEffectData passed in is assigned
     * before init, so init reads that item's stored JSON.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val item =
            ItemStuckFrameEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            item.itemEffectData = itemEffectData
        }
        item.init()

        // When the item is freshly added and not reloaded from cache, the last effect is removed
        // and this item's key becomes the preview key.
        if (!item.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = item.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(item)

        managerCustomViewItemInTimeLine.addItemEffect(
            item,
            { startIndex, endIndex ->
                item.itemEffectData.apply {
                    startIndexFrame = startIndex
                    endIndexFrame = endIndex
                }
                controllerVideoEffects.updateIndexFrameForItem(item)
            },
            {

                // Items restored from cache skip the automatic preview, but onAddSuccess is called
                // in both cases.
                if (!item.itemEffectData.isReloadFromCache) {
                    playPreview(item)
                }

                onAddSuccess.invoke()
            }
        )
    }

}
