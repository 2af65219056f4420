package g3.version2.text.animsticker.define.animcombo

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos

/**
 * Combo animation, repeated every cycle: the text flips over about its upright middle line.
 */
object DefineAnimTextComboFlip {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressCombo(itemSticker)
        AnimTextDraw.drawText(itemSticker, AnimTextDraw.matrix(itemSticker, cos(2f * PI.toFloat() * p).let { if (abs(it) < 0.01f) 0.01f else it }, 1f))
    }
}
