/*
 * Draws one frame of a basic transition onto canvasTransition, using the paint, matrix, progress
 * and object-data map that init prepared. Each effect starts from black and reads its look from p:
 * the fades, flip and blur switch photos at p = 0.5, while the others blend, clip or move both
 * photos together.
 */
package g3.version2.photos.transition

import android.graphics.Color

import g3.version2.photos.transition.enum_.TypeTransitionBasic
import g3.version2.photos.transition.objectdata.basic.BlurBasic
import g3.version2.photos.transition.objectdata.basic.Infinite2

/**
 * Fades, wipes, pushes and flips from the current photo (bitmapFirst) to the next (bitmapSecond).
 * Like the other renderers it reads the frame state that init set.
 */
object TransitionBasic : BaseTransition() {

    fun drawTransitionBasic(type: TypeTransitionBasic) {
        val canvas = canvasTransition ?: return
        val first = bitmapFirst ?: return
        val second = bitmapSecond ?: return
        val p = progress()
        val w = canvas.width.toFloat()
        val h = canvas.height.toFloat()
        // Clears the previous frame, so any area the photos no longer cover, as in the pushes or
        // the narrowed flip, shows black.
        canvas.drawColor(Color.BLACK)
        when (type) {
            TypeTransitionBasic.BLACK_FADE, TypeTransitionBasic.WHITE_FADE, TypeTransitionBasic.BLANCH -> {
                // Out to the colour over the first half, in from it over the second.
                val colour = if (type == TypeTransitionBasic.BLACK_FADE) Color.BLACK else Color.WHITE
                if (p < 0.5f) {
                    canvas.drawBitmap(first, 0f, 0f, paint)
                    // The colour's alpha is p * 2 * 255, so p = 0.25 gives 127 and it is fully
                    // opaque at the switch. The second branch mirrors this, giving 127 again at p
                    // = 0.75.
                    canvas.drawColor(Color.argb((p * 2f * 255).toInt(), Color.red(colour), Color.green(colour), Color.blue(colour)))
                } else {
                    canvas.drawBitmap(second, 0f, 0f, paint)
                    canvas.drawColor(Color.argb(((1f - p) * 2f * 255).toInt(), Color.red(colour), Color.green(colour), Color.blue(colour)))
                }
            }
            TypeTransitionBasic.MIX, TypeTransitionBasic.SUPERIMPOSE -> {
                // MIX fades the first photo out as the second fades in. SUPERIMPOSE keeps the
                // first fully drawn under the incoming one.
                canvas.drawBitmap(first, 0f, 0f, paintAlpha(if (type == TypeTransitionBasic.MIX) 1f - p else 1f))
                canvas.drawBitmap(second, 0f, 0f, paintAlpha(p))
            }
            TypeTransitionBasic.FLASHES -> {
                canvas.drawBitmap(first, 0f, 0f, paintAlpha(1f - p))
                canvas.drawBitmap(second, 0f, 0f, paintAlpha(p))
                // White peaks at the middle of the transition.
                val flash = 1f - kotlin.math.abs(p - 0.5f) * 2f
                // flash is 1 at p = 0.5 (alpha 255) and 0.5 at p = 0.25 or 0.75 (alpha 127).
                canvas.drawColor(Color.argb((flash * 255).toInt(), 255, 255, 255))
            }
            TypeTransitionBasic.FLIP -> {
                // The photo turns edge-on at the middle, showing the next one on the way back.
                val scaleX = kotlin.math.abs(1f - 2f * p)
                matrix.reset()
                // The value |1 - 2p| runs 1, 0.5, 0, 0.5, 1 at quarter steps of p. The floor keeps
                // a zero X scale out of the matrix at the midpoint, and the centre pivot keeps the
                // photo centred.
                matrix.setScale(scaleX.coerceAtLeast(0.001f), 1f, w / 2f, h / 2f)
                canvas.drawBitmap(if (p < 0.5f) first else second, matrix, paint)
            }
            TypeTransitionBasic.OPEN_VERTICAL, TypeTransitionBasic.OPEN_HORIZONTAL -> {
                canvas.drawBitmap(first, 0f, 0f, paint)
                canvas.save()
                if (type == TypeTransitionBasic.OPEN_VERTICAL) {
                    // The revealed band is centred and w * p wide in total. With w = 1000 at p =
                    // 0.5 it spans 250 to 750.
                    canvas.clipRect(w / 2f * (1f - p), 0f, w / 2f * (1f + p), h)
                } else {
                    canvas.clipRect(0f, h / 2f * (1f - p), w, h / 2f * (1f + p))
                }
                canvas.drawBitmap(second, 0f, 0f, paint)
                canvas.restore()
            }
            TypeTransitionBasic.WIPE_RIGHT, TypeTransitionBasic.WIPE_LEFT,
            TypeTransitionBasic.WIPE_DOWN, TypeTransitionBasic.WIPE_UP -> {
                canvas.drawBitmap(first, 0f, 0f, paint)
                canvas.save()
                when (type) {
                    // Each wipe is named for the way its edge travels. WIPE_RIGHT shows the next
                    // photo from x = 0 to w * p, which is 300 pixels at p = 0.3 on a 1000-wide
                    // canvas.
                    TypeTransitionBasic.WIPE_RIGHT -> canvas.clipRect(0f, 0f, w * p, h)
                    TypeTransitionBasic.WIPE_LEFT -> canvas.clipRect(w * (1f - p), 0f, w, h)
                    TypeTransitionBasic.WIPE_DOWN -> canvas.clipRect(0f, 0f, w, h * p)
                    else -> canvas.clipRect(0f, h * (1f - p), w, h)
                }
                canvas.drawBitmap(second, 0f, 0f, paint)
                canvas.restore()
            }
            TypeTransitionBasic.UP, TypeTransitionBasic.DOWN, TypeTransitionBasic.LEFT, TypeTransitionBasic.RIGHT -> {
                // The next photo pushes the current one out in the named direction.
                val dx = when (type) { TypeTransitionBasic.LEFT -> -w; TypeTransitionBasic.RIGHT -> w; else -> 0f }
                val dy = when (type) { TypeTransitionBasic.UP -> -h; TypeTransitionBasic.DOWN -> h; else -> 0f }
                canvas.drawBitmap(first, dx * p, dy * p, paint)
                // The second photo trails one full screen behind the first. For LEFT with w = 1000
                // at p = 0.25, the first is at x = -250 and the second at 750, so they stay edge
                // to edge.
                canvas.drawBitmap(second, dx * (p - 1f), dy * (p - 1f), paint)
            }
            TypeTransitionBasic.BLUR -> {
                // Missing data, or data of another class, gives null, and then only the sharp
                // photos are drawn.
                val objectData = hashMapObjectData[itemPhoto.itemPhotoData.idItemPhoto] as? BlurBasic
                // Sharp to blurred on the current photo, then blurred to sharp on the next.
                if (p < 0.5f) {
                    canvas.drawBitmap(first, 0f, 0f, paint)
                    // The blurred copy's alpha climbs to 1 at the midpoint and bmBlurS then falls
                    // back to 0, so the photos swap under full blur.
                    objectData?.bmBlurF?.let { canvas.drawBitmap(it, 0f, 0f, paintAlpha(p * 2f)) }
                } else {
                    canvas.drawBitmap(second, 0f, 0f, paint)
                    objectData?.bmBlurS?.let { canvas.drawBitmap(it, 0f, 0f, paintAlpha((1f - p) * 2f)) }
                }
            }
            TypeTransitionBasic.INFINITE2 -> {
                val objectData = hashMapObjectData[itemPhoto.itemPhotoData.idItemPhoto] as? Infinite2
                val centre = objectData?.midScale ?: android.graphics.PointF(w / 2f, h / 2f)
                // The current photo zooms in towards the centre while the next one grows out of it.
                matrix.reset()
                matrix.setScale(1f + 2f * p, 1f + 2f * p, centre.x, centre.y)
                canvas.drawBitmap(first, matrix, paintAlpha(1f - p))
                matrix.reset()
                // The first photo grows from 1x to 3x while fading out, and the second grows from
                // 0.3x to 1x while fading in. At p = 0.5 they stand at 2x and 0.65x, both pivoting
                // on midScale or, without it, the canvas centre.
                matrix.setScale(0.3f + 0.7f * p, 0.3f + 0.7f * p, centre.x, centre.y)
                canvas.drawBitmap(second, matrix, paintAlpha(p))
            }
        }
    }
}
