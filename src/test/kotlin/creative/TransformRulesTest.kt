/*
 * Checks photo motions by mapping the photo's 100x50 rectangle through the matrix TransformIn
 * returns, and checks other effects by reading pixels from the bitmaps they draw. The photo is
 * solid green, so any green pixel belongs to the photo. The 200x200 canvas is the area each motion
 * fits the photo into. Motions run over frames 0 to 20, so frame 0 is the first and frame 20 the
 * last.
 */
package creative

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import g3.version2.photos.transform.TransformIn
import g3.version2.photos.transform.define.TransformComboBisect1
import g3.version2.photos.transform.objectdata.ObjectDataTransformBitmap9SpinUpLeft
import g3.version2.photos.transform.objectdata.ObjectDataTransformBitmap9SpinUpRight
import g3.version2.photos.transform.objectdata.RadialBlur
import g3.videoeditor.myenum.TypeTransformCombo
import g3.videoeditor.myenum.TypeTransformIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** A photo motion's first and last frame, and the direction of the motion blur. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TransformRulesTest {
    private val photo = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
    private val canvas = Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888))

    /**
     * Passes frames 0 to 20 for every type, with nulls and an empty callback for the remaining
     * parameters. The result is the photo's bounding box on the canvas at that frame.
     */
    private fun placed(indexFrame: Int, type: TypeTransformIn): RectF {
        val matrix = TransformIn.getMatrix(type, indexFrame, 0, 20, photo, canvas, null, null, null) {}
        return RectF(0f, 0f, photo.width.toFloat(), photo.height.toFloat()).also { matrix.mapRect(it) }
    }

    @Test
    fun moveLeftToRightStartsOutsideAndEndsFitted() {
        val start = placed(0, TypeTransformIn.MOVE_LEFT_TO_RIGHT)
        assertTrue("starts left of the canvas: $start", start.right <= 0.5f)
        val end = placed(20, TypeTransformIn.MOVE_LEFT_TO_RIGHT)
        // 100x50 fitted into 200x200 is 200x100, centred.
        assertEquals(0f, end.left, 0.5f)
        // The scale is min(200/100, 200/50) = 2, so the height is 100 and the top is (200 - 100) /
        // 2 = 50.
        assertEquals(50f, end.top, 0.5f)
        assertEquals(200f, end.right, 0.5f)
        assertEquals(150f, end.bottom, 0.5f)
    }

    @Test
    fun zoomInGrowsFromNothing() {
        // At frame 0 the photo is scaled almost to nothing. At frame 20 it is back to its fitted
        // width of 200 px.
        assertTrue(placed(0, TypeTransformIn.ZOOM_IN).width() < 1f)
        assertEquals(200f, placed(20, TypeTransformIn.ZOOM_IN).width(), 0.5f)
    }

    @Test
    fun bisectColumnsComeInFromOppositeSides() {
        var drawn: Bitmap? = null
        // The callback hands back the bitmap drawn for the frame. Pixel (50, 100) lies in the left
        // half and (150, 100) in the right, so green at both on frame 20 means each half has
        // reached its place.
        TransformComboBisect1.getMatrix(HashMap(), TypeTransformCombo.BISECT_1, 0, 0, 20, photo, canvas) { drawn = it }
        assertNotNull(drawn)
        // Both columns are still outside: the middle of the canvas is empty.
        assertEquals(0, Color.alpha(drawn!!.getPixel(50, 100)))
        TransformComboBisect1.getMatrix(HashMap(), TypeTransformCombo.BISECT_1, 20, 0, 20, photo, canvas) { drawn = it }
        assertEquals(Color.GREEN, drawn!!.getPixel(50, 100))
        assertEquals(Color.GREEN, drawn!!.getPixel(150, 100))
    }

    @Test
    fun spinUpCutsATallPhotoInsideIt() {
        // The "original" ratio follows the photo, so a tall photo makes a tall bitmap9. The
        // crop's left edge then falls before the bitmap and the crop must still end inside it.
        val right = Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888)
        // getPairBitmapSpinUp2 returns nested pairs, and first.first is the cut taken from the
        // photo. Its width must equal the photo's 100 px for both the 100x300 and the 100x400
        // photo.
        val cutRight = ObjectDataTransformBitmap9SpinUpRight().getPairBitmapSpinUp2(right, PointF()).first.first
        assertEquals(100, cutRight.width)
        val left = Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888)
        val cutLeft = ObjectDataTransformBitmap9SpinUpLeft().getPairBitmapSpinUp2(left, PointF()).first.first
        assertEquals(100, cutLeft.width)
    }

    @Test
    fun motionBlurSpreadsOnlyAlongItsAxis() {
        val line = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)
        // One opaque column at x = 30 and one opaque row at y = 10.
        for (y in 0 until 60) line.setPixel(30, y, Color.WHITE)
        for (x in 0 until 60) line.setPixel(x, 10, Color.WHITE)
        // Pixel (36, 40) is 6 px right of the white column and 30 rows below the white row, so
        // only a sideways spread can light it. Pixel (45, 16) is 6 px below the row and 15 px
        // right of the column, so only a downward spread can light it.
        val across = RadialBlur.horizontalRadialBlur(line, 10, 2, 1f)
        assertTrue(Color.alpha(across.getPixel(36, 40)) > 0)
        assertEquals(0, Color.alpha(across.getPixel(45, 16)))
        // The vertical blur must give the opposite result on the same two pixels.
        val down = RadialBlur.verticalRadialBlur(line, 10, 2, 1f)
        assertTrue(Color.alpha(down.getPixel(45, 16)) > 0)
        assertEquals(0, Color.alpha(down.getPixel(36, 40)))
    }
}
