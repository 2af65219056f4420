/*
 * Builds cached pieces for a two-strip slice transition between two photos, with every size taken
 * from the transition canvas. init cuts each photo into a top half and a bottom half. It then
 * joins the halves into two double-width strips that hold the photos in opposite order: the top
 * strip is first-then-second, and the bottom strip is second-then-first. clearCanvas wipes both
 * strips and the full-size origin buffer but leaves the four half pieces untouched.
 */
package g3.version2.photos.transition.objectdata.slice

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.util.AppUtil

class ObjectDataTransitionSlice2 : BaseObjectDataTransition() {
    var canvasOrigin: Canvas? = null
    var canvasF1: Canvas? = null
    var canvasF2: Canvas? = null
    var canvasS1: Canvas? = null
    var canvasS2: Canvas? = null
    var canvasTmp1: Canvas? = null
    var canvasTmp2: Canvas? = null

    var bitmapTmpOrigin: Bitmap? = null
    var bitmapTmpFirst1: Bitmap? = null
    var bitmapTmpFirst2: Bitmap? = null
    var bitmapTmpSecond1: Bitmap? = null
    var bitmapTmpSecond2: Bitmap? = null
    var bitmapTmpBlur: Bitmap? = null
    var bitmapTmp1: Bitmap? = null
    var bitmapTmp2: Bitmap? = null

    var matrixTmp1: Matrix? = null
    var matrixTmp2: Matrix? = null


    /**
     * The canvases stay null until init runs, so a call before then does nothing; after a call,
     * the strips are empty until something redraws them.
     */
    fun clearCanvas() {
        canvasTmp1?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasTmp2?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasOrigin?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        val widthSrc: Int
        val heightSrc: Int
        val bitmapTmpWidth: Int
        val bitmapTmpHeight: Int
        val paint = Paint()
        val paintDefault = AppUtil.getPaintDefault()
        // Every buffer takes its size from this canvas, and canvasTransition must be non-null or
        // the !! throws.
        canvasTransition!!.run {
            widthSrc = this.width
            heightSrc = this.height
            bitmapTmpWidth = widthSrc
            bitmapTmpHeight = heightSrc

        }
        paint.isAntiAlias = true
        bitmapTmpOrigin = Bitmap.createBitmap(
            bitmapTmpWidth,
            bitmapTmpHeight,
            Bitmap.Config.ARGB_8888
        )
        // Half height uses integer division: a 1080x1920 canvas gives 1080x960 pieces, and an odd
        // height of 1921 also gives 960 rows.
        bitmapTmpFirst1 = Bitmap.createBitmap(bitmapTmpWidth, bitmapTmpHeight / 2, Bitmap.Config.ARGB_8888)
        bitmapTmpFirst2 = Bitmap.createBitmap(bitmapTmpWidth, bitmapTmpHeight / 2, Bitmap.Config.ARGB_8888)
        bitmapTmpSecond1 = Bitmap.createBitmap(bitmapTmpWidth, bitmapTmpHeight / 2, Bitmap.Config.ARGB_8888)
        bitmapTmpSecond2 = Bitmap.createBitmap(bitmapTmpWidth, bitmapTmpHeight / 2, Bitmap.Config.ARGB_8888)
        // The strips are twice as wide so that two half pieces fit side by side; a 1080-wide
        // canvas gives 2160x960 strips.
        bitmapTmp1 = Bitmap.createBitmap(bitmapTmpWidth + bitmapTmpWidth, bitmapTmpHeight / 2, Bitmap.Config.ARGB_8888)
        bitmapTmp2 = Bitmap.createBitmap(bitmapTmpWidth + bitmapTmpWidth, bitmapTmpHeight / 2, Bitmap.Config.ARGB_8888)
        canvasOrigin = Canvas(bitmapTmpOrigin!!)
        canvasF1 = Canvas(bitmapTmpFirst1!!)
        canvasF2 = Canvas(bitmapTmpFirst2!!)
        canvasS1 = Canvas(bitmapTmpSecond1!!)
        canvasS2 = Canvas(bitmapTmpSecond2!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasTmp2 = Canvas(bitmapTmp2!!)
        matrixTmp1 = Matrix()
        matrixTmp2 = Matrix()


        // The photo is drawn at the origin without scaling, so only its top rows that fit the
        // half-height bitmap land in it; bitmapFirst must be non-null.
        canvasF1!!.drawBitmap(bitmapFirst!!, 0f, 0f, paintDefault)
        // The source rect is in the photo's own pixels, from heightSrc/2 down to heightSrc, and is
        // scaled into the half piece; with a height of 1921, 961 source rows squeeze into 960.
        canvasF2!!.drawBitmap(bitmapFirst, Rect(0, heightSrc / 2, widthSrc, heightSrc), RectF(0f, 0f, bitmapTmpFirst2!!.width.toFloat(), bitmapTmpFirst2!!.height.toFloat()), paintDefault)
        canvasS1!!.drawBitmap(bitmapSecond!!, 0f, 0f, paintDefault)
        canvasS2!!.drawBitmap(bitmapSecond, Rect(0, heightSrc / 2, widthSrc, heightSrc), RectF(0f, 0f, bitmapTmpFirst2!!.width.toFloat(), bitmapTmpFirst2!!.height.toFloat()), paintDefault)
        canvasTmp1!!.drawBitmap(bitmapTmpFirst1!!, 0f, 0f, paintDefault)
        canvasTmp1!!.drawBitmap(bitmapTmpSecond1!!, bitmapTmpFirst1!!.width.toFloat(), 0f, paintDefault)
        canvasTmp2!!.drawBitmap(bitmapTmpSecond2!!, 0f, 0f, paintDefault)
        canvasTmp2!!.drawBitmap(bitmapTmpFirst2!!, bitmapTmpFirst1!!.width.toFloat(), 0f, paintDefault)
    }
}
