package g3.version2.text.animsticker.define.animcombo

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos

/**
 * Combo animation, repeated every cycle: the text folds shut and opens again.
 */
object DefineAnimTextComboFold {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressCombo(itemSticker)
        AnimTextDraw.drawText(itemSticker, AnimTextDraw.matrix(itemSticker, 1f, abs(cos(PI.toFloat() * p)).coerceAtLeast(0.01f)))
    }
}
