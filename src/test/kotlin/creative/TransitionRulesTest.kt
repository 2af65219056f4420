/*
 * Checks transitions from a solid red first bitmap to a solid blue second one, so a pixel's colour
 * shows which photo covers it. The renderers are shared objects that hold their inputs in fields.
 * frame() must run before each draw call: it sets all of those fields and a fresh output canvas,
 * and the draw call then paints into the bitmap frame() returned. Every transition runs from frame
 * 10 to frame 40, 30 frames in all.
 */
package creative

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import g3.version2.photos.transition.BaseTransition
import g3.version2.photos.transition.TransitionBasic
import g3.version2.photos.transition.TransitionMask
import g3.version2.photos.transition.TransitionSlice
import g3.version2.photos.transition.enum_.TypeTransitionBasic
import g3.version2.photos.transition.enum_.TypeTransitionMask
import g3.version2.photos.transition.enum_.TypeTransitionSlice
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Transition progress at its ends, and the first, middle and last frame a renderer draws. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TransitionRulesTest {
    private val w = 40
    private val h = 20
    private val first = solid(Color.RED)
    private val second = solid(Color.BLUE)

    /**
     * eraseColor fills every pixel, so any sample point holds the pure colour.
     */
    private fun solid(color: Int) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /** Frames 10..40, as the caller sets them; the renderer draws into a fresh canvas. */
    private fun frame(renderer: BaseTransition, indexFrame: Int): Bitmap {
        // Every field is set on each call because the same renderer object is reused across calls
        // and tests. Easing is cleared, so progress follows the frame index linearly, as the
        // expected values below assume.
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        renderer.easingInterpolator = null
        renderer.indexFrameStartTransition = 10
        renderer.indexFrameEndTransition = 40
        renderer.totalFrameForTransition = 30
        renderer.indexFrame = indexFrame
        renderer.bitmapFirst = first
        renderer.bitmapSecond = second
        renderer.canvasTransition = Canvas(out)
        return out
    }

    @Test
    fun progressHoldsAtTheEnds() {
        val renderer = TransitionBasic
        frame(renderer, 10)
        assertEquals(0f, renderer.progress(), 1e-4f)
        renderer.indexFrame = 25
        // (25 - 10) / 30 = 0.5.
        assertEquals(0.5f, renderer.progress(), 1e-4f)
        renderer.indexFrame = 40
        assertEquals(1f, renderer.progress(), 1e-4f)
        renderer.indexFrame = 5
        // Frames before 10 and after 40 clamp to 0 and 1.
        assertEquals(0f, renderer.progress(), 1e-4f)
        renderer.indexFrame = 55
        assertEquals(1f, renderer.progress(), 1e-4f)
    }

    @Test
    fun wipeRightShowsTheNextPhotoFromTheLeft() {
        var out = frame(TransitionBasic, 10)
        TransitionBasic.drawTransitionBasic(TypeTransitionBasic.WIPE_RIGHT)
        assertEquals(Color.RED, out.getPixel(2, h / 2))
        assertEquals(Color.RED, out.getPixel(w - 2, h / 2))

        out = frame(TransitionBasic, 25)
        TransitionBasic.drawTransitionBasic(TypeTransitionBasic.WIPE_RIGHT)
        // Halfway through, the wipe has covered the left edge with blue while the right edge is
        // still red.
        assertEquals(Color.BLUE, out.getPixel(2, h / 2))
        assertEquals(Color.RED, out.getPixel(w - 2, h / 2))

        out = frame(TransitionBasic, 40)
        TransitionBasic.drawTransitionBasic(TypeTransitionBasic.WIPE_RIGHT)
        assertEquals(Color.BLUE, out.getPixel(w - 2, h / 2))
    }

    @Test
    fun slicesLeaveTheCurrentPhotoAndUncoverTheNext() {
        for (type in listOf(TypeTransitionSlice.SLICE1, TypeTransitionSlice.SLICE5, TypeTransitionSlice.SLICE9)) {
            var out = frame(TransitionSlice, 10)
            TransitionSlice.drawTransitionSlice(type)
            // For each listed slice type, (13, 6) must show the first photo at frame 10 and the
            // second at frame 40.
            assertEquals("$type first frame", Color.RED, out.getPixel(w / 3, h / 3))
            out = frame(TransitionSlice, 40)
            TransitionSlice.drawTransitionSlice(type)
            assertEquals("$type last frame", Color.BLUE, out.getPixel(w / 3, h / 3))
        }
    }

    @Test
    fun starAndHeartMasksShowOnlyTheNextPhotoAtTheEnd() {
        for (type in listOf(TypeTransitionMask.STAR, TypeTransitionMask.STAR1, TypeTransitionMask.HEART)) {
            val out = frame(TransitionMask, 40)
            TransitionMask.drawTransitionMask(type)
            // Checks all four corner pixels. Blue at every one means the second photo covers the
            // canvas out to its edges once the mask has finished.
            for ((x, y) in listOf(0 to 0, w - 1 to 0, 0 to h - 1, w - 1 to h - 1)) {
                assertEquals("$type last frame at ($x, $y)", Color.BLUE, out.getPixel(x, y))
            }
        }
    }
}
