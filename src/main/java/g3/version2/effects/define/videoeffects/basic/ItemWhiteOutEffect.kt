/*
 * Runs a flash to white over an effect's frame range. Frames up to a split point are covered by an
 * opaque rectangle going from black to white, and later frames are covered by white whose alpha
 * falls back to zero. The split point is percentFrame percent of the item's length. It is set from
 * one seek bar and kept in basicWhiteOutEffectModel, which makeJsonObjectDataOfItem serialises and
 * init reads back. newItem creates and registers a fresh instance and previews it once the
 * timeline add completes.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicWhiteOutEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemWhiteOutEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects)  : BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener{
    private var basicWhiteOutEffectModel =  BasicWhiteOutEffectModel()

    /**
     * Factory for a new instance. Outside cache reloads, the previous preview effect is dropped
     * and the new item's key becomes the preview key.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity,controllerVideoEffects: ControllerEffects,managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,itemEffectData: ItemEffectData?,onAddSuccess:()->Unit) {

        val item =  ItemWhiteOutEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let { item.itemEffectData =it }
        item.init()
        // Restored items skip this and the preview at the end, so reloading a project leaves the
        // current preview as it is.
        if(!item.itemEffectData.isReloadFromCache){
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = item.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(item)
        managerCustomViewItemInTimeLine.addItemEffect(item, { startIndex, endIndex ->
            item.itemEffectData.startIndexFrame  = startIndex
            item.itemEffectData.endIndexFrame  = endIndex
            controllerVideoEffects.updateIndexFrameForItem(item)
        }, {
            if(!item.itemEffectData.isReloadFromCache) {
                playPreview(item)
            }
            onAddSuccess()

        })
    }
    override fun init(){
        tag = "ItemVerticalOpenEffect"
        val title = mainEditorActivity.getString(R.string.basic_white_out)
        itemEffectData.title  = title
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
        itemEffectData.isDraw=true
        if(itemEffectData.jsonObjectDataOfItem.isNotEmpty()){
            basicWhiteOutEffectModel = ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, BasicWhiteOutEffectModel::class.java)

        }
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_white_out, null)

        // The listener is attached before progress is set, so onProgressChanged may run here while
        // txtPercent is still null; the label is therefore written explicitly afterwards.
        seekBar = viewAdjust?.findViewById<SeekBar?>(videotogif.gifconverter.R.id.seekBar)?.also {
            it.setOnSeekBarChangeListener(this)

        }

        // Progress comes from the stored percentFrame within the model's own min..max, so saved
        // items and new items take the same path.
        var progress =  AppUtil.valueToPercentageInRange(basicWhiteOutEffectModel.percentFrame,basicWhiteOutEffectModel.min,basicWhiteOutEffectModel.max)
        seekBar?.progress = progress
        txtPercent = viewAdjust?.findViewById(R.id.txtPercent)
        txtPercent?.text = progress.toString()



    }
    override fun makeJsonObjectDataOfItem():String{
        return ManagerData.buildGson().toJson(basicWhiteOutEffectModel)
    }

    /**
     * Set in init and passed to both phases of onDraw.
     */
    var easingInterpolator: EasingInterpolator? = null
    private var seekBar: SeekBar? = null
    private var txtPercent: TextView? = null

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas,indexFrame: Int,paint: Paint) {
        Log.d(tag, "onDraw")
        paint.reset()
        // First part of the item ramps up to white, the rest fades the white out
        var midFrame:Int = (itemEffectData.totalFrame/100f*basicWhiteOutEffectModel.percentFrame).toInt()
        // midFrame is an offset from the item start. With totalFrame 90 and percentFrame 40 it is
        // 36, so for startIndexFrame 10 the ramp covers frames 10..46 and the fade covers the
        // remaining 54 frames from 46.
        var midIndexFrame=midFrame+itemEffectData.startIndexFrame
        if(itemEffectData.startIndexFrame <=indexFrame && midIndexFrame>=indexFrame){

            // Color.rgb gives an opaque grey, so the frame is fully hidden in this phase while the
            // grey level is computed from 0 to 255 over midFrame frames starting at
            // startIndexFrame.
            val color = BaseCalculatorAnimation.getValue(indexFrame,itemEffectData.startIndexFrame,midFrame,0f,255f,easingInterpolator).toInt()
            paint.color = Color.rgb(color, color, color)

        }else{
            // The colour is set before the alpha because setting a colour replaces the paint's
            // alpha. Any frame outside the ramp window lands here, where white is computed from
            // alpha 255 down to 0 starting at midIndexFrame.
            paint.color =  Color.WHITE
            paint.alpha =   BaseCalculatorAnimation.getValue(indexFrame,midIndexFrame,itemEffectData.totalFrame-midFrame,255f,0f,easingInterpolator).toInt()
        }
        // The rectangle covers the whole canvas and never reads resource, so it only paints over
        // whatever canvasDraw already holds.
        canvasDraw.drawRect(RectF(0f,0f,canvasDraw.width.toFloat(),canvasDraw.height.toFloat()),paint)
        paint.reset()
    }

    /**
     * Only updates the model and the label; the new split point is previewed when the drag ends.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        basicWhiteOutEffectModel.percentFrame =   AppUtil.percentageToValueInRange(progressParam,basicWhiteOutEffectModel.min,basicWhiteOutEffectModel.max,false)
        txtPercent?.text = progressParam.toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

        playPreview(this)
    }
}
