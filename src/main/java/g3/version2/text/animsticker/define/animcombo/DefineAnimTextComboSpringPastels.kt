package g3.version2.text.animsticker.define.animcombo

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * Combo animation, repeated every cycle: the text changes between pastel colours.
 */
object DefineAnimTextComboSpringPastels {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressCombo(itemSticker)
        AnimTextDraw.drawText(itemSticker, colorFilter = AnimTextDraw.paletteFilter(intArrayOf(0xFFFFC8DD.toInt(), 0xFFBDE0FE.toInt(), 0xFFCDB4DB.toInt(), 0xFFB9FBC0.toInt()), p))
    }
}
