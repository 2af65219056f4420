/*
 * Applies a slanted streak blur to each video frame. The frame is blurred on the GPU, and six
 * copies of the blurred bitmap are drawn over it in mirrored, stepped offsets with falling alpha.
 * Two seek bars set the streak strength and direction, and those values are stored in
 * BasicSlantedBlurEffectModel. The model is written to JSON and parsed back by init. newItem
 * builds and initialises a fresh instance, then registers it with the effect controller and the
 * timeline. init must run before onDraw, because init creates the GPUImage that drawing relies on.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicSlantedBlurEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter

/**
 * A single timeline item of this effect, and also its own listener for both seek bars in the
 * adjust panel.
 */
class ItemSlantedBlurEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    private var seekBarBlur: SeekBar? = null
    private var seekBarRotate: SeekBar? = null

    private var txtPercentRotate: TextView? = null
    private var txtPercentBlur: TextView? = null

    private var easingInterpolator: EasingInterpolator? = null

    private var basicSlantedBlurEffectModel = BasicSlantedBlurEffectModel()

    /**
     * These ranges and defaults are placeholders. init replaces them with 0..160 for blur and 0..3
     * for rotate before any value is converted.
     */
    private var minBlur: Float = 0.toFloat()
    private var maxBlur: Float = 100.toFloat()
    private var defaultBlurPercent = 0
    private var percentCurrentBlur: Int = defaultBlurPercent

    private var minRotate: Float = 0.toFloat()
    private var maxRotate: Float = 100.toFloat()
    private var defaultRotatePercent = 0
    private var percentCurrentRotate: Int = defaultRotatePercent

    private var mGpuImage: GPUImage? = null
    /**
     * One filter instance is reused for every frame. Its blur size is fixed at 1.5 in onDraw, so
     * mBlur never changes the blur radius.
     */
    var mGPUImageGaussianBlurFilter = GPUImageGaussianBlurFilter()

    /**
     * Holds the most recent filtered frame, which is drawn six times per onDraw call.
     */
    private var bitmapBlur: Bitmap? = null

    /**
     * Builds a new effect item instead of reusing this one, then hands it to the controller and
     * the timeline.
     */
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemEffect =
            ItemSlantedBlurEffect(mainEditorActivity, controllerVideoEffects)

        itemEffectData?.let {
            itemEffect.itemEffectData = it
        }
        itemEffect.init()

        // A newly added item replaces the last effect item and becomes the preview key. An item
        // restored from cache leaves both alone.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects
                ?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap

        }

        controllerVideoEffects.addItemEffect(itemEffect)
        // The first callback copies the frame range chosen on the timeline into the item's data
        // and re-indexes it. The second runs once the item has been added.
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect, { startIndexFrame, endIndexFrame ->
            itemEffect.itemEffectData.startIndexFrame = startIndexFrame
            itemEffect.itemEffectData.endIndexFrame = endIndexFrame

            controllerVideoEffects.updateIndexFrameForItem(itemEffect)
        }, {
            //Preview the new item unless it was restored from cache
            if (!itemEffect.itemEffectData.isReloadFromCache) {
                playPreview(itemEffect)
            }
            onAddSuccess()
        })
    }


    override fun init() {

        tag = "ItemSlantedBlurEffect"

        itemEffectData.title = mainEditorActivity.getString(
            R.string.basic_slanted_blur
        )


        easingInterpolator = EasingInterpolator(Ease.LINEAR)

        itemEffectData.isDraw = true


        // Saved JSON means the item is being restored, so its model is parsed before the panel is
        // built.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {

            val itemJSON = itemEffectData.jsonObjectDataOfItem

            Log.d("itemEffectData.jsonObjectDataOfItem", itemEffectData.jsonObjectDataOfItem)

            basicSlantedBlurEffectModel = ManagerData.buildGson().fromJson<BasicSlantedBlurEffectModel>(
                itemJSON,
                BasicSlantedBlurEffectModel::class.java
            )

        }

        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_slanted_blur, null)
        // findId must follow the inflate, because it searches viewAdjust. An id it cannot find
        // leaves its field null, and every later ?. call skips it.
        findId()


        minBlur = 0f
        maxBlur = 160f

        defaultBlurPercent = 60
        percentCurrentBlur = defaultBlurPercent


        seekBarBlur?.setOnSeekBarChangeListener(this)

        minRotate = 0f
        maxRotate = 3f

        defaultRotatePercent = 0
        percentCurrentRotate = defaultRotatePercent

        seekBarRotate?.setOnSeekBarChangeListener(this)



        // Restored values are converted back to seek bar percentages within the current ranges, so
        // the panel shows the saved state.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {

            val percentCurrentBlur = AppUtil.valueToPercentageInRange(basicSlantedBlurEffectModel.mBlur, minBlur, maxBlur)
            val percentCurrentRotate = AppUtil.valueToPercentageInRange(basicSlantedBlurEffectModel.mRotate, minRotate, maxRotate)

            seekBarBlur?.setProgress(percentCurrentBlur)
            seekBarRotate?.setProgress(percentCurrentRotate)

            txtPercentBlur?.text = percentCurrentBlur.toString()
            txtPercentRotate?.text = percentCurrentRotate.toString()

        } else {

            // A new item takes its model from the default percents: 60 for blur and 0 for rotate.
            basicSlantedBlurEffectModel.mBlur = AppUtil.percentageToValueInRange(percentCurrentBlur, minBlur, maxBlur, false)
            basicSlantedBlurEffectModel.mRotate = AppUtil.percentageToValueInRange(percentCurrentRotate, minRotate, maxRotate, false)

            // The listeners are already attached, so these calls reach onProgressChanged whenever
            // the progress really changes. That rewrites the model from the shown value (40 and 0)
            // and calls removeItemEffectLast.
            seekBarBlur?.setProgress(percentCurrentBlur - 20)
            seekBarRotate?.setProgress(percentCurrentRotate * 50)


            txtPercentBlur?.text = (percentCurrentBlur - 20).toString()
            txtPercentRotate?.text = (percentCurrentRotate * 50).toString()

        }

        // Created last. onDraw dereferences it with !!, so drawing before init throws.
        mGpuImage = GPUImage(mainEditorActivity)

    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {

        // The paint is passed in from outside. Resetting it clears the alpha left by the last copy
        // of the previous frame.
        paint.reset()
        paint.setFilterBitmap(true)
        paint.setDither(true)
        paint.setAntiAlias(true)

        // A zero blur value draws the frame unchanged and skips the GPU pass entirely.
        if (basicSlantedBlurEffectModel.mBlur == minBlur) {
            //If Blur == minBlur ~> Show original Bitmap
            canvasDraw.drawBitmap(resource, 0.toFloat(), 0.toFloat(), paint)
        } else {
            //Get Bitmap with Gaussian Blur filter applied

            mGPUImageGaussianBlurFilter.setBlurSize(1.5f)

            mGpuImage?.setImage(resource)
            mGpuImage?.setFilter(mGPUImageGaussianBlurFilter)
            mGpuImage?.requestRender()

            // The filtered frame is read back synchronously into a new bitmap.
            bitmapBlur = mGpuImage!!.bitmapWithFilterApplied

            //Draw blurred Bitmap
            canvasDraw.drawBitmap(bitmapBlur!!, 0.toFloat(), 0.toFloat(), paint)

            //Draw bitmapBlur with alpha, offsetX, offsetY change

            //_1
            paint.setAlpha(3 * basicSlantedBlurEffectModel.mBlur.toInt() - basicSlantedBlurEffectModel.mBlur.toInt() / 3 * 2)

            // Copies are drawn in mirrored pairs at k·(r, r−3) and −k·(r, r−3) for k = 1, 2, 3,
            // where r is mRotate. With r = 0 the streak is vertical, for example (0, −3). With r =
            // 1.5 it is diagonal at (1.5, −1.5), and with r = 3 it is horizontal at (3, 0). The
            // alpha for this pair uses integer division: mBlur 96 gives 3·96 − (96/3)·2 = 224.
            canvasDraw.drawBitmap(
                bitmapBlur!!,
                basicSlantedBlurEffectModel.mRotate,
                basicSlantedBlurEffectModel.mRotate - 3.toFloat(),
                paint
            )

            canvasDraw.drawBitmap(
                bitmapBlur!!,
                -basicSlantedBlurEffectModel.mRotate,
                -basicSlantedBlurEffectModel.mRotate + 3.toFloat(),
                paint
            )

            //_2
            paint.setAlpha(2 * basicSlantedBlurEffectModel.mBlur.toInt() - basicSlantedBlurEffectModel.mBlur.toInt() / 3)

            // The middle pair sits twice as far out. With mBlur 96 its alpha is 2·96 − 96/3 = 160.
            canvasDraw.drawBitmap(
                bitmapBlur!!,
                2 * basicSlantedBlurEffectModel.mRotate,
                2 * basicSlantedBlurEffectModel.mRotate - 6.toFloat(),
                paint
            )

            canvasDraw.drawBitmap(
                bitmapBlur!!,
                -2 * basicSlantedBlurEffectModel.mRotate,
                -2 * basicSlantedBlurEffectModel.mRotate + 6.toFloat(),
                paint
            )

            //_3
            paint.setAlpha(basicSlantedBlurEffectModel.mBlur.toInt())

            // The outer pair uses alpha equal to mBlur itself, for example 96, so the streak fades
            // with distance.
            canvasDraw.drawBitmap(
                bitmapBlur!!,
                3 * basicSlantedBlurEffectModel.mRotate,
                3 * basicSlantedBlurEffectModel.mRotate - 9.toFloat(),
                paint
            )

            canvasDraw.drawBitmap(
                bitmapBlur!!,
                -3 * basicSlantedBlurEffectModel.mRotate,
                -3 * basicSlantedBlurEffectModel.mRotate + 9.toFloat(),
                paint
            )

        }
    }

    /**
     * Only the model is saved. init reads this string back with the same ManagerData Gson builder.
     */
    override fun makeJsonObjectDataOfItem(): String {

        return ManagerData.buildGson().toJson(basicSlantedBlurEffectModel)

    }

    /**
     * Both seek bars share this handler. Each change updates the label and converts the progress
     * through that bar's own min and max. isUser is not checked, so programmatic setProgress calls
     * also land here.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {

        if (seekBar == seekBarBlur) {
            txtPercentBlur?.text = progressParam.toString()
            basicSlantedBlurEffectModel.mBlur = AppUtil.percentageToValueInRange(progressParam, minBlur, maxBlur, false)

        } else if (seekBar == seekBarRotate) {
            txtPercentRotate?.text = progressParam.toString()
            basicSlantedBlurEffectModel.mRotate = AppUtil.percentageToValueInRange(progressParam, minRotate, maxRotate, false)

        }
        // Runs after every progress change, whether it came from the user or from code.
        removeItemEffectLast()

    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mainEditorActivity.pausePreview()
    }

    /**
     * Replays the preview only when the drag ends, which pairs with the pause in
     * onStartTrackingTouch.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {

        playPreview(this)
    }

    private fun findId() {
        seekBarBlur = viewAdjust?.findViewById(R.id.seekBarBlur)
        seekBarRotate = viewAdjust?.findViewById(R.id.seekBarRotate)

        txtPercentRotate = viewAdjust?.findViewById(R.id.txtPercentRotate)

        txtPercentBlur = viewAdjust?.findViewById(R.id.txtPercentBlur)
    }



    /**
     * Puts the bars back at 40 and 0, the same positions as a new item. Through onProgressChanged,
     * that also resets the model before the preview plays.
     */
    override fun onReset() {
        super.onReset()

        seekBarBlur?.setProgress(percentCurrentBlur - 20)
        seekBarRotate?.setProgress(percentCurrentRotate * 50)

        playPreview(this)

    }

}
