/*
 * Renders a wide-angle style stretch on each frame, with its strength set from a seek bar in the
 * adjust panel. The strength is kept in a BasicWideAngleEffectModel. init reads the model from the
 * item's saved JSON, makeJsonObjectDataOfItem writes it back, and onProgressChanged maps the seek
 * bar percentage into the model's min..max range. onDraw copies the frame and passes it to
 * generateTwoCombined. That method splits the frame at its centre column and warps each half in
 * perspective, so the outer edges grow taller by currentDistort above and below. newItem builds a
 * separate instance and registers it with the effect controller and the timeline.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicWideAngleEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil
import kotlin.math.sin

class ItemWideAngleEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    var easingInterpolator: EasingInterpolator? = null
    /**
     * Replaced in init when saved JSON exists; otherwise the model's own defaults apply.
     * currentDistort is the only field read while drawing.
     */
    private var basicWideAngleEffectModel = BasicWideAngleEffectModel()
    private var resourceRefractionFilter: Bitmap? = null
    /**
     * Seek bar and label come from the inflated adjust layout and stay null until init runs, so
     * the ?. calls elsewhere do nothing before then.
     */
    private var seekBar: SeekBar? = null
    private var txtPercent: TextView? = null

    override fun init() {
        tag = "ItemVerticalOpenEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_fish_eyes)
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
        itemEffectData.isDraw = true
        // An empty string means there are no saved settings, as for a freshly added effect, so the
        // default model is kept.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            basicWideAngleEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem, BasicWideAngleEffectModel::class.java
            )
        }
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_fish_eye_basic, null)
        seekBar = viewAdjust?.findViewById(videotogif.gifconverter.R.id.seekBar)
        txtPercent = viewAdjust?.findViewById(R.id.txtPercent)
        seekBar?.setOnSeekBarChangeListener(this)

        // Converts the stored currentDistort into a percentage of the min..max span, so the bar
        // and label open at the saved strength.
        val cur = AppUtil.valueToPercentageInRange(
            basicWideAngleEffectModel.currentDistort,
            basicWideAngleEffectModel.minDistort,
            basicWideAngleEffectModel.maxDistort
        )
        txtPercent?.text = "$cur"
        // The listener is already attached, so if this changes the progress, onProgressChanged
        // runs too and writes the percentage back into currentDistort.
        seekBar?.progress = cur
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit) {
        // newItem builds a separate instance; the receiver only supplies removeItemEffectLast and
        // playPreview.
        val basicFilterEffect = ItemWideAngleEffect(mainEditorActivity, controllerVideoEffects)
        // Existing data, as on a project reload, must be set before init, because init reads its
        // JSON and writes its title.
        if (itemEffectData != null) basicFilterEffect.itemEffectData = itemEffectData
        basicFilterEffect.init()
        // Only a newly added effect removes the last item effect and becomes the preview key; a
        // cache reload skips both and later skips the preview too.
        if (!basicFilterEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = basicFilterEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(basicFilterEffect)
        // The first callback keeps the item's frame range in step with the timeline view and
        // informs the controller; the second runs once the view is added.
        managerCustomViewItemInTimeLine.addItemEffect(
            basicFilterEffect,
            { startIndexFrame, endIndexFrame ->
                basicFilterEffect.itemEffectData.startIndexFrame = startIndexFrame
                basicFilterEffect.itemEffectData.endIndexFrame = endIndexFrame
                controllerVideoEffects.updateIndexFrameForItem(basicFilterEffect)
            },
            {
                if (!basicFilterEffect.itemEffectData.isReloadFromCache) {
                    playPreview(basicFilterEffect)
                }
                onAddSuccess.invoke()
            }
        )

    }

    /**
     * Round trip with init: the JSON produced here is what init parses back when the item is
     * reloaded.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicWideAngleEffectModel)
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // Reset so that settings left on the passed-in paint do not carry into this draw, then
        // enable smooth scaling flags.
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        // The warp works on a same-config copy of the frame. Its result is 100 rows taller and is
        // drawn at the origin.
        val bitmap = generateTwoCombined(resource.copy(resource.config, false)!!)
        canvasDraw.drawBitmap(bitmap, 0f, 0f, paint)
    }

    private fun generateBendingImage(originBitmap: Bitmap, deviceNumber: Int): Bitmap {
        val widthT = originBitmap.width
        val heightT = originBitmap.height
        val resultBitmap = Bitmap.createBitmap(widthT, heightT + 100, Bitmap.Config.ARGB_8888)
        val bitsCanvas = Canvas(resultBitmap)
        val deviceWidth = widthT / deviceNumber
        for (i in 0 until deviceNumber) {
            val topDistortTop = (100 * sin(i * Math.PI / deviceNumber)).toFloat()
            val topDistortBootom = (100 * sin((i + 1) * Math.PI / deviceNumber)).toFloat()

            val srcP = floatArrayOf(
                (i * deviceWidth).toFloat(), 0f,
                ((i + 1) * deviceWidth).toFloat(), 0f,
                ((i + 1) * deviceWidth).toFloat(), 552f,
                ((i) * deviceWidth).toFloat(), 552f
            )

            val dstP = floatArrayOf(
                (i * deviceWidth).toFloat(), (0 + topDistortTop),
                ((i + 1) * deviceWidth).toFloat(), (0 + topDistortBootom),
                ((i + 1) * deviceWidth).toFloat(), 552f + topDistortBootom,
                ((i) * deviceWidth).toFloat(), 552f + topDistortTop
            )

            val matrix = Matrix()
            bitsCanvas.save()
            matrix.setPolyToPoly(srcP, 0, dstP, 0, 4)
            bitsCanvas.clipRect(Rect(i * deviceWidth, 0, (i + 1) * deviceWidth, heightT + 100))
            bitsCanvas.concat(matrix)
            bitsCanvas.drawBitmap(originBitmap, 0f, 0f, Paint())
            bitsCanvas.restore()


            val botomDistortTop = (100 * sin(i * Math.PI / deviceNumber)).toFloat()
            val botomDistortBootom = (100 * sin((i + 1) * Math.PI / deviceNumber)).toFloat()

            val srcPBotomTop = floatArrayOf(
                (i * deviceWidth).toFloat(), 0f,
                ((i + 1) * deviceWidth).toFloat(), 0f,
                ((i + 1) * deviceWidth).toFloat(), 552f,
                ((i) * deviceWidth).toFloat(), 552f
            )

            val dstPBotomTop = floatArrayOf(
                (i * deviceWidth).toFloat(), (0 - botomDistortTop),
                ((i + 1) * deviceWidth).toFloat(), (0 - botomDistortBootom),
                ((i + 1) * deviceWidth).toFloat(), 552f - botomDistortBootom,
                ((i) * deviceWidth).toFloat(), 552f - botomDistortTop
            )


            bitsCanvas.save()
            matrix.setPolyToPoly(srcPBotomTop, 0, dstPBotomTop, 0, 4)
            bitsCanvas.clipRect(Rect(i * deviceWidth, 0, (i + 1) * deviceWidth, heightT + 100))
            bitsCanvas.concat(matrix)
            bitsCanvas.drawBitmap(originBitmap, 0f, 0f, Paint())
            bitsCanvas.restore()


        }
        return resultBitmap
    }


    /**
     * Example: a 1000x500 frame with currentDistort 50. The left half's corners
     * (0,0),(500,0),(500,500),(0,500) map to (0,-50),(500,0),(500,500),(0,550), so the left edge
     * spans 600 rows while the centre column keeps 500. The right half mirrors this toward the
     * right edge.
     */
    private fun generateTwoCombined(originBitmap: Bitmap): Bitmap {
        val widthT = originBitmap.width
        val heightT = originBitmap.height
        // The 100 extra rows hold the stretched bottom. With currentDistort above 100, the bottom
        // edge falls past the bitmap and is cut off, and anything mapped above row 0 is lost.
        val resultBitmap = Bitmap.createBitmap(widthT, heightT + 100, Bitmap.Config.ARGB_8888)
        val bitsCanvas = Canvas(resultBitmap)

        val matrix = Matrix()

        val srcP = floatArrayOf(
            0f, 0f,
            originBitmap.width / 2f, 0f,
            originBitmap.width / 2f, originBitmap.height.toFloat(),
            0f, originBitmap.height.toFloat()
        )

        val dstP = floatArrayOf(
            0f, (0 - basicWideAngleEffectModel.currentDistort),
            originBitmap.width / 2f, 0f,
            originBitmap.width / 2f, originBitmap.height.toFloat(),
            0f, originBitmap.height.toFloat() + basicWideAngleEffectModel.currentDistort
        )
        bitsCanvas.save()
        // Four point pairs give a perspective mapping, so the vertical stretch grows steadily from
        // the centre column to the outer edge.
        matrix.setPolyToPoly(srcP, 0, dstP, 0, 4)
        // This clip spans the full width, so the left-half warp, extrapolated, also lands on the
        // right half. The second pass must come afterwards to draw over it.
        bitsCanvas.clipRect(
            Rect(
                0,
                (0 - basicWideAngleEffectModel.currentDistort).toInt(),
                originBitmap.width,
                (originBitmap.height + basicWideAngleEffectModel.currentDistort).toInt()
            )
        )
        bitsCanvas.concat(matrix)
        bitsCanvas.drawBitmap(originBitmap, 0f, 0f, Paint())
        // Restoring drops this matrix and clip so the second pass starts from the plain canvas.
        bitsCanvas.restore()

        val srcPTwo = floatArrayOf(
            (originBitmap.width / 2f), 0f,
            (originBitmap.width.toFloat()), 0f,
            (originBitmap.width.toFloat()), originBitmap.height.toFloat(),
            originBitmap.width / 2f, originBitmap.height.toFloat()
        )

        val dstCTwo = floatArrayOf(
            (originBitmap.width / 2f), 0f,
            (originBitmap.width.toFloat() + 0), (0 - basicWideAngleEffectModel.currentDistort),
            (originBitmap.width.toFloat() + 0), (originBitmap.height + basicWideAngleEffectModel.currentDistort),
            originBitmap.width / 2f, originBitmap.height.toFloat()
        )
        bitsCanvas.save()
        // The same Matrix is reused; setPolyToPoly replaces its contents, so nothing from the
        // first pass carries over.
        matrix.setPolyToPoly(srcPTwo, 0, dstCTwo, 0, 4)
        // The clip starts at the centre column, so the left half drawn by the first pass stays
        // untouched.
        bitsCanvas.clipRect(
            Rect(
                originBitmap.width / 2,
                0,
                originBitmap.width,
                (originBitmap.height + basicWideAngleEffectModel.currentDistort).toInt()
            )
        )
        bitsCanvas.concat(matrix)
        bitsCanvas.drawBitmap(originBitmap, 0f, 0f, Paint())
        bitsCanvas.restore()

        return resultBitmap
    }

    /**
     * currentDistort is not written here. It follows distortDefault only through the seek bar
     * listener, which fires when the progress value actually changes.
     */
    override fun onReset() {
        super.onReset()
        val cur = AppUtil.valueToPercentageInRange(
            basicWideAngleEffectModel.distortDefault,
            basicWideAngleEffectModel.minDistort,
            basicWideAngleEffectModel.maxDistort
        )
        txtPercent?.text = "$cur"
        seekBar?.progress = cur
        playPreview(this)
    }

    /**
     * Runs for drags and programmatic changes alike, since fromUser is ignored. The mapped value
     * becomes the strength used by the next draw, then a preview is requested.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val large = AppUtil.percentageToValueInRange(
            progress,
            basicWideAngleEffectModel.minDistort,
            basicWideAngleEffectModel.maxDistort,
            false
        )
        basicWideAngleEffectModel.currentDistort = large
        txtPercent?.text = "$progress"
        resourceRefractionFilter = null
        playPreview(this)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // do nothing
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // do nothing
    }

}
