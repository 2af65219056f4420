/*
 * Prepares offscreen buffers for an opening transition. init splits the first image into a left
 * and a right half, and builds a double-height bitmap that holds the second image above a
 * mirrored, fading copy of it. Every bitmap and canvas is sized from the transition canvas and
 * kept in a field, so init must run before clearCanvas or any drawing that uses these buffers.
 * clearCanvas wipes the scratch and draw buffers and refills bitmapTmp with black.
 */
package g3.version2.photos.transition.objectdata.slide

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ObjectDataTransitionOpen(): BaseObjectDataTransition() {

    var matrixReflection: Matrix? = null
    var matrixMirror: Matrix? = null
    var matrixFirst1: Matrix? = null
    var matrixFirst2: Matrix? = null

    var canvasTmp: Canvas? = null
    var canvasTmp1: Canvas? = null
    var canvasFirst1: Canvas? = null
    var canvasFirst1Draw: Canvas? = null
    var canvasFirst2: Canvas? = null
    var canvasFirst2Draw: Canvas? = null

    var canvasReflection: Canvas? = null
    val easingInterpolator = EasingInterpolator(Ease.LINEAR)

    var bitmapWithReflection: Bitmap? = null
    var bitmapFirst1: Bitmap? = null
    var bitmapFirst1Draw: Bitmap? = null

    var bitmapFirst2: Bitmap? = null
    var bitmapFirst2Draw: Bitmap? = null


    var bitmapTmp: Bitmap? = null
    var bitmapTmp1: Bitmap? = null
    var reflectionImage: Bitmap? = null





    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        // canvasTransition, bitmapFirst and bitmapSecond must be non-null, because the !!
        // operators throw otherwise.
        val width = canvasTransition!!.width
        val height = canvasTransition.height
        // Integer division rounds down: a width of 1081 gives a halfWidth of 540, so the
        // right-half source spans 541 pixels that are scaled into the 540-wide bitmapFirst2.
        val halfWidth = width / 2
        val doubleHeight = height * 2

        // The height is doubled so the mirrored copy can sit below the upright second image.
        bitmapWithReflection = Bitmap.createBitmap(width, doubleHeight, Bitmap.Config.ARGB_8888)
        bitmapFirst1 = Bitmap.createBitmap(halfWidth, height, Bitmap.Config.ARGB_8888)
        bitmapFirst1Draw = Bitmap.createBitmap(halfWidth, height, Bitmap.Config.ARGB_8888)
        bitmapFirst2 = Bitmap.createBitmap(halfWidth, height, Bitmap.Config.ARGB_8888)
        bitmapFirst2Draw = Bitmap.createBitmap(halfWidth, height, Bitmap.Config.ARGB_8888)
        bitmapTmp = Bitmap.createBitmap(width, doubleHeight, Bitmap.Config.ARGB_8888)
        bitmapTmp1 = Bitmap.createBitmap(width, doubleHeight, Bitmap.Config.ARGB_8888)

        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasFirst1 = Canvas(bitmapFirst1!!)
        canvasFirst2 = Canvas(bitmapFirst2!!)
        canvasFirst1Draw = Canvas(bitmapFirst1Draw!!)
        canvasFirst2Draw = Canvas(bitmapFirst2Draw!!)
        canvasReflection = Canvas(bitmapWithReflection!!)

        matrixReflection = Matrix()
        matrixFirst2 = Matrix()
        matrixFirst1 = Matrix()
        matrixMirror = Matrix()

        // The whole first image is drawn at the origin, and the half-width bitmap clips it, so
        // only the left half is kept.
        canvasFirst1!!.drawBitmap(bitmapFirst!!, 0f, 0f, null)

        // Draw the right half of the first image into bitmapFirst2
        canvasFirst2!!.drawBitmap(
            bitmapFirst,
            Rect().apply { RectF(halfWidth.toFloat(), 0f, canvasTransition.width.toFloat(), bitmapFirst.height.toFloat()).roundOut(this) },
            RectF(0f, 0f, bitmapFirst2!!.width.toFloat(), bitmapFirst.height.toFloat()),
            null
        )

        // A y scale of -1 flips the image vertically; createBitmap below applies this flip to a
        // width by height region of bitmapSecond.
        matrixMirror!!.preScale(1f, -1f)

        canvasTmp!!.drawColor(Color.BLACK)

        val paint1 = Paint().apply { color = Color.BLACK }
        reflectionImage =
            Bitmap.createBitmap(bitmapSecond!!, 0, 0, width, height, matrixMirror, false)
        // This is a black band 10 pixels high, at rows height to height+10, that separates the
        // upright image from its reflection.
        canvasReflection!!.drawRect(
            0f,
            height.toFloat(),
            width.toFloat(),
            (height + 10).toFloat(),
            paint1
        )
        // The reflection starts at row height+10 in a bitmap only 2×height tall, so its last 10
        // rows fall outside the bitmap.
        canvasReflection!!.drawBitmap(
            reflectionImage!!,
            0f,
            (height + 10).toFloat(),
            Paint()
        )
        canvasReflection!!.drawBitmap(bitmapSecond, 0f, 0f, Paint())
        // Fade out the mirrored part with a gradient mask
        val paint = Paint().apply {
            // The gradient runs from row height down to 2×height+10, with alpha going from 0x70 to
            // 0; CLAMP holds the end colours outside that span.
            shader = LinearGradient(
                0f,
                canvasTransition.height.toFloat(),
                0f,
                (bitmapWithReflection!!.height + 10).toFloat(),
                0x70FFFFFF,
                0x00FFFFFF,
                Shader.TileMode.CLAMP
            )
            // DST_IN keeps the pixels already drawn, scaled by the gradient's alpha, so the band
            // and the reflection fade out downward while the upper half stays untouched.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        }
        canvasReflection!!.drawRect(
            0f,
            height.toFloat(),
            width.toFloat(),
            (bitmapWithReflection!!.height + 10).toFloat(),
            paint
        )
    }



    fun clearCanvas() {
        canvasTmp1?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasFirst1Draw?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasFirst2Draw?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // Refilling with black restores bitmapTmp to the state init left it in.
        canvasTmp?.drawColor(Color.BLACK)
    }



}
