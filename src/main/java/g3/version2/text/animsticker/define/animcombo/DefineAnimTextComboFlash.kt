package g3.version2.text.animsticker.define.animcombo

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * Combo animation, repeated every cycle: the text flashes on and off.
 */
object DefineAnimTextComboFlash {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressCombo(itemSticker)
        AnimTextDraw.drawText(itemSticker, alpha = if (p < 0.5f) 255 else 40)
    }
}
