/*
 * Adds a timeline video effect in which a thin, softened line sweeps down the frame over the
 * item's duration. Everything above the line is replaced with a blurred copy of the source frame.
 * The blur strength and line color live in a PartyBlueLineBlurEffectModel that init restores from
 * the item's stored JSON and makeJsonObjectDataOfItem serializes back. The seek bar and color bar
 * edit that model in place. onDraw reads the model on every frame and composes the blurred region
 * through the inherited scratch bitmap and canvas. newItem creates and registers instances, and it
 * handles new and reloaded items alike except for preview.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.google.android.renderscript.Toolkit

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyBlueLineBlurEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import mylibsutil.util.ExtraUtils

class ItemBlueLineBlurEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {

    private var seekBar: SeekBar? = null
    private var seekBarColor: CustomSeekBar? = null

    private var txtPercent: TextView? = null


    /**
     * Replaced by the stored JSON in init when present; otherwise its defaults are used.
     */
    private var partyBlueLineBlurEffectModel = PartyBlueLineBlurEffectModel()

    var easingInterpolator: EasingInterpolator? = null


    override fun init() {
        tag = "ItemCinemaEffect"
        val title = mainEditorActivity.getString(R.string.party_blue_line)
        itemEffectData.title = title

        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true

        // Empty JSON means a newly added item, so the default model stays.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val jsonstyle = itemEffectData.jsonObjectDataOfItem
            partyBlueLineBlurEffectModel = ManagerData.buildGson()
                .fromJson(jsonstyle, PartyBlueLineBlurEffectModel::class.java)
        }

        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_blue_line, null)

        seekBar = viewAdjust?.findViewById(videotogif.gifconverter.R.id.seekBar)
        txtPercent = viewAdjust?.findViewById(R.id.txtPercent)


        seekBar?.setOnSeekBarChangeListener(this)


        // The seek bar holds a percentage of the MIN..MAX blur range, so the stored blur is
        // converted for display.
        val raw = AppUtil.valueToPercentageInRange(
            partyBlueLineBlurEffectModel.blurCurrent,
            partyBlueLineBlurEffectModel.MIN,
            partyBlueLineBlurEffectModel.MAX
        )
        seekBar?.progress = raw
        txtPercent?.text = raw.toString()


        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)
        // A color change only requests a redraw; it does not replay the preview.
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(color: Int) {
                partyBlueLineBlurEffectModel.color = color
                mainEditorActivity.refreshDraw()
            }
        })


    }

    override fun makeJsonObjectDataOfItem(): String {


        return ManagerData.buildGson().toJson(partyBlueLineBlurEffectModel)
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


        // Cleared on each frame so that no pixels from an earlier frame carry over, for example
        // after seeking back to a higher line position.
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // The line moves from the top to the bottom over the item's duration
        val y_tmp = BaseCalculatorAnimation.Companion.getValue(
            indexFrame,
            itemEffectData.startIndexFrame,
            itemEffectData.totalFrame, 0f, canvasDraw.height.toFloat(),
            easingInterpolator
        )



        paintTmp.color = partyBlueLineBlurEffectModel!!.color
        // A 1dp stroke converted to pixels for the device's density, so the line looks equally
        // thin on every screen.
        paintTmp.strokeWidth = ExtraUtils.convertDpToPixel(1f, mainEditorActivity)




        // The 4-pixel normal blur mask softens the line's edges instead of drawing it as a hard
        // stroke.
        paintTmp.maskFilter = BlurMaskFilter(4f, BlurMaskFilter.Blur.NORMAL)
        // The line goes straight onto the output canvas, before the blurred overlay is drawn on
        // top.
        canvasDraw.drawLine(
            0f, y_tmp, canvasDraw.width.toFloat(), y_tmp,
            paintTmp
        )

        // Only the area above the line is blurred
        val bitmap = Toolkit.blur(resource,
            partyBlueLineBlurEffectModel.blurCurrent.plus(
                partyBlueLineBlurEffectModel.defaultMinBlur
            ).toInt(),
            null
        )
        // The blurred copy uses blurCurrent plus defaultMinBlur truncated to Int as its radius,
        // and Toolkit.blur accepts radii from 1 to 25. The source and destination rects match, so
        // the blurred pixels keep their place with no scaling. Example: height 1000 and y at 500
        // keep rows 0 to 499; with y at 0 the rect is empty and nothing is copied.
        val src = Rect(0, 0, canvasDraw.width, y_tmp.toInt())
        val dst = Rect(0, 0, canvasDraw.width, y_tmp.toInt())
        canvasTmp?.drawBitmap(bitmap, src, dst, AppUtil.getPaintDefault())
        // The whole scratch bitmap is composited, but after the clear only the copied top region
        // is non-transparent.
        canvasDraw.drawBitmap(bitmapTmp!!, 0f, 0f, AppUtil.getPaintDefault())

    }

    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {

        // Only user drags change the blur, and progress set from code in init is ignored. The
        // label shows the percentage, not the blur value.
        if (isUser) {
            val raw = AppUtil.percentageToValueInRange(
                progressParam,
                partyBlueLineBlurEffectModel.MIN,
                partyBlueLineBlurEffectModel.MAX,
                false
            )
            partyBlueLineBlurEffectModel.blurCurrent = raw
            txtPercent?.text = progressParam.toString()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    /**
     * Preview runs once when the drag ends, not on every step.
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
        // Passed-in data is assigned before init because init reads its JSON.
        val item = ItemBlueLineBlurEffect(mainEditorActivity, controllerVideoEffects)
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
                // Cached reloads skip the automatic preview, and onAddSuccess still runs.
                if (!item.itemEffectData.isReloadFromCache) {
                    playPreview(item)
                }
                onAddSuccess.invoke()
            })
    }
}
