/*
 * Draws two solid-colour bars over each frame and moves them so the gap between them changes with
 * an animation value that runs from half the canvas width to zero. init restores the bar colour
 * from the item's saved JSON and wires up the colour seek bar. newItem builds a fresh instance and
 * registers it with the effect controller and the timeline, and it previews the item only when the
 * item is not being reloaded from cache. makeJsonObjectDataOfItem serialises the same model that
 * onDraw reads, so the colour survives a save and reload.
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
import g3.version2.effects.define.videoeffects.basic.model.BasicVerticalOpenEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ItemVerticalCloseEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseItemEffect(mainEditorActivity, controllerEffects) {
    /**
     * Holds the bar colour and is the only state that makeJsonObjectDataOfItem writes out; it
     * keeps its defaults unless init finds saved JSON.
     */
    private var basicVerticalOpenEffectModel : BasicVerticalOpenEffectModel = BasicVerticalOpenEffectModel()
    private var seekBarColor : CustomSeekBar? = null
    var easingInterpolator: EasingInterpolator? = null
    override fun init() {
        tag = "ItemVerticalCloseEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_vertical_close)

        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
        itemEffectData.isDraw = true
        // An empty JSON string marks an item with nothing saved, so the default model is kept.
        if(itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            basicVerticalOpenEffectModel = ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, BasicVerticalOpenEffectModel::class.java)
        }

        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_horizontal_open, null)
        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(colorParam: Int) {
                // Unlike the open variant, a colour change here also calls removeItemEffectLast
                // and then replays this item's preview after redrawing.
                removeItemEffectLast()
                basicVerticalOpenEffectModel.color = colorParam
                mainEditorActivity.refreshDraw()
                playPreview(this@ItemVerticalCloseEffect)
            }
        })
    }
    override fun newItem(mainEditorActivity: MainEditorActivity,
                         controllerVideoEffects: ControllerEffects,
                         managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
                         itemEffectData: ItemEffectData?,
                         onAddSuccess : () -> Unit) {
        // The data must be assigned before init, because init reads its saved JSON.
        val itemEffect = ItemVerticalCloseEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let { itemEffect.itemEffectData = it }
        itemEffect.init()
        // Items restored from cache skip removeItemEffectLast and leave keyEffectPreview
        // untouched.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        managerCustomViewItemInTimeLine.addItemEffect(
            itemEffect,
            { startIndexFrame: Int, endIndexFrame: Int ->
                itemEffect.itemEffectData.startIndexFrame = startIndexFrame
                // The start and end frames are written first so that updateIndexFrameForItem sees
                // the new range.
                itemEffect.itemEffectData.endIndexFrame = endIndexFrame
                controllerVideoEffects.updateIndexFrameForItem(itemEffect)
            },
            {
                // Only newly added items play a preview; onAddSuccess runs in both cases.
                if (!itemEffect.itemEffectData.isReloadFromCache) {
                    playPreview(itemEffect)
                }
                onAddSuccess()
            })
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicVerticalOpenEffectModel)
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        Log.d(tag,"onDraw")
        // The paint is shared, so it is reset before only its colour is set.
        paint.reset()
        paint.color = basicVerticalOpenEffectModel.color
        val halfWidth = (canvasDraw.width / 2f)
        // Passes the range halfWidth to 0f, spread over totalFrame frames from startIndexFrame,
        // with the ease-out-expo interpolator.
        val valueAnimationLeft = BaseCalculatorAnimation.getValue(indexFrame,itemEffectData.startIndexFrame,itemEffectData.totalFrame,halfWidth,0f,easingInterpolator)
        // For width 1080 and value 200, the bars span 0..340 and 740..1280, leaving a centre gap
        // of twice the value. At value 0 the bars meet and cover the canvas. At halfWidth the left
        // bar is empty and the right bar lies wholly past the edge.
        val leftRectA: RectF = RectF(0f, 0f, halfWidth - valueAnimationLeft, canvasDraw.height.toFloat())
        val rightRectA: RectF =   RectF(halfWidth + valueAnimationLeft, 0f, (halfWidth + halfWidth + valueAnimationLeft) , canvasDraw.height.toFloat())
        canvasDraw.drawRect(leftRectA, paint)
        canvasDraw.drawRect(rightRectA, paint)
    }
}
