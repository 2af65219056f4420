/*
 * Builds two mirrored mosaics of the first and second photo for a slice transition. Each mosaic
 * sits on a bitmap twice the transition canvas in width and height. init sizes everything from
 * canvasTransition, so it must run before the scratch bitmaps or canvases are read, and both
 * photos must be non-null or the !! casts throw. bitmapOrigin is canvas-sized; it supplies the
 * flip pivot and is the only bitmap that clearCanvas wipes.
 */
package g3.version2.photos.transition.objectdata.slice

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.util.AppUtil

class ObjectDataTransitionSlice9 : BaseObjectDataTransition() {
    var bitmapTmp: Bitmap? = null
    var bitmapTmp1: Bitmap? = null
    var bitmapOrigin: Bitmap? = null
    var canvasTmp: Canvas? = null
    var canvasTmp1: Canvas? = null
    var canvasOrigin: Canvas? = null
    var matrixTmp1: Matrix? = null


    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {

        val paintDefault = AppUtil.getPaintDefault()

        val wCanvas = canvasTransition!!.width
        val hcanvas = canvasTransition.height
        // Doubling both sides gives four canvas-sized quadrants. For an 800x600 canvas each
        // scratch bitmap is 1600x1200, with quadrants at (0,0), (800,0), (0,600) and (800,600).
        bitmapTmp = Bitmap.createBitmap(wCanvas * 2, hcanvas * 2, Bitmap.Config.ARGB_8888)
        bitmapTmp1 = Bitmap.createBitmap(wCanvas * 2, hcanvas * 2, Bitmap.Config.ARGB_8888)
        bitmapOrigin = Bitmap.createBitmap(wCanvas, hcanvas, Bitmap.Config.ARGB_8888)

        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasOrigin = Canvas(bitmapOrigin!!)

        matrixTmp1 = Matrix()

        canvasTmp?.drawBitmap(bitmapFirst!!, wCanvas.toFloat(), 0f, paintDefault)
        canvasTmp?.drawBitmap(bitmapSecond!!, 0f, hcanvas.toFloat(), paintDefault)

        // Vertically flipped second bitmap in the top-left area
        matrixTmp1?.setTranslate(0f, 0f)
        // setTranslate resets the matrix, so each flip starts fresh. The pivot is the centre of a
        // canvas-sized area, so y maps to h - y and a canvas-high bitmap lands flipped inside
        // 0..h. With h = 600, source row 0 goes to y = 600 and row 600 goes to y = 0.
        matrixTmp1?.preScale(1f, -1f, bitmapOrigin!!.width / 2f, bitmapOrigin!!.height / 2f)
        canvasTmp?.drawBitmap(bitmapSecond!!, matrixTmp1!!, paintDefault)

        // Vertically flipped first bitmap in the top-left area
        matrixTmp1?.setTranslate(0f, 0f)
        matrixTmp1?.preScale(1f, -1f, bitmapOrigin!!.width / 2f, bitmapOrigin!!.height / 2f)

        canvasTmp1?.drawBitmap(bitmapFirst!!, 0f, hcanvas.toFloat(), paintDefault)
        canvasTmp1?.drawBitmap(bitmapFirst!!, matrixTmp1!!, paintDefault)
        canvasTmp1?.drawBitmap(bitmapSecond!!, wCanvas.toFloat(), 0f, paintDefault)

        // Vertically flipped second bitmap in the bottom-right area
        matrixTmp1?.setTranslate(wCanvas.toFloat(), hcanvas.toFloat())
        // preScale applies the flip before the translation, so the bitmap is flipped inside 0..h
        // and then moved by (w, h). With 800x600, source row 0 ends at y = 600 + 600 = 1200, the
        // bottom edge of the mosaic.
        matrixTmp1?.preScale(1f, -1f, bitmapOrigin!!.width / 2f, bitmapOrigin!!.height / 2f)
        canvasTmp1?.drawBitmap(bitmapSecond!!, matrixTmp1!!, paintDefault)
    }


    /**
     * Only bitmapOrigin is erased; CLEAR mode makes its pixels transparent whatever colour is
     * passed, and the two mosaics keep their content.
     */
    fun clearCanvas() {
        canvasOrigin?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }
}
