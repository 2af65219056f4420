package g3.version2.text.animsticker.define.animin

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * In animation: the text comes into focus from a blur.
 */
object DefineAnimTextInBlur {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressIn(itemSticker)
        AnimTextDraw.drawText(itemSticker, alpha = (255 * p).toInt()) { AnimTextDraw.drawRows(itemSticker, it, blur = 25f * (1f - p)) }
    }
}
