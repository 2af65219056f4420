package g3.version2.text.animsticker.define.animcombo

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * Combo animation, repeated every cycle: the text is written out again and again like a loading line.
 */
object DefineAnimTextComboLoading {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressCombo(itemSticker)
        val letters = itemSticker.itemStickerData.listText.sumOf { it.length }
        AnimTextDraw.drawText(itemSticker) { AnimTextDraw.drawRows(itemSticker, it, visibleChars = ((letters + 1) * p).toInt()) }
    }
}
