/*
 * Draws a repeating body effect on each drawn frame. The timeline is split into cycles whose
 * length comes from the speed setting. In each cycle an edge image of the body first wipes in from
 * the bottom, then two faded copies slide outward to the left and right behind a cut-out of the
 * body. Settings live in ScatteringFrameEffectModel2, which init reads from the item's saved JSON
 * and makeJsonObjectDataOfItem writes back. The sliders edit that model, and color and range
 * changes ask the photo controller to rebuild the edge bitmap and then replay the preview. Scaled
 * mask bitmaps are cached across frames and dropped by resetBitmapAndCanvas whenever the photo or
 * the edge changes.
 */
package g3.version2.effects.define.bodyeffects.body

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.ManagerEffects
import g3.version2.effects.define.bodyeffects.body.model.ScatteringFrameEffectModel2
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

/**
 * Acts both as the effect and as the listener for its own three sliders, so every slider callback
 * edits this instance's model.
 */
class ItemScatteringFrameBodyEffect2(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {
    var easingInterpolator: EasingInterpolator? = null
    /**
     * Holds the default settings until init replaces it with the deserialized saved settings, if
     * there are any.
     */
    private var scatteringFrameEffectModel2: ScatteringFrameEffectModel2 = ScatteringFrameEffectModel2()
    /**
     * Built once because its blur filter and transparent SRC_IN mode never change between frames.
     */
    private val paintRectF: Paint = getPaintRectF()
    private var seekBarSpeed: SeekBar? = null
    private var seekBarRange: SeekBar? = null
    private var seekBarColor: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    private var txtPercentRange: TextView? = null
    private var txtPercentColor: TextView? = null
    /**
     * The body mask of the current photo, scaled to the output size; cached so it is scaled only
     * once per photo.
     */
    private var bitmapBodyMaskScale: Bitmap? = null
    /**
     * Full-size ARGB_8888 cut-out of the body, made from the scaled mask and the photo; drawn on
     * top of the sliding copies so the body stays in front.
     */
    private var bitmapBodyMaskFull: Bitmap? = null
    private var canvasBitmapBodyMaskFull: Canvas? = null
    /**
     * The photo whose masks are cached; when onDraw meets a different photo, the caches are
     * cleared.
     */
    var itemPhotoLast: ItemPhoto? = null

    /**
     * Its alpha is rewritten on every frame of the sliding phase before it is used.
     */
    val paintAlpha = Paint()
    private val matrixScale = Matrix()
    private val matrixTranslate = Matrix()

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // A new instance is built so each timeline item owns its own model, sliders and caches.
        val effect = ItemScatteringFrameBodyEffect2(
            mainEditorActivity,
            controllerVideoEffects
        )
        // Saved data must be attached before init, because init reads the model JSON from it.
        if (itemEffectData != null) {
            effect.itemEffectData = itemEffectData
        }
        effect.init()
        // Only a freshly added effect replaces the previous one and becomes the preview key; an
        // effect restored from cache keeps the existing state.
        if (!effect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            val managerEffects: ManagerEffects? =
                mainEditorActivity.managerEffects
            managerEffects?.keyEffectPreview = effect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(effect)
        managerCustomViewItemInTimeLine.addItemEffect(effect,
            { left, right ->
                effect.itemEffectData.startIndexFrame = left
                effect.itemEffectData.endIndexFrame = right
                controllerVideoEffects.updateIndexFrameForItem(effect)
            },
            {
                // Runs once the item has been added: a new effect plays its preview, while a
                // reloaded one only reports success.
                if (!effect.itemEffectData.isReloadFromCache) {
                    playPreview(effect)
                }
                onAddSuccess()
            }
        )
    }

    override fun init() {
        tag = "ItemScatteringFrameBodyEffect"
        itemEffectData.title =
            mainEditorActivity.getString(R.string.body_effects_body_scattering_frame_2)
        easingInterpolator = (EasingInterpolator(Ease.QUAD_IN_OUT))
        itemEffectData.isDraw = true
        // An empty JSON string keeps the defaults; otherwise the whole model is replaced by the
        // saved one.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val json = itemEffectData.jsonObjectDataOfItem
            scatteringFrameEffectModel2 = ManagerData.buildGson().fromJson(
                json,
                ScatteringFrameEffectModel2::class.java
            )
        }
        // Must come after the model is loaded, because the slider positions are read from it.
        onCreateView()
    }

    fun onCreateView() {
        viewAdjust = View.inflate(
            mainEditorActivity,
            R.layout.adjust_body_effect_scattering_frame_2,
            null
        )
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarRange = viewAdjust?.findViewById(R.id.seekBarRange)
        txtPercentRange = viewAdjust?.findViewById(R.id.txtPercentRange)
        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)
        txtPercentColor = viewAdjust?.findViewById(R.id.txtPercentColor)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        // Turns the stored speed into a 0–100 slider position within the model's min..max range.
        val valueToPercentageInRange: Int = AppUtil.valueToPercentageInRange(
            scatteringFrameEffectModel2.speedCurrent,
            scatteringFrameEffectModel2.min,
            scatteringFrameEffectModel2.max
        )
        seekBarSpeed?.setProgress(valueToPercentageInRange)
        txtPercentSpeed?.text = valueToPercentageInRange.toString()
        seekBarColor?.setOnSeekBarChangeListener(this)
        // The color label starts at "0" whatever color is stored, matching the slider's starting
        // position.
        txtPercentColor?.text = "0"
        seekBarRange?.setOnSeekBarChangeListener(this)
        val percentageRanger: Int = AppUtil.valueToPercentageInRange(
            scatteringFrameEffectModel2.rangerCurrent,
            scatteringFrameEffectModel2.minRange,
            scatteringFrameEffectModel2.maxRange
        )
        seekBarRange?.setProgress(percentageRanger)
        txtPercentRange?.text = percentageRanger.toString()
    }

    override fun makeJsonObjectDataOfItem(): String {
        // Serializes the whole model, which init reads back with the same Gson setup.
        return ManagerData.buildGson().toJson(scatteringFrameEffectModel2)
    }

    override fun onDraw(
        bitmapDraw: Bitmap,
        canvasDraw: Canvas,
        oldCanvas: Canvas,
        geCurrentIndexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(bitmapDraw, canvasDraw, oldCanvas, geCurrentIndexFrame, paint)
        // Cycle length in frames: a higher speed gives a shorter cycle. For example, max 10, speed
        // 6 and a minimum of 2 give 6 frames. The value must be positive, because it is used as a
        // divisor next.
        val framePerNumber =
            (scatteringFrameEffectModel2.max - scatteringFrameEffectModel2.speedCurrent + scatteringFrameEffectModel2.defaultMinSpeed).toInt()
        // Number of whole cycles since the effect's start. With start 0, frame 14 and a length of
        // 6, this gives 2, so the current cycle covers frames 12 to 18.
        val numberItem: Int = (geCurrentIndexFrame - itemEffectData.startIndexFrame) / framePerNumber
        val indexFrameTemp = itemEffectData.startIndexFrame + numberItem * framePerNumber
        val indexFrameEnd = indexFrameTemp + framePerNumber
        // The position within the current cycle, eased from 0 up to the cycle length; both phases
        // below depend on it.
        val number = BaseCalculatorAnimation.getValueByRangeFrame(
            geCurrentIndexFrame,
            indexFrameTemp,
            indexFrameEnd,
            0f,
            (indexFrameEnd - indexFrameTemp).toFloat(),
            easingInterpolator
        )
            .toInt()
        Log.d("jdoe", "number = $number")

        paint.reset()
        paint.isAntiAlias = true
        paint.isAntiAlias = true
        paint.isDither = true
        val managerPhotos =
            mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos
        if (managerPhotos != null) {
            val controllerPhotos = managerPhotos.controllerPhotos
            if (controllerPhotos != null) {
                val itemPhotoByCurrentIndexFrame =
                    controllerPhotos.getItemPhotoByIndexFrame(geCurrentIndexFrame)
                // Nothing is drawn until the photo for this frame has its drawable copy and its
                // body mask.
                if (itemPhotoByCurrentIndexFrame == null) return
                if (itemPhotoByCurrentIndexFrame.bitmapDrawCopy == null) return
                if (itemPhotoByCurrentIndexFrame.maskBody == null) return

                // The cached masks belong to one photo, so a new photo forces them to be rebuilt
                // at the next steps.
                if (itemPhotoLast != itemPhotoByCurrentIndexFrame) {
                    itemPhotoLast = itemPhotoByCurrentIndexFrame
                    resetBitmapAndCanvas()
                }

                // Draws into a mutable copy, so the photo's own bitmapDrawCopy stays unchanged and
                // can be reused as the source.
                val bitmap = itemPhotoByCurrentIndexFrame.bitmapDrawCopy!!.copy(itemPhotoByCurrentIndexFrame.bitmapDrawCopy!!.getConfig(),true)
                val canvas = Canvas(bitmap)
                // The edge is copied because the wipe below clears part of it, and the original
                // must stay whole for the later phase.
                val edgeBody = itemPhotoByCurrentIndexFrame.bitmapEdgeBody!!.copy(itemPhotoByCurrentIndexFrame.bitmapEdgeBody!!.getConfig(),true)
                val canvasFilterColor = Canvas(edgeBody)
                val w = itemPhotoByCurrentIndexFrame.bitmapEdgeBody!!.width
                // Where the edge bitmap sits on the photo; both phases place or slide the edge
                // from this point.
                val x1 = itemPhotoByCurrentIndexFrame.startPointEdgeBodyCrop!!.x
                val y1 = itemPhotoByCurrentIndexFrame.startPointEdgeBodyCrop!!.y

                // Scales the mask only when the cache is empty, that is, after a reset or on the
                // first frame.
                var maskScale = if (bitmapBodyMaskScale == null) {
                    Bitmap.createScaledBitmap(itemPhotoByCurrentIndexFrame.maskBody!!, bitmapDraw.getWidth(), bitmapDraw.getHeight(), true)
                } else {
                    bitmapBodyMaskScale
                }
                bitmapBodyMaskScale = maskScale

                bitmapBodyMaskFull = if (bitmapBodyMaskFull == null) {
                    Bitmap.createBitmap(bitmapDraw.getWidth(), bitmapDraw.getHeight(), Bitmap.Config.ARGB_8888)
                } else {
                    bitmapBodyMaskFull
                }

                // The canvas is rebuilt only together with a new full-mask bitmap, so it always
                // draws into the current one.
                canvasBitmapBodyMaskFull = if (canvasBitmapBodyMaskFull == null) {
                    if (bitmapBodyMaskFull != null) Canvas(bitmapBodyMaskFull!!) else null
                } else {
                    canvasBitmapBodyMaskFull
                }

                // A fresh paint is made each frame, because its transfer mode is switched to
                // SRC_IN after the first draw.
                val paintXor1 = getPaintXor1()
                if(canvasBitmapBodyMaskFull != null){
                    canvasBitmapBodyMaskFull!!.drawBitmap(
                        bitmapBodyMaskScale!!, 0f, 0f, paintXor1
                    )
                }
                // With SRC_IN, the photo keeps only the pixels where the mask is opaque, which
                // leaves the body cut-out.
                paintXor1.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                if(canvasBitmapBodyMaskFull != null){
                    canvasBitmapBodyMaskFull!!.drawBitmap(
                        itemPhotoByCurrentIndexFrame.bitmapDrawCopy!!,
                        0f,
                        0f,
                        paintXor1
                    )
                }
                // The first 30% of each cycle is the wipe phase. For a 20-frame cycle, numbers 0
                // to 6 wipe and 7 to 20 slide.
                val heightBlurActive = (framePerNumber * 0.3f).toInt()
                if (number <= heightBlurActive) {
                    // The cleared height shrinks from the full edge height to 0 across the wipe
                    // phase, so the edge appears from the bottom up.
                    val translateYBlur = BaseCalculatorAnimation.getValueByRangeFrame(
                        number,
                        0,
                        heightBlurActive,
                        canvasFilterColor.height.toFloat(),
                        0f,
                        easingInterpolator
                    )
                    // The paint is transparent with SRC_IN, so this rect clears the top band of
                    // the edge copy, and the blur softens its lower border.
                    canvasFilterColor.drawRect(
                        RectF(
                            0f,
                            0f,
                            canvasFilterColor.width + 0f,
                            translateYBlur
                        ), paintRectF
                    )
                    canvas.drawBitmap(edgeBody, x1.toFloat(), y1.toFloat(),null)
                    Log.d("jdoe", "translate = $translateYBlur")
                } else {
                    // Over the sliding phase, the copies fade in from alpha 100 to fully opaque
                    // 255.
                    val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                        number,
                        heightBlurActive,
                        framePerNumber,
                        100F,
                        255F,
                        easingInterpolator
                    )
                    // The left copy slides from its place to a third of the edge width beyond the
                    // left border.
                    val x1L = BaseCalculatorAnimation.getValueByRangeFrame(
                        number,
                        heightBlurActive,
                        framePerNumber,
                        x1.toFloat(),
                        0F - w.toFloat()/3,
                        easingInterpolator
                    )
                    // The right copy slides until three quarters of the edge width still lie
                    // inside the right border.
                    val x1R = BaseCalculatorAnimation.getValueByRangeFrame(
                        number,
                        heightBlurActive,
                        framePerNumber,
                        x1.toFloat(),
                        0F + (bitmapDraw.getWidth() - w*0.75f),
                        easingInterpolator
                    )
                    paintAlpha.alpha = alpha.toInt()
                    matrixTranslate.setTranslate(x1L,y1.toFloat())
                    canvas.drawBitmap(itemPhotoByCurrentIndexFrame.bitmapEdgeBody!!,matrixTranslate,paintAlpha)
                    matrixTranslate.setTranslate(x1R,y1.toFloat())
                    canvas.drawBitmap(itemPhotoByCurrentIndexFrame.bitmapEdgeBody!!,matrixTranslate,paintAlpha)
                    // The body cut-out is drawn after the sliding copies, so they pass behind the
                    // body.
                    canvas.drawBitmap(bitmapBodyMaskFull!!,0f,0f,null)
                    // The edge is drawn last at its own place, so it stays fixed on top while the
                    // copies move.
                    canvas.drawBitmap(itemPhotoByCurrentIndexFrame.bitmapEdgeBody!!,x1.toFloat(),y1.toFloat(),null)
                }
                // Hands the finished frame back to the photo, which draws it in place of its
                // normal bitmap.
                itemPhotoByCurrentIndexFrame.updateBitmapDrawWithEffect(bitmap)
                paint.reset()
            }


        }
    }

    private fun drawEffect(canvasInputTmp: Canvas, paint: Paint) {
        paint.color = Color.RED
        canvasInputTmp.drawRect(10f, 10f, 100f, 100f, paint)
    }

    /**
     * Puts range and color back to their defaults, then rebuilds the edge with the controller's
     * default arguments before clearing the caches and replaying.
     */
    override fun onReset() {
        super.onReset()
        scatteringFrameEffectModel2.rangerCurrent = 4f
        val percentageRanger: Int = AppUtil.valueToPercentageInRange(
            scatteringFrameEffectModel2.rangerCurrent,
            scatteringFrameEffectModel2.minRange,
            scatteringFrameEffectModel2.maxRange
        )
        seekBarRange?.progress = percentageRanger
        txtPercentRange?.text = percentageRanger.toString()
        seekBarColor?.progress = 0
        // The default color is taken from a fresh model, so it always matches the model's own
        // initial value.
        scatteringFrameEffectModel2.colorCurrent = ScatteringFrameEffectModel2().colorCurrent
        txtPercentColor?.text = "0"

        val managerPhotos =
            mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos
        if (managerPhotos != null) {
            val controllerPhotos = managerPhotos.controllerPhotos
            if (controllerPhotos != null) {
                controllerPhotos.makeBitmapEdgeBody(itemEffectData) {
                    resetBitmapAndCanvas()
                    playPreview(this)
                }
            }
        }
    }

    private fun getPaintXor1(): Paint {
        // Filtering and dither smooth the scaled mask when it is drawn at full size.
        val paint = Paint()
        paint.setAntiAlias(true)
        paint.setFilterBitmap(true)
        paint.setDither(true)
        return paint
    }

    fun getPaintRectF(): Paint {
        val paint = Paint()
        paint.isAntiAlias = true
        // The blur radius of 15 feathers the edge of the wipe band.
        val blurMaskFilter = BlurMaskFilter(15f, BlurMaskFilter.Blur.NORMAL)
        paint.maskFilter = blurMaskFilter
        paint.color = 0
        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
        return paint
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Changes made in code, such as setProgress in onCreateView or onReset, are ignored here.
        if (fromUser) {
            if (seekBar === seekBarSpeed) {
                scatteringFrameEffectModel2.speedCurrent = AppUtil.percentageToValueInRange(
                    progress,
                    scatteringFrameEffectModel2.min,
                    scatteringFrameEffectModel2.max,
                    true
                )
                txtPercentSpeed?.text = progress.toString()
                // Speed only changes the cycle length, so clearing the caches and replaying is
                // enough, and the edge needs no rebuild.
                resetBitmapAndCanvas()
                playPreview(this)
            } else if (seekBar === seekBarRange) {
                // Range and color update only the model and the label while dragging; the costly
                // edge rebuild waits for onStopTrackingTouch.
                scatteringFrameEffectModel2.rangerCurrent = AppUtil.percentageToValueInRange(
                    progress,
                    scatteringFrameEffectModel2.minRange,
                    scatteringFrameEffectModel2.maxRange,
                    true
                )
                txtPercentRange?.text = progress.toString()
            } else if (seekBar === seekBarColor) {
                // While dragging, the raw slider position is stored as the color; on release it is
                // replaced by one of the presets.
                scatteringFrameEffectModel2.colorCurrent = progress
                txtPercentColor?.text = progress.toString()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if (seekBar === seekBarColor) {
            // A missing slider counts as position 0, which selects color1.
            val color = seekBarColor?.progress ?: 0
            // Map the slider position to one of the four preset colors
            var iColor = if (color >= 0 && color < 25) {
                scatteringFrameEffectModel2.color1
            } else if (25 <= color && color < 50) {
                scatteringFrameEffectModel2.color2
            } else if (50 <= color && color < 75) {
                scatteringFrameEffectModel2.color3
            } else {
                scatteringFrameEffectModel2.color4
            }
            // For example, a release at 60 selects color3, and anything from 75 to 100 selects
            // color4.
            scatteringFrameEffectModel2.colorCurrent = iColor
            val managerPhotos =
                mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos
            if (managerPhotos != null) {
                val controllerPhotos = managerPhotos.controllerPhotos
                if (controllerPhotos != null) {
                    // The edge is rebuilt with the new color and the current range, and the caches
                    // are cleared only once the rebuild has finished.
                    controllerPhotos.makeBitmapEdgeBody(
                        itemEffectData,
                        iColor,
                        scatteringFrameEffectModel2.rangerCurrent) {
                        resetBitmapAndCanvas()
                        playPreview(this)
                    }
                }
            }
        } else if (seekBar === seekBarRange) {
            // The range is passed as is, as in the colour path.
            val ranger = scatteringFrameEffectModel2.rangerCurrent
            val managerPhotos =
                mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos
            if (managerPhotos != null) {
                val controllerPhotos = managerPhotos.controllerPhotos
                if (controllerPhotos != null) {
                    controllerPhotos.makeBitmapEdgeBody(
                        itemEffectData,
                        scatteringFrameEffectModel2.colorCurrent,
                        ranger.toFloat()
                    ){
                        resetBitmapAndCanvas()
                        playPreview(this)
                    }

                }
            }
        }
    }


    private fun resetBitmapAndCanvas() {
        // Setting these to null makes the next onDraw rebuild the scaled mask, the full mask and
        // its canvas from the current photo.
        bitmapBodyMaskScale = null
        bitmapBodyMaskFull = null
        canvasBitmapBodyMaskFull = null
    }
}
