/*
 * Splits two transition frames into left and right halves and stacks them into two double-height
 * strips for a split transition. init reads the transition canvas size, allocates four half-width
 * buffers and two W/2 by 2H strips with their own canvases, and fills them from the inputs.
 * Afterwards bitmapTmp1 holds the left half of bitmapSecond above the left half of bitmapFirst,
 * and bitmapTmp2 holds the right half of bitmapFirst above the right half of bitmapSecond. The
 * fields stay null until init runs, and each call replaces them.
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

class ObjectDataTransitionSplit3 :
    BaseObjectDataTransition() {
    var canvasTmp1: Canvas? = null
    var matrixTmp1: Matrix? = null
    var bitmapTmp2: Bitmap? = null
    var canvasTmp2: Canvas? = null
    var matrixTmp2: Matrix? = null
    /**
     * The First buffers receive pixels of bitmapSecond and the Second buffers receive pixels of
     * bitmapFirst; suffix 1 marks the left half and suffix 2 the right half.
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

        // Width is integer-divided: a 1080x1920 canvas gives 540x1920 halves and 540x3840 strips,
        // and an odd 1081 still gives 540 columns. All three inputs must be non-null for the !!
        // calls, and a canvas under 2 pixels wide gives width 0, which createBitmap rejects.
        bitmapTmpFirst1 = Bitmap.createBitmap(
            (canvasTransition!!.width / 2),
            (canvasTransition.height ),
            Bitmap.Config.ARGB_8888
        )
        bitmapTmpFirst2 = Bitmap.createBitmap(
            (canvasTransition.width / 2),
            (canvasTransition.height ),
            Bitmap.Config.ARGB_8888
        )
        bitmapTmpSecond1 = Bitmap.createBitmap(
            (canvasTransition.width / 2),
            (canvasTransition.height ),
            Bitmap.Config.ARGB_8888
        )
        bitmapTmpSecond2 = Bitmap.createBitmap(
            (canvasTransition.width / 2),
            (canvasTransition.height ),
            Bitmap.Config.ARGB_8888
        )
        // Strips twice the canvas height that hold two halves stacked vertically
        bitmapTmp1 = Bitmap.createBitmap(
            (canvasTransition.width / 2),
            (canvasTransition.height + canvasTransition.height ),
            Bitmap.Config.ARGB_8888
        )
        bitmapTmp2 = Bitmap.createBitmap(
            (canvasTransition.width / 2),
            (canvasTransition.height + canvasTransition.height ),
            Bitmap.Config.ARGB_8888
        )
        canvasF1 = Canvas(bitmapTmpFirst1!!)
        canvasF2 = Canvas(bitmapTmpFirst2!!)
        canvasS1 = Canvas(bitmapTmpSecond1!!)
        canvasS2 = Canvas(bitmapTmpSecond2!!)

        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasTmp2 = Canvas(bitmapTmp2!!)
        // Drawn unscaled at the origin into a W/2-wide buffer, so only the left half of
        // bitmapSecond is kept.
        canvasF1!!.drawBitmap(bitmapSecond!!, 0f,0f,paint)
        matrixTmp1 = Matrix()
        matrixTmp2 = Matrix()

        // Source columns W/2 to W of the input, e.g. (540, 0, 1080, 1920); with width 1081 the
        // left edge 540.5 rounds out to 540, so 541 columns are scaled into the 540-column buffer.
        val destF2_Left = RectF(
            canvasTransition.width / 2f, 0f,
            canvasTransition.width.toFloat(), canvasTransition.height.toFloat()
        )
        val destF21_Left = RectF(
            0f, 0f,
            bitmapTmpFirst2!!.width.toFloat(), bitmapTmpFirst2!!.height.toFloat()
        )


        canvasF2!!.drawBitmap(
            bitmapSecond,
            Rect().apply { destF2_Left.roundOut(this) },
            destF21_Left,
            paint
        )

        canvasS1!!.drawBitmap(bitmapFirst!!, 0f,0f,paint)

        val destS1_Left = RectF(
            canvasTransition.width / 2f, 0f,
            canvasTransition.width.toFloat(), canvasTransition.height.toFloat()
        )
        val destS11_Left = RectF(
            0f, 0f,
            bitmapTmpFirst2!!.width.toFloat(), bitmapTmpFirst2!!.height.toFloat()
        )

        canvasS2!!.drawBitmap(
            bitmapFirst,
            Rect().apply { destS1_Left.roundOut(this) },
            destS11_Left,
            paint
        )


        canvasTmp1!!.drawBitmap(bitmapTmpFirst1!!, 0f, 0f, paint)
        canvasTmp1!!.drawBitmap(
            bitmapTmpSecond1!!,
            0f,
            bitmapTmpFirst1!!.height.toFloat(),
            paint
        )

        canvasTmp2!!.drawBitmap(bitmapTmpSecond2!!, 0f, 0f, paint)
        // Offset by the half height so the right half of bitmapSecond starts at row H, directly
        // under the right half of bitmapFirst; bitmapTmpFirst1 and bitmapTmpFirst2 share the same
        // height, so either gives that offset.
        canvasTmp2!!.drawBitmap(
            bitmapTmpFirst2!!,
            0f,
            bitmapTmpFirst1!!.height.toFloat(),
            paint
        )
    }
}
