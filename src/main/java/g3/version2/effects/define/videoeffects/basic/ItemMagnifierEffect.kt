/*
 * Draws a circular magnifying-lens effect on video frames and lets the user tune it with seekbars
 * in an inflated adjust panel. newItem builds and registers a fresh instance. init decodes any
 * saved BasicMagnifierEffectModel JSON, sizes each parameter's range from the video's width and
 * height, and syncs the seekbars and labels with the model. Seekbar moves convert a percent into a
 * drawing value in the model. onDraw reads the model for each frame: it cuts a circle from the
 * scaled frame, outlines it and places it back over the spot it magnifies, optionally on a blurred
 * copy of the frame. The model is the state shared by the UI callbacks, onDraw and
 * makeJsonObjectDataOfItem, and init runs before any of them use the ranges.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.google.android.renderscript.Toolkit

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicMagnifierEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

/**
 * Serves both as a factory, where newItem builds another instance, and as the live effect. It is
 * its own listener for the six plain seekbars, while the color bar reports through a separate
 * callback.
 */
class ItemMagnifierEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    private var easingInterpolator: EasingInterpolator? = null
    /**
     * Effect parameters in drawing units: pixels, scale percent, blur radius, stroke width and
     * color. init replaces this with the decoded JSON when saved data exists, and
     * makeJsonObjectDataOfItem serializes it back.
     */
    private var basicMagnifierEffectModel: BasicMagnifierEffectModel = BasicMagnifierEffectModel()

    /**
     * Width plus height of the video, set in init. The field initializers below run while it is
     * still 0, so every range they compute starts at zero until init recomputes it.
     */
    private var sCanvas: Int = 0
    /**
     * Read only in init, to set the stroke seekbar's max.
     */
    private var widthStroke: Float? = null

    private var seekBarSize: SeekBar? = null
    private var seekBarIntensity: SeekBar? = null
    private var seekBarColor: CustomSeekBar? = null
    private var seekBarVertical: SeekBar? = null
    private var seekBarHorizontal: SeekBar? = null
    private var seekBarStrokeSize: SeekBar? = null
    private var seekBarBlur: SeekBar? = null

    private var txtPercentSize: TextView? = null
    private var txtPercentIntensity: TextView? = null
    private var txtPercentColor: TextView? = null
    private var txtPercentVertical: TextView? = null
    private var txtPercentHorizontal: TextView? = null
    private var txtPercentSizeStroke: TextView? = null
    private var txtPercentBlur: TextView? = null

    // Size
    var defaultIndex = 0f
    /**
     * Is 0 at construction because sCanvas is 0. init recomputes it as half of width plus height,
     * e.g. 1500 for 1920x1080.
     */
    var defaultIndexMax = defaultIndex + sCanvas / 2f
    var minSize = defaultIndex
    var maxSize = defaultIndex + sCanvas / 2f
    var defaultSizePercent = 30
    var percentCurrentSize = defaultSizePercent

    // Scale
    var minScale = defaultIndex
    var maxScale = defaultIndexMax
    /**
     * At construction the numerator and denominator are both 0, so the division gives NaN, and
     * NaN.toInt() yields 0. init overrides it with 10.
     */
    var defaultScalePercent = (((defaultIndex - minScale) / (minScale - maxScale)) * 100).toInt()
    var percentCurrentScale = defaultScalePercent

    // Vertical
    var minVertical = defaultIndex
    /**
     * onDraw measures this offset upward from the frame's bottom edge. init widens the range to
     * 0..video height.
     */
    var maxVertical = sCanvas / 2f
    var defaultVerticalPercent = 50
    var percentCurrentVertical = defaultVerticalPercent

    // Horizontal
    var minHorizontal = defaultIndex
    /**
     * Lens center in frame pixels from the left edge. init sets the range to 0..video width.
     */
    var maxHorizontal = sCanvas / 2f
    var defaultHorizontalPercent = 50
    var percentCurrentHorizontal = defaultHorizontalPercent

    // Stroke Size
    var minStrokeSize = defaultIndex
    var maxStrokeSize = sCanvas / 10f
    /**
     * Also 0/0 at construction, so NaN.toInt() makes this 0.
     */
    var defaultStrokeSizePercent = (((defaultIndex - minStrokeSize) / (maxStrokeSize - minStrokeSize)) * 100).toInt()
    var percentCurrentStrokeSize = defaultStrokeSizePercent

    // Blur
    var minBlur = defaultIndex
    /**
     * 25 is the largest radius Toolkit.blur accepts, and onDraw passes this value to it.
     */
    var maxBlur = defaultIndex + 25f
    var defaultBlurPercent = (((defaultIndex - minBlur) / (maxBlur - minBlur)) * 100).toInt()
    var percentCurrentBlur = defaultBlurPercent

    /**
     * Builds and registers a new effect rather than changing this one. When saved data is given,
     * it replaces the new item's data before init, so init can decode it. The timeline receives
     * two callbacks. The first stores a start and end frame on the item and tells the controller.
     * The second plays a preview and then reports success.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects, managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?, onAddSuccess: () -> Unit) {
        val itemEffect = ItemMagnifierEffect(mainEditorActivity, controllerVideoEffects)

        itemEffectData?.let {
            itemEffect.itemEffectData = it
        }

        // init runs before the item reaches the controller, so title, isDraw and the ranges are
        // already set by then.
        itemEffect.init()

        // Only for a fresh add, not a reload from cache: drop the previous preview item and mark
        // this item's key as the one being previewed.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(itemEffect)

        val updateIndexFrame = { startIndexFrame: Int, endIndexFrame: Int ->
            itemEffect.itemEffectData.startIndexFrame = startIndexFrame
            itemEffect.itemEffectData.endIndexFrame = endIndexFrame
            controllerVideoEffects.updateIndexFrameForItem(itemEffect)
        }

        // Reloaded items skip the preview, and onAddSuccess runs in both cases.
        val drawItem = {
            if (!itemEffect.itemEffectData.isReloadFromCache)
                playPreview(itemEffect)

            onAddSuccess()
        }

        managerCustomViewItemInTimeLine.addItemEffect(itemEffect, updateIndexFrame, drawItem)
    }

    override fun init() {
        tag = "ItemMagnifierEffect"

        val title = mainEditorActivity.getString(R.string.basic_magnifier)
        itemEffectData.title = title

        easingInterpolator = EasingInterpolator(Ease.QUAD_OUT)

        itemEffectData.isDraw = true
        // A non-empty JSON string means the item was saved before. The model is decoded here,
        // before the UI is built, so the branch further down can turn its values into seekbar
        // percents.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            Log.d("itemEffectData.jsonObjectDataOfItem", itemEffectData.jsonObjectDataOfItem.toString())
            basicMagnifierEffectModel = ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, BasicMagnifierEffectModel::class.java)
        }

        // findId needs this view inflated first. Until then every seekbar and label stays null,
        // and the later ?. calls do nothing.
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_magnifier, null)

        findId()

        // Set only now that the video size is known, so the ranges below are rebuilt from it. For
        // example, 1920x1080 gives 3000.
        sCanvas = Video.widthHeightVideo.width + Video.widthHeightVideo.height
        // sCanvas / (sCanvas / 100) is 100 for any non-zero sCanvas, so the next line sets the
        // stroke bar's max to 100 - 75 = 25.
        widthStroke = (sCanvas / (sCanvas / 100f))
        seekBarStrokeSize?.max  = (widthStroke!! - (widthStroke!! - widthStroke!! / 4)).toInt()

        //Size
        defaultIndex = 0f
        defaultIndexMax = defaultIndex + sCanvas / 2f
        minSize = defaultIndex
        maxSize = defaultIndex + sCanvas / 2f
        defaultSizePercent = 30
        percentCurrentSize = defaultSizePercent

        // This class listens to every plain seekbar. Because it registers before the progress
        // assignments below, those assignments reach onProgressChanged too.
        seekBarSize?.setOnSeekBarChangeListener(this)

        //Scale
        minScale = defaultIndex
        maxScale = defaultIndexMax
        // The intensity bar starts at 10, which onProgressChanged maps into the scale range
        // 0..sCanvas/2. onDraw divides mScale by 100 and adds 1 to get the zoom factor.
        defaultScalePercent = 10
        percentCurrentScale = defaultScalePercent

        seekBarIntensity?.setOnSeekBarChangeListener(this)

        //Vertical
        minVertical = defaultIndex
        maxVertical = defaultIndex + Video.widthHeightVideo.height
        defaultVerticalPercent = 50
        percentCurrentVertical = defaultVerticalPercent

        seekBarVertical?.setOnSeekBarChangeListener(this)

        //Horizontal
        minHorizontal = defaultIndex
        maxHorizontal = defaultIndex + Video.widthHeightVideo.width
        defaultHorizontalPercent = 50
        percentCurrentHorizontal = defaultHorizontalPercent

        seekBarHorizontal?.setOnSeekBarChangeListener(this)

        minStrokeSize = 0f
        // The stroke width range is a fixed 0..50 pixels, independent of video size, and the
        // default percent works out to 0.
        maxStrokeSize = minStrokeSize + 50f
        defaultStrokeSizePercent = (((0 - minStrokeSize) / (maxStrokeSize - minStrokeSize)) * 100).toInt()
        percentCurrentStrokeSize = defaultStrokeSizePercent

        seekBarStrokeSize?.setOnSeekBarChangeListener(this)

        minBlur = defaultIndex
        maxBlur = defaultIndex + 25f
        defaultBlurPercent = (((defaultIndex - minBlur) / (maxBlur - minBlur)) * 100).toInt()
        percentCurrentBlur = defaultBlurPercent

        seekBarBlur?.setOnSeekBarChangeListener(this)

        //GET_DATA_FROM_CACHE
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {

            // Saved values are turned back into percents against ranges built from the current
            // video size.
            val percentSize = AppUtil.valueToPercentageInRange(basicMagnifierEffectModel.mSize, minSize, maxSize)
            val percentIntensity = AppUtil.valueToPercentageInRange(basicMagnifierEffectModel.mScale, minScale, maxScale)
            val percentVertical = AppUtil.valueToPercentageInRange(basicMagnifierEffectModel.mVertical, minVertical, maxVertical)
            val percentHorizontal = AppUtil.valueToPercentageInRange(basicMagnifierEffectModel.mHorizontal, minHorizontal, maxHorizontal)
            val percentStrokeSize = AppUtil.valueToPercentageInRange(basicMagnifierEffectModel.mStrokeSize, minStrokeSize, maxStrokeSize)
            val percentBlur = AppUtil.valueToPercentageInRange(basicMagnifierEffectModel.mblur, minBlur, maxBlur)

            //Seekbar
            seekBarSize?.progress = percentSize
            // The listener is already set, so each progress change also runs onProgressChanged.
            // That call writes the model value back from the whole-number percent and calls
            // removeItemEffectLast. SeekBar ignores an assignment equal to the current progress
            // and clamps values to max, which is 25 for the stroke bar.
            seekBarIntensity?.progress = percentIntensity
            seekBarVertical?.progress = percentVertical
            seekBarHorizontal?.progress = percentHorizontal
            seekBarStrokeSize?.progress = percentStrokeSize
            seekBarBlur?.progress = percentBlur

            //TextView
            txtPercentSize?.text = "" + percentSize
            // Labels are also set directly, because onProgressChanged runs only for bars whose
            // progress actually changed.
            txtPercentIntensity?.text = "" + percentIntensity
            txtPercentVertical?.text = "" + percentVertical
            txtPercentHorizontal?.text = "" + percentHorizontal
            txtPercentSizeStroke?.text = "" + percentStrokeSize
            txtPercentBlur?.text = "" + percentBlur

        } else {
            //Current
            basicMagnifierEffectModel.mSize = AppUtil.percentageToValueInRange(percentCurrentSize, minSize, maxSize, false)
            // With no saved data, model values come from the default percents. mScale is mapped
            // with the size bounds, which equal the scale bounds here (0..sCanvas/2).
            basicMagnifierEffectModel.mScale = AppUtil.percentageToValueInRange(percentCurrentScale, minSize, maxSize, false)
            basicMagnifierEffectModel.mVertical = AppUtil.percentageToValueInRange(percentCurrentVertical, minVertical, maxVertical, false)
            basicMagnifierEffectModel.mHorizontal = AppUtil.percentageToValueInRange(percentCurrentHorizontal, minHorizontal, maxHorizontal, false)
            basicMagnifierEffectModel.mStrokeSize = AppUtil.percentageToValueInRange(percentCurrentStrokeSize, minStrokeSize, maxStrokeSize, false)
            basicMagnifierEffectModel.mblur = AppUtil.percentageToValueInRange(percentCurrentBlur, minBlur, maxBlur, false)

            //Seekbar
            seekBarSize?.progress = percentCurrentSize
            // These assignments again pass through onProgressChanged for each bar whose value
            // changes, recomputing the same model values.
            seekBarIntensity?.progress = percentCurrentScale
            seekBarVertical?.progress = percentCurrentVertical
            seekBarHorizontal?.progress = percentCurrentHorizontal
            seekBarStrokeSize?.progress = percentCurrentStrokeSize
            seekBarBlur?.progress = percentCurrentBlur

            //TextView
            txtPercentSize?.text = "" + percentCurrentSize
            txtPercentIntensity?.text = "" + percentCurrentScale
            txtPercentVertical?.text = "" + percentCurrentVertical
            txtPercentHorizontal?.text = "" + percentCurrentHorizontal
            txtPercentSizeStroke?.text = "" + percentCurrentStrokeSize
            txtPercentBlur?.text = "" + percentCurrentBlur

        }

        // Color changes bypass onProgressChanged, so this callback runs its own sequence: drop the
        // previous preview item, store the color, redraw, then replay the preview.
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(color: Int) {
                removeItemEffectLast()
                basicMagnifierEffectModel.color = color
                mainEditorActivity.refreshDraw()
                playPreview(this@ItemMagnifierEffect)
            }
        })
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        paint.reset()
        paint.apply {
            isFilterBitmap = true
            isDither = true
            isAntiAlias = true
        }

        // Lens bitmap: circular mask filled with the scaled frame, then outlined
        val bmResCurrentArgb = Bitmap.createBitmap((resource.width/3 + basicMagnifierEffectModel.mSize + 20f).toInt(),
            (resource.height/3 + basicMagnifierEffectModel.mSize + 20f).toInt(), resource.config)
        // A second reset clears the display flags just set and leaves a default paint, opaque
        // black with no xfermode, for the mask fill.
        paint.reset()

        val path = getPath()
        // The lens bitmap is a third of the frame plus the circle's box with a 10-pixel margin on
        // each side. For example, 1920x1080 with mSize 300 gives (640+320) by (360+320), i.e.
        // 960x680.
        val canvasCurrentArgb = Canvas(bmResCurrentArgb)
        // The filled circle is the mask: only its pixels survive the SRC_IN draw that follows.
        paint.style = Paint.Style.FILL
        canvasCurrentArgb.drawPath(path, paint)

        // SRC_IN keeps the frame's pixels only where the circle already exists, which clips the
        // scaled frame to a disc.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        val matrix = Matrix()
        // The translation moves the frame point (mHorizontal, height - mVertical) onto the
        // circle's center (mSize/2 + 10, mSize/2 + 10), so mVertical counts up from the bottom.
        // Example with 1920x1080, mSize 300, mHorizontal 960 and mVertical 540: preSX = -960 + 160
        // = -800 and preSY = 540 - 1080 + 160 = -380, so (960, 540) lands on (160, 160).
        val preSX = -basicMagnifierEffectModel.mHorizontal + basicMagnifierEffectModel.mSize / 2f + 10f
        val preSY = basicMagnifierEffectModel.mVertical - resource.height + basicMagnifierEffectModel.mSize / 2f + 10f
        // The zoom factor is 1 plus mScale as a percent, e.g. mScale 150 gives 2.5. At mScale 0
        // the lens shows the frame unmagnified.
        val scaleFactor = (basicMagnifierEffectModel.mScale /100f) + 1f
        val pivotX = basicMagnifierEffectModel.mSize / 2f + 10f
        val pivotY = basicMagnifierEffectModel.mSize / 2f + 10f

        matrix.apply {
            setTranslate(preSX, preSY)
            // Scaling comes after the translation and pivots on the circle's center, so the point
            // under the lens stays fixed while its surroundings grow.
            postScale(scaleFactor, scaleFactor, pivotX, pivotY)
        }

        canvasCurrentArgb.drawBitmap(resource, matrix, paint)
        // The xfermode is cleared before the outline, so the stroke is drawn normally rather than
        // only where pixels already exist.
        paint.xfermode = null
        paint.style = Paint.Style.STROKE
        paint.color = basicMagnifierEffectModel.color
        // The stroke is centered on the circle's edge. With the 10-pixel margin, a width up to 20
        // fits inside the bitmap, and wider strokes lose their outer part at the top and left
        // edges.
        paint.strokeWidth = basicMagnifierEffectModel.mStrokeSize
        canvasCurrentArgb.drawPath(path, paint)

        // Placing the bitmap here puts the circle's center back on (mHorizontal, height -
        // mVertical), the same point the matrix moved to the center. In the example above, left =
        // 800 and top = 380, so the center lands on (960, 540).
        val currentLensLeft = basicMagnifierEffectModel.mHorizontal - basicMagnifierEffectModel.mSize / 2f - 10f
        val currentLensTop = -basicMagnifierEffectModel.mVertical + resource.height - basicMagnifierEffectModel.mSize / 2f - 10f

        // Toolkit.blur takes radii 1..25, so values below 1 skip the blur and the 0..25 range
        // stays within the upper limit. toInt drops the fractional part.
        if (basicMagnifierEffectModel.mblur >= 1f) {
            val bitmap = Toolkit.blur(
                resource,
                basicMagnifierEffectModel.mblur.toInt(),
                null
            )
            // The blurred full frame is drawn first at the origin, so the lens drawn next sits on
            // top of it.
            canvasDraw.drawBitmap(bitmap, defaultIndex, defaultIndex, AppUtil.getPaintDefault())
        }
        canvasDraw.drawBitmap(bmResCurrentArgb, currentLensLeft, currentLensTop, AppUtil.getPaintDefault())
    }

    override fun makeJsonObjectDataOfItem(): String {
        // Gson form of the model. init decodes this same string with the same Gson builder when
        // the item is reloaded.
        return ManagerData.buildGson().toJson(basicMagnifierEffectModel)
    }

    /**
     * Maps the moved bar's whole-number percent into that parameter's drawing range, then updates
     * its label and model field. It always calls removeItemEffectLast, even for a bar it does not
     * recognize. It also fires for progress set from code, as in init and onReset.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (seekBar == seekBarSize) {
            txtPercentSize?.text = "" + progress
            basicMagnifierEffectModel.mSize = AppUtil.percentageToValueInRange(progress, minSize, maxSize, false)
        } else if (seekBar == seekBarIntensity) {
            txtPercentIntensity?.text = "" + progress
            basicMagnifierEffectModel.mScale = AppUtil.percentageToValueInRange(progress, minScale, maxScale, false)
        } else if (seekBar == seekBarVertical) {
            txtPercentVertical?.text = "" + progress
            basicMagnifierEffectModel.mVertical = AppUtil.percentageToValueInRange(progress, minVertical, maxVertical, false)
        } else if (seekBar == seekBarHorizontal) {
            txtPercentHorizontal?.text = "" + progress
            basicMagnifierEffectModel.mHorizontal = AppUtil.percentageToValueInRange(progress, minHorizontal, maxHorizontal, false)
        } else if (seekBar == seekBarBlur) {
            txtPercentBlur?.text = "" + progress
            basicMagnifierEffectModel.mblur = AppUtil.percentageToValueInRange(progress, minBlur, maxBlur, false)
        } else if (seekBar == seekBarStrokeSize) {
            basicMagnifierEffectModel.mStrokeSize = AppUtil.percentageToValueInRange(progress, minStrokeSize, maxStrokeSize, false)
            txtPercentSizeStroke?.text = "" + progress
        }
        removeItemEffectLast()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // The preview is paused during a drag, so only the model changes while dragging.
        // onStopTrackingTouch then plays the preview once with the final values.
        mainEditorActivity.pausePreview()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    private fun getPath(): Path {
        val path = Path()
        // A zero size gives an empty circle at the origin. Otherwise the circle is offset by 10
        // pixels to leave room for the stroke. Starting at -240 with a sweep of -360 traces the
        // full oval, so the start angle does not change the shape.
        if (basicMagnifierEffectModel.mSize == 0f) {
            path.addArc(RectF(0f, 0f, basicMagnifierEffectModel.mSize, basicMagnifierEffectModel.mSize), -240f, -360f)
        } else {
            path.addArc(RectF(10f, 10f, basicMagnifierEffectModel.mSize + 10f, basicMagnifierEffectModel.mSize + 10f), -240f, -360f)
        }
        return path
    }

    private fun findId() {
        // Reads from the inflated viewAdjust, so this runs after inflation in init. The stroke
        // bar's id is seekBarSizeStroke.
        seekBarSize = viewAdjust?.findViewById(R.id.seekBarSize)
        seekBarIntensity = viewAdjust?.findViewById(R.id.seekBarIntensity)
        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor)
        seekBarVertical = viewAdjust?.findViewById(R.id.seekBarVertical)
        seekBarHorizontal = viewAdjust?.findViewById(R.id.seekBarHorizontal)
        seekBarStrokeSize = viewAdjust?.findViewById(R.id.seekBarSizeStroke)
        seekBarBlur = viewAdjust?.findViewById(R.id.seekBarBlur)

        txtPercentSize = viewAdjust?.findViewById(R.id.txtPercentSize)
        txtPercentIntensity = viewAdjust?.findViewById(R.id.txtPercentIntensity)
        txtPercentColor = viewAdjust?.findViewById(R.id.txtPercentColor)
        txtPercentVertical = viewAdjust?.findViewById(R.id.txtPercentVertical)
        txtPercentHorizontal = viewAdjust?.findViewById(R.id.txtPercentHorizontal)
        txtPercentSizeStroke = viewAdjust?.findViewById(R.id.txtPercentSizeStroke)
        txtPercentBlur = viewAdjust?.findViewById(R.id.txtPercentBlur)
    }

    override fun onReset() {
        super.onReset()
        // This class sets the percentCurrent fields only in its initializers and init, so they
        // still hold the defaults here. Each bar that changes runs onProgressChanged, which
        // rewrites the model value and that bar's label.
        seekBarSize?.progress = percentCurrentSize
        seekBarIntensity?.progress = percentCurrentScale
        seekBarVertical?.progress = percentCurrentVertical
        seekBarHorizontal?.progress = percentCurrentHorizontal
        // Stroke and blur go straight to 0. Their labels are also set below, for the case where
        // the progress was already 0 and no callback fires.
        seekBarStrokeSize?.progress = 0
        seekBarBlur?.progress = 0

        txtPercentIntensity?.text = "" + percentCurrentScale
        txtPercentColor?.text = "0"
        txtPercentSizeStroke?.text = "0"
        txtPercentBlur?.text = "0"
        // Replays the preview with the restored values.
        playPreview(this)
    }
}
