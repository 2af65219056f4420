/*
 * Builds a heart-shaped mask and a scratch layer for a heart transition. init creates a bitmap
 * matching the transition canvas, an identity matrix, and a fixed 4000 by 4000 bitmap on which it
 * fills the heart path once. clearCanvas wipes only the canvas-sized layer, so the heart stays
 * drawn.
 */
package g3.version2.photos.transition.objectdata.mask

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path

class ObjectDataTransitionHeart : g3.version2.photos.transition.objectdata.BaseObjectDataTransition()
{
    var canvasTmp: Canvas? = null
    var bitmapTmp: Bitmap? = null
    var canvasTmp1: Canvas? = null
    var bitmapTmp1: Bitmap? = null
    var matrixDefault: Matrix? = null

    override fun init( itemPhoto: g3.version2.photos.ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean )
    {
        bitmapTmp = Bitmap.createBitmap(canvasTransition!!.width, canvasTransition.height,
            Bitmap.Config.ARGB_8888)
        // The size does not depend on the canvas: 4000 × 4000 × 4 bytes is 64,000,000 bytes of
        // ARGB_8888 pixels.
        bitmapTmp1 = Bitmap.createBitmap(4000, 4000, android.graphics.Bitmap.Config.ARGB_8888)

        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)

        matrixDefault = Matrix()

        // Heart outline drawn from cubic curves scaled to the mask bitmap
        val tmpPath = Path().apply {

            var x = bitmapTmp1!!.width.toFloat()
            var y = bitmapTmp1!!.height.toFloat()

            // With x and y at 4000, the path starts at (2000, 800), reaches side points at x ≈ 143
            // and 3857 with y 1600, and meets the tip at (2000, 4000).
            moveTo(x / 2f, y / 5f)

            cubicTo(5f * x / 14f, 0f, 0f, y / 15f,
                x / 28f, 2f * y / 5f)
            cubicTo(x / 14f, 2f * y / 3f, 3f * x / 7f, 5f * y / 6f,
                x / 2f, y)
            cubicTo(4f * x / 7f, 5f * y / 6f, 13f * x / 14f, 2f * y / 3f,
                27f * x / 28f, 2f * y / 5f)
            cubicTo(x, y / 15f,  9f * x / 14f, 0f , x / 2f, y / 5f)
        }

        // A default Paint fills in opaque black, so the heart is solid on a transparent
        // background.
        canvasTmp1!!.drawPath(tmpPath, Paint())
    }

    fun clearCanvas()
    {
        canvasTmp?.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR)
    }
}
