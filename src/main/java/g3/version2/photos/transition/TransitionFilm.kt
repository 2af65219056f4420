package g3.version2.photos.transition

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

import g3.version2.photos.transition.enum_.TypeTransitionFilm
import g3.version2.photos.transition.objectdata.film.Film1
import g3.version2.photos.transition.objectdata.film.Film4
import g3.version2.photos.transition.objectdata.film.Film5
import g3.version2.photos.transition.objectdata.film.Film6

/**
 * Film looks: the two photos run past as frames of a film strip (FILM1 across, FILM2 down,
 * FILM4 across with the frame picture), a frame closes and opens on them (FILM3, FILM7), or a camera
 * picture flashes between them (FILM5, FILM6).
 */
object TransitionFilm : BaseTransition() {
    private val paintStrip = Paint().apply { color = Color.BLACK }
    private val paintHole = Paint().apply { color = Color.WHITE }

    fun drawTransitionFilm(type: TypeTransitionFilm) {
        val canvas = canvasTransition ?: return
        val first = bitmapFirst ?: return
        val second = bitmapSecond ?: return
        val p = progress()
        val w = canvas.width.toFloat()
        val h = canvas.height.toFloat()
        canvas.drawColor(Color.BLACK)
        when (type) {
            TypeTransitionFilm.FILM1, TypeTransitionFilm.FILM4 -> {
                // The strip is seen from further away in the middle of the run.
                val scale = 1f - 0.25f * kotlin.math.sin(Math.PI * p).toFloat()
                drawStrip(first, second, p, scale, true)
                val objectData = hashMapObjectData[itemPhoto.itemPhotoData.idItemPhoto]
                val frame = (objectData as? Film1)?.imgFrame ?: (objectData as? Film4)?.imgFrame
                frame?.let { canvas.drawBitmap(it, null, RectF(0f, 0f, w, h), paint) }
            }
            TypeTransitionFilm.FILM2 -> drawStrip(first, second, p, 0.8f, false)
            TypeTransitionFilm.FILM3, TypeTransitionFilm.FILM7 -> {
                // A black frame closes on the current photo and opens on the next one.
                val closing = if (p < 0.5f) p * 2f else (1f - p) * 2f
                canvas.drawBitmap(if (p < 0.5f) first else second, 0f, 0f, paint)
                val bandX = if (type == TypeTransitionFilm.FILM3) w / 2f * closing else 0f
                val bandY = h / 2f * closing
                canvas.drawRect(0f, 0f, w, bandY, paintStrip)
                canvas.drawRect(0f, h - bandY, w, h, paintStrip)
                canvas.drawRect(0f, 0f, bandX, h, paintStrip)
                canvas.drawRect(w - bandX, 0f, w, h, paintStrip)
            }
            TypeTransitionFilm.FILM5, TypeTransitionFilm.FILM6 -> {
                // The camera picture is framed over the photos and its shutter flashes white.
                canvas.drawBitmap(if (p < 0.5f) first else second, 0f, 0f, paint)
                val objectData = hashMapObjectData[itemPhoto.itemPhotoData.idItemPhoto]
                val camera = (objectData as? Film5)?.imgCamera ?: (objectData as? Film6)?.imgCamera
                camera?.let { canvas.drawBitmap(it, null, RectF(0f, 0f, w, h), paint) }
                val flash = 1f - kotlin.math.abs(p - 0.5f) * 2f
                canvas.drawColor(Color.argb((flash * flash * 255).toInt(), 255, 255, 255))
            }
        }
    }

    /** Both photos as two frames of one strip, with sprocket holes along its edges. */
    private fun drawStrip(first: Bitmap, second: Bitmap, p: Float, scale: Float, across: Boolean) {
        val canvas = canvasTransition!!
        val w = canvas.width.toFloat()
        val h = canvas.height.toFloat()
        canvas.save()
        canvas.scale(scale, scale, w / 2f, h / 2f)
        val gap = if (across) w * 0.04f else h * 0.04f
        val step = (if (across) w else h) + gap
        for ((i, bitmap) in listOf(first, second).withIndex()) {
            val offset = step * (i - p)
            val left = if (across) offset else 0f
            val top = if (across) 0f else offset
            canvas.drawBitmap(bitmap, null, RectF(left, top, left + w, top + h), paint)
        }
        val edge = (if (across) h else w) * 0.07f
        val holes = 12
        if (across) {
            canvas.drawRect(-w, -edge, 2 * w, 0f, paintStrip)
            canvas.drawRect(-w, h, 2 * w, h + edge, paintStrip)
            for (i in 0 until holes * 2) {
                val x = -w / 2f + i * w / holes - (step * p) % (w / holes)
                canvas.drawRect(x, -edge * 0.7f, x + edge * 0.4f, -edge * 0.3f, paintHole)
                canvas.drawRect(x, h + edge * 0.3f, x + edge * 0.4f, h + edge * 0.7f, paintHole)
            }
        } else {
            canvas.drawRect(-edge, -h, 0f, 2 * h, paintStrip)
            canvas.drawRect(w, -h, w + edge, 2 * h, paintStrip)
            for (i in 0 until holes * 2) {
                val y = -h / 2f + i * h / holes - (step * p) % (h / holes)
                canvas.drawRect(-edge * 0.7f, y, -edge * 0.3f, y + edge * 0.4f, paintHole)
                canvas.drawRect(w + edge * 0.3f, y, w + edge * 0.7f, y + edge * 0.4f, paintHole)
            }
        }
        canvas.restore()
    }
}
