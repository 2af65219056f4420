/*
 * Prepares drawing surfaces for a switch-style slide transition between two photos. init needs a
 * non-null transition canvas and both bitmaps. It allocates three canvas-sized scratch bitmaps
 * with their canvases. For each photo it also builds a bitmap twice the canvas height, with the
 * photo on top and a vertically flipped copy below that fades out. clearCanvas resets the scratch
 * canvases and only acts after init has allocated them; before that its null-checked calls do
 * nothing.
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
import android.graphics.Shader

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

class ObjectDataTransitionSwitch : BaseObjectDataTransition() {
    /**
     * Scratch bitmaps sized like the transition canvas, each paired by init with the canvas of the
     * same suffix; clearCanvas leaves bitmapTmp black and the other two transparent.
     */
    var bitmapTmp: Bitmap? = null
    var bitmapTmp1: Bitmap? = null
    var bitmapTmp2: Bitmap? = null
    var canvasTmp: Canvas? = null
    var canvasTmp1: Canvas? = null
    var canvasTmp2: Canvas? = null
    var easingInterpolatorIn: EasingInterpolator = EasingInterpolator(Ease.QUAD_OUT)
    var easingInterpolatorOut: EasingInterpolator = EasingInterpolator(Ease.QUAD_IN)
    var canvasReflection: Canvas? = null
    var canvasReflection1: Canvas? = null
    /**
     * Flipped copies of bitmapFirst and bitmapSecond, and the w-by-2h composites that hold each
     * photo above its reflection.
     */
    var reflectionImage: Bitmap? = null
    var bitmapWithReflection: Bitmap? = null
    var reflectionImage1: Bitmap? = null
    var bitmapWithReflection1: Bitmap? = null

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        // Width and height come from the transition canvas, not the photos, so both photos must be
        // at least this large; createBitmap with a source region larger than its source throws
        // IllegalArgumentException.
        val w = canvasTransition!!.width
        val h = canvasTransition.height
        // Vertical flip used to build the mirrored copies
        val matrix = Matrix()
        // A y scale of -1 turns the copied region upside down when createBitmap applies the
        // matrix.
        matrix.preScale(1f, -1f);
        bitmapTmp = Bitmap.createBitmap(
            canvasTransition.width, canvasTransition.height,
            Bitmap.Config.ARGB_8888
        )
        bitmapTmp1 = Bitmap.createBitmap(
            canvasTransition.width, canvasTransition.height,
            Bitmap.Config.ARGB_8888
        )
        bitmapTmp2 = Bitmap.createBitmap(
            canvasTransition.width, canvasTransition.height,
            Bitmap.Config.ARGB_8888
        )
        reflectionImage = Bitmap.createBitmap(
            bitmapFirst!!,
            0,
            0,
            w,
            h,
            matrix,
            false
        )
        // Twice the canvas height: rows 0 to h-1 hold the photo and the rows below hold the band
        // and the reflection.
        bitmapWithReflection = Bitmap.createBitmap(w, (h + h), Bitmap.Config.ARGB_8888)
        reflectionImage1 = Bitmap.createBitmap(
            bitmapSecond!!,
            0,
            0,
            w,
            h,
            matrix,
            false
        )
        bitmapWithReflection1 = Bitmap.createBitmap(w, (h + h), Bitmap.Config.ARGB_8888)
        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasTmp2 = Canvas(bitmapTmp2!!)
        canvasReflection = Canvas(bitmapWithReflection!!)
        canvasReflection1 = Canvas(bitmapWithReflection1!!)
        //----------- bitmap draw change reflection ------------------
        canvasTmp!!.drawColor(Color.BLACK)

        val paint1 = Paint()
        paint1.color = Color.BLACK
        // A 10-pixel black band at rows h to h+10 separates photo from reflection. The reflection
        // then starts at h+10, so with h = 1000 only its first 990 rows fit in the 2000-row
        // bitmap.
        canvasReflection!!.drawRect(
            0f, h.toFloat(), w.toFloat(),
            h.toFloat() + 10, paint1
        )

        canvasReflection!!.drawBitmap(
            reflectionImage!!,
            0f,
            h.toFloat() + 10,
            Paint()
        )
        canvasReflection!!.drawBitmap(
            bitmapFirst,
            0f,
            0f,
            Paint()
        )

        // Fades the mirrored half out towards the bottom
        val paint = Paint()
        // The gradient runs from y = h to y = 2h + 10, going from alpha 0x70 to 0 with white RGB;
        // under DST_IN only its alpha affects the result.
        paint.shader = LinearGradient(
            0f,
            canvasTransition.height.toFloat(),
            0f,
            bitmapWithReflection!!.height.toFloat() + 10,
            0x70FFFFFF,
            0x00FFFFFF,
            Shader.TileMode.CLAMP
        )
        // DST_IN keeps the pixels already drawn and multiplies their alpha by the gradient's, so
        // the reflection fades towards transparent while its colours stay.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        // Drawn after the photo and reflection; because it covers rows h onward, it also dims the
        // black band to the gradient's alpha.
        canvasReflection!!.drawRect(
            0f,
            (h.toFloat()),
            w.toFloat(),
            bitmapWithReflection!!.height.toFloat() + 10,
            paint
        )
        //------------------------------------------------------------------

        //----------- bitmap draw change reflection ------------------
        canvasReflection1!!.drawRect(
            0f, h.toFloat(), w.toFloat(),
            h.toFloat() + 10, paint1
        )

        // Repeats the same steps for bitmapSecond, reusing paint1 and the fade paint, so both
        // composites are built the same way.
        canvasReflection1!!.drawBitmap(
            reflectionImage1!!,
            0f,
            h.toFloat() + 10,
            Paint()
        )
        canvasReflection1!!.drawBitmap(
            bitmapSecond,
            0f,
            0f,
            Paint()
        )
        canvasReflection1!!.drawRect(
            0f,
            (canvasTransition.height.toFloat()),
            w.toFloat(),
            bitmapWithReflection!!.height.toFloat() + 10,
            paint
        )
        //------------------------------------------------------------------
    }

    /**
     * Wipes the scratch canvases to transparent, then refills canvasTmp with black so it matches
     * its state after init.
     */
    fun clearCanvas() {
        canvasTmp1?.drawColor(0, PorterDuff.Mode.CLEAR)
        canvasTmp2?.drawColor(0, PorterDuff.Mode.CLEAR)
        canvasTmp?.drawColor(0, PorterDuff.Mode.CLEAR)
        canvasTmp?.drawColor(Color.BLACK)
    }
}
