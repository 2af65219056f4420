/*
 * Draws a grid overlay on each video frame. Two vertical and two horizontal lines sit at the
 * thirds of the canvas. A focus icon fades in and shrinks toward the lower right, and solid bars
 * in the chosen color run across the top and bottom edges. The settings live in a
 * BasicGridEffectModel, which init restores from the item's JSON and makeJsonObjectDataOfItem
 * writes back. The color control and the height slider in the adjust panel edit that model and
 * restart the preview.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicGridEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemGridEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects): BaseItemEffect(mainEditorActivity, controllerEffects),SeekBar.OnSeekBarChangeListener {
    /**
     * This must run after itemEffectData is assigned, because it restores the model from
     * jsonObjectDataOfItem; an empty string keeps the default model.
     */
    override fun init() {
        tag="ItemGridEffect"
        itemEffectData.title=mainEditorActivity.getString(R.string.basic_grid)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)

        itemEffectData.isDraw=true
        if(itemEffectData.jsonObjectDataOfItem.isNotEmpty()){
            val jsonObjectDataOfItem = itemEffectData.jsonObjectDataOfItem
            this.basicGridEffectModel=ManagerData.buildGson().fromJson(jsonObjectDataOfItem,BasicGridEffectModel::class.java)
        }

        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_grid, null)
        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor) as CustomSeekBar?
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            // Each color change drops the last preview item, stores the color, redraws and replays
            // this effect's preview.
            override fun onColorChangeListener(colorParam: Int) {
                removeItemEffectLast()
                basicGridEffectModel.color = colorParam
                mainEditorActivity.refreshDraw()
                playPreview(this@ItemGridEffect)
            }
        })

        seekBar = viewAdjust?.findViewById(videotogif.gifconverter.R.id.seekBar) as SeekBar?
        seekBar?.setOnSeekBarChangeListener(this)
        // The slider shows heightCurrent as a percentage of the MIN..MAX range, not as the raw
        // value.
        val valueToPercentageInRange = AppUtil.valueToPercentageInRange(basicGridEffectModel.heightCurrent,basicGridEffectModel.MIN,basicGridEffectModel.MAX)
        seekBar?.progress=valueToPercentageInRange
        // The listener is already attached, so setting progress above can run onProgressChanged
        // before txtPercent is found; the label is therefore written here directly.
        txtPercent = viewAdjust?.findViewById(R.id.txtPercent) as TextView?
        txtPercent?.text="$valueToPercentageInRange"
    }

    override fun makeJsonObjectDataOfItem():String {
        return ManagerData.buildGson().toJson(basicGridEffectModel)
    }

    var easingInterpolator: EasingInterpolator? = null
    private val paintPath = Paint()
    private var bitmap: Bitmap?=null
    private var matrix:Matrix?=null
    private var basicGridEffectModel=BasicGridEffectModel()

    /**
     * Layers are drawn in a fixed order, so later ones sit on top: grid lines, then the icon, then
     * the edge bars. The shared paint is reset first so settings from earlier draws don't carry
     * over.
     */
    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        Log.d(this.tag,"onDraw")

        paint.reset()

        matrix=Matrix()

        paint.color =basicGridEffectModel.color

        bitmap = bitmap ?: BitmapFactory.decodeResource(mainEditorActivity.resources, R.drawable.ic_forcus)

        // getResizedBitmap takes the height first, so landscape and square canvases get a 190x160
        // (width x height) icon and portrait ones get 150x120.
        bitmap = if (canvasDraw.width > canvasDraw.height) {
            getResizedBitmap(bitmap!!,160,190)
        } else if (canvasDraw.width == canvasDraw.height) {
            getResizedBitmap(bitmap!!,160,190)
        } else {
            getResizedBitmap(bitmap!!,120,150)
        }

        // heightCurrent is a percentage of the canvas height. With height 1000 and heightCurrent
        // 10, each bar is 100 px, one covering 0..100 and the other 900..1000.
        val heightOfHorizontal=canvasDraw.height/100.0f*basicGridEffectModel.heightCurrent

        val rectLeftHorizontal = RectF(0f, 0f, canvasDraw.width.toFloat(), heightOfHorizontal)
        val po=canvasDraw.height-heightOfHorizontal
        val rectRightHorizontal = RectF(0f, po, canvasDraw.width.toFloat(), heightOfHorizontal+po)

        // a tenth of the item's length: alpha runs over two of these, scale over one
        val frameStep=(itemEffectData.endIndexFrame-itemEffectData.startIndexFrame)*0.1f
        val startIndexFrame=itemEffectData.startIndexFrame

        // With start 100 and end 200, frameStep is 10, so alpha is interpolated from 0 to 500 over
        // frames 100..120. The coerceIn below caps it at 255, so the icon is fully opaque once the
        // raw value passes 255.
        val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            startIndexFrame,
            (2*frameStep+startIndexFrame).toInt(),
            0.0f,
            500.0f,
            easingInterpolator
        )

        // In the same example, the icon shrinks from 1.7x to its normal size over frames 100..110.
        val scale = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            startIndexFrame,
            (startIndexFrame+frameStep).toInt(),
            1.7f,
            1.0f,
            easingInterpolator
        )

        drawLineGrid(canvasDraw,paint)

        // The icon's top-left moves to (7w/12, 7h/12) and it is scaled about (3w/4, 3h/4). For a
        // canvas 1200 wide, that is x 700 with pivot x 900.
        matrix?.setTranslate(canvasDraw.width/2f+canvasDraw.width/3f/4f,canvasDraw.height/2f+canvasDraw.height/3f/4f)
        matrix?.postScale(scale,scale,(canvasDraw.width-canvasDraw.width/3f)+canvasDraw.width/3f/4f,(canvasDraw.height-canvasDraw.height/3f)+canvasDraw.height/3f/4f)

        paintPath.alpha=alpha.toInt().coerceIn(0, 255)
        canvasDraw.drawBitmap(bitmap!!, matrix!!, paintPath)

        canvasDraw.drawRect(rectLeftHorizontal,paint)
        canvasDraw.drawRect(rectRightHorizontal,paint)

    }

    private var seekBar: SeekBar?=null
    private var seekBarColor: CustomSeekBar?=null
    private var txtPercent:TextView?=null

    /**
     * Maps the 0..100 slider position back into MIN..MAX and drops the last preview item; the
     * preview restarts only in onStopTrackingTouch.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, fromUser: Boolean) {

        basicGridEffectModel.heightCurrent = AppUtil.percentageToValueInRange(progressParam,basicGridEffectModel.MIN,basicGridEffectModel.MAX,false)
        txtPercent?.text = "$progressParam"
        removeItemEffectLast()
    }

    override fun onStartTrackingTouch(p0: SeekBar?) {
        mainEditorActivity.pausePreview()
    }

    override fun onStopTrackingTouch(p0: SeekBar?) {
        playPreview(this)
    }

    /**
     * The lines use the caller's paint, so they share the bars' color.
     */
    private fun drawLineGrid(canvas: Canvas,paint:Paint){
        canvas.drawLine(canvas.width/3f, 0f,canvas.width/3f, canvas.height.toFloat(), paint)
        canvas.drawLine(canvas.width-canvas.width/3f, 0f,canvas.width-canvas.width/3f, canvas.height.toFloat(), paint)

        canvas.drawLine(0f,  canvas.height/3f,canvas.width.toFloat(), canvas.height/3f, paint)
        canvas.drawLine(0f,  canvas.height-canvas.height/3f,canvas.width.toFloat(), canvas.height-canvas.height/3f, paint)
    }

    /**
     * The x and y factors are separate, so the aspect ratio is not kept.
     */
    private fun getResizedBitmap(bm: Bitmap, newHeight: Int, newWidth: Int): Bitmap {
        val width = bm.width
        val height = bm.height
        val matrix = Matrix()
        matrix.postScale(newWidth.toFloat() / width, newHeight.toFloat() / height)

        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false)
    }

    /**
     * Setting progress goes through onProgressChanged when the value changes, and that writes the
     * mapped height into the model before the preview replays.
     */
    override fun onReset() {
        super.onReset()
        seekBar?.progress = basicGridEffectModel.defaultHeight.toInt()
        playPreview(this)
    }


    /**
     * itemEffectData is assigned before init so init can restore the saved model. Only fresh
     * items, not reloaded from cache, replace the previous preview and play once the timeline
     * finishes adding. Timeline range edits write the start and end frames and notify the
     * controller.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects, managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?, onAddSuccess:()->Unit) {
        val newInstance=ItemGridEffect(mainEditorActivity,controllerVideoEffects)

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
