/*
 * Draws a heart-shaped magnifier on each video frame: an enlarged crop of the frame is clipped to
 * a heart, outlined in a chosen colour, and placed back over the spot it came from, optionally on
 * a blurred copy of the frame. newItem builds a fresh instance, runs init() and registers it with
 * the effect controller and the timeline. init() derives the value ranges from the video size,
 * then either restores BasicHeartMagnifierEffectModel from the item's JSON or fills it from
 * default percentages. Seek bar and colour callbacks write into that model, and onDraw reads it
 * for every frame; makeJsonObjectDataOfItem saves it. init() must run before onDraw, because the
 * constructor's init block still sees sCanvas as 0.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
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
import g3.version2.effects.define.videoeffects.basic.model.BasicHeartMagnifierEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemHeartMagnifierEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) :
    BaseItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {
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
     * Shared state between the UI callbacks, onDraw and JSON save/restore; it is replaced
     * wholesale in init() when saved JSON exists.
     */
    private var basicheartMagnifierEffectModel = BasicHeartMagnifierEffectModel()

    private var easingInterpolator: EasingInterpolator? = null
    /**
     * Sum of video width and height, set in init(); for a 1080x1920 video it is 3000, which makes
     * maxSize, maxScale and defaultIndexMax 1500.
     */
    private var sCanvas = 0

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit,
    ) {
        // A new instance is configured and registered rather than this one, so each added effect
        // gets its own model and views.
        val effect = ItemHeartMagnifierEffect(mainEditorActivity, controllerVideoEffects)
        // A non-null itemEffectData means the item is being rebuilt from saved data; it must be
        // assigned before init(), which reads its JSON.
        if (itemEffectData != null) {
            effect.itemEffectData = itemEffectData
        }
        effect.init()
        // Only a newly added effect replaces the previous last effect and becomes the preview key;
        // items reloaded from cache skip both.
        if (!effect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                effect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(effect)
        managerCustomViewItemInTimeLine.addItemEffect(
            effect,
            { startIndexFrame, endIndexFrame ->
                effect.itemEffectData.startIndexFrame = startIndexFrame
                effect.itemEffectData.endIndexFrame = endIndexFrame
                controllerVideoEffects.updateIndexFrameForItem(effect)
            },
            {
                // The success callback previews only new items and then always calls onAddSuccess.
                if (effect.itemEffectData.isReloadFromCache.not()) {
                    playPreview(effect)
                }
                onAddSuccess()
            })
    }


    override fun init() {
        super.tag = "ItemHeartMagnifierEffect"
        this.itemEffectData.title =
            mainEditorActivity.getString(R.string.basic_heart_magnifier)
        easingInterpolator = EasingInterpolator(Ease.QUAD_OUT)
        itemEffectData.isDraw = true
        // Saved JSON, when present, replaces the default model before any seek bar is set, so the
        // restore branch below converts stored values into progress.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            Log.d("itemEffectData.jsonObjectDataOfItem", "${itemEffectData.jsonObjectDataOfItem}")
            basicheartMagnifierEffectModel = ManagerData.buildGson()
                .fromJson(itemEffectData.jsonObjectDataOfItem, BasicHeartMagnifierEffectModel::class.java)
        }

        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_heart_magnifier, null)
        // findId must run after the inflate and before any listener or progress is set, or every
        // seek bar reference would still be null.
        findId()
        sCanvas = Video.widthHeightVideo.width + Video.widthHeightVideo.height
        // For any nonzero sCanvas this works out to 100, so the next line sets the stroke seek bar
        // max to 100 - 75 = 25.
        widthStroke = sCanvas / (sCanvas / 100.0f)
        seekBarStrokeSize?.max = (widthStroke!! - (widthStroke!! - widthStroke!! / 4)).toInt()

        defaultIndex = 0f
        defaultIndexMax = sCanvas / 2.0f
        minSize = defaultIndex
        maxSize = sCanvas / 2.0f
        defaultSizePercent = 30
        percentCurrentSize = defaultSizePercent
        // Listeners are attached before progress is set below, so each programmatic setProgress
        // that changes the value also runs onProgressChanged, which rewrites the model field and
        // calls removeItemEffectLast.
        seekBarSize?.setOnSeekBarChangeListener(this@ItemHeartMagnifierEffect)

        minScale = defaultIndex
        maxScale = sCanvas / 2.0f
        defaultScalePercent = 10
        percentCurrentScale = defaultScalePercent
        seekBarIntensity?.setOnSeekBarChangeListener(this@ItemHeartMagnifierEffect)

        minVertical = defaultIndex
        // Vertical and horizontal ranges span the full video height and width, so these values are
        // pixel positions on the frame.
        maxVertical = Video.widthHeightVideo.height.toFloat()
        defaultVerticalPercent = 50
        percentCurrentVertical = defaultVerticalPercent
        seekBarVertical?.setOnSeekBarChangeListener(this@ItemHeartMagnifierEffect)

        minHorizontal = defaultIndex
        maxHorizontal = Video.widthHeightVideo.width.toFloat()
        defaultHorizontalPercent = 50
        percentCurrentHorizontal = defaultHorizontalPercent
        seekBarHorizontal?.setOnSeekBarChangeListener(this@ItemHeartMagnifierEffect)

        minStrokeSize = 0f
        maxStrokeSize = 50f
        defaultStrokeSizePercent = 10
        percentCurrentStrokeSize = defaultStrokeSizePercent
        seekBarStrokeSize?.setOnSeekBarChangeListener(this@ItemHeartMagnifierEffect)

        minBlur = defaultIndex
        maxBlur = 25f
        defaultBlurPercent = 0
        percentCurrentBlur = defaultBlurPercent
        seekBarBlur?.setOnSeekBarChangeListener(this@ItemHeartMagnifierEffect)

        // Restore path: stored model values are turned back into integer percentages for the seek
        // bars and labels; toInt drops any fraction.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val resultSize =
                AppUtil.valueToPercentageInRange(basicheartMagnifierEffectModel.mSize, minSize, maxSize).toInt()
            val resultIntensity = AppUtil.valueToPercentageInRange(
                basicheartMagnifierEffectModel.mScale,
                minScale,
                maxScale
            ).toInt()
            val resultVertical =
                AppUtil.valueToPercentageInRange(basicheartMagnifierEffectModel.mVertical, minVertical, maxVertical)
                    .toInt()
            val resultHorizontal = AppUtil.valueToPercentageInRange(basicheartMagnifierEffectModel.mHorizontal, minHorizontal, maxHorizontal).toInt()
            val resultSizeStroke = AppUtil.valueToPercentageInRange(basicheartMagnifierEffectModel.mStrokeSize, minStrokeSize, maxStrokeSize).toInt()
            val resultBlur =
                AppUtil.valueToPercentageInRange(basicheartMagnifierEffectModel.mblur, minBlur, maxBlur).toInt()

            seekBarSize?.progress = resultSize
            seekBarIntensity?.progress = resultIntensity
            seekBarVertical?.progress = resultVertical
            seekBarHorizontal?.progress = resultHorizontal
            seekBarStrokeSize?.progress = resultSizeStroke
            seekBarBlur?.progress = resultBlur

            txtPercentSize?.text = resultSize.toString()
            txtPercentIntensity?.text = resultIntensity.toString()
            txtPercentVertical?.text = resultVertical.toString()
            txtPercentHorizontal?.text = resultHorizontal.toString()
            txtPercentSizeStroke?.text = resultSizeStroke.toString()
            txtPercentBlur?.text = resultBlur.toString()
        } else {
            basicheartMagnifierEffectModel.mSize = AppUtil.percentageToValueInRange(
                percentCurrentSize,
                minSize,
                maxSize,
                false
            )

            basicheartMagnifierEffectModel.mScale = AppUtil.percentageToValueInRange(
                percentCurrentScale,
                minSize,
                maxSize,
                false
            )

            basicheartMagnifierEffectModel.mVertical = AppUtil.percentageToValueInRange(
                percentCurrentVertical,
                minVertical,
                maxVertical,
                false
            )

            basicheartMagnifierEffectModel.mHorizontal = AppUtil.percentageToValueInRange(
                percentCurrentHorizontal,
                minHorizontal,
                maxHorizontal,
                false
            )

            basicheartMagnifierEffectModel.mStrokeSize = AppUtil.percentageToValueInRange(
                percentCurrentStrokeSize,
                minStrokeSize,
                maxStrokeSize,
                false
            )
            basicheartMagnifierEffectModel.mblur = AppUtil.percentageToValueInRange(
                percentCurrentBlur,
                minBlur,
                maxBlur,
                false
            )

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

        // A colour change is applied straight to the model and redrawn; unlike the seek bars there
        // is no pause and resume around it.
        seekBarColor?.setOnColorChangeListener(object : CustomSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(colorParam: Int) {
                removeItemEffectLast()
                basicheartMagnifierEffectModel.color = colorParam
                mainEditorActivity.refreshDraw()
                playPreview(this@ItemHeartMagnifierEffect)
            }
        })
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint,
    ) {
        // The paint is shared with other draw calls, so it is reset before use and again before
        // the heart canvas pass.
        paint.apply {
            reset()
            isFilterBitmap = true
            isDither = true
            isAntiAlias = true
        }
        // The heart bitmap is a third of the frame plus the heart size; e.g. a 1080-pixel-wide
        // frame with mSize 450 gives 810 pixels. The heart itself occupies only the top-left mSize
        // square.
        val widthBitmapHeart = (resource.width / 3 + basicheartMagnifierEffectModel.mSize).toInt()
        val heightBitmapHeart = (resource.height / 3 + basicheartMagnifierEffectModel.mSize).toInt()
        val bitmapHeart = Bitmap.createBitmap(widthBitmapHeart, heightBitmapHeart, resource.config)
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        Canvas(bitmapHeart).apply {
            paint.style = Paint.Style.FILL
            val heart = createHeartPath(
                basicheartMagnifierEffectModel.mSize,
                basicheartMagnifierEffectModel.mSize
            )
            // The filled heart acts as a mask: with SRC_IN set next, the frame drawn afterwards
            // keeps only the pixels inside the heart.
            drawPath(heart, paint)
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            val matrix = Matrix()
            // The translation puts frame point (mHorizontal, height - mVertical) at the heart
            // centre (mSize/2, mSize/2), so mVertical is measured up from the bottom edge.
            val dstX = -basicheartMagnifierEffectModel.mHorizontal + basicheartMagnifierEffectModel.mSize / 2f
            val dstY =
                basicheartMagnifierEffectModel.mVertical - resource.height + basicheartMagnifierEffectModel.mSize / 2f
            // Scale is always at least 1; mScale 50 gives 1.5. Scaling about the heart centre
            // keeps the chosen frame point fixed while enlarging around it.
            val scale = (basicheartMagnifierEffectModel.mScale / 100f) + 1
            matrix.setTranslate(dstX, dstY)
            matrix.postScale(scale, scale, basicheartMagnifierEffectModel.mSize / 2f, basicheartMagnifierEffectModel.mSize / 2f)
            drawBitmap(resource, matrix, paint)
            // The xfermode must be cleared before the outline, otherwise the stroke would also be
            // limited to pixels already present.
            paint.xfermode = null
            paint.style = Paint.Style.STROKE
            paint.color = basicheartMagnifierEffectModel.color
            // A SOLID blur mask adds a soft halo of radius 5 outside the outline while keeping the
            // stroke itself opaque.
            paint.maskFilter = BlurMaskFilter(5f, BlurMaskFilter.Blur.SOLID)
            paint.strokeWidth = basicheartMagnifierEffectModel.mStrokeSize
            drawPath(heart, paint)
        }
        // left and top put the heart centre back on the same frame point it magnifies, so the
        // enlarged area sits over its source.
        val left = basicheartMagnifierEffectModel.mHorizontal - basicheartMagnifierEffectModel.mSize / 2f
        val top =
            (-basicheartMagnifierEffectModel.mVertical + resource.height - basicheartMagnifierEffectModel.mSize / 2f)
        //background to blur
        if (basicheartMagnifierEffectModel.mblur != 0f) {
            // Toolkit.blur needs an integer radius of at least 1, so a value such as 0.5 becomes
            // 1; maxBlur of 25 keeps the radius at or below 25. The blurred copy is drawn first so
            // the heart lands on top of it.
            val blurBitmap: Bitmap = Toolkit.blur(resource, basicheartMagnifierEffectModel.mblur.toInt().coerceAtLeast(1), null)
            canvasDraw.drawBitmap(blurBitmap, defaultIndex, defaultIndex, AppUtil.getPaintDefault())
        }
        canvasDraw.drawBitmap(bitmapHeart, left, top, AppUtil.getPaintDefault())
    }

    override fun makeJsonObjectDataOfItem(): String {
        // Serialises the whole model with the same Gson builder that init() uses for fromJson, so
        // the saved fields and the restored fields match.
        return ManagerData.buildGson().toJson(basicheartMagnifierEffectModel)

    }

    //Seek Change
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        // Seek bars are matched by reference; each branch updates only its own label and model
        // field.
        if (seekBar === seekBarSize) {
            txtPercentSize?.text = progressParam.toString()
            basicheartMagnifierEffectModel.mSize = AppUtil.percentageToValueInRange(
                progressParam,
                minSize,
                maxSize,
                false
            )
        } else if (seekBar === seekBarIntensity) {
            txtPercentIntensity?.text = progressParam.toString()
            basicheartMagnifierEffectModel.mScale = AppUtil.percentageToValueInRange(
                progressParam,
                minScale,
                maxScale,
                false
            )
        } else if (seekBar === seekBarVertical) {
            txtPercentVertical?.text = progressParam.toString()
            basicheartMagnifierEffectModel.mVertical = AppUtil.percentageToValueInRange(
                progressParam,
                minVertical,
                maxVertical,
                false
            )
        } else if (seekBar === seekBarHorizontal) {
            txtPercentHorizontal?.text = progressParam.toString()
            basicheartMagnifierEffectModel.mHorizontal = AppUtil.percentageToValueInRange(
                progressParam,
                minHorizontal,
                maxHorizontal,
                false
            )
        } else if (seekBar === seekBarBlur) {
            txtPercentBlur?.text = progressParam.toString()
            basicheartMagnifierEffectModel.mblur = AppUtil.percentageToValueInRange(
                progressParam,
                minBlur,
                maxBlur,
                false
            )
        } else if (seekBar === seekBarStrokeSize) {
            basicheartMagnifierEffectModel.mStrokeSize = AppUtil.percentageToValueInRange(
                progressParam,
                minStrokeSize,
                maxStrokeSize,
                false
            )
            txtPercentSizeStroke?.text = progressParam.toString()
        }
        // Runs on every progress change, including programmatic ones from init() and onReset, not
        // only those made by the user.
        removeItemEffectLast()

    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // Preview is paused while dragging and restarted in onStopTrackingTouch, so intermediate
        // values do not start repeated previews.
        mainEditorActivity.pausePreview()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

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

    override fun onReset() {
        super.onReset()
        // The percentCurrent fields are never changed by onProgressChanged, so they still hold the
        // defaults from init(); stroke and blur are reset to 0 rather than to their defaults.
        seekBarSize?.progress = percentCurrentSize
        seekBarIntensity?.progress = percentCurrentScale
        seekBarVertical?.progress = percentCurrentVertical
        seekBarHorizontal?.progress = percentCurrentHorizontal
        seekBarStrokeSize?.progress = 0
        seekBarBlur?.progress = 0

        // Size, vertical and horizontal labels are not set here; they change only through
        // onProgressChanged when those seek bars actually move.
        txtPercentIntensity?.text = percentCurrentScale.toString()
        txtPercentColor?.text = "0"
        txtPercentSizeStroke?.text = "0"
        txtPercentBlur?.text = "0"
        playPreview(this)
    }

    private var widthStroke: Float? = null
    /**
     * Zero, used both as the lower bound of most ranges and as the origin where the blurred frame
     * is drawn.
     */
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

    /**
     * Runs at construction, after the fields above are initialised and while sCanvas is still 0,
     * so every sCanvas-based max here is 0. init() later overwrites all of these ranges.
     */
    init {
        defaultIndexMax = sCanvas / 2.0f
        minSize = defaultIndex
        maxSize = sCanvas / 2.0f
        defaultSizePercent = 30
        percentCurrentSize = defaultSizePercent

        minScale = defaultIndex
        maxScale = sCanvas / 2.0f
        percentCurrentScale = defaultScalePercent

        minVertical = defaultIndex
        maxVertical = sCanvas / 2.0f
        defaultVerticalPercent = 50
        percentCurrentVertical = defaultVerticalPercent

        minHorizontal = defaultIndex
        maxHorizontal = sCanvas / 2.0f
        defaultHorizontalPercent = 50
        percentCurrentHorizontal = defaultHorizontalPercent

        minStrokeSize = defaultIndex
        maxStrokeSize = sCanvas / 10.0f
        percentCurrentStrokeSize = defaultStrokeSizePercent

        minBlur = defaultIndex
        maxBlur = 25.0f
        percentCurrentBlur = defaultBlurPercent
    }

    /**
     * Builds the heart inside a width-by-height box. For width and height of 200 it starts at
     * (101, 40), curves left to (about 7, 80), down to the tip at (100, 200), and up to (about
     * 193, 80), ending at (99, 40).
     */
    private fun createHeartPath(width: Float, height: Float): Path {
        val path = Path()
        val centerX = width / 2f
        // The start and end points sit 1 pixel either side of centre. The path is never closed, so
        // the fill closes it implicitly but the stroke leaves a 2-pixel gap at the top notch.
        val offset = 1f
        val startY = height / 5f
        path.moveTo(centerX + offset, startY)
        val topControlY = height / 15f
        val doubleHeight = height * 2f
        val sideY = doubleHeight / 5f
        path.cubicTo(width * 5f / 14f, 0f, 0f, topControlY, width / 28f, sideY)
        val lowerControlY = doubleHeight / 3f
        val bottomControlY = height * 5f / 6f
        path.cubicTo(width / 14f, lowerControlY, 3f * width / 7f, bottomControlY, centerX, height)
        path.cubicTo(4f * width / 7f, bottomControlY, 13f * width / 14, lowerControlY, 27f * width / 28, sideY)
        path.cubicTo(width, topControlY, 9f * width / 14f, 0f, centerX - offset, startY)
        return path
    }
}
