/*
 * Draws a light-trail effect. For each frame it copies the photo's drawn bitmap, draws a blurred
 * copy of the photo's body mask over it, and hands the result back to the photo. The mask is
 * enlarged and moved along a small closed path that repeats over a loop of frames. Three seek bars
 * write speed, opacity (adjust) and blur into the model, and makeJsonObjectDataOfItem saves that
 * model. On load, init reads the saved model back before the adjust view is built. newItem creates
 * the effect, registers it with the effect controller and the timeline, and may start a preview.
 * onDraw keeps the scaled and blurred masks for one photo and rebuilds them only when the photo or
 * the blur radius changes.
 */
package g3.version2.effects.define.bodyeffects.body

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView

import com.google.android.renderscript.Toolkit

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.bodyeffects.body.model.LightTrailsBodyEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.ItemPhoto
import g3.version2.photos.ManagerPhotos
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

/**
 * One instance is one effect on the timeline. The same class also serves as the factory through
 * newItem, and as the listener for all three seek bars, which onProgressChanged tells apart by
 * reference.
 */
class ItemLightTrailsBodyEffect // constructor
constructor(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(
    mainEditorActivity,
    controllerEffects
),
    OnSeekBarChangeListener {

    // Holds the current, min, max and default values for speed, adjust and blur. It keeps its
    // defaults unless init finds saved JSON.
    private var lightTrailsBodyEffectModel = LightTrailsBodyEffectModel()
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    // Set in init and initPathMove, so onDraw must not run before init or these lateinit reads
    // throw.
    private lateinit var easingInterpolator: EasingInterpolator
    private lateinit var pathMove: Path
    private var seekBarAdjust: SeekBar? = null
    private var txtPercentAdjust: TextView? = null
    private var seekBarBlur: SeekBar? = null
    private var txtPercentBlur: TextView? = null
    // The integer radius that newMaskBody was last blurred with. It starts at 1 and goes back to 1
    // whenever the caches are dropped.
    private var mCurrentBlur = 1
    // Blurred copy of bitmapBodyMaskScale. This is the bitmap actually drawn, and it stays null
    // until the first blur runs.
    private var newMaskBody: Bitmap? = null
    // The body mask scaled to the frame size, built once per photo.
    private var bitmapBodyMaskScale: Bitmap? = null
    // The photo the two cached masks were built from, checked with != in onDraw.
    private var itemPhotoLast: ItemPhoto? = null

    override fun init() {
        tag = ItemLightTrailsBodyEffect::class.java.simpleName
        this.itemEffectData.title = mainEditorActivity.getString(R.string.body_effects_body_light_trails)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        this.itemEffectData.isDraw = true
        this.itemEffectData.isNeedCutBody = true
        // With no saved data the model keeps its defaults. Otherwise the stored JSON, written by
        // makeJsonObjectDataOfItem, replaces it.
        if (this.itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val json = this.itemEffectData.jsonObjectDataOfItem
            lightTrailsBodyEffectModel = ManagerData.buildGson()
                .fromJson(json,LightTrailsBodyEffectModel::class.java)
        }
        // Must come after the model is loaded, because each seek bar init reads the model to set
        // its starting progress.
        onCreateView()
    }

    fun onCreateView() {
        viewAdjust = View.inflate(
            mainEditorActivity, R.layout.adjust_body_effects_light_trails,
            null
        )
        initSeekbarSpeed()
        initSeekbarAdjust()
        initSeekbarBlur()
        initPathMove()
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // A fresh instance is made. When saved data is passed it replaces the new item's data
        // before init, so init reads that data's JSON.
        val effect = ItemLightTrailsBodyEffect(mainEditorActivity, controllerVideoEffects)
        if( itemEffectData != null ){
            effect.itemEffectData = itemEffectData
        }
        effect.init()
        // Only for a newly added effect: the previous effect is removed and this one becomes the
        // preview key. Reloading from cache skips both steps, and also the preview at the add-done
        // callback.
        if(!effect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = effect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(effect)
        // The first callback gets the frame range chosen on the timeline and pushes it to the
        // controller. The second runs once the item is added.
        managerCustomViewItemInTimeLine.addItemEffect(effect,
            { indexStart, indexEnd ->
                effect.itemEffectData.startIndexFrame = indexStart
                effect.itemEffectData.endIndexFrame = indexEnd

                controllerVideoEffects.updateIndexFrameForItem(effect)
            },
            {
                if(!effect.itemEffectData.isReloadFromCache) {
                    playPreview(effect)
                }
                onAddSuccess()
            })
    }

    private fun initPathMove() {
        // A closed triangle from (0,0) to (-10,20) to (5,10) and back to (0,0). Because it ends
        // where it starts, the trail does not jump when the frame loop wraps.
        pathMove = Path()
        pathMove.moveTo(0f, 0f)

        pathMove.lineTo(-10f, 20f)
        pathMove.lineTo(5f, 10f)
        pathMove.lineTo(0f, 0f)
    }

    private fun initSeekbarBlur() {
        seekBarBlur =
            viewAdjust?.findViewById(R.id.seekBarBlur)
        txtPercentBlur =
            viewAdjust?.findViewById(R.id.txtPercentBlur)
        seekBarBlur?.setOnSeekBarChangeListener(this)

        // Converts the model's blur value to a slider percentage so the bar and label match the
        // saved state.
        val blurPercent =
            AppUtil.valueToPercentageInRange(
                lightTrailsBodyEffectModel.blurCurrent,
                lightTrailsBodyEffectModel.minBlur,
                lightTrailsBodyEffectModel.maxBlur
            )
        seekBarBlur?.progress = blurPercent

        txtPercentBlur?.text = blurPercent.toString()
    }

    private fun initSeekbarSpeed() {
        seekBarSpeed =
            viewAdjust?.findViewById(R.id.seekBarSpeed)
        txtPercentSpeed =
            viewAdjust?.findViewById(R.id.txtPercentSpeed)
        seekBarSpeed?.setOnSeekBarChangeListener(this)

        // Same conversion for speed. Setting progress here calls onProgressChanged with fromUser
        // false, so the model is not rewritten.
        val speedPercent =
            AppUtil.valueToPercentageInRange(
                lightTrailsBodyEffectModel.speedCurrent,
                lightTrailsBodyEffectModel.minSpeed,
                lightTrailsBodyEffectModel.maxSpeed
            )
        seekBarSpeed?.progress = speedPercent

        txtPercentSpeed?.text = speedPercent.toString()
    }

    private fun initSeekbarAdjust() {
        seekBarAdjust =
            viewAdjust?.findViewById(R.id.seekBarAdjust)
        txtPercentAdjust =
            viewAdjust?.findViewById(R.id.txtPercentAdjust)
        seekBarAdjust?.setOnSeekBarChangeListener(this)

        val alphaPercent =
            AppUtil.valueToPercentageInRange(
                lightTrailsBodyEffectModel.adjustCurrent,
                lightTrailsBodyEffectModel.minAdjust,
                lightTrailsBodyEffectModel.maxAdjust
            )
        seekBarAdjust?.progress = alphaPercent

        txtPercentAdjust?.text = alphaPercent.toString()
    }

    // Produces the JSON that init parses back into LightTrailsBodyEffectModel.
    override fun makeJsonObjectDataOfItem(): String {
        val json = ManagerData
            .buildGson()
            .toJson(lightTrailsBodyEffectModel)
        return json
    }

    override fun onDraw(
        bitmapOriginFrame: Bitmap,
        canvasShowImg: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(
            bitmapOriginFrame,
            canvasShowImg,
            canvasEffect,
            indexFrame,
            paint
        )

        // A higher speed gives a shorter loop. For example, maxSpeed 30 and speedCurrent 20 give
        // maxTime 10.
        val maxTime =
            (lightTrailsBodyEffectModel.maxSpeed - lightTrailsBodyEffectModel.speedCurrent).toInt()
        // The coerce binds to maxTime before the %, so the divisor is at least defaultMinSpeed.
        // With a divisor of 10, frame 25 maps to 5. The unraised maxTime is still passed as the
        // range end below.
        val _indexFrame = indexFrame % maxTime
            .coerceAtLeast(lightTrailsBodyEffectModel.defaultMinSpeed.toInt())

        canvasShowImg.apply {
            // The paint comes from the caller and may carry earlier settings, so it is cleared
            // before this effect sets its own flags.
            paint.reset()
            paint.isAntiAlias = true
            paint.isFilterBitmap = true
            paint.isDither = true

            // Looked up on every draw. If managerPhotos or the frame's photo is null, the let
            // block is skipped and nothing is drawn.
            val managerPhotos: ManagerPhotos? = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos

            val itemFrame = managerPhotos?.controllerPhotos?.getItemPhotoByIndexFrame(indexFrame)

            itemFrame?.let {
                // This return exits onDraw itself, not just the let block, so the paint.reset at
                // the end of the block is skipped.
                if (itemFrame.bitmapDrawCopy == null)
                    return

                // The copy is mutable so a Canvas can draw on it, and the photo's bitmapDrawCopy
                // is left unchanged.
                val newBitmap = itemFrame.bitmapDrawCopy!!.copy(
                    itemFrame.bitmapDrawCopy!!.config,
                            true
                )

                // Bitmap.copy can return null. In that case nothing is drawn and the photo is not
                // updated.
                val newCanvas = if(newBitmap != null){
                    Canvas(newBitmap)
                } else{
                        null
                }

                // The masks come from one photo's body, so moving to another photo with a body
                // mask drops them and they are built again as on the first draw.
                if (itemPhotoLast != itemFrame && itemFrame.maskBody != null) {
                    itemPhotoLast = itemFrame
                    bitmapBodyMaskScale = null
                    newMaskBody = null
                    mCurrentBlur = 1
                }
                // The scaled mask is built on the first draw of a photo and then reused. maskBody
                // must be non-null at that point, or the !! throws.
                bitmapBodyMaskScale =
                        bitmapBodyMaskScale ?: Bitmap.createScaledBitmap(
                        itemFrame.maskBody!!,
                        bitmapOriginFrame.width,
                        bitmapOriginFrame.height,
                        true
                )


                bitmapBodyMaskScale?.apply {
                    // The float blur is truncated, so 7.9 becomes radius 7. The blur runs again
                    // only when this integer changes, not on every frame.
                    val newBlur = lightTrailsBodyEffectModel.blurCurrent.toInt()
                    if (newBlur != mCurrentBlur) {
                        newMaskBody = Toolkit.blur(
                            bitmapBodyMaskScale!!,
                            newBlur,
                            null
                        )
                        mCurrentBlur = newBlur
                    }

                    newMaskBody?.apply {
                        // The adjust value becomes the paint alpha, which sets the opacity of the
                        // trail.
                        paint.alpha = lightTrailsBodyEffectModel.adjustCurrent.toInt()


                        // Gives the offset on pathMove for the looped frame within 0 to maxTime,
                        // with linear easing.
                        val pointRes = BaseCalculatorAnimation.getValueByRangeFrame(
                            _indexFrame,
                            0,
                            maxTime,
                            pathMove,
                            easingInterpolator
                        )

                        val matrix = Matrix()
                        val kScale = 1.25f
                        // Scales by 1.25 about the mask's center. Because preTranslate applies the
                        // offset first, the offset is scaled too: (-10,20) moves the mask by
                        // (-12.5,25).
                        matrix.setScale(
                            kScale,
                            kScale,
                            (newMaskBody!!.width / 2).toFloat(),
                            (newMaskBody!!.height / 2).toFloat()
                        )
                        matrix.preTranslate(pointRes.x, pointRes.y)

                        newCanvas?.drawBitmap(
                            newMaskBody!!,
                            matrix,
                            paint
                        )
                    }
                }

                // Gives the edited copy back to the photo. The frame only shows the trail if this
                // runs.
                if (newBitmap != null) {
                    itemFrame.updateBitmapDrawWithEffect(
                        newBitmap
                    )
                }
                paint.reset()
            }

        }
    }

    // Puts all three values back to their defaults, moves the bars and labels to match, then
    // previews the result.
    override fun onReset() {
        super.onReset()
        resetViewSpeed()
        resetViewAlpha()
        resetViewBlur()
        playPreview(this)
    }

    private fun resetViewSpeed() {
        lightTrailsBodyEffectModel.speedCurrent = lightTrailsBodyEffectModel.defaultSpeed
        val speedPercent = AppUtil.valueToPercentageInRange(
            lightTrailsBodyEffectModel.speedCurrent,
            lightTrailsBodyEffectModel.minSpeed,
            lightTrailsBodyEffectModel.maxSpeed
        )
        seekBarSpeed?.progress = speedPercent
        txtPercentSpeed?.text = speedPercent.toString()
    }

    private fun resetViewAlpha() {
        lightTrailsBodyEffectModel.adjustCurrent = lightTrailsBodyEffectModel.defaultAdjust
        val alphaPercent =
            AppUtil.valueToPercentageInRange(
                lightTrailsBodyEffectModel.adjustCurrent,
                lightTrailsBodyEffectModel.minAdjust,
                lightTrailsBodyEffectModel.maxAdjust
            )
        seekBarAdjust?.progress = alphaPercent
        txtPercentAdjust?.text = alphaPercent.toString()
    }

    private fun resetViewBlur() {
        lightTrailsBodyEffectModel.blurCurrent = lightTrailsBodyEffectModel.defaultBlur
        val blurPercent =
            AppUtil.valueToPercentageInRange(
                lightTrailsBodyEffectModel.blurCurrent,
                lightTrailsBodyEffectModel.minBlur,
                lightTrailsBodyEffectModel.maxBlur
            )
        seekBarBlur?.progress = blurPercent
        txtPercentBlur?.text = blurPercent.toString()
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress set in code, by init or the reset methods, is ignored here. Only user drags
        // change the model.
        if (!fromUser) {
            return
        }
        if (seekBar == seekBarSpeed) {
            val valueSpeed =
               AppUtil.percentageToValueInRange(
                    progress,
                    lightTrailsBodyEffectModel.minSpeed,
                    lightTrailsBodyEffectModel.maxSpeed,
                    true
                )
            lightTrailsBodyEffectModel.speedCurrent = valueSpeed
            txtPercentSpeed?.text = progress.toString()
        } else if (seekBar == seekBarAdjust) {
            val valueAlpha =
                AppUtil.percentageToValueInRange(
                    progress,
                    lightTrailsBodyEffectModel.minAdjust,
                    lightTrailsBodyEffectModel.maxAdjust,
                    true
                )
            lightTrailsBodyEffectModel.adjustCurrent = valueAlpha
            txtPercentAdjust?.text = progress.toString()
        } else if (seekBar == seekBarBlur) {
            val valueBlur =
                AppUtil.percentageToValueInRange(
                    progress,
                    lightTrailsBodyEffectModel.minBlur,
                    lightTrailsBodyEffectModel.maxBlur,
                    true
                )
            lightTrailsBodyEffectModel.blurCurrent = valueBlur

            txtPercentBlur?.text = progress.toString()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    // The preview plays once when the finger lifts, not on every progress step while dragging.
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }
}
