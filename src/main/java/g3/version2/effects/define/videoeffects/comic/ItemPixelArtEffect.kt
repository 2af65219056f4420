/*
 * Pixelates each video frame for a comic-style effect by running it through a GPUImage pixelation
 * filter, with pixel size set by a slider. newItem builds a fresh instance, attaches any saved
 * data, calls init, and registers the instance with the effects controller and the timeline. init
 * restores the settings model from saved JSON, wires up the slider and creates the GPUImage
 * renderer. Slider drags write speedCurrent into the model, and onDraw reads it again for every
 * frame, so a change shows on the next preview. makeJsonObjectDataOfItem serializes the same model
 * back out.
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
import g3.version2.effects.define.videoeffects.comic.model.ComicPixelArtEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter

class ItemPixelArtEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects),
    SeekBar.OnSeekBarChangeListener {
    private var seekBarSpeed: SeekBar? = null
    private var txtPercentSpeed: TextView? = null
    /**
     * Holds current, default, minimum and maximum speed; init replaces it when saved JSON exists,
     * and both onDraw and the slider read and write this one instance.
     */
    private var comicPixelArtEffectModel = ComicPixelArtEffectModel()
    var easingInterpolator: EasingInterpolator? = null
    /**
     * One filter is reused across frames; onDraw changes its pixel size in place before each
     * render.
     */
    var mGPUImagePixelationFilter = GPUImagePixelationFilter()
    /**
     * Stays null until init runs, so setFilterToBitmap returns null before then.
     */
    private var mGpuImage: GPUImage? = null

    public override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // Builds a separate instance, so the receiver acts only as a factory and its own state is
        // not used.
        val itemEffect = ItemPixelArtEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            // Attaching the saved data before init lets init read its JSON and the
            // isReloadFromCache flag.
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()
        // Effects reloaded from cache skip this; newly added ones first call removeItemEffectLast
        // and then become the preview key.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects
                ?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        // The first callback keeps the stored frame range in step with the timeline; the second
        // runs once the item is added, and previews only new items.
        managerCustomViewItemInTimeLine.addItemEffect(itemEffect, { startIndexFrame: Int, endIndexFrame: Int ->
            itemEffect.itemEffectData.startIndexFrame = startIndexFrame
            itemEffect.itemEffectData.endIndexFrame = endIndexFrame
            controllerVideoEffects.updateIndexFrameForItem(itemEffect)
        }, {
            if (!itemEffect.itemEffectData.isReloadFromCache) playPreview(itemEffect)
            onAddSuccess()
        })
    }

    public override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.comic_pixel_art)
        easingInterpolator =
            EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw = true
        // Empty JSON leaves the model at its constructor defaults.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val jsonObjectData = itemEffectData.jsonObjectDataOfItem
            comicPixelArtEffectModel = ManagerData.buildGson()
                .fromJson(jsonObjectData, ComicPixelArtEffectModel::class.java)
        }
        viewAdjust =
            View.inflate(mainEditorActivity, R.layout.adjust_party_adjust_filter, null)
        seekBarSpeed = viewAdjust?.findViewById(R.id.seekBarFilter)
        txtPercentSpeed = viewAdjust?.findViewById(R.id.txtPercentFilter)
        seekBarSpeed?.setOnSeekBarChangeListener(this)
        // The slider and label show speedCurrent as a percentage of the minSpeed to maxSpeed
        // range, the inverse of the mapping in onProgressChanged.
        val percentSpeed = AppUtil.valueToPercentageInRange(
            comicPixelArtEffectModel.speedCurrent,
            comicPixelArtEffectModel.minSpeed,
            comicPixelArtEffectModel.maxSpeed
        )
        seekBarSpeed?.progress = percentSpeed
        txtPercentSpeed?.text = percentSpeed.toString()
        mGpuImage = GPUImage(mainEditorActivity)
    }

    override fun onReset() {
        super.onReset()
        // Reset restores the default speed and re-syncs the slider and label so the UI matches the
        // model.
        comicPixelArtEffectModel.speedCurrent = comicPixelArtEffectModel.defaultSpeed
        val percentSpeed = AppUtil.valueToPercentageInRange(
            comicPixelArtEffectModel.speedCurrent,
            comicPixelArtEffectModel.minSpeed,
            comicPixelArtEffectModel.maxSpeed
        )
        seekBarSpeed?.progress = percentSpeed
        txtPercentSpeed?.text = percentSpeed.toString()
        playPreview(this)
    }

    public override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(comicPixelArtEffectModel)
    }

    public override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        try {
            val time = System.currentTimeMillis()
            // Clears state left on the shared paint, although the bitmap itself is drawn with
            // paintTmp.
            paint.reset()
            // Pixel size is the slider value offset by the model's minimum
            mGPUImagePixelationFilter.setPixel(
                comicPixelArtEffectModel.speedCurrent + comicPixelArtEffectModel.defaultMinSpeed
            )
            // setPixel must run before this so the render uses the current size; for example,
            // speedCurrent 5 with defaultMinSpeed 1 renders with pixel size 6.
            val gray = setFilterToBitmap(resource)
            // A null result leaves canvasDraw with only what super.onDraw drew.
            if (gray != null) canvasDraw.drawBitmap(
                gray,
                0f,
                0f,
                paintTmp
            )
            // Logs the render time for each frame.
            Log.e(
                "TAG",
                "time draw " + (System.currentTimeMillis() - time)
            )
        } catch (e: Exception) {
            // Exceptions are logged and swallowed, so one failed frame does not stop drawing.
            Log.e("TAG", "draw pixel art effect failed", e)
        }
    }

    override fun onProgressChanged(seekBar: SeekBar?, progressParam: Int, isUser: Boolean) {
        // Only user drags update the model; the progress values that init and onReset set in code
        // are ignored here.
        if (isUser) {
            when (seekBar) {
                seekBarSpeed -> {
                    comicPixelArtEffectModel.speedCurrent = AppUtil.percentageToValueInRange(
                        progressParam,
                        comicPixelArtEffectModel.minSpeed,
                        comicPixelArtEffectModel.maxSpeed,
                        true
                    )
                    txtPercentSpeed?.text = progressParam.toString()
                }
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    /**
     * The preview replays once the drag ends, not on every progress change.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        playPreview(this)
    }

    /**
     * Loads the frame, attaches the filter, then renders off-screen into a new bitmap; all three
     * calls are skipped if init has not run.
     */
    private fun setFilterToBitmap(resource: Bitmap): Bitmap? {
        mGpuImage?.setImage(resource)
        mGpuImage?.setFilter(mGPUImagePixelationFilter)
        return mGpuImage?.getBitmapWithFilterApplied()
    }
}
