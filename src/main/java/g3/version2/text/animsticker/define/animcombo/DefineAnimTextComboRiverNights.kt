package g3.version2.text.animsticker.define.animcombo

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * Combo animation, repeated every cycle: the text changes between night blues.
 */
object DefineAnimTextComboRiverNights {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressCombo(itemSticker)
        AnimTextDraw.drawText(itemSticker, colorFilter = AnimTextDraw.paletteFilter(intArrayOf(0xFF1D3557.toInt(), 0xFF457B9D.toInt(), 0xFFA8DADC.toInt()), p))
    }
}
