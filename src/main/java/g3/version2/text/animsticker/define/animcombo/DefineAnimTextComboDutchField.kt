package g3.version2.text.animsticker.define.animcombo

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * Combo animation, repeated every cycle: the text changes between the colours of a tulip field.
 */
object DefineAnimTextComboDutchField {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressCombo(itemSticker)
        AnimTextDraw.drawText(itemSticker, colorFilter = AnimTextDraw.paletteFilter(intArrayOf(0xFFE63946.toInt(), 0xFFF4A261.toInt(), 0xFFE9C46A.toInt(), 0xFFF28482.toInt()), p))
    }
}
