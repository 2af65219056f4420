/*
 * A party effect that paints a single colour over each frame, with its alpha repeatedly ramping
 * across fixed-length cycles of frames. The speed comes from a SeekBar and the colour from a
 * CustomSeekBar. Both are stored in a model that is serialized to JSON and restored from it in
 * init. newItem builds and registers a fresh instance and wires its timeline callbacks to update
 * the frame range and start a preview. onDraw works out which cycle the current frame falls in,
 * asks BaseCalculatorAnimation for a point along a fixed path over that cycle, and uses the
 * point's x value as the overlay's alpha.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyWhiteFlashEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemWhiteFlashEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    /**
     * Holds speedCurrent, its range min and max, defaultSpeed, defaultMinSpeed and color. It is
     * read by onDraw and written by the UI listeners and onReset.
     */
    private var partyWhiteFlashEffectModel = PartyWhiteFlashEffectModel()
    var easingInterpolator: EasingInterpolator? = null
    private var txtPercent: TextView?=null
    private var seekBarColor: CustomSeekBar? = null
    private var seekBar: SeekBar? = null

    override fun newItem(
        mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // Called on an existing instance as a factory; the new item, not the receiver, is
        // configured and registered.
        val item = ItemWhiteFlashEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            item.itemEffectData = itemEffectData
        }
        item.init()
        // Only a fresh add, not a cache reload, removes the last effect and sets this item as the
        // preview key.
        if (!item.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = item.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(item)
        managerCustomViewItemInTimeLine.addItemEffect(item,
            { start, end ->
                item.itemEffectData.startIndexFrame = start
                item.itemEffectData.endIndexFrame = end
                // Applies the range the timeline reports, then has the controller refresh this
                // item's frame indexing.
                controllerVideoEffects.updateIndexFrameForItem(item)
            },
            {
                if (!item.itemEffectData.isReloadFromCache) {
                    playPreview(item)
                }
                onAddSuccess.invoke()
            })
    }

    override fun init() {
        tag = "ItemWhiteFlashEffect"
        itemEffectData.title = mainEditorActivity.getString(g3.videoeditor.R.string.party_white_flash)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)

        itemEffectData.isDraw = true
        // An empty JSON string keeps the default model.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val json = itemEffectData.jsonObjectDataOfItem
            partyWhiteFlashEffectModel = ManagerData.buildGson()
                .fromJson(json, PartyWhiteFlashEffectModel::class.java)
        }
        viewAdjust = View.inflate(mainEditorActivity, g3.videoeditor.R.layout.adjust_party_white_flash, null)

        seekBar = viewAdjust?.findViewById(videotogif.gifconverter.R.id.seekBar)
        txtPercent = viewAdjust?.findViewById(g3.videoeditor.R.id.txtPercent)
        seekBar?.setOnSeekBarChangeListener(this)
        // Maps speedCurrent to a 0–100 position within min..max. The label shows 100 minus that,
        // so a larger speed value shows a smaller number.
        val progress = AppUtil.valueToPercentageInRange(partyWhiteFlashEffectModel.speedCurrent, partyWhiteFlashEffectModel.min, partyWhiteFlashEffectModel.max)
        seekBar?.progress = progress
        txtPercent?.text = (100 - progress).toString()

        seekBarColor = viewAdjust?.findViewById(g3.videoeditor.R.id.seekBarColor)
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(colorResult: Int) {
                partyWhiteFlashEffectModel.color = colorResult
                // A colour change replays the preview at once, unlike the speed bar, which waits
                // for onStopTrackingTouch.
                playPreview(this@ItemWhiteFlashEffect)
            }
        })
    }

    override fun onReset() {
        super.onReset()
        // Restores the default speed and syncs the bar and label with the same mapping used in
        // init.
        partyWhiteFlashEffectModel.speedCurrent = partyWhiteFlashEffectModel.defaultSpeed
        val progress = AppUtil.valueToPercentageInRange(partyWhiteFlashEffectModel.speedCurrent, partyWhiteFlashEffectModel.min, partyWhiteFlashEffectModel.max)
        seekBar?.progress = progress
        txtPercent?.text = (100 - progress).toString()
        // -0x1 is the ARGB int with all bits set, which is opaque white.
        partyWhiteFlashEffectModel.color = -0x1
        playPreview(this)
    }

    override fun makeJsonObjectDataOfItem(): String = ManagerData.buildGson()
        .toJson(partyWhiteFlashEffectModel)

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        paint.reset()

        // The cycle length in frames is speedCurrent plus defaultMinSpeed, and toInt drops any
        // fraction. The division below needs this length to be above zero.
        val totalDuration =
            partyWhiteFlashEffectModel.speedCurrent + partyWhiteFlashEffectModel.defaultMinSpeed
        val countFrame = totalDuration.toInt()
        // Start frame of the flash cycle the current frame falls in
        val ci = ((indexFrame - itemEffectData.startIndexFrame) / (countFrame)).toInt()
        val i = itemEffectData.startIndexFrame + (ci * (countFrame))
        val startFrame = i
        val endFrame = i + (countFrame)

        val path = Path()

        // A straight path from (50, 50) to (150, 150). Only the returned point's x is used, as the
        // alpha.
        path.moveTo(50F, 50F)
        path.lineTo(150F, 150F)
        path.close()

        val point = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,startFrame,endFrame,path,easingInterpolator
        )
        // Only the RGB channels of the chosen colour are kept, and the alpha comes from the path
        // point.
        val colorRed: Int = Color.red(partyWhiteFlashEffectModel.color)
        val colorGeen: Int = Color.green(partyWhiteFlashEffectModel.color)
        val colorBlue: Int = Color.blue(partyWhiteFlashEffectModel.color)

        // drawColor with OVERLAY blends the tinted colour into the frame already on canvasDraw
        // instead of replacing it.
        canvasDraw.drawColor(
            Color.argb(
                point.x.toInt(), colorRed, colorGeen, colorBlue
            ), PorterDuff.Mode.OVERLAY)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only user drags update the model, so the programmatic progress set in init and onReset
        // does not feed back into speedCurrent.
        if (fromUser) {
            partyWhiteFlashEffectModel.speedCurrent = AppUtil.percentageToValueInRange(
                progress,
                partyWhiteFlashEffectModel.min,
                partyWhiteFlashEffectModel.max,
                true
            )
            txtPercent?.text = (100 - progress).toString()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // The preview replays once, when the drag ends, not on every progress step.
        playPreview(this)
    }


}
