/*
 * Builds offscreen buffers for a film transition. init takes the size of the transition canvas and
 * allocates a rectangle bitmap 20% larger on each axis. It also allocates two scratch bitmaps
 * equal to the canvas, each wrapped by its own Canvas. It then paints a rounded rectangle over the
 * whole enlarged bitmap once, so later drawing can reuse it without redrawing it. A null
 * canvasTransition throws immediately.
 */
package g3.version2.photos.transition.objectdata.film

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class Film7 : BaseObjectDataTransition() {

    var bitmapRectangle: Bitmap? = null
    var canvasRectangle: Canvas? = null

    var widthCanvas: Int? = null
    var heightCanvas: Int? = null

    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null

    var bitmapTmp1: Bitmap? = null
    var canvasTmp1: Canvas? = null

    /**
     * This is a default Paint, so the rectangle is filled in opaque black without anti-aliasing.
     */
    var paintRec: Paint = Paint()

    override fun init(itemPhoto: ItemPhoto, typeTransition: String, bitmapFirst: Bitmap?, bitmapSecond: Bitmap?, canvasTransition: Canvas?, isBitmapDrawChange: Boolean) {
        widthCanvas = canvasTransition!!.width
        heightCanvas = canvasTransition.height

        // For example, a 1080 by 1920 canvas gives 1296 by 2304. toInt below drops fractions, so a
        // width of 1001 becomes 1201.
        val width = (1.2f * widthCanvas!!)
        val height = (1.2f * heightCanvas!!)


        bitmapRectangle =
            Bitmap.createBitmap(
                width.toInt(),
                height.toInt(),
                Bitmap.Config.ARGB_8888
            )
        canvasRectangle = Canvas(bitmapRectangle!!)

        bitmapTmp = Bitmap.createBitmap(
            canvasTransition.width,
            canvasTransition.height,
            Bitmap.Config.ARGB_8888
        )
        canvasTmp = Canvas(bitmapTmp!!)

        bitmapTmp1 = Bitmap.createBitmap(
            canvasTransition.width,
            canvasTransition.height,
            Bitmap.Config.ARGB_8888
        )
        canvasTmp1 = Canvas(bitmapTmp1!!)

        val rect = RectF(0f, 0f, width, height)
        // Both corner radii are 30 pixels, and the rectangle covers the whole enlarged bitmap.
        canvasRectangle!!.drawRoundRect(
            rect,
            30.0f,
            30.0f,
            paintRec
        )


    }
}
