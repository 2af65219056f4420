/*
 * Builds a triple-height vertical strip for a sliding transition: the first frame on top, a
 * blended band of both frames' vertical mirror images in the middle, and the second frame at the
 * bottom. init stores its arguments on the base class, then allocates a canvas-sized scratch
 * buffer and the strip, each with its own Canvas. clearCanvas wipes only the scratch buffer, so
 * the strip built in init stays intact.
 */
package g3.version2.photos.transition.objectdata.effect

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class VerticalSlices : BaseObjectDataTransition() {
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null
    var bitmapTmp1: Bitmap? = null
    var canvasTmp1: Canvas? = null

    var reflectionImage1: Bitmap? = null
    var reflectionImage2: Bitmap? = null

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        this.itemPhoto = itemPhoto
        this.typeTransition = typeTransition
        this.bitmapFirst = bitmapFirst
        this.bitmapSecond = bitmapSecond
        this.canvasTransition = canvasTransition
        this.isBitmapDrawChange = isBitmapDrawChange

        canvasTransition!!
        bitmapTmp = Bitmap.createBitmap(
            canvasTransition.width,
            canvasTransition.height,
            Bitmap.Config.ARGB_8888
        )
        bitmapTmp1 = Bitmap.createBitmap(
            canvasTransition.width,
            canvasTransition.height * 3,
            Bitmap.Config.ARGB_8888
        )
        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)

        // preScale(1, -1) flips vertically, so each createBitmap call returns the top-left,
        // canvas-sized region of a frame upside down. A frame smaller than the canvas makes
        // createBitmap throw.
        val matrix = Matrix()
        matrix.preScale(1f, -1f)
        val paint = Paint()
        // LIGHTEN keeps the brighter value of source and destination for each channel, with both
        // reflections drawn at alpha 180 of 255. The first reflection lands on the empty
        // transparent band, and the second only brightens it where it is lighter.
        paint.alpha = 180
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.LIGHTEN)

        reflectionImage1 =
            Bitmap.createBitmap(
                bitmapFirst!!,
                0,
                0,
                canvasTransition.width,
                canvasTransition.height,
                matrix,
                false
            )
        reflectionImage2 =
            Bitmap.createBitmap(
                bitmapSecond!!,
                0,
                0,
                canvasTransition.width,
                canvasTransition.height,
                matrix,
                false
            )

        // With a null paint, the frames themselves are drawn unblended and at full opacity.
        canvasTmp1!!.drawBitmap(bitmapFirst, 0f, 0f, null)
        canvasTmp1!!.drawBitmap(reflectionImage1!!, 0f, canvasTransition.height.toFloat(), paint)
        canvasTmp1!!.drawBitmap(reflectionImage2!!, 0f, canvasTransition.height.toFloat(), paint)
        canvasTmp1!!.drawBitmap(
            bitmapSecond, 0f, 2 * canvasTransition.height.toFloat(),
            null
        )
    }

    fun clearCanvas() {
        // CLEAR mode makes every pixel transparent whatever the colour argument, and the safe call
        // does nothing if init has not run.
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }
}
