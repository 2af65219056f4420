/*
 * Applies a softening look to each video frame by blurring a copy of it and then scaling and
 * offsetting its colour channels, all driven by the one value mSoft in BasicSoftEffectModel. A
 * single seek bar sets mSoft through onProgressChanged, and makeJsonObjectDataOfItem saves it
 * while init restores it. newItem builds and registers a fresh instance with the effect controller
 * and the timeline. The order is init first, which inflates the adjust view and loads saved data,
 * and only then registration. onDraw reads mSoft on every frame, so any slider change shows on the
 * next drawn frame.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.google.android.renderscript.Toolkit

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicSoftEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R as BasicR
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemSoftEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    /**
     * Mutable copy of the incoming frame, replaced on every onDraw call; canvasTmp wraps it, but
     * the drawing reads bitmapTmp directly.
     */
    private var bitmapTmp: Bitmap? = null
    private var canvasTmp: Canvas? = null
    private var basicSoftEffectModel = BasicSoftEffectModel()

    private lateinit var easingInterpolator: EasingInterpolator

    private var seekBarSoft: SeekBar? = null
    private var txtPercentSoft: TextView? = null
    /**
     * Starting values only: init sets the range to 0..100 and the default to 30 before any of them
     * is read.
     */
    private var maxSoft = 30f
    private var defaultSoftPercent = 10
    private var percentCurrentSoft = defaultSoftPercent
    private var minSoft: Float = 0.00f

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // A new instance is configured rather than this one; saved data is attached before init so
        // that init sees its JSON.
        val itemSoftEffect = ItemSoftEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            itemSoftEffect.itemEffectData = it
        }
        itemSoftEffect.init()

        // Items reloaded from a saved project skip the preview hand-off; freshly added ones
        // replace the previous preview and become the previewed effect.
        if (!itemSoftEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemSoftEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemSoftEffect)
        // The timeline reports the item's frame range through this callback, and the controller is
        // told so it can re-index the item.
        managerCustomViewItemInTimeLine.addItemEffect(itemSoftEffect, { startIndexFrame, endIndexFrame ->
            itemSoftEffect.itemEffectData.startIndexFrame = startIndexFrame
            itemSoftEffect.itemEffectData.endIndexFrame = endIndexFrame
            controllerVideoEffects.updateIndexFrameForItem(itemSoftEffect)
        }, {
            if (!itemSoftEffect.itemEffectData.isReloadFromCache)
                playPreview(itemSoftEffect)
            onAddSuccess()

        })

    }

    override fun init() {
        tag = "ItemSoftEffect"
        itemEffectData.title = mainEditorActivity.getString(BasicR.string.basic_soft)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            Log.d("itemEffectData.jsonObjectDataOfItem", itemEffectData.jsonObjectDataOfItem)
            basicSoftEffectModel = ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, BasicSoftEffectModel::class.java)
        }
        viewAdjust = View.inflate(mainEditorActivity, BasicR.layout.adjust_soft, null)
        findId()
        minSoft = 0f
        maxSoft = 100f
        defaultSoftPercent = 30
        percentCurrentSoft = defaultSoftPercent
        // The listener is registered before progress is set below, so those assignments also run
        // onProgressChanged whenever they change the value.
        seekBarSoft?.setOnSeekBarChangeListener(this)

        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            // Saved mSoft is mapped back to a 0..100 slider position, so the slider reopens where
            // it was left.
            val percentSoft = AppUtil.valueToPercentageInRange(basicSoftEffectModel.mSoft, minSoft, maxSoft).toInt()
            seekBarSoft?.progress = percentSoft
            txtPercentSoft?.text = percentSoft.toString()
        } else {
            // For a new item the model is seeded from 30 percent, while the slider is set to 50;
            // the listener then recomputes mSoft from 50.
            basicSoftEffectModel.mSoft = AppUtil.percentageToValueInRange(percentCurrentSoft, minSoft, maxSoft, false)
            seekBarSoft?.progress = percentCurrentSoft + 20
            txtPercentSoft?.text = (percentCurrentSoft + 20).toString()
        }

    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        bitmapTmp = resource.copy(resource.config!!, true)
        canvasTmp = bitmapTmp?.let { Canvas(it) }
        // Blur by the softness, then raise contrast and brightness in proportion to it
        if (basicSoftEffectModel.mSoft.toInt() != 0) {
            // Blur radius is mSoft/80 + 1 truncated, so with mSoft in 0..100 it is 1 below 80 and
            // 2 from 80 up. Contrast and brightness are both 1 + mSoft/200, for example 1.25 at
            // mSoft 50.
            canvasDraw.drawBitmap(
                changeBitmapContrastBrightness(Toolkit.blur(bitmapTmp!!, (basicSoftEffectModel.mSoft / 80 + 1).toInt(), null),
                    1 + (basicSoftEffectModel.mSoft / 200),
                    (1 + (basicSoftEffectModel.mSoft / 200)))!!,
                0f, 0f, paint
            )
        } else {
            // An mSoft that truncates to 0 skips the blur, but any fraction still feeds the colour
            // scaling.
            canvasDraw.drawBitmap(
                changeBitmapContrastBrightness(bitmapTmp!!, 1 + (basicSoftEffectModel.mSoft / 200),
                    (1 + (basicSoftEffectModel.mSoft / 200))
                )!!,
                0f, 0f, paint
            )

        }

    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicSoftEffectModel)
    }


    /**
     * Runs for both user and programmatic changes, then removes the last effect preview unless the
     * change is programmatic on an item reloaded from cache.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        when (seekBar) {
            seekBarSoft -> {
                txtPercentSoft?.text = progressParam.toString()
                // Slider percent is converted into mSoft within minSoft..maxSoft, currently
                // 0..100.
                basicSoftEffectModel.mSoft = AppUtil.percentageToValueInRange(
                    progressParam,
                    minSoft, maxSoft, false
                )
            }
        }
        if (isUser || !itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // Playback stays paused while dragging; onStopTrackingTouch restarts it for this item.
        mainEditorActivity.pausePreview()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    private fun findId() {
        seekBarSoft = viewAdjust?.findViewById(BasicR.id.seekBarSoft)
        txtPercentSoft = viewAdjust?.findViewById(BasicR.id.txtPercentSoft)
    }

    override fun onReset() {
        super.onReset()
        // Returns the slider to the same 50 that init uses for new items, then replays the
        // preview.
        seekBarSoft?.progress = percentCurrentSoft + 20
        playPreview(this)
    }

    private fun changeBitmapContrastBrightness(bmp: Bitmap, contrast: Float, brightness: Float): Bitmap? {
        // Each RGB channel becomes contrast × channel + brightness, and the last row keeps alpha
        // unchanged.
        val cm = ColorMatrix(
            floatArrayOf(
                contrast, 0f, 0f, 0f, brightness, 0f, contrast, 0f, 0f, brightness, 0f, 0f, contrast, 0f, brightness, 0f, 0f, 0f, 1f, 0f
            )
        )
        // A new bitmap is allocated on every call, so onDraw creates two or three bitmaps per
        // frame.
        val ret = Bitmap.createBitmap(bmp.width, bmp.height, bmp.config)
        val canvas = Canvas(ret)
        val paint = Paint()
        paint.colorFilter = ColorMatrixColorFilter(cm)
        canvas.drawBitmap(bmp, 0f, 0f, paint)
        return ret
    }
}
