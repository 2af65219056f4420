/*
 * Checks sticker motions by mapping the sticker's own 50x20 rectangle through the matrix each
 * transform returns for a frame, then comparing the result with where the sticker should be.
 * Opacity is read through the alpha callback the transforms take. The entry, fade and exit calls
 * pass 10 and 20, and the expectations treat frame 10 as the first frame and frame 30 as the last.
 * The last test drives a ControllerSticker with a touch event instead of reading a matrix.
 */
package creative

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import g3.version2.sticker.transfrom.StickerTypeTransformCombo
import g3.version2.sticker.transfrom.StickerTypeTransformIn
import g3.version2.sticker.transfrom.StickerTypeTransformOut
import g3.version2.sticker.transfrom.TransformComboSticker
import g3.version2.sticker.transfrom.TransformInSticker
import g3.version2.sticker.transfrom.TransformOutSticker
import g3.videoeditor.sticker.ControllerSticker
import g3.videoeditor.sticker.ItemSticker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** A sticker's entry, exit and repeated movement at their first and last frames. */
@RunWith(RobolectricTestRunner::class)
class StickerTransformRulesTest {
    /** A 50x20 sticker resting at (100, 100). */
    private val sticker = ItemSticker().apply {
        bitmapPhoto = Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888)
        itemStickerData.pointTranslate = PointF(100f, 100f)
    }

    /**
     * Maps the rectangle in place, so the result is the sticker's axis-aligned bounding box after
     * the transform. For a pure translation, its left and top are the sticker's position.
     */
    private fun placed(matrix: Matrix) = RectF(0f, 0f, 50f, 20f).also { matrix.mapRect(it) }

    @Test
    fun entryStartsOutsideAndEndsAtRest() {
        // Starts at -1, a value no callback sends, so the 255 checked below proves the entry
        // called back with full opacity on its first frame.
        var alpha = -1
        val start = placed(TransformInSticker.getMatrix(StickerTypeTransformIn.MOVE_LEFT_TO_RIGHT, 10, 10, 20, null, { alpha = it }, sticker, 1f))
        assertEquals(0f, start.left, 0.5f)
        assertEquals(255, alpha)
        val end = placed(TransformInSticker.getMatrix(StickerTypeTransformIn.MOVE_LEFT_TO_RIGHT, 30, 10, 20, null, null, sticker, 1f))
        // At frame 30 the sticker is back at rest, with its left and top at pointTranslate (100,
        // 100).
        assertEquals(100f, end.left, 0.5f)
        assertEquals(100f, end.top, 0.5f)
    }

    @Test
    fun fadeRunsFromHiddenToShownAndBack() {
        var alpha = -1
        TransformInSticker.getMatrix(StickerTypeTransformIn.ALPHA_ZERO_TO_SHOW, 10, 10, 20, null, { alpha = it }, sticker, 1f)
        assertEquals(0, alpha)
        TransformInSticker.getMatrix(StickerTypeTransformIn.ALPHA_ZERO_TO_SHOW, 30, 10, 20, null, { alpha = it }, sticker, 1f)
        assertEquals(255, alpha)
        TransformOutSticker.getMatrix(StickerTypeTransformOut.ALPHA_ZERO_TO_SHOW, 30, 10, 20, null, { alpha = it }, sticker, 1f)
        assertEquals(0, alpha)
    }

    @Test
    fun exitZoomShrinksToNothing() {
        // On the exit's first frame the width is still the bitmap's 50 px. By its last frame the
        // sticker has scaled to 0.
        assertEquals(50f, placed(TransformOutSticker.getMatrix(StickerTypeTransformOut.ZOOM_IN, 10, 10, 20, null, null, sticker, 1f)).width(), 0.5f)
        assertEquals(0f, placed(TransformOutSticker.getMatrix(StickerTypeTransformOut.ZOOM_IN, 30, 10, 20, null, null, sticker, 1f)).width(), 0.5f)
    }

    @Test
    fun comboRepeatsEverySpeedFrames() {
        // Frames 10 and 22 are 12 apart, the value passed after 60, so they must give the same
        // width. Frame 13, three frames in, must differ by more than half a pixel.
        fun width(frame: Int) = placed(TransformComboSticker.getMatrix(StickerTypeTransformCombo.PULSE, frame, 10, 60, 12, null, null, sticker, 1f)).width()
        assertEquals(width(10), width(22), 0.01f)
        assertNotEquals(width(10), width(13), 0.5f)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aStickerTurnedCounterClockwiseIsPickedByATapOnIt() {
        val controller = ControllerSticker()
        controller.listItemSticker.add(ItemSticker().apply {
            bitmapAnim = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
            itemStickerData.isInit = true
            itemStickerData.isVisible = true
            itemStickerData.pointRotate = PointF(200f, 200f)
            itemStickerData.rotate = -170f
        })
        // Clears any selection first, so only the touch itself can select the sticker and show the
        // tools. The down event lands on pointRotate (200, 200) and must still hit the sticker
        // after its -170 degree turn.
        controller.setIndexStickerSelected(-1)
        controller.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200f, 200f, 0))
        assertTrue(controller.toolsSticker.isShowTools)
    }
}
