/*
 * Draws a body-scan effect on the current photo of each frame: it copies the photo's drawn bitmap
 * and its body-edge bitmap, partly clears or fades the edge copy, and draws it over the frame copy
 * before handing the result to updateBitmapDrawWithEffect. Colour and range settings live in a
 * ScanEffectModel2. That model is saved as Gson JSON in the item data and read back in init. Two
 * seek bars edit the model; releasing either one asks the photo controller to rebuild the edge
 * bitmap and then replays the preview.
 */
package g3.version2.effects.define.bodyeffects.body

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.bodyeffects.body.model.ScanEffectModel2
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemScanFrameBody2 : BaseBitmapTmpItemEffect, SeekBar.OnSeekBarChangeListener {
    constructor(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : super(
       mainEditorActivity,
       controllerEffects){

    }
    /**
     * Built once by getPaintRectF and reused every frame to clear bands of the edge-bitmap copy.
     */
    private val paintRectF: Paint = getPaintRectF()

    private var seekBarColor: SeekBar? = null
    private var seekBarRange: SeekBar? = null
    private var txtPercentRange: TextView? = null
    private var txtPercentColor: TextView? = null
    /**
     * Holds the current colour and range and their bounds; init replaces it when saved JSON
     * exists, and makeJsonObjectDataOfItem serialises it back.
     */
    private var scanEffectModel2: ScanEffectModel2 = ScanEffectModel2()
    /**
     * Set in init; every eased value in onDraw goes through it.
     */
    var easingInterpolator: EasingInterpolator? = null
    /**
     * Builds and registers a fresh instance rather than reusing this one; the new item gets the
     * given data before init, because init reads its saved JSON.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val item =
            ItemScanFrameBody2(
                mainEditorActivity,
                controllerVideoEffects
            )
        itemEffectData?.let { item.itemEffectData = it }
        item.init()
        // Only a fresh add, not a restore from cache, replaces the previous preview effect, takes
        // the preview key and plays the preview when the timeline has added it.
        if (!item.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            val managerEffects = mainEditorActivity.managerEffects
            managerEffects?.keyEffectPreview = item.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(item)
        // When the user moves the item's ends on the timeline, the new frame indices are written
        // into its data and the controller is told to update its frames.
        managerCustomViewItemInTimeLine.addItemEffect(
            item,
            { indexStart: Int, indexEnd: Int ->
                item.itemEffectData.startIndexFrame = indexStart
                item.itemEffectData.endIndexFrame = indexEnd
                controllerVideoEffects.updateIndexFrameForItem(item)
            }
        ) {
            if (!item.itemEffectData.isReloadFromCache) playPreview(item)
            onAddSuccess()
        }
    }

    /**
     * Must run before onCreateView, because the seek bar positions are taken from the model loaded
     * here.
     */
    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(g3.videoeditor.R.string.body_effects_body_scan_frame_2)
        easingInterpolator = EasingInterpolator(Ease.EASE_IN_OUT_EXPO)
        itemEffectData.isDraw = true
        itemEffectData.isNeedCutBody = true
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val item = itemEffectData.jsonObjectDataOfItem
            scanEffectModel2 = ManagerData.buildGson().fromJson(item, ScanEffectModel2::class.java)
        }
        onCreateView()
    }

    /**
     * The colour label always starts at "0", while the range bar is placed from the model, for
     * example at the percentage of rangerCurrent between minRange and maxRange.
     */
    fun onCreateView() {
        viewAdjust = View.inflate(
            mainEditorActivity,
            g3.videoeditor.R.layout.adjust_body_effect_scan_2,
            null
        )
        seekBarRange = viewAdjust?.findViewById(g3.videoeditor.R.id.seekBarRange)
        txtPercentRange = viewAdjust?.findViewById(g3.videoeditor.R.id.txtPercentRange)
        seekBarColor = viewAdjust?.findViewById(g3.videoeditor.R.id.seekBarColor)
        txtPercentColor = viewAdjust?.findViewById(g3.videoeditor.R.id.txtPercentColor)

        seekBarColor?.setOnSeekBarChangeListener(this)
        txtPercentColor?.text = "0"

        seekBarRange?.setOnSeekBarChangeListener(this)
        val percent = AppUtil.valueToPercentageInRange(
            scanEffectModel2.rangerCurrent,
            scanEffectModel2.minRange,
            scanEffectModel2.maxRange
        )
        seekBarRange?.progress = percent
        txtPercentRange?.text = "$percent"
    }

    /**
     * Counterpart of the JSON read in init, so a saved item comes back with the same colour and
     * range.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(scanEffectModel2)
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(
            resource, canvasDraw, canvasEffect, indexFrame, paint
        )
        // The paint is supplied by the caller, so it is reset before use and again at the end, so
        // the alpha set in the flicker phase does not leak out.
        paint.reset()
        paint.isAntiAlias = true
        paint.isAntiAlias = true
        paint.isDither = true
        val managerPhotos =
            mainEditorActivity.findViewById<CustomViewMain>(g3.videoeditor.R.id.customViewMain)?.managerPhotos
        val currentPhoto = managerPhotos?.controllerPhotos?.getItemPhotoByIndexFrame(indexFrame)
        currentPhoto?.apply {
            // This return leaves onDraw itself, since apply is inline, so a photo without a drawn
            // bitmap gets no effect on this frame.
            if (bitmapDrawCopy == null) return
            if (itemPhotoLast != currentPhoto) {
                itemPhotoLast = currentPhoto
            }
            BaseCalculatorAnimation.getValueByRangeFrame(indexFrame,
                itemEffectData.startIndexFrame,
                itemEffectData.endIndexFrame,
                1F,
                0.5f,
                easingInterpolator)
            val bitmapInputTmp: Bitmap
            val canvasInputTmp: Canvas
            // Drawing goes onto a mutable copy, so the photo's own drawn bitmap is left unchanged.
            bitmapInputTmp = bitmapDrawCopy!!.copy(bitmapDrawCopy!!.config, true)
            canvasInputTmp = Canvas(bitmapInputTmp)


            // The edge bitmap is also copied, because the phases clear parts of it and the stored
            // one must stay whole for later frames; bitmapEdgeBody and startPointEdgeBodyCrop must
            // be non-null here.
            val bEdgeBody = bitmapEdgeBody!!.copy(bitmapEdgeBody!!.config, true)
            val cEdgeBody = Canvas(bEdgeBody)
            val startIndex = itemEffectData.startIndexFrame
            val endIndex = itemEffectData.endIndexFrame
            // The effect runs in three equal phases: reveal, alpha flicker, hide
            var wShow = (endIndex - startIndex) / 3
            val pointStartShowTopToBottom = startIndex
            val pointStartShowBottomToTop = pointStartShowTopToBottom + wShow
            val pointEndShowTopToBottom = startIndex + (wShow * 2)
            val pointEndShowBottomToTop = endIndex
            // Used as the left and top pixel offsets where the edge bitmap is drawn onto the frame
            // copy.
            val ratioL: Float = startPointEdgeBodyCrop!!.x
            val ratioT: Float = startPointEdgeBodyCrop!!.y
            val rectEdgeBody = RectF()
            // Shared boundary frames go to the earlier branch, because when takes the first match,
            // and every frame not in the first two ranges falls to the else branch.
            when (indexFrame) {
                in pointStartShowTopToBottom..pointStartShowBottomToTop -> {
                    // The cleared band runs from top to the bottom and shrinks as top eases from 0
                    // to the height, so the edge shows from the top downwards.
                    val top =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            pointStartShowTopToBottom,
                            pointStartShowBottomToTop,
                            0F,
                            cEdgeBody.height.toFloat(),
                            easingInterpolator
                        )
                    rectEdgeBody.set(0f, top, cEdgeBody.width.toFloat(), cEdgeBody.height.toFloat())
                    // A transparent source with SRC_IN leaves zero alpha inside the rectangle, and
                    // the blur softens the band's edge.
                    cEdgeBody.drawRect(rectEdgeBody, paintRectF)
                    canvasInputTmp.drawBitmap(bEdgeBody, ratioL, ratioT, null)
                }
                in pointStartShowBottomToTop..pointEndShowTopToBottom -> {
                    // The path's x zig-zags between 255 and 0 several times, so the x of the point
                    // taken along it makes the edge blink on and off through this phase.
                    val alphaPoint =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            pointStartShowBottomToTop,
                            pointEndShowTopToBottom,
                            Path().apply {
                                moveTo(255F, 0F)
                                lineTo(0F, 0F)
                                lineTo(255F, 0F)
                                lineTo(0F, 0F)
                                lineTo(255F, 0F)
                                lineTo(0F, 0F)
                                lineTo(255F, 0F)
                                lineTo(0F, 0F)
                                close()
                            },
                            easingInterpolator
                        )
                    paint.reset()
                    // Only this phase draws with the caller's paint, and it uses that paint only
                    // for its alpha.
                    paint.alpha = alphaPoint.x.toInt()
                    canvasInputTmp.drawBitmap(bEdgeBody, ratioL, ratioT, paint)
                }
                else -> {
                    // The reverse of the first phase: top eases from the height back to 0, so the
                    // cleared band grows upward until the edge is hidden.
                    val top =
                        BaseCalculatorAnimation.getValueByRangeFrame(
                            indexFrame,
                            pointEndShowTopToBottom,
                            pointEndShowBottomToTop,
                            cEdgeBody.height.toFloat(),
                            0F,
                            easingInterpolator
                        )
                    val rect = RectF(0f, top, cEdgeBody.width.toFloat(), cEdgeBody.height.toFloat())
                    cEdgeBody.drawRect(rect, paintRectF)
                    canvasInputTmp.drawBitmap(bEdgeBody, ratioL, ratioT, null)
                }
            }
            // The composited copy, not the photo's bitmap, becomes this frame's output.
            updateBitmapDrawWithEffect(bitmapInputTmp)
            paint.reset()
        }
    }

    override fun onReset() {
        super.onReset()
        // Puts the range back to 4 and the colour back to colour1, and moves both seek bars and
        // labels to match.
        scanEffectModel2.rangerCurrent = 4f
        val percent = AppUtil.valueToPercentageInRange(
            scanEffectModel2.rangerCurrent,
            scanEffectModel2.minRange,
            scanEffectModel2.maxRange
        )
        seekBarRange?.progress = percent
        txtPercentRange?.text = "$percent"
        seekBarColor?.progress = 0
        txtPercentColor?.text = "0"
        scanEffectModel2.colorCurrent = scanEffectModel2.color1

        mainEditorActivity.findViewById<CustomViewMain>(g3.videoeditor.R.id.customViewMain)?.managerPhotos?.apply {
            // Rebuilds the edge bitmap with only the item data passed, not the model's colour or
            // range, then replays the preview once that is done.
            controllerPhotos?.makeBitmapEdgeBody(itemEffectData) {
                playPreview(this@ItemScanFrameBody2)
            }
        }
    }

    /**
     * Creates the eraser paint: transparent colour, SRC_IN transfer mode and a 15-pixel normal
     * blur, so cleared bands fade out instead of ending in a hard line.
     */
    fun getPaintRectF(): Paint {
        val paint = Paint()
        paint.apply {
            isAntiAlias = true
            maskFilter =
                BlurMaskFilter(
                    15f,
                    BlurMaskFilter.Blur.NORMAL
                )
            color = Color.TRANSPARENT
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        }
        return paint
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only user drags count, so setting progress from code in onCreateView or onReset does not
        // change the model.
        if (!fromUser) return

        if (seekBar == seekBarColor) {
            // While dragging, colorCurrent holds the raw progress; onStopTrackingTouch replaces it
            // with one of the four model colours.
            scanEffectModel2.colorCurrent = progress
            txtPercentColor?.text = progress.toString()
        } else if (seekBar == seekBarRange) {
            // Turns the bar percentage into a value between minRange and maxRange; the edge bitmap
            // is rebuilt only when the drag ends.
            scanEffectModel2.rangerCurrent =
                AppUtil.percentageToValueInRange(
                    progress,
                    scanEffectModel2.minRange,
                    scanEffectModel2.maxRange,
                    true
                )
            txtPercentRange?.text = progress.toString()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if (seekBar == seekBarColor) {
            val color = seekBarColor?.progress ?: 0
            // Quarters of the bar choose a colour, for example progress 60 falls in 50..74 and
            // picks color3, and any value of 75 or more picks color4.
            scanEffectModel2.colorCurrent = when (color) {
                in 0..24 -> {
                    scanEffectModel2.color1
                }
                in 25..49 -> {
                    scanEffectModel2.color2
                }
                in 50..74 -> {
                    scanEffectModel2.color3
                }
                else -> {
                    scanEffectModel2.color4
                }
            }

            mainEditorActivity.findViewById<CustomViewMain>(g3.videoeditor.R.id.customViewMain)?.managerPhotos?.apply {
                // The edge bitmap is rebuilt with the chosen colour and current range, and the
                // preview replays only after the rebuild finishes.
                controllerPhotos?.makeBitmapEdgeBody(itemEffectData, scanEffectModel2.colorCurrent, scanEffectModel2.rangerCurrent) {
                    playPreview(this@ItemScanFrameBody2)
                }
            }
        } else if (seekBar == seekBarRange) {
            // The range value is passed as is, as in the colour path, when the edge bitmap is rebuilt.
            val ranger = scanEffectModel2.rangerCurrent
            // Uses the colour already in the model, so a range change keeps the last chosen
            // colour.
            mainEditorActivity.findViewById<CustomViewMain>(g3.videoeditor.R.id.customViewMain)?.managerPhotos?.apply {
                controllerPhotos?.makeBitmapEdgeBody(itemEffectData,  scanEffectModel2.colorCurrent, ranger.toFloat()) {
                    playPreview(this@ItemScanFrameBody2)
                }
            }
        }
    }

    /**
     * Set in onDraw to the photo found for the frame being drawn.
     */
    var itemPhotoLast: ItemPhoto? = null
}
