package g3.version2.text.animsticker.define.animin

import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

import kotlin.math.hypot

/**
 * In animation: the text is uncovered by a hand sweeping round like a clock.
 */
object DefineAnimTextInClockWipe {
    /** Erases what it covers; the wipes draw it over the text to hide the part not yet shown. */
    val paintRect = Paint().apply {
        isAntiAlias = true
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressIn(itemSticker)
        val canvas = itemSticker.canvasBitmapAnim!!
        val w = canvas.width.toFloat()
        val h = canvas.height.toFloat()
        AnimTextDraw.drawText(itemSticker) { layer ->
            AnimTextDraw.drawRows(itemSticker, layer)
            // The part the hand has not reached yet is erased.
            val r = hypot(w, h)
            layer.drawArc(RectF(w / 2f - r, h / 2f - r, w / 2f + r, h / 2f + r), -90f + 360f * p, 360f * (1f - p), true, paintRect)
        }
    }
}
