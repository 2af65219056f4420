/*
 * Implements a body effect in which the photo's edge bitmap first appears from the top and then
 * splits into two translucent copies that slide apart while the body is drawn over them. newItem
 * builds and registers a fresh instance. init loads any saved model from JSON and builds the
 * adjustment panel, whose seek bars write speed, range and colour into the model that
 * makeJsonObjectDataOfItem serialises. Colour and range changes make the photo controller rebuild
 * the edge bitmap. Those callbacks, speed changes and a change of photo in onDraw all drop the
 * cached mask bitmaps, so the next onDraw recreates them. onDraw draws on copies and hands the
 * result to the photo through updateBitmapDrawWithEffect.
 */
package g3.version2.effects.define.bodyeffects.body

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.bodyeffects.body.model.ScatteringFrameEffectModel1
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

class ItemScatteringFrameBodyEffect1(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) :
    BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    private var seekBarRange: SeekBar? = null
    private var txtPercentRange: TextView? = null
    /**
     * Holds speed, range and colour. init replaces it with the saved JSON copy when one exists,
     * and makeJsonObjectDataOfItem serialises it back.
     */
    private var scatteringFrameEffectModel1: ScatteringFrameEffectModel1 =
        ScatteringFrameEffectModel1()
    private var seekBarColor: CustomSeekBar? = null

    /**
     * Builds and configures a separate instance instead of this one. When the data is not reloaded
     * from cache, the last added effect is removed and the new one becomes the preview key. The
     * timeline's first callback keeps the frame span in sync with the controller. The second
     * either plays the preview or, on reload, has the body cut out before reporting success.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?, onAddSuccess: (() -> Unit)
    ) {
        val effect =
            ItemScatteringFrameBodyEffect1(
                mainEditorActivity, controllerVideoEffects
            )
        // Saved data must be set before init, because init reads its stored JSON.
        if (itemEffectData != null) {
            effect.itemEffectData = itemEffectData
        }
        effect.init()
        if (!effect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()

            mainEditorActivity.managerEffects?.keyEffectPreview =
                effect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(effect)
        managerCustomViewItemInTimeLine.addItemEffect(effect, { start, end ->
            effect.itemEffectData.startIndexFrame = start
            effect.itemEffectData.endIndexFrame = end
            controllerVideoEffects.updateIndexFrameForItem(effect)
        }, {
            if (!effect.itemEffectData.isReloadFromCache) {
                // khi lấy dữ liệu xong thêm effect và play preview
                playPreview(effect)
                onAddSuccess.invoke()
            } else {
                mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos?.controllerPhotos?.cutBody(
                    effect.itemEffectData
                ) {
                    onAddSuccess.invoke()
                }
            }
        })
    }

    /**
     * Must run before drawing. It sets the easing that onDraw uses and flags the data as needing a
     * body cut. It builds the panel after the model is loaded, so the seek bars show the saved
     * values.
     */
    override fun init() {
        tag = "ItemScatteringFrameBodyEffect"
        itemEffectData.title =
            mainEditorActivity.getString(R.string.body_effects_body_scattering_frame_1)
        easingInterpolator = EasingInterpolator(Ease.QUAD_IN_OUT)
        itemEffectData.isDraw = true
        itemEffectData.isNeedCutBody = true

        // use old json if have
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            scatteringFrameEffectModel1 =
                ManagerData.buildGson().fromJson(
                    itemEffectData.jsonObjectDataOfItem,
                    ScatteringFrameEffectModel1::class.java
                )
        }
        onCreateView()
    }

    /**
     * Colour is applied only when the colour bar stops, because each change rebuilds the edge
     * bitmap. This class's OnSeekBarChangeListener methods handle speed and range.
     */
    fun onCreateView() {
        viewAdjust = View.inflate(
            mainEditorActivity,
            R.layout.adjust_body_effect_scattering_frame_1,
            null
        )

        // speed
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)
        // range
        seekBarRange = viewAdjust?.findViewById(R.id.seekBarRange)
        txtPercentRange = viewAdjust?.findViewById(R.id.txtPercentRange)
        // color
        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)


        seekBarColor?.setOnStopChangeListener(object : CustomSeekBar.OnStopColorChangeListener {
            override fun onStopColorChangeListener(color: Int) {
                scatteringFrameEffectModel1.colorCurrent = color
                mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain)
                    .managerPhotos?.controllerPhotos
                    ?.makeBitmapEdgeBody(
                        itemEffectData,
                        color,
                        scatteringFrameEffectModel1.rangerCurrent
                    ) {

                        // reset bitmap màu cũ, update bitmap màu new

                        resetBitmapAndCanvas()
                        playPreview(this@ItemScatteringFrameBodyEffect1)
                    }
            }
        })

        // speed
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        // The bars show percentages, so each stored value is converted against its own setting's
        // min and max before it is shown.
        val percentageSpeedDefault = AppUtil.valueToPercentageInRange(
            scatteringFrameEffectModel1.speedCurrent,
            scatteringFrameEffectModel1.min,
            scatteringFrameEffectModel1.max
        )
        seekBarSpeed?.progress = percentageSpeedDefault
        txtPercentSpeed?.text = percentageSpeedDefault.toString()

        // range
        seekBarRange?.setOnSeekBarChangeListener(this)
        val percentageRangeDefault = AppUtil.valueToPercentageInRange(
            scatteringFrameEffectModel1.rangerCurrent,
            scatteringFrameEffectModel1.minRange,
            scatteringFrameEffectModel1.maxRange
        )
        seekBarRange?.progress = percentageRangeDefault
        txtPercentRange?.text = percentageRangeDefault.toString()
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(scatteringFrameEffectModel1)
    }

    /**
     * init sets it to quad in-out. onDraw passes it to every interpolation, so it also shapes the
     * position within each cycle.
     */
    var easingInterpolator: EasingInterpolator? = null

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas, // trường hợp sử dụng canvas video edit
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        // A higher speed gives a shorter cycle. For example, with max 10, defaultMinSpeed 2 and
        // speedCurrent 7, each cycle lasts 10 - 7 + 2 = 5 frames.
        val numberFrame =
            (scatteringFrameEffectModel1.max - scatteringFrameEffectModel1.speedCurrent + scatteringFrameEffectModel1.defaultMinSpeed).toInt()
        // Integer division picks the cycle that indexFrame falls in. With startIndexFrame 10,
        // numberFrame 7 and indexFrame 25, cycleIndex is 2, frameFromCurrent is 24 and frameEnd is 31. The
        // animation therefore repeats across the whole effect span.
        val cycleIndex = (indexFrame - itemEffectData.startIndexFrame) / (numberFrame)
        val frameFromCurrent = itemEffectData.startIndexFrame + cycleIndex * numberFrame
        val frameEnd = frameFromCurrent + numberFrame
        // The eased position within the current cycle, truncated to an int on the range 0 to
        // numberFrame. The phase split below compares against it.
        val number =
            BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame,
                frameFromCurrent,
                frameEnd,
                0f, (frameEnd - frameFromCurrent).toFloat(),
                easingInterpolator
            ).toInt()
        Log.d("jdoe", "number = $number")

        paint.reset()
        paint.isAntiAlias = true
        paint.isAntiAlias = true
        paint.isDither = true
        // The photo shown at this frame. Nothing is drawn when it lacks a drawn copy or a body
        // mask.
        val itemPhoto: ItemPhoto? = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos?.controllerPhotos?.getItemPhotoByIndexFrame(indexFrame)

        if (itemPhoto?.bitmapDrawCopy != null && itemPhoto.maskBody != null) {
            // The cached mask bitmaps are sized from resource and built from one photo's mask, so
            // they are dropped when the photo changes.
            if (itemPhotoLast != itemPhoto) {
                // không phải là một ảnh

                itemPhotoLast = itemPhoto

                // reset bitmap lưu bộ nhớ
                resetBitmapAndCanvas()
            }

            // sử dụng bitmap copy

            val bitmapCopy =
                itemPhoto.bitmapDrawCopy!!.copy(itemPhoto.bitmapDrawCopy!!.config, true)
            val canvas = Canvas(bitmapCopy)

            val bmpCut = itemPhoto.bitmapEdgeBody!!.copy(itemPhoto.bitmapEdgeBody!!.config, true)
            val canvasCut = Canvas(bmpCut)

            val widthAcc = itemPhoto.bitmapEdgeBody!!.width
            val startX = itemPhoto.startPointEdgeBodyCrop!!.x
            val startY = itemPhoto.startPointEdgeBodyCrop!!.y

            // Scaled to resource size once and kept until resetBitmapAndCanvas, instead of being
            // rescaled on every frame.
            if (bitmapBodyMaskScale == null) {
                bitmapBodyMaskScale =
                    Bitmap.createScaledBitmap(
                        itemPhoto.maskBody!!,
                        resource.width,
                        resource.height,
                        true
                    )
            }

            if (bitmapBodyMaskFull == null) {
                // lưu bit map không scale
                bitmapBodyMaskFull = Bitmap.createBitmap(
                    resource.width,
                    resource.height,
                    Bitmap.Config.ARGB_8888
                )
            }

            if (canvasBitmapBodyMaskFull == null) {
                // lưu canvas
                canvasBitmapBodyMaskFull = bitmapBodyMaskFull?.let { Canvas(it) }
            }
            // A fresh paint is needed because its xfermode is switched to SRC_IN below, and the
            // mask must first be drawn with the default mode.
            val paintXor1 = getPaintXor1()

            // draw bitmap mask size scale
            canvasBitmapBodyMaskFull?.drawBitmap(bitmapBodyMaskScale!!, 0f, 0f, paintXor1)
            // draw body in mask
            paintXor1.xfermode =
                android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN)
            // With SRC_IN, only the pixels of the body copy inside the mask's opaque area remain,
            // so bitmapBodyMaskFull holds the body alone.
            canvasBitmapBodyMaskFull?.drawBitmap(itemPhoto.bitmapDrawCopy!!, 0f, 0f, paintXor1)

            // The first 30 percent of the cycle reveals the edge bitmap and the rest scatters it.
            // With numberFrame 20, startTransform is 6, so number 0 to 6 takes the first branch.
            val startTransform = (numberFrame * 0.3F).toInt()
            if (number <= (startTransform)) {
                // translate grows from 0 to the height of the edge bitmap across the reveal phase.
                val translate = BaseCalculatorAnimation.getValueByRangeFrame(
                    number,
                    0,
                    startTransform,
                    0F,
                    canvasCut.height.toFloat(),
                    easingInterpolator
                )
                val rectD =
                    RectF(
                        0F,
                        translate,
                        0F + canvasCut.width,
                        canvasCut.height.toFloat()
                    )
                // The paint is transparent, uses SRC_IN and has a 15 pixel blur, so the rectangle
                // from translate down to the bottom is erased with a soft border. As translate
                // grows, more of the edge shows from the top.
                canvasCut.drawRect(rectD, paintRectF)

                canvas.drawBitmap(bmpCut, startX, startY, null)
                Log.d("jdoe", "translate = $translate")
            } else {

                // alpha rises from 100 to 255 over the scatter phase, so the two moving copies
                // start faint and end opaque.
                val alpha = BaseCalculatorAnimation.getValueByRangeFrame(
                    number,
                    startTransform,
                    numberFrame,
                    100F,
                    255F,
                    easingInterpolator
                )
                // The first copy moves from the edge's own x to a third of its width past the left
                // border.
                val translate1 = BaseCalculatorAnimation.getValueByRangeFrame(
                    number,
                    startTransform,
                    numberFrame,
                    startX,
                    -widthAcc.toFloat() / 3,
                    easingInterpolator
                )

                // The second copy moves right until three quarters of its width is at the right
                // border. For example, a 1080 wide resource and a 400 wide edge give 1080 - 400 *
                // 0.75 = 780.
                val translate2 = BaseCalculatorAnimation.getValueByRangeFrame(
                    number,
                    startTransform,
                    numberFrame,
                    startX,
                    resource.width - widthAcc * 0.75F,
                    easingInterpolator
                )

                paintAlpha.alpha = alpha.toInt()
                // matrixTranslate is shared, and setTranslate replaces the whole matrix, so the
                // second draw does not inherit the first offset.
                matrixTranslate.setTranslate(translate1, startY)
                canvas.drawBitmap(itemPhoto.bitmapEdgeBody!!, matrixTranslate, paintAlpha)

                matrixTranslate.setTranslate(translate2, startY)
                canvas.drawBitmap(itemPhoto.bitmapEdgeBody!!, matrixTranslate, paintAlpha)

                // Drawing order matters: the masked body covers the moving copies, and the edge at
                // its original place is drawn last, on top of everything.
                canvas.drawBitmap(bitmapBodyMaskFull!!, 0f, 0f, null)
                canvas.drawBitmap(itemPhoto.bitmapEdgeBody!!, startX, startY, null)

            }

            // update bitmap draw với hiệu ứng
            itemPhoto.updateBitmapDrawWithEffect(bitmapCopy)

            // Leaves the shared paint in its default state, as it was reset before use.
            paint.reset()
        }

    }

    /**
     * The photo drawn by the previous onDraw. A different photo triggers a cache reset.
     */
    var itemPhotoLast: ItemPhoto? = null
    /**
     * Built once. Its transparent SRC_IN blur erases part of the edge copy during the reveal
     * phase.
     */
    private val paintRectF = getPaintRectF()
    /**
     * Caches that onDraw builds lazily and resetBitmapAndCanvas clears together. The canvas draws
     * into bitmapBodyMaskFull, so the two must be dropped together.
     */
    private var bitmapBodyMaskScale: Bitmap? = null
    private var bitmapBodyMaskFull: Bitmap? = null
    private var canvasBitmapBodyMaskFull: Canvas? = null

    /**
     * Fills a fixed square from (10, 10) to (100, 100) in red with the given paint, which stays
     * red afterwards.
     */
    private fun drawEffect(canvasInputTmp: Canvas, paint: Paint) {
        paint.color = Color.RED
        val left = 10.0f
        val top = 10.0f
        val right = 100.0f
        val bottom = 100.0f
        canvasInputTmp.drawRect(left, top, right, bottom, paint)
    }


    /**
     * Restores the model values, the colour bar and both percentage bars, then rebuilds the edge
     * bitmap. The rebuild call passes no colour or range, and its callback drops the caches and
     * replays the preview.
     */
    override fun onReset() {
        super.onReset()
        scatteringFrameEffectModel1.speedCurrent = scatteringFrameEffectModel1.defaultSpeed
        scatteringFrameEffectModel1.rangerCurrent = scatteringFrameEffectModel1.rangerDefault
        // Colour is taken from a freshly built model, whose initial value serves as the default.
        scatteringFrameEffectModel1.colorCurrent = ScatteringFrameEffectModel1().colorCurrent
        seekBarColor?.resetToDefault()
        val percentageRangeDefault = AppUtil.valueToPercentageInRange(
            scatteringFrameEffectModel1.rangerDefault,
            scatteringFrameEffectModel1.minRange,
            scatteringFrameEffectModel1.maxRange
        )
        seekBarRange?.progress = percentageRangeDefault
        txtPercentRange?.text = percentageRangeDefault.toString()
        val percentageSpeedDefault = AppUtil.valueToPercentageInRange(
            scatteringFrameEffectModel1.defaultSpeed,
            scatteringFrameEffectModel1.min,
            scatteringFrameEffectModel1.max
        )
        seekBarSpeed?.progress = percentageSpeedDefault
        txtPercentSpeed?.text = percentageSpeedDefault.toString()

        mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos?.controllerPhotos?.makeBitmapEdgeBody(
            itemEffectData
        ) {
            resetBitmapAndCanvas()
            playPreview(this)
        }
    }

    /**
     * Returns a new paint on each call, since onDraw changes its xfermode after the first draw.
     */
    private fun getPaintXor1(): Paint {
        return Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            isDither = true
        }
    }

    /**
     * Transparent, blurred by 15 pixels and set to SRC_IN. paintRectF uses it to erase parts of
     * bmpCut.
     */
    fun getPaintRectF(): Paint {
        val insert = Paint()
        insert.isAntiAlias = true
        val blurMaskFilter =
            BlurMaskFilter(15f, BlurMaskFilter.Blur.NORMAL)
        insert.maskFilter = blurMaskFilter
        insert.color = Color.TRANSPARENT
        insert.xfermode =
            android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN)
        return insert
    }

    private val matrixScale: Matrix = Matrix()
    private val matrixTranslate: Matrix = Matrix()
    /**
     * Its alpha is overwritten on each scatter frame before the two moving copies are drawn.
     */
    val paintAlpha: Paint = Paint()

    // seek bar handel
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // speed
        if (fromUser) {
            // Only user moves count, so the progress set in code by onCreateView and onReset
            // writes nothing back. Speed applies at once because onDraw reads it every frame.
            // Range only stores the value, and the edge rebuild waits for onStopTrackingTouch.
            when (seekBar) {
                seekBarSpeed -> {
                    // Maps the bar's percentage back into the range min to max.
                    scatteringFrameEffectModel1.speedCurrent =
                        AppUtil.percentageToValueInRange(
                            progress,
                            scatteringFrameEffectModel1.min,
                            scatteringFrameEffectModel1.max,
                            true
                        )
                    txtPercentSpeed?.text = progress.toString()
                    resetBitmapAndCanvas()
                    Log.d("jdoe", "speedCurrent = ${scatteringFrameEffectModel1.speedCurrent}")
                    playPreview(this)
                }
                
                seekBarRange -> {
                    scatteringFrameEffectModel1.rangerCurrent =
                        AppUtil.percentageToValueInRange(
                            progress,
                            scatteringFrameEffectModel1.minRange,
                            scatteringFrameEffectModel1.maxRange,
                            true
                        )
                    txtPercentRange?.text = progress.toString()
                }
            }
        }

    }

    /**
     * Clears the three caches so the next onDraw rebuilds them from the current photo's mask and
     * resource size. Needed after the edge bitmap or the photo changes.
     */
    private fun resetBitmapAndCanvas() {
        bitmapBodyMaskScale = null
        bitmapBodyMaskFull = null
        canvasBitmapBodyMaskFull = null
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Speed needs no action on release. Only range triggers the edge rebuild, once per drag rather
     * than on every step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        when (seekBar) {
            seekBarRange -> {
                // The range is passed as is, as in the colour path, when the edge bitmap is rebuilt.
                val range = scatteringFrameEffectModel1.rangerCurrent

                mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos?.controllerPhotos?.makeBitmapEdgeBody(
                    itemEffectData,
                    scatteringFrameEffectModel1.colorCurrent,
                    range
                ) {
                    resetBitmapAndCanvas()
                    playPreview(this)
                }
            }
        }
    }
}
