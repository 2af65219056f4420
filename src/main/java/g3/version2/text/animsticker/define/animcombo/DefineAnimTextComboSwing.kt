package g3.version2.text.animsticker.define.animcombo

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

import kotlin.math.PI
import kotlin.math.sin

/**
 * Combo animation, repeated every cycle: the text swings from its top like a sign.
 */
object DefineAnimTextComboSwing {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressCombo(itemSticker)
        val canvas = itemSticker.canvasBitmapAnim!!
        val w = canvas.width.toFloat()
        AnimTextDraw.drawText(itemSticker, AnimTextDraw.matrix(itemSticker).apply { postRotate(20f * sin(2f * PI.toFloat() * p), w / 2f, itemSticker.getPyOfRowText() - itemSticker.itemStickerData.textHeightOneLine) })
    }
}
