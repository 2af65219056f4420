package g3.version2.text.animsticker.define.animcombo

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

import kotlin.math.PI
import kotlin.math.sin

/**
 * Combo animation, repeated every cycle: the text shakes from side to side.
 */
object DefineAnimTextComboShake1 {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressCombo(itemSticker)
        val canvas = itemSticker.canvasBitmapAnim!!
        val w = canvas.width.toFloat()
        AnimTextDraw.drawText(itemSticker, AnimTextDraw.matrix(itemSticker, dx = w * 0.02f * sin(8f * PI.toFloat() * p)))
    }
}
