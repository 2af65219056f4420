/*
 * Applies a bulge (fisheye) distortion to the frames a timeline effect covers, using GPUImage, and
 * keeps one filtered bitmap until the photo under the frame changes. init restores the model from
 * saved JSON, inflates the adjust panel, syncs the seek bar to the stored strength and creates the
 * GPU objects, so it must run before onDraw. The seek bar writes the new strength into the model,
 * drops the cached bitmap and replays the preview, and onDraw rebuilds the bitmap on the next
 * frame it draws. makeJsonObjectDataOfItem saves that same model.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.basic.model.BasicFisheyeEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.ItemPhoto
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter

import videotogif.gifconverter.R as GifR

class ItemFisheyeEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {

    /**
     * Created in initGpu and reused for every render, so they stay null until init has run.
     */
    private var gpuImage: GPUImage? = null

    private var gpuImageBulgeDistortionFilter: GPUImageBulgeDistortionFilter? = null

    /**
     * The photo whose filtered bitmap is cached. onDraw compares it with the current frame's photo
     * to tell when the cache is stale.
     */
    var itemPhotoLast: ItemPhoto? = null

    private var basicFisheyeEffectModel = BasicFisheyeEffectModel()

    /**
     * The cached filtered output. Null means the next onDraw renders it again, and both a photo
     * change and a seek bar move set it to null.
     */
    private var resourceBulgeDistortionFilter: Bitmap? = null

    private var seekBar: SeekBar? = null
    private var txtPercent: TextView? = null

    var easingInterpolator: EasingInterpolator? = null


    override fun init() {
        this.tag = "ItemVerticalOpenEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_fish_eyes)

        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
        itemEffectData.isDraw = true

        // With no saved data, the model keeps the defaults from its constructor.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {

            val jsonObjectDataOfItem = itemEffectData.jsonObjectDataOfItem
            this.basicFisheyeEffectModel = ManagerData.buildGson().fromJson(jsonObjectDataOfItem,
                BasicFisheyeEffectModel::class.java)
        }

        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_fish_eye_basic, null)
        this.seekBar = viewAdjust?.findViewById(GifR.id.seekBar)
        this.txtPercent = viewAdjust?.findViewById(R.id.txtPercent)
        // The listener is attached before progress is set. A programmatic progress change
        // therefore reaches onProgressChanged, which writes currentDistort back from the
        // percentage and plays the preview.
        this.seekBar?.setOnSeekBarChangeListener(this)
        // Expresses currentDistort as a percentage of the minDistort to maxDistort range. One
        // value drives both the label and the slider.
        val percent = AppUtil.valueToPercentageInRange(
            basicFisheyeEffectModel.currentDistort,
            basicFisheyeEffectModel.minDistort,
            basicFisheyeEffectModel.maxDistort
        )
        this.txtPercent?.text = percent.toString()
        this.seekBar?.progress = percent
        initGpu(this.mainEditorActivity)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // Builds a new instance instead of reusing this one. Given data replaces the instance's
        // own before init, so init reads the saved JSON.
        val effect = ItemFisheyeEffect(mainEditorActivity, controllerVideoEffects)
        itemEffectData?.let { effect.itemEffectData = it }
        effect.init()
        // Only effects the user adds now replace the previous preview effect and become the
        // preview key. Items reloaded from cache skip this.
        if (!effect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = effect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(effect)
        // The first lambda runs when the visible frame range changes and pushes the new start and
        // end frames to the controller. The trailing one runs once the item is added.
        managerCustomViewItemInTimeLine.addItemEffect(effect, { startIndexFrameVisible, endIndexFrameVisible ->
            effect.itemEffectData.startIndexFrame = startIndexFrameVisible
            effect.itemEffectData.endIndexFrame = endIndexFrameVisible
            controllerVideoEffects.updateIndexFrameForItem(effect)
        }) {
            if (!effect.itemEffectData.isReloadFromCache) {
                playPreview(effect)
            }
            onAddSuccess()
        }
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(basicFisheyeEffectModel)
    }

    override fun onReset() {
        super.onReset()
        // Uses distortDefault in place of currentDistort. The model only changes when the new
        // progress differs from the old one and the SeekBar calls onProgressChanged.
        val percent = AppUtil.valueToPercentageInRange(
            basicFisheyeEffectModel.distortDefault,
            basicFisheyeEffectModel.minDistort,
            basicFisheyeEffectModel.maxDistort
        )
        this.txtPercent?.text = percent.toString()
        this.seekBar?.progress = percent

        playPreview(this)
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // The paint is passed in by the caller, so earlier settings are cleared before these flags
        // are set.
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        val itemPhotoByIndexFrame = mainEditorActivity
            .findViewById<CustomViewMain>(R.id.customViewMain)
            .managerPhotos?.controllerPhotos?.getItemPhotoByIndexFrame(indexFrame)

        if (itemPhotoByIndexFrame != null) {
            // The filtered bitmap is cached until the photo under the current frame changes
            if (itemPhotoLast != itemPhotoByIndexFrame) {
                itemPhotoLast = itemPhotoByIndexFrame
                resourceBulgeDistortionFilter = null
            }

            // Renders only when the cache is empty, so frames of the same photo reuse one GPU
            // pass. The radius keeps its default of 1 and the model supplies the scale.
            resourceBulgeDistortionFilter =
                resourceBulgeDistortionFilter
                    ?: getBitmapImageBulgeDistortionFilter(
                        resource,
                        scale = basicFisheyeEffectModel.currentDistort
                    )
            // Fills the canvas with black, so any area the filtered bitmap does not cover shows
            // black.
            canvasDraw.drawColor(Color.BLACK)
            canvasDraw.drawBitmap(resourceBulgeDistortionFilter!!, 0f, 0f, paint)
        }
    }

    private fun initGpu(mainEditorActivity: MainEditorActivity) {
        gpuImage = GPUImage(mainEditorActivity)
        gpuImageBulgeDistortionFilter = GPUImageBulgeDistortionFilter()
    }

    /**
     * Sets the filter's radius and scale, loads the bitmap, renders, and returns the filtered
     * copy. amount goes to the radius.
     */
    private fun getBitmapImageBulgeDistortionFilter(
        bitmap: Bitmap,
        amount: Float = 1f,
        scale: Float = 1f
    ): Bitmap {
        gpuImageBulgeDistortionFilter?.setRadius(amount)
        gpuImageBulgeDistortionFilter?.setScale(scale)

        gpuImage?.setImage(bitmap)
        gpuImage?.setFilter(gpuImageBulgeDistortionFilter)
        gpuImage?.requestRender()
        return gpuImage!!.bitmapWithFilterApplied
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Converts the 0 to 100 style progress back to a strength between minDistort and
        // maxDistort. Clearing the cache afterwards makes the preview use the new strength.
        basicFisheyeEffectModel.currentDistort = AppUtil.percentageToValueInRange(
                progress,
                basicFisheyeEffectModel.minDistort,
                basicFisheyeEffectModel.maxDistort,
                false
            )
        txtPercent?.text = progress.toString()
        resourceBulgeDistortionFilter = null
        playPreview(this)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

}
