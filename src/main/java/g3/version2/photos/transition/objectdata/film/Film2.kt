/*
 * Builds the bitmaps for a vertical film-strip transition. Each photo is first drawn at 80% scale
 * around the canvas centre onto a canvas-sized bitmap. That shrunken image is then stacked four
 * times into a strip one canvas wide and four canvases tall. A canvas-sized scratch bitmap and
 * canvas are made last, and clear() wipes them. init needs a non-null canvas and both photos.
 */
package g3.version2.photos.transition.objectdata.film

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.util.AppUtil

class Film2 : BaseObjectDataTransition() {

    var bitmapTmp: Bitmap? = null
    var widthCanvas = 0
    var heightCanvas = 0
    var bitmapFirstNew: Bitmap? = null
    var bitmapSecondNew: Bitmap? = null
    var canvasTmp: Canvas? = null

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        widthCanvas = canvasTransition!!.width
        heightCanvas = canvasTransition.height

        val paint = AppUtil.getPaintDefault()
        // Four scaled-down copies stacked vertically
        bitmapFirstNew = Bitmap.createBitmap(
            widthCanvas,
            heightCanvas * 4,
            Bitmap.Config.ARGB_8888
        )
        bitmapSecondNew = Bitmap.createBitmap(
            widthCanvas,
            heightCanvas * 4,
            Bitmap.Config.ARGB_8888
        )

        // The temporary bitmaps start transparent, so the area outside the scaled photo stays
        // transparent in the strip.
        val b1 = Bitmap.createBitmap(widthCanvas, heightCanvas, Bitmap.Config.ARGB_8888)
        val b2 = Bitmap.createBitmap(widthCanvas, heightCanvas, Bitmap.Config.ARGB_8888)
        val canvas1 = Canvas(b1)
        val canvas2 = Canvas(b2)
        val matrix = Matrix()
        // Scaling about the centre maps x to cx + 0.8(x − cx). On a 1000x800 canvas, a
        // canvas-sized photo lands in the box from (100, 80) to (900, 720), which leaves a 10%
        // transparent margin on each side.
        matrix.setScale(0.8f, 0.8f, widthCanvas / 2f, heightCanvas / 2f)
        canvas1.drawBitmap(bitmapFirst!!, matrix, paint)
        canvas2.drawBitmap(bitmapSecond!!, matrix, paint)

        // The copies sit at y = 0, h, 2h and 3h. For a 1000x800 canvas the strip is 1000x3200,
        // about 12.8 MB in ARGB_8888.
        bitmapFirstNew!!.apply {
            val canvas = Canvas(this)
            canvas.drawBitmap(b1!!, 0f, 0f, paint)
            canvas.drawBitmap(b1, 0f, heightCanvas.toFloat(), paint)
            canvas.drawBitmap(b1, 0f, heightCanvas * 2f, paint)
            canvas.drawBitmap(b1, 0f, heightCanvas * 3f, paint)
        }

        // This strip is built the same way from the scaled second photo.
        bitmapSecondNew!!.apply {
            val canvas = Canvas(this)
            canvas.drawBitmap(b2, 0f, 0f, paint)
            canvas.drawBitmap(b2, 0f, heightCanvas.toFloat(), paint)
            canvas.drawBitmap(b2, 0f, heightCanvas * 2f, paint)
            canvas.drawBitmap(b2, 0f, heightCanvas * 3f, paint)
        }

        bitmapTmp = Bitmap.createBitmap(
            widthCanvas,
            heightCanvas,
            Bitmap.Config.ARGB_8888
        )
        canvasTmp = Canvas(bitmapTmp!!)
    }

    /**
     * The scratch canvas is reset to fully transparent. Before init it is null and the call does
     * nothing.
     */
    fun clear() {
        canvasTmp?.drawColor(0, PorterDuff.Mode.CLEAR)
    }
}
