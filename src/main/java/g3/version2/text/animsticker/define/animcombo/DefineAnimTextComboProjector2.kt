package g3.version2.text.animsticker.define.animcombo

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

import kotlin.random.Random

/**
 * Combo animation, repeated every cycle: the text flickers unevenly like an old projector.
 */
object DefineAnimTextComboProjector2 {
    fun drawAnimText(itemSticker: ItemSticker) {
        val flicker = Random(itemSticker.indexFrame).nextInt(120, 256)
        AnimTextDraw.drawText(itemSticker, alpha = flicker)
    }
}
