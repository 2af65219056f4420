package g3.version2.text.animsticker.define.animcombo

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

import kotlin.math.PI
import kotlin.math.sin

/**
 * Combo animation, repeated every cycle: the text rows rise and fall one after another like a wave.
 */
object DefineAnimTextComboWave {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressCombo(itemSticker)
        val rows = itemSticker.itemStickerData.listText.size.coerceAtLeast(1)
        val height = itemSticker.itemStickerData.textHeightOneLine
        AnimTextDraw.drawText(itemSticker) { AnimTextDraw.drawRows(itemSticker, it, rowOffset = { i -> Pair(0f, height * 0.3f * sin(2f * PI.toFloat() * (p + i / rows.toFloat()))) }) }
    }
}
