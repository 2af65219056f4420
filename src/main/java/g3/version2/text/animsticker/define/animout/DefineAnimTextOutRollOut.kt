/*
 * Spins the text about the canvas centre by 360 × p degrees while shifting it right by p × canvas
 * width, so at p = 1 it has made one full turn and moved one whole width.
 */
package g3.version2.text.animsticker.define.animout

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * Out animation: the text rolls out over the right edge.
 */
object DefineAnimTextOutRollOut {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressOut(itemSticker)
        val canvas = itemSticker.canvasBitmapAnim!!
        val w = canvas.width.toFloat()
        AnimTextDraw.drawText(itemSticker, AnimTextDraw.matrix(itemSticker, degrees = 360f * p, dx = w * p))
    }
}
