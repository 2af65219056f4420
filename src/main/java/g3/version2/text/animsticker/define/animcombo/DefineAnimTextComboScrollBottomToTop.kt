package g3.version2.text.animsticker.define.animcombo

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * Combo animation, repeated every cycle: the text scrolls up through the frame over and over.
 */
object DefineAnimTextComboScrollBottomToTop {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressCombo(itemSticker)
        val canvas = itemSticker.canvasBitmapAnim!!
        val h = canvas.height.toFloat()
        AnimTextDraw.drawText(itemSticker, AnimTextDraw.matrix(itemSticker, dy = h * (1f - 2f * p)))
    }
}
