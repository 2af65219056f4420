/*
 * Draws a color-fringe effect around the cut-out body in video frames. For each frame, the
 * body-edge bitmap of that frame's photo item is tinted with one of five fixed colors and painted
 * onto a copy of the item's draw bitmap, and that copy then replaces the item's draw bitmap. The
 * speed slider sets how fast the frame index cycles through the colors, and the adjust slider sets
 * the tint's alpha. Both values live in a model that init restores from the item's JSON and
 * makeJsonObjectDataOfItem writes back. Dragging a slider updates the model at once, and releasing
 * it replays the preview.
 */
package g3.version2.effects.define.bodyeffects.body

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.common.AdjustFilterEffect
import g3.version2.effects.define.bodyeffects.body.model.ColorFringeBodyEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemColorFringeBodyEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    private var seekBarSpeed: SeekBar? = null
    private var seekBarAdjust: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    private var txtPercentAdjust: TextView? = null

    /**
     * Every use goes through a null check, so while this is null the model keeps its own filter
     * settings and onDraw adds no extra filter pass.
     */
    private var adjustFilterEffect: AdjustFilterEffect? = null
    private var easingInterpolator: EasingInterpolator? = null

    private var colorFringeBodyEffectModel: ColorFringeBodyEffectModel = ColorFringeBodyEffectModel()

    /**
     * Palette that onDraw indexes by the computed color index; its size of five also enters the
     * cycling formula.
     */
    private val colors = intArrayOf(
        Color.parseColor("#7b63ff"),
        Color.parseColor("#f9cf7d"),
        Color.parseColor("#3186ee"),
        Color.parseColor("#f173c6"),
        Color.parseColor("#35a9eb"),
    )

    /**
     * Builds and configures a new instance rather than this one. If saved data is given it is
     * attached before init so the model can be restored from it. Only a freshly added item, not
     * one reloaded from cache, replaces the last effect and becomes the preview key. The item is
     * registered with the controller and then the timeline. The timeline's range callback stores
     * the start and end frames and tells the controller about them. The success callback previews
     * only fresh items, then calls onAddSuccess.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects, managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
                         itemEffectData: ItemEffectData?, onAddSuccess: () -> Unit) {
        val itemColorFringeBodyEffect = ItemColorFringeBodyEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let {
            itemColorFringeBodyEffect.itemEffectData = it
        }

        // Has to run after itemEffectData is assigned, because init sets the title on that object
        // and reads its JSON.
        itemColorFringeBodyEffect.init()

        if (!itemColorFringeBodyEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemColorFringeBodyEffect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(itemColorFringeBodyEffect)

        // Add item to timeline
        managerCustomViewItemInTimeLine.addItemEffect(itemColorFringeBodyEffect, { startIndex, endIndex ->
            itemColorFringeBodyEffect.itemEffectData.startIndexFrame = startIndex
            itemColorFringeBodyEffect.itemEffectData.endIndexFrame = endIndex

            controllerVideoEffects.updateIndexFrameForItem(itemColorFringeBodyEffect)
        }, {
            if (!itemColorFringeBodyEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemColorFringeBodyEffect)
            }

            onAddSuccess()
        })
    }

    override fun init() {
        tag = "ItemColorFringeBodyEffect"

        itemEffectData.title = mainEditorActivity.getString(R.string.body_effects_body_color_fringe)

        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        itemEffectData.isNeedCutBody = true

        // Empty JSON means a new item, which keeps the default model.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            colorFringeBodyEffectModel = ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, ColorFringeBodyEffectModel::class.java)
        }
        // Links the filter's model into this model so that it is serialized with it.
        adjustFilterEffect?.let { colorFringeBodyEffectModel.adjudtFilterEffectModel = it.filterEffectModel }

        onCreateView()
    }

    /**
     * Has to run after the model is loaded, because both slider setups read their starting
     * positions from it.
     */
    fun onCreateView() {
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_body_effects_color_fringe, null)

        viewAdjust?.let { view -> adjustFilterEffect?.attachViewTo(view, this) }

        initSeekbarSpeed(viewAdjust)
        initSeekbarAdjust(viewAdjust)
    }

    private fun initSeekbarAdjust(viewAdjust: View?) {
        seekBarAdjust = viewAdjust?.findViewById(R.id.seekBarAdjust)
        txtPercentAdjust = viewAdjust?.findViewById(R.id.txtPercentAdjust)

        seekBarAdjust?.setOnSeekBarChangeListener(this)

        // Turns the stored adjust value into a slider percentage within minAdjust..maxAdjust. The
        // label shows that same percentage.
        val adjustPercent = AppUtil.valueToPercentageInRange(colorFringeBodyEffectModel.adjustCurrent, colorFringeBodyEffectModel.minAdjust, colorFringeBodyEffectModel.maxAdjust)
        seekBarAdjust?.progress = adjustPercent
        txtPercentAdjust?.text = adjustPercent.toString()
    }

    private fun initSeekbarSpeed(viewAdjust: View?) {
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentSpeed)

        seekBarSpeed?.setOnSeekBarChangeListener(this)

        val speedPercent = AppUtil.valueToPercentageInRange(colorFringeBodyEffectModel.speedCurrent, colorFringeBodyEffectModel.min, colorFringeBodyEffectModel.max)
        seekBarSpeed?.progress = speedPercent
        txtPercentSpeed?.text = speedPercent.toString()
    }

    /**
     * Serializes the whole model, including speed, adjust and any linked filter model, so init can
     * restore it later.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(colorFringeBodyEffectModel)
    }

    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)

        // If no photo item covers this frame, or it has no draw copy, the frame is left untouched.
        val itemPhoto = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos?.controllerPhotos?.getItemPhotoByIndexFrame(indexFrame) ?: return
        if (itemPhoto.bitmapDrawCopy == null) {
            return
        }

        val totalFrame = itemEffectData.totalFrame
        val speedCurrent = colorFringeBodyEffectModel.speedCurrent

        Log.d("TTTT", "onDraw: speedCurrent = ${speedCurrent}")

        // The step length in frames shrinks as speed grows, so the colors cycle faster. Example:
        // with totalFrame 100 and speed 2, 100/5 = 20 and 0.1 + 2/2 = 1.1, so the step is about
        // 18.18 frames. Frame 40 gives index 2, and frame 100 gives 5.5, truncated to 5, then
        // wrapped to 0.
        var indexColor = (indexFrame / (totalFrame / colors.size / ((0.1 + speedCurrent / (colors.size / 2))))).toInt()
        if (indexColor >= colors.size) {
            indexColor %= colors.size
        }

        Log.d("TTTT", "onDraw: indexColor = $indexColor")

        // The paint is shared with the caller, so earlier state is cleared before this effect's
        // settings are applied.
        paint.reset()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.isDither = true

        // The adjust value is used directly as the paint alpha, which Android treats as 0..255.
        val alpha = colorFringeBodyEffectModel.adjustCurrent

        // Copy of the draw bitmap that the effect is drawn into
        val bitmapClone = itemPhoto.bitmapDrawCopy!!.copy(itemPhoto.bitmapDrawCopy!!.config, true)
        // Bitmap.copy can return null. In that case nothing is drawn and the item's bitmap is not
        // replaced.
        val canvasBitmapClone = if (bitmapClone != null) {
            Canvas(bitmapClone)
        } else null

        // Without an edge bitmap, the unmodified clone is still handed to the item below.
        if (itemPhoto.bitmapEdgeBody != null) {
            val bitmapEdgeBodyCustom = itemPhoto.bitmapEdgeBody!!.copy(itemPhoto.bitmapEdgeBody!!.config, true)

            if (indexColor in 0 until colors.size) {
                paint.color = colors[indexColor]
                // SRC_IN keeps each edge pixel's alpha but replaces its color, so only the edge
                // shape takes on the palette color.
                paint.colorFilter = PorterDuffColorFilter(colors[indexColor], PorterDuff.Mode.SRC_IN)
            }

            paint.style = Paint.Style.FILL
            paint.alpha = alpha.toInt()

            // Drawn at the crop's start point so the edge lines up with the body's position in the
            // full frame bitmap.
            canvasBitmapClone?.drawBitmap(bitmapEdgeBodyCustom, itemPhoto.startPointEdgeBodyCrop!!.x, itemPhoto.startPointEdgeBodyCrop!!.y, paint)
            adjustFilterEffect?.drawFilterIntoCanvas(canvasBitmapClone)
        }

        if (bitmapClone != null) {
            itemPhoto.updateBitmapDrawWithEffect(bitmapClone)
        }

        // Cleared again so later users of the shared paint do not inherit this color filter or
        // alpha.
        paint.reset()
    }

    /**
     * Restores default speed and adjust, syncs both sliders and labels to them, resets the filter,
     * and replays the preview.
     */
    override fun onReset() {
        super.onReset()

        colorFringeBodyEffectModel.speedCurrent = colorFringeBodyEffectModel.defaultSpeed

        val speedPercent = AppUtil.valueToPercentageInRange(colorFringeBodyEffectModel.speedCurrent, colorFringeBodyEffectModel.min, colorFringeBodyEffectModel.max)
        seekBarSpeed?.progress = speedPercent
        txtPercentSpeed?.text = speedPercent.toString()

        colorFringeBodyEffectModel.adjustCurrent = colorFringeBodyEffectModel.defaultAdjust
        val adjustPercent = AppUtil.valueToPercentageInRange(colorFringeBodyEffectModel.adjustCurrent, colorFringeBodyEffectModel.minAdjust, colorFringeBodyEffectModel.maxAdjust)
        seekBarAdjust?.progress = adjustPercent

        txtPercentAdjust?.text = adjustPercent.toString()

        adjustFilterEffect?.onReset()
        playPreview(this)
    }

    /**
     * Only user drags change the model. Progress set in code during setup or reset arrives with
     * isUser false and is ignored. The label shows the raw slider progress, not the converted
     * value.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        if (isUser) {
            if (seekBar == seekBarSpeed) {
                colorFringeBodyEffectModel.speedCurrent = AppUtil.percentageToValueInRange(progressParam, colorFringeBodyEffectModel.min, colorFringeBodyEffectModel.max, true)
                txtPercentSpeed?.text = progressParam.toString()
            } else if (seekBar == seekBarAdjust) {
                colorFringeBodyEffectModel.adjustCurrent = AppUtil.percentageToValueInRange(progressParam, colorFringeBodyEffectModel.minAdjust, colorFringeBodyEffectModel.maxAdjust, true)
                txtPercentAdjust?.text = progressParam.toString()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * The preview is replayed once when a drag ends, not on every progress change.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

}
