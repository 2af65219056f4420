/*
 * Cuts the two transition photos into four strip bitmaps, each holding a region of one photo
 * beside or above a region of the other, sized from the transition canvas's w by h. init allocates
 * the strips plus an empty canvas-sized origin bitmap. It draws the second photo into each strip
 * before the first, so the first overwrites it where they overlap. clearCanvas wipes all five
 * bitmaps back to transparent.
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

class ObjectDataTransitionSlice8 : BaseObjectDataTransition() {

    var bitmapTmp1: Bitmap? = null
    var bitmapTmp2: Bitmap? = null
    var bitmapTmp3: Bitmap? = null
    var bitmapTmp4: Bitmap? = null

    var canvasTmp1: Canvas? = null
    var canvasTmp2: Canvas? = null
    var canvasTmp3: Canvas? = null
    var canvasTmp4: Canvas? = null

    var bitmapTmpOrigin: Bitmap? = null
    var canvasTmpOrigin: Canvas? = null

    var matrixTmp1: Matrix? = null
    var matrixOrigin: Matrix? = null

    override fun init(itemPhoto: ItemPhoto, typeTransition: String, bitmapFirst: Bitmap?,
                      bitmapSecond: Bitmap?, canvasTransition: Canvas?,
                      isBitmapDrawChange: Boolean
    ) {
        val mPaint = Paint()
        val paint = AppUtil.getPaintDefault()
        // canvasTransition, bitmapFirst and bitmapSecond must be non-null, or the !! operators
        // throw.
        val w = canvasTransition!!.width
        val h = canvasTransition.height
        mPaint.isAntiAlias = true
        bitmapTmpOrigin = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // Strip sizes: tmp1 is w/2+2 by h, tmp2 and tmp3 are w+2 by h/2, and tmp4 is w/2 by h+1.
        // For a 1080 by 1920 canvas, tmp1 is 542 by 1920.
        bitmapTmp1 = Bitmap.createBitmap(w / 2 + 2, h, Bitmap.Config.ARGB_8888)
        bitmapTmp2 = Bitmap.createBitmap(w + 2, h / 2, Bitmap.Config.ARGB_8888)
        bitmapTmp3 = Bitmap.createBitmap(w + 2, h / 2, Bitmap.Config.ARGB_8888)
        bitmapTmp4 = Bitmap.createBitmap(w / 2, h + 1, Bitmap.Config.ARGB_8888)


        canvasTmpOrigin = Canvas(bitmapTmpOrigin!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasTmp2 = Canvas(bitmapTmp2!!)
        canvasTmp3 = Canvas(bitmapTmp3!!)
        canvasTmp4 = Canvas(bitmapTmp4!!)

        //CHANH MA TRAN
        matrixTmp1 = Matrix()
        if (canvasTmp1 != null) {
            canvasTmp1!!.drawBitmap(bitmapFirst!!, 0F, 0F, paint)
        }
        if (canvasTmp1 != null) {
            // Both draws sit at x 0 and the strip is only w/2+2 wide. The top half shows the first
            // photo's upper-left area, and the bottom half shows the second photo's upper-left
            // area.
            canvasTmp1!!.drawBitmap(bitmapSecond!!, 0F, h / 2F, paint)
        }

        // hình tmp 2
        if (canvasTmp2 != null) {
            canvasTmp2!!.drawBitmap(bitmapSecond!!, 0F, 0F, paint)
        }
        if (canvasTmp2 != null) {
            // Drawn after the second photo and shifted left by w/2+2, the first photo overwrites x
            // 0 to w/2-2 with its right-hand columns. The rest shows the second photo's top band,
            // and the last 2 columns stay transparent.
            canvasTmp2!!.drawBitmap(bitmapFirst!!, -w.toFloat() / 2 - 2, 0F, paint)
        }


        // hình tmp 3
        if (canvasTmp3 != null) {
            // Shifting up by h/2 puts the lower half of each photo into this half-height strip;
            // the first photo, drawn second from x = w/2+2, covers the right part.
            canvasTmp3!!.drawBitmap(bitmapSecond!!, 0F, -h / 2F, paint)
        }
        if (canvasTmp3 != null) {
            canvasTmp3!!.drawBitmap(bitmapFirst!!, w / 2F + 2F, -h / 2F, paint)
        }


        // hình tmp 4
        if (canvasTmp4 != null) {
            // Shifting left by w/2 keeps only right halves. The first photo, raised by h/2+1, then
            // covers rows 0 to h/2-1 with its lower-right quarter, above the second photo's
            // remainder.
            canvasTmp4!!.drawBitmap(bitmapSecond!!, -w / 2F, 0F, paint)
        }

        if (canvasTmp4 != null) {
            canvasTmp4!!.drawBitmap(bitmapFirst!!, -w / 2F, -h / 2F - 1, paint)
        }
    }


    /**
     * Each canvas is cleared only if init has created it, so calling this before init does
     * nothing.
     */
    fun clearCanvas() {
        if (canvasTmp1 != null) {
            canvasTmp1!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }
        if (canvasTmp2 != null) {
            canvasTmp2!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }
        if (canvasTmp3 != null) {
            canvasTmp3!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }
        if (canvasTmp4 != null) {
            canvasTmp4!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }
        if (canvasTmpOrigin != null) {
            canvasTmpOrigin!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }
    }
}
