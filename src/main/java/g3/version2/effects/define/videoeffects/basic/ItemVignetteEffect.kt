/*
 * Darkens the left and right edges of each video frame: two blurred black shapes are painted onto
 * a copy of the frame, and the copy is blended back at an alpha taken from the texture value.
 * newItem builds a fresh instance, loads or defaults its settings through init, registers it with
 * the effects controller and the timeline, and starts a preview once the timeline confirms the
 * add. The texture seek bar writes into basicVignetteEffectModel, which makeJsonObjectDataOfItem
 * serialises and init reads back, so the seek bar, the model and the saved JSON stay in step.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicVignetteEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemVignetteEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects)  : BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener{
    /**
     * Works on a new instance, not on this one. Outside cache reloads, the previous preview effect
     * is removed and the new item's key becomes the preview key before the item is added.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity,controllerVideoEffects: ControllerEffects,managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,itemEffectData: ItemEffectData?,onAddSuccess:()->Unit) {
        val item =  ItemVignetteEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let { item.itemEffectData =it }
        item.init()
        if(!item.itemEffectData.isReloadFromCache){
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = item.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(item)
        // The first callback copies the frame range chosen on the timeline into the item data and
        // has the controller re-index the item. The second runs once the add completes and
        // previews the item only if it was not restored from cache.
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
    /**
     * Holds the texture value that is drawn and serialised; init replaces it wholesale when saved
     * JSON exists.
     */
    private var basicVignetteEffectModel =  BasicVignetteEffectModel()
    private var seekBarTexture: SeekBar? = null
    private var txtPercentTexture: TextView? = null
    private var minTexture= 0f
    private var maxTexture= 100f
    private var defaultTexturePercent = 30
    private var percentCurrentTexture = 30

    private var easingInterpolator: EasingInterpolator? = null

    /**
     * Built once per instance with the default black colour and a 50-pixel normal blur, so the
     * path edges fade out instead of ending sharply.
     */
    private var paintRect: Paint = getPaintRect()

    override fun init(){
        tag = "ItemMiniZoomEffect"
        val title = mainEditorActivity.getString(R.string.basic_vignette)
        itemEffectData.title  = title
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw=true
        if(itemEffectData.jsonObjectDataOfItem.isNotEmpty()){
            Log.d("itemEffectData.jsonObjectDataOfItem",itemEffectData.jsonObjectDataOfItem.toString())
            basicVignetteEffectModel = ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, BasicVignetteEffectModel::class.java)

        }
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_vignette, null)
        findId()


        // These overwrite the field initialisers, so new items and onReset use a default of 50
        // percent, not 30.
        minTexture= 0f
        maxTexture= 100f
        defaultTexturePercent = 50
        percentCurrentTexture = 50

        // The listener is attached before the setProgress calls below, so a progress change there
        // runs onProgressChanged, which rewrites texture from the percentage and calls
        // removeItemEffectLast.
        seekBarTexture?.setOnSeekBarChangeListener(this)
        if(itemEffectData.jsonObjectDataOfItem.isNotEmpty()){
            // Restoring a saved item: its texture is turned back into a percentage of
            // minTexture..maxTexture for the seek bar and the label.
            val txtPercentTextureValue = AppUtil.valueToPercentageInRange(basicVignetteEffectModel.texture,minTexture,maxTexture)
            seekBarTexture?.setProgress(txtPercentTextureValue)
            txtPercentTexture?.setText(txtPercentTextureValue.toString())
        }else{
            // New item: texture is derived from the 50 percent default before the seek bar shows
            // that default.
            basicVignetteEffectModel.texture = AppUtil.percentageToValueInRange(percentCurrentTexture,minTexture, maxTexture,false)
            seekBarTexture?.setProgress(percentCurrentTexture)
            val txtPercentTextureValue = percentCurrentTexture
            txtPercentTexture?.setText(txtPercentTextureValue.toString())
        }


    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas,indexFrame: Int,paint: Paint){
        paint.reset()
        paint.isFilterBitmap=true
        paint.isDither=true
        paint.isAntiAlias=true



        // Darken blurred shapes along the left and right edges of a copy, then blend it over the frame
        val  bitmap = resource.copy(resource.config, true)
        // The copy is mutable, so the paths darken it while resource stays untouched. The paths
        // are sized from canvasDraw, so they line up with the copy only when resource has the same
        // dimensions as that canvas.
        val canvas  = Canvas(bitmap)

        canvas.drawPath(getPathLeft(canvasDraw),paintRect)
        canvas.drawPath(getPathRight(canvasDraw),paintRect)

        paint.reset()
        // The whole copy is blended, so only the darkened edges change visibly. Alpha is on the
        // 0..255 scale, so a texture kept within 0..100 gives at most alpha 100.
        paint.alpha = basicVignetteEffectModel.texture.toInt()
        canvasDraw.drawBitmap(bitmap,0f,0f,paint)



    }
    override fun makeJsonObjectDataOfItem():String{
        return ManagerData.buildGson().toJson(basicVignetteEffectModel)
    }
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {

        // Only the texture seek bar updates the model, but the last preview effect is removed on
        // every call, including programmatic progress changes.
        if(seekBar == seekBarTexture){
            txtPercentTexture?.setText(progressParam.toString())
            basicVignetteEffectModel.texture = AppUtil.percentageToValueInRange(progressParam,minTexture,maxTexture,false)
        }

        removeItemEffectLast()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

        // The preview stays paused while the user drags; onStopTrackingTouch restarts it with the
        // final value.
        mainEditorActivity.pausePreview()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

        playPreview(this)



    }
    private fun findId(){

        seekBarTexture = viewAdjust?.findViewById(R.id.seekBarTexture)
        txtPercentTexture = viewAdjust?.findViewById(R.id.txtPercentTexture)

    }

    fun getPaintRect(): Paint {
        val paint  = Paint().apply {
            maskFilter =  BlurMaskFilter(50f, BlurMaskFilter.Blur.NORMAL);
        }
        return paint
    }
    /**
     * Traced for a 1000 x 1100 canvas: start at (-100, -100), go down to (-100, 1200), across to
     * (333.3, 1200), then curve back to (333.3, -100) with control points (333.3, 1100) and
     * (-333.3, 550). This pulls the inner edge toward the left border around mid-height. The shape
     * overshoots the canvas on three sides, so the blurred fade shows only along the curved inner
     * edge.
     */
    private  fun getPathLeft(canvas: Canvas): Path {
        val path = Path()



        path.moveTo(-canvas.width / 10f,-canvas.height / 11f);
        path.lineTo(-canvas.width / 10f,canvas.height + canvas.height / 11f);
        path.lineTo(canvas.width / 3f,canvas.height + canvas.height / 11f);
        path.cubicTo(canvas.width / 3f, canvas.height.toFloat(), -canvas.width / 3f, canvas.height / 2f, canvas.width / 3f, -canvas.height / 11f);
        path.close()
        return path
    }

    /**
     * Mirrors getPathLeft about the vertical centre line, with each x replaced by width minus x.
     * On a 1000-wide canvas the shape spans about 667..1100 at top and bottom and bows toward the
     * right border at mid-height.
     */
    private  fun getPathRight(canvas: Canvas): Path {
        val path = Path()





        path.moveTo(canvas.width+canvas.width / 10f,-canvas.height / 11f)
        path.lineTo(canvas.width+canvas.width / 10f,canvas.height + canvas.height / 11f)
        path.lineTo(canvas.width - canvas.width / 3f,canvas.height + canvas.height / 11f)
        path.cubicTo(canvas.width - canvas.width / 3f, canvas.height.toFloat(), canvas.width.toFloat() + canvas.width / 3f, canvas.height / 2f, canvas.width - canvas.width / 3f, -canvas.height / 11f)
        path.close()

        return path
    }
    override fun onReset() {
        super.onReset()
        // Restores the 50 percent default. When this changes the progress, onProgressChanged
        // updates texture before the preview restarts.
        seekBarTexture?.progress = percentCurrentTexture
        playPreview(this)
    }

}
