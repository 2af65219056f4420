package g3.version2.text.animsticker.define.animout

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * Out animation: the text swells a little and then shrinks to nothing.
 */
object DefineAnimTextOutBoing {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressOut(itemSticker)
        val scale = if (p < 0.3f) 1f + 0.2f * p / 0.3f else 1.2f * (1f - (p - 0.3f) / 0.7f)
        AnimTextDraw.drawText(itemSticker, AnimTextDraw.matrix(itemSticker, scale.coerceAtLeast(0.01f)))
    }
}
