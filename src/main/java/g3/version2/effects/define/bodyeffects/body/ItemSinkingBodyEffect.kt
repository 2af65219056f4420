/*
 * Applies a "sinking" body effect: the cut-out body of the photo at the current frame is squashed
 * vertically toward its bottom edge, and the result is written back as that photo's effect bitmap.
 * newItem builds a separate instance and runs init on it, then registers it with the effects
 * controller and the timeline, which keeps the instance's frame range in sync. init restores saved
 * settings from JSON and inflates the adjust view. onDraw eases a vertical scale between 1 and 0.5
 * over the effect's frame range and draws the scaled body outline onto a copy of the photo's draw
 * bitmap.
 */
package g3.version2.effects.define.bodyeffects.body

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.view.View

import g3.version2.effects.BaseBitmapTmpItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.effects.define.bodyeffects.body.model.SinkingBodyEffectModel
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.util.AppUtil

class ItemSinkingBodyEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseBitmapTmpItemEffect(mainEditorActivity, controllerEffects) {

    /**
     * Holds the effect's settings; init replaces it with the saved JSON when there is any, and
     * makeJsonObjectDataOfItem serializes it back.
     */
    private var sinkingBodyEffectModel: SinkingBodyEffectModel = SinkingBodyEffectModel()
    var easingInterpolator: EasingInterpolator? = null

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // The new effect is a separate instance; this object only supplies removeItemEffectLast
        // and playPreview.
        val effect = ItemSinkingBodyEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            effect.itemEffectData = itemEffectData
        }
        effect.init()
        // Only a newly added effect, not one restored from cache, removes the last item effect and
        // becomes the preview key.
        if (!effect.itemEffectData.isReloadFromCache) {
            this.removeItemEffectLast()
            mainEditorActivity
                .managerEffects?.keyEffectPreview = effect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(effect)
        // The first callback copies frame-range changes from the timeline into the item data and
        // tells the controller; the second runs once the item is added, previews it unless it was
        // restored, then calls onAddSuccess.
        managerCustomViewItemInTimeLine.addItemEffect(effect, { startFrame, endFrame ->
            effect.itemEffectData.startIndexFrame = startFrame
            effect.itemEffectData.endIndexFrame = endFrame
            controllerVideoEffects.updateIndexFrameForItem(effect)
        }, {
            if (!effect.itemEffectData.isReloadFromCache) playPreview(effect)
            onAddSuccess()
        })
    }

    override fun init() {
        this.tag = "ItemSinkingBodyEffect"
        itemEffectData.title =
            mainEditorActivity.getString(R.string.body_effects_body_sinking)
        this.easingInterpolator = EasingInterpolator(Ease.EASE_IN_OUT_EXPO)
        itemEffectData.isDraw = true
        itemEffectData.isNeedCutBody = true
        // An empty JSON string keeps the default model.
        if (itemEffectData.jsonObjectDataOfItem.isNotEmpty()) {
            sinkingBodyEffectModel = ManagerData.buildGson().fromJson(
                itemEffectData.jsonObjectDataOfItem,
                SinkingBodyEffectModel::class.java
            )
        }
        onCreateView()
    }

    fun onCreateView() {
        viewAdjust =
            View.inflate(
                mainEditorActivity,
                R.layout.adjust_body_effects_body_sinking,
                null
            )
    }

    override fun makeJsonObjectDataOfItem(): String {
        return ManagerData.buildGson().toJson(sinkingBodyEffectModel)
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        super.onDraw(resource, canvasDraw, canvasEffect, indexFrame, paint)
        paint.reset()
        paint.isAntiAlias = true
        paint.isAntiAlias = true
        paint.isDither = true
        // Nothing is drawn when no photo covers indexFrame or that photo has no draw bitmap.
        val itemPhoto = (mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain)
            .managerPhotos?.controllerPhotos)?.getItemPhotoByIndexFrame(indexFrame) ?: return
        val bitmap = itemPhoto.bitmapDrawCopy ?: return

        // The scale factor runs between the range ends 1 and 0.5 across
        // startIndexFrame..endIndexFrame, shaped by the EASE_IN_OUT_EXPO interpolator.
        val progress = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            itemEffectData.startIndexFrame,
            itemEffectData.endIndexFrame, 1f, 0.5f,
            easingInterpolator
        )

        // A mutable copy is drawn on, so bitmapDrawCopy is not changed until the copy is handed
        // back through updateBitmapDrawWithEffect.
        val bitmapBlend =
            itemPhoto.bitmapDrawCopy!!.copy(itemPhoto.bitmapDrawCopy!!.config, true)
        val canvas = Canvas(bitmapBlend)

        val matrix = Matrix()
        // The pivot is the bottom centre, so the bottom row stays fixed: for a 200x400 edge bitmap
        // at progress 0.5, y=0 maps to 400 - 0.5*400 = 200 and y=400 stays at 400.
        matrix.postScale(
            1f, progress,
            itemPhoto.bitmapEdgeBody!!.width / 2f, itemPhoto.bitmapEdgeBody!!.height.toFloat()
        )

        canvas.drawBitmap(itemPhoto.bitmapEdgeBody!!, matrix, paint)

        canvas.drawBitmap(itemPhoto.bitmapEdgeBody!!, matrix, AppUtil.getPaintDefault())

        itemPhoto.updateBitmapDrawWithEffect(bitmapBlend)
        // Resets the shared paint so that later users do not inherit the flags set above.
        paint.reset()
    }

    private fun drawEffect(canvasInputTmp: Canvas, paint: Paint) {
        paint.color = Color.RED
        canvasInputTmp.drawRect(10f, 10f, 100f, 100f, paint)
    }

    override fun onReset() {
        // After the base reset, the effect is previewed again.
        super.onReset()
        playPreview(this)
    }
}
