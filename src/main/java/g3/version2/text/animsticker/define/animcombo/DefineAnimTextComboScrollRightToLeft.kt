package g3.version2.text.animsticker.define.animcombo

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * Combo animation, repeated every cycle: the text scrolls leftwards through the frame over and over.
 */
object DefineAnimTextComboScrollRightToLeft {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressCombo(itemSticker)
        val canvas = itemSticker.canvasBitmapAnim!!
        val w = canvas.width.toFloat()
        AnimTextDraw.drawText(itemSticker, AnimTextDraw.matrix(itemSticker, dx = w * (1f - 2f * p)))
    }
}
