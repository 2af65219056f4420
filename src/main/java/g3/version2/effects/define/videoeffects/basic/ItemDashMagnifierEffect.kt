/*
 * Draws a circular magnifier lens on each frame: the area around a chosen point is scaled up
 * inside a circle with a dashed, colored outline, and can sit over a blurred copy of the whole
 * frame. All settings live in one BasicDashMagnifierEffectModel. init() either reads the model
 * back from the item's saved JSON or fills it with defaults, and makeJsonObjectDataOfItem writes
 * it out again. Seek bars in an inflated adjust panel report whole-number positions, which
 * onProgressChanged converts through AppUtil into model values using ranges that init() derives
 * from the video size. init() must run before any drawing or adjusting, and newItem creates,
 * initializes and registers a fresh instance in that order.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.DashPathEffect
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
import g3.version2.effects.define.videoeffects.basic.model.BasicDashMagnifierEffectModel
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
 * Acts as the change listener for the six plain seek bars; the color bar reports through its own
 * callback, set at the end of init().
 */
class ItemDashMagnifierEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    private var basicDashMagnifierEffectModel: BasicDashMagnifierEffectModel = BasicDashMagnifierEffectModel()
    private var seekBarIntensity: SeekBar? = null
    private var seekBarSize: SeekBar? = null
    private var seekBarVertical: SeekBar? = null
    private var seekBarHorizontal: SeekBar? = null
    private var seekBarColor: CustomSeekBar? = null
    private var seekBarBlur: SeekBar? = null

    private var txtPercentIntensity: TextView? = null
    private var txtPercentSize: TextView? = null
    private var easingInterpolator: EasingInterpolator? = null
    /**
     * Set in init() to the video's width plus height, so it is still 0 while the init block below
     * runs.
     */
    private var sCanvas: Int = 0
    var defaultIndex = 0f
    var defaultIndexMax = 0f
    var minSize = 0f
    var maxSize = 0f
    var defaultSizePercent = 0
    var percentCurrentSize = 0
    var minScale = 0f
    var maxScale = 0f
    var defaultScalePercent = 0
    var percentCurrentScale = 0
    var minVertical = 0f
    var maxVertical = 0f
    var defaultVerticalPercent = 0
    var percentCurrentVertical = 0
    var minHorizontal = 0f
    var maxHorizontal = 0f
    var defaultHorizontalPercent = 0
    var percentCurrentHorizontal = 0
    var minStrokeSize = 0f
    var maxStrokeSize = 0f
    var defaultStrokeSizePercent = 0
    var percentCurrentStrokeSize = 0
    var minBlur = 0f
    var maxBlur = 0f
    var defaultBlurPercent = 0
    var percentCurrentBlur = 0
    private var txtPercentColor: TextView? = null
    private var seekBarStrokeSize: SeekBar? = null
    private var txtPercentVertical: TextView? = null
    private var txtPercentHorizontal: TextView? = null
    private var txtPercentSizeStroke: TextView? = null
    private var txtPercentBlur: TextView? = null
    private var widthStroke: Float? = null

    /**
     * Runs at construction, while sCanvas is 0, so every maximum derived from it here comes out 0.
     * init() reassigns all of these ranges from the real video size before any bar or drawing uses
     * them.
     */
    init {
        defaultIndexMax = (sCanvas / 2f)
        minSize = defaultIndex
        maxSize = (sCanvas / 2f)
        defaultSizePercent = 30
        percentCurrentSize = 30
        minScale = defaultIndex
        maxScale = (sCanvas / 2f)
        percentCurrentScale = defaultScalePercent
        minVertical = defaultIndex
        maxVertical = (sCanvas / 2f)
        defaultVerticalPercent = 50
        percentCurrentVertical = 50
        minHorizontal = defaultIndex
        maxHorizontal = (sCanvas / 2f)
        defaultHorizontalPercent = 50
        percentCurrentHorizontal = 50
        minStrokeSize = defaultIndex
        maxStrokeSize = (sCanvas / 10f)
        percentCurrentStrokeSize = defaultStrokeSizePercent
        minBlur = defaultIndex
        maxBlur = 25f
        percentCurrentBlur = defaultBlurPercent
    }

    override fun init() {
        tag = "ItemDashMagnifierEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_dash_magnifier)
        easingInterpolator = EasingInterpolator(Ease.QUAD_OUT)
        itemEffectData.isDraw = true

        // A non-empty JSON means the item was saved before, so the stored model replaces the
        // default one, and its values are mapped back onto the bars further down.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            Log.d("itemEffectData.jsonObjectDataOfItem", itemEffectData.jsonObjectDataOfItem.toString())

            basicDashMagnifierEffectModel = ManagerData.buildGson()
                .fromJson<BasicDashMagnifierEffectModel>(
                    itemEffectData.jsonObjectDataOfItem.toString(),
                    BasicDashMagnifierEffectModel::class.java)
        }


        // findId() looks views up in viewAdjust, so the layout must be inflated first.
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_magnifier, null)
        findId()

        sCanvas = Video.widthHeightVideo.width + Video.widthHeightVideo.height
        // For any nonzero sCanvas this equals 100: for example, 3000 / 30 = 100.
        widthStroke = (sCanvas / (sCanvas / 100f))
        // Reduces to widthStroke / 4, so with widthStroke = 100 the stroke bar's max becomes 100 -
        // 75 = 25.
        seekBarStrokeSize?.max = (widthStroke!! - (widthStroke!! - widthStroke!! / 4)).toInt()

        defaultIndex = 0f
        defaultIndexMax = (sCanvas / 2f)
        minSize = 0f
        maxSize = (sCanvas / 2f)
        defaultSizePercent = 30
        percentCurrentSize = defaultSizePercent
        // Listeners are attached before the progress assignments below, so those assignments can
        // already reach onProgressChanged.
        seekBarSize?.setOnSeekBarChangeListener(this)
        minScale = defaultIndex
        maxScale = defaultIndexMax
        defaultScalePercent = 10
        percentCurrentScale = defaultScalePercent
        seekBarIntensity?.setOnSeekBarChangeListener(this)
        minVertical = defaultIndex
        // The vertical range runs from 0 to the frame height, and onDraw measures it upward from
        // the bottom edge.
        maxVertical = Video.widthHeightVideo.height.toFloat()
        defaultVerticalPercent = 50
        percentCurrentVertical = defaultVerticalPercent
        seekBarVertical?.setOnSeekBarChangeListener(this)
        minHorizontal = defaultIndex
        maxHorizontal = Video.widthHeightVideo.width.toFloat()
        defaultHorizontalPercent = 50
        percentCurrentHorizontal = defaultHorizontalPercent
        seekBarHorizontal?.setOnSeekBarChangeListener(this)

        minStrokeSize = 0f
        maxStrokeSize = 50f
        defaultStrokeSizePercent = 0
        percentCurrentStrokeSize = defaultStrokeSizePercent
        seekBarStrokeSize?.setOnSeekBarChangeListener(this)

        minBlur = defaultIndex
        maxBlur = 25f
        defaultBlurPercent = 0
        percentCurrentBlur = defaultBlurPercent
        seekBarBlur?.setOnSeekBarChangeListener(this)

        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            // Converts each stored model value back into a whole-number bar position, truncating
            // it with toInt().
            val size =
                AppUtil.valueToPercentageInRange(
                    basicDashMagnifierEffectModel.mSize,
                    minSize,
                    maxSize).toInt()
            val intensity =
                AppUtil.valueToPercentageInRange(
                    basicDashMagnifierEffectModel.mScale,
                    minScale,
                    maxScale).toInt()
            val vertical =
                AppUtil.valueToPercentageInRange(
                    basicDashMagnifierEffectModel.mVertical,
                    minVertical,
                    maxVertical).toInt()
            val horizontal =
                AppUtil.valueToPercentageInRange(
                    basicDashMagnifierEffectModel.mHorizontal,
                    minHorizontal,
                    maxHorizontal).toInt()
            val strokeSize =
                AppUtil.valueToPercentageInRange(
                    basicDashMagnifierEffectModel.mStrokeSize,
                    minStrokeSize,
                    maxStrokeSize).toInt()

            val blur = AppUtil.valueToPercentageInRange(basicDashMagnifierEffectModel.mblur, minBlur, maxBlur)
                .toInt()

            // Because the listeners are attached, a progress value that differs from the bar's
            // current one calls onProgressChanged. That call rewrites the model from the truncated
            // position, so restored values can shift slightly.
            seekBarSize?.progress = size
            seekBarIntensity?.progress = intensity
            seekBarVertical?.progress = vertical
            seekBarHorizontal?.progress = horizontal
            // SeekBar clamps progress to its max, so on the stroke bar any position above its max
            // of 25 is stored as 25.
            seekBarStrokeSize?.progress = strokeSize
            seekBarBlur?.progress = blur

            txtPercentSize?.text = size.toString()
            txtPercentIntensity?.text = intensity.toString()
            txtPercentVertical?.text = vertical.toString()
            txtPercentHorizontal?.text = horizontal.toString()
            txtPercentSizeStroke?.text = strokeSize.toString()
            txtPercentBlur?.text = blur.toString()
        } else {
            // First use: each model value is derived from the default position, so the bars,
            // labels and model all start out in agreement.
            basicDashMagnifierEffectModel.mSize =
                AppUtil.percentageToValueInRange(percentCurrentSize, minSize, maxSize, false)
            // The size range is used here, but it has the same bounds as the scale range (0 to
            // sCanvas / 2), so the result matches what the intensity bar's listener computes.
            basicDashMagnifierEffectModel.mScale =
                AppUtil.percentageToValueInRange(percentCurrentScale, minSize, maxSize, false)
            basicDashMagnifierEffectModel.mVertical =
                AppUtil.percentageToValueInRange(percentCurrentVertical, minVertical, maxVertical, false)
            basicDashMagnifierEffectModel.mHorizontal =
                AppUtil.percentageToValueInRange(percentCurrentHorizontal, minHorizontal, maxHorizontal, false)
            basicDashMagnifierEffectModel.mStrokeSize =
                AppUtil.percentageToValueInRange(percentCurrentStrokeSize, minStrokeSize, maxStrokeSize, false)
            basicDashMagnifierEffectModel.mblur =
                AppUtil.percentageToValueInRange(percentCurrentBlur, minBlur, maxBlur, false)

            seekBarSize?.progress = percentCurrentSize
            seekBarIntensity?.progress = percentCurrentScale
            seekBarVertical?.progress = percentCurrentVertical
            seekBarHorizontal?.progress = percentCurrentHorizontal
            seekBarStrokeSize?.progress = percentCurrentStrokeSize
            seekBarBlur?.progress = percentCurrentBlur

            txtPercentSize?.text = percentCurrentSize.toString()
            txtPercentIntensity?.text = percentCurrentScale.toString()
            txtPercentVertical?.text = percentCurrentVertical.toString()
            txtPercentHorizontal?.text = percentCurrentHorizontal.toString()
            txtPercentSizeStroke?.text = percentCurrentStrokeSize.toString()
            txtPercentBlur?.text = percentCurrentBlur.toString()
        }
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(colorParam: Int) {
                // Like a bar change, a color change drops the last preview effect, redraws and
                // then restarts the preview with the new color.
                removeItemEffectLast()
                basicDashMagnifierEffectModel.color = colorParam
                mainEditorActivity.refreshDraw()
                playPreview(this@ItemDashMagnifierEffect)
            }
        })
    }


    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        // The scratch bitmap is a third of the frame plus the lens and a 20px margin. For a
        // 1080x1920 frame with mSize 300, it is 680x960, which covers the 320px the circle needs.
        val resourceContainer = resource.width / 3 + basicDashMagnifierEffectModel.mSize + 20f
        val resourceContainer1 = resource.height / 3 + basicDashMagnifierEffectModel.mSize + 20f
        val bitmapDashTemp = Bitmap.createBitmap((resourceContainer).toInt(), (resourceContainer1).toInt(), resource.config)
        paint.reset()
        val path = getPath()
        val canvas = Canvas(bitmapDashTemp)
        paint.style = Paint.Style.FILL
        // Fills the circle with the reset paint's opaque color to form a mask for the SRC_IN draw
        // that follows.
        canvas.drawPath(path, paint)
        // Only the area inside the lens path keeps the magnified source
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        val matRixContainer = Matrix()
        // Moves source column mHorizontal onto the circle's center at mSize / 2 + 10. For example,
        // mHorizontal 540 and mSize 300 give -540 + 160 = -380.
        val translateX =
            -(basicDashMagnifierEffectModel.mHorizontal) + basicDashMagnifierEffectModel.mSize / 2f + 10
        // Moves source row height - mVertical onto the circle's center, so vertical is measured
        // from the bottom. For example, height 1920, mVertical 480 and mSize 300 give 480 - 1920 +
        // 160 = -1280, which brings row 1440 to y = 160.
        val translateY =
            +(basicDashMagnifierEffectModel.mVertical) - resource.height + basicDashMagnifierEffectModel.mSize / 2f + 10
        // mScale 0 leaves the image at its original size, and mScale 54 enlarges it 1.54 times.
        val scale = +basicDashMagnifierEffectModel.mScale / 100f + 1f
        val pivotX = basicDashMagnifierEffectModel.mSize / 2f + 10
        val pivotY = basicDashMagnifierEffectModel.mSize / 2f + 10
        matRixContainer.setTranslate(translateX, translateY)
        // The scale is applied after the translate, around the circle's center, so the chosen
        // point stays centered while the image around it grows.
        matRixContainer.postScale(scale, scale, pivotX, pivotY)
        canvas.drawBitmap(resource, matRixContainer, paint)
        paint.xfermode = null
        paint.style = Paint.Style.STROKE
        paint.color = basicDashMagnifierEffectModel.color
        paint.strokeWidth = basicDashMagnifierEffectModel.mStrokeSize
        // Dashes alternate 20px drawn with 20px skipped, and the outline is drawn on top of the
        // magnified content.
        paint.pathEffect = DashPathEffect(floatArrayOf(20f, 20f), 0f)
        canvas.drawPath(path, paint)
        // Places the scratch bitmap so its circle center falls on the point being magnified. With
        // the values above, left = 540 - 150 - 10 = 380 and top = -480 + 1920 - 160 = 1280, so the
        // center lands at (540, 1440).
        val left = basicDashMagnifierEffectModel.mHorizontal - basicDashMagnifierEffectModel.mSize / 2f - 10
        val top = -basicDashMagnifierEffectModel.mVertical + resource.height - basicDashMagnifierEffectModel.mSize / 2f - 10
        // The Toolkit blur radius must be at least 1, so a fractional value such as 0.4, which
        // toInt() truncates to 0, is raised to 1. maxBlur of 25 keeps the radius within the
        // Toolkit's upper limit.
        if (basicDashMagnifierEffectModel.mblur != 0f) {
            val rsr = Toolkit.blur(resource,
                basicDashMagnifierEffectModel.mblur.toInt().coerceAtLeast(1), null,
            )
            // The blurred full frame is drawn before the lens, so the magnified area stays sharp
            // on top of it.
            canvasDraw.drawBitmap(rsr, defaultIndex, defaultIndex, AppUtil.getPaintDefault())
        }
        canvasDraw.drawBitmap(bitmapDashTemp, left, top, AppUtil.getPaintDefault())
    }

    override fun makeJsonObjectDataOfItem(): String {
        // Writes out the whole model with the same Gson setup that init() uses to read it back, so
        // every model field survives a save.
        return ManagerData.buildGson().toJson(basicDashMagnifierEffectModel)
    }

    /**
     * Each bar updates its label and converts its position into a model value using the range set
     * for that bar in init(). This also runs for programmatic progress changes, not just user
     * drags.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        if (seekBar == seekBarSize) {
            txtPercentSize?.text = (progressParam.toString())
            basicDashMagnifierEffectModel.mSize = AppUtil.percentageToValueInRange(progressParam, minSize, maxSize,
                false)
        } else if (seekBar == seekBarIntensity) {
            txtPercentIntensity?.text = (progressParam.toString())
            basicDashMagnifierEffectModel.mScale = AppUtil.percentageToValueInRange(progressParam, minScale, maxScale,
                false)
        } else if (seekBar == seekBarVertical) {
            txtPercentVertical?.text = (progressParam.toString())
            basicDashMagnifierEffectModel.mVertical = AppUtil.percentageToValueInRange(progressParam, minVertical, maxVertical,
                false)
        } else if (seekBar == seekBarHorizontal) {
            txtPercentHorizontal?.text = (progressParam.toString())
            basicDashMagnifierEffectModel.mHorizontal = AppUtil.percentageToValueInRange(progressParam, minHorizontal, maxHorizontal,
                false)
        } else if (seekBar == seekBarBlur) {
            txtPercentBlur?.text = (progressParam.toString())
            basicDashMagnifierEffectModel.mblur = AppUtil.percentageToValueInRange(progressParam, minBlur, maxBlur,
                false)
        } else if (seekBar == seekBarStrokeSize) {
            basicDashMagnifierEffectModel.mStrokeSize = AppUtil.percentageToValueInRange(progressParam, minStrokeSize, maxStrokeSize,
                false)
            txtPercentSizeStroke?.text = (progressParam.toString())
        }
        // Runs after any bar change, including the programmatic ones from init() and onReset().
        removeItemEffectLast()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // Pauses playback while a bar is being dragged. The preview resumes in
        // onStopTrackingTouch.
        mainEditorActivity.pausePreview()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }


    // Circular lens outline; inset by 10px to leave room for the stroke
    private fun getPath(): Path {
        val path = Path()
        // With mSize 0, the oval has zero width and height, so both the fill and the outline draw
        // nothing.
        if (basicDashMagnifierEffectModel.mSize == 0f) {
            path.addArc(
                RectF(0f, 0f, basicDashMagnifierEffectModel.mSize, basicDashMagnifierEffectModel.mSize),
                -240f, -360f)
        } else {
            // For mSize 300, the oval spans 10 to 310 and is centered at 160.
            path.addArc(RectF(10f, 10f, basicDashMagnifierEffectModel.mSize + 10,
                basicDashMagnifierEffectModel.mSize + 10),
                -240f, -360f)
        }
        return path
    }

    private fun findId() {
        // Must run after viewAdjust is inflated. A view missing from the layout leaves its field
        // null, and the safe calls elsewhere then skip it.
        seekBarSize = viewAdjust?.findViewById<View>(R.id.seekBarSize) as SeekBar?
        seekBarIntensity = viewAdjust?.findViewById<View>(R.id.seekBarIntensity) as SeekBar?
        seekBarColor = viewAdjust?.findViewById<View>(R.id.seekBarColor) as CustomSeekBar?
        seekBarVertical = viewAdjust?.findViewById<View>(R.id.seekBarVertical) as SeekBar?
        seekBarHorizontal = viewAdjust?.findViewById<View>(R.id.seekBarHorizontal) as SeekBar?
        seekBarStrokeSize = viewAdjust?.findViewById<View>(R.id.seekBarSizeStroke) as SeekBar?
        seekBarBlur = viewAdjust?.findViewById<View>(R.id.seekBarBlur) as SeekBar?

        txtPercentSize = viewAdjust?.findViewById<View>(R.id.txtPercentSize) as TextView?
        txtPercentIntensity = viewAdjust?.findViewById<View>(R.id.txtPercentIntensity) as TextView?
        txtPercentColor = viewAdjust?.findViewById<View>(R.id.txtPercentColor) as TextView?
        txtPercentVertical = viewAdjust?.findViewById<View>(R.id.txtPercentVertical) as TextView?
        txtPercentHorizontal = viewAdjust?.findViewById<View>(R.id.txtPercentHorizontal) as TextView?
        txtPercentSizeStroke = viewAdjust?.findViewById<View>(R.id.txtPercentSizeStroke) as TextView?
        txtPercentBlur = viewAdjust?.findViewById<View>(R.id.txtPercentBlur) as TextView?
    }

    /**
     * Size, intensity, vertical and horizontal go back to their init() defaults, and stroke and
     * blur go back to 0. Each assignment fires onProgressChanged, which updates the model.
     */
    override fun onReset() {
        super.onReset()
        seekBarSize?.progress = percentCurrentSize
        seekBarIntensity?.progress = percentCurrentScale
        seekBarVertical?.progress = percentCurrentVertical
        seekBarHorizontal?.progress = percentCurrentHorizontal
        seekBarStrokeSize?.progress = 0
        seekBarBlur?.progress = 0


        // Labels are also set directly, because a bar that already holds the target position does
        // not call onProgressChanged.
        txtPercentIntensity?.text = percentCurrentScale.toString()
        txtPercentColor?.text = "0"
        txtPercentSizeStroke?.text = "0"
        txtPercentBlur?.text = "0"
        playPreview(this)
    }


    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit,
    ) {
        // Each added effect gets its own instance, and this instance only acts as the factory.
        val itemDashMagnifierEffect = ItemDashMagnifierEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            // Saved data must be attached before init(), because init() decides between restoring
            // and defaulting by reading its JSON.
            itemDashMagnifierEffect.itemEffectData = itemEffectData
        }
        itemDashMagnifierEffect.init()
        // Only a newly added effect replaces the current preview and becomes the previewed key; an
        // item reloaded from cache leaves both unchanged.
        if (!itemDashMagnifierEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemDashMagnifierEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemDashMagnifierEffect)
        managerCustomViewItemInTimeLine.addItemEffect(
            itemDashMagnifierEffect,
            { startFrame: Int, endFrame: Int ->
                itemDashMagnifierEffect.itemEffectData.startIndexFrame = startFrame
                itemDashMagnifierEffect.itemEffectData.endIndexFrame = endFrame
                controllerVideoEffects.updateIndexFrameForItem(itemDashMagnifierEffect)
            },
            {
                // Items reloaded from cache are added without starting playback. onAddSuccess is
                // still called in both cases.
                if (!itemDashMagnifierEffect.itemEffectData.isReloadFromCache) {
                    playPreview(itemDashMagnifierEffect)
                }
                onAddSuccess()
            })
    }
}
