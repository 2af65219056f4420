/*
 * Slides the text down into place from one canvas height above, using a negative y offset that
 * falls to zero.
 */
package g3.version2.text.animsticker.define.animin

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * In animation: the text slides down from the top edge.
 */
object DefineAnimTextInSlideTopToBottom {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressIn(itemSticker)
        val canvas = itemSticker.canvasBitmapAnim!!
        val h = canvas.height.toFloat()
        // At p = 0.5 the text sits half a canvas height above its rest position.
        AnimTextDraw.drawText(itemSticker, AnimTextDraw.matrix(itemSticker, dy = -h * (1f - p)))
    }
}
