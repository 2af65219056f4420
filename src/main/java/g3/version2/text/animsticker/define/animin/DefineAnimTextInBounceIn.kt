/*
 * Drops the text into place with a damped bounce. The upward offset shrinks linearly with
 * progress, while |cos(3πp)| makes the text touch its rest position several times.
 */
package g3.version2.text.animsticker.define.animin

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos

/**
 * In animation: the text drops from above and bounces to rest.
 */
object DefineAnimTextInBounceIn {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressIn(itemSticker)
        val canvas = itemSticker.canvasBitmapAnim!!
        val h = canvas.height.toFloat()
        // At p = 0 the text sits half the canvas height up. The offset reaches 0 at p = 1/6, 1/2
        // and 5/6, and again at p = 1.
        AnimTextDraw.drawText(itemSticker, AnimTextDraw.matrix(itemSticker, dy = -h * 0.5f * (1f - p) * abs(cos(3f * PI.toFloat() * p))))
    }
}
