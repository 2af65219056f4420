/*
 * Sways the text sideways three times per cycle while its alpha dips and recovers twice, so the
 * text wavers and fades like a ghost.
 */
package g3.version2.text.animsticker.define.animcombo

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * Combo animation, repeated every cycle: the text wavers and fades like a ghost.
 */
object DefineAnimTextComboSpooky {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressCombo(itemSticker)
        val canvas = itemSticker.canvasBitmapAnim!!
        val w = canvas.width.toFloat()
        // The alpha is 130 + 125·|cos(2πp)|: 255 at p = 0 and p = 0.5, dropping to 130 at p = 0.25
        // and p = 0.75. The sway reaches 1% of the canvas width.
        AnimTextDraw.drawText(itemSticker, AnimTextDraw.matrix(itemSticker, dx = w * 0.01f * sin(6f * PI.toFloat() * p)), alpha = (130 + 125 * abs(cos(2f * PI.toFloat() * p))).toInt())
    }
}
