/*
 * Applies the GPUImage toon filter to each video frame, using the model's speedCurrent as the
 * filter's line size. newItem creates and registers items the same way the other effect items do.
 * init restores the model from saved JSON, inflates a seek-bar adjust view set to the saved value,
 * and creates the GPUImage instance. Moving the seek bar updates the model, and releasing it
 * replays the preview. onDraw sets the line size, filters the frame through setFilterToBitmap and
 * draws the result onto canvasDraw.
 */
package g3.version2.effects.define.videoeffects.comic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.comic.model.ComicBAWComic1EffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter

class ItemBAWComic1Effect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    private var comicBAWComic1EffectModel = ComicBAWComic1EffectModel()
    /**
     * Creates a separate item, while removeItemEffectLast and playPreview are called on this
     * receiver.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects, managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?, onAddSuccess: () -> Unit) {
        val itemEffectFilter = ItemBAWComic1Effect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemEffectFilter.itemEffectData = itemEffectData
        }
        itemEffectFilter.init()
        // Only a new item, not one reloaded from cache, replaces the last item and becomes the
        // preview key.
        if (!itemEffectFilter.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffectFilter.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffectFilter)
        // The range lambda stores new start and end frames and tells the controller. The trailing
        // lambda previews new items, then calls onAddSuccess.
        managerCustomViewItemInTimeLine.addItemEffect(itemEffectFilter, { startIndexFrame, endIndexFrame ->
            itemEffectFilter.itemEffectData.startIndexFrame = startIndexFrame
            itemEffectFilter.itemEffectData.endIndexFrame = endIndexFrame
            controllerVideoEffects.updateIndexFrameForItem(itemEffectFilter)
        }) {
            if (!itemEffectFilter.itemEffectData.isReloadFromCache) {
                playPreview(itemEffectFilter)
            }
            onAddSuccess.invoke()
        }
    }

    var easingInterpolator: EasingInterpolator? = null
    private var mGpuImage: GPUImage? = null
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    /**
     * The model is restored before the seek bar is set up so the bar shows the saved value.
     * mGpuImage is created last, and setFilterToBitmap returns null until init has run.
     */
    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.comic_baw_comic_1)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            comicBAWComic1EffectModel = ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, ComicBAWComic1EffectModel::class.java)
        }
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_filter, null)
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentFilter)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        // AppUtil.valueToPercentageInRange turns speedCurrent into a seek bar position within
        // minSpeed..maxSpeed. The label shows the same number.
        val progressSpeed = AppUtil.valueToPercentageInRange(comicBAWComic1EffectModel.speedCurrent, comicBAWComic1EffectModel.minSpeed, comicBAWComic1EffectModel.maxSpeed)
        seekBarSpeed?.setProgress(progressSpeed)
        txtPercentSpeed?.text = progressSpeed.toString()
        mGpuImage = GPUImage(mainEditorActivity)
    }

    override fun onReset() {
        super.onReset()
        // Reset puts back the default value, moves the seek bar and label to match, and replays
        // the preview.
        comicBAWComic1EffectModel.speedCurrent = comicBAWComic1EffectModel.defaultSpeed
        val progressSpeed = AppUtil.valueToPercentageInRange(comicBAWComic1EffectModel.speedCurrent, comicBAWComic1EffectModel.minSpeed, comicBAWComic1EffectModel.maxSpeed)
        seekBarSpeed?.setProgress(progressSpeed)
        txtPercentSpeed?.text = progressSpeed.toString()
        playPreview(this)
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(comicBAWComic1EffectModel)
    }

    /**
     * One filter instance is reused for every frame. Its line size is set again on each draw.
     */
    var mGPUImageToonFilter = GPUImageToonFilter()
    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        try {
            val timeDebug = System.currentTimeMillis()
            paint.reset()
            val speedCurrent = comicBAWComic1EffectModel.speedCurrent
            mGPUImageToonFilter.setLineSize(speedCurrent)
            // Null when mGpuImage has not been created, in which case nothing is drawn for this
            // frame.
            val bitmap = setFilterToBitmap(resource)
            // Drawn at the origin with paintTmp from the base class, not with the paint parameter
            // that was just reset.
            if ( bitmap!=null)canvasDraw.drawBitmap(bitmap, 0f, 0f, paintTmp)
            Log.e("TAG", "time draw " + (System.currentTimeMillis() - timeDebug))
        } catch (e: Exception) {
            Log.e("TAG", "draw failed", e)
        }
    }


    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        // Ignoring changes the user did not make stops the setProgress calls in init and onReset
        // from writing back into the model.
        if (!isUser) return
        when (seekBar) {
            seekBarSpeed -> {
                // Maps the seek bar position back into minSpeed..maxSpeed. The label shows the raw
                // position.
                comicBAWComic1EffectModel.speedCurrent = AppUtil.percentageToValueInRange(progressParam, comicBAWComic1EffectModel.minSpeed, comicBAWComic1EffectModel.maxSpeed, true)
                txtPercentSpeed?.text = progressParam.toString()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * The preview replays only when the drag ends, not on every progress change.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    /**
     * Gives GPUImage the frame and the toon filter on each call and returns the filtered bitmap,
     * or null when mGpuImage is null.
     */
    private fun setFilterToBitmap(resourcePl: Bitmap): Bitmap? {
        mGpuImage?.setImage(resourcePl)
        mGpuImage?.setFilter(mGPUImageToonFilter)
        return mGpuImage?.bitmapWithFilterApplied
    }

}
