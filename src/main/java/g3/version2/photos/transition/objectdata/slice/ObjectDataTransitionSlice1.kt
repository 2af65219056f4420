/*
 * Prepares strip bitmaps for a slice transition by cutting both input frames into left and right
 * halves and stacking those halves into two strips of double height. One strip has the first
 * frame's left half above the second frame's left half. The other has the second frame's right
 * half above the first frame's right half. init allocates every buffer from the transition canvas
 * size and keeps it in public fields, and clearCanvas wipes the two strips and the full-size
 * buffer to transparent.
 */
package g3.version2.photos.transition.objectdata.slice

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.util.AppUtil

class ObjectDataTransitionSlice1 : BaseObjectDataTransition() {
    /**
     * These fields stay null until init runs, and each call to init assigns newly created bitmaps,
     * canvases and matrices to them.
     */
    var bitmapTmp1: Bitmap? = null
    var bitmapTmpBlur: Bitmap? = null
    var bitmapTmpFirst1: Bitmap? = null
    var bitmapTmpFirst2: Bitmap? = null
    var bitmapTmp2: Bitmap? = null
    var bitmapTmpSecond1: Bitmap? = null
    var bitmapTmpSecond2: Bitmap? = null
    var bitmapTmpOrigin: Bitmap? = null
    var canvasOrigin: Canvas? = null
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
        val paintBitmap = AppUtil.getPaintDefault()
        // The !! operators throw if canvasTransition, bitmapFirst or bitmapSecond is null. All
        // buffer sizes come from this canvas: a 1080x1920 canvas gives 540x1920 halves and
        // 540x3840 strips.
        val width = canvasTransition!!.width
        val height = canvasTransition.height
        paint.isAntiAlias = true
        this.bitmapTmpOrigin = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Integer division drops the odd column, so a width of 1081 gives halves 540 pixels wide.
        this.bitmapTmpFirst1 = Bitmap.createBitmap(width / 2, height, Bitmap.Config.ARGB_8888)
        this.bitmapTmpFirst2 = Bitmap.createBitmap(width / 2, height, Bitmap.Config.ARGB_8888)
        this.bitmapTmpSecond1 = Bitmap.createBitmap(width / 2, height, Bitmap.Config.ARGB_8888)
        this.bitmapTmpSecond2 = Bitmap.createBitmap(width / 2, height, Bitmap.Config.ARGB_8888)
        this.bitmapTmp1 = Bitmap.createBitmap(width / 2, height + height, Bitmap.Config.ARGB_8888)
        this.bitmapTmp2 = Bitmap.createBitmap(width / 2, height + height, Bitmap.Config.ARGB_8888)
        this.canvasOrigin = Canvas(this.bitmapTmpOrigin!!)
        this.canvasF1 = Canvas(this.bitmapTmpFirst1!!)
        this.canvasF2 = Canvas(this.bitmapTmpFirst2!!)
        this.canvasS1 = Canvas(this.bitmapTmpSecond1!!)
        this.canvasS2 = Canvas(this.bitmapTmpSecond2!!)
        this.canvasTmp1 = Canvas(this.bitmapTmp1!!)
        this.canvasTmp2 = Canvas(this.bitmapTmp2!!)
        this.matrixTmp1 = Matrix()
        this.matrixTmp2 = Matrix()
        // Split both bitmaps into left and right halves
        canvasF1!!.drawBitmap(bitmapFirst!!, 0.0f, 0.0f, paintBitmap)
        // The left half needs no source rect, because drawing bitmapFirst at the origin of a
        // half-width bitmap clips everything right of width/2. The right half copies this source
        // rect scaled onto the whole half bitmap, so with width 1080 the source columns 540..1080
        // map onto 0..540.
        val rectF =
            RectF(
                width.toFloat() / 2.0f,
                0.0f,
                width.toFloat(),
                height.toFloat()
            )
        val rectF2 =
            RectF(
                0.0f, 0.0f,
                this.bitmapTmpFirst2!!.width.toFloat(), bitmapTmpFirst2!!.height.toFloat()
            )
        val rect = Rect()
        // roundOut widens the rect to whole pixels, so a width of 101 gives source columns
        // 50..101, which squeezes 51 pixels into a 50-pixel half.
        rectF.roundOut(rect)
        this.canvasF2!!.drawBitmap(
            bitmapFirst,
            rect,
            rectF2,
            paintBitmap
        )
        this.canvasS1!!.drawBitmap(bitmapSecond!!, 0.0f, 0.0f, paintBitmap)
        val rect1 = Rect()
        RectF(
            width.toFloat() / 2.0f,
            0.0f,
            width.toFloat(),
            height.toFloat()
        ).roundOut(rect1)
        // The destination reuses the size of bitmapTmpFirst2, which matches bitmapTmpSecond2
        // because both were created with the same dimensions.
        canvasS2!!.drawBitmap(
            bitmapSecond,
            rect1,
            RectF(
                0.0f, 0.0f,
                this.bitmapTmpFirst2!!.width.toFloat(), bitmapTmpFirst2!!.height.toFloat()
            ),
            paintBitmap
        )
        // Stack the halves vertically: left strip first over second, right strip second over first
        this.canvasTmp1!!.drawBitmap(bitmapTmpFirst1!!, 0.0f, 0.0f, paintBitmap)
        // The lower half is drawn at y equal to the half bitmap's height, which is the canvas
        // height, so the two halves meet without overlap and fill the strip exactly.
        this.canvasTmp1!!.drawBitmap(
            this.bitmapTmpSecond1!!,
            0.0f,
            this.bitmapTmpFirst1!!.height.toFloat(),
            paintBitmap
        )
        // This strip reverses the order of the other one: the second frame's half sits on top.
        this.canvasTmp2!!.drawBitmap(bitmapTmpSecond2!!, 0.0f, 0.0f, paintBitmap)
        this.canvasTmp2!!.drawBitmap(
            this.bitmapTmpFirst2!!,
            0.0f,
            this.bitmapTmpFirst1!!.height.toFloat(),
            paintBitmap
        )
    }

    /**
     * Only the two strips and the full-size buffer are cleared, and the four half bitmaps keep
     * their content. Before init these canvases are null and the calls are skipped.
     */
    fun clearCanvas() {
        canvasTmp1?.drawColor(0, PorterDuff.Mode.CLEAR)
        canvasTmp2?.drawColor(0, PorterDuff.Mode.CLEAR)
        canvasOrigin?.drawColor(0, PorterDuff.Mode.CLEAR)

    }
}
