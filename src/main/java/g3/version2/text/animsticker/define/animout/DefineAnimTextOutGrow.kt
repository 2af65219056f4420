package g3.version2.text.animsticker.define.animout

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * Out animation: the text grows by half while it fades out.
 */
object DefineAnimTextOutGrow {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressOut(itemSticker)
        AnimTextDraw.drawText(itemSticker, AnimTextDraw.matrix(itemSticker, 1f + 0.5f * p), alpha = (255 * (1f - p)).toInt())
    }
}
