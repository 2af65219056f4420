package g3.version2.text.animsticker.define.animcombo

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

import kotlin.math.PI
import kotlin.math.sin

/**
 * Combo animation, repeated every cycle: the text leans from side to side as if blown by wind.
 */
object DefineAnimTextComboM006 {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressCombo(itemSticker)
        AnimTextDraw.drawText(itemSticker, AnimTextDraw.matrix(itemSticker).apply { val (cx, cy) = AnimTextDraw.centre(itemSticker); postSkew(0.2f * sin(2f * PI.toFloat() * p), 0f, cx, cy) })
    }
}
