/*
 * Computes in Double and converts back to Float; input outside 0..1 is not clamped, so curves can
 * overshoot, and CIRC_IN gives NaN above 1.
 */
package g3.videoeditor.ease

import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Maps an animation progress (0..1) to the eased progress of the given curve.
 */
object EasingProvider {

    @JvmStatic
    fun get(ease: Ease, input: Float): Float {
        val t = input.toDouble()
        val v = when (ease) {
            Ease.LINEAR -> t
            Ease.QUAD_IN -> t * t
            Ease.QUAD_OUT -> -t * (t - 2)
            // Example: t = 0.75 gives -1 + (4 - 1.5) * 0.75 = 0.875; both halves give 0.5 at t =
            // 0.5.
            Ease.QUAD_IN_OUT -> if (t < 0.5) 2 * t * t else -1 + (4 - 2 * t) * t
            Ease.CUBIC_IN -> t * t * t
            Ease.CUBIC_OUT -> (t - 1).pow(3) + 1
            Ease.QUART_IN -> t.pow(4)
            Ease.QUART_OUT -> 1 - (t - 1).pow(4)
            Ease.QUINT_IN -> t.pow(5)
            Ease.QUINT_OUT -> (t - 1).pow(5) + 1
            Ease.SINE_OUT -> sin(t * Math.PI / 2)
            Ease.CIRC_IN -> 1 - sqrt(1 - t * t)
            Ease.CIRC_OUT -> sqrt(1 - (t - 1) * (t - 1))
            // 2^(10(t-1)) is about 0.001 at t = 0, not 0, hence the special case; at t = 1 it is
            // exactly 1.
            Ease.EASE_IN_EXPO -> if (t == 0.0) 0.0 else 2.0.pow(10 * (t - 1))
            Ease.EASE_OUT_EXPO -> if (t == 1.0) 1.0 else 1 - 2.0.pow(-10 * t)
            Ease.EASE_IN_OUT_EXPO -> when {
                t == 0.0 -> 0.0
                t == 1.0 -> 1.0
                // Example: t = 0.25 gives 2^-5 / 2 = 0.015625.
                t < 0.5 -> 2.0.pow(20 * t - 10) / 2
                else -> (2 - 2.0.pow(-20 * t + 10)) / 2
            }
        }
        return v.toFloat()
    }
}
