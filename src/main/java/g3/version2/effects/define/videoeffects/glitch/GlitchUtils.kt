package g3.version2.effects.define.videoeffects.glitch

import android.graphics.Bitmap
import android.graphics.Matrix

/**
 * Shared values of the glitch effects. The glitch shaders sample by gl_FragCoord, whose origin is
 * the bottom left, so the frame they render comes back upside down and is turned over the
 * horizontal axis before it is drawn.
 */
object GlitchUtils {
    /** Stock maximum of a glitch slider until the view's size replaces it. */
    const val MAX_DEFAULT = 100f

    fun rotateHorizotal(bitmap: Bitmap): Bitmap {
        val matrix = Matrix()
        matrix.preScale(1f, -1f)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
