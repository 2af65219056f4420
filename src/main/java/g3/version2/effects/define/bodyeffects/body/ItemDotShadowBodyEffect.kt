/*
 * Builds a body effect that adds a dotted, shifted shadow behind the cut-out body on each drawn
 * frame. The body is cut out with its mask and turned into a halftone dot pattern. That pattern is
 * drawn twice, offset left and right, under the original body and its edge outline, and the whole
 * result gets a gamma pass before it goes back to the photo item. Slider values live in a
 * DotShadowEffectModel, which is saved as JSON and read back in init. Intermediate bitmaps are
 * cached in fields across frames: each slider drops only the caches its value feeds, and
 * clearCanvas drops them all.
 */
package g3.version2.effects.define.bodyeffects.body

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.bodyeffects.body.model.DotShadowEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.ItemPhoto
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHalftoneFilter

/**
 * Acts as the listener for all four plain sliders and tells them apart by identity. The color
 * control is a CustomSeekBar that reports only through its own stop listener.
 */
class ItemDotShadowBodyEffect constructor(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {
    private var seekBarColor: CustomSeekBar? = null
    private var seekBarRange: SeekBar? = null
    private var txtPercentRange: TextView? = null
    private var seekBarIntensity: SeekBar? = null
    private var txtPercentIntensity: TextView? = null
    private var seekBarHorizontalShift: SeekBar? = null
    private var txtPercentHorizontalShift: TextView? = null
    private var seekBarFilter: SeekBar? = null
    private var txtPercentFilter: TextView? = null
    private var txtPercentColor: TextView? = null
    var easingInterpolator: EasingInterpolator? = null
    /**
     * Holds the current, default, min and max value for each control. When init finds saved JSON,
     * it replaces this object with the parsed one.
     */
    private var dotShadowEffect = DotShadowEffectModel()
    /**
     * Photo drawn on the previous frame. When the next frame maps to a different photo, onDraw
     * clears the caches so bitmaps built for one photo are not reused for another.
     */
    var itemPhotoLast: ItemPhoto? = null
    /**
     * Working composite target, copied once from the first bitmapDrawCopy and wiped to transparent
     * on every frame. clearCanvas does not reset it.
     */
    private var bitmapInputTmp: Bitmap? = null
    /**
     * Mask with the halftone body drawn over it. This is the layer drawn twice, shifted, as the
     * shadow.
     */
    private var bitmapBlackWhite: Bitmap? = null
    private var canvasBlackWhite: Canvas? = null
    private var bitmapBodyMaskScale: Bitmap? = null
    /**
     * Holds only the body's own pixels: the mask is drawn first, then the photo is drawn with
     * SRC_IN over it.
     */
    private var bitmapBodyMaskFull: Bitmap? = null
    private var canvasBitmapBodyMaskFull: Canvas? = null
    /**
     * Halftone version of bitmapBodyMaskFull. It is rebuilt only when it is null, which the
     * intensity slider and clearCanvas cause.
     */
    private var bitmapBodyMaskFullBLW: Bitmap? = null
    /**
     * Final gamma-corrected output handed to the photo. Setting it to null forces the next onDraw
     * to recompute it.
     */
    private var bitmapGamma: Bitmap? = null
    /**
     * GPU renderer shared by both filter helpers. Each helper sets its own image and filter on it,
     * so they must run one after the other.
     */
    private var gpuImage: GPUImage? = null
    private var imageHalftoneFilterGpu: GPUImageHalftoneFilter? = null
    private var gPUImageGammaFilter: GPUImageGammaFilter? = null

    /**
     * Creates a fresh instance rather than reusing this one and copies in saved data when it is
     * given. init must run before registration because it inflates the controls. Items reloaded
     * from cache skip removing the previous preview item, becoming the preview and auto-playing.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemDotShadowBodyEffect =
            ItemDotShadowBodyEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let { itemDotShadowBodyEffect.itemEffectData = it }
        itemDotShadowBodyEffect.init()
        if (!itemDotShadowBodyEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast();
            mainEditorActivity.managerEffects?.keyEffectPreview =
                itemDotShadowBodyEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemDotShadowBodyEffect)
        // The first lambda runs when the item's frame span changes on the timeline. It stores the
        // new bounds and tells the controller to re-index the item.
        managerCustomViewItemInTimeLine.addItemEffect(itemDotShadowBodyEffect,
            { leftFrame: Int, rightFrame: Int ->
                run {
                    itemDotShadowBodyEffect.itemEffectData.startIndexFrame = leftFrame
                    itemDotShadowBodyEffect.itemEffectData.endIndexFrame = rightFrame
                    controllerVideoEffects.updateIndexFrameForItem(itemDotShadowBodyEffect)
                }
            }) {
            run {
                if (!itemDotShadowBodyEffect.itemEffectData.isReloadFromCache) {
                    playPreview(itemDotShadowBodyEffect)
                }
                onAddSuccess()
            }
        }
    }

    /**
     * Sets the title and drawing flags and loads any saved model before building the controls.
     * That way findId shows the saved values rather than the defaults.
     */
    override fun init() {
        itemEffectData.title =
            mainEditorActivity.getString(R.string.body_effects_body_dot_shadow);
        easingInterpolator = EasingInterpolator(Ease.EASE_IN_OUT_EXPO)
        itemEffectData.isDraw = true
        itemEffectData.isNeedCutBody = true
        // An empty JSON string means a new item, so the model keeps its defaults.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val dataEffectJson: String = itemEffectData.jsonObjectDataOfItem
            dotShadowEffect = ManagerData.buildGson()
                .fromJson(dataEffectJson, DotShadowEffectModel::class.java)
        }

        //Create view effect for item
        onCreateView()

    }

    /**
     * findId sets the slider positions before onSeeBarChange attaches listeners. Those initial
     * progress updates therefore reach no handler.
     */
    fun onCreateView() {
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_body_effect_dot_shadow, null)
        findId(viewAdjust!!)
        //listen Change from user
        onSeeBarChange()
    }

    /**
     * The whole model is serialized, including min, max and default values as well as the current
     * ones.
     */
    override fun makeJsonObjectDataOfItem(): String {
        val dataEffect: String = ManagerData.buildGson().toJson(dotShadowEffect)
        return dataEffect
    }

    /**
     * Puts every value and slider back to its default, then rebuilds the edge bitmap and replays
     * the preview.
     */
    override fun onReset() {
        super.onReset()
        dotShadowEffect.rangeCurrent = dotShadowEffect.rangeDefault
        dotShadowEffect.intensityCurrent = dotShadowEffect.intensityDefault
        dotShadowEffect.horizontalShiftCurrent = dotShadowEffect.horizontalShiftDefault
        dotShadowEffect.filterCurrent = dotShadowEffect.filterDefault
        dotShadowEffect.colorCurrent = dotShadowEffect.colorDefault
        // Converts the default value to a slider position within its min to max range, then shows
        // it both as text and as progress.
        var percentRange =
            AppUtil.valueToPercentageInRange(dotShadowEffect.rangeDefault, dotShadowEffect.minRange, dotShadowEffect.maxRange)

        txtPercentRange?.text = percentRange.toString()
        seekBarRange?.progress = percentRange
        var percentIntensity = AppUtil.valueToPercentageInRange(
            dotShadowEffect.intensityDefault,
            dotShadowEffect.minIntensity,
            dotShadowEffect.maxIntensity
        )
        txtPercentIntensity?.text = percentIntensity.toString()
        seekBarIntensity?.progress = percentIntensity
        var percentHorizontalShift = AppUtil.valueToPercentageInRange(
            dotShadowEffect.horizontalShiftDefault,
            dotShadowEffect.minHorizontalShift,
            dotShadowEffect.maxHorizontalShift
        )
        txtPercentHorizontalShift?.text = percentHorizontalShift.toString()
        seekBarHorizontalShift?.progress = percentHorizontalShift
        var percentFilter =
            AppUtil.valueToPercentageInRange(dotShadowEffect.filterDefault, dotShadowEffect.minFilter, dotShadowEffect.maxFilter)
        txtPercentFilter?.text = percentFilter.toString()
        seekBarFilter?.progress = percentFilter

        // Rebuilds the edge bitmap with the default color and range. Its callback clears the
        // caches and replays the preview so the new edge is drawn.
        var managerBody = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos
        var controllerPhotos = managerBody?.controllerPhotos
        controllerPhotos?.makeBitmapEdgeBody(
            itemEffectData,
            dotShadowEffect.colorDefault,
            dotShadowEffect.rangeDefault,
            dotShadowEffect.colorDefault
        ) {
            clearCanvas()
            playPreview(this)
        }
    }

    /**
     * Returns a new Paint on every call. The SRC_IN mode onDraw sets on it therefore never carries
     * over to the next frame.
     */
    private fun getPaintXor(): Paint {
        val p = Paint()
        p.isAntiAlias = true
        p.isFilterBitmap = true
        p.isDither = true
        return p
    }

    /**
     * Runs on every frame and creates a new GPUImage and both filters each time. It also restores
     * the filters after clearCanvas has set them to null.
     */
    private fun initGpu(itemPhoto: ItemPhoto) {
        gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        imageHalftoneFilterGpu = GPUImageHalftoneFilter()
        gPUImageGammaFilter = GPUImageGammaFilter();
    }

    /**
     * Returns early, drawing nothing, when the frame has no photo or the photo has no
     * bitmapDrawCopy. Otherwise it builds the composite in bitmapInputTmp and passes the gamma
     * result to itemPhoto.updateBitmapDrawWithEffect.
     */
    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        // Resets the caller's paint so no xfermode or other state from earlier drawing affects the
        // layers below. It is reset again at the end for the caller.
        paint.reset()
        paint.isAntiAlias = true
        paint.isAntiAlias = true
        paint.isDither = true
        val managerPhotos = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos
        val controllerPhotos = managerPhotos?.controllerPhotos
        val itemPhoto = controllerPhotos?.getItemPhotoByIndexFrame(indexFrame)
        if (itemPhoto != null) {
            if (itemPhoto.bitmapDrawCopy == null) {
                return
            }

            if (itemPhotoLast != itemPhoto) {
                itemPhotoLast = itemPhoto
                clearCanvas()
            }
            initGpu(itemPhoto)
            // The elvis operator keeps the first copy: later frames reuse this bitmap instead of
            // allocating a new one.
            bitmapInputTmp = bitmapInputTmp ?: itemPhoto.bitmapDrawCopy!!.copy(
                itemPhoto.bitmapDrawCopy!!.config,
                true
            )
            var canvas = Canvas(bitmapInputTmp as Bitmap)
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            //Create Bodys White Balck
            bitmapBlackWhite =
                bitmapBlackWhite ?: Bitmap.createBitmap(
                    resource.width,
                    resource.height,
                    Bitmap.Config.ARGB_8888
                )
            canvasBlackWhite = canvasBlackWhite ?: bitmapBlackWhite?.let { Canvas(it) }
            // The body mask is stretched to the frame size so every layer lines up at 0,0.
            // maskBody must be non-null here or the !! throws.
            this.bitmapBodyMaskScale = bitmapBodyMaskScale
                ?: Bitmap.createScaledBitmap(
                    itemPhoto.maskBody!!,
                    resource.width,
                    resource.height,
                    true
                )

            bitmapBodyMaskFull = bitmapBodyMaskFull ?: Bitmap.createBitmap(
                resource.width,
                resource.height,
                Bitmap.Config.ARGB_8888
            )
            canvasBitmapBodyMaskFull = canvasBitmapBodyMaskFull ?: bitmapBodyMaskFull?.let {
                Canvas(it)
            }

            // Ties the top of the shift slider to the frame width on every draw. For example, a
            // frame 1080 pixels wide makes 1080 the maximum shift.
            dotShadowEffect.maxHorizontalShift = resource.width.toFloat()
            val pXor = getPaintXor()
            // Neither canvas is wiped between frames, so each frame draws over what the previous
            // one left until clearCanvas drops them.
            canvasBlackWhite?.drawBitmap(bitmapBodyMaskScale as Bitmap, 0F, 0F, pXor)
            canvasBitmapBodyMaskFull?.drawBitmap(bitmapBodyMaskScale as Bitmap, 0F, 0F, pXor)
            // SRC_IN keeps the photo's pixels only where the mask already has alpha, which cuts
            // the body out of the frame.
            pXor.xfermode = (PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
            canvasBitmapBodyMaskFull?.drawBitmap(itemPhoto.bitmapDrawCopy as Bitmap, 0F, 0F, pXor)

            // Halftones the cut-out body using the intensity value as the dot size. The result is
            // cached until intensity changes or the caches are cleared.
            bitmapBodyMaskFullBLW =
                bitmapBodyMaskFullBLW ?: getBitmapBlackWhite(
                    bitmapBodyMaskFull as Bitmap,
                    dotShadowEffect.intensityCurrent
                )
            // pXor still carries SRC_IN here, so the dots land only inside the mask area already
            // on the black-white canvas.
            canvasBlackWhite?.drawBitmap(bitmapBodyMaskFullBLW as Bitmap, 0F, 0F, pXor)
            // The `as Float` casts throw if startPointEdgeBodyCrop is null. The point is where the
            // edge bitmap is placed.
            val xb = itemPhoto.startPointEdgeBodyCrop?.x as Float
            val yb = itemPhoto.startPointEdgeBodyCrop?.y as Float
            canvas.drawBitmap(itemPhoto.bitmapDrawCopy as Bitmap, 0F, 0F, paint)
            // The shadow is split into two copies at plus and minus half the shift. For example, a
            // shift of 200 draws one copy 100 pixels right and one 100 pixels left.
            canvas.drawBitmap(
                bitmapBlackWhite as Bitmap,
                dotShadowEffect.horizontalShiftCurrent / 2F,
                0F,
                paint
            )
            canvas.drawBitmap(
                bitmapBlackWhite as Bitmap,
                -dotShadowEffect.horizontalShiftCurrent / 2F,
                0F,
                paint
            )
            canvas.drawBitmap(itemPhoto.bitmapEdgeBody as Bitmap, xb, yb, paint)
            // The cut-out body goes last, so the original body covers the middle of the two
            // shadows and the edge.
            canvas.drawBitmap(bitmapBodyMaskFull as Bitmap, 0F, 0F, paint)
            // Cached like the other layers. While bitmapGamma is set, later frames of the same
            // photo reuse this result without re-running the filter.
            bitmapGamma =
                bitmapGamma ?: getBitmapGamma(
                    bitmapInputTmp as Bitmap,
                    dotShadowEffect.filterCurrent
                )
            itemPhoto.updateBitmapDrawWithEffect(bitmapGamma as Bitmap)
            paint.reset()
        }
    }

    /**
     * The value passed in becomes the halftone filter's fractional pixel width, which sets the
     * size of each dot cell relative to the image width: larger values give bigger, fewer dots.
     * Depends on initGpu having run first, or the !! throws.
     */
    fun getBitmapBlackWhite(bitmap: Bitmap, aspectRatio: Float): Bitmap? {
        imageHalftoneFilterGpu?.setFractionalWidthOfAPixel(aspectRatio)
        gpuImage?.setImage(bitmap)
        gpuImage?.setFilter(imageHalftoneFilterGpu)
        gpuImage?.requestRender()
        return gpuImage!!.bitmapWithFilterApplied
    }

    /**
     * The gamma filter raises each color channel to this power: 1 leaves the image unchanged,
     * values below 1 brighten it and values above 1 darken it.
     */
    fun getBitmapGamma(bitmap: Bitmap, gamma: Float): Bitmap {
        gPUImageGammaFilter?.setGamma(gamma)
        gpuImage?.setImage(bitmap)
        gpuImage?.setFilter(gPUImageGammaFilter)
        gpuImage?.requestRender()
        return gpuImage!!.bitmapWithFilterApplied
    }

    private fun onSeeBarChange() {
        //listen Change from user
        seekBarHorizontalShift?.setOnSeekBarChangeListener(this)
        seekBarIntensity?.setOnSeekBarChangeListener(this)
        seekBarRange?.setOnSeekBarChangeListener(this)
        seekBarFilter?.setOnSeekBarChangeListener(this)
        // The color is applied only when the user lets go. Changing it rebuilds the edge bitmap in
        // the new color and then replays the preview.
        seekBarColor?.setOnStopChangeListener { colorChange ->
            dotShadowEffect.colorCurrent = colorChange
            var managerBody = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos
            var controllerPhotos = managerBody?.controllerPhotos
            controllerPhotos?.makeBitmapEdgeBody(
                itemEffectData,
                colorChange,
                dotShadowEffect.rangeCurrent,
                colorChange
            ) {
                clearCanvas()
                playPreview(this)
            }
        }
    }

    /**
     * Each slider's position is derived from the model's current value. The horizontal shift
     * percentage uses whatever maxHorizontalShift the model holds at that moment; onDraw later
     * replaces it with the frame width.
     */
    final fun findId(viewAdjust: View) {
        seekBarColor = viewAdjust.findViewById<View>(R.id.seekBarColor) as CustomSeekBar?
        txtPercentColor = viewAdjust.findViewById<View>(R.id.txtPercentColor) as TextView?
        seekBarRange = viewAdjust.findViewById<View>(R.id.seekBarRange) as SeekBar?
        txtPercentRange = viewAdjust.findViewById<View>(R.id.txtPercentRange) as TextView?
        seekBarIntensity = viewAdjust.findViewById<View>(R.id.seekBarIntensity) as SeekBar?
        txtPercentIntensity = viewAdjust.findViewById<View>(R.id.txtPercentIntensity) as TextView?
        seekBarHorizontalShift = viewAdjust.findViewById<View>(R.id.seekBarHorizontal) as SeekBar?
        txtPercentHorizontalShift = viewAdjust.findViewById<View>(R.id.txtPercentHorizontal) as TextView?
        seekBarFilter = viewAdjust.findViewById<View>(R.id.seekBarFilter) as SeekBar?
        txtPercentFilter = viewAdjust.findViewById<View>(R.id.txtPercentFilter) as TextView?
        var percentRange = AppUtil.valueToPercentageInRange(
            dotShadowEffect.rangeCurrent,
            dotShadowEffect.minRange,
            dotShadowEffect.maxRange
        )
        txtPercentRange?.text = percentRange.toString()
        seekBarRange?.progress = percentRange

        var percentIntensity = AppUtil.valueToPercentageInRange(
            dotShadowEffect.intensityCurrent,
            dotShadowEffect.minIntensity,
            dotShadowEffect.maxIntensity
        )
        txtPercentIntensity?.text = percentIntensity.toString()
        seekBarIntensity?.progress = percentIntensity

        var percentHorizontalShift = AppUtil.valueToPercentageInRange(
            dotShadowEffect.horizontalShiftCurrent,
            dotShadowEffect.minHorizontalShift,
            dotShadowEffect.maxHorizontalShift
        )
        txtPercentHorizontalShift?.text = percentHorizontalShift.toString()
        seekBarHorizontalShift?.progress = percentHorizontalShift


        var filter = AppUtil.valueToPercentageInRange(
            dotShadowEffect.filterCurrent,
            dotShadowEffect.minFilter,
            dotShadowEffect.maxFilter
        )
        txtPercentFilter?.text = filter.toString()
        seekBarFilter?.progress = filter
    }

    /**
     * Only user drags update the model. Progress set from findId or onReset passes through without
     * changing dotShadowEffect; onReset sets the model's values itself.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {

            // The shift only moves layers that are drawn before the gamma pass. The halftone cache
            // stays valid, so only bitmapGamma is dropped.
            if (seekBar == seekBarHorizontalShift) {
                dotShadowEffect.horizontalShiftCurrent = AppUtil.percentageToValueInRange(
                    progress, dotShadowEffect.minHorizontalShift,
                    dotShadowEffect.maxHorizontalShift, true
                )
                txtPercentHorizontalShift?.text = progress.toString()
                bitmapGamma = null
                playPreview(this)
            } else if (seekBar == seekBarIntensity) {
                dotShadowEffect.intensityCurrent = AppUtil.percentageToValueInRange(
                    progress, dotShadowEffect.minIntensity,
                    dotShadowEffect.maxIntensity, true
                )
                txtPercentIntensity?.text = progress.toString()
                // Intensity feeds the halftone, so the halftone and the gamma result that depends
                // on it are both dropped.
                bitmapBodyMaskFullBLW = null
                bitmapGamma = null
                playPreview(this)
            } else if (seekBar == seekBarRange) {
                // Range updates the value and text only while dragging. The edge bitmap is rebuilt
                // and previewed once, in onStopTrackingTouch.
                dotShadowEffect.rangeCurrent =
                    AppUtil.percentageToValueInRange(
                        progress, dotShadowEffect.minRange,
                        dotShadowEffect.maxRange, true
                    )
                txtPercentRange?.text = progress.toString()
                bitmapGamma = null
            } else if (seekBar == seekBarFilter) {
                dotShadowEffect.filterCurrent =
                    AppUtil.percentageToValueInRange(
                        progress, dotShadowEffect.minFilter,
                        dotShadowEffect.maxFilter, true
                    )
                txtPercentFilter?.text = progress.toString()
                bitmapGamma = null
                playPreview(this)
            }
        }
    }


    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * Only the range slider acts on release, rebuilding the edge bitmap at the new range in the
     * current color. The other sliders already redrew while moving.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if (seekBar == seekBarRange) {
            var managerBody = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos
            var controllerPhotos = managerBody?.controllerPhotos
            controllerPhotos?.makeBitmapEdgeBody(
                itemEffectData,
                dotShadowEffect.colorCurrent,
                dotShadowEffect.rangeCurrent,
                dotShadowEffect.colorCurrent
            ) {
                clearCanvas()
                playPreview(this)
            }
        }
    }

    /**
     * Drops every cached layer so the next onDraw rebuilds them at the current frame size.
     * bitmapInputTmp and gpuImage are left as they are.
     */
    fun clearCanvas() {
        bitmapBodyMaskScale = null

        bitmapBodyMaskFull = null
        canvasBitmapBodyMaskFull = null
        bitmapBodyMaskFullBLW = null
        bitmapGamma = null
        imageHalftoneFilterGpu = null
        gPUImageGammaFilter = null

        bitmapBlackWhite = null
        canvasBlackWhite = null
    }
}
