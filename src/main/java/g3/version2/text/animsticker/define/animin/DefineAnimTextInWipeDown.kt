/*
 * Uncovers the text from the top down by clipping to a full-width band whose height grows with
 * progress, without any fade.
 */
package g3.version2.text.animsticker.define.animin

import android.graphics.RectF

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * In animation: the text is uncovered from the top downwards.
 */
object DefineAnimTextInWipeDown {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressIn(itemSticker)
        val canvas = itemSticker.canvasBitmapAnim!!
        val w = canvas.width.toFloat()
        val h = canvas.height.toFloat()
        // At p = 0.4 only the top 40% of the canvas height is drawn.
        AnimTextDraw.drawText(itemSticker, clip = RectF(0f, 0f, w, h * p))
    }
}
