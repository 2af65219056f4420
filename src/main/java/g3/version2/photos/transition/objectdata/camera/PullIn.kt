/*
 * Builds, for a camera pull-in transition, a copy of the second image framed by mirrored copies of
 * its own edges and corners, shrunk back to the transition size, and keeps a GPU zoom-blur filter
 * ready. init reads the size from canvasTransition, allocates every working bitmap with its
 * canvas, cuts 20% strips and corners from bitmapSecond, flips them, pastes them around the
 * original on a 1.4-times canvas, and draws that frame scaled into bitmapTmp2. init calls initGpu
 * at its end, and getBitmap depends on that having run. clearCanvas wipes only bitmapTmp.
 */
package g3.version2.photos.transition.objectdata.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.Rect

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

class PullIn : BaseObjectDataTransition() {

    /**
     * Edge strips (full length, 20% thick) and corner tiles (20% by 20%) cut from bitmapSecond,
     * each drawn through the matching canvas declared below.
     */
    var bmLeft: Bitmap? = null
    var bmTop: Bitmap? = null
    var bmRight: Bitmap? = null
    var bmBottom: Bitmap? = null
    var bmLeft1: Bitmap? = null
    var bmLeft2: Bitmap? = null
    var bmRight1: Bitmap? = null
    var bmRight2: Bitmap? = null
    var canvasLeft: Canvas? = null
    var canvasRight: Canvas? = null
    var canvasBottom: Canvas? = null
    var canvasTop: Canvas? = null
    var canvasLeft1: Canvas? = null
    var canvasLeft2: Canvas? = null
    var canvasRight1: Canvas? = null
    var canvasRight2: Canvas? = null
    var bmReflection: Bitmap? = null
    var canvasReflection: Canvas? = null

    /**
     * Scratch bitmap the same size as the transition canvas; clearCanvas resets it to transparent.
     */
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null
    var pMidTransition: PointF? = null

    var bitmapSecondNew: Bitmap? = null
    var canvasSecondNew: Canvas? = null
    var pMidSecondNew: PointF? = null

    /**
     * Ends up holding the mirrored-frame image, fitted to the transition canvas size.
     */
    var bitmapTmp2: Bitmap? = null
    var canvasTmp2: Canvas? = null


    /**
     * Both are created by initGpu; getBitmap needs gpuImage set or it throws.
     */
    var gpuImage: GPUImage? = null
    var zoomBlurFilter: GPUImageZoomBlurFilter? = null
    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        // canvasTransition must not be null: the !! throws before anything is allocated.
        var wInput = canvasTransition!!.width
        var hInput = canvasTransition.height


        // All four sizes are 20% of a side, so a 1000x500 canvas gives 200-wide left/right strips
        // and 100-high top/bottom strips.
        var reflectSize = (canvasTransition.width * 0.2).toInt()
        var reflectSizeWDraw = (canvasTransition.width * 0.2).toInt()
        var reflectSizeH = (canvasTransition.height * 0.2).toInt()
        var reflectSizeHDraw = (canvasTransition.height * 0.2).toInt()

        var paint = Paint()
        bitmapTmp = Bitmap.createBitmap(
            canvasTransition.width, canvasTransition.height,
            Bitmap.Config.ARGB_8888
        )

        bitmapTmp2 = Bitmap.createBitmap(
            canvasTransition.width, canvasTransition.height,
            Bitmap.Config.ARGB_8888
        )

        // 1.4 leaves room for a 20% strip on each side of the full image (0.2 + 1 + 0.2); the
        // height gets 2 extra pixels, so 1000x500 gives a 1400x702 frame.
        var k = 1.4
        bitmapSecondNew = Bitmap.createBitmap(
            (canvasTransition.width * k).toInt(), (canvasTransition.height * k).toInt() + 2,
            Bitmap.Config.ARGB_8888
        )
        bmLeft = Bitmap.createBitmap(reflectSize, hInput, Bitmap.Config.ARGB_8888)
        bmRight = Bitmap.createBitmap(reflectSizeWDraw, hInput, Bitmap.Config.ARGB_8888)
        bmBottom = Bitmap.createBitmap(wInput, reflectSizeHDraw, Bitmap.Config.ARGB_8888)
        bmTop = Bitmap.createBitmap(wInput, reflectSizeH, Bitmap.Config.ARGB_8888)
        bmLeft1 = Bitmap.createBitmap(reflectSize, reflectSizeHDraw, Bitmap.Config.ARGB_8888)
        bmLeft2 = Bitmap.createBitmap(reflectSize, reflectSizeHDraw, Bitmap.Config.ARGB_8888)
        bmRight1 = Bitmap.createBitmap(reflectSizeWDraw, reflectSizeHDraw, Bitmap.Config.ARGB_8888)
        bmRight2 = Bitmap.createBitmap(reflectSizeWDraw, reflectSizeHDraw, Bitmap.Config.ARGB_8888)
        bmReflection = Bitmap.createBitmap(bitmapSecondNew!!.width, reflectSizeHDraw, Bitmap.Config.ARGB_8888)
        canvasReflection = Canvas(bmReflection!!)
        canvasLeft = Canvas(bmLeft!!)
        canvasRight = Canvas(bmRight!!)
        canvasBottom = Canvas(bmBottom!!)
        canvasTop = Canvas(bmTop!!)
        canvasLeft1 = Canvas(bmLeft1!!)
        canvasLeft2 = Canvas(bmLeft2!!)
        canvasRight1 = Canvas(bmRight1!!)
        canvasRight2 = Canvas(bmRight2!!)
        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp2 = Canvas(bitmapTmp2!!)
        canvasSecondNew = Canvas(bitmapSecondNew!!)
        pMidTransition = PointF(canvasTransition.width / 2.0f, canvasTransition.height / 2.0f)
        pMidSecondNew = PointF(bitmapSecondNew!!.width / 2.0f, bitmapSecondNew!!.height / 2.0f)

        // Copy the corner regions of the second bitmap
        val rLeftDraw = Rect(0, 0, bmLeft1!!.width, bmLeft1!!.height)

        // Source rectangles use canvas coordinates, so strips line up with the image edges only
        // when bitmapSecond has the canvas size; bitmapSecond must not be null.
        var rect_tmp = Rect(0, 0, reflectSize, reflectSizeH)
        canvasLeft1!!.drawBitmap(bitmapSecond!!, rect_tmp, rLeftDraw, paint)

        rect_tmp = Rect(0, (canvasTransition.height * 0.8).toInt(), reflectSize, hInput)
        canvasLeft2!!.drawBitmap(bitmapSecond, rect_tmp, rLeftDraw, paint)

        rect_tmp = Rect((canvasTransition.width * 0.8).toInt(), 0, wInput, reflectSizeH)
        canvasRight1!!.drawBitmap(bitmapSecond, rect_tmp, rLeftDraw, paint)

        rect_tmp = Rect(
            (canvasTransition.width * 0.8).toInt(), (canvasTransition.height * 0.8).toInt(),
            wInput, hInput
        )
        canvasRight2!!.drawBitmap(bitmapSecond, rect_tmp, rLeftDraw, paint)

        // Copy the edge strips of the second bitmap
        var rLeft = Rect(0, 0, bmLeft!!.width, bmLeft!!.height)
        rect_tmp = Rect(0, 0, bmBottom!!.width, bmBottom!!.height)

        var rect_tmp_old = Rect(0, 0, reflectSize, hInput)
        canvasLeft!!.drawBitmap(bitmapSecond, rect_tmp_old, rLeft, paint)

        rect_tmp_old = Rect((canvasTransition.width * 0.8).toInt(), 0, wInput, hInput)
        canvasRight!!.drawBitmap(bitmapSecond, rect_tmp_old, rLeft, paint)

        rect_tmp_old = Rect(0, 0, wInput, reflectSizeH)
        canvasTop!!.drawBitmap(bitmapSecond, rect_tmp_old, rect_tmp, paint)

        rect_tmp_old = Rect(0, (canvasTransition.height * 0.8).toInt(), wInput, hInput)
        canvasBottom!!.drawBitmap(bitmapSecond, rect_tmp_old, rect_tmp, paint)

        // Mirror horizontally, vertically and both ways
        var m = Matrix()
        m.setScale(-1.0f, 1.0f)

        var m1 = Matrix()
        m1.setScale(1.0f, -1.0f)

        var m2 = Matrix()
        m2.setScale(-1.0f, -1.0f)

        var b1Out = Bitmap.createBitmap(bmLeft!!, 0, 0, bmLeft!!.width, bmLeft!!.height, m, false)
        var b2Out = Bitmap.createBitmap(bmRight!!, 0, 0, bmRight!!.width, bmRight!!.height, m, false)
        var b3Out = Bitmap.createBitmap(bmTop!!, 0, 0, bmTop!!.width, bmTop!!.height, m1, false)
        var b4Out = Bitmap.createBitmap(bmBottom!!, 0, 0, bmBottom!!.width, bmTop!!.height, m1, false)
        var b5Out = Bitmap.createBitmap(bmLeft1!!, 0, 0, bmLeft1!!.width, bmLeft1!!.height, m2, false)
        var b6Out = Bitmap.createBitmap(bmLeft2!!, 0, 0, bmLeft1!!.width, bmLeft1!!.height, m2, false)
        var b7Out = Bitmap.createBitmap(bmRight1!!, 0, 0, bmLeft1!!.width, bmLeft1!!.height, m2, false)
        var b8Out = Bitmap.createBitmap(bmRight2!!, 0, 0, bmLeft1!!.width, bmLeft1!!.height, m2, false)

        // Frame the second bitmap with its mirrored edges on the enlarged canvas
        canvasSecondNew!!.drawBitmap(b1Out, 0f, reflectSizeH.toFloat(), paint)
        canvasSecondNew!!.drawBitmap(bitmapSecond, bmLeft!!.width.toFloat(), reflectSizeH.toFloat(), paint)
        canvasSecondNew!!.drawBitmap(b2Out, wInput.toFloat() + bmLeft!!.width - 1, reflectSizeH.toFloat(), paint)

        canvasSecondNew!!.drawBitmap(b3Out, reflectSize.toFloat(), 1.0f, paint)
        canvasSecondNew!!.drawBitmap(b4Out, reflectSize.toFloat(), hInput.toFloat() + bmTop!!.height - 2, paint)

        // Corner tiles fill the four remaining squares, at the same x and y offsets as the
        // adjoining strips.
        canvasSecondNew!!.drawBitmap(b5Out, 0.0f, 1.0f, paint)
        canvasSecondNew!!.drawBitmap(b6Out, 0.0f, hInput.toFloat() + bmTop!!.height - 2, paint)
        canvasSecondNew!!.drawBitmap(b7Out, wInput.toFloat() + bmLeft!!.width - 1, 1.0f, paint)
        canvasSecondNew!!.drawBitmap(
            b8Out,
            wInput.toFloat() + bmLeft!!.width - 1,
            hInput.toFloat() + bmTop!!.height - 2,
            paint
        )


        // Fit the framed bitmap back into the transition size
        val widthScale = canvasTransition.width.toFloat()/(canvasSecondNew!!.width)
        val heightScale = canvasTransition.height.toFloat()/(canvasSecondNew!!.height)

        val matrix = Matrix()

        // Translating by (500-700, 250-351) = (-200, -101) puts the frame's centre on the canvas
        // centre. Scaling about that centre then fits the whole frame exactly inside the canvas.
        matrix.setTranslate(pMidTransition!!.x - pMidSecondNew!!.x, pMidTransition!!.y - pMidSecondNew!!.y)
        matrix.postScale(widthScale, heightScale, canvasTransition.width /2.0f, canvasTransition.height/ 2.0f)

        canvasTmp2!!.drawBitmap(bitmapSecondNew!!, matrix  , paint)

        // Must come last so the filter objects exist before any getBitmap call.
        initGpu(itemPhoto)
    }


    /**
     * CLEAR mode sets every pixel to transparent whatever the colour given; before init, canvasTmp
     * is null and nothing happens.
     */
    fun clearCanvas() {
        if (canvasTmp != null) {
            canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }
    }


    /**
     * Each call replaces the previous GPUImage and filter with new ones tied to the editor
     * activity.
     */
    fun initGpu(itemPhoto: ItemPhoto) {
        gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        zoomBlurFilter = GPUImageZoomBlurFilter()
    }
    /**
     * Configures the shared filter with the blur size, loads the bitmap, renders and returns the
     * filtered result. The ?. calls skip silently when initGpu has not run, but the !! below then
     * throws.
     */
    fun getBitmap(blur:Float, bitmap:Bitmap) : Bitmap{
        zoomBlurFilter?.setBlurSize(blur)
        gpuImage?.setImage(bitmap)
        gpuImage?.setFilter(zoomBlurFilter)
        gpuImage?.requestRender()


        var result =  gpuImage!!.getBitmapWithFilterApplied()

        return result
    }
}
