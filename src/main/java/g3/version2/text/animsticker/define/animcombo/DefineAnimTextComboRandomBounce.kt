package g3.version2.text.animsticker.define.animcombo

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

/**
 * Combo animation, repeated every cycle: the text rows hop at their own times.
 */
object DefineAnimTextComboRandomBounce {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressCombo(itemSticker)
        val height = itemSticker.itemStickerData.textHeightOneLine
        AnimTextDraw.drawText(itemSticker) { AnimTextDraw.drawRows(itemSticker, it, rowOffset = { i -> Pair(0f, -height * 0.4f * abs(sin(PI.toFloat() * (2f * p + i * 0.37f)))) }) }
    }
}
