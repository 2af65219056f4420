/*
 * Gives video frames a black-and-white comic look: each frame is blended with an overlay texture
 * and then desaturated on the GPU, and both steps are driven by one speed value held in the model.
 * init must run before drawing. It restores the model from saved JSON, builds the adjust-panel
 * seek bar, decodes the texture and creates the GPUImage that the filter step needs. Dragging the
 * seek bar writes a new speed into the model, and releasing it starts a preview. newItem builds
 * and registers a fresh instance, and makeJsonObjectDataOfItem serializes the model back for
 * saving.
 */
package g3.version2.effects.define.videoeffects.comic

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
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
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter

class ItemBAWComic2Effect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects,
) :
    BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    var easingInterpolator: EasingInterpolator? =
        null
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    private var comicBAWComic2EffectModel: ComicBAWComic2EffectModel =
        ComicBAWComic2EffectModel()
    private var mBmTexture: Bitmap? = null
    private var mGpuImage: GPUImage? = null
    /**
     * One filter instance is reused for every frame, and onDraw sets its saturation each time
     * before setFilterToBitmap applies it.
     */
    val mGPUImageSaturationFilter: GPUImageSaturationFilter = GPUImageSaturationFilter()

    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.comic_baw_comic_2)
        easingInterpolator =
            EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        // Empty saved data leaves the model at its own defaults, so a brand-new effect starts from
        // defaultSpeed-independent constructor values.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            val jsonData = itemEffectData.jsonObjectDataOfItem
            comicBAWComic2EffectModel = ManagerData.buildGson().fromJson(
                jsonData,
                ComicBAWComic2EffectModel::class.java
            )
        }

        viewAdjust = View.inflate(
            mainEditorActivity,
            R.layout.adjust_party_adjust_filter,
            null
        )
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentFilter)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        // Maps the stored speed into the seek bar's percent scale so the bar and label show the
        // restored value rather than zero.
        val percent = AppUtil.valueToPercentageInRange(
            comicBAWComic2EffectModel.speedCurrent,
            comicBAWComic2EffectModel.minSpeed,
            comicBAWComic2EffectModel.maxSpeed
        )
        seekBarSpeed?.progress = percent
        txtPercentSpeed?.text = percent.toString()
        mBmTexture = BitmapFactory.decodeResource(
            mainEditorActivity.resources,
            R.drawable.texture1
        )
        // Until this runs, setFilterToBitmap returns null, and onDraw then draws nothing to
        // canvasDraw.
        mGpuImage = GPUImage(mainEditorActivity)
    }

    override fun onReset() {
        super.onReset()
        comicBAWComic2EffectModel.speedCurrent = comicBAWComic2EffectModel.defaultSpeed
        val percent = AppUtil.valueToPercentageInRange(
            comicBAWComic2EffectModel.speedCurrent,
            comicBAWComic2EffectModel.minSpeed,
            comicBAWComic2EffectModel.maxSpeed
        )
        seekBarSpeed?.progress = percent
        txtPercentSpeed?.text = percent.toString()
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
            System.currentTimeMillis()
            paint.reset()
            val speedCurrent = comicBAWComic2EffectModel.speedCurrent
            // Both values scale with speed, so a stronger setting greys more and shows more
            // texture: speed 50 gives saturation 0.5 and alpha 127, because 127.5 is truncated by
            // toInt.
            val saturation = 1.0f - 0.01f * speedCurrent
            val alpha = (speedCurrent * 2.55f).toInt()
            mGPUImageSaturationFilter.setSaturation(saturation)
            // Clearing first stops pixels from the previous frame showing through the translucent
            // overlay pass.
            canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            if (mBmTexture != null) {
                canvasTmp?.drawBitmap(resource, 0f, 0f, paintTmp)
                // The source frame is drawn plainly first, and only the texture is blended onto it
                // with OVERLAY at the speed-derived alpha.
                paintTmp.xfermode = PorterDuffXfermode(PorterDuff.Mode.OVERLAY)
                paintTmp.alpha = alpha
                canvasTmp?.drawBitmap(mBmTexture!!, 0f, 0f, paintTmp)
                // Restores the paint so that the final draw to canvasDraw, which reuses paintTmp,
                // is an ordinary opaque copy.
                paintTmp.xfermode = null
                paintTmp.alpha = 255
            }
            // A local copy of the mutable property lets Kotlin smart-cast it to non-null for the
            // filter call.
            val bitmapTmp = bitmapTmp
            if (bitmapTmp != null) {
                val bitmapSet = setFilterToBitmap(bitmapTmp)
                if (bitmapSet != null) {
                    canvasDraw.drawBitmap(bitmapSet, 0f, 0f, paintTmp)
                }
            }

        } catch (e: Exception) {
            Log.e("ItemBAWComic2Effect", "onDraw failed", e)
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress set from code in init and onReset arrives with fromUser false, so only real
        // drags write back into the model.
        if (fromUser) {
            when (seekBar) {
                seekBarSpeed -> {
                    comicBAWComic2EffectModel.speedCurrent = AppUtil.percentageToValueInRange(
                        progress, comicBAWComic2EffectModel.minSpeed,
                        comicBAWComic2EffectModel.maxSpeed, true
                    )

                    // The label shows the percent position, not the converted speed value.
                    txtPercentSpeed?.text = progress.toString()
                }
                else -> {

                }
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Previewing only when the finger lifts avoids restarting playback on every intermediate
        // progress step.
        playPreview(this)
    }

    private fun setFilterToBitmap(srcBitmap: Bitmap): Bitmap? {
        mGpuImage?.setImage(srcBitmap)
        mGpuImage?.setFilter(mGPUImageSaturationFilter)
        return mGpuImage?.getBitmapWithFilterApplied()
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit,
    ) {
        val itemEffect = ItemBAWComic2Effect(
            mainEditorActivity,
            controllerVideoEffects
        )
        // The data must be assigned before init, because init reads its JSON to restore the speed.
        if (itemEffectData != null) {
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()
        // Items restored from a saved project skip replacing the last effect and moving the
        // preview key.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap

        }
        controllerVideoEffects.addItemEffect(itemEffect)
        // The first callback keeps the item's frame range in step with the timeline, and the
        // second finishes the add by previewing new items and then invoking onAddSuccess.
        managerCustomViewItemInTimeLine.addItemEffect(
            itemEffect,
            { indexStart, indexEnd ->
                itemEffect.itemEffectData.startIndexFrame = indexStart
                itemEffect.itemEffectData.endIndexFrame = indexEnd
                controllerVideoEffects.updateIndexFrameForItem(itemEffect)
            },
            {
                if (!itemEffect.itemEffectData.isReloadFromCache) {
                    playPreview(itemEffect)
                }
                onAddSuccess.invoke()
            }
        )
    }
}
