/*
 * Prepares buffers and reflected photos for a cube-flip slide transition. init stores its
 * arguments and allocates four ARGB_8888 offscreen bitmaps with canvases sized to
 * canvasTransition. For each of bitmapFirst and bitmapSecond it then builds a taller composite:
 * the photo on top, a 10-pixel black band, and the vertically flipped photo below, faded by a
 * DST_IN gradient. The setup time is logged, and clearCanvas erases all four buffers before
 * filling canvasTmp with black.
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
import android.util.Log

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

/**
 * Hiệu ứng Cube - Chuyển động lật cube.
 */
class ObjectDataTransitionCube : BaseObjectDataTransition() {
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null
    var bitmapTmpScale: Bitmap? = null
    var canvasTmpScale: Canvas? = null
    var bitmapTmp1: Bitmap? = null
    var canvasTmp1: Canvas? = null
    var bitmapTmp2: Bitmap? = null
    var canvasTmp2: Canvas? = null
    var reflectionImage: Bitmap? = null
    var reflectionImage1: Bitmap? = null
    var bitmapWithReflection: Bitmap? = null
    var bitmapWithReflection1: Bitmap? = null

    val easingInterpolator = EasingInterpolator(Ease.LINEAR)

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        // Taken before any allocation so the logged time covers the buffers and both reflection
        // composites.
        val startTime = System.currentTimeMillis()
        // Chuẩn bị các dữ liệu cần thiết
        this.itemPhoto = itemPhoto
        this.typeTransition = typeTransition
        this.bitmapFirst = bitmapFirst
        this.bitmapSecond = bitmapSecond
        this.canvasTransition = canvasTransition
        this.isBitmapDrawChange = isBitmapDrawChange

        // Khởi tạo các đối tượng cho hiệu ứng
        bitmapTmp = Bitmap.createBitmap(
            canvasTransition!!.width,
            canvasTransition.height, Bitmap.Config.ARGB_8888
        )
        bitmapTmp1 = Bitmap.createBitmap(
            canvasTransition.width,
            canvasTransition.height, Bitmap.Config.ARGB_8888
        )
        bitmapTmp2 = Bitmap.createBitmap(
            canvasTransition.width,
            canvasTransition.height, Bitmap.Config.ARGB_8888
        )
        bitmapTmpScale = Bitmap.createBitmap(
            canvasTransition.width,
            canvasTransition.height, Bitmap.Config.ARGB_8888
        )
        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasTmp2 = Canvas(bitmapTmp2!!)
        canvasTmpScale = Canvas(bitmapTmpScale!!)

        // Chuẩn bị dữ liệu phản chiếu cho bitmap 1
        val desiredWidth = canvasTransition.width
        val desiredHeight = canvasTransition.height
        val flipMatrix = Matrix()
        // A negative y scale mirrors top to bottom; the same matrix and source rectangle are
        // reused for bitmapSecond. Both sources must be at least canvasTransition's width and
        // height, or createBitmap throws IllegalArgumentException, and a null source fails at its
        // !!.
        flipMatrix.preScale(1f, -1f)

        // Tạo reflectionImage là bitmapFirst lật theo chiều dọc
        reflectionImage = Bitmap.createBitmap(
            bitmapFirst!!,
            0,
            0,
            desiredWidth,
            desiredHeight,
            flipMatrix,
            false
        )

        // Tạo một bitmap mới với width và chiều cao tương ứng
        val combinedHeight = (desiredHeight * 1.2f).toInt()
        // Only 20% extra height is added, so the reflection is cropped: with a 1000 px canvas the
        // bitmap is 1200 px tall, the photo fills rows 0 to 999, the black band 1000 to 1009, and
        // the flipped photo starts at 1010, leaving just its first 190 rows, which mirror the
        // photo's bottom edge.
        bitmapWithReflection = Bitmap.createBitmap(
            desiredWidth,
            combinedHeight,
            Bitmap.Config.ARGB_8888
        )

        // Tạo canvas để vẽ
        val canvas = Canvas(bitmapWithReflection!!)

        // Vẽ nền đen
        val blackPaint = Paint()
        blackPaint.color = Color.BLACK
        canvas.drawRect(
            0f, desiredHeight.toFloat(), desiredWidth.toFloat(),
            desiredHeight.plus(10).toFloat(), blackPaint
        )

        // Vẽ reflectionImage
        canvas.drawBitmap(reflectionImage!!, 0f, desiredHeight.plus(10).toFloat(), Paint())

        // Vẽ bitmapFirst
        canvas.drawBitmap(bitmapFirst, 0f, 0f, Paint())

        // Thiết lập Paint với Gradient và màu ban đầu là 70FFFFFF
        val paint = Paint()
        val startColor = 0x70FFFFFF // 70FFFFFF in ARGB
        val endColor = 0x00FFFFFF // Trong suốt
        val shader = LinearGradient(
            0f,
            canvasTransition.height.toFloat(),
            0f,
            bitmapWithReflection!!.height.toFloat().plus(10),
            startColor,
            endColor,
            Shader.TileMode.CLAMP
        )
        paint.shader = shader
        // DST_IN paints nothing new; it multiplies the alpha already drawn by the gradient's
        // alpha, so the reflection starts at 0x70 of 255, about 44% opacity, at the canvas height
        // and fades toward zero. With height 1000 the gradient runs from y 1000 to 1210, so the
        // last row at 1199 keeps roughly 6 of 255. The black band lies inside the rect and fades
        // the same way.
        paint.xfermode =
            PorterDuffXfermode(PorterDuff.Mode.DST_IN) // Áp dụng màu theo chế độ DST_IN

        // Vẽ gradient
        canvas.drawRect(
            0f, desiredHeight.toFloat(), desiredWidth.toFloat(),
            bitmapWithReflection!!.height.toFloat().plus(10), paint
        )

        // Chuẩn bị dữ liệu phản chiếu cho bitmap 2
        reflectionImage1 = Bitmap.createBitmap(
            bitmapSecond!!,
            0,
            0,
            desiredWidth,
            desiredHeight,
            flipMatrix,
            false
        )
        bitmapWithReflection1 = Bitmap.createBitmap(
            desiredWidth,
            (desiredHeight * 1.2).toInt(),
            Bitmap.Config.ARGB_8888
        )
        val canvas1 = Canvas(bitmapWithReflection1!!)

        // Vẽ nền đen
        canvas1.drawRect(
            0f, desiredHeight.toFloat(), desiredWidth.toFloat(),
            desiredHeight.plus(10).toFloat(), blackPaint
        )

        // Vẽ reflectionImage
        canvas1.drawBitmap(reflectionImage1!!, 0f, desiredHeight.plus(10).toFloat(), Paint())

        // Vẽ bitmapSecond
        canvas1.drawBitmap(bitmapSecond, 0f, 0f, Paint())

        // Reuses the same gradient paint; shader coordinates are absolute, so the fade matches the
        // first composite when both composites have the same height.
        canvas1.drawRect(
            0f, desiredHeight.toFloat(), desiredWidth.toFloat(),
            bitmapWithReflection!!.height.toFloat().plus(10), paint
        )
        Log.d(
            "ObjectDataTransitionCube",
            "ObjectDataTransitionCube Time = " + (System.currentTimeMillis() - startTime)
        )
    }

    fun clearCanvas() {
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasTmp1?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasTmp2?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasTmpScale?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // Runs after the clear, so bitmapTmp starts each frame opaque black while the other three
        // buffers stay transparent.
        canvasTmp?.drawColor(Color.BLACK)
    }
}
