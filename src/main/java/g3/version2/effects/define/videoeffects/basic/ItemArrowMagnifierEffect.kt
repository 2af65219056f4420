/*
 * Renders a magnifier-style effect on video frames: a pin-shaped window shows a shifted, scaled
 * copy of the frame, outlined in a chosen color, optionally over a blurred copy of the whole
 * frame. newItem builds a fresh instance, runs init() and registers it with the effect controller
 * and the timeline. init() inflates the adjust panel, derives every slider range from the video
 * size, and either restores the model from saved JSON or fills it with defaults. Slider and color
 * callbacks write into the shared model, onDraw reads it for each frame, and
 * makeJsonObjectDataOfItem serializes it for saving.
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
import g3.version2.effects.define.videoeffects.basic.model.BasicArrowMagnifierEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

@Suppress("DEPRECATION")
class ItemArrowMagnifierEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    /**
     * Single source of truth for the drawn geometry, color and blur; onDraw reads only this, and
     * it is what gets saved as JSON.
     */
    private var basicArrowMagnifierEffectModel: BasicArrowMagnifierEffectModel = BasicArrowMagnifierEffectModel()
    private var seekBarSize: SeekBar? = null
    private var seekBarStrokeSize: SeekBar? = null
    private var seekBarIntensity: SeekBar? = null
    private var seekBarColor: CustomSeekBar? = null
    private var seekBarVertical: SeekBar? = null
    private var seekBarHorizontal: SeekBar? = null
    private var seekBarBlur: SeekBar? = null
    private var txtPercentSize: TextView? = null
    private var txtPercentIntensity: TextView? = null
    private var txtPercentColor: TextView? = null
    private var txtPercentVertical: TextView? = null
    private var txtPercentHorizontal: TextView? = null
    private var txtPercentSizeStroke: TextView? = null
    private var txtPercentBlur: TextView? = null
    private var widthStroke: Float? = null
    private var easingInterpolator: EasingInterpolator? = null
    /**
     * Sum of video width and height, set in init(); it is still 0 while the init block below runs.
     */
    private var sCanvas: Int = 0
    var defaultBlurPercent:Int = 0
    var defaultStrokeSizePercent:Int =0
    var defaultScalePercent:Int=0
    var defaultIndex = 0f
    var defaultIndexMax = 0f
    var minSize = 0f
    var maxSize = 0f
    var defaultSizePercent = 0
    var percentCurrentSize = 0

    var minScale = 0f
    var maxScale = 0f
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
    var percentCurrentStrokeSize = 0


    var minBlur = 0f
    var maxBlur = 0f
    var percentCurrentBlur = 0

    /**
     * Runs at construction, before init() has set sCanvas, so every max derived from sCanvas here
     * is 0; init() recomputes all of these ranges before any of them are used.
     */
    init {
        defaultIndexMax = sCanvas / 2f
        minSize = defaultIndex
        maxSize = defaultIndexMax
        defaultSizePercent = 30
        percentCurrentSize = 30

        minScale = defaultIndex
        maxScale = defaultIndexMax
        percentCurrentScale = defaultScalePercent

        minVertical = defaultIndex
        maxVertical = defaultIndexMax
        defaultVerticalPercent = 50
        percentCurrentVertical = 50

        minHorizontal = defaultIndex
        maxHorizontal = defaultIndexMax
        defaultHorizontalPercent = 50
        percentCurrentHorizontal = 50

        minStrokeSize = defaultIndex
        maxStrokeSize = sCanvas / 10f
        percentCurrentStrokeSize = defaultStrokeSizePercent

        minBlur = defaultIndex
        maxBlur = 25f
        percentCurrentBlur = defaultBlurPercent
    }

    /**
     * Configures a new instance, not this one; itemEffectData is supplied when restoring and is
     * otherwise left at the instance's own value.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects, managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?, onAddSuccess: Function0<Unit>) {
        val itemArrowMagnifierEffect = ItemArrowMagnifierEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemArrowMagnifierEffect.itemEffectData = itemEffectData
        }
        itemArrowMagnifierEffect.init()
        // Only a freshly added effect replaces the last effect and becomes the preview key; items
        // reloaded from cache skip this and the preview playback below.
        if (!itemArrowMagnifierEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemArrowMagnifierEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemArrowMagnifierEffect)

        // The first lambda receives the start and end frame chosen on the timeline and pushes them
        // to the controller; the trailing lambda runs once the item has been added.
        managerCustomViewItemInTimeLine.addItemEffect(itemArrowMagnifierEffect, { i, i1 ->
            itemArrowMagnifierEffect.itemEffectData.startIndexFrame = i
            itemArrowMagnifierEffect.itemEffectData.endIndexFrame = i1
            controllerVideoEffects.updateIndexFrameForItem(itemArrowMagnifierEffect)
        }) {
            if (!itemArrowMagnifierEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemArrowMagnifierEffect)
            }
            onAddSuccess()
        }


    }

    override fun init() {
        tag = ItemArrowMagnifierEffect::class.java.simpleName
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_arrow_magnifier)
        easingInterpolator = EasingInterpolator(Ease.QUAD_OUT)
        itemEffectData.isDraw = true
        // Saved settings are parsed before the ranges are built, but they are only turned into
        // slider positions further down, once the ranges exist.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            Log.d("itemEffectData.jsonObjectDataOfItem", itemEffectData.jsonObjectDataOfItem.toString())
            basicArrowMagnifierEffectModel = ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, BasicArrowMagnifierEffectModel::class.java)
        }
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_arrow_magnifier, null)
        findId()

        // For a 1920x1080 video, sCanvas is 3000, so size and intensity range over 0..1500 and
        // stroke over 0..300.
        sCanvas =  Video.widthHeightVideo.width + Video.widthHeightVideo.height

        // sCanvas divided by one percent of itself is 100 for any nonzero sCanvas, so the
        // expression below is 100 - 75, and the stroke slider's max is 25.
        widthStroke = sCanvas / (sCanvas * 1.0f / 100)
        seekBarStrokeSize?.max = (widthStroke!! - (widthStroke!! - widthStroke!! / 4)).toInt()

        defaultIndex = 0f
        defaultIndexMax = sCanvas / 2f
        minSize = 0f
        maxSize = defaultIndexMax
        defaultSizePercent = 30
        percentCurrentSize = 30
        seekBarSize?.setOnSeekBarChangeListener(this)

        minScale = defaultIndex
        maxScale = defaultIndexMax
        defaultScalePercent= 0
        percentCurrentScale = 0
        seekBarIntensity?.setOnSeekBarChangeListener(this)

        minVertical = defaultIndex
        maxVertical = (Video.widthHeightVideo.height).toFloat()
        defaultVerticalPercent= 50
        percentCurrentVertical = 50
        seekBarVertical?.setOnSeekBarChangeListener(this)

        minHorizontal = defaultIndex
        maxHorizontal = (Video.widthHeightVideo.width).toFloat()
        defaultHorizontalPercent= 50
        percentCurrentHorizontal = 50
        seekBarHorizontal?.setOnSeekBarChangeListener(this)

        minStrokeSize = 0f
        maxStrokeSize = sCanvas / 10f
        defaultStrokeSizePercent= 0
        percentCurrentStrokeSize = 0
        seekBarStrokeSize?.setOnSeekBarChangeListener(this)

        minBlur = defaultIndex
        maxBlur = 25f
        defaultBlurPercent=0
        percentCurrentBlur = 0
        seekBarBlur?.setOnSeekBarChangeListener(this)

        // Restoring: model values are converted back to slider percentages against ranges built
        // from the current video size, so the same saved values can land on different positions
        // for a different video.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val percentSize = AppUtil.valueToPercentageInRange(basicArrowMagnifierEffectModel.mSize, minSize, maxSize)
            val percentIntensity = AppUtil.valueToPercentageInRange(basicArrowMagnifierEffectModel.mScale, minScale, maxScale)
            val percentVertical = AppUtil.valueToPercentageInRange(basicArrowMagnifierEffectModel.mVertical, minVertical, maxVertical)
            val percentHorizontal = AppUtil.valueToPercentageInRange(basicArrowMagnifierEffectModel.mHorizontal, minHorizontal, maxHorizontal)
            val percentStrokeSize = AppUtil.valueToPercentageInRange(basicArrowMagnifierEffectModel.mStrokeSize, minStrokeSize, maxStrokeSize)
            val percentBlur = AppUtil.valueToPercentageInRange(basicArrowMagnifierEffectModel.mblur, minBlur, maxBlur)
            seekBarSize?.progress = percentSize
            seekBarIntensity?.progress = percentIntensity
            seekBarVertical?.progress = percentVertical
            seekBarHorizontal?.progress = percentHorizontal
            seekBarStrokeSize?.progress = percentStrokeSize
            seekBarBlur?.progress = percentBlur
            txtPercentSize?.text = percentSize.toString()
            txtPercentIntensity?.text = percentIntensity.toString()
            txtPercentVertical?.text = percentVertical.toString()
            txtPercentHorizontal?.text = percentHorizontal.toString()
            txtPercentSizeStroke?.text = percentStrokeSize.toString()
            txtPercentBlur?.text = percentBlur.toString()

        } else {

            this.basicArrowMagnifierEffectModel.mSize = AppUtil.percentageToValueInRange(percentCurrentSize, minSize, maxSize, false)
            this.basicArrowMagnifierEffectModel.mScale = AppUtil.percentageToValueInRange(percentCurrentScale, minSize, maxSize, false)
            this.basicArrowMagnifierEffectModel.mVertical = AppUtil.percentageToValueInRange(percentCurrentVertical, minVertical, maxVertical, false)
            this.basicArrowMagnifierEffectModel.mHorizontal = AppUtil.percentageToValueInRange(percentCurrentHorizontal, minHorizontal, maxHorizontal, false)
            this.basicArrowMagnifierEffectModel.mStrokeSize = AppUtil.percentageToValueInRange(percentCurrentStrokeSize, minStrokeSize, maxStrokeSize, false)
            this.basicArrowMagnifierEffectModel.mblur = AppUtil.percentageToValueInRange(percentCurrentBlur, minBlur, maxBlur, false)

            seekBarSize?.progress = percentCurrentSize
            seekBarIntensity?.progress = percentCurrentScale
            seekBarVertical?.progress = percentCurrentVertical
            seekBarHorizontal?.progress = percentCurrentHorizontal
            seekBarStrokeSize?.progress = percentCurrentStrokeSize
            seekBarBlur?.progress = percentCurrentBlur

            txtPercentSize?.text = percentCurrentSize.toString()
            txtPercentIntensity?.text = percentCurrentScale.toString()
            txtPercentVertical?.text = (percentCurrentVertical).toString()
            txtPercentHorizontal?.text = (percentCurrentHorizontal).toString()
            txtPercentSizeStroke?.text = percentCurrentStrokeSize.toString()
            txtPercentBlur?.text = percentCurrentBlur.toString()
        }

        // A color pick restarts the preview at once, because no touch-tracking callbacks pause and
        // resume playback for this control.
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener{
            override fun onColorChangeListener(colorParam: Int) {
                removeItemEffectLast()
                basicArrowMagnifierEffectModel.color = colorParam
                mainEditorActivity.refreshDraw()
                playPreview(this@ItemArrowMagnifierEffect)
            }
        })

    }

    /**
     * Allocates a new shape bitmap, and a blurred bitmap when blur is on, for each frame drawn.
     */
    override fun onDraw(bitmap: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        paint.reset()
        // The work bitmap is a third of the frame plus the pin's size, a 10 px margin on each side
        // and the stroke, so the outline has room; a 1080 px wide frame with size 450 and stroke 0
        // gives 360 + 450 + 20 = 830 px.
        val shapeBitmap = Bitmap.createBitmap((bitmap.width / 3 + basicArrowMagnifierEffectModel.mSize + 20 + basicArrowMagnifierEffectModel.mStrokeSize).toInt(), (bitmap.height / 3 + basicArrowMagnifierEffectModel.mSize + 20 + basicArrowMagnifierEffectModel.mStrokeSize).toInt(), bitmap.config)
        paint.reset()
        val mPathCopy = getPath()
        val shapeCanvas = Canvas(shapeBitmap)
        paint.style = Paint.Style.FILL
        // The filled path becomes a mask: with SRC_IN, the frame drawn next keeps only the pixels
        // where this fill has coverage.
        shapeCanvas.drawPath(mPathCopy, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        val matrix = Matrix()
        // The x term reduces to mSize - mHorizontal + 10 + mStrokeSize; the y term shifts the
        // frame up by its height and back down by mVertical + 10, so the sliders choose which part
        // of the frame falls inside the pin.
        matrix.setTranslate((bitmap.width/3f+(basicArrowMagnifierEffectModel.mSize-bitmap.width/3f)-basicArrowMagnifierEffectModel.mHorizontal+10+basicArrowMagnifierEffectModel.mStrokeSize), -bitmap.height + basicArrowMagnifierEffectModel.mVertical + 10)
        // Scales about the pin's circle center (10 + stroke + size/2 in the work bitmap); an
        // mScale of 50 gives a factor of 1.5, and 0 leaves the copy unscaled.
        matrix.postScale(1 + basicArrowMagnifierEffectModel.mScale / 100, 1 + basicArrowMagnifierEffectModel.mScale / 100, basicArrowMagnifierEffectModel.mSize/2+10+basicArrowMagnifierEffectModel.mStrokeSize, basicArrowMagnifierEffectModel.mSize/2+10+basicArrowMagnifierEffectModel.mStrokeSize)
        shapeCanvas.drawBitmap(bitmap, matrix, paint)
        // The xfermode must be cleared before the outline is drawn; otherwise the stroke would
        // also be clipped to the mask.
        paint.xfermode = null
        paint.style = Paint.Style.STROKE
        paint.color = basicArrowMagnifierEffectModel.color
        paint.strokeWidth = basicArrowMagnifierEffectModel.mStrokeSize
        shapeCanvas.drawPath(mPathCopy, paint)
        // These offsets place the pin's circle center at (mHorizontal, frame height - mVertical),
        // so the vertical value is measured up from the bottom edge.
        val left = (basicArrowMagnifierEffectModel.mHorizontal - basicArrowMagnifierEffectModel.mSize / 2 - 10 - basicArrowMagnifierEffectModel.mStrokeSize)
        val top = (bitmap.height - basicArrowMagnifierEffectModel.mVertical - basicArrowMagnifierEffectModel.mSize / 2 - 10 - basicArrowMagnifierEffectModel.mStrokeSize)

        // Blur below 1 is skipped, since the blur radius must be at least 1; maxBlur of 25 keeps
        // it within the toolkit's upper limit.
        if(basicArrowMagnifierEffectModel.mblur >= 1f){
            val bitmapBlur= Toolkit.blur(bitmap, basicArrowMagnifierEffectModel.mblur.toInt(),null)
            // The blurred full frame is drawn first, at the origin, so the magnifier is painted on
            // top of it.
            canvasDraw.drawBitmap(bitmapBlur,defaultIndex,defaultIndex , AppUtil.getPaintDefault())
        }
        canvasDraw.drawBitmap(shapeBitmap, left, top, AppUtil.getPaintDefault())



    }

    override fun makeJsonObjectDataOfItem(): String {

        return ManagerData.buildGson().toJson(basicArrowMagnifierEffectModel)
    }

    /**
     * All six sliders share this listener and are told apart by reference; each change converts
     * the progress into its min..max range and writes it to the model.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, b: Boolean) {
        if (seekBar === seekBarSize) {
            txtPercentSize?.text = progress.toString()
            basicArrowMagnifierEffectModel.mSize = AppUtil.percentageToValueInRange(progress, minSize, maxSize, false)
        } else if (seekBar === seekBarIntensity) {
            txtPercentIntensity?.text = progress.toString()
            basicArrowMagnifierEffectModel.mScale = AppUtil.percentageToValueInRange(progress, minScale, maxScale, false)
        } else if (seekBar === seekBarVertical) {
            txtPercentVertical?.text = progress.toString()
            basicArrowMagnifierEffectModel.mVertical = AppUtil.percentageToValueInRange(progress, minVertical, maxVertical, false)
        } else if (seekBar === seekBarHorizontal) {
            txtPercentHorizontal?.text = progress.toString()
            basicArrowMagnifierEffectModel.mHorizontal = AppUtil.percentageToValueInRange(progress, minHorizontal, maxHorizontal, false)
        } else if (seekBar === seekBarBlur) {
            txtPercentBlur?.text = progress.toString()
            basicArrowMagnifierEffectModel.mblur = AppUtil.percentageToValueInRange(progress, minBlur, maxBlur, false)
        }else if (seekBar === seekBarStrokeSize) {
            basicArrowMagnifierEffectModel.mStrokeSize = AppUtil.percentageToValueInRange(progress, minStrokeSize, maxStrokeSize, false)
            txtPercentSizeStroke?.text = progress.toString()
        }
        // Runs for every slider, including ones matched by none of the branches above.
        removeItemEffectLast()
    }

    /**
     * Pausing while dragging, then playing again on release, avoids replaying the preview on every
     * intermediate progress value.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity.pausePreview()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    /**
     * Builds the pin outline inside a square of side mSize, offset by a 10 px margin plus the
     * stroke width.
     */
    private fun getPath(): Path {
        val mPathCopy = Path()
        // With zero size, the square collapses to the origin and the path has no area, so nothing
        // of the frame shows through.
        if (basicArrowMagnifierEffectModel.mSize == 0f) {
            mPathCopy.addArc(RectF(defaultIndex, defaultIndex, basicArrowMagnifierEffectModel.mSize, basicArrowMagnifierEffectModel.mSize), -240f, -330f)
            mPathCopy.lineTo(defaultIndex, basicArrowMagnifierEffectModel.mSize)
            mPathCopy.close()
        } else {
            // The arc starts at -240 degrees (lower left) and sweeps 330 degrees counterclockwise,
            // leaving a 30 degree gap; the line to the square's bottom-left corner and the close
            // turn that gap into the pin's point.
            mPathCopy.addArc(RectF(10 + basicArrowMagnifierEffectModel.mStrokeSize, 10 + basicArrowMagnifierEffectModel.mStrokeSize, 10 + basicArrowMagnifierEffectModel.mSize + basicArrowMagnifierEffectModel.mStrokeSize, 10 + basicArrowMagnifierEffectModel.mSize + basicArrowMagnifierEffectModel.mStrokeSize), -240f, -330f)
            mPathCopy.lineTo(10 + basicArrowMagnifierEffectModel.mStrokeSize, 10 + basicArrowMagnifierEffectModel.mSize + basicArrowMagnifierEffectModel.mStrokeSize)
            mPathCopy.close()
        }
      
        return mPathCopy
    }

    /**
     * The view must be inflated first; any ID missing from the layout leaves its field null, and
     * the safe calls elsewhere then skip that control.
     */
    private fun findId() {
        seekBarSize = viewAdjust?.findViewById(R.id.seekBarSize) as SeekBar?
        seekBarIntensity = viewAdjust?.findViewById(R.id.seekBarIntensity) as SeekBar?
        seekBarColor = viewAdjust?.findViewById(R.id.seekBarColor) as CustomSeekBar?
        seekBarVertical = viewAdjust?.findViewById(R.id.seekBarVertical) as SeekBar?
        seekBarHorizontal = viewAdjust?.findViewById(R.id.seekBarHorizontal) as SeekBar?
        seekBarStrokeSize = viewAdjust?.findViewById(R.id.seekBarSizeStroke) as SeekBar?
        seekBarBlur = viewAdjust?.findViewById(R.id.seekBarBlur) as SeekBar?

        txtPercentSize = viewAdjust?.findViewById(R.id.txtPercentSize) as TextView?
        txtPercentIntensity = viewAdjust?.findViewById(R.id.txtPercentIntensity) as TextView?
        txtPercentColor = viewAdjust?.findViewById(R.id.txtPercentColor) as TextView?
        txtPercentVertical = viewAdjust?.findViewById(R.id.txtPercentVertical) as TextView?
        txtPercentHorizontal = viewAdjust?.findViewById(R.id.txtPercentHorizontal) as TextView?
        txtPercentSizeStroke = viewAdjust?.findViewById(R.id.txtPercentSizeStroke) as TextView?
        txtPercentBlur = viewAdjust?.findViewById(R.id.txtPercentBlur) as TextView?

    }

    /**
     * Size, vertical and horizontal return to the percentages set in init(), because no slider
     * callback changes percentCurrentSize, percentCurrentVertical or percentCurrentHorizontal.
     */
    override fun onReset() {
        super.onReset()
        // Changing a slider's progress here reaches onProgressChanged, which writes the new value
        // into the model and updates that slider's label.
        seekBarSize?.progress = percentCurrentSize
        seekBarVertical?.progress = percentCurrentVertical
        seekBarHorizontal?.progress = percentCurrentHorizontal
        seekBarStrokeSize?.progress = 0
        seekBarIntensity?.progress = 0
        seekBarBlur?.progress = 0

        // Labels whose sliders reset to 0 are also set directly, because a slider that was already
        // at 0 does not fire onProgressChanged.
        txtPercentIntensity?.text = "0"
        txtPercentColor?.text = "0"
        txtPercentSizeStroke?.text = "0"
        txtPercentBlur?.text = "0"

        playPreview(this)
    }


}
