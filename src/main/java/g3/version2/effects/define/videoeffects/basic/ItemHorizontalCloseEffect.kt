/*
 * Draws a closing-curtain effect: two solid bars of one color grow from the top and bottom edges
 * until they meet at the vertical middle. It uses EASE_OUT_EXPO, so most of the motion comes
 * early. Color is the only setting; it is kept in a BasicHorizontalOpenEffectModel that init
 * restores from the item's JSON and makeJsonObjectDataOfItem writes back. newItem registers a
 * fresh instance with the controller and the timeline in the same way as ItemGridEffect.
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

class ItemHorizontalCloseEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects): BaseItemEffect(mainEditorActivity, controllerEffects) {
    /**
     * This must run after itemEffectData is set, because a non-empty JSON string replaces the
     * default model.
     */
    override fun init(){
        tag="ItemHorizontalCloseEffect"
        itemEffectData.title=mainEditorActivity.getString(R.string.basic_horizontal_close)
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)

        itemEffectData.isDraw=true
        if(itemEffectData.jsonObjectDataOfItem.isNotEmpty()){
            val jsonObjectDataOfItem = itemEffectData.jsonObjectDataOfItem
            this.basicHorizontalOpenEffectModel=ManagerData.buildGson().fromJson(jsonObjectDataOfItem,BasicHorizontalOpenEffectModel::class.java)
        }

        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_horizontal_open, null)
        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor) as CustomSeekBar?
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            // A color change removes the last preview item, stores the color, redraws and replays
            // this effect.
            override fun onColorChangeListener(colorParam: Int) {
                removeItemEffectLast()
                basicHorizontalOpenEffectModel.color = colorParam
                mainEditorActivity.refreshDraw()
                playPreview(this@ItemHorizontalCloseEffect)
            }
        })

    }

    override fun makeJsonObjectDataOfItem():String {
        return ManagerData.buildGson().toJson(basicHorizontalOpenEffectModel)
    }

    var easingInterpolator: EasingInterpolator? = null

    private var basicHorizontalOpenEffectModel=BasicHorizontalOpenEffectModel()

    private var seekBarColor: CustomSeekBar?=null

    /**
     * valueH runs from half the canvas height down to 0 across the item's frames. With height
     * 1000, the top bar starts 0 tall and the bottom bar starts at 1000, off the canvas. At valueH
     * 200 the bars span 0..300 and 700..1200, and at the end they cover 0..500 and 500..1000.
     */
    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {

        Log.d(this.tag,"onDraw")

        paint.reset()

        paint.color =basicHorizontalOpenEffectModel.color


        val heightAbs=canvasDraw.height/2f

        val valueH = BaseCalculatorAnimation.getValue(indexFrame,itemEffectData.startIndexFrame,itemEffectData.totalFrame,heightAbs,0f,easingInterpolator)

        val rectLeftHorizontal = RectF(0f, 0f, canvasDraw.width.toFloat(), heightAbs-valueH)
        // The bottom bar is half the canvas tall and offset by valueH, so its lower edge can fall
        // below the canvas, where it is clipped.
        val topBottomRect = valueH+heightAbs
        val rectRightHorizontal = RectF(0f, topBottomRect, canvasDraw.width.toFloat(), heightAbs+topBottomRect)

        canvasDraw.drawRect(rectLeftHorizontal,paint)
        canvasDraw.drawRect(rectRightHorizontal,paint)

    }



    /**
     * Assigning itemEffectData before init lets init restore the saved color. Only fresh items,
     * not reloaded from cache, remove the previous preview, take the preview key and play once the
     * timeline finishes adding. Range edits update the start and end frames and notify the
     * controller.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects, managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?, onAddSuccess:()->Unit) {
        val newInstance=ItemHorizontalCloseEffect(mainEditorActivity,controllerVideoEffects)

        itemEffectData?.let { newInstance.itemEffectData = it }
        newInstance.init()

        if(!newInstance.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = newInstance.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(newInstance)
        managerCustomViewItemInTimeLine.addItemEffect(newInstance,{leftX, rightX ->
            newInstance.itemEffectData.startIndexFrame=leftX
            newInstance.itemEffectData.endIndexFrame=rightX
            controllerVideoEffects.updateIndexFrameForItem(newInstance)
        },{
            if(!newInstance.itemEffectData.isReloadFromCache) {
                playPreview(newInstance)
            }
            onAddSuccess()
        })

    }

}
