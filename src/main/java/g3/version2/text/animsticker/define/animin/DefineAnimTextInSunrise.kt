/*
 * Raises the text into view from below a fixed clip. The text starts shifted down by
 * textHeightAllLine, and the clip's bottom edge is set by textBottom.
 */
package g3.version2.text.animsticker.define.animin

import android.graphics.RectF

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * In animation: the text rises from behind its own bottom line.
 */
object DefineAnimTextInSunrise {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressIn(itemSticker)
        val canvas = itemSticker.canvasBitmapAnim!!
        val w = canvas.width.toFloat()
        // The clip stays fixed while the text moves, so whatever lies below it is hidden. At p =
        // 0.5 the text is shifted down by half of textHeightAllLine.
        AnimTextDraw.drawText(itemSticker, AnimTextDraw.matrix(itemSticker, dy = itemSticker.itemStickerData.textHeightAllLine * (1f - p)), clip = RectF(0f, 0f, w, AnimTextDraw.textBottom(itemSticker)))
    }
}
