/*
 * Works out, frame by frame, the matrix and alpha of a sticker's repeating movement. The setup
 * step turns the movement's duration in milliseconds into an end frame at 33.3 ms per frame.
 * getMatrix finds how far the frame is into the current repeat of speed frames, eases that
 * position, and turns it into a scale, turn or offset through TransformSticker.matrix. The alpha
 * goes to funAlpha on every call.
 */
package g3.version2.sticker.transfrom

import android.graphics.Matrix
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

import g3.videoeditor.ease.Ease
import g3.videoeditor.sticker.ItemSticker

/** A movement the sticker repeats every speed frames, from its first frame for timeTransformCombo milliseconds. */
object TransformComboSticker {

    fun initDataTransformStickerCombo(itemSticker: ItemSticker, isBitmapChange: Boolean) {
        val data = itemSticker.itemStickerData
        // For example, start frame 60 and 2000 ms give 60 + 60 = 120.
        data.indexEndFrameTransformCombo = data.startIndexFrame + (data.timeTransformCombo / 33.333333f).toInt()
    }

    fun getMatrix(
        type: StickerTypeTransformCombo, indexFrame: Int, frameStart: Int, totalFrame: Int, speed: Int, ease: Ease?,
        funAlpha: ((alpha: Int) -> Unit)?, itemSticker: ItemSticker, ratio: Float
    ): Matrix {
        // A speed of zero or less becomes 1, so the modulo below never divides by zero. With a
        // cycle of 1 the position is always 0.
        val cycle = speed.coerceAtLeast(1)
        // Position within the current repeat, eased.
        val p = TransformSticker.progress(Math.floorMod(indexFrame - frameStart, cycle), 0, cycle, ease)
        // One full sine period per repeat. It is 0 at the start, the middle and the end.
        val wave = sin(2f * PI.toFloat() * p)
        var alpha = 255
        val matrix = when (type) {
            StickerTypeTransformCombo.JIGGLE -> TransformSticker.matrix(itemSticker, ratio, 1f + 0.05f * sin(4f * PI.toFloat() * p), degrees = 5f * wave)
            StickerTypeTransformCombo.WIPER -> TransformSticker.matrix(itemSticker, ratio, degrees = 30f * wave)
            StickerTypeTransformCombo.SCROLL_UP -> TransformSticker.matrix(itemSticker, ratio, dy = 1f - 2f * p)
            StickerTypeTransformCombo.SCROLL_LEFT -> TransformSticker.matrix(itemSticker, ratio, dx = 1f - 2f * p)
            StickerTypeTransformCombo.WOBBLE -> TransformSticker.matrix(itemSticker, ratio, 1f + 0.1f * wave, 1f - 0.1f * wave)
            StickerTypeTransformCombo.ROTATE -> TransformSticker.matrix(itemSticker, ratio, degrees = 360f * p)
            // A cosine near zero is replaced by 0.01, so the horizontal scale never reaches zero.
            StickerTypeTransformCombo.FLIP -> TransformSticker.matrix(itemSticker, ratio, cos(2f * PI.toFloat() * p).let { if (abs(it) < 0.01f) 0.01f else it }, 1f)
            // abs(wave) gives two hops per repeat, and dy is never above 0.
            StickerTypeTransformCombo.JUMP -> TransformSticker.matrix(itemSticker, ratio, dy = -0.3f * abs(wave))
            StickerTypeTransformCombo.PULSE -> TransformSticker.matrix(itemSticker, ratio, 1f + 0.15f * wave)
            StickerTypeTransformCombo.FLASH -> {
                // Full alpha in the first half of each repeat and 40 in the second.
                alpha = if (p < 0.5f) 255 else 40
                TransformSticker.matrix(itemSticker, ratio)
            }
            StickerTypeTransformCombo.SHAKE_1 -> TransformSticker.matrix(itemSticker, ratio, dx = 0.05f * sin(8f * PI.toFloat() * p))
            StickerTypeTransformCombo.SWING -> TransformSticker.matrix(itemSticker, ratio, degrees = 15f * wave)
            StickerTypeTransformCombo.NONE -> TransformSticker.matrix(itemSticker, ratio)
        }
        // Called for every type. Only FLASH changes alpha from 255.
        funAlpha?.invoke(alpha)
        return matrix
    }
}
