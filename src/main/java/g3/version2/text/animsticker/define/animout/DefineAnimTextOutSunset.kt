/*
 * Moves the text down by p times its full multi-row height while clipping away everything below
 * textBottom, a line fixed just under the last row, so the text drops out of sight behind that
 * line.
 */
package g3.version2.text.animsticker.define.animout

import android.graphics.RectF

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * Out animation: the text sinks behind its own bottom line.
 */
object DefineAnimTextOutSunset {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressOut(itemSticker)
        val canvas = itemSticker.canvasBitmapAnim!!
        val w = canvas.width.toFloat()
        AnimTextDraw.drawText(itemSticker, AnimTextDraw.matrix(itemSticker, dy = itemSticker.itemStickerData.textHeightAllLine * p), clip = RectF(0f, 0f, w, AnimTextDraw.textBottom(itemSticker)))
    }
}
