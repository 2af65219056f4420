/*
 * Draws a horizontal-open transition: two bars in a user-chosen color start over the frame and
 * part from its middle as the effect plays. The color lives in a model that init restores from the
 * item's saved JSON, the adjust panel's color seek bar updates, and makeJsonObjectDataOfItem
 * writes back out. onDraw reads that color and the item's frame range on every frame. newItem
 * builds a fresh instance, registers it with the effects controller and the timeline, and keeps
 * the item's frame range in sync when the timeline reports a change.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.Log
import android.view.View
import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicHorizontalOpenEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ItemHorizontalOpenEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseItemEffect(mainEditorActivity, controllerEffects) {

    /**
     * Holds the bar color; init replaces it with the deserialized copy when saved data exists.
     */
    private var basicHorizontalOpenEffectModel = BasicHorizontalOpenEffectModel()

    private var seekBarColor: CustomSeekBar? = null

    var easingInterpolator: EasingInterpolator? = null

    override fun init() {
        tag = this::class.java.simpleName
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_horizontal_open)
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
        itemEffectData.isDraw = true
        // An empty string means no saved state, so the model's defaults are kept.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            basicHorizontalOpenEffectModel = ManagerData
                .buildGson()
                .fromJson(itemEffectData.jsonObjectDataOfItem, BasicHorizontalOpenEffectModel::class.java)
        }
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_horizontal_open, null)
        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)
        // Each color change is written straight into the model and triggers a redraw, so the
        // preview follows the seek bar live.
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(color: Int) {
                basicHorizontalOpenEffectModel.color = color
                mainEditorActivity.refreshDraw()
            }
        })
    }

    /**
     * This is the counterpart to the parsing in init; both go through ManagerData.buildGson, so
     * whatever is saved here reloads there.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicHorizontalOpenEffectModel)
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
        paint.color = basicHorizontalOpenEffectModel.color
        val heightCanvas = canvasDraw.height / 2f
        val startIndexFrame = itemEffectData.startIndexFrame
        val totalFrame = itemEffectData.totalFrame

        // The offset is eased between 0 and half the canvas height across the item's frames. For
        // example, on a 1000 px canvas, an offset of 0 gives bars at 0–500 and 500–1000, which
        // cover everything. An offset of 500 gives a top bar 0–0 and a bottom bar at 1000–1500,
        // leaving the frame uncovered.
        val value =
            BaseCalculatorAnimation.getValue(
                indexFrame, startIndexFrame,
                totalFrame, 0f, heightCanvas, easingInterpolator
            )

        val rectTopLeft =
            RectF(0f, 0f, canvasDraw.width.toFloat(), heightCanvas - value)
        // The bottom bar keeps its full half-height and slides down by the offset, so it moves
        // past the canvas edge instead of shrinking.
        val rectBottomRight =
            RectF(0f, heightCanvas + value, canvasDraw.width.toFloat(), heightCanvas + heightCanvas + value)

        canvasDraw.drawRect(rectTopLeft, paint)
        canvasDraw.drawRect(rectBottomRight, paint)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemEffect = ItemHorizontalOpenEffect(
            mainEditorActivity, controllerVideoEffects
        )
        // The passed data has to be attached before init, because init reads its saved JSON; with
        // null, the new item keeps its own default data.
        itemEffectData?.let {
            itemEffect.itemEffectData = it
        }
        itemEffect.init()
        // Only a freshly added effect replaces the previous one and becomes the preview key; items
        // reloaded from cache skip both steps.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects
                ?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        managerCustomViewItemInTimeLine.addItemEffect(
            itemEffect,
            { startIndexFrame, endIndexFrame ->
                itemEffect.itemEffectData.startIndexFrame = startIndexFrame
                itemEffect.itemEffectData.endIndexFrame = endIndexFrame
                // After the timeline changes the range, the controller recomputes the frames this
                // item covers.
                controllerVideoEffects.updateIndexFrameForItem(itemEffect)
            },
            {
                if (!itemEffect.itemEffectData.isReloadFromCache) {
                    // Preview playback is skipped for reloaded items, but onAddSuccess runs in
                    // every case.
                    playPreview(itemEffect)
                }
                onAddSuccess()
            }
        )
    }
}
