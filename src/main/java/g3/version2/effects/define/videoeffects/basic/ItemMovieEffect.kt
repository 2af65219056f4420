/*
 * Draws two bars of one colour across the top and bottom of each frame, like a letterbox. Each
 * bar's height is a percentage of the frame height, held in a BasicMovieEffectModel. init restores
 * that model from the item's JSON when there is any, then builds an adjust panel whose colour
 * slider and seek bar write into the same model. makeJsonObjectDataOfItem serialises the model
 * back out, and onDraw reads it on every frame. newItem creates a fresh instance, initialises it
 * and registers it with the effect controller and the timeline.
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
import g3.version2.effects.define.videoeffects.basic.model.BasicMovieEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

/**
 * The class is its own seek bar listener, so dragging the bar writes the bar height straight into
 * the model.
 */
class ItemMovieEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {

    lateinit var easingInterpolator: EasingInterpolator
    private var txtPercent: TextView? = null
    private var seekBar: SeekBar? = null
    private var seekBarColor: CustomSeekBar? = null
    private var basicMovieEffectModel = BasicMovieEffectModel()

    override fun init() {
        tag = "ItemCinemaEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_movie)
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)

        itemEffectData.isDraw = true


        // Only a non-empty JSON string is parsed. Otherwise the model keeps the
        // BasicMovieEffectModel defaults, so a new item starts with them.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            basicMovieEffectModel = ManagerData.buildGson()
                .fromJson(itemEffectData.jsonObjectDataOfItem, BasicMovieEffectModel::class.java)
        }


        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_movie, null)
        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)
        // A colour change redraws at once through refreshDraw. The height seek bar only plays a
        // preview when the drag ends.
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(colorParam: Int) {
                basicMovieEffectModel.color = colorParam
                mainEditorActivity.refreshDraw()
            }
        })
        seekBar = viewAdjust?.findViewById(videotogif.gifconverter.R.id.seekBar)
        seekBar?.setOnSeekBarChangeListener(this)
        // The stored height is turned into a percentage within MIN..MAX, so the bar and its label
        // show the restored value before the user touches them.
        val percentValue = AppUtil.valueToPercentageInRange(basicMovieEffectModel.heightCurrent, basicMovieEffectModel.MIN, basicMovieEffectModel.MAX)
        seekBar?.progress = percentValue
        txtPercent = viewAdjust?.findViewById(R.id.txtPercent)
        txtPercent?.text = percentValue.toString()
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemEffect = ItemMovieEffect(mainEditorActivity, controllerVideoEffects)
        // Passed-in data replaces the new item's default data before init runs, so init restores
        // the model from that data's JSON.
        if (itemEffectData != null) {
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()
        // Only for an item added by the user, not one reloaded from cache: the previous preview
        // item is removed and this item's key becomes the preview key.
        if (itemEffect.itemEffectData.isReloadFromCache.not()) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(itemEffect)

        // The first callback keeps the item's frame range in step with the timeline view. The
        // second runs once the item is added and plays a preview only for user-added items.
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect,
            { startIndexFrame, endIndexFrame ->
                itemEffect.itemEffectData.startIndexFrame = startIndexFrame
                itemEffect.itemEffectData.endIndexFrame = endIndexFrame
                controllerVideoEffects.updateIndexFrameForItem(itemEffect)
            }, {
                if (itemEffect.itemEffectData.isReloadFromCache.not()) {
                    playPreview(itemEffect)
                }
                onAddSuccess()
            })
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicMovieEffectModel)
    }

    /**
     * Example: on a 1080-pixel-high canvas with heightCurrent 10, hh is 108, so the bars cover
     * rows 0 to 108 and 972 to 1080. Both color and heightCurrent are asserted non-null, so a
     * model with either one null throws here.
     */
    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        Log.d(tag, "onDraw")
        paint.reset()

        paint.color = basicMovieEffectModel.color!!
        val hh = (canvasDraw.height / 100f) * basicMovieEffectModel.heightCurrent!!
        val rectF1 = RectF(0f, 0f, canvasDraw.width.toFloat(), hh)
        // canvasDraw.height - hh + hh is simply the canvas height, so the lower bar ends at the
        // bottom edge.
        val rectF2 =
            RectF(0f, canvasDraw.height - hh, canvasDraw.width.toFloat(), canvasDraw.height - hh + hh)
        canvasDraw.drawRect(rectF1, paint)
        canvasDraw.drawRect(rectF2, paint)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progressValue: Int, fromUser: Boolean) {
        // Maps the seek bar percentage back into the model's MIN..MAX range. It does not redraw;
        // the preview played on release shows the result.
        basicMovieEffectModel.heightCurrent = AppUtil.percentageToValueInRange(progressValue, basicMovieEffectModel.MIN, basicMovieEffectModel.MAX, false)
        txtPercent?.text = progressValue.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }
}
