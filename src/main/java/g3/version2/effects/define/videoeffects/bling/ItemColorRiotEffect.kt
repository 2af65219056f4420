/*
 * Draws a ring of star bitmaps along the body outline of the photo shown at a given frame, then
 * tints the result with a translucent color overlay, as a timeline video effect. newItem builds a
 * fresh instance and registers it, and init loads saved settings from JSON, wires the three seek
 * bars and decodes the star bitmaps. The seek bars write into blingColorRiotEffectModel, which
 * onDraw reads on every frame and makeJsonObjectDataOfItem serializes. onDraw paints onto a copy
 * of the photo's bitmapDrawCopy and passes that copy back through updateBitmapDrawWithEffect. init
 * has to run before onDraw, because onDraw indexes arrStar and divides by its size.
 */
package g3.version2.effects.define.videoeffects.bling

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PathMeasure
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.bling.model.BlingColorRiotEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import java.util.ArrayList
import kotlin.math.PI
import kotlin.math.atan2

/**
 * Acts as its own SeekBar listener, so all three seek bars report to the single onProgressChanged
 * below, which tells them apart by reference.
 */
class ItemColorRiotEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {

    private var seekBarFilter: SeekBar? = null
    private var seekBarNumber: SeekBar? = null
    private var seekBarSize: SeekBar? = null
    var easingInterpolator: EasingInterpolator? = null
    private var txtPercentFilter: TextView? = null
    private var txtPercentNumber: TextView? = null
    private var txtPercentSize: TextView? = null
    /**
     * Holds the current, min, max and default values for size, number and filter, plus the tint
     * color; init replaces it when saved JSON is present.
     */
    private var blingColorRiotEffectModel: BlingColorRiotEffectModel = BlingColorRiotEffectModel()
    /**
     * Decoded in the same order as arrStarDrawable, and each star uses bitmap i % size, so the
     * five shapes repeat around the outline.
     */
    var arrStar: ArrayList<Bitmap> = ArrayList()
    var arrStarDrawable: ArrayList<Int> = ArrayList()
    /**
     * Recomputed in each draw as the outline length divided by the star count.
     */
    var step = 150
    /**
     * Arc-length position of the current star along the outline; reset to 0 at the start of each
     * draw and advanced by step.
     */
    var distance = 0
    /**
     * Output buffers for PathMeasure.getPosTan, reused for every star: tan gets the tangent
     * direction and pos the point on the path.
     */
    var tan: FloatArray = FloatArray(2)
    var pos: FloatArray = FloatArray(2)
    val matrix = Matrix()

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // The receiver only serves as a factory; every added effect is a separate instance with
        // its own model and bitmaps.
        val item = ItemColorRiotEffect(mainEditorActivity, controllerVideoEffects)
        // With saved data, the new item adopts it so that its init parses the stored JSON instead
        // of keeping defaults.
        itemEffectData?.let {
            item.itemEffectData = itemEffectData
        }

        // Must come before registration so that the model, the seek bars and the star bitmaps
        // exist before the controller can draw the item.
        item.init()
        // Only a freshly added effect replaces the last one and becomes the preview key; an effect
        // reloaded from cache keeps what is already there.
        if(!item.itemEffectData.isReloadFromCache){
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = item.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(item)
        // The first callback stores a new frame range and makes the controller re-index the item;
        // the second runs once the item is added and plays the preview only for fresh items.
        managerCustomViewItemInTimeLine.addItemEffect(item,
            { start, end ->
                item.itemEffectData.startIndexFrame = start
                item.itemEffectData.endIndexFrame = end
                controllerVideoEffects.updateIndexFrameForItem(item)
            },
            {
                if(!item.itemEffectData.isReloadFromCache) {
                    playPreview(item)
                }
                onAddSuccess()
            }
        )
    }

    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.bling_color_riot)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        itemEffectData.isNeedCutBody = true
        val data = itemEffectData.jsonObjectDataOfItem
        // An empty string keeps the model's built-in defaults.
        if (data.isNotEmpty()) {
            blingColorRiotEffectModel =
                ManagerData.buildGson().fromJson(data, BlingColorRiotEffectModel::class.java)
        }

        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_bling_color_riot, null)
        seekBarSize = viewAdjust?.findViewById(R.id.seekBarSize)
        txtPercentSize = viewAdjust?.findViewById(R.id.txtPercentSize)
        seekBarSize?.setOnSeekBarChangeListener(this)
        // Converts the stored model value into a seek-bar position within its min and max range;
        // the same number is shown as the percentage text.
        var currentValue = AppUtil.valueToPercentageInRange(
            blingColorRiotEffectModel.sizeCurrent,
            blingColorRiotEffectModel.minSize,
            blingColorRiotEffectModel.maxSize
        )
        seekBarSize?.progress = currentValue
        txtPercentSize?.text = currentValue.toString()

        seekBarNumber = viewAdjust?.findViewById(R.id.seekBarNumber)
        txtPercentNumber = viewAdjust?.findViewById(R.id.txtPercentNumber)
        seekBarNumber?.setOnSeekBarChangeListener(this)
        currentValue = AppUtil.valueToPercentageInRange(
            blingColorRiotEffectModel.numberCurrent,
            blingColorRiotEffectModel.minNumber,
            blingColorRiotEffectModel.maxNumber
        )
        seekBarNumber?.progress = currentValue
        txtPercentNumber?.text = currentValue.toString()

        seekBarFilter = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercentFilter = viewAdjust?.findViewById(R.id.txtPercentFilter)
        seekBarFilter?.setOnSeekBarChangeListener(this)
        currentValue = AppUtil.valueToPercentageInRange(
            blingColorRiotEffectModel.filterCurrent,
            blingColorRiotEffectModel.minFilter,
            blingColorRiotEffectModel.maxFilter
        )
        seekBarFilter?.progress = currentValue
        txtPercentFilter?.text = currentValue.toString()

        // Clearing first keeps a second init on the same instance from piling up duplicate
        // bitmaps.
        arrStar.clear()
        arrStarDrawable.clear()
        arrStarDrawable.add(R.drawable.star_color_3)
        arrStarDrawable.add(R.drawable.star_shining_2)
        arrStarDrawable.add(R.drawable.star_shining_4)
        arrStarDrawable.add(R.drawable.star_poly_4)
        arrStarDrawable.add(R.drawable.star_color_8)
        for (i in arrStarDrawable.indices) {
            arrStar.add(
                BitmapFactory.decodeResource(
                    mainEditorActivity.resources,
                    arrStarDrawable[i]
                )
            )
        }
    }

    /**
     * Puts all three settings back to their defaults, syncs the seek bars and labels, and replays
     * the preview so that the reset is visible.
     */
    override fun onReset() {
        super.onReset()
        blingColorRiotEffectModel.sizeCurrent = blingColorRiotEffectModel.defaultSize
        var currentValue = AppUtil.valueToPercentageInRange(
            blingColorRiotEffectModel.sizeCurrent,
            blingColorRiotEffectModel.minSize,
            blingColorRiotEffectModel.maxSize
        )
        seekBarSize?.progress = currentValue
        txtPercentSize?.text = currentValue.toString()

        blingColorRiotEffectModel.numberCurrent = blingColorRiotEffectModel.defaultNumber
        currentValue = AppUtil.valueToPercentageInRange(
            blingColorRiotEffectModel.numberCurrent,
            blingColorRiotEffectModel.minNumber,
            blingColorRiotEffectModel.maxNumber
        )
        seekBarNumber?.progress = currentValue
        txtPercentNumber?.text = currentValue.toString()

        blingColorRiotEffectModel.filterCurrent = blingColorRiotEffectModel.defaultFilter
        currentValue = AppUtil.valueToPercentageInRange(
            blingColorRiotEffectModel.filterCurrent,
            blingColorRiotEffectModel.minFilter,
            blingColorRiotEffectModel.maxFilter
        )
        seekBarFilter?.progress = currentValue
        txtPercentFilter?.text = currentValue.toString()

        playPreview(this)
    }

    /**
     * This JSON is what init parses back into blingColorRiotEffectModel when the project reloads.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(blingColorRiotEffectModel)
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        try {
            val time = System.currentTimeMillis()
            paint.reset()
            // Finds the photo item shown at this frame; if there is none, the frame is left as it
            // is.
            mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos?.controllerPhotos?.let { controllerPhoto ->
                val itemPhoto = controllerPhoto.getItemPhotoByIndexFrame(indexFrame)
                itemPhoto?.let {
                    if ((itemPhoto.bitmapDrawCopy != null || itemPhoto.maskBody != null)) {
                        val computePath = PathMeasure(itemPhoto.pathBody, false)
                        val distanceArcPath = computePath.length
                        // A zero-length body path means there is no outline to place stars on, so
                        // the photo stays untouched.
                        if (distanceArcPath > 0) {
                            // A mutable copy lets the stars be composited without touching
                            // bitmapDrawCopy. The canvas is cleared and the original is redrawn,
                            // so tmpBit starts with exactly the source pixels.
                            val tmpBit = itemPhoto.bitmapDrawCopy!!.copy(itemPhoto.bitmapDrawCopy!!.config, true)
                            val canvas = Canvas(tmpBit)
                            canvas.drawColor(0, PorterDuff.Mode.CLEAR)
                            canvas.drawBitmap(itemPhoto.bitmapDrawCopy!!, 0f, 0f, AppUtil.getPaintDefault())

                            // Used as a uniform scale factor. With sizeCurrent 0.5 and
                            // defaultMinSize 0.5, for example, each star is drawn at its native
                            // size.
                            val sizeCurrent =
                                blingColorRiotEffectModel.sizeCurrent + blingColorRiotEffectModel.defaultMinSize
                            // Truncated to a whole count. With 0, the float division gives
                            // infinity, the loop runs zero times, and only the tint is applied.
                            val numberCurrent = blingColorRiotEffectModel.numberCurrent.toInt()
                            // For example, a 1000-pixel outline with 3 stars gives step 333,
                            // placing stars at 0, 333 and 666, so the last one falls short of the
                            // path end.
                            step = (distanceArcPath / numberCurrent).toInt()
                            val sizeSource = arrStar.size
                            distance = 0
                            // Spread the stars evenly along the body outline, rotated to follow its tangent
                            for (i in 0 until numberCurrent) {
                                computePath.getPosTan(
                                    distance.toFloat(),
                                    pos, tan
                                )
                                matrix.reset()
                                // Converts the tangent vector to degrees so that each star follows
                                // the outline. A tangent of (0, 1) gives 90.
                                val degrees =
                                    (atan2(tan[1].toDouble(), tan[0].toDouble()) * 180.0 / PI).toFloat()
                                // Rotation and scale pivot on the bitmap centre while still in
                                // bitmap coordinates; only then does the translate move that
                                // centre onto pos, so reordering these calls would shift the
                                // stars.
                                matrix.postRotate(
                                    degrees,
                                    arrStar[i % sizeSource].width / 2f,
                                    arrStar[i % sizeSource].height / 2f
                                )
                                matrix.postScale(
                                    sizeCurrent, sizeCurrent,
                                    arrStar[i % sizeSource].width / 2f,
                                    arrStar[i % sizeSource].height / 2f
                                )
                                matrix.postTranslate(
                                    pos[0] - arrStar[i % sizeSource].width / 2f,
                                    pos[1] - arrStar[i % sizeSource].height / 2f
                                )
                                // SCREEN blending only lightens the photo underneath, so the dark
                                // parts of the star bitmaps add nothing.
                                paintTmp.xfermode =
                                    PorterDuffXfermode(PorterDuff.Mode.SCREEN)
                                canvas.drawBitmap(
                                    arrStar[i % sizeSource],
                                    matrix, paintTmp
                                )
                                distance += step
                            }
                            // filterCurrent is truncated and used as the overlay alpha for
                            // Color.argb. For example, 80 with a red color lays a faint red
                            // OVERLAY over the whole bitmap.
                            val opacity = blingColorRiotEffectModel.filterCurrent.toInt()
                            // A zero filter skips the tint and leaves only the stars.
                            if (opacity > 0) {
                                canvas.drawColor(
                                    Color.argb(
                                        opacity, Color.red(blingColorRiotEffectModel.color),
                                        Color.green(blingColorRiotEffectModel.color), Color.blue(
                                            blingColorRiotEffectModel.color
                                        )
                                    ), PorterDuff.Mode.OVERLAY
                                )
                            }
                            // Hands the composited copy back to the photo item, which shows it in
                            // place of its plain bitmap.
                            itemPhoto.updateBitmapDrawWithEffect(tmpBit)
                        }
                    }
                    // Logs how many milliseconds this frame's drawing took.
                    Log.e("TAG", "time draw " + (System.currentTimeMillis() - time))
                }
            }
        } catch (ignore: Exception) {
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        // Only user drags change the model. The progress values set in init and onReset arrive
        // with isUser false and do nothing here.
        if (isUser) {
            when (seekBar) {
                seekBarSize -> {
                    blingColorRiotEffectModel.sizeCurrent =
                        AppUtil.percentageToValueInRange(
                            progressParam,
                            blingColorRiotEffectModel.minSize,
                            blingColorRiotEffectModel.maxSize,
                            true
                        )
                    txtPercentSize?.text = progressParam.toString()

                }
                seekBarNumber -> {
                    blingColorRiotEffectModel.numberCurrent =
                        AppUtil.percentageToValueInRange(
                            progressParam,
                            blingColorRiotEffectModel.minNumber,
                            blingColorRiotEffectModel.maxNumber,
                            true
                        )
                    txtPercentNumber?.text = progressParam.toString()

                }
                seekBarFilter -> {
                    blingColorRiotEffectModel.filterCurrent =
                        AppUtil.percentageToValueInRange(
                            progressParam,
                            blingColorRiotEffectModel.minFilter,
                            blingColorRiotEffectModel.maxFilter,
                            true
                        )
                    txtPercentFilter?.text = progressParam.toString()

                }
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * The preview replays once, when the drag ends, rather than on every progress step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }
}
