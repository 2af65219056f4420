/*
 * Splits two transition frames into top and bottom halves and packs them into two double-width
 * strips for a split transition. init reads the transition canvas size, allocates four half-height
 * buffers and two 2W by H/2 strips, each with its own Canvas, and fills them from the two input
 * bitmaps. Afterwards bitmapTmp1 holds the top half of bitmapSecond followed by the top half of
 * bitmapFirst, and bitmapTmp2 holds the bottom half of bitmapFirst followed by the bottom half of
 * bitmapSecond. The fields stay null until init runs, and each call replaces them with new
 * bitmaps.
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

class ObjectDataTransitionSplit2 :
    BaseObjectDataTransition() {
    var canvasTmp1: Canvas? = null
    var matrixTmp1: Matrix? = null
    var bitmapTmp2: Bitmap? = null
    var canvasTmp2: Canvas? = null
    var matrixTmp2: Matrix? = null
    /**
     * The First buffers receive pixels of bitmapSecond and the Second buffers receive pixels of
     * bitmapFirst; suffix 1 marks the top half and suffix 2 the bottom half.
     */
    var bitmapTmpFirst1: Bitmap? = null
    var bitmapTmpFirst2: Bitmap? = null
    var bitmapTmpSecond1: Bitmap? = null
    var bitmapTmpSecond2: Bitmap? = null
    var bitmapTmp1: Bitmap? = null
    var canvasF1: Canvas? = null
    var canvasF2: Canvas? = null
    var canvasS1: Canvas? = null
    var canvasS2: Canvas? = null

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

        // canvasTransition, bitmapFirst and bitmapSecond must be non-null or the !! calls throw.
        // The height is integer-divided, so a 1920-pixel canvas gives 960-row halves and an odd
        // 1921 also gives 960, while a canvas under 2 pixels high gives height 0, which
        // createBitmap rejects.
        bitmapTmpFirst1 = Bitmap.createBitmap(
            canvasTransition!!.width,
            (canvasTransition.height / 2).toInt(),
            Bitmap.Config.ARGB_8888
        )
        bitmapTmpFirst2 = Bitmap.createBitmap(
            canvasTransition.width,
            (canvasTransition.height / 2).toInt(),
            Bitmap.Config.ARGB_8888
        )
        bitmapTmpSecond1 = Bitmap.createBitmap(
            canvasTransition.width,
            (canvasTransition.height / 2).toInt(),
            Bitmap.Config.ARGB_8888
        )
        bitmapTmpSecond2 = Bitmap.createBitmap(
            canvasTransition.width,
            (canvasTransition.height / 2).toInt(),
            Bitmap.Config.ARGB_8888
        )
        // Strips twice the canvas width that hold two halves side by side
        bitmapTmp1 = Bitmap.createBitmap(
            (canvasTransition.width + canvasTransition.width),
            (canvasTransition.height / 2).toInt(),
            Bitmap.Config.ARGB_8888
        )
        bitmapTmp2 = Bitmap.createBitmap(
            (canvasTransition.width + canvasTransition.width),
            (canvasTransition.height / 2).toInt(),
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

        // Source rows H/2 to H of the input bitmap, e.g. (0, 960, 1080, 1920) for a 1080x1920
        // canvas; roundOut widens a fractional edge outward, so with height 1921 the source starts
        // at row 960 and its 961 rows are scaled into the 960-row buffer.
        val destF2 = RectF(
            0f, canvasTransition.height / 2f,
            canvasTransition.width.toFloat(), canvasTransition.height.toFloat()
        )
        val destF21 = RectF(
            0f, 0f,
            bitmapTmpFirst2!!.width.toFloat(), bitmapTmpFirst2!!.height.toFloat()
        )

        val destS1 = RectF(
            0f, canvasTransition.height / 2f,
            canvasTransition.width.toFloat(), canvasTransition.height.toFloat()
        )
        val destS11 = RectF(
            0f, 0f,
            bitmapTmpFirst2!!.width.toFloat(), bitmapTmpFirst2!!.height.toFloat()
        )


        canvasF2!!.drawBitmap(
            bitmapSecond!!,
            Rect().apply { destF2.roundOut(this) },
            destF21,
            paint
        )
        // Drawn unscaled at the origin into a buffer only H/2 tall, so just the top half of
        // bitmapSecond is kept.
        canvasF1!!.drawBitmap(bitmapSecond, 0f, 0f, paint)

        canvasS2!!.drawBitmap(
            bitmapFirst!!,
            Rect().apply { destS1.roundOut(this) },
            destS11,
            paint
        )
        canvasS1!!.drawBitmap(bitmapFirst, 0f, 0f, paint)

        canvasTmp1!!.drawBitmap(bitmapTmpFirst1!!, 0f, 0f, paint)
        canvasTmp1!!.drawBitmap(
            bitmapTmpSecond1!!,
            bitmapTmpFirst1!!.width.toFloat(),
            0f,
            paint
        )

        canvasTmp2!!.drawBitmap(bitmapTmpSecond2!!, 0f, 0f, Paint())
        canvasTmp2!!.drawBitmap(
            bitmapTmpFirst2!!,
            bitmapTmpSecond2!!.width.toFloat(),
            0f,
            paint
        )
    }
}
