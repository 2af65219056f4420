/*
 * Turns a sticker's entry into a matrix and an alpha for one frame. initDataTransformStickerIn
 * stores the frame the entry ends on. getMatrix maps the frame to eased progress p through
 * TransformSticker.progress, picks by type a scale, turn or offset that is gone at p = 1, and
 * builds the matrix with TransformSticker.matrix, which also rewrites the sticker's pointRotate.
 */
package g3.version2.sticker.transfrom

import android.graphics.Matrix

import g3.videoeditor.ease.Ease
import g3.videoeditor.sticker.ItemSticker

/** A sticker's entry: it ends at rest where it was placed. */
object TransformInSticker {

    /** The entry runs from the sticker's first frame for timeTransformIn milliseconds. */
    fun initDataTransformStickerIn(itemSticker: ItemSticker, isBitmapChange: Boolean) {
        val data = itemSticker.itemStickerData
        // Milliseconds become whole frames by dividing by 33.333333 and truncating. For example,
        // timeTransformIn 1000 gives 30, so a sticker starting at frame 60 ends its entry at frame
        // 90.
        data.indexEndFrameTransformIn = data.startIndexFrame + (data.timeTransformIn / 33.333333f).toInt()
    }

    fun getMatrix(
        type: StickerTypeTransformIn, indexFrame: Int, frameStart: Int, totalFrame: Int, ease: Ease?,
        funAlpha: ((alpha: Int) -> Unit)?, itemSticker: ItemSticker, ratio: Float
    ): Matrix {
        val p = TransformSticker.progress(indexFrame, frameStart, totalFrame, ease)
        val from = TransformSticker.offset(type.name)
        var alpha = 255
        // Every case is at rest by p = 1. ZOOM_OUT starts at double size, the rotate mixes start a
        // full turn away, and the moves start from.x sticker widths off. Types not listed use the
        // offset, which is (0, 0) when the name has no side, so those draw at rest.
        val matrix = when (type) {
            StickerTypeTransformIn.ZOOM_IN -> TransformSticker.matrix(itemSticker, ratio, p)
            StickerTypeTransformIn.ZOOM_OUT -> TransformSticker.matrix(itemSticker, ratio, 2f - p)
            StickerTypeTransformIn.ZOOM_IN_VERTICAL -> TransformSticker.matrix(itemSticker, ratio, 1f, p)
            StickerTypeTransformIn.ZOOM_IN_HORIZONTAL -> TransformSticker.matrix(itemSticker, ratio, p, 1f)
            StickerTypeTransformIn.ZOOM_OUT_VERTICAL -> TransformSticker.matrix(itemSticker, ratio, 1f, 2f - p)
            StickerTypeTransformIn.ZOOM_OUT_HORIZONTAL -> TransformSticker.matrix(itemSticker, ratio, 2f - p, 1f)
            StickerTypeTransformIn.MIX__ZOOM_IN__ROTATE_IN -> TransformSticker.matrix(itemSticker, ratio, p, degrees = -360f * (1f - p))
            StickerTypeTransformIn.MIX__ZOOM_OUT__ROTATE_OUT -> TransformSticker.matrix(itemSticker, ratio, 2f - p, degrees = 360f * (1f - p))
            StickerTypeTransformIn.MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN -> TransformSticker.matrix(itemSticker, ratio, p, dx = from.x * (1f - p))
            StickerTypeTransformIn.MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT -> TransformSticker.matrix(itemSticker, ratio, 2f - p, dx = from.x * (1f - p))
            StickerTypeTransformIn.ALPHA_ZERO_TO_SHOW -> {
                alpha = (255 * p).toInt()
                TransformSticker.matrix(itemSticker, ratio)
            }
            else -> TransformSticker.matrix(itemSticker, ratio, dx = from.x * (1f - p), dy = from.y * (1f - p))
        }
        // alpha stays 255 except for ALPHA_ZERO_TO_SHOW, where p = 0.5 gives 127; it is reported
        // only after the matrix is built.
        funAlpha?.invoke(alpha)
        return matrix
    }
}
