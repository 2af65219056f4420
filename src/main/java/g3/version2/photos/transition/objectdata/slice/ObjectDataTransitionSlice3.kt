/*
 * Prepares three vertical column pieces for a three-slice transition between two photos, sized
 * from the transition canvas. init stacks the first photo above the second in a double-height
 * origin buffer. It then copies one third-width column of that stack into each of three narrow
 * bitmaps by drawing the buffer shifted left. clearCanvas wipes all three columns and the buffer
 * to transparent.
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

class ObjectDataTransitionSlice3 : BaseObjectDataTransition() {
    var canvasTmp1: Canvas? = null
    var canvasTmp2: Canvas? = null
    var canvasTmp3: Canvas? = null
    var canvasOrigin: Canvas? = null

    var bitmapTmpOrigin: Bitmap? = null
    var bitmapTmp1: Bitmap? = null
    var bitmapTmp2: Bitmap? = null
    var bitmapTmp3: Bitmap? = null

    var matrixTmp1: Matrix? = null
    var matrixTmp2: Matrix? = null
    var matrixTmp3: Matrix? = null


    fun clearCanvas() {
        canvasTmp1?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasTmp2?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasTmp3?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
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
        // canvasTransition, bitmapFirst and bitmapSecond must all be non-null, or the !! operators
        // throw.
        canvasTransition!!.run {
            widthSrc = this.width
            heightSrc = this.height
            bitmapTmpWidth = widthSrc
            bitmapTmpHeight = heightSrc

        }
        paint.isAntiAlias = true

        /* width mỗi mảnh của slice */
        val wPart = widthSrc / 3
        // The buffer is twice the canvas height so both photos fit one above the other; a
        // 1080x1920 canvas gives a 1080x3840 buffer.
        bitmapTmpOrigin = Bitmap.createBitmap(bitmapTmpWidth, bitmapTmpHeight * 2, Bitmap.Config.ARGB_8888)
        bitmapTmp1 = Bitmap.createBitmap(wPart, bitmapTmpHeight * 2, Bitmap.Config.ARGB_8888)
        bitmapTmp2 = Bitmap.createBitmap(wPart, bitmapTmpHeight * 2, Bitmap.Config.ARGB_8888)
        bitmapTmp3 = Bitmap.createBitmap(wPart, bitmapTmpHeight * 2, Bitmap.Config.ARGB_8888)
        canvasOrigin = Canvas(bitmapTmpOrigin!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasTmp2 = Canvas(bitmapTmp2!!)
        canvasTmp3 = Canvas(bitmapTmp3!!)
        matrixTmp1 = Matrix()
        matrixTmp2 = Matrix()
        matrixTmp3 = Matrix()

        canvasOrigin?.drawBitmap(bitmapFirst!!, 0f, 0f, paintDefault)
        // The second photo starts exactly one canvas height down, and both photos are drawn
        // unscaled, so pixels beyond the canvas size are cut off.
        canvasOrigin?.drawBitmap(bitmapSecond!!, 0f, bitmapTmpHeight.toFloat(), paintDefault)
        canvasTmp1?.drawBitmap(bitmapTmpOrigin!!, 0f, 0f, paintDefault)
        // Shifting left by a third puts the buffer's middle column at x=0. The float offset
        // differs from the integer wPart: a width of 1000 gives wPart 333 but offsets of 333.33
        // and 666.67.
        canvasTmp2?.drawBitmap(bitmapTmpOrigin!!, -widthSrc / 3f, 0f, paintDefault)
        canvasTmp3?.drawBitmap(bitmapTmpOrigin!!, -widthSrc / 3f * 2, 0f, paintDefault)
    }
}
