package g3.version2.photos.transition

import android.graphics.Color
import android.graphics.Path

import g3.version2.photos.transition.enum_.TypeTransitionSlice

/**
 * The current photo (bitmapFirst) is cut into slices that leave one after another, uncovering the
 * next photo (bitmapSecond). SLICE1-4 cut columns, SLICE5-8 rows, SLICE9-12 cut it in two along a
 * diagonal; within each group the count and the direction change.
 */
object TransitionSlice : BaseTransition() {

    fun drawTransitionSlice(type: TypeTransitionSlice) {
        val canvas = canvasTransition ?: return
        val first = bitmapFirst ?: return
        val second = bitmapSecond ?: return
        val p = progress()
        val w = canvas.width.toFloat()
        val h = canvas.height.toFloat()
        val group = type.ordinal / 4
        val variant = type.ordinal % 4
        canvas.drawColor(Color.BLACK)
        canvas.drawBitmap(second, 0f, 0f, paint)
        if (group < 2) {
            val count = 3 + variant * 2
            val columns = group == 0
            val size = (if (columns) w else h) / count
            for (i in 0 until count) {
                // Each slice starts a little after the one before it.
                val delay = i * 0.5f / count
                val local = ((p - delay) / 0.5f).coerceIn(0f, 1f)
                // Even slices go one way and odd slices the other in variants 1 and 3.
                val direction = if (variant % 2 == 1 && i % 2 == 1) -1f else 1f
                canvas.save()
                if (columns) {
                    canvas.clipRect(i * size, 0f, (i + 1) * size, h)
                    canvas.drawBitmap(first, 0f, direction * h * local, paint)
                } else {
                    canvas.clipRect(0f, i * size, w, (i + 1) * size)
                    canvas.drawBitmap(first, direction * w * local, 0f, paint)
                }
                canvas.restore()
            }
        } else {
            // The cut runs corner to corner, or through the middle for variants 2 and 3.
            val half1 = Path()
            val half2 = Path()
            if (variant < 2) {
                half1.apply { moveTo(0f, 0f); lineTo(w, 0f); lineTo(0f, h); close() }
                half2.apply { moveTo(w, 0f); lineTo(w, h); lineTo(0f, h); close() }
            } else {
                half1.apply { moveTo(0f, 0f); lineTo(w, 0f); lineTo(w, h * 0.3f); lineTo(0f, h * 0.7f); close() }
                half2.apply { moveTo(0f, h * 0.7f); lineTo(w, h * 0.3f); lineTo(w, h); lineTo(0f, h); close() }
            }
            val away = if (variant % 2 == 0) 1f else -1f
            canvas.save()
            canvas.translate(-w * p * away, -h * p)
            canvas.clipPath(half1)
            canvas.drawBitmap(first, 0f, 0f, paint)
            canvas.restore()
            canvas.save()
            canvas.translate(w * p * away, h * p)
            canvas.clipPath(half2)
            canvas.drawBitmap(first, 0f, 0f, paint)
            canvas.restore()
        }
    }
}
