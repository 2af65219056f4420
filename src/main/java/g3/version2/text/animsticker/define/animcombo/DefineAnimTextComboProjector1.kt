package g3.version2.text.animsticker.define.animcombo

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

/**
 * Combo animation, repeated every cycle: the text flickers like an old projector, shaking a little.
 */
object DefineAnimTextComboProjector1 {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressCombo(itemSticker)
        val canvas = itemSticker.canvasBitmapAnim!!
        val h = canvas.height.toFloat()
        AnimTextDraw.drawText(itemSticker, AnimTextDraw.matrix(itemSticker, dy = h * 0.005f * sin(p * 14f * PI.toFloat())), alpha = (155 + 100 * abs(sin(p * 6f * PI.toFloat()))).toInt())
    }
}
