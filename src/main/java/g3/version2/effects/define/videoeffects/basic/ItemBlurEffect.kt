/*
 * Implements a blur video effect whose strength lives in a BasicBlurModel as mBlur, a radius
 * applied to every frame with Toolkit.blur. newItem builds a fresh instance, lets init restore any
 * saved JSON and inflate the adjust panel, then registers it with ControllerEffects and the
 * timeline. The seek bar drives mBlur through onProgressChanged: touching the bar pauses the
 * preview and releasing it replays the preview. makeJsonObjectDataOfItem writes the same model
 * back as JSON.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.google.android.renderscript.Toolkit

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicBlurModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemBlurEffect(
    mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects
) :
    BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // The receiver only acts as a factory; each added effect gets its own instance, so its
        // model, views and seek bar listener are separate.
        val itemBlurEffect = ItemBlurEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            itemBlurEffect.itemEffectData = it
        }
        itemBlurEffect.init()
        // Items rebuilt from saved project data keep the current preview state and do not
        // auto-play once added.
        if (!itemBlurEffect.itemEffectData.isReloadFromCache) {
            //mark the new item as the effect being previewed
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemBlurEffect.itemEffectData.keyInHasMap
        }
        //add item effect in controllerEffect
        controllerVideoEffects.addItemEffect(itemBlurEffect)
        //add item effect in timeline
        managerCustomViewItemInTimeLine.addItemEffect(itemBlurEffect,
            { startTime, endTime ->
                itemBlurEffect.itemEffectData.startIndexFrame = startTime
                // The timeline reports the item's frame range, and the controller must be told so
                // it can recompute which frames the item covers.
                itemBlurEffect.itemEffectData.endIndexFrame = endTime
                controllerVideoEffects.updateIndexFrameForItem(itemBlurEffect)
            },
            {
                if (!itemBlurEffect.itemEffectData.isReloadFromCache) {
                    playPreview(itemBlurEffect)
                }
                onAddSuccess()
            }
        )
    }

    /**
     * Holds the blur radius that onDraw reads and that is serialized. It is replaced wholesale
     * when saved JSON exists.
     */
    private var basicBlurModel = BasicBlurModel()
    private var easingInterpolator: EasingInterpolator? = null
    private var txtPercentBlur: TextView? = null
    private var seekBarBlur: SeekBar? = null
    /**
     * These initial values are overwritten in init, which narrows the range to 0 to 25.
     */
    private var maxBlur = 100f
    private var minBlur: Float = 0f
    private var defaultBlurPercent: Int = 0
    private var percentCurrentBlur: Int = defaultBlurPercent
    private var canvas: Canvas? = null
    private var bitmap: Bitmap? = null

    override fun init() {
        tag = "ItemBlurEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.blur)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        // Saved JSON means the item is being restored, so its stored radius wins over the defaults
        // set below.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            Log.d("itemEffectData.jsonObjectDataOfItem",itemEffectData.jsonObjectDataOfItem.toString())
            basicBlurModel = ManagerData.buildGson()
                .fromJson(itemEffectData.jsonObjectDataOfItem, BasicBlurModel::class.java)
        }

        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_blur, null)
        findId()
        minBlur = 0f
        maxBlur = 25f
        defaultBlurPercent = 20
        percentCurrentBlur = defaultBlurPercent

        // The listener is attached before progress is set from code. A progress change made below
        // therefore also runs onProgressChanged, which recomputes mBlur from the bar's value.
        seekBarBlur?.setOnSeekBarChangeListener(this)
        // For a restored item, the stored radius is converted back into a percentage of 0..25 so
        // the bar and label match it.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val percent: Int =
                AppUtil.valueToPercentageInRange(basicBlurModel.mBlur, minBlur, maxBlur)
            seekBarBlur?.progress = percent
            txtPercentBlur?.text = percent.toString()

        } else {
            // For a new item the model first takes the value for 20 percent, while the bar and
            // label are set to 20 + 30 = 50.
            basicBlurModel.mBlur =
                AppUtil.percentageToValueInRange(percentCurrentBlur, minBlur, maxBlur, false)
            seekBarBlur?.progress = percentCurrentBlur + 30
            txtPercentBlur?.text = (percentCurrentBlur + 30).toString()

        }
    }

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
        if (this.bitmap == null) {
            this.bitmap = resource.copy(resource.config, true)
        }
        this.canvas = this.bitmap?.let { Canvas(it) }
        // A zero radius is outside Toolkit's range, so the unblurred frame is drawn instead.
        if (basicBlurModel.mBlur.toInt() != 0) {
            // The radius is truncated to Int, so a value such as 0.8 becomes 0 and takes the
            // unblurred branch. The null argument applies the blur to the whole bitmap.
            val apply = Toolkit.blur(resource, basicBlurModel.mBlur.toInt(), null)
            canvasDraw.drawBitmap(apply, 0f, 0f, AppUtil.getPaintDefault())
        } else {
            canvasDraw.drawBitmap(resource, 0f, 0f, AppUtil.getPaintDefault())

        }
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicBlurModel)
    }

    /**
     * Every progress change, whether from the user or from code, rewrites mBlur by mapping the
     * percentage into minBlur..maxBlur.
     */
    override fun onProgressChanged(seekBar: SeekBar, progressParam: Int, isUser: Boolean) {
        if (seekBar == seekBarBlur) {
            txtPercentBlur?.text = "" + progressParam
            basicBlurModel.mBlur =
                AppUtil.percentageToValueInRange(progressParam, minBlur, maxBlur, false)
        }
        // Progress set from code on an item reloaded from cache does not remove the last effect.
        if (isUser || !itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
        }
    }

    /**
     * The preview is paused while dragging and replayed in onStopTrackingTouch, so the new radius
     * is seen once the thumb is released.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        mainEditorActivity.pausePreview()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        playPreview(this)
    }

    private fun findId() {

        seekBarBlur = viewAdjust?.findViewById(R.id.seekBarBlur)
        txtPercentBlur = viewAdjust?.findViewById(R.id.txtPercentBlur)
    }

    /**
     * The bar is reset to 50, the same value a new item shows. If this changes the progress, the
     * listener recomputes mBlur before the preview replays.
     */
    override fun onReset() {
        super.onReset()
        seekBarBlur?.progress = percentCurrentBlur + 30
        playPreview(this)
    }

}
