/*
 * Shrinks the text about the canvas centre to 1 − p, times a factor that swings between 0.7 and
 * 1.3 over two sine cycles; at p = 0.125 the scale is 0.875 × 1.3 ≈ 1.14.
 */
package g3.version2.text.animsticker.define.animout

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

import kotlin.math.PI
import kotlin.math.sin

/**
 * Out animation: the text wobbles in size down to nothing.
 */
object DefineAnimTextOutSpring {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressOut(itemSticker)
        AnimTextDraw.drawText(itemSticker, AnimTextDraw.matrix(itemSticker, ((1f - p) * (1f + 0.3f * sin(p * 4f * PI.toFloat()))).coerceAtLeast(0.01f)))
    }
}
