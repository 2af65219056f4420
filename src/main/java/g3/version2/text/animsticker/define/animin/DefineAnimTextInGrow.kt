/*
 * Scales the text uniformly by its in-progress, so it grows from a dot to full size.
 */
package g3.version2.text.animsticker.define.animin

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * In animation: the text grows from nothing.
 */
object DefineAnimTextInGrow {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressIn(itemSticker)
        // The floor of 0.01 keeps the scale above zero at p = 0.
        AnimTextDraw.drawText(itemSticker, AnimTextDraw.matrix(itemSticker, p.coerceAtLeast(0.01f)))
    }
}
