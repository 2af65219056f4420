/*
 * Draws a letterbox effect: two bars in a user-chosen color, one growing down from the top edge
 * and one rising from the bottom, whose final height is a percentage of the canvas height set by a
 * seek bar. newItem builds a fresh instance, restores its settings from saved JSON through init,
 * and registers it with the effects controller and the timeline. onDraw then paints the bars each
 * frame from the shared BasicCinemaEffectModel, which the seek bar and color picker change and
 * makeJsonObjectDataOfItem writes back out.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicCinemaEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ItemCinemaEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    private var seekBar: SeekBar? = null
    private var txtPercent: TextView? = null
    private var seekBarColor: CustomSeekBar? = null
    private var basicCinemaEffectModel: BasicCinemaEffectModel = BasicCinemaEffectModel()
    private lateinit var easingInterpolator: EasingInterpolator

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // The receiver only acts as a factory. The new instance gets its data before init, because
        // init reads jsonObjectDataOfItem to restore its settings.
        val itemCinemaEffect = ItemCinemaEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemCinemaEffect.itemEffectData = itemEffectData
        }
        itemCinemaEffect.init()

        // Items restored from a saved project skip replacing the last previewed effect here, and
        // skip auto-playing the preview in the completion callback.
        if (!itemCinemaEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemCinemaEffect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(itemCinemaEffect)
        // The first callback receives the frame range chosen on the timeline and passes it to the
        // controller. The second runs once the item view has been added.
        managerCustomViewItemInTimeLine.addItemEffect(
            itemCinemaEffect,
            { startFrame, endFrame ->
                itemCinemaEffect.itemEffectData.startIndexFrame = startFrame
                itemCinemaEffect.itemEffectData.endIndexFrame = endFrame
                controllerVideoEffects.updateIndexFrameForItem(itemCinemaEffect)
            },
            {
                if (!itemCinemaEffect.itemEffectData.isReloadFromCache) {
                    playPreview(itemCinemaEffect)
                }
                onAddSuccess.invoke()
            }
        )
    }

    override fun init() {
        tag = "ItemCinemaEffect"
        itemEffectData.title = mainEditorActivity.getString(g3.videoeditor.R.string.basic_cinema)
        easingInterpolator = EasingInterpolator(Ease.QUAD_OUT)
        itemEffectData.isDraw = true
        // An empty string means there are no saved settings, so the model keeps its defaults.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            basicCinemaEffectModel = ManagerData.buildGson()
                .fromJson(
                    itemEffectData.jsonObjectDataOfItem,
                    BasicCinemaEffectModel::class.java
                )
        }

        viewAdjust = View.inflate(mainEditorActivity, g3.videoeditor.R.layout.adjust_cinema, null)
        seekBar = viewAdjust?.findViewById(videotogif.gifconverter.R.id.seekBar)
        seekBar?.setOnSeekBarChangeListener(this)
        // The listener is attached first, so this call can also trigger onProgressChanged, which
        // writes the same value back. txtPercent is still null at that point, which is why its
        // text is set explicitly below.
        seekBar?.progress = basicCinemaEffectModel.heightCurrent

        seekBarColor = viewAdjust?.findViewById(g3.videoeditor.R.id.seekBarColor)
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(colorParam: Int) {
                // The new color is picked up on the next onDraw, which refreshDraw requests right
                // away.
                basicCinemaEffectModel.color = colorParam
                mainEditorActivity.refreshDraw()
            }
        })

        txtPercent = viewAdjust?.findViewById(g3.videoeditor.R.id.txtPercent)
        txtPercent?.text = basicCinemaEffectModel.heightCurrent.toString()
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        Log.d(tag, "onDraw")
        paint.reset()
        paint.color = basicCinemaEffectModel.color
        // heightCurrent is a percentage of the canvas height: on a 1000px canvas a value of 20
        // gives a final bar height of 200px.
        val heightCurrent = (canvasDraw.height / 100f) * basicCinemaEffectModel.heightCurrent
        // value is taken from the frame's position within the item, between 0 and that final
        // height, eased with QUAD_OUT.
        val value: Float = BaseCalculatorAnimation.getValue(
            indexFrame,
            itemEffectData.startIndexFrame,
            itemEffectData.totalFrame,
            0f,
            heightCurrent,
            easingInterpolator
        )
        // Định nghĩa vị trí và kích thước hình chữ nhật
        val rect1 = RectF(0f, 0f, canvasDraw.width.toFloat(), value)
        // The bottom bar always keeps the full final height but slides upward. At value 0 it spans
        // 1000–1200, off the canvas; at value 200 it spans 800–1000.
        val rect2 = RectF(
            0f,
            canvasDraw.height - value,
            canvasDraw.width.toFloat(),
            canvasDraw.height - value + heightCurrent
        )
        canvasDraw.drawRect(rect1, paint)
        canvasDraw.drawRect(rect2, paint)
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicCinemaEffectModel)
    }

    /**
     * Stores the raw seek bar value as the percentage without redrawing; the preview restarts only
     * when a drag ends.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        basicCinemaEffectModel.heightCurrent = progressParam
        txtPercent?.text = progressParam.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this@ItemCinemaEffect)
    }
}
