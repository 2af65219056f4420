/*
 * Reveals the next photo through a growing shape. Each frame draws the current photo and opens an
 * offscreen layer, then paints a path or an object-data picture into it as the mask. The next
 * photo is drawn with SRC_IN so it survives only where the mask left alpha, and the layer is
 * merged back over the current photo.
 */
package g3.version2.photos.transition

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

import g3.version2.photos.transition.enum_.TypeTransitionMask
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionClouds
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionClouds1
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionErasure
import g3.version2.photos.transition.objectdata.mask.ObjectDataTransitionInk

/**
 * Shows the next photo (bitmapSecond) through a shape that grows from the middle of the current one
 * (bitmapFirst): a circle, star or heart, or the ink, erasure or cloud picture of the object data.
 */
object TransitionMask : BaseTransition() {
    /**
     * SRC_IN keeps incoming pixels only where the layer already holds alpha, scaled by that alpha.
     */
    private val paintSrcIn = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN) }

    fun drawTransitionMask(type: TypeTransitionMask) {
        val canvas = canvasTransition ?: return
        val first = bitmapFirst ?: return
        val second = bitmapSecond ?: return
        val p = progress()
        val w = canvas.width.toFloat()
        val h = canvas.height.toFloat()
        val cx = w / 2f
        val cy = h / 2f
        // Big enough at the end for the shape to cover the corners.
        val size = hypot(w, h) * 1.2f * p
        canvas.drawColor(Color.BLACK)
        canvas.drawBitmap(first, 0f, 0f, paint)
        val pictureMask: Bitmap? = when (type) {
            TypeTransitionMask.INK -> (objectData() as? ObjectDataTransitionInk)?.bitmapInk
            TypeTransitionMask.ERASURE -> (objectData() as? ObjectDataTransitionErasure)?.bitmapErasure
            TypeTransitionMask.CLOUDS -> (objectData() as? ObjectDataTransitionClouds)?.bitmapCloud
            TypeTransitionMask.CLOUDS1 -> (objectData() as? ObjectDataTransitionClouds1)?.bitmapCloud
            else -> null
        }
        // The layer separates the mask from the current photo beneath it. Drawn straight onto the
        // canvas, SRC_IN would keep the next photo wherever the current photo is opaque.
        val layer = canvas.saveLayer(0f, 0f, w, h, null)
        if (pictureMask != null) {
            matrix.reset()
            // The picture is drawn 1.5 times size wide. At p = 0.5 on 1080x1920, size is about
            // 1322, so a 500-pixel picture scales by about 3.97; the floor of 1 prevents division
            // by zero.
            val scale = size * 1.5f / pictureMask.width.coerceAtLeast(1)
            matrix.setTranslate(cx - pictureMask.width / 2f, cy - pictureMask.height / 2f)
            // The translate centres the picture on the canvas, and scaling about that centre then
            // keeps it centred as it grows.
            matrix.postScale(scale, scale, cx, cy)
            canvas.drawBitmap(pictureMask, matrix, paint)
        } else {
            val path = when (type) {
                TypeTransitionMask.STAR, TypeTransitionMask.STAR1 -> star(cx, cy, size, if (type == TypeTransitionMask.STAR1) 360f * p else 0f)
                TypeTransitionMask.HEART, TypeTransitionMask.HEART1, TypeTransitionMask.HEART2 -> heart(cx, cy, size)
                else -> Path().apply {
                    // CIRCLE grows from the middle, CIRCLE1 from the top left corner; the shapes
                    // whose picture is missing fall back to the middle circle.
                    if (type == TypeTransitionMask.CIRCLE1) addCircle(0f, 0f, size, Path.Direction.CW)
                    else addCircle(cx, cy, size / 2f, Path.Direction.CW)
                }
            }
            canvas.drawPath(path, Paint().apply { isAntiAlias = true; color = Color.WHITE })
        }
        canvas.drawBitmap(second, 0f, 0f, paintSrcIn)
        canvas.restoreToCount(layer)
    }

    private fun objectData() = hashMapObjectData[itemPhoto.itemPhotoData.idItemPhoto]

    private fun star(cx: Float, cy: Float, size: Float, rotate: Float): Path {
        val path = Path()
        // outer is 1.25 * size and inner is size / 2, so the star's inner points sit at the CIRCLE
        // radius.
        val outer = size / 2f / 0.4f
        val inner = outer * 0.4f
        for (i in 0 until 10) {
            val r = if (i % 2 == 0) outer else inner
            // Ten vertices 36 degrees apart alternate between outer and inner, starting straight
            // above the centre. STAR1 adds 360p, making one full turn over the transition.
            val angle = Math.toRadians((rotate - 90f + i * 36f).toDouble())
            val x = cx + r * cos(angle).toFloat()
            val y = cy + r * sin(angle).toFloat()
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
        return path
    }

    private fun heart(cx: Float, cy: Float, size: Float): Path {
        // s is about 1.43 * size, which puts the top notch at cy - 0.35s = cy - size / 2 and the
        // bottom tip at cy + 0.8s.
        val s = size / 2f / 0.35f
        return Path().apply {
            moveTo(cx, cy + s * 0.8f)
            cubicTo(cx - s * 1.2f, cy, cx - s * 0.6f, cy - s * 0.9f, cx, cy - s * 0.35f)
            cubicTo(cx + s * 0.6f, cy - s * 0.9f, cx + s * 1.2f, cy, cx, cy + s * 0.8f)
            close()
        }
    }
}
