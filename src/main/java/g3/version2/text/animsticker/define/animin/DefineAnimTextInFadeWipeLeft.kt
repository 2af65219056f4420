/*
 * Reveals the text from the right edge leftwards with a clip whose left side moves from w to 0,
 * while the alpha rises with progress.
 */
package g3.version2.text.animsticker.define.animin

import android.graphics.RectF

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * In animation: the text is uncovered leftwards while it fades in.
 */
object DefineAnimTextInFadeWipeLeft {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressIn(itemSticker)
        val canvas = itemSticker.canvasBitmapAnim!!
        val w = canvas.width.toFloat()
        val h = canvas.height.toFloat()
        // At p = 0.25 the clip starts at 0.75w, so the right quarter of the canvas shows at alpha
        // 63.
        AnimTextDraw.drawText(itemSticker, alpha = (255 * p).toInt(), clip = RectF(w * (1f - p), 0f, w, h))
    }
}
