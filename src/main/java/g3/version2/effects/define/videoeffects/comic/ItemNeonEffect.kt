/*
 * Renders a comic neon video effect by running each frame through a GPUImage 3x3 edge convolution,
 * drawing the result over black on a temporary bitmap at an alpha taken from speedCurrent, then
 * copying that bitmap onto the output canvas. newItem creates, registers and places a new instance
 * on the timeline. init must run before drawing because it restores the model, builds the adjust
 * view and seek bars, and creates the GPUImage. The seek bars write into ComicNeonEffectModel,
 * which init restores from JSON and makeJsonObjectDataOfItem serializes back.
 */
package g3.version2.effects.define.videoeffects.comic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.comic.model.ComicNeonEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter

class ItemNeonEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    private var seekBarRange: SeekBar? = null
    private var txtPercentRange: TextView? = null
    private var mGpuImage: GPUImage? = null

    var easingInterpolator: EasingInterpolator? = null

    private var comicNeonEffectModel = ComicNeonEffectModel()

    /**
     * A horizontal gradient kernel: in a flat region -1-2-1+1+2+1 = 0, giving black, while
     * vertical edges give bright output, which produces the neon outlines.
     */
    var mGPUImage3x3ConvolutionFilter: GPUImage3x3ConvolutionFilter = GPUImage3x3ConvolutionFilter(
        floatArrayOf(
            -1f, 0f, 1f,
            -2f, 0f, 2f,
            -1f, 0f, 1f
        )
    )

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // Restored data is attached before init so that init can read its JSON; otherwise the item
        // keeps the defaults.
        val item = ItemNeonEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            item.itemEffectData = itemEffectData
        }
        item.init()
        // This runs only for a freshly added effect: it removes the last effect and makes the new
        // one the preview; an item reloaded from cache skips this and also skips the preview at
        // the end of the add.
        if (!item.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                item.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(item)
        // The first callback receives the frame range chosen on the timeline and passes it to the
        // controller; the second runs once the item has been added.
        managerCustomViewItemInTimeLine.addItemEffect(item, { start, end ->
            item.itemEffectData.startIndexFrame = start
            item.itemEffectData.endIndexFrame = end
            controllerVideoEffects.updateIndexFrameForItem(item)
        }, {
            if (!item.itemEffectData.isReloadFromCache) {
                playPreview(item)
            }
            onAddSuccess()
        })
    }

    override fun init() {
        itemEffectData.title =
            mainEditorActivity.getString(R.string.comic_neon)

        easingInterpolator =
            EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true

        /*Load Json Object Data of Item if exists data*/
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val jsonObjectData = itemEffectData.jsonObjectDataOfItem
            comicNeonEffectModel =
                ManagerData.buildGson().fromJson(
                    jsonObjectData,
                    ComicNeonEffectModel::class.java
                )
        }
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_filter_range, null)

        // The filter seek bar of this shared layout controls speed, and the range seek bar
        // controls line size.
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarFilter) as SeekBar?
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentFilter) as TextView?
        seekBarSpeed?.setOnSeekBarChangeListener(this)

        // Maps speedCurrent within minSpeed..maxSpeed to the percentage shown by the bar and its
        // label.
        val thresholdProgressConverted =
            AppUtil.valueToPercentageInRange(
                comicNeonEffectModel.speedCurrent,
                comicNeonEffectModel.minSpeed,
                comicNeonEffectModel.maxSpeed
            )
        seekBarSpeed?.progress = thresholdProgressConverted
        txtPercentSpeed?.text = thresholdProgressConverted.toString()


        seekBarRange = viewAdjust?.findViewById(R.id.seekBarRange) as SeekBar?
        txtPercentRange = viewAdjust?.findViewById(R.id.txtPercentRange) as TextView?
        seekBarRange?.setOnSeekBarChangeListener(this)

        val lineSizeProgressConverted =
            AppUtil.valueToPercentageInRange(
                comicNeonEffectModel.rangeCurrent,
                comicNeonEffectModel.minRange,
                comicNeonEffectModel.maxRange
            )
        seekBarRange?.progress = lineSizeProgressConverted
        txtPercentRange?.text = lineSizeProgressConverted.toString()
        // Until this line runs, mGpuImage is null, so setFilterToBitmap returns null and onDraw
        // draws only the cleared temp bitmap.
        mGpuImage = GPUImage(mainEditorActivity)
    }

    override fun onReset() {
        super.onReset()
        comicNeonEffectModel.speedCurrent = comicNeonEffectModel.defaultSpeed
        // The variable is reused below for the range control.
        var thresholdProgressConverted =
            AppUtil.valueToPercentageInRange(
                comicNeonEffectModel.speedCurrent,
                comicNeonEffectModel.minSpeed,
                comicNeonEffectModel.maxSpeed
            )
        seekBarSpeed?.progress = thresholdProgressConverted
        txtPercentSpeed?.text = thresholdProgressConverted.toString()

        comicNeonEffectModel.rangeCurrent = comicNeonEffectModel.defaultRange
        thresholdProgressConverted =
            AppUtil.valueToPercentageInRange(
                comicNeonEffectModel.rangeCurrent,
                comicNeonEffectModel.minRange,
                comicNeonEffectModel.maxRange
            )
        seekBarRange?.progress = thresholdProgressConverted
        txtPercentRange?.text = thresholdProgressConverted.toString()

        playPreview(this)
    }

    /**
     * This is the counterpart of the fromJson call in init, so both fields round-trip with the
     * project.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(comicNeonEffectModel)
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)

        // Any exception ends the frame silently after super.onDraw.
        try {
            System.currentTimeMillis()
            paint.reset()

            // Line size is read on every frame, so a new range value applies on the next drawn
            // frame.
            val lineSize = comicNeonEffectModel.rangeCurrent
            mGPUImage3x3ConvolutionFilter.setLineSize(lineSize)

            // Clearing first means that, when filtering returns null, the drawn temp bitmap adds
            // nothing.
            canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

            val bitmapResult = setFilterToBitmap(resource)
            bitmapResult?.let {
                // The value is truncated. For example, speedCurrent 127.9 gives alpha 127, so the
                // edges show at about half strength over the black fill.
                val alpha = comicNeonEffectModel.speedCurrent.toInt()
                paintTmp.alpha = alpha
                // The black fill gives the dark background the edges glow against.
                canvasTmp?.drawColor(Color.BLACK)
                canvasTmp?.drawBitmap(bitmapResult, 0f, 0f, paintTmp)
            }
            // paintTmp still holds the alpha set above, so the composed bitmap is drawn onto
            // canvasDraw with that alpha as well.
            bitmapTmp?.let {
                canvasDraw.drawBitmap(
                    it, 0f, 0f,
                    paintTmp
                )
            }
        } catch (ignored: Exception) {
        }

    }

    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        // Progress set in code by init or onReset arrives with isUser false and does not change
        // the model.
        if (isUser) {
            if (seekBar === seekBarSpeed) {
                comicNeonEffectModel.speedCurrent =
                    AppUtil.percentageToValueInRange(
                        progressParam,
                        comicNeonEffectModel.minSpeed,
                        comicNeonEffectModel.maxSpeed, true
                    )
                txtPercentSpeed?.text = progressParam.toString()
            } else if (seekBar === seekBarRange) {
                comicNeonEffectModel.rangeCurrent =
                    AppUtil.percentageToValueInRange(
                        progressParam,
                        comicNeonEffectModel.minRange,
                        comicNeonEffectModel.maxRange, true
                    )
                txtPercentRange?.text = progressParam.toString()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * The preview replays only when a drag ends, not while the bar is moving.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    /**
     * The steps run in order: set the source, set the filter, then read the filtered bitmap. The
     * result is null when mGpuImage is null.
     */
    private fun setFilterToBitmap(resource: Bitmap): Bitmap? {
        mGpuImage?.setImage(resource)
        mGpuImage?.setFilter(mGPUImage3x3ConvolutionFilter)
        return mGpuImage?.bitmapWithFilterApplied
    }
}
