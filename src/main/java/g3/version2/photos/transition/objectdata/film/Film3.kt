/*
 * Sets up the buffers for a rounded-rectangle transition. init creates a bitmap 1.2 times the
 * canvas size and fills it with one rounded rectangle drawn with paintRec. It also makes two
 * transparent canvas-sized scratch bitmaps, each with its own canvas. The photos passed to init
 * are not drawn here.
 */
package g3.version2.photos.transition.objectdata.film

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class Film3 : BaseObjectDataTransition() {
    /**
     * paintRec is a default Paint, which fills in opaque black. Any change to it must be made
     * before init to affect the rectangle.
     */
    var paintRec: Paint = Paint()
    var bitmapRectangle: Bitmap? = null
    var canvasRectangle: Canvas? = null
    var bitmapTmp1: Bitmap? = null
    var canvasTmp1: Canvas? = null
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null
    var widthCanvas: Int? = null
    var heightCanvas: Int? = null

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

        // Rounded rectangle 20% larger than the canvas
        val width = canvasTransition.width.toFloat() * 1.2f
        val height = canvasTransition.height.toFloat() * 1.2f
        bitmapRectangle = Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888)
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

        // The rectangle covers the whole enlarged bitmap with 30 px corner radii, so only the four
        // corners stay transparent.
        val rectF = RectF(0f, 0f, width, height)
        canvasRectangle!!.drawRoundRect(
            rectF,
            30f,
            30f,
            paintRec
        )
    }


}
