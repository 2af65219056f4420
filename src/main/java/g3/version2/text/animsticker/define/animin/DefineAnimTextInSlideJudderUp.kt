/*
 * Brings the rows up one after another. Each row gets its own 0–1 progress derived from the shared
 * one, and this drives the row's upward slide, a shrinking shake and its fade-in.
 */
package g3.version2.text.animsticker.define.animin

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

import kotlin.math.PI
import kotlin.math.sin

/**
 * In animation: the text comes up row by row, each row shaking as it lands.
 */
object DefineAnimTextInSlideJudderUp {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressIn(itemSticker)
        val canvas = itemSticker.canvasBitmapAnim!!
        val h = canvas.height.toFloat()
        val rows = itemSticker.itemStickerData.listText.size.coerceAtLeast(1)
        // With 3 rows and p = 0.5, row 0 has local progress 1 and is settled, row 1 has 0.5, and
        // row 2 has 0, so it is still 0.3h down and transparent.
        AnimTextDraw.drawText(itemSticker) { layer ->
            AnimTextDraw.drawRows(itemSticker, layer, rowOffset = { i ->
                val local = (p * rows - i).coerceIn(0f, 1f)
                Pair(0f, h * 0.3f * (1f - local) * (1f + 0.3f * sin(local * 6f * PI.toFloat())))
            }, rowAlpha = { i -> ((p * rows - i).coerceIn(0f, 1f) * 255).toInt() })
        }
    }
}
