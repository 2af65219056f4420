package g3.version2.text.animsticker.define.animin

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * In animation: the text pops up past its size and settles back.
 */
object DefineAnimTextInBoing {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressIn(itemSticker)
        val scale = if (p < 0.6f) p / 0.6f * 1.2f else 1.2f - 0.2f * (p - 0.6f) / 0.4f
        AnimTextDraw.drawText(itemSticker, AnimTextDraw.matrix(itemSticker, scale.coerceAtLeast(0.01f)))
    }
}
