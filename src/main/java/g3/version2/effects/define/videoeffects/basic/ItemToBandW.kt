/*
 * Turns a video frame from full color into a gray image built from its green channel over the
 * start of the effect's frame span, and lets the user set how long that takes with a seek bar.
 * init restores the saved speed model from the item's JSON, builds the adjust panel and maps the
 * speed onto the slider. makeJsonObjectDataOfItem writes the same model back, so the two must
 * agree on the model type. newItem creates a fresh instance and registers it with the controller
 * and the timeline, which then sets its frame range. onDraw reads speedCurrent and that range on
 * every frame, while slider moves and resets rewrite speedCurrent and replay the preview.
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
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicBlackAndWhiteEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemToBandW constructor(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) :
    BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    /**
     * Quad-out easing shapes how fast the color drains in onDraw; it is null until init runs.
     */
    var easingInterpolator: EasingInterpolator? = null

    private var seekBar: SeekBar? = null
    private var txtPercent: TextView? = null
    /**
     * Holds the speed settings; it starts at the model's defaults and is replaced in init when the
     * item carries saved JSON.
     */
    private var basicBlackAndWhitelEffectModel: BasicBlackAndWhiteEffectModel =
        BasicBlackAndWhiteEffectModel()

    override fun init() {
        this.tag = "ItemVerticalOpenEffect"
        this.itemEffectData.title = mainEditorActivity.getString(R.string.basic_to_band_W)
        easingInterpolator = EasingInterpolator(Ease.QUAD_OUT)
        this.itemEffectData.isDraw = true
        // An empty JSON string means a new item, so the default model is kept; otherwise the saved
        // speed is restored before the slider is set from it.
        if (this.itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            basicBlackAndWhitelEffectModel =
                ManagerData.buildGson().fromJson(
                    this.itemEffectData.jsonObjectDataOfItem,
                    BasicBlackAndWhiteEffectModel::class.java
                )
        }

        viewAdjust = View.inflate(
            mainEditorActivity,
            R.layout.adjust_to_black_and_white,
            null
        )

        seekBar = viewAdjust?.findViewById<View>(videotogif.gifconverter.R.id.seekBar) as SeekBar?

        txtPercent = viewAdjust?.findViewById<View>(R.id.txtPercent) as TextView?

        seekBar?.setOnSeekBarChangeListener(this)

        // speedCurrent is turned into a percentage of the speedMin..speedMax range so it can drive
        // the slider and the label.
        val speed = AppUtil.valueToPercentageInRange(
            basicBlackAndWhitelEffectModel.speedCurrent,
            basicBlackAndWhitelEffectModel.speedMin,
            basicBlackAndWhitelEffectModel.speedMax
        )

        txtPercent?.text = "$speed"
        // The listener is already attached, so if this changes the progress, SeekBar calls
        // onProgressChanged, which writes the value back to speedCurrent and starts a preview.
        seekBar?.progress = speed
    }


    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: (() -> Unit)
    ) {
        // A fresh instance is built rather than reusing this one, so each added effect owns its
        // own model and slider.
        val newItem = ItemToBandW(mainEditorActivity, controllerVideoEffects)

        itemEffectData?.let {
            newItem.itemEffectData = it
        }
        newItem.init()

        // Items rebuilt from a saved project skip both the removal and the preview key; only a
        // user-added item replaces the last effect and becomes the previewed one.
        if (!newItem.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                newItem.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(newItem)
        // The first callback receives the frame span chosen on the timeline and pushes it to the
        // controller; the second runs once the item is placed.
        managerCustomViewItemInTimeLine.addItemEffect(newItem,
            { startIndexFrame, endIndexFrame ->
                newItem.itemEffectData.startIndexFrame = startIndexFrame
                newItem.itemEffectData.endIndexFrame = endIndexFrame
                controllerVideoEffects.updateIndexFrameForItem(newItem)
            },
            {
                if (!newItem.itemEffectData.isReloadFromCache) {
                    playPreview(newItem)
                }
                onAddSuccess()
            })
    }


    override fun makeJsonObjectDataOfItem(): String {
        // Serialized with the same Gson builder that init reads with, so a saved item reloads with
        // its speed.
        return ManagerData.buildGson().toJson(basicBlackAndWhitelEffectModel)
    }


    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        val startFrame = itemEffectData.startIndexFrame
        val countFrame = itemEffectData.endIndexFrame - startFrame
        // A larger speedCurrent shortens the fade. With frames 100..200 and speedCurrent 40,
        // lengthAnimation is 60 and the fade runs over frames 100..160. If speedCurrent exceeds
        // countFrame, the length is negative, the range below is empty and every frame is drawn
        // fully gray.
        val lengthAnimation = countFrame - basicBlackAndWhitelEffectModel.speedCurrent.toInt()


        val colorMatrix = ColorMatrix()

        // These defaults are the finished gray state, used for every frame outside the fade range,
        // including frames before startFrame.
        var valueDown = 0F
        var valueUP = 1F

        // Inside the range, valueDown eases from 1 to 0 and valueUP from 0 to 1, so the matrix is
        // the identity at startFrame and ends with red and blue equal to green.
        if (indexFrame in (startFrame..startFrame + lengthAnimation)) {
            valueDown =
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    startFrame,
                    startFrame + lengthAnimation,
                    1F,
                    0F,
                    easingInterpolator
                )

            valueUP =
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame,
                    startFrame,
                    startFrame + lengthAnimation,
                    0F,
                    1F,
                    easingInterpolator
                )
            Log.d("devlog", "valueDown, valueUP  = $valueDown,$valueUP")
        }

        // Red and blue are shifted toward the green channel as the animation runs
        colorMatrix.set(
            floatArrayOf(
                valueDown,
                valueUP,
                0f,
                0f,
                0f,
                0f,
                1f,
                0f,
                0f,
                0f,
                0f,
                valueUP,
                valueDown,
                0f,
                0f,
                0f,
                0f,
                0f,
                1f,
                0f
            )
        )

        Log.d("devlog", "totalFrame  = $countFrame")
        // The matrix reaches the bitmap through the passed paint, and the frame is drawn unscaled
        // at the canvas origin.
        paint.colorFilter = ColorMatrixColorFilter(colorMatrix)

        canvasDraw.drawBitmap(resource, 0f, 0f, paint)
    }

    /**
     * This runs for user drags and for programmatic progress changes alike, because fromUser is
     * ignored; the slider position is mapped back into speedMin..speedMax, stored as speedCurrent,
     * and a preview replays.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        val timeAnimation = AppUtil.percentageToValueInRange(
            progress,
            basicBlackAndWhitelEffectModel.speedMin,
            basicBlackAndWhitelEffectModel.speedMax,
            false
        )
        basicBlackAndWhitelEffectModel.speedCurrent = timeAnimation
        txtPercent?.text = "$progress"
        playPreview(this)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        //nothing
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        //nothing
    }

    /**
     * speedCurrent is not written here directly; moving the slider to the default position updates
     * it through onProgressChanged whenever the position actually changes.
     */
    override fun onReset() {
        basicBlackAndWhitelEffectModel.apply {
            val speed = AppUtil.valueToPercentageInRange(
                speedDefault,
                speedMin,
                speedMax
            )
            txtPercent?.text = "$speed"
            this@ItemToBandW.seekBar?.progress = speed

            playPreview(this@ItemToBandW)
        }

    }
}
