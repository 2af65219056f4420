/*
 * Rolls the text in from the left. It starts one canvas width to the left and turned back one full
 * turn, and both the shift and the turn unwind to zero.
 */
package g3.version2.text.animsticker.define.animin

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * In animation: the text rolls in from the left.
 */
object DefineAnimTextInRollIn {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressIn(itemSticker)
        val canvas = itemSticker.canvasBitmapAnim!!
        val w = canvas.width.toFloat()
        // At p = 0.5 the text sits half a width to the left and is turned −180°.
        AnimTextDraw.drawText(itemSticker, AnimTextDraw.matrix(itemSticker, degrees = -360f * (1f - p), dx = -w * (1f - p)))
    }
}
