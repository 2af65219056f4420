/*
 * Checks the Ease curves through EasingInterpolator. Every curve must map 0 to 0 and 1 to 1 and
 * never fall in between. Named shapes must give their expected values at 0.5, and each in/out pair
 * must mirror the other. Only getInterpolation is exercised, through the at helper.
 */
package shared

import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The curves every animation, transition and effect timing rests on. */
class EasingCurvesTest {

    /**
     * Builds a new interpolator on every call, so nothing carries from one sample to the next.
     */
    private fun at(ease: Ease, t: Float) = EasingInterpolator(ease).getInterpolation(t)

    @Test
    fun everyCurveStartsAtZeroEndsAtOneAndNeverGoesBack() {
        for (ease in Ease.values()) {
            assertEquals("$ease at 0", 0f, at(ease, 0f), 1e-3f)
            assertEquals("$ease at 1", 1f, at(ease, 1f), 1e-3f)
            var last = 0f
            for (i in 1..100) {
                val v = at(ease, i / 100f)
                // Sampled in 100 steps; a drop of up to 1e-5 is allowed for float rounding, so
                // only a real fall fails.
                assertTrue("$ease falls at ${i / 100f}", v >= last - 1e-5f)
                last = v
            }
        }
    }

    @Test
    fun namesMatchShape() {
        assertEquals(0.5f, at(Ease.LINEAR, 0.5f), 1e-6f)
        // At t = 0.5 a power-n ease-in gives 0.5^n and ease-out gives 1 - 0.5^n: 0.25 and 0.75 for
        // n = 2, 0.125 and 0.875 for n = 3, 0.03125 and 0.96875 for n = 5.
        assertEquals(0.25f, at(Ease.QUAD_IN, 0.5f), 1e-6f)
        assertEquals(0.75f, at(Ease.QUAD_OUT, 0.5f), 1e-6f)
        assertEquals(0.125f, at(Ease.CUBIC_IN, 0.5f), 1e-6f)
        assertEquals(0.875f, at(Ease.CUBIC_OUT, 0.5f), 1e-6f)
        assertEquals(0.0625f, at(Ease.QUART_IN, 0.5f), 1e-6f)
        assertEquals(0.03125f, at(Ease.QUINT_IN, 0.5f), 1e-6f)
        assertEquals(0.96875f, at(Ease.QUINT_OUT, 0.5f), 1e-6f)
        // sin(0.5 · π/2) = sin(π/4) ≈ 0.70711.
        assertEquals(0.70711f, at(Ease.SINE_OUT, 0.5f), 1e-4f)
        // The expected expo values equal 1 - 2^-5 and 2^-5, the same numbers as quint at 0.5.
        assertEquals(0.96875f, at(Ease.EASE_OUT_EXPO, 0.5f), 1e-5f)
        assertEquals(0.03125f, at(Ease.EASE_IN_EXPO, 0.5f), 1e-5f)
        for (ease in listOf(Ease.QUAD_IN_OUT, Ease.EASE_IN_OUT_EXPO)) {
            assertEquals("$ease middle", 0.5f, at(ease, 0.5f), 1e-6f)
            // Symmetry about the middle means f(0.2) + f(0.8) = 1.
            assertEquals("$ease symmetric", 1f, at(ease, 0.2f) + at(ease, 0.8f), 1e-5f)
            assertTrue("$ease slow start", at(ease, 0.2f) < 0.2f)
        }
        for (pair in listOf(Ease.QUAD_IN to Ease.QUAD_OUT, Ease.CUBIC_IN to Ease.CUBIC_OUT,
                Ease.QUART_IN to Ease.QUART_OUT, Ease.QUINT_IN to Ease.QUINT_OUT,
                Ease.CIRC_IN to Ease.CIRC_OUT, Ease.EASE_IN_EXPO to Ease.EASE_OUT_EXPO)) {
            for (t in listOf(0.1f, 0.3f, 0.7f)) {
                // Ease-in stays below y = t and ease-out above it at 0.1, 0.3 and 0.7. The mirror
                // rule is in(t) + out(1 - t) = 1; for quad at t = 0.3 that is 0.09 + 0.91.
                assertTrue("${pair.first} below line at $t", at(pair.first, t) < t)
                assertTrue("${pair.second} above line at $t", at(pair.second, t) > t)
                assertEquals("${pair.first}/${pair.second} mirror at $t", 1f,
                    at(pair.first, t) + at(pair.second, 1 - t), 1e-3f)
            }
        }
    }
}
