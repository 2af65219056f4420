/*
 * Builds, for two images of the canvas size, a pair of tiles twice the canvas width and height,
 * each holding one image in a quadrant with mirrored or rotated copies of it in the other three.
 * init reads the canvas size, allocates every bitmap along with a canvas that draws into it, and
 * fills the four corner bitmaps with triangular clips of mirrored copies. It then assembles those
 * corners in the two tiles. init allocates the scratch bitmap but draws nothing on it, and
 * clearCanvas wipes it to transparent.
 */
package g3.version2.photos.transition.objectdata.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class TopRight : BaseObjectDataTransition() {
    var bitmapTmp: Bitmap? = null
    /**
     * Each is 2*width by 2*height; First is built from bitmapFirst and Second from bitmapSecond.
     */
    var bitmapFirstNew: Bitmap? = null
    var bitmapSecondNew: Bitmap? = null

    /**
     * Corner pieces, each width by height, with only one triangle painted, split by the diagonal
     * from top-right to bottom-left; the rest stays transparent. F pieces come from the first
     * image and S pieces from the second.
     */
    var bitmapLeftTopF: Bitmap? = null
    var bitmapRightBottomF: Bitmap? = null
    var bitmapLeftTopS: Bitmap? = null
    var bitmapRightBottomS: Bitmap? = null


    /**
     * Each canvas draws into the bitmap with the matching name and is set in init; all are null
     * until init runs.
     */
    var canvasTmp: Canvas? = null
    var canvasFirstNew: Canvas? = null
    var canvasSecondNew: Canvas? = null

    var canvasLeftTopF: Canvas? = null
    var canvasRightBottomF: Canvas? = null
    var canvasLeftTopS: Canvas? = null
    var canvasRightBottomS: Canvas? = null

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        // Precondition: canvasTransition, bitmapFirst and bitmapSecond are non-null, or the !!
        // throws, and both bitmaps are at least this width and height, since createBitmap crops a
        // region of this size from each. Example: a 720x1280 canvas gives 1440x2560 tiles.
        val height = canvasTransition!!.height
        val width = canvasTransition.width
        bitmapTmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmapFirstNew = Bitmap.createBitmap(
            2 * width, 2 * height, Bitmap.Config.ARGB_8888
        )
        bitmapSecondNew = Bitmap.createBitmap(
            2 * width,
            2 * height,
            Bitmap.Config.ARGB_8888
        )
        bitmapLeftTopF = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmapRightBottomF = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmapLeftTopS = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmapRightBottomS = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)


        canvasTmp = Canvas(bitmapTmp!!)
        canvasLeftTopF = Canvas(bitmapLeftTopF!!)
        canvasRightBottomF = Canvas(bitmapRightBottomF!!)
        canvasLeftTopS = Canvas(bitmapLeftTopS!!)
        canvasRightBottomS = Canvas(bitmapRightBottomS!!)
        canvasFirstNew = Canvas(bitmapFirstNew!!)
        canvasSecondNew = Canvas(bitmapSecondNew!!)


        // A -1 scale on x mirrors left to right, on y mirrors top to bottom, and on both turns the
        // image 180 degrees; the identity matrix draws a piece unchanged at the origin.
        val matrixY = Matrix()
        matrixY.setScale(-1.0f, 1.0f)

        val matrixXSimple = Matrix()
        matrixXSimple.setScale(1.0f, -1.0f)

        val matrixXY = Matrix()
        matrixXY.setScale(-1.0f, -1.0f)

        val matrixSimple = Matrix()

        var flippedF = Bitmap.createBitmap(
            bitmapFirst!!,
            0,
            0,
            width,
            height,
            matrixY,
            false
        )

        // The three points enclose the lower-right triangle, so clipping to it keeps only that
        // half of the left-right mirror in bitmapLeftTopF.
        var newPathLeftTopF = Path()
        newPathLeftTopF.moveTo(width.toFloat(), 0.0f)
        newPathLeftTopF.lineTo(width.toFloat(), height.toFloat())
        newPathLeftTopF.lineTo(0.0f, height.toFloat())
        canvasLeftTopF!!.clipPath(newPathLeftTopF)
        canvasLeftTopF!!.drawBitmap(flippedF, matrixSimple, null)


        flippedF = Bitmap.createBitmap(
            bitmapFirst,
            0,
            0,
            width,
            height,
            matrixXSimple,
            false
        )
        // The upper-left triangle, the complement of the one above, applied to the top-bottom
        // mirror for the bottom-right corner.
        newPathLeftTopF = Path()
        newPathLeftTopF.moveTo(0.0f, 0.0f)
        newPathLeftTopF.lineTo(0.0f, height.toFloat())
        newPathLeftTopF.lineTo(width.toFloat(), 0.0f)

        canvasRightBottomF!!.clipPath(newPathLeftTopF)
        canvasRightBottomF!!.drawBitmap(flippedF, matrixSimple, null)

        // 180-degree copy, placed whole in the bottom-left quadrant of the first tile.
        flippedF = Bitmap.createBitmap(
            bitmapFirst,
            0,
            0,
            width,
            height,
            matrixXY,
            false
        )


        val flippedS = Bitmap.createBitmap(
            bitmapSecond!!,
            0,
            0,
            width,
            height,
            matrixXSimple,
            false
        )

        // The second image uses the same two triangles with the mirrors swapped: lower-right of
        // the top-bottom mirror here, upper-left of the left-right mirror below.
        var newPathLeftTopS = Path()
        newPathLeftTopS.moveTo(width.toFloat(), 0.0f)
        newPathLeftTopS.lineTo(width.toFloat(), height.toFloat())
        newPathLeftTopS.lineTo(0.0f, height.toFloat())
        canvasLeftTopS!!.clipPath(newPathLeftTopS)
        canvasLeftTopS!!.drawBitmap(flippedS, matrixSimple, null)


        val flippedSY = Bitmap.createBitmap(
            bitmapSecond,
            0,
            0,
            width,
            height,
            matrixY,
            false
        )
        newPathLeftTopS = Path()
        newPathLeftTopS.moveTo(0.0f, 0.0f)
        newPathLeftTopS.lineTo(0.0f, height.toFloat())
        newPathLeftTopS.lineTo(width.toFloat(), 0.0f)


        canvasRightBottomS!!.clipPath(newPathLeftTopS)
        canvasRightBottomS!!.drawBitmap(flippedSY, matrixSimple, null)

        val s = Bitmap.createBitmap(
            bitmapSecond,
            0,
            0,
            width,
            height,
            matrixXY,
            false
        )

        // First tile: original top-right, the left-right mirror's triangle top-left, the
        // 180-degree copy bottom-left, and the top-bottom mirror's triangle bottom-right. Both
        // triangles include the full edge they share with the original, so each side of the seam
        // mirrors the other.
        canvasFirstNew!!.drawBitmap(bitmapLeftTopF!!, 0f, 0f, null)
        canvasFirstNew!!.drawBitmap(bitmapFirst, width.toFloat(), 0f, null)
        canvasFirstNew!!.drawBitmap(flippedF, 0f, height.toFloat(), null)
        canvasFirstNew!!.drawBitmap(bitmapRightBottomF!!, width.toFloat(), height.toFloat(), null)

        // Second tile: original bottom-left, the top-bottom mirror's triangle top-left, the
        // 180-degree copy top-right, and the left-right mirror's triangle bottom-right, which
        // again cover the edges shared with the original.
        canvasSecondNew!!.drawBitmap(bitmapLeftTopS!!, 0f, 0f, null)
        canvasSecondNew!!.drawBitmap(bitmapSecond, 0f, height.toFloat(), null)
        canvasSecondNew!!.drawBitmap(s, width.toFloat(), 0f, null)
        canvasSecondNew!!.drawBitmap(bitmapRightBottomS!!, width.toFloat(), height.toFloat(), null)
    }


    /**
     * Sets every pixel of the scratch bitmap to transparent, and does nothing if init has not run.
     */
    fun clearCanvas() {
        canvasTmp?.drawColor(0, PorterDuff.Mode.CLEAR)
    }
}
