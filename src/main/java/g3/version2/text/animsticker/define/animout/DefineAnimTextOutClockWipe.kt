/*
 * Erases the text with a clockwise sweep that starts straight up. The rows are drawn on the layer
 * first, then a growing pie slice is cleared over them using the in-wipe's clearing paint.
 */
package g3.version2.text.animsticker.define.animout

import android.graphics.RectF

import g3.version2.text.animsticker.define.animin.DefineAnimTextInClockWipe
import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

import kotlin.math.hypot

/**
 * Out animation: the text is erased by a hand sweeping round like a clock.
 */
object DefineAnimTextOutClockWipe {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressOut(itemSticker)
        val canvas = itemSticker.canvasBitmapAnim!!
        val w = canvas.width.toFloat()
        val h = canvas.height.toFloat()
        AnimTextDraw.drawText(itemSticker) { layer ->
            AnimTextDraw.drawRows(itemSticker, layer)
            // The radius is the canvas diagonal, so a circle centred on the canvas covers every
            // corner.
            val r = hypot(w, h)
            // This must come after the rows are drawn, or there is nothing to clear. The slice
            // starts at −90° and spans 360·p degrees, so at p = 0.25 the top-right quarter is
            // cleared.
            layer.drawArc(RectF(w / 2f - r, h / 2f - r, w / 2f + r, h / 2f + r), -90f, 360f * p, true, DefineAnimTextInClockWipe.paintRect)
        }
    }
}
