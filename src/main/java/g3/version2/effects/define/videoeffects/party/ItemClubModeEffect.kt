/*
 * Draws a party club-mode effect: on every frame inside the item's frame range, it layers a
 * left-to-right mirrored copy of the frame with one tint and an unmirrored copy with another over
 * the output canvas. The alpha of each layer comes from the frame's place in a repeating cycle.
 * The item is created through newItem, which builds a fresh instance and runs init to restore
 * saved settings and bind the speed and filter seek bars. It then registers the instance with the
 * effect controller and the timeline. The seek bars write the speed and filter values into a model
 * object, onDraw reads it, and makeJsonObjectDataOfItem serializes it. Two offscreen bitmaps sized
 * to the draw canvas are reused across frames and rebuilt when that size changes.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.party.model.PartyClubModeEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

/**
 * Acts as its own listener for both seek bars and tells them apart by reference in
 * onProgressChanged.
 */
class ItemClubModeEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    /**
     * Replaced in init by the object parsed from saved JSON, when there is any.
     */
    private var partyClubModeEffectModel = PartyClubModeEffectModel()
    private var mCanvasBlue: Canvas? = null
    private var mCanvasPink: Canvas? = null
    /**
     * Offscreen layers, one per tint, made by initBitmapAndCanvas; each canvas draws into the
     * bitmap of the same color.
     */
    private var mBitmapBlue: Bitmap? = null
    private var mBitmapPink: Bitmap? = null
    /**
     * Rebuilt on each drawn frame: the frame indices from start to end inclusive, and their cycle
     * steps from splitArray.
     */
    private val mArrFrame = ArrayList<Int>()
    private val mArrFinalHasEffect = ArrayList<ObjEffect>()
    /**
     * Size the offscreen bitmaps were last made for; 0 by 0 means none have been made yet.
     */
    private var mHeightCanvas = 0
    private var mWidthCanvas = 0

    private var seekBarSpeed: SeekBar? = null
    private var seekBarFilter: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    private var txtPercentFilter: TextView? = null
    /**
     * Set to linear in init and passed to every alpha calculation in onDraw.
     */
    var easingInterpolator: EasingInterpolator? = null

    override fun newItem(
        mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // Works on a new instance, not on this one; saved data, when given, replaces the default
        // before init so that init can read its stored JSON.
        val itemClubModeEffect = ItemClubModeEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemClubModeEffect.itemEffectData = itemEffectData
        }
        itemClubModeEffect.init()
        // Only for a freshly added effect, not one reloaded from cache: the previous last effect
        // is removed and this one's key becomes the preview key.
        if (!itemClubModeEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                itemClubModeEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemClubModeEffect)
        // The first lambda keeps the item's frame range in step with the timeline view and tells
        // the controller. The second runs once adding completes and previews only fresh items.
        managerCustomViewItemInTimeLine.addItemEffect(itemClubModeEffect, { event, index ->
            itemClubModeEffect.itemEffectData.startIndexFrame = event
            itemClubModeEffect.itemEffectData.endIndexFrame = index
            controllerVideoEffects.updateIndexFrameForItem(itemClubModeEffect)
        }) {
            if (!itemClubModeEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemClubModeEffect)
            }
            onAddSuccess()
        }

    }

    override fun init() {
        val title: String = mainEditorActivity.getString(R.string.party_club_mode)
        itemEffectData.title = title
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        // An empty string means nothing was saved, so the model keeps its defaults.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val jsonObjectDataOfItem = itemEffectData.jsonObjectDataOfItem
            partyClubModeEffectModel = ManagerData.buildGson()
                .fromJson(jsonObjectDataOfItem, PartyClubModeEffectModel::class.java)
        }
        viewAdjust = View.inflate(
            mainEditorActivity,
            R.layout.adjust_party_adjust_speed_filter,
            null
        )
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        // The seek bars show percentages, so stored values are mapped to a percentage of their
        // min-to-max range before display.
        val valueToPercentageInRange = AppUtil.valueToPercentageInRange(
            partyClubModeEffectModel.speedCurrent,
            partyClubModeEffectModel.minSpeed,
            partyClubModeEffectModel.maxSpeed
        )
        seekBarSpeed?.progress = valueToPercentageInRange
        txtPercentSpeed?.text = valueToPercentageInRange.toString()
        seekBarFilter = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercentFilter = viewAdjust?.findViewById(R.id.txtPercentFilter)
        seekBarFilter?.setOnSeekBarChangeListener(this)
        val valueToPercentageInRange1 = AppUtil.valueToPercentageInRange(
            partyClubModeEffectModel.filterCurrent,
            partyClubModeEffectModel.minFilter,
            partyClubModeEffectModel.maxFilter
        )
        seekBarFilter?.progress = valueToPercentageInRange1
        txtPercentFilter?.text = valueToPercentageInRange1.toString()
    }

    override fun onReset() {
        super.onReset()
        // Setting progress from code calls onProgressChanged with fromUser false, which that
        // listener ignores, so the model keeps the defaults set here.
        partyClubModeEffectModel.speedCurrent = partyClubModeEffectModel.defaultSpeed
        val valueToPercentageInRange = AppUtil.valueToPercentageInRange(
            partyClubModeEffectModel.speedCurrent,
            partyClubModeEffectModel.minSpeed,
            partyClubModeEffectModel.maxSpeed
        )
        seekBarSpeed?.progress = valueToPercentageInRange
        txtPercentSpeed?.text = valueToPercentageInRange.toString()
        partyClubModeEffectModel.filterCurrent = partyClubModeEffectModel.defaultFilter

        val valueToPercentageInRange1 = AppUtil.valueToPercentageInRange(
            partyClubModeEffectModel.filterCurrent,
            partyClubModeEffectModel.minFilter,
            partyClubModeEffectModel.maxFilter
        )
        seekBarFilter?.progress = valueToPercentageInRange1
        txtPercentFilter?.text = valueToPercentageInRange1.toString()
        playPreview(this)
    }

    /**
     * Counterpart of the JSON parsing in init; the same model class goes both ways through Gson.
     */
    override fun makeJsonObjectDataOfItem(): String = ManagerData.buildGson().toJson(partyClubModeEffectModel)

    override fun onDraw(
        resource: Bitmap, canvasDraw: Canvas,
        canvasEffect: Canvas, indexFrame: Int, paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        paint.reset()
        try {
            // Frames outside the item's inclusive range get nothing beyond what super.onDraw drew.
            if (indexFrame > itemEffectData.endIndexFrame || itemEffectData.startIndexFrame > indexFrame) {
                return
            }



            // Allocates the layers on first use and again whenever the draw canvas changes size,
            // so the layers always match the output size.
            if (mWidthCanvas == 0 && mHeightCanvas == 0) {
                initBitmapAndCanvas(canvasDraw.width, canvasDraw.height)
            }
            if (mWidthCanvas != canvasDraw.width || mHeightCanvas != canvasDraw.height) {
                initBitmapAndCanvas(canvasDraw.width, canvasDraw.height)
            }
            // The layers are reused, so they are cleared each frame to drop the previous frame's
            // pixels.
            mCanvasBlue?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            mCanvasPink?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            // Cycle length in frames: the speed setting plus the model's defaultMinSpeed,
            // truncated. For example, speed 2.5 and defaultMinSpeed 3 give 5.
            val sizeShow = (partyClubModeEffectModel.speedCurrent + partyClubModeEffectModel.defaultMinSpeed).toInt()
            // Used as the alpha channel of both tint colors in Color.argb.
            val filter = partyClubModeEffectModel.filterCurrent.toInt()
            mArrFrame.clear()
            // Every frame of the range gets an entry, so the search below finds the current frame
            // whenever it passed the range check.
            for (i in itemEffectData.startIndexFrame..itemEffectData.endIndexFrame)
                mArrFrame.add(i)
            mArrFinalHasEffect.clear()
            mArrFinalHasEffect.addAll(splitArray(mArrFrame, sizeShow))
            for (i in 0 until mArrFinalHasEffect.size) {
                if(indexFrame==mArrFinalHasEffect[i].position){
                    val colorFilter = Color.argb(filter, Color.red(colorBlue), Color.green(colorBlue), Color.blue(colorBlue))
                    val mPaintCanvasBlue = Paint()
                    val pathBlue = Path()
                    // The blue path runs from 255 to 0 and the pink path from 0 to 255. Each
                    // layer's alpha is the x of the point getValue returns for the current step
                    // out of sizeShow on its path.
                    pathBlue.moveTo(255f, 255f)
                    pathBlue.lineTo(0f, 0f)
                    pathBlue.close()
                    mPaintCanvasBlue.alpha = BaseCalculatorAnimation.getValue(mArrFinalHasEffect[i].step, 0, sizeShow, pathBlue, easingInterpolator).x.toInt()
                    // Mirrors the source left to right about its center; the blue layer uses this
                    // copy, while the pink layer uses the source as it is.
                    val bitmapFlip = flip( resource,-1f, 1f, (resource.width/2f), (resource.height/2f))
                    mCanvasBlue?.drawBitmap(bitmapFlip, 0f, 0f, mPaintCanvasBlue)
                    // Tints the layer after the frame is drawn into it, with strength set by the
                    // filter alpha.
                    mCanvasBlue?.drawColor(colorFilter,PorterDuff.Mode.OVERLAY)

                    val colorFilterPink = Color.argb(filter, Color.red(colorPink), Color.green(colorPink), Color.blue(colorPink))
                    val mPaintCanvasPink = Paint()
                    val pathPink = Path()
                    pathPink.moveTo(0f, 0f)
                    pathPink.lineTo(255f, 255f)
                    pathPink.close()
                    mPaintCanvasPink.alpha = BaseCalculatorAnimation.getValue(mArrFinalHasEffect[i].step, 0, sizeShow, pathPink, easingInterpolator).x.toInt()
                    mCanvasPink?.drawBitmap(resource, 0f, 0f, mPaintCanvasPink)
                    mCanvasPink?.drawColor(colorFilterPink,PorterDuff.Mode.OVERLAY)

                    // The layers go onto the output with the same paints, so each layer's alpha is
                    // applied once when drawing into it and again here.
                    mBitmapBlue?.let {
                        canvasDraw.drawBitmap(it, 0f, 0f, mPaintCanvasBlue)
                    }
                    mBitmapPink?.let {
                        canvasDraw.drawBitmap(it, 0f, 0f, mPaintCanvasPink)
                    }
                    // Positions are unique frame indices, so the first match is the only one.
                    break
                }
            }

        } catch (e: Exception) {
            // A failure while drawing is logged, and the output keeps whatever was drawn before
            // it.
            Log.e("ItemClubModeEffect", "onDraw failed", e)
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only user drags change the model; the label shows the raw percentage, while the model
        // stores the mapped value.
        if (fromUser) {
            if (seekBar === seekBarSpeed) {
                partyClubModeEffectModel.speedCurrent =
                    AppUtil.percentageToValueInRange(
                        progress, partyClubModeEffectModel.minSpeed,
                        partyClubModeEffectModel.maxSpeed, true
                    )
                txtPercentSpeed?.text = progress.toString()
            } else if (seekBar === seekBarFilter) {
                partyClubModeEffectModel.filterCurrent =
                    AppUtil.percentageToValueInRange(
                        progress, partyClubModeEffectModel.minFilter,
                        partyClubModeEffectModel.maxFilter, true
                    )
                txtPercentFilter?.text = progress.toString()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // The preview replays once the user lets go, not on every progress step.
        playPreview(this)
    }

    /**
     * position is a frame index; step is that frame's place in its cycle, counted from 0.
     */
    class ObjEffect(var position: Int, var step: Int)

    private fun flip(source: Bitmap, x: Float, y: Float, cx: Float, cy: Float): Bitmap {
        val matrix = Matrix()
        matrix.postScale(x, y, cx, cy)
        /**
         * Builds a transformed copy with filtering on; onDraw calls this once per drawn frame.
         */
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    private fun initBitmapAndCanvas(nWidth: Int, nHeight: Int) {
        // Records the size first, so onDraw's size check stops reallocating until the canvas size
        // changes again.
        mWidthCanvas = nWidth
        mHeightCanvas = nHeight
        //Blue
        mBitmapBlue = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888)
        mCanvasBlue = Canvas(mBitmapBlue!!)
        //Pink
        mBitmapPink = Bitmap.createBitmap(mWidthCanvas, mHeightCanvas, Bitmap.Config.ARGB_8888)
        mCanvasPink = Canvas(mBitmapPink!!)
    }

    /**
     * Both branches do the same work, so steps count from 0 up to sizeShow minus 1 and then wrap.
     * For sizeShow 3 and frames 10 to 16, the steps are 0,1,2,0,1,2,0. When sizeShow is zero or
     * negative, i never equals it, so steps count up without wrapping.
     */
    private fun splitArray(arr: ArrayList<Int>, sizeShow: Int): ArrayList<ObjEffect> {
        val list = ArrayList<ObjEffect>()
        var i = 0
        var start = true
        for (item in arr.indices) {
            if (i <= sizeShow&&start) {
                val value = arr[item]
                list.add(ObjEffect(value,i))
                i += 1
                if (i == sizeShow) {
                    i = 0
                    start=false
                }
            } else {
                val value = arr[item]
                list.add(ObjEffect(value,i))
                i += 1
                if (i == sizeShow){
                    i = 0
                    start=true
                }
            }
        }
        return list
    }

    /**
     * Base colors of the two layers; onDraw keeps their RGB and replaces the alpha with the filter
     * value.
     */
    val colorBlue = Color.parseColor("#5fa4e5")
    val colorPink = Color.parseColor("#e8a3f3")
}
