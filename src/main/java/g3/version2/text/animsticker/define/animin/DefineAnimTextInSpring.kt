package g3.version2.text.animsticker.define.animin

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

import kotlin.math.PI
import kotlin.math.sin

/**
 * In animation: the text springs open from nothing, wobbling in size.
 */
object DefineAnimTextInSpring {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressIn(itemSticker)
        AnimTextDraw.drawText(itemSticker, AnimTextDraw.matrix(itemSticker, (p * (1f + 0.3f * sin(p * 4f * PI.toFloat()) * (1f - p))).coerceAtLeast(0.01f)))
    }
}
