/*
 * Types the text out by counting the letters across all rows and showing a share of them in
 * proportion to progress.
 */
package g3.version2.text.animsticker.define.animin

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * In animation: the text is typed letter by letter.
 */
object DefineAnimTextInType1 {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressIn(itemSticker)
        val letters = itemSticker.itemStickerData.listText.sumOf { it.length }
        // With 20 letters at p = 0.49, the 9.8 truncates to 9 letters shown. All 20 letters show
        // at p = 1.
        AnimTextDraw.drawText(itemSticker) { AnimTextDraw.drawRows(itemSticker, it, visibleChars = (letters * p).toInt()) }
    }
}
