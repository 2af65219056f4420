package g3.version2.text.animsticker.define.animcombo

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * Combo animation, repeated every cycle: the text changes between three retro colours, stepping aside with each.
 */
object DefineAnimTextComboRetroMetro {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressCombo(itemSticker)
        val canvas = itemSticker.canvasBitmapAnim!!
        val w = canvas.width.toFloat()
        AnimTextDraw.drawText(itemSticker, AnimTextDraw.matrix(itemSticker, dx = w * 0.01f * ((p * 3f).toInt() - 1)), colorFilter = AnimTextDraw.paletteFilter(intArrayOf(0xFFFF5A5F.toInt(), 0xFFFFD166.toInt(), 0xFF06D6A0.toInt()), p))
    }
}
