package g3.version2.text.animsticker.define.animout

import android.graphics.RectF

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

/**
 * Out animation: the text is closed from both sides to the middle.
 */
object DefineAnimTextOutHorizontalClose {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressOut(itemSticker)
        val canvas = itemSticker.canvasBitmapAnim!!
        val w = canvas.width.toFloat()
        val h = canvas.height.toFloat()
        AnimTextDraw.drawText(itemSticker, clip = RectF(w / 2f * p, 0f, w - w / 2f * p, h))
    }
}
