/*
 * Draws a reveal effect: black blocks that start by covering the picture are moved over the item's
 * frame range until the picture shows. Each onDraw copies the input bitmap and paints four black
 * rectangles onto the copy. Their positions come from BaseCalculatorAnimation.getValueByRangeFrame
 * for the current frame. The copy is then drawn onto canvasDraw. newItem creates, initialises and
 * registers an instance in the same order as ItemMovieEffect. init must run before onDraw, because
 * it sets the easing interpolator that onDraw uses.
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

class ItemPortraitOpenEffect(mainEditorActivity: MainEditorActivity, controllerEffects: ControllerEffects) :
    BaseItemEffect(mainEditorActivity, controllerEffects) {

    private lateinit var easingInterpolator: EasingInterpolator

    override fun newItem(
        mainEditorActivity: MainEditorActivity,
        controllerVideoEffects: ControllerEffects,
        managerCustomViewItemInTimeLine: ManagerCustomViewItemInTimeLine,
        itemEffectData: ItemEffectData?,
        onAddSuccess: () -> Unit
    ) {
        val itemEffect = ItemPortraitOpenEffect(mainEditorActivity, controllerVideoEffects)
        if (itemEffectData != null) {
            itemEffect.itemEffectData = itemEffectData
        }
        itemEffect.init()
        // Only a user-added item replaces the previous preview item and becomes the preview key;
        // items reloaded from cache skip this.
        if (!itemEffect.itemEffectData.isReloadFromCache) {
            removeItemEffectLast()
            mainEditorActivity.managerEffects?.keyEffectPreview =
                itemEffect.itemEffectData.keyInHasMap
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
            })
    }

    override fun init() {
        tag = "ItemMirrorEffect"
        itemEffectData.title = mainEditorActivity.getString(R.string.basic_portrait_open)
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

        // Canvas needs a mutable bitmap, so drawing goes onto a mutable copy and resource is left
        // unchanged. A new copy is allocated on every frame.
        val newBitmap = resource.copy(resource.config, true)
        val cacheCanvas = Canvas(newBitmap)

        paint.color = Color.BLACK
        val heightEdge = newBitmap.height / 2
        // widthEdge is also half the height, so heightEdge + widthEdge is the full height for even
        // heights and one row short for odd ones. For example, 1081 gives 540 + 540 = 1080.
        val widthEdge = newBitmap.height / 2
        val ivWidth = newBitmap.width
        val ivHeight = newBitmap.height


        val halfWidth = ivWidth / 2F
        val halfHeight = ivHeight / 2F


        // topCurrent is the right edge of a full-height strip that starts at x 0, with halfWidth
        // and 0 as its bounds. On a 1080-wide frame the strip spans 0 to 540 at the halfWidth
        // bound and has no width at the 0 bound.
        val topCurrent = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            itemEffectData.startIndexFrame,
            itemEffectData.endIndexFrame,
            halfWidth,
            0F,
            easingInterpolator
        )
        // rightCurrent stays 0, so adding it to the coordinates below changes nothing.
        var rightCurrent = 0f
        cacheCanvas.drawRect(
            Rect(
                0,
                0,
                (rightCurrent + topCurrent).toInt(),
                heightEdge + widthEdge
            ), paint
        )

        // A half-width, full-height strip whose left edge moves between halfWidth and ivWidth. On
        // a 1080-wide frame it spans 540 to 1080 at the first bound, so with the first strip it
        // covers the whole frame. At the second bound it spans 1080 to 1620, outside the bitmap.
        val rightTopCurrent = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            itemEffectData.startIndexFrame,
            itemEffectData.endIndexFrame,
            halfWidth,
            ivWidth.toFloat(),
            easingInterpolator
        )
        cacheCanvas.drawRect(
            Rect(
                rightTopCurrent.toInt(),
                0,
                (ivWidth / 2 + rightTopCurrent).toInt(),
                heightEdge + widthEdge
            ), paint
        )


        //Bottom left
        val bottomLeftCurrent = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            itemEffectData.startIndexFrame,
            itemEffectData.endIndexFrame,
            halfHeight,
            ivHeight.toFloat(),
            easingInterpolator
        )
        // A bottom-left block, half the width, whose top moves between halfHeight and ivHeight. On
        // a 1920-high frame it spans rows 960 to 1920 at the first bound and 1920 to 2880, below
        // the bitmap, at the second.
        cacheCanvas.drawRect(
            Rect(
                0,
                bottomLeftCurrent.toInt(),
                (halfWidth + rightCurrent).toInt(),
                (heightEdge + bottomLeftCurrent).toInt()
            ), paint
        )

        //Top right

        val bottomRightCurrent = BaseCalculatorAnimation.getValueByRangeFrame(
            indexFrame,
            itemEffectData.startIndexFrame,
            itemEffectData.endIndexFrame,
            halfHeight,
            0f,
            easingInterpolator
        )
        // The block from x ivWidth/2 to ivWidth whose bottom moves between halfHeight and 0. It
        // fills the top-right quadrant at the first bound and has no height at the second.
        cacheCanvas.drawRect(
            Rect(
                ivWidth / 2,
                0,
                (ivWidth / 2 + halfWidth).toInt(),
                (rightCurrent + bottomRightCurrent).toInt()
            ), paint
        )

        // The copy, with its black blocks, is drawn at the origin, so it lines up with canvasDraw
        // from the top-left corner.
        canvasDraw.drawBitmap(newBitmap, 0f, 0f, paint)
    }
}
