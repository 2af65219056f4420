/*
 * Builds two mirror-tiled images on offscreen bitmaps twice the transition canvas size, where w
 * and h are that canvas's size. The first holds the first photo centered, with a mirrored copy on
 * each of its four sides. The second holds the second photo turned 180 degrees and centered, with
 * its own four mirrored sides. The bitmaps and canvases stay in fields for drawing code to read,
 * and clearCanvas wipes only the origin bitmap, which init allocates but leaves empty.
 */
package g3.version2.photos.transition.objectdata.slice

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.util.AppUtil

class ObjectDataTransitionSlice6 : BaseObjectDataTransition() {

    /**
     * The working bitmaps are 2w by 2h, so a centered photo has room for part of a mirrored copy
     * on every side; each init call replaces them with new allocations.
     */
    var bitmapTmp1: Bitmap? = null
    var canvasTmp1: Canvas? = null
    var bitmapTmp2: Bitmap? = null
    var canvasTmp2: Canvas? = null

    var bitmapOrigin: Bitmap? = null
    var canvasOrigin: Canvas? = null

    var matrix = Matrix()
    var matrix1 = Matrix()

    override fun init(
        itemPhoto: ItemPhoto, typeTransition: String, bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?, canvasTransition: Canvas?, isBitmapDrawChange: Boolean
    ) {
        val mPaint = Paint()
        val paint = AppUtil.getPaintDefault()
        // canvasTransition, bitmapFirst and bitmapSecond must be non-null, or the !! operators
        // throw. The offsets below make copies meet exactly only when each photo is w by h.
        val w = canvasTransition!!.width
        val h = canvasTransition.height
        mPaint.isAntiAlias = true
        bitmapTmp1 = Bitmap.createBitmap(w * 2, h * 2, Bitmap.Config.ARGB_8888)
        bitmapTmp2 = Bitmap.createBitmap(w * 2, h * 2, Bitmap.Config.ARGB_8888)
        bitmapOrigin = Bitmap.createBitmap(w * 2, h * 2, Bitmap.Config.ARGB_8888)

        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasTmp2 = Canvas(bitmapTmp2!!)
        canvasOrigin = Canvas(bitmapOrigin!!)


        //CHANH MA TRAN
        matrix = Matrix()

        if (canvasTmp1 != null) {
            // Centers the first photo, covering x from w/2 to 3w/2 and y from h/2 to 3h/2.
            canvasTmp1!!.drawBitmap(bitmapFirst!!, w / 2f, h / 2f, paint)
        }
        //TRAI
        matrix.setTranslate((-w / 2f + 1), h / 2f)
        // Flipping about the photo's center and then translating maps source x to w/2 + 1 - x, so
        // the copy spans -w/2+1 to w/2+1. Its column 0 meets the center copy's column 0 as a
        // mirror seam with one pixel of overlap, and only its right half lands inside the bitmap.
        matrix.preScale(-1f, 1f, w / 2f, h / 2f)
        if (canvasTmp1 != null) {
            canvasTmp1!!.drawBitmap(bitmapFirst!!, matrix, paint)
        }


        //PHAI
        matrix.setTranslate(w + w / 2f - 1, h / 2f)
        // Maps x to 5w/2 - 1 - x, so source column w sits just left of 3w/2, again overlapping the
        // center copy by one pixel.
        matrix.preScale(-1f, 1f, w / 2f, h / 2f)
        if (canvasTmp1 != null) {
            canvasTmp1!!.drawBitmap(bitmapFirst!!, matrix, paint)
        }

        //TREN
        matrix.setTranslate(w / 2f, -h / 2f)
        // Maps y to h/2 - y, so row 0 touches the center's top edge with no overlap; the bottom
        // copy likewise maps y to 5h/2 - y.
        matrix.preScale(1f, -1f, w / 2f, h / 2f)
        if (canvasTmp1 != null) {
            canvasTmp1!!.drawBitmap(bitmapFirst!!, matrix, paint)
        }

        //DUOI
        matrix.setTranslate(w / 2f, h + h / 2f)
        matrix.preScale(1f, -1f, w / 2f, h / 2f)
        if (canvasTmp1 != null) {
            canvasTmp1!!.drawBitmap(bitmapFirst!!, matrix, paint)
        }


        matrix1.setTranslate(w / 2f, h / 2f)
        // Negative scale on both axes turns the second photo 180 degrees in place: x becomes 3w/2
        // - x and y becomes 3h/2 - y.
        matrix1.preScale(-1f, -1f, w / 2f, h / 2f)
        if (canvasTmp2 != null) {
            canvasTmp2!!.drawBitmap(bitmapSecond!!, matrix1, paint)
        }

        //TREN
        matrix1.setTranslate(w / 2f, -h / 2f)
        // The center copy is already flipped both ways, so a horizontal-only flip here mirrors it
        // across its top edge: both sides of y = h/2 show source row h.
        matrix1.preScale(-1f, 1f, w / 2f, h / 2f)
        if (canvasTmp2 != null) {
            canvasTmp2!!.drawBitmap(bitmapSecond!!, matrix1, paint)
        }

        //TRAI
        matrix1.setTranslate(-w / 2f + 1, h / 2f)
        // The side copies flip only vertically, which mirrors the rotated center across its left
        // and right edges with the same one-pixel overlaps as the first image.
        matrix1.preScale(1f, -1f, w / 2f, h / 2f)
        if (canvasTmp2 != null) {
            canvasTmp2!!.drawBitmap(bitmapSecond!!, matrix1, paint)
        }
        //phai
        matrix1.setTranslate(w + w / 2f - 1, h / 2f)
        matrix1.preScale(1f, -1f, w / 2f, h / 2f)
        if (canvasTmp2 != null) {
            canvasTmp2!!.drawBitmap(bitmapSecond!!, matrix1, paint)
        }


        //DUOI
        matrix1.setTranslate(w / 2f, h + h / 2f)
        matrix1.preScale(-1f, 1f, w / 2f, h / 2f)
        if (canvasTmp2 != null) {
            canvasTmp2!!.drawBitmap(bitmapSecond!!, matrix1, paint)
        }
    }


    /**
     * Clears only the origin bitmap to full transparency; the two tiled bitmaps keep their
     * content.
     */
    fun clearCanvas() {
        canvasOrigin?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }
}
