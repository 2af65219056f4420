/*
 * Pre-renders the pieces of a split transition between two photos. init cuts each photo into a top
 * half and a bottom half, each in its own half-height bitmap, then joins them into two
 * double-width strips: the upper strip holds the first photo's top then the second's top, and the
 * lower strip holds the second photo's bottom then the first's bottom. clearCanvas wipes all six
 * canvases to transparent.
 */
package g3.version2.photos.transition.objectdata.effect

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff.Mode.CLEAR
import android.graphics.Rect
import android.graphics.RectF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class ObjectDataTransitionSplit1 : BaseObjectDataTransition() {

    var bitmapTmpFirst1: Bitmap? = null
    var bitmapTmpFirst2: Bitmap? = null
    var bitmapTmpSecond1: Bitmap? = null
    var bitmapTmpSecond2: Bitmap? = null
    var bitmapTmp1: Bitmap? = null
    var bitmapTmp2: Bitmap? = null

    var canvasF1: Canvas? = null
    var canvasF2: Canvas? = null
    var canvasS1: Canvas? = null
    var canvasS2: Canvas? = null
    var canvasTmp1: Canvas? = null
    var canvasTmp2: Canvas? = null

    var matrixTmp1: Matrix? = null
    var matrixTmp2: Matrix? = null


    override fun init(itemPhoto: ItemPhoto,typeTransition:String,bitmapFirst: Bitmap?, bitmapSecond: Bitmap?, canvasTransition: Canvas?, isBitmapDrawChange: Boolean) {
        val paint = Paint()
        paint.isAntiAlias = true


        // Halves use integer division, so an odd height drops a row: a height of 1921 gives
        // 960-pixel-tall pieces.
        bitmapTmpFirst1 = Bitmap.createBitmap(canvasTransition!!.width, canvasTransition.height / 2, Bitmap.Config.ARGB_8888)
        bitmapTmpFirst2 = Bitmap.createBitmap(canvasTransition.width, canvasTransition.height / 2, Bitmap.Config.ARGB_8888)
        bitmapTmpSecond1 = Bitmap.createBitmap(canvasTransition.width, canvasTransition.height / 2, Bitmap.Config.ARGB_8888)
        bitmapTmpSecond2 = Bitmap.createBitmap(canvasTransition.width, canvasTransition.height / 2, Bitmap.Config.ARGB_8888)
        // Two canvas widths wide so both halves fit side by side; for 1080x1920 each strip is
        // 2160x960.
        bitmapTmp1 = Bitmap.createBitmap(canvasTransition.width + canvasTransition.width, canvasTransition.height / 2, Bitmap.Config.ARGB_8888)
        bitmapTmp2 = Bitmap.createBitmap(canvasTransition.width + canvasTransition.width, canvasTransition.height / 2, Bitmap.Config.ARGB_8888)

        canvasF1 = Canvas(bitmapTmpFirst1!!)
        canvasF2 = Canvas(bitmapTmpFirst2!!)
        canvasS1 = Canvas(bitmapTmpSecond1!!)
        canvasS2 = Canvas(bitmapTmpSecond2!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasTmp2 = Canvas(bitmapTmp2!!)

        matrixTmp1 = Matrix()
        matrixTmp2 = Matrix()

        // Drawing the full photo at the origin into a half-height bitmap keeps only its top half,
        // because the rest falls outside the bitmap and is clipped; a null photo throws here
        // through !!.
        canvasF1!!.drawBitmap(bitmapFirst!!, 0f, 0f, paint)

        // The division is in float, so for height 1921 the top is 960.5; roundOut widens it to
        // rows 960 to 1921, which drawBitmap scales into the 960-row target.
        val rectF1 = RectF(0f, canvasTransition.height / 2.toFloat(), canvasTransition.width.toFloat(), canvasTransition.height.toFloat())
        val rectF2 = RectF(0f, 0f, bitmapTmpFirst2!!.width.toFloat(), bitmapTmpFirst2!!.height.toFloat())

        val src1 = Rect()
        rectF1.roundOut(src1)
        // Copies the lower half of the first photo into bitmapTmpFirst2, shifted up to y = 0.
        canvasF2!!.drawBitmap(bitmapFirst, src1, rectF2, paint)

        canvasS1!!.drawBitmap(bitmapSecond!!, 0f, 0f, paint)

        val rectF3 = RectF(0f, canvasTransition.height / 2.toFloat(), canvasTransition.width.toFloat(), canvasTransition.height.toFloat())
        val rectF4 = RectF(0f, 0f, bitmapTmpFirst2!!.width.toFloat(), bitmapTmpFirst2!!.height.toFloat())

        val src2 = Rect()
        rectF3.roundOut(src2)
        canvasS2!!.drawBitmap(bitmapSecond, src2, rectF4, paint)

        // Upper strip: first photo's top at x = 0, second photo's top at x = width.
        canvasTmp1!!.drawBitmap(bitmapTmpFirst1!!, 0f, 0f, paint)
        canvasTmp1!!.drawBitmap(bitmapTmpSecond1!!, bitmapTmpFirst1!!.width.toFloat(), 0f, paint)

        // Lower strip reverses the order: second photo's bottom at x = 0, first photo's bottom at
        // x = width.
        canvasTmp2!!.drawBitmap(bitmapTmpSecond2!!, 0f, 0f, paint)
        canvasTmp2!!.drawBitmap(bitmapTmpFirst2!!, bitmapTmpSecond2!!.width.toFloat(), 0f, paint)
    }

    /**
     * CLEAR makes pixels fully transparent; canvases still null before init are skipped.
     */
    fun clearCanvas() {
        canvasF1?.drawColor(Color.TRANSPARENT, CLEAR)
        canvasF2?.drawColor(Color.TRANSPARENT, CLEAR)
        canvasS1?.drawColor(Color.TRANSPARENT, CLEAR)
        canvasS2?.drawColor(Color.TRANSPARENT, CLEAR)
        canvasTmp1?.drawColor(Color.TRANSPARENT, CLEAR)
        canvasTmp2?.drawColor(Color.TRANSPARENT, CLEAR)
    }


}
