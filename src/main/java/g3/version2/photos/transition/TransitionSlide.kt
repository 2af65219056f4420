package g3.version2.photos.transition

import android.graphics.Camera
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF

import g3.version2.photos.transition.enum_.TypeTransitionSlide

/**
 * Slides, turns and sweeps from the current photo (bitmapFirst) to the next (bitmapSecond).
 */
object TransitionSlide : BaseTransition() {
    private const val COUNT_BLINDS = 8
    private val camera = Camera()

    fun drawTransitionSlide(type: TypeTransitionSlide) {
        val canvas = canvasTransition ?: return
        val first = bitmapFirst ?: return
        val second = bitmapSecond ?: return
        val p = progress()
        val w = canvas.width.toFloat()
        val h = canvas.height.toFloat()
        canvas.drawColor(Color.BLACK)
        when (type) {
            TypeTransitionSlide.BLINDS -> {
                // Each slat of the next photo opens downwards inside its own band.
                canvas.drawBitmap(first, 0f, 0f, paint)
                val band = h / COUNT_BLINDS
                canvas.save()
                val path = Path()
                for (i in 0 until COUNT_BLINDS) path.addRect(0f, i * band, w, i * band + band * p, Path.Direction.CW)
                canvas.clipPath(path)
                canvas.drawBitmap(second, 0f, 0f, paint)
                canvas.restore()
            }
            TypeTransitionSlide.PANE -> {
                canvas.drawBitmap(first, 0f, 0f, paint)
                canvas.drawBitmap(second, w * (1f - p), 0f, paint)
            }
            TypeTransitionSlide.SQUEEZE -> {
                // The current photo is squeezed to the left edge while the next one widens.
                matrix.reset()
                matrix.setScale((1f - p).coerceAtLeast(0.001f), 1f, 0f, 0f)
                canvas.drawBitmap(first, matrix, paint)
                matrix.reset()
                matrix.setScale(p.coerceAtLeast(0.001f), 1f, w, 0f)
                canvas.drawBitmap(second, matrix, paint)
            }
            TypeTransitionSlide.OPEN -> {
                // The current photo parts in the middle like two doors.
                canvas.drawBitmap(second, 0f, 0f, paint)
                canvas.save()
                canvas.clipRect(0f, 0f, w / 2f * (1f - p), h)
                canvas.drawBitmap(first, -w / 2f * p, 0f, paint)
                canvas.restore()
                canvas.save()
                canvas.clipRect(w / 2f * (1f + p), 0f, w, h)
                canvas.drawBitmap(first, w / 2f * p, 0f, paint)
                canvas.restore()
            }
            TypeTransitionSlide.SWITCH -> {
                // Both photos shrink aside, trade places, and the next one comes forward.
                val s = 1f - 0.3f * kotlin.math.sin(Math.PI * p).toFloat()
                matrix.reset()
                matrix.setScale(s, s, w / 2f, h / 2f)
                matrix.postTranslate(-w * p, 0f)
                canvas.drawBitmap(first, matrix, paint)
                matrix.reset()
                matrix.setScale(s, s, w / 2f, h / 2f)
                matrix.postTranslate(w * (1f - p), 0f)
                canvas.drawBitmap(second, matrix, paint)
            }
            TypeTransitionSlide.CLOCK_WIPE, TypeTransitionSlide.WINDMILL -> {
                canvas.drawBitmap(first, 0f, 0f, paint)
                val radius = kotlin.math.hypot(w, h)
                val oval = RectF(w / 2f - radius, h / 2f - radius, w / 2f + radius, h / 2f + radius)
                val path = Path()
                // One hand sweeps the full circle; the windmill's four blades sweep a quarter each.
                val blades = if (type == TypeTransitionSlide.CLOCK_WIPE) 1 else 4
                for (i in 0 until blades) {
                    path.moveTo(w / 2f, h / 2f)
                    path.arcTo(oval, -90f + i * 360f / blades, 360f / blades * p)
                    path.close()
                }
                canvas.save()
                canvas.clipPath(path)
                canvas.drawBitmap(second, 0f, 0f, paint)
                canvas.restore()
            }
            TypeTransitionSlide.BOUNCE -> {
                // The next photo drops in from the top and bounces back once before settling.
                val y = if (p < 0.7f) -h + h * (p / 0.7f) else h * 0.1f * kotlin.math.sin(Math.PI * (p - 0.7f) / 0.3f).toFloat() * -1f
                canvas.drawBitmap(first, 0f, 0f, paint)
                canvas.drawBitmap(second, 0f, y, paint)
            }
            TypeTransitionSlide.CUBE -> {
                // The two photos sit on adjacent faces of a cube turning to the left.
                val seam = w * (1f - p)
                drawFace(first, -90f * p, w, seam, h)
                drawFace(second, 90f * (1f - p), 0f, seam, h)
            }
            TypeTransitionSlide.MEMORY1 -> {
                // The current photo fades to grey while the next one fades in over it.
                val colorMatrix = ColorMatrix().apply { setSaturation(1f - p) }
                canvas.drawBitmap(first, 0f, 0f, paintAlpha(1f).apply { colorFilter = ColorMatrixColorFilter(colorMatrix) })
                canvas.drawBitmap(second, 0f, 0f, paintAlpha(p))
            }
        }
    }

    /** Turns the bitmap about its edge edgeX by degrees and puts that edge on the seam. */
    private fun drawFace(bitmap: android.graphics.Bitmap, degrees: Float, edgeX: Float, seam: Float, h: Float) {
        camera.save()
        camera.rotateY(degrees)
        matrix.reset()
        camera.getMatrix(matrix)
        camera.restore()
        matrix.preTranslate(-edgeX, -h / 2f)
        matrix.postTranslate(seam, h / 2f)
        canvasTransition!!.drawBitmap(bitmap, matrix, paint)
    }
}
