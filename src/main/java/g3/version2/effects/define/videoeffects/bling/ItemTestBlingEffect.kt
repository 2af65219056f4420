/*
 * Defines a video effect item whose only setting is a color, saved as JSON through the Gson
 * instance from ManagerData. newItem builds a new instance, optionally gives it existing
 * ItemEffectData, initialises it, and registers it with the effect controller and the timeline.
 * init must run before the item is used: it sets the title, marks the item drawable, restores the
 * model from stored JSON and inflates the adjust view. onDraw hands drawing to the base class and
 * then resets the paint passed in.
 */
package g3.version2.effects.define.videoeffects.bling

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.videoeffects.bling.model.TestBlingEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ItemTestBlingEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {
    private var testBlingEffect = TestBlingEffectModel()
    /**
     * Called on an existing instance to create a separate item, while removeItemEffectLast and
     * playPreview are called on this receiver.
     */
    override fun newItem(mainEditorActivity: MainEditorActivity, controllerVideoEffects: ControllerEffects, managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine, itemEffectData: ItemEffectData?, onAddSuccess: () -> Unit) {
        val itemEffectFilter = ItemTestBlingEffect(mainEditorActivity, controllerVideoEffects)
        // With null data, the new item keeps the itemEffectData it got from the base class.
        if (itemEffectData != null) {
            itemEffectFilter.itemEffectData = itemEffectData
        }
        // init runs before registration so that the title, isDraw flag, model and adjust view are
        // in place when the controller and timeline receive the item.
        itemEffectFilter.init()
        // Only a freshly added item, not one restored from cache, replaces the last item and
        // becomes the preview key.
        if (!itemEffectFilter.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffectFilter.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffectFilter)
        // The first lambda copies the frame range chosen on the timeline into the data and tells
        // the controller. The trailing lambda previews new items and then calls onAddSuccess.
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
    override fun init() {
        tag = "ItemTestBlingEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.body_effects_body_sinking)
        easingInterpolator = EasingInterpolator(Ease.LINEAR)
        itemEffectData.isDraw=true
        // Empty JSON means nothing was saved, so the default model with a black color stays.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            testBlingEffect = ManagerData.buildGson().fromJson(itemEffectData.jsonObjectDataOfItem, TestBlingEffectModel::class.java)
        }
        onCreateView()
    }

    /**
     * Produces the JSON that init reads back from jsonObjectDataOfItem.
     */
    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(testBlingEffect)
    }
    fun onCreateView() {
        viewAdjust = View.inflate(mainEditorActivity, R.layout.adjust_body_effects_body_sinking, null)
    }

    override fun onReset() {
        super.onReset()
        playPreview(this)
    }

    /**
     * After the base class draws, the shared paint is reset and left with anti-aliasing and
     * dithering on.
     */
    override fun onDraw(resource: Bitmap, canvasDraw: Canvas, canvasEffect: Canvas, indexFrame: Int, paint: Paint) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        paint.reset()
        paint.isAntiAlias = true
        paint.isAntiAlias = true
        paint.isDither = true

    }
}
