package g3.version2.text.animsticker.define.animcombo

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

import kotlin.math.PI
import kotlin.math.sin

/**
 * Combo animation, repeated every cycle: the text beats in size and brightness.
 */
object DefineAnimTextComboC006 {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressCombo(itemSticker)
        AnimTextDraw.drawText(itemSticker, AnimTextDraw.matrix(itemSticker, 1f + 0.1f * sin(2f * PI.toFloat() * p)), alpha = (205 + 50 * sin(2f * PI.toFloat() * p)).toInt())
    }
}
