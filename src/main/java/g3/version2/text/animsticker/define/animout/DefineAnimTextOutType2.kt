package g3.version2.text.animsticker.define.animout

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * Out animation: the text fades out row by row from the top.
 */
object DefineAnimTextOutType2 {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressOut(itemSticker)
        val rows = itemSticker.itemStickerData.listText.size.coerceAtLeast(1)
        AnimTextDraw.drawText(itemSticker) { AnimTextDraw.drawRows(itemSticker, it, rowAlpha = { i -> ((1f - (p * rows - i).coerceIn(0f, 1f)) * 255).toInt() }) }
    }
}
