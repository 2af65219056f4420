/*
 * Moves the text round a small ellipse once per combo cycle. It does this by offsetting the matrix
 * by a cosine on x and a sine on y, each scaled to 2% of the canvas size.
 */
package g3.version2.text.animsticker.define.animcombo

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Combo animation, repeated every cycle: the text drifts round a small circle.
 */
object DefineAnimTextComboMap {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressCombo(itemSticker)
        val canvas = itemSticker.canvasBitmapAnim!!
        val w = canvas.width.toFloat()
        val h = canvas.height.toFloat()
        // At p = 0 the offset is (0.02w, 0) and at p = 0.25 it is (0, 0.02h). Since y grows
        // downwards, the path runs clockwise on screen.
        AnimTextDraw.drawText(itemSticker, AnimTextDraw.matrix(itemSticker, dx = w * 0.02f * cos(2f * PI.toFloat() * p), dy = h * 0.02f * sin(2f * PI.toFloat() * p)))
    }
}
