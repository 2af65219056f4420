/*
 * A test effect item that runs a frame through a GPUImage chroma-key blend filter and draws the
 * filtered result onto the output canvas. newItem acts as a factory: it builds a fresh instance,
 * applies any saved data, calls init, and registers the item with the effects controller and the
 * timeline. Timeline callbacks write the chosen frame range back into the item's data and start a
 * preview. init restores the model from saved JSON and inflates the adjust view. onDraw builds its
 * GPUImage once, on the first frame it draws, and reuses it for every later frame.
 */
package g3.version2.effects.define.videoeffects.party

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.Log
import android.view.View

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.bling.model.TestBlingEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageChromaKeyBlendFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter

class ItemTestEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {

    /**
     * Serialized by makeJsonObjectDataOfItem, and replaced in init when saved JSON exists.
     */
    private var testBlingEffect = TestBlingEffectModel()
    var easingInterpolator: EasingInterpolator? = null

    override fun newItem(
        mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // The new instance, not the receiver, is the item that gets configured and registered.
        val item = ItemTestEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            item.itemEffectData = itemEffectData
        }
        item.init()
        // Only a fresh add, not a reload from cache, removes the last effect and makes this item's
        // key the preview key.
        if (!item.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = item.itemEffectData.keyInHasMap
        }

        controllerVideoEffects.addItemEffect(item)
        managerCustomViewItemInTimeLine.addItemEffect(item,
            { start, end ->
                item.itemEffectData.startIndexFrame = start
                item.itemEffectData.endIndexFrame = end
                // The timeline reports new start and end frames, and the controller is then told
                // to refresh this item's frame indexing.
                controllerVideoEffects.updateIndexFrameForItem(item)
            },
            {
                // Reloads from cache skip the preview, but onAddSuccess runs in both cases.
                if (!item.itemEffectData.isReloadFromCache) {
                    playPreview(item)
                }
                onAddSuccess.invoke()
            })
    }

    override fun init() {
        tag = "ItemTestBlingEffect"
        itemEffectData.title = mainEditorActivity.getString(lib.mystyle.R.string.app_name)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)

        itemEffectData.isDraw = true
        // An empty JSON string keeps the default model.
        if (itemEffectData.jsonObjectDataOfItem.length > 0) {
            val json = itemEffectData.jsonObjectDataOfItem
            testBlingEffect = ManagerData.buildGson()
                    .fromJson(json, TestBlingEffectModel::class.java)
        }
        onCreateView()
    }

    fun onCreateView() {
        viewAdjust = View.inflate(mainEditorActivity, g3.videoeditor.R.layout.adjust_body_effects_body_sinking, null)
    }

    override fun makeJsonObjectDataOfItem(): String = ManagerData.buildGson()
            .toJson(testBlingEffect)

    /**
     * Both are null until the first onDraw, and are kept for the item's lifetime after that.
     */
    private var mGpuImage: GPUImage? = null
    private var mBlend: GPUImageFilter? = null
    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)

        val time = System.currentTimeMillis()

        paint.reset()
        paint.isAntiAlias = true
        paint.isAntiAlias = true
        paint.isDither = true

        // Clears canvasTmp so the previous frame's pixels are not left behind.
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        // The GPU image and its blend filter are created once, from the first frame drawn
        if (mGpuImage == null) {
            mGpuImage = GPUImage(mainEditorActivity)
            // Only the first frame's resource is handed to GPUImage, so later calls filter that
            // same image.
            mGpuImage?.setImage(resource)
            mBlend = createBlendFilter(GPUImageChromaKeyBlendFilter::class.java)
            mGpuImage?.setFilter(mBlend)
        }

        // bitmapWithFilterApplied renders the filtered image, which is drawn into canvasTmp
        // shifted by -100 on both axes.
        mGpuImage?.bitmapWithFilterApplied?.let { bitmapTmp ->
            canvasTmp?.drawBitmap(bitmapTmp, (-100).toFloat(), (-100).toFloat(), paintTmp)
        }

        // The base class's bitmapTmp is then drawn onto canvasDraw at the origin.
        bitmapTmp?.let {
            canvasDraw.drawBitmap(it, 0F, 0F, paintTmp)
        }

        Log.e("TAG", " time Draw ${System.currentTimeMillis() - time}")
    }

    override fun onReset() {
        super.onReset()
        playPreview(this)
    }

    /**
     * Instantiates the filter class through its no-argument constructor and gives it a 1x1
     * ARGB_8888 bitmap as the second input. On any exception it prints the trace and returns a
     * plain GPUImageFilter instead.
     */
    private fun createBlendFilter(
        filterClass: Class<out GPUImageTwoInputFilter>
    ): GPUImageFilter {
        try {
            val filter = filterClass.newInstance()
            filter.bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            return filter
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return GPUImageFilter()
    }

}
