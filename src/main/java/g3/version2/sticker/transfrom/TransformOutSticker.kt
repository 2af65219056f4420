/*
 * Mirrors the entry for a sticker's exit. initDataTransformStickerOut stores the frame the exit
 * starts on. getMatrix turns eased progress p into a scale, turn or offset that is zero at p = 0
 * and full at p = 1, plus an alpha for the fade.
 */
package g3.version2.sticker.transfrom

import android.graphics.Matrix

import g3.videoeditor.ease.Ease
import g3.videoeditor.sticker.ItemSticker

/** A sticker's exit: it starts at rest where it was placed. */
object TransformOutSticker {

    /** The exit takes the last timeTransformOut milliseconds of the sticker. */
    fun initDataTransformStickerOut(itemSticker: ItemSticker, isBitmapChange: Boolean) {
        val data = itemSticker.itemStickerData
        // Counts back from endIndexFrame. For example, endIndexFrame 300 with timeTransformOut 500
        // gives 500 / 33.333333 truncated to 15, so the exit starts at frame 285.
        data.indexStartFrameTransformOut = data.endIndexFrame - (data.timeTransformOut / 33.333333f).toInt()
    }

    fun getMatrix(
        type: StickerTypeTransformOut, indexFrame: Int, frameStart: Int, totalFrame: Int, ease: Ease?,
        funAlpha: ((alpha: Int) -> Unit)?, itemSticker: ItemSticker, ratio: Float
    ): Matrix {
        val p = TransformSticker.progress(indexFrame, frameStart, totalFrame, ease)
        // A move named from one side to the other leaves over the far side.
        val from = TransformSticker.offset(type.name)
        var alpha = 255
        // ZOOM_IN shrinks to nothing (1 - p), ZOOM_OUT grows to double (1 + p), and the rotate
        // mixes finish a full turn. With dx = -from.x * p, a MOVE_LEFT name (from.x = -2) ends two
        // sticker widths to the right; types naming no side stay in place.
        val matrix = when (type) {
            StickerTypeTransformOut.ZOOM_IN -> TransformSticker.matrix(itemSticker, ratio, 1f - p)
            StickerTypeTransformOut.ZOOM_OUT -> TransformSticker.matrix(itemSticker, ratio, 1f + p)
            StickerTypeTransformOut.ZOOM_IN_VERTICAL -> TransformSticker.matrix(itemSticker, ratio, 1f, 1f - p)
            StickerTypeTransformOut.ZOOM_IN_HORIZONTAL -> TransformSticker.matrix(itemSticker, ratio, 1f - p, 1f)
            StickerTypeTransformOut.ZOOM_OUT_VERTICAL -> TransformSticker.matrix(itemSticker, ratio, 1f, 1f + p)
            StickerTypeTransformOut.ZOOM_OUT_HORIZONTAL -> TransformSticker.matrix(itemSticker, ratio, 1f + p, 1f)
            StickerTypeTransformOut.MIX__ZOOM_IN__ROTATE_IN -> TransformSticker.matrix(itemSticker, ratio, 1f - p, degrees = 360f * p)
            StickerTypeTransformOut.MIX__ZOOM_OUT__ROTATE_OUT -> TransformSticker.matrix(itemSticker, ratio, 1f + p, degrees = -360f * p)
            StickerTypeTransformOut.MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN -> TransformSticker.matrix(itemSticker, ratio, 1f - p, dx = -from.x * p)
            StickerTypeTransformOut.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT -> TransformSticker.matrix(itemSticker, ratio, 1f + p, dx = -from.x * p)
            StickerTypeTransformOut.ALPHA_ZERO_TO_SHOW -> {
                alpha = (255 * (1f - p)).toInt()
                TransformSticker.matrix(itemSticker, ratio)
            }
            else -> TransformSticker.matrix(itemSticker, ratio, dx = -from.x * p, dy = -from.y * p)
        }
        // ALPHA_ZERO_TO_SHOW fades here from 255 to 0, reaching 127 at p = 0.5; every other type
        // reports 255.
        funAlpha?.invoke(alpha)
        return matrix
    }
}
