package g3.version2.text.animsticker.define.animout

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * Out animation: the text is deleted letter by letter from the end.
 */
object DefineAnimTextOutType1 {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressOut(itemSticker)
        val letters = itemSticker.itemStickerData.listText.sumOf { it.length }
        AnimTextDraw.drawText(itemSticker) { AnimTextDraw.drawRows(itemSticker, it, visibleChars = (letters * (1f - p)).toInt()) }
    }
}
