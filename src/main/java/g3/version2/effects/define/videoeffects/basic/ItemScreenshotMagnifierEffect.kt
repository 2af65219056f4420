/*
 * Draws a square magnifier that enlarges one point of each video frame and places the enlarged
 * view over that same point. The square has a colored border and four small edge handles, and the
 * whole frame behind it can be blurred. init inflates the adjustment panel, derives value ranges
 * from the video size, and then either restores the model from its saved JSON or fills it from
 * default percentages. The seek bars and the color bar write into one shared model, drop the last
 * preview and replay it. onDraw reads the model on every frame, makeJsonObjectDataOfItem saves it,
 * and newItem builds, initializes and registers a fresh instance on the timeline.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.google.android.renderscript.Toolkit

import g3.version2.customview.CustomSeekBar
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.ManagerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicScreenshotMagnifierEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemScreenshotMagnifierEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    /**
     * Holds every effect parameter. init and the listeners write it, onDraw and the path getters
     * read it, and it is serialized as the item's JSON.
     */
    private var basicScreenshotMagnifierEffectModel = BasicScreenshotMagnifierEffectModel()
    private var easingInterpolator: EasingInterpolator? = null
    /**
     * init sets this to 0. It is the lower bound of the scale, vertical, horizontal and blur
     * ranges, and the origin where the blurred frame is drawn.
     */
    var defaultIndex = 0f
    /**
     * Video width plus height, set in init. For example, 1920x1080 gives 3000.
     */
    private var sCanvas = 0
    /**
     * Only used in init to derive the stroke bar's max.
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
    /**
     * Half of sCanvas, for example 1500 for a 1920x1080 video. It is the upper bound for size and
     * scale.
     */
    var defaultIndexMax = 0f
    var minSize = 0f
    var maxSize = 0f
    /**
     * Each parameter group keeps a min and max in model units plus a default and current
     * percentage. Seek bars and labels show the percentage, and the model stores the value mapped
     * into the range by AppUtil.
     */
    var defaultSizePercent = 30
    var percentCurrentSize = 30
    var minScale = 0f
    var maxScale = 0f
    var defaultScalePercent = 0
    var percentCurrentScale = 0
    var minVertical = 0f
    var maxVertical = 0f
    var defaultVerticalPercent = 50
    var percentCurrentVertical = 50
    var minHorizontal = 0f
    var maxHorizontal = 0f
    var defaultHorizontalPercent = 50
    var percentCurrentHorizontal = 50
    var minStrokeSize = 0f
    var maxStrokeSize = 0f
    var defaultStrokeSizePercent = 0
    var percentCurrentStrokeSize = 0
    var minBlur = 0f
    /**
     * init replaces this with 35.
     */
    var maxBlur = 25f
    var defaultBlurPercent = 0
    var percentCurrentBlur = 0
    /**
     * Builds a separate instance for the new timeline item. Saved data, when given, replaces that
     * instance's fresh data before init, so init restores from its JSON.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects, managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?, onAddSuccess: () -> Unit) {
        val itemEffect = ItemScreenshotMagnifierEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()
        // Only a newly added effect replaces the previous preview and becomes the preview key. A
        // reload from cache leaves previews alone.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            val managerEffects: ManagerEffects? = mainEditorActivity.managerEffects
            if (managerEffects != null) {
                managerEffects.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
            }
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        // The first lambda copies the frame range chosen on the timeline into the data and tells
        // the controller. The trailing lambda runs once the item is added, previews it unless
        // reloading, and then reports success.
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect, { startIndexFrame, endIndexFrame ->
            itemEffect.itemEffectData.startIndexFrame = startIndexFrame
            itemEffect.itemEffectData.endIndexFrame = endIndexFrame
            controllerVideoEffects.updateIndexFrameForItem(itemEffect)
        }) {
            if (!itemEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemEffect)
            }
            onAddSuccess()
        }
    }

    /**
     * Must run before drawing. It sets the ranges and the model that onDraw and the listeners
     * depend on.
     */
    override fun init() {
        tag = "ItemScreenshotMagnifierEffect"
        val title = mainEditorActivity.getString(R.string.basic_screen_shot)
        itemEffectData.title = title
        easingInterpolator = EasingInterpolator(Ease.QUAD_OUT)
        itemEffectData.isDraw = true
        // A non-empty JSON string means a saved item, so the model is rebuilt from it with Gson.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            Log.d("itemEffectData.jsonObjectDataOfItem", itemEffectData.jsonObjectDataOfItem)
            val jsonObjectDataOfItem = itemEffectData.jsonObjectDataOfItem
            basicScreenshotMagnifierEffectModel = ManagerData.buildGson().fromJson(jsonObjectDataOfItem, BasicScreenshotMagnifierEffectModel::class.java)
        }
        // The panel is inflated before findId, which looks up every bar and label inside it.
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_screen_shot_magnifier, null)
        findId()
        sCanvas = Video.widthHeightVideo.width + Video.widthHeightVideo.height
        // For any positive sCanvas this is 100, since sCanvas is divided by one hundredth of
        // itself. The stroke bar's max then becomes 100 - (100 - 25) = 25. A zero sCanvas gives
        // NaN, which converts to a max of 0.
        widthStroke = sCanvas / (sCanvas / 100f)
        seekBarStrokeSize?.setMax((widthStroke!! - (widthStroke!! - widthStroke!! / 4)).toInt())
        defaultIndex = 0f
        defaultIndexMax = sCanvas / 2f

        //range size
        minSize = 0f
        maxSize = defaultIndexMax
        defaultSizePercent = 30
        percentCurrentSize = 30
        // Listeners are attached before the setProgress calls below. Any of those calls that
        // changes a bar's progress therefore fires onProgressChanged.
        seekBarSize?.setOnSeekBarChangeListener(this)

        //range Scale
        minScale = defaultIndex
        maxScale = defaultIndexMax
        defaultScalePercent = 10
        percentCurrentScale = 10
        seekBarIntensity?.setOnSeekBarChangeListener(this)

        //range Vertical
        minVertical = defaultIndex
        maxVertical = Video.widthHeightVideo.height.toFloat()
        defaultVerticalPercent = 50
        percentCurrentVertical = 50
        seekBarVertical?.setOnSeekBarChangeListener(this)

        //range Horizontal
        minHorizontal = defaultIndex
        maxHorizontal = Video.widthHeightVideo.width.toFloat()
        defaultHorizontalPercent = 50
        percentCurrentHorizontal = 50
        seekBarHorizontal?.setOnSeekBarChangeListener(this)

        //Stroke Size
        minStrokeSize = 0f
        maxStrokeSize = 50f
        defaultStrokeSizePercent = 0
        percentCurrentStrokeSize = 0
        seekBarStrokeSize?.setOnSeekBarChangeListener(this)

        //blur
        minBlur = defaultIndex
        maxBlur = 35f
        defaultBlurPercent = 0
        percentCurrentBlur = 0
        seekBarBlur?.setOnSeekBarChangeListener(this)
        // Saved model values are turned back into percentages for the bars and labels. Because the
        // listeners are already attached, each bar that moves re-derives its model value from the
        // integer percentage.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val percentSize = AppUtil.valueToPercentageInRange(basicScreenshotMagnifierEffectModel.mSize, minSize, maxSize)
            val percentScale = AppUtil.valueToPercentageInRange(basicScreenshotMagnifierEffectModel.mScale, minScale, maxScale)
            val percentVertical = AppUtil.valueToPercentageInRange(basicScreenshotMagnifierEffectModel.mVertical, minVertical, maxVertical)
            val percentHorizontal = AppUtil.valueToPercentageInRange(basicScreenshotMagnifierEffectModel.mHorizontal, minHorizontal, maxHorizontal)
            val percentStrokeSize = AppUtil.valueToPercentageInRange(basicScreenshotMagnifierEffectModel.mStrokeSize, minStrokeSize, maxStrokeSize)
            val percentBlur = AppUtil.valueToPercentageInRange(basicScreenshotMagnifierEffectModel.mblur, minBlur, maxBlur)
            seekBarSize?.setProgress(percentSize)
            seekBarIntensity?.setProgress(percentScale)
            seekBarVertical?.setProgress(percentVertical)
            seekBarHorizontal?.setProgress(percentHorizontal)
            seekBarStrokeSize?.setProgress(percentStrokeSize)
            seekBarBlur?.setProgress(percentBlur)
            txtPercentSize?.setText(percentSize.toString())
            txtPercentIntensity?.setText(percentScale.toString())
            txtPercentVertical?.setText(percentVertical.toString())
            txtPercentHorizontal?.setText(percentHorizontal.toString())
            txtPercentSizeStroke?.setText(percentStrokeSize.toString())
            txtPercentBlur?.setText(percentBlur.toString())
        } else {
            basicScreenshotMagnifierEffectModel.mSize = AppUtil.percentageToValueInRange(percentCurrentSize, minSize, maxSize, false)
            // Uses the size range. minScale and maxScale were set to the same 0 and
            // defaultIndexMax, so the result equals a mapping over the scale range.
            basicScreenshotMagnifierEffectModel.mScale = AppUtil.percentageToValueInRange(percentCurrentScale, minSize, maxSize, false)
            basicScreenshotMagnifierEffectModel.mVertical = AppUtil.percentageToValueInRange(percentCurrentVertical, minVertical, maxVertical, false)
            basicScreenshotMagnifierEffectModel.mHorizontal = AppUtil.percentageToValueInRange(percentCurrentHorizontal, minHorizontal, maxHorizontal, false)
            basicScreenshotMagnifierEffectModel.mStrokeSize = AppUtil.percentageToValueInRange(percentCurrentStrokeSize, minStrokeSize, maxStrokeSize, false)
            basicScreenshotMagnifierEffectModel.mblur = AppUtil.percentageToValueInRange(percentCurrentBlur, minBlur, maxBlur, false)
            seekBarSize?.setProgress(percentCurrentSize)
            seekBarIntensity?.setProgress(percentCurrentScale)
            seekBarVertical?.setProgress(percentCurrentVertical)
            seekBarHorizontal?.setProgress(percentCurrentHorizontal)
            seekBarStrokeSize?.setProgress(percentCurrentStrokeSize)
            seekBarBlur?.setProgress(percentCurrentBlur)
            txtPercentSize?.setText(percentCurrentSize.toString())
            txtPercentIntensity?.setText(percentCurrentScale.toString())
            txtPercentVertical?.setText(percentCurrentVertical.toString())
            txtPercentHorizontal?.setText(percentCurrentHorizontal.toString())
            txtPercentSizeStroke?.setText(percentCurrentStrokeSize.toString())
            txtPercentBlur?.setText(percentCurrentBlur.toString())
        }
        // A color pick drops the last preview, stores the color, redraws and replays the preview.
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(colorParam: Int) {
                removeItemEffectLast()
                basicScreenshotMagnifierEffectModel.color = colorParam
                mainEditorActivity.refreshDraw()
                playPreview(this@ItemScreenshotMagnifierEffect)
            }
        })
    }

    /**
     * Builds the magnifier in its own bitmap and then composites it onto canvasDraw.
     */
    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        paint.reset()
        paint.setFilterBitmap(true)
        paint.setDither(true)
        paint.setAntiAlias(true)
        // The margin and handle radius below are both mScaleCircle / 40, called m here. For
        // example, mSize 400 gives m = 10.
        basicScreenshotMagnifierEffectModel.mScaleCircle = basicScreenshotMagnifierEffectModel.mSize
        // Each bitmap side is a third of the frame side (integer division) plus mSize plus 2m.
        // That leaves room for the square from m to mSize + m and the handles on its edges.
        val bm = Bitmap.createBitmap((resource.width / 3 + basicScreenshotMagnifierEffectModel.mSize + basicScreenshotMagnifierEffectModel.mScaleCircle / 40f * 2).toInt(), (resource.height / 3 + basicScreenshotMagnifierEffectModel.mSize + basicScreenshotMagnifierEffectModel.mScaleCircle / 40f * 2).toInt(), resource.getConfig())

        paint.reset()
        val finalPath = path
        val finalPathCircle = pathCircle
        val canvas = Canvas(bm)
        paint.style = Paint.Style.FILL
        // The square is filled first so that SRC_IN keeps only the frame pixels that land inside
        // it.
        canvas.drawPath(finalPath, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        val matrix = Matrix()
        // x and y are the negatives of xPos and yPos. The translate moves frame point
        // (mHorizontal, height - mVertical) to the square's center (mSize/2 + m, mSize/2 + m), so
        // mVertical is measured up from the bottom.
        val x = -basicScreenshotMagnifierEffectModel.mHorizontal + basicScreenshotMagnifierEffectModel.mSize / 2f + basicScreenshotMagnifierEffectModel.mScaleCircle / 40f
        val y = basicScreenshotMagnifierEffectModel.mVertical - resource.height + basicScreenshotMagnifierEffectModel.mSize / 2f + basicScreenshotMagnifierEffectModel.mScaleCircle / 40f
        // mScale 0 gives 1x zoom. For example, mScale 150 gives 2.5x.
        val scale =  basicScreenshotMagnifierEffectModel.mScale / 100 + 1f
        val scaleX = basicScreenshotMagnifierEffectModel.mSize / 2f + basicScreenshotMagnifierEffectModel.mScaleCircle / 40f
        val scaleY = basicScreenshotMagnifierEffectModel.mSize / 2f + basicScreenshotMagnifierEffectModel.mScaleCircle / 40f
        matrix.setTranslate(x, y)
        // Scaling about the square's center keeps the chosen point fixed there while the frame
        // around it is enlarged.
        matrix.postScale(scale, scale, scaleX, scaleY)
        canvas.drawBitmap(resource, matrix, paint)
        paint.setXfermode(null)
        // With the xfermode cleared, the border in the model color is drawn over the square's
        // edge, centered on it.
        paint.setStyle(Paint.Style.STROKE)
        paint.setColor(basicScreenshotMagnifierEffectModel.color)
        paint.setStrokeWidth(basicScreenshotMagnifierEffectModel.mStrokeSize)
        canvas.drawPath(finalPath, paint)
        // The handles are white filled circles with a 1-pixel black outline.
        paint.style = Paint.Style.FILL
        paint.setColor(Color.WHITE)
        canvas.drawPath(finalPathCircle, paint)
        paint.setStyle(Paint.Style.STROKE)
        paint.color = Color.BLACK
        paint.setStrokeWidth(1f)
        canvas.drawPath(finalPathCircle, paint)
        // Places the bitmap so that the square's center sits over the magnified point itself on
        // the output canvas.
        val xPos = basicScreenshotMagnifierEffectModel.mHorizontal - basicScreenshotMagnifierEffectModel.mSize / 2f - basicScreenshotMagnifierEffectModel.mScaleCircle / 40f
        val yPos = -basicScreenshotMagnifierEffectModel.mVertical + resource.height - basicScreenshotMagnifierEffectModel.mSize / 2f - basicScreenshotMagnifierEffectModel.mScaleCircle / 40f

        // The blurred full frame is drawn first at the origin so the magnifier lands on top of it.
        // When mblur is 0, no blur is drawn.
        if (basicScreenshotMagnifierEffectModel.mblur != 0f) {
            // Toolkit.blur only accepts radii from 1 to 25
            val blurBackground = Toolkit.blur(resource, basicScreenshotMagnifierEffectModel.mblur.toInt().coerceIn(1, 25), null)
            canvasDraw.drawBitmap(blurBackground, defaultIndex, defaultIndex, AppUtil.getPaintDefault())
        }
        canvasDraw.drawBitmap(bm, xPos, yPos, AppUtil.getPaintDefault())
    }

    /**
     * Stores the whole model as JSON. init reads this string back through the same Gson builder.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicScreenshotMagnifierEffectModel)
    }

    /**
     * Handles both user drags and programmatic setProgress calls, because isUser is not checked.
     * Each branch updates one label and maps the percentage into that parameter's range. Every
     * change drops the last preview, and playback resumes in onStopTrackingTouch.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        if (seekBar == seekBarSize) {
            txtPercentSize?.setText(progressParam.toString())
            basicScreenshotMagnifierEffectModel.mSize = AppUtil.percentageToValueInRange(progressParam, minSize, maxSize, false)
        } else if (seekBar == seekBarIntensity) {
            txtPercentIntensity?.setText(progressParam.toString())
            basicScreenshotMagnifierEffectModel.mScale = AppUtil.percentageToValueInRange(progressParam, minScale, maxScale, false)
        } else if (seekBar == seekBarVertical) {
            txtPercentVertical?.setText(progressParam.toString())
            basicScreenshotMagnifierEffectModel.mVertical = AppUtil.percentageToValueInRange(progressParam, minVertical, maxVertical, false)
        } else if (seekBar == seekBarHorizontal) {
            txtPercentHorizontal?.setText(progressParam.toString())
            basicScreenshotMagnifierEffectModel.mHorizontal = AppUtil.percentageToValueInRange(progressParam, minHorizontal, maxHorizontal, false)
        } else if (seekBar == seekBarBlur) {
            txtPercentBlur?.setText(progressParam.toString())
            basicScreenshotMagnifierEffectModel.mblur = AppUtil.percentageToValueInRange(progressParam, minBlur, maxBlur, false)
        } else if (seekBar == seekBarStrokeSize) {
            basicScreenshotMagnifierEffectModel.mStrokeSize = AppUtil.percentageToValueInRange(progressParam, minStrokeSize, maxStrokeSize, false)
            txtPercentSizeStroke?.setText(progressParam.toString())
        }
        removeItemEffectLast()
    }

    /**
     * The preview is paused while a bar is dragged, so frames are not rendered during each step.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity.pausePreview()
    }

    /**
     * Replays the preview once, with the final values, after the drag ends.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    /**
     * A square of side mSize, inset by m = mScaleCircle / 40 on the top and left. For example,
     * mSize 400 gives the rect (10,10)-(410,410). onDraw assigns mScaleCircle before it reads
     * this.
     */
    private val path: Path
        private get() {
            val path = Path()
            path.addRect(0f + basicScreenshotMagnifierEffectModel.mScaleCircle / 40f, 0f + basicScreenshotMagnifierEffectModel.mScaleCircle / 40f, basicScreenshotMagnifierEffectModel.mSize + basicScreenshotMagnifierEffectModel.mScaleCircle / 40f, basicScreenshotMagnifierEffectModel.mSize + basicScreenshotMagnifierEffectModel.mScaleCircle / 40f, Path.Direction.CW)
            return path
        }

    /**
     * Four circles of radius m centered on the square's edge midpoints. With mSize 400 and m = 10,
     * the centers are (210,410), (210,10), (10,210) and (410,210).
     */
    private val pathCircle: Path
        private get() {
            val path = Path()
            val x = basicScreenshotMagnifierEffectModel.mSize + basicScreenshotMagnifierEffectModel.mScaleCircle / 40f
            val y = basicScreenshotMagnifierEffectModel.mSize + basicScreenshotMagnifierEffectModel.mScaleCircle / 40f
            val cornerPoint0 = x / 2
            val cornerPoint1 = y
            path.addCircle(cornerPoint0 + basicScreenshotMagnifierEffectModel.mScaleCircle / 40f / 2, cornerPoint1, basicScreenshotMagnifierEffectModel.mScaleCircle / 40f, Path.Direction.CW)
            val cornerPoint2 = x / 2
            val cornerPoint3 = 0f
            path.addCircle(cornerPoint2 + basicScreenshotMagnifierEffectModel.mScaleCircle / 40f / 2, cornerPoint3 + basicScreenshotMagnifierEffectModel.mScaleCircle / 40f, basicScreenshotMagnifierEffectModel.mScaleCircle / 40f, Path.Direction.CW)
            val cornerPoint4 = 0f
            val cornerPoint5 = y / 2
            path.addCircle(cornerPoint4 + basicScreenshotMagnifierEffectModel.mScaleCircle / 40f, cornerPoint5 + basicScreenshotMagnifierEffectModel.mScaleCircle / 40f / 2, basicScreenshotMagnifierEffectModel.mScaleCircle / 40f, Path.Direction.CW)
            val cornerPoint6 = x
            val cornerPoint7 = y / 2
            path.addCircle(cornerPoint6, cornerPoint7 + basicScreenshotMagnifierEffectModel.mScaleCircle / 40f / 2, basicScreenshotMagnifierEffectModel.mScaleCircle / 40f, Path.Direction.CW)
            return path
        }

    /**
     * Must run after viewAdjust is inflated. If viewAdjust were null, every field would stay null
     * and the ?. calls in init would skip them.
     */
    private fun findId() {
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

    /**
     * Moves the bars back to the percentages init set (30, 10, 50, 50, 0, 0). Each bar that
     * changes fires onProgressChanged, which rewrites its model value and label. The color label
     * is zeroed, but the model's color is not changed here.
     */
    override fun onReset() {
        super.onReset()
        seekBarSize?.setProgress(percentCurrentSize)
        seekBarVertical?.setProgress(percentCurrentVertical)
        seekBarHorizontal?.setProgress(percentCurrentHorizontal)
        seekBarIntensity?.setProgress(percentCurrentScale)
        seekBarStrokeSize?.setProgress(0)
        seekBarBlur?.setProgress(0)
        txtPercentIntensity?.text = percentCurrentScale.toString()
        txtPercentColor?.text = "0"
        txtPercentSizeStroke?.text = "0"
        txtPercentBlur?.text = "0"
        playPreview(this)
    }
}
