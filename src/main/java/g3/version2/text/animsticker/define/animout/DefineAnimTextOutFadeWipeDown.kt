/*
 * Erases the text from the top down by moving the clip's top edge from 0 to h, while the alpha
 * falls with the out-progress.
 */
package g3.version2.text.animsticker.define.animout

import android.graphics.RectF

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * Out animation: the text is erased downwards while it fades out.
 */
object DefineAnimTextOutFadeWipeDown {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressOut(itemSticker)
        val canvas = itemSticker.canvasBitmapAnim!!
        val w = canvas.width.toFloat()
        val h = canvas.height.toFloat()
        // At p = 0.5 only the lower half of the canvas shows, at alpha 127.
        AnimTextDraw.drawText(itemSticker, alpha = (255 * (1f - p)).toInt(), clip = RectF(0f, h * p, w, h))
    }
}
