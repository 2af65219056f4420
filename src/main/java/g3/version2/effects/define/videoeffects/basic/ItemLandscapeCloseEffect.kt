/*
 * Draws a landscape-close transition: two black bars, each rotated from 65 degrees back to level,
 * swing in over a copy of the current frame, and the result is drawn onto the output canvas. The
 * animation fills only the first 60 percent of the item's frame span. Outside that window, plus
 * ten frames of slack, the whole copy is painted black. newItem follows the same add-and-register
 * sequence as the other basic effects, and init only sets the title, easing curve and draw flag,
 * with no saved settings.
 */
package g3.version2.effects.define.videoeffects.basic

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import g3.version2.effects.BaseItemEffect
import g3.version2.effects.ControllerEffects
import g3.version2.other.ManagerCustomViewItemInTimeLine
import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.version2.saveproject.itemData.ItemEffectData
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ItemLandscapeCloseEffect(
    mainEditorActivity: MainEditorActivity,
    controllerEffects: ControllerEffects
) : BaseItemEffect(mainEditorActivity, controllerEffects) {

    private var easingInterpolator: EasingInterpolator? = null
    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemEffect = ItemLandscapeCloseEffect(
            mainEditorActivity, controllerVideoEffects
        )
        itemEffectData?.let {
            itemEffect.itemEffectData = it
        }
        itemEffect.init()
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects
                ?.keyEffectPreview = itemEffect.itemEffectData.keyInHasMap
        }


        controllerVideoEffects.addItemEffect(itemEffect)
        managerCustomViewItemInTimeLine.addItemEffect(
            itemEffect,
            { startIndexFrame, endIndexFrame ->
                itemEffect.itemEffectData.startIndexFrame = startIndexFrame
                itemEffect.itemEffectData.endIndexFrame = endIndexFrame
                controllerVideoEffects.updateIndexFrameForItem(itemEffect)
            },
            {
                if (!itemEffect.itemEffectData.isReloadFromCache) {
                    playPreview(itemEffect)
                }
                onAddSuccess()
            }
        )
    }

    override fun init() {
        tag = this::class.java.simpleName
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_landscape_close)
        easingInterpolator = EasingInterpolator(Ease.EASE_OUT_EXPO)
        itemEffectData.isDraw = true
    }

    override fun onDraw(
        resource: Bitmap,
        canvasDraw: Canvas,
        canvasEffect: Canvas,
        indexFrame: Int,
        paint: Paint
    ) {
        paint.reset()
        paint.isFilterBitmap = true
        paint.isDither = true
        paint.isAntiAlias = true
        // The closing motion uses 60% of the span. For example, an item spanning frames 0–100
        // animates over frames 0–60.
        val totalTime = (itemEffectData.endIndexFrame - itemEffectData.startIndexFrame) * 0.6f
        val startIndexFrame = itemEffectData.startIndexFrame
        val endIndexFrame = startIndexFrame + totalTime
        // A mutable copy is drawn on, so the source bitmap is left untouched; both canvases wrap
        // this same copy.
        val bitmap = resource.copy(resource.config, true)
        val canvas1 = Canvas(bitmap)
        val canvas2 = Canvas(bitmap)
        paint.color = Color.BLACK
        // Before the start frame, or more than ten frames past the animation end (frame 70 in the
        // example above), the frame is fully black.
        if (startIndexFrame > indexFrame || indexFrame > endIndexFrame.toInt() + 10) {
            paint.color = Color.BLACK
            canvas2.drawColor(Color.BLACK)
            canvas1.drawColor(Color.BLACK)
        } else {
            // The bar is twice the bitmap width, so it still spans the frame while tilted.
            val widthOfTop = bitmap.width * 2
            // The top bar's height grows from 0 to 10 px past the middle, so it overlaps the
            // bottom bar once closed.
            val toYOfTop =
                BaseCalculatorAnimation.getValueByRangeFrame(
                    indexFrame, startIndexFrame,
                    endIndexFrame.toInt(), 0f, (bitmap.height / 2f) + 10f, easingInterpolator
                )

            val angleOfTop = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame, startIndexFrame, endIndexFrame.toInt(),
                65f, 0f, easingInterpolator
            )

            // The top bar pivots about the bitmap's top-right corner, and the tilt eases from 65
            // degrees down to 0.
            canvas1.rotate(angleOfTop, bitmap.width.toFloat(), 0f)
            canvas1.drawRect(
                Rect(0, 0, widthOfTop, toYOfTop.toInt()),
                paint
            )
            val widthOfBottom = bitmap.width * 2
            val heightOfBottom = bitmap.height / 2
            // With a 1000 px bitmap, the bottom edge moves from 1500 to 1010 while the top edge
            // stays at 500. The lower half is therefore covered the whole time, and only the tilt
            // changes.
            val toYOfBottom = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame, startIndexFrame, endIndexFrame.toInt(),
                bitmap.height.toFloat(), (bitmap.height / 2f) + 10f, easingInterpolator
            )
            val angleOfBottom = BaseCalculatorAnimation.getValueByRangeFrame(
                indexFrame, startIndexFrame, endIndexFrame.toInt(),
                65f, 0f, easingInterpolator
            )
            // With no pivot given, the bottom bar rotates about the bitmap origin.
            canvas2.rotate(angleOfBottom)
            canvas2.drawRect(
                Rect(
                    0,
                    heightOfBottom,
                    widthOfBottom,
                    toYOfBottom.toInt() + heightOfBottom
                ),
                paint
            )

        }
        // The same paint, still black and opaque, is used to composite the finished copy onto the
        // output canvas.
        canvasDraw.drawBitmap(bitmap, 0f, 0f, paint)
    }
}
