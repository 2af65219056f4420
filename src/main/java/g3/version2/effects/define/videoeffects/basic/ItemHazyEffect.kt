/*
 * Implements a hazy video effect: each frame is blurred as a whole, and a sharp circular window of
 * the original frame is pasted back on top of it. Four seek bars on an inflated adjust panel set
 * the circle's diameter, its horizontal and vertical centre, and the blur radius. Each bar works
 * in percent, and that percent is converted into a pixel value stored in a BasicHazyEffectModel.
 * init() must run before drawing, because it computes the value ranges from the video size and
 * loads any saved model; onDraw then reads only the model. The model is serialized to JSON for
 * saving and parsed back in init().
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

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicHazyEffectModel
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
 * Listens to its own four seek bars. Every bar change updates the model and the label, then calls
 * removeItemEffectLast().
 */
class ItemHazyEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    private var widthStroke: Float? = null
    private var easingInterpolator: EasingInterpolator? = null
    private var seekBarSize: SeekBar? = null
    private var seekBarVertical: SeekBar? = null
    private var seekBarHorizontal: SeekBar? = null
    private var seekBarBlur: SeekBar? = null

    private var txtPercentSize: TextView? = null
    private var txtPercentVertical: TextView? = null
    private var txtPercentHorizontal: TextView? = null
    private var txtPercentBlur: TextView? = null


    /**
     * Holds the pixel values that onDraw reads. It is replaced whole when init() parses saved
     * JSON; otherwise it is filled from the default percentages.
     */
    private var basicHazyEffectModel: BasicHazyEffectModel = BasicHazyEffectModel()

    /**
     * Sum of the video width and height. It stays 0 until init() runs, so the init block below
     * computes every maximum as 0 and init() has to redo them.
     */
    private var sCanvas = 0

    /**
     * Kept at 0 and used both as the lower end of every range and as the offset where the blurred
     * frame is drawn.
     */
    var defaultIndex = 0f
    var defaultIndexMax = 0f
    var minSize = 0f
    var maxSize = 0f
    var defaultSizePercent = 0
    var percentCurrentSize = 0

    var minVertical = 0f
    var maxVertical = 0f
    var defaultVerticalPercent = 0
    var percentCurrentVertical = 0

    var minHorizontal = 0f
    var maxHorizontal = 0f
    var defaultHorizontalPercent = 0
    var percentCurrentHorizontal = 0

    var minBlur = 0f
    var maxBlur = 0f
    var defaultBlurPercent = 0
    var percentCurrentBlur = 0

    /**
     * At construction sCanvas is 0, so the size, vertical and horizontal ranges are all 0..0.
     * defaultBlurPercent is still 0 here, so blur starts at 0 until init() sets 20.
     */
    init {
        defaultIndexMax = sCanvas / 2.0f
        minSize = defaultIndex
        maxSize = defaultIndexMax
        defaultSizePercent = 30
        percentCurrentSize = 30

        minVertical = defaultIndex
        maxVertical = defaultIndexMax
        defaultVerticalPercent = 50
        percentCurrentVertical = 50

        minHorizontal = defaultIndex
        maxHorizontal = defaultIndexMax
        defaultHorizontalPercent = 50
        percentCurrentHorizontal = 50

        minBlur = defaultIndex
        maxBlur = 25f
        percentCurrentBlur = defaultBlurPercent

    }

    /**
     * Builds a separate instance rather than configuring this one. It attaches the given saved
     * data if any, runs init() so the ranges and model are ready, then registers the item with the
     * controller and the timeline view.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        var basicEffect = ItemHazyEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            basicEffect.itemEffectData = itemEffectData
        }
        basicEffect.init()

        // Only a newly added effect, not one restored from cache, replaces the previous item
        // effect and becomes the preview key. Restored items skip this step and the later preview.
        if (!basicEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = basicEffect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(basicEffect, )
        managerCustomViewItemInTimeLine.addItemEffect(basicEffect,
            { startIndex: Int, endIndex: Int ->
                basicEffect.itemEffectData.startIndexFrame = startIndex
                basicEffect.itemEffectData.endIndexFrame = endIndex
                // Called with the new frame range when the timeline reports it. The controller is
                // told only after both indices are stored, so it sees a consistent range.
                controllerVideoEffects.updateIndexFrameForItem(basicEffect)
            }, {
                // Runs once the timeline has added the view; onAddSuccess is called either way.
                if (!basicEffect.itemEffectData.isReloadFromCache) {
                    playPreview(basicEffect)
                }
                onAddSuccess()
            })
    }

    override fun init() {
        tag = "ItemHazyEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_hazy)

        easingInterpolator = EasingInterpolator(Ease.QUAD_OUT)
        itemEffectData.isDraw = true

        // A non-empty JSON string means a saved effect, and its model replaces the default before
        // the seek bars are set up.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            Log.d(
                "itemEffectData.jsonObjectDataOfItem",
                itemEffectData.jsonObjectDataOfItem.toString()
            )
            basicHazyEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem,
                BasicHazyEffectModel::class.java
            )
        }

        // The panel must be inflated and findId() run before any listener or progress is set.
        // Otherwise the seek bar fields are still null and the ?. calls do nothing.
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_hazy, null)
        findId()

        // Ranges come from the current video size. For 1920x1080, sCanvas is 3000, so size runs
        // 0..1500, vertical 0..1080 and horizontal 0..1920.
        sCanvas = Video.widthHeightVideo.width + Video.widthHeightVideo.height
        widthStroke = sCanvas / (sCanvas / 100f)
        defaultIndex = 0f

        defaultIndexMax = sCanvas / 2.0f
        minSize = defaultIndex
        maxSize = defaultIndexMax
        defaultSizePercent = 30
        percentCurrentSize = 30
        seekBarSize?.setOnSeekBarChangeListener(this)

        minVertical = defaultIndex
        maxVertical = Video.widthHeightVideo.height.toFloat()
        defaultVerticalPercent = 50
        percentCurrentVertical = 50
        seekBarVertical?.setOnSeekBarChangeListener(this)

        minHorizontal = defaultIndex
        maxHorizontal = Video.widthHeightVideo.width.toFloat()
        defaultHorizontalPercent = 50
        percentCurrentHorizontal = 50
        seekBarHorizontal?.setOnSeekBarChangeListener(this)


        minBlur = defaultIndex
        maxBlur = 25f
        defaultBlurPercent = 20
        percentCurrentBlur = defaultBlurPercent
        seekBarBlur?.setOnSeekBarChangeListener(this)

        // Saved branch: the stored pixel values are turned back into percentages against the
        // ranges of the current video, so a model saved at another video size shows different
        // percentages. Because the listeners are already attached, each progress assignment that
        // changes a bar fires onProgressChanged, which recomputes the model value from that
        // whole-number percent.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val dataProgressSize = AppUtil.valueToPercentageInRange(
                basicHazyEffectModel.mSize,
                minSize,
                maxSize
            )
            val dataProgressVertical = AppUtil.valueToPercentageInRange(
                basicHazyEffectModel.mVertical,
                minVertical,
                maxVertical
            )
            val dataProgressHorizontal = AppUtil.valueToPercentageInRange(
                basicHazyEffectModel.mHorizontal,
                minHorizontal,
                maxHorizontal
            )
            val dataProgressBlur = AppUtil.valueToPercentageInRange(
                basicHazyEffectModel.mblur,
                minBlur,
                maxBlur
            )

            seekBarSize?.progress = dataProgressSize
            seekBarVertical?.progress = dataProgressVertical
            seekBarHorizontal?.progress = dataProgressHorizontal
            seekBarBlur?.progress = dataProgressBlur


            txtPercentSize?.text = dataProgressSize.toString()
            txtPercentVertical?.text = dataProgressVertical.toString()
            txtPercentHorizontal?.text = dataProgressHorizontal.toString()
            txtPercentBlur?.text = dataProgressBlur.toString()


        } else {

            // New effect: the model is filled from the default percentages (size 30, position
            // 50/50, blur 20) through the same conversion the seek bars use.
            basicHazyEffectModel.mSize = AppUtil.percentageToValueInRange(
                percentCurrentSize,
                minSize,
                maxSize,
                false
            )
            basicHazyEffectModel.mVertical = AppUtil.percentageToValueInRange(
                percentCurrentVertical,
                minVertical,
                maxVertical,
                false
            )
            basicHazyEffectModel.mHorizontal = AppUtil.percentageToValueInRange(
                percentCurrentHorizontal,
                minHorizontal,
                maxHorizontal,
                false
            )
            basicHazyEffectModel.mblur = AppUtil.percentageToValueInRange(
                percentCurrentBlur,
                minBlur,
                maxBlur,
                false
            )

            // Setting progress here also fires onProgressChanged when the value differs, which
            // writes the same values again and calls removeItemEffectLast().
            seekBarSize?.progress = percentCurrentSize
            seekBarVertical?.progress = percentCurrentVertical
            seekBarHorizontal?.progress = percentCurrentHorizontal
            seekBarBlur?.progress = percentCurrentBlur

            txtPercentSize?.text = percentCurrentSize.toString()
            txtPercentVertical?.text = percentCurrentVertical.toString()
            txtPercentHorizontal?.text = percentCurrentHorizontal.toString()
            txtPercentBlur?.text = percentCurrentBlur.toString()
        }

    }

    /**
     * Draws onto canvasDraw only. First, if blur is on, it draws the whole frame blurred at (0,0);
     * then it draws the sharp circular cut-out at its original position. canvasEffect and
     * indexFrame are not used. The cut-out bitmap is mSize + 20 wide in the circle area, leaving a
     * 10 px margin on each side.
     */
    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {

        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true

        //hazy layer
        val result = Bitmap.createBitmap(
            (resource.width / 2 + basicHazyEffectModel.mSize + 20).toInt(),
            ((resource.height / 2) + basicHazyEffectModel.mSize + 20).toInt(),
            resource.config
        )
        // This second reset also clears the filtering, dither and anti-alias flags set above, so
        // the circle and the bitmap below are drawn with a fresh paint.
        paint.reset()


        val canvas = Canvas(result)
        paint.style = Paint.Style.FILL
        // The filled circle acts as the mask. With SRC_IN, the frame drawn next keeps only the
        // pixels inside it, and everything else in result stays transparent.
        canvas.drawPath(path, paint)
        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
        // The translation moves frame point (mHorizontal, height - mVertical) to the circle centre
        // (mSize/2+10, mSize/2+10), so vertical is measured up from the bottom edge. Example:
        // height 1080, mHorizontal 960, mVertical 540 and mSize 400 give a shift of (-750, -330),
        // which maps (960, 540) to (210, 210).
        val matrix = Matrix()
        matrix.setTranslate(
            -basicHazyEffectModel.mHorizontal + basicHazyEffectModel.mSize / 2f + 10,
            +basicHazyEffectModel.mVertical - resource!!.height + basicHazyEffectModel.mSize / 2f + 10
        )
        canvas.drawBitmap(resource, matrix, paint)
        // left and top put the cut-out circle back over the spot it was taken from.
        var left: Float = basicHazyEffectModel.mHorizontal - basicHazyEffectModel.mSize / 2f - 10
        // Using the same example, left = 960 - 200 - 10 = 750 and top = 1080 - 540 - 200 - 10 =
        // 330, which is the negation of the matrix shift.
        var top: Float = -basicHazyEffectModel.mVertical + resource!!.height - basicHazyEffectModel.mSize / 2f - 10
        // Zero blur skips the blur call entirely. Otherwise the radius is truncated to an Int and
        // raised to at least 1, so values below 1 still blur by 1. maxBlur of 25 matches the
        // largest radius Toolkit.blur accepts.
        if (basicHazyEffectModel.mblur != 0f) {
            val blurTemp = Toolkit.blur(resource, basicHazyEffectModel.mblur.toInt().coerceAtLeast(1))
            canvasDraw.drawBitmap(blurTemp, defaultIndex, defaultIndex, AppUtil.getPaintDefault())
        }
        // The sharp circle is drawn last so it sits on top of the blurred frame.
        canvasDraw.drawBitmap(result, left, top, AppUtil.getPaintDefault())
    }

    /**
     * Serializes the whole model with the same Gson builder that init() uses to parse it, so
     * saving and loading stay symmetric.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicHazyEffectModel)
    }

    /**
     * Handles user drags and programmatic progress changes alike, since isUser is ignored. It
     * updates the label and the model value for the bar that changed, then calls
     * removeItemEffectLast() whichever bar it was.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        when (seekBar) {
            seekBarSize -> {
                txtPercentSize?.text = progressParam.toString()
                basicHazyEffectModel.mSize =
                    AppUtil.percentageToValueInRange(
                        progressParam,
                        minSize,
                        maxSize,
                        false
                    )
            }
            seekBarVertical -> {
                txtPercentVertical?.text = progressParam.toString()
                basicHazyEffectModel.mVertical =
                    AppUtil.percentageToValueInRange(
                        progressParam,
                        minVertical,
                        maxVertical,
                        false
                    )
            }
            seekBarHorizontal -> {
                txtPercentHorizontal?.text = progressParam.toString()
                basicHazyEffectModel.mHorizontal =
                    AppUtil.percentageToValueInRange(
                        progressParam,
                        minHorizontal,
                        maxHorizontal,
                        false
                    )
            }
            seekBarBlur -> {
                txtPercentBlur?.text = progressParam.toString()
                basicHazyEffectModel.mblur =
                    AppUtil.percentageToValueInRange(
                        progressParam,
                        minBlur,
                        maxBlur,
                        false
                    )

            }
        }

        removeItemEffectLast()
    }

    /**
     * The preview is paused while dragging and restarted with this item when the drag ends.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity.pausePreview()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    /**
     * Builds a circle of diameter mSize, inscribed in a square that starts 10 px in to match the
     * +10 offsets in onDraw. A full -360° sweep traces the whole oval, so the -240° start does not
     * change its shape. With mSize 0 the rectangle collapses to a point, so nothing is filled and
     * the cut-out is empty.
     */
    private val path:Path
    get() {
        val path = Path()
        if (basicHazyEffectModel.mSize == 0f) {
            path.addArc(
                RectF(
                    0f,
                    0f,
                    basicHazyEffectModel.mSize,
                    basicHazyEffectModel.mSize
                ), -240f, -360f
            )
        } else {
            path.addArc(
                RectF(
                    10f,
                    10f,
                    basicHazyEffectModel.mSize + 10,
                    basicHazyEffectModel.mSize + 10
                ), -240f, -360f
            )
        }
        return path
    }

    /**
     * Must run after viewAdjust is inflated; each lookup leaves its field null if viewAdjust is
     * null.
     */
    private fun findId() {

        seekBarSize = viewAdjust?.findViewById(R.id.seekBarSize)
        seekBarVertical = viewAdjust?.findViewById(R.id.seekBarVertical)
        seekBarHorizontal = viewAdjust?.findViewById(R.id.seekBarHorizontal)
        seekBarBlur = viewAdjust?.findViewById(R.id.seekBarBlur)

        txtPercentSize = viewAdjust?.findViewById(R.id.txtPercentSize)
        txtPercentVertical = viewAdjust?.findViewById(R.id.txtPercentVertical)
        txtPercentHorizontal = viewAdjust?.findViewById(R.id.txtPercentHorizontal)
        txtPercentBlur = viewAdjust?.findViewById(R.id.txtPercentBlur)
    }

    /**
     * Restores the size and position bars to the percentCurrent* values. onProgressChanged never
     * changes those values, so they stay at 30/50/50, while blur goes to 0 rather than the default
     * 20. Each progress change fires onProgressChanged and updates the model. The blur label is
     * set directly because no callback fires when that bar is already at 0.
     */
    override fun onReset() {
        super.onReset()
        seekBarSize?.progress = percentCurrentSize
        seekBarVertical?.progress = percentCurrentVertical
        seekBarHorizontal?.progress = percentCurrentHorizontal
        seekBarBlur?.progress = 0
        txtPercentBlur?.text = "0"

        playPreview(this)
    }
}
