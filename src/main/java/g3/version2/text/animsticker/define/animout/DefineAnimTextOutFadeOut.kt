/*
 * Fades the text out linearly, with the alpha falling from 255 toward 0 as the out-progress rises.
 */
package g3.version2.text.animsticker.define.animout

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * Out animation: the text fades out.
 */
object DefineAnimTextOutFadeOut {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressOut(itemSticker)
        // At p = 0.5 the alpha truncates to 127.
        AnimTextDraw.drawText(itemSticker, alpha = (255 * (1f - p)).toInt())
    }
}
