/*
 * Fills a blurred heart shape onto the drawing canvas on each drawn frame, with a seek bar in an
 * inflated adjust panel setting the blur radius. init must run first: it builds the panel, hooks
 * the seek bar to this object and creates the GPUImage instance that the RGB filter helper needs.
 * newItem makes a fresh instance, registers it with the effects controller and the timeline view,
 * and keeps its frame range in step with timeline edits. Seek bar changes update blur and replay
 * the preview, so onDraw picks up the new value.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter

class ItemMosaicEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) :
    BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects), SeekBar.OnSeekBarChangeListener {
    var mGPUImageGaussianBlurFilter = GPUImageGaussianBlurFilter()
    var mGPUImageRGBFilter = GPUImageRGBFilter()
    private var seekBar: SeekBar? = null
    private var txtPercent: TextView? = null
    var bitmapRed: Bitmap? = null
        private set
    var imagePixelFilter: Bitmap? = null
    var easingInterpolator: EasingInterpolator? = null
    var bitmapGreen: Bitmap? = null
        private set
    var bitmapBlue: Bitmap? = null
        private set
    private var mGpuImage: GPUImage? = null
    /**
     * Blur radius in pixels, taken straight from the seek bar progress, so progress 0 turns
     * blurring off.
     */
    var blur = 1f
    override fun init() {
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_mosaic)
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
        itemEffectData.isDraw = true
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_white_out, null)
        seekBar = viewAdjust?.findViewById<View>(videotogif.gifconverter.R.id.seekBar) as SeekBar?
        seekBar?.setOnSeekBarChangeListener(this)
        // Created here rather than at construction, so setFilterToBitmap returns null if called
        // before init.
        mGpuImage = GPUImage(mainEditorActivity)
    }

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val effect = ItemMosaicEffect(mainEditorActivity, controllerVideoEffects)
        // With non-null data the new instance adopts it before init, so init's title and isDraw
        // writes land on that data object.
        if (itemEffectData != null)
            effect.itemEffectData = itemEffectData
        effect.init()
        // Only a freshly added effect replaces the last added one and becomes the preview target;
        // one rebuilt from cache leaves both alone and also skips the preview in the success
        // callback below.
        if (!effect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                effect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(effect)
        // The first callback runs when the timeline item's range changes: it copies the new start
        // and end frame indices into the data, then asks the controller to refresh. The second
        // runs once adding has finished.
        managerCustomViewItemInTimeLine.addItemEffect(effect, { startIndexFrame, endIndexFrame ->
            run {
                effect.itemEffectData.startIndexFrame = startIndexFrame
                effect.itemEffectData.endIndexFrame = endIndexFrame
                controllerVideoEffects.updateIndexFrameForItem(effect)
            }
        }, {
            run {

                if (!effect.itemEffectData.isReloadFromCache)
                    playPreview(effect)
                onAddSuccess.invoke()
            }
        })
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        // Resetting clears any mask, shader or style left on the passed-in paint by earlier
        // drawing; the smoothing flags are then turned back on.
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        // BlurMaskFilter needs a radius above zero, so 0 maps to no mask; progress 25 gives a 25
        // px normal blur spreading both inside and outside the edge.
        paint.maskFilter = if (blur > 0f) BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL) else null
        // Heart-shaped outline in a 400x400 area
        val path = Path()

        // The heart starts at its top notch, (200, 80), in a fixed 400 by 400 box that is not
        // scaled to the frame size.
        path.moveTo(
            400 / 2f,
            400 / 5f
        )
        // Upper left lobe: controls (142.86, 0) and (0, 26.67), ending at the left edge (14.29,
        // 160).
        path.cubicTo(
            400f * 5 / 14,
            0f,
            0f,
            400f / 15,
            400f / 28,
            400f * 2 / 5
        )
        // Left side down to the bottom tip (200, 400).
        path.cubicTo(
            400f / 14,
            400f * 2 / 3,
            400f * 3 / 7,
            400f * 5 / 6,
            400f / 2,
            400f
        )
        // Right side mirrors the left about x = 200 and ends at (385.71, 160).
        path.cubicTo(
            400f * 4 / 7,
            400f * 5 / 6,
            400f * 13 / 14,
            400f * 2 / 3,
            400f * 27 / 28,
            400f * 2 / 5
        )
        // The first control, 400*2*9/28 = 257.14, mirrors 142.86, and the curve ends back at the
        // start point.
        path.cubicTo(
            400f,
            400f / 15,
            400f * 2 * 9 / 28,
            0f,
            400f / 2,
            400f / 5
        )

        // The paint keeps the default fill style after reset, so the heart is filled rather than
        // outlined.
        canvasDraw.drawPath(path, paint)
    }

    /**
     * Fires for user drags and programmatic changes alike, since isUser is not checked.
     */
    override fun onProgressChanged(seekBar: SeekBar, progressParam: Int, isUser: Boolean) {
        blur = progressParam.toFloat()
        txtPercent?.text = progressParam.toString()
        playPreview(this)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        playPreview(this)
    }

    /**
     * Sets per-channel multipliers (note the red, blue, green parameter order) and runs them
     * through the GPUImage instance, replacing the image and filter it held before.
     */
    private fun setFilterToBitmap(
        resource: Bitmap,
        red: Float,
        blue: Float,
        green: Float
    ): Bitmap? {
        mGPUImageRGBFilter.setRed(red)
        mGPUImageRGBFilter.setBlue(blue)
        mGPUImageRGBFilter.setGreen(green)
        mGpuImage?.setImage(resource)
        mGpuImage?.setFilter(mGPUImageRGBFilter)
        return mGpuImage?.bitmapWithFilterApplied
    }
}
