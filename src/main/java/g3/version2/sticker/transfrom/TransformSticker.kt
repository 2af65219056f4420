package g3.version2.sticker.transfrom

import android.graphics.Matrix
import android.graphics.PointF

import g3.version2.photos.transform.BaseCalculatorAnimation
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import g3.videoeditor.sticker.ItemSticker

/**
 * What the sticker transforms share: eased progress through their frames and the sticker's own
 * matrix (its place, scale and turn, as ItemSticker draws it at rest) with a movement added.
 */
object TransformSticker {

    /** 0 at frameStart, 1 at frameStart + totalFrame, eased; frames outside hold at the ends. */
    fun progress(indexFrame: Int, frameStart: Int, totalFrame: Int, ease: Ease?): Float {
        if (totalFrame <= 0) return 1f
        return BaseCalculatorAnimation.getValue(
            indexFrame.coerceIn(frameStart, frameStart + totalFrame), frameStart, totalFrame, 0f, 1f,
            EasingInterpolator(ease ?: Ease.LINEAR)
        ).coerceIn(0f, 1f)
    }

    /**
     * The sticker at rest, then scaled (scaleX, scaleY times its own scale) and turned by degrees
     * more about its centre, and moved by (dx, dy) sticker sizes.
     */
    fun matrix(
        itemSticker: ItemSticker, ratio: Float, scaleX: Float = 1f, scaleY: Float = scaleX,
        degrees: Float = 0f, dx: Float = 0f, dy: Float = 0f
    ): Matrix {
        val data = itemSticker.itemStickerData
        val bitmap = itemSticker.bitmapPhoto!!
        val x = data.pointTranslate.x * ratio
        val y = data.pointTranslate.y * ratio
        data.pointRotate = PointF(x + bitmap.width / 2, y + bitmap.height / 2)
        val width = bitmap.width * data.scale
        val height = bitmap.height * data.scale
        return Matrix().apply {
            setTranslate(x, y)
            postScale(data.scale * scaleX, data.scale * scaleY, data.pointRotate.x, data.pointRotate.y)
            postRotate(data.rotate + degrees, data.pointRotate.x, data.pointRotate.y)
            postTranslate(dx * width, dy * height)
        }
    }

    /** Sticker sizes (x, y) from the rest place out of the frame for the moves that name a side or corner. */
    fun offset(name: String): PointF {
        var x = 0f
        var y = 0f
        if (name.startsWith("MOVE_LEFT") || name.startsWith("MIX__MOVE_LEFT")) x = -2f
        if (name.startsWith("MOVE_RIGHT") || name.startsWith("MIX__MOVE_RIGHT")) x = 2f
        if (name.startsWith("MOVE_TOP") || name.startsWith("MOVE_LEFT_TOP") || name.startsWith("MOVE_RIGHT_TOP")) y = -2f
        if (name.startsWith("MOVE_BOTTOM") || name.startsWith("MOVE_LEFT_BOTTOM") || name.startsWith("MOVE_RIGHT_BOTTOM")) y = 2f
        return PointF(x, y)
    }
}
