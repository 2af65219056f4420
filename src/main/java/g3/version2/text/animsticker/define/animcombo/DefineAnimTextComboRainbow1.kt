package g3.version2.text.animsticker.define.animcombo

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * Combo animation, repeated every cycle: the text runs backwards through the colours of the rainbow.
 */
object DefineAnimTextComboRainbow1 {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressCombo(itemSticker)
        AnimTextDraw.drawText(itemSticker, colorFilter = AnimTextDraw.hueFilter(360f * (1f - p)))
    }
}
