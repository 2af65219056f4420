package g3.version2.photos.transition

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import kotlin.math.abs
import kotlin.random.Random

import g3.version2.photos.transition.enum_.TypeTransitionGlitch
import g3.version2.photos.transition.objectdata.glitch.Glitch1
import g3.version2.photos.transition.objectdata.glitch.Glitch11
import g3.version2.photos.transition.objectdata.glitch.Glitch2
import g3.version2.photos.transition.objectdata.glitch.Glitch3
import g3.version2.photos.transition.objectdata.glitch.Glitch7

/**
 * Cuts from the current photo to the next one at the middle of the transition, distorting the
 * picture most strongly at the cut. GLITCH1, 2, 3, 7 and 11 run the GPU filter of their object
 * data; the others split the colour channels and shift bands of rows.
 */
object TransitionGlitch : BaseTransition() {
    private val paintRed = Paint().apply {
        colorFilter = LightingColorFilter(Color.RED, 0)
        xfermode = PorterDuffXfermode(PorterDuff.Mode.ADD)
    }
    private val paintCyan = Paint().apply {
        colorFilter = LightingColorFilter(Color.CYAN, 0)
        xfermode = PorterDuffXfermode(PorterDuff.Mode.ADD)
    }

    /** The glitches drawn by the GPU filter of their object data. */
    private val withFilter = setOf(
        TypeTransitionGlitch.GLITCH1, TypeTransitionGlitch.GLITCH2, TypeTransitionGlitch.GLITCH3,
        TypeTransitionGlitch.GLITCH7, TypeTransitionGlitch.GLITCH11
    )

    fun drawTransitionGlitch(type: TypeTransitionGlitch) {
        val canvas = canvasTransition ?: return
        val first = bitmapFirst ?: return
        val second = bitmapSecond ?: return
        val p = progress()
        val source = if (p < 0.5f) first else second
        // 0 at the ends of the transition, 1 at the cut.
        val strength = 1f - abs(p - 0.5f) * 2f
        val w = canvas.width.toFloat()
        val h = canvas.height.toFloat()
        val time = (indexFrame - indexFrameStartTransition).toFloat()
        canvas.drawColor(Color.BLACK)
        val objectData = if (type in withFilter) hashMapObjectData[itemPhoto.itemPhotoData.idItemPhoto] else null
        val filtered: Bitmap? = when (type) {
            TypeTransitionGlitch.GLITCH1 -> (objectData as? Glitch1)?.setValue(source, w * 0.2f * strength, time)
            TypeTransitionGlitch.GLITCH2 -> (objectData as? Glitch2)?.setValue(source, w * 0.2f * strength, h * 0.1f * strength, time)
            TypeTransitionGlitch.GLITCH3 -> (objectData as? Glitch3)?.setValue(source, w * 0.2f * strength, time)
            TypeTransitionGlitch.GLITCH7 -> (objectData as? Glitch7)?.setValue(source, w * 0.2f * strength, time)
            TypeTransitionGlitch.GLITCH11 -> (objectData as? Glitch11)?.setValue(source, h * 0.5f * strength)
            else -> null
        }
        if (filtered != null) {
            canvas.drawBitmap(filtered, 0f, 0f, paint)
            return
        }
        // Channel split: red to one side, green and blue to the other.
        val shift = w * 0.05f * strength * (1 + type.ordinal % 3)
        canvas.drawBitmap(source, -shift, 0f, paintRed)
        canvas.drawBitmap(source, shift, 0f, paintCyan)
        // Bands of rows pushed sideways; the same frame always gives the same bands.
        val random = Random(indexFrame * 31 + type.ordinal)
        val bands = 4 + type.ordinal % 5
        for (i in 0 until bands) {
            val top = random.nextInt(canvas.height.coerceAtLeast(1))
            val bandHeight = (h * 0.02f + random.nextFloat() * h * 0.08f).toInt()
            val dx = ((random.nextFloat() - 0.5f) * w * 0.3f * strength).toInt()
            val src = Rect(0, top, source.width, (top + bandHeight).coerceAtMost(source.height))
            val dst = Rect(dx, top, dx + source.width, top + src.height())
            canvas.drawBitmap(source, src, dst, paint)
        }
    }
}
