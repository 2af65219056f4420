/*
 * Reveals the frame through a centred square: a black layer covers the canvas, and a square hole
 * cut from it grows from nothing to the larger canvas side over the item's frame range, eased with
 * an ease-out-expo curve. newItem builds and registers a fresh instance, init sets the title and
 * easing, and onDraw renders each frame.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import kotlin.math.max

class ItemRectangleEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseItemEffect(mainEditorActivity, controllerEffects) {
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        // Same flow as the pulse bars effect: data is attached before init, cache reloads skip the
        // preview swap and the automatic preview, and the timeline callback keeps the frame range
        // current.
        val itemEffect = ItemRectangleEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }
        controllerVideoEffects.addItemEffect(itemEffect)
        managerCustomViewItemInTimeLine.addItemEffect(
            itemEffect, { startIndexFrame, endIndexFrame ->
                itemEffect.itemEffectData.startIndexFrame = startIndexFrame
                itemEffect.itemEffectData.endIndexFrame = endIndexFrame
                controllerVideoEffects.updateIndexFrameForItem(itemEffect)
            },
            {
                if (!itemEffect.itemEffectData.isReloadFromCache)
                    playPreview(itemEffect)
                onAddSuccess()
            })
    }

    public override fun init() {
        tag = "ItemRectangleEffect"
        itemEffectData.title = (mainEditorActivity.getString(R.string.basic_rectangle))
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
        itemEffectData.isDraw = true
    }

    /**
     * Set in init, so calling onDraw before init would throw.
     */
    private lateinit var easingInterpolator: EasingInterpolator
    override fun onDraw(
        input: Bitmap,
        canvasObject: Canvas,
        canvasThumb: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        // The square's final side is the larger dimension, so at the end the hole covers the whole
        // canvas. For example, 1080 x 1920 gives a side of 1920, with the left edge at 540 - 960 =
        // -420.
        val maxWidthHeight = max(canvasObject.width, canvasObject.height)

        val resultBitmap = input.copy(input.config, true)
        val resultCanvas = Canvas(resultBitmap)
        // The black fill covers every pixel of the copy, so the input's own content is not drawn.
        // If the bitmap has an alpha channel, the cleared square becomes transparent and whatever
        // canvasObject already holds shows through it.
        resultCanvas.drawColor(Color.BLACK)
        // Clear a growing centred square out of the black overlay
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        val widthHeight = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            itemEffectData.startIndexFrame,
            itemEffectData.endIndexFrame,
            0f,
            maxWidthHeight.toFloat(),
            easingInterpolator
        ).toInt()
        // Integer halves centre the square. Midway, a side of 960 on a 1080 x 1920 canvas gives
        // the rectangle from (60, 480) to (1020, 1440).
        val leftXY = canvasObject.width / 2 - widthHeight / 2
        resultCanvas.drawRect(
            leftXY.toFloat(), (canvasObject.height / 2 - widthHeight / 2).toFloat(),
            (leftXY + widthHeight).toFloat(), (canvasObject.height / 2 - widthHeight / 2 + widthHeight).toFloat(), paint
        )

        // The reset removes the CLEAR mode. Without it, the bitmap itself would be drawn with
        // CLEAR and wipe canvasObject.
        paint.reset()
        canvasObject.drawBitmap(resultBitmap, 0f, 0f, paint)
    }
}
