/*
 * Splits two frames into left and right halves and packs them into two tall strips for a split
 * transition. init takes its size from canvasTransition and allocates four half-width, full-height
 * buffers and two half-width, double-height strips, each with its own Canvas. It then copies the
 * halves in. bitmapTmp1 ends up with the first frame's left half above the second frame's left
 * half. bitmapTmp2 holds the second frame's right half above the first frame's right half. Each
 * call to init allocates fresh bitmaps, so the strips show the frames passed most recently.
 */
package g3.version2.photos.transition.objectdata.effect

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class ObjectDataTransitionSplit4 : BaseObjectDataTransition() {
    /**
     * The four half buffers use canvasTransition.width / 2 with integer division, so a
     * 1081-pixel-wide canvas gives buffers 540 pixels wide.
     */
    var bitmapTmpFirst1: Bitmap? = null
    var bitmapTmpFirst2: Bitmap? = null
    var bitmapTmpSecond1: Bitmap? = null
    var bitmapTmpSecond2: Bitmap? = null
    /**
     * Each strip is twice the canvas height so that one half can sit directly above the other.
     */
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

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        val paint = Paint()
        paint.isAntiAlias = true

        // canvasTransition, bitmapFirst and bitmapSecond must be non-null, because each !! here
        // throws NullPointerException otherwise.
        canvasTransition!!
        bitmapTmpFirst1 =
            Bitmap.createBitmap(
                canvasTransition.width / 2,
                canvasTransition.height,
                Bitmap.Config.ARGB_8888
            )
        bitmapTmpFirst2 =
            Bitmap.createBitmap(
                canvasTransition.width / 2,
                canvasTransition.height,
                Bitmap.Config.ARGB_8888
            )
        bitmapTmpSecond1 =
            Bitmap.createBitmap(
                canvasTransition.width / 2,
                canvasTransition.height,
                Bitmap.Config.ARGB_8888
            )
        bitmapTmpSecond2 =
            Bitmap.createBitmap(
                canvasTransition.width / 2,
                canvasTransition.height,
                Bitmap.Config.ARGB_8888
            )
        bitmapTmp1 =
            Bitmap.createBitmap(
                canvasTransition.width / 2,
                canvasTransition.height + canvasTransition.height,
                Bitmap.Config.ARGB_8888
            )
        bitmapTmp2 =
            Bitmap.createBitmap(
                canvasTransition.width / 2,
                canvasTransition.height + canvasTransition.height,
                Bitmap.Config.ARGB_8888
            )

        canvasF1 = Canvas(bitmapTmpFirst1!!)
        canvasF2 = Canvas(bitmapTmpFirst2!!)
        canvasS1 = Canvas(bitmapTmpSecond1!!)
        canvasS2 = Canvas(bitmapTmpSecond2!!)

        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasTmp2 = Canvas(bitmapTmp2!!)

        matrixTmp1 = Matrix()
        matrixTmp2 = Matrix()

        // The whole frame is drawn at the origin into a half-width buffer, so only its left half
        // is kept and the rest is clipped.
        canvasF1!!.drawBitmap(bitmapFirst!!, 0f, 0f, paint)

        // The source is the right half of the canvas area. roundOut pushes fractional edges
        // outward: with width 1081, the left edge of 540.5 becomes 540, so 541 source columns are
        // scaled into the 540-column buffer.
        val rectRight = RectF(
            canvasTransition.width / 2f,
            0f,
            canvasTransition.width.toFloat(),
            canvasTransition.height.toFloat()
        )
        val rectRight1 = RectF(
            0f,
            0f,
            bitmapTmpFirst2!!.width.toFloat(),
            bitmapTmpFirst2!!.height.toFloat()
        )
        val canvasRight = canvasF2!!
        val rect = Rect()
        rectRight.roundOut(rect)
        canvasRight.drawBitmap(bitmapFirst, rect, rectRight1, paint)

        canvasS1!!.drawBitmap(bitmapSecond!!, 0f, 0f, paint)

        // Despite its name, this region is the right half of the second frame, the same area as
        // rectRight.
        val rectLeft = RectF(
            canvasTransition.width / 2f,
            0f,
            canvasTransition.width.toFloat(),
            canvasTransition.height.toFloat()
        )
        val rectLeft1 = RectF(
            0f,
            0f,
            bitmapTmpFirst2!!.width.toFloat(),
            bitmapTmpFirst2!!.height.toFloat()
        )
        val canvasLeft = canvasS2!!
        val rect1 = Rect()
        rectLeft.roundOut(rect1)
        canvasLeft.drawBitmap(bitmapSecond, rect1, rectLeft1, paint)

        // Stack the halves vertically: first over second, and second over first
        canvasTmp1!!.drawBitmap(bitmapTmpFirst1!!, 0f, 0f, paint)
        // The offset equals the half buffer's height, so the lower half starts right below the
        // upper one and the two fill the double-height strip exactly.
        canvasTmp1!!.drawBitmap(bitmapTmpSecond1!!, 0f, bitmapTmpFirst1!!.height.toFloat(), paint)

        canvasTmp2!!.drawBitmap(bitmapTmpSecond2!!, 0f, 0f, paint)
        canvasTmp2!!.drawBitmap(bitmapTmpFirst2!!, 0f, bitmapTmpFirst1!!.height.toFloat(), paint)
    }
}
