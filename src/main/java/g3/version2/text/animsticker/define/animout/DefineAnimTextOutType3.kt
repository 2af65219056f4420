/*
 * Shows only the first letters × (1 − p) letters, counted across all rows and truncated, while
 * lifting the text by up to 10% of the canvas height.
 */
package g3.version2.text.animsticker.define.animout

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * Out animation: the text is deleted letter by letter while it drifts up.
 */
object DefineAnimTextOutType3 {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressOut(itemSticker)
        val canvas = itemSticker.canvasBitmapAnim!!
        val h = canvas.height.toFloat()
        val letters = itemSticker.itemStickerData.listText.sumOf { it.length }
        // Example: 20 letters at p = 0.5 show 10, and on a 400 px canvas the lift is 20 px.
        AnimTextDraw.drawText(itemSticker, AnimTextDraw.matrix(itemSticker, dy = -h * 0.1f * p)) { AnimTextDraw.drawRows(itemSticker, it, visibleChars = (letters * (1f - p)).toInt()) }
    }
}
