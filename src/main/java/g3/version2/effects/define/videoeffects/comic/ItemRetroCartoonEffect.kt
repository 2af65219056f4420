/*
 * Adds a comic-style video effect: each frame goes through a GPUImage color-dodge blend with a
 * bundled texture, and the result is drawn over the frame at an opacity set by a slider. newItem
 * builds and registers a separate instance. init restores the saved model, inflates the slider
 * view and prepares the GPU filter. onDraw then renders into the base class's temporary bitmap and
 * copies that onto the output canvas. Slider moves write speedCurrent into the model, which
 * makeJsonObjectDataOfItem serializes, and releasing the slider or resetting replays the preview.
 */
package g3.version2.effects.define.videoeffects.comic

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.comic.model.ComicBAWComic2EffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorDodgeBlendFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter

class ItemRetroCartoonEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {

    /**
     * Holds speedCurrent and its min, max and default; this model is what gets saved with the
     * project and restored in init.
     */
    private var comicBAWComic2EffectModel: ComicBAWComic2EffectModel = ComicBAWComic2EffectModel()
    private var txtPercentSpeed: TextView? = null
    private var seekBarSpeed: SeekBar? = null
    var easingInterpolator: EasingInterpolator? = null

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // A new instance is built so each timeline item owns its own model, slider view and GPU
        // objects; the receiver only acts as the factory.
        val itemEffect = ItemRetroCartoonEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            // Saved data must be assigned before init, because init parses its JSON into the
            // model.
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()

        // Only fresh adds drop the last item effect and become the preview key; items reloaded
        // from cache skip this so restored effects are kept.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(itemEffect)

        // The first callback stores the frame range chosen on the timeline and tells the
        // controller; the second runs once the item is added, previewing fresh adds before
        // reporting success.
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect, { startIndexFrame: Int, endIndexFrame: Int ->
            itemEffect.itemEffectData.startIndexFrame = startIndexFrame
            itemEffect.itemEffectData.endIndexFrame = endIndexFrame
            controllerVideoEffects.updateIndexFrameForItem(itemEffect)
        }
            , {
                if (!itemEffect.itemEffectData.isReloadFromCache) {
                    playPreview(itemEffect)
                }
                onAddSuccess()
            })
    }

    /**
     * Starts as a plain pass-through filter until init swaps in the blend filter.
     */
    var mGPUImageFilter: GPUImageFilter = GPUImageFilter()
    private var mGpuImage: GPUImage?=null
    private var mBmTexture: Bitmap?=null

    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.comic_retro_cartoon)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)

        itemEffectData.isDraw = true
        // Empty JSON leaves the default model in place.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            comicBAWComic2EffectModel = ManagerData.buildGson()
                .fromJson(itemEffectData.jsonObjectDataOfItem, ComicBAWComic2EffectModel::class.java)
        }
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_filter, null)
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentFilter)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        val progressCurrent = comicBAWComic2EffectModel.speedCurrent
        // The slider shows speedCurrent as a percentage of the minSpeed..maxSpeed range.
        val progress = AppUtil.valueToPercentageInRange(
            progressCurrent,
            comicBAWComic2EffectModel.minSpeed, comicBAWComic2EffectModel.maxSpeed
        )
        seekBarSpeed?.progress = progress
        txtPercentSpeed?.text = progress.toString()


        // The texture and the GPUImage are created once per instance and reused for every frame.
        mBmTexture = BitmapFactory.decodeResource(mainEditorActivity.resources, R.drawable.texture2)
        mGpuImage = GPUImage(mainEditorActivity)
        mGPUImageFilter = createBlendFilter(mBmTexture, GPUImageColorDodgeBlendFilter::class.java)

    }

    override fun onReset() {
        super.onReset()
        comicBAWComic2EffectModel.speedCurrent = comicBAWComic2EffectModel.defaultSpeed
        val progress = AppUtil.valueToPercentageInRange(
            comicBAWComic2EffectModel.speedCurrent,
            comicBAWComic2EffectModel.minSpeed,
            comicBAWComic2EffectModel.maxSpeed
        )
        seekBarSpeed?.progress = progress
        txtPercentSpeed?.text = progress.toString()
        playPreview(this)
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(comicBAWComic2EffectModel)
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
            val t = System.currentTimeMillis()
            paint.reset()
            // speedCurrent scaled by 2.55 becomes the paint alpha, e.g. 40 gives 102.
            val alpha=((comicBAWComic2EffectModel.speedCurrent*2.55f).toInt())
            // Clearing first stops the previous frame's pixels from staying in the temporary
            // bitmap when no filtered bitmap is returned.
            canvasTmp?.drawColor(0,PorterDuff.Mode.CLEAR)
            var bm=setFilterToBitmap(resource)
            if (bm!=null){
                paintTmp.alpha=alpha
                canvasTmp?.drawBitmap(bm,0f,0f,paintTmp)
            }
            if (bitmapTmp!=null){
                // The temporary bitmap is copied to the output canvas with paintTmp, which keeps
                // whatever alpha it last received.
                canvasDraw.drawBitmap(bitmapTmp!!,0f,0f,paintTmp)
            }
            Log.e("TAG", "time draw ${System.currentTimeMillis() - t}")
        } catch (ex: Exception) {

        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progressParam: Int, fromUser: Boolean) {
        // Progress set from code in init or onReset arrives with fromUser false, so it does not
        // write back into the model.
        if (fromUser && seekBar == seekBarSpeed) {
            comicBAWComic2EffectModel.speedCurrent = AppUtil.percentageToValueInRange(
                progressParam,
                comicBAWComic2EffectModel.minSpeed,
                comicBAWComic2EffectModel.maxSpeed,
                true
            )
            txtPercentSpeed?.text = progressParam.toString()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    /**
     * The preview is replayed only when the drag ends, not on every progress tick.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    /**
     * Runs the GPU render on each call; it returns null only if mGpuImage was never created.
     */
    private fun setFilterToBitmap(resource: Bitmap):Bitmap?{
        mGpuImage?.setImage(resource)
        mGpuImage?.setFilter(mGPUImageFilter)
        return mGpuImage?.bitmapWithFilterApplied
    }

    private fun createBlendFilter(
        bitmapBlend: Bitmap?,
        filterClass: Class<out GPUImageTwoInputFilter>
    ): GPUImageFilter {
        // The filter class is created by reflection through its no-argument constructor; any
        // failure is logged and a pass-through filter is returned, so frames are drawn unblended
        // instead of failing.
        return try {
            val filter: GPUImageTwoInputFilter = filterClass.newInstance()
            filter.setBitmap(bitmapBlend)
            filter
        } catch (e: Exception) {
            e.printStackTrace()
            GPUImageFilter()
        }

    }



}
