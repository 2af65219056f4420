/*
 * Prepares the frames for a camera pull-out transition from the first photo. init copies 20% bands
 * and corners from the first bitmap's edges and mirrors them outward around the whole photo in an
 * enlarged bitmap. It then shrinks that composite onto a canvas-sized bitmap, so the photo appears
 * smaller inside a reflected border. initGpu, called at the end of init, sets up a GPUImage
 * zoom-blur that getBitmap applies to any frame. The fields keep this state between calls, so init
 * must run before getBitmap.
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

class PullOut: BaseObjectDataTransition() {
    /**
     * Full canvas-sized scratch bitmap drawn through canvasTmp; clearCanvas wipes it to
     * transparent.
     */
    var bitmapTmp: Bitmap? = null
    /**
     * After init, holds the mirror-padded first photo shrunk to the transition canvas size, i.e.
     * the zoomed-out starting frame.
     */
    var bitmapTmp2: Bitmap? = null
    var canvasTmp: Canvas? = null

    /**
     * Canvases over the edge strips bmTop, bmBottom, bmLeft and bmRight, each holding one 20% band
     * of the first photo.
     */
    var canvasTop: Canvas? = null
    var canvasBottom: Canvas? = null
    var canvasLeft: Canvas? = null
    var canvasRight: Canvas? = null

    /**
     * Corner canvases: Left1 and Left2 hold the top-left and bottom-left corners, Right1 and
     * Right2 the top-right and bottom-right.
     */
    var canvasLeft1: Canvas? = null
    var canvasLeft2: Canvas? = null
    var canvasRight1: Canvas? = null
    var canvasRight2: Canvas? = null



    var canvasSecondNew: Canvas? = null
    var canvasTmp2: Canvas? = null
    /**
     * Enlarged bitmap, about 1.4 times the canvas in each direction, with the first photo centred
     * and mirrored borders around it.
     */
    var bitmapSecondNew: Bitmap? = null

    var bmLeft: Bitmap? = null
    var bmRight: Bitmap? = null


    var bmTop: Bitmap? = null
    var bmBottom: Bitmap? = null

    var bmLeft1: Bitmap? = null
    var bmLeft2: Bitmap? = null
    var bmRight1: Bitmap? = null
    var bmRight2: Bitmap? = null

    /**
     * Centres of the transition canvas and of bitmapSecondNew; their difference is the translation
     * that centres the composite.
     */
    var pMidTransition: PointF? = null
    var pMidSecondNew: PointF? = null
    /**
     * As wide as the composite and hSide tall; init only allocates it and canvasReflection.
     */
    var bmReflection: Bitmap? = null

    var canvasReflection: Canvas? = null

    override fun init(itemPhoto: ItemPhoto,
                      typeTransition: String,
                      bitmapFirst: Bitmap?,
                      bitmapSecond: Bitmap?,
                      canvasTransition: Canvas?,
                      isBitmapDrawChange: Boolean
    ) {
        val w = canvasTransition!!.width
        val h = canvasTransition.height

        // Border thickness is 20% of each side, so two borders plus the photo give the 1.4 factor
        // used for bitmapSecondNew. For w=1000, h=2000 this gives wSide=200 and hSide=400.
        val wSide = (w * 0.2).toInt()
        val hSide = (h * 0.2).toInt()

        val paint = Paint()



        bitmapTmp = Bitmap.createBitmap(canvasTransition.width, canvasTransition.height, Bitmap.Config.ARGB_8888)
        bitmapTmp2 = Bitmap.createBitmap(canvasTransition.width, canvasTransition.height, Bitmap.Config.ARGB_8888)

        // Padded size: for w=1000, h=2000 this is 1400 x 2802, and the 2 extra rows lie below the
        // bottom border.
        bitmapSecondNew = Bitmap.createBitmap(  (canvasTransition.width * 1.4).toInt(), (canvasTransition.height * 1.4).toInt() + 2,
            Bitmap.Config.ARGB_8888)

        bmLeft = Bitmap.createBitmap(wSide, h, Bitmap.Config.ARGB_8888)
        bmRight = Bitmap.createBitmap(wSide, h, Bitmap.Config.ARGB_8888)
        bmBottom = Bitmap.createBitmap(w, hSide, Bitmap.Config.ARGB_8888)
        bmTop = Bitmap.createBitmap(w, hSide, Bitmap.Config.ARGB_8888)

        bmLeft1 = Bitmap.createBitmap(wSide, hSide, Bitmap.Config.ARGB_8888)
        bmLeft2 = Bitmap.createBitmap(wSide, hSide, Bitmap.Config.ARGB_8888)

        bmRight1 = Bitmap.createBitmap(wSide, hSide, Bitmap.Config.ARGB_8888)
        bmRight2 = Bitmap.createBitmap(wSide, hSide, Bitmap.Config.ARGB_8888)

        bmReflection = Bitmap.createBitmap(bitmapSecondNew!!.width, hSide, Bitmap.Config.ARGB_8888)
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


        pMidTransition = PointF((canvasTransition.width / 2f), (canvasTransition.height / 2f))
        pMidSecondNew = PointF((bitmapSecondNew!!.width / 2f), (bitmapSecondNew!!.height / 2f))



        // All four corners share one destination rect of the same wSide x hSide size, so each
        // corner is copied 1:1 from its source area.
        val dstRectCorner = Rect(0, 0, bmLeft1!!.width, bmLeft1!!.height)

        run {
            val srcRectLeftTop = Rect(0, 0, wSide, hSide)
            canvasLeft1!!.drawBitmap(bitmapFirst!!, srcRectLeftTop, dstRectCorner, paint)

            // Bottom and right source bands start at 0.8 of the height or width, so they end
            // exactly at the photo's bottom or right edge.
            val srcRectLeftBottom = Rect(0, (h * 0.8).toInt(), wSide, h)
            canvasLeft2!!.drawBitmap(bitmapFirst!!, srcRectLeftBottom, dstRectCorner, paint)

            val srcRectRightTop = Rect((w * 0.8f).toInt(), 0, w, hSide)
            canvasRight1!!.drawBitmap(bitmapFirst!!, srcRectRightTop, dstRectCorner, paint)

            val srcRectRightBottom =Rect((w * 0.8).toInt(), (h * 0.8).toInt(), w, h)
            canvasRight2!!.drawBitmap(bitmapFirst!!, srcRectRightBottom, dstRectCorner, paint)
        }


        val dstRectLeft = Rect(0, 0, bmLeft!!.width, bmLeft!!.height)
        val dstRectTopBottom = Rect(0, 0, bmBottom!!.width, bmBottom!!.height)

        run {
            val srcRectLeft = Rect(0, 0, wSide,  h)
            canvasLeft!!.drawBitmap(bitmapFirst!!, srcRectLeft, dstRectLeft, paint)


            val srcRectRight = Rect((w * 0.8).toInt(), 0, w, h)
            // The right strip reuses dstRectLeft, which works because both strips are wSide by h.
            canvasRight!!.drawBitmap(bitmapFirst!!, srcRectRight, dstRectLeft, paint)


            val srcRectTop = Rect(0, 0, w, hSide)
            canvasTop!!.drawBitmap(bitmapFirst!!, srcRectTop, dstRectTopBottom, paint)


            val srcRectBottom = Rect(0, (h * 0.8).toInt(), w, h)
            canvasBottom!!.drawBitmap(bitmapFirst!!, srcRectBottom, dstRectTopBottom, paint)
        }



        // Negative scales mirror the image; Bitmap.createBitmap with a matrix shifts the result
        // back into positive coordinates, so each flipped copy keeps its size.
        var matr = Matrix()
        matr.setScale(-1f, 1f)

        val matrFlipVer = Matrix()
        matrFlipVer.setScale(1f, -1f)

        val matrFlipVerHor = Matrix()
        matrFlipVerHor.setScale(-1f, -1f)

        val bmLeftFlipHor = Bitmap.createBitmap(bmLeft!!, 0, 0, bmLeft!!.width, bmLeft!!.height, matr, false)
        val bmRightFlipHor = Bitmap.createBitmap(bmRight!!, 0, 0, bmRight!!.width, bmRight!!.height, matr, false)
        val bmTopFlipVer = Bitmap.createBitmap(bmTop!!, 0, 0, bmTop!!.width, bmTop!!.height, matrFlipVer, false)
        val bmBottomFlipVer = Bitmap.createBitmap(bmBottom!!, 0, 0, bmBottom!!.width, bmTop!!.height, matrFlipVer, false)

        // Corners flip both ways so that they continue the mirrored top/bottom and left/right
        // strips diagonally.
        val bmLeft1FlipVerHor = Bitmap.createBitmap(bmLeft1!!, 0, 0, bmLeft1!!.width, bmLeft1!!.height, matrFlipVerHor, false)
        val bmLeft2FlipVerHor = Bitmap.createBitmap(bmLeft2!!, 0, 0, bmLeft1!!.width, bmLeft1!!.height, matrFlipVerHor, false)
        val bmRight1FlipVerHor = Bitmap.createBitmap(bmRight1!!, 0, 0, bmLeft1!!.width, bmLeft1!!.height, matrFlipVerHor, false)
        val bmRight2FlipVerHor = Bitmap.createBitmap(bmRight2!!, 0, 0, bmLeft1!!.width, bmLeft1!!.height, matrFlipVerHor, false)

        // The first bitmap is placed in the middle, surrounded by mirrored copies of its edges and corners
        canvasSecondNew!!.drawBitmap(bmLeftFlipHor, 0f, hSide.toFloat(), paint)

        // Offsets of wSide and hSide leave exactly one border band on each side of the photo.
        canvasSecondNew!!.drawBitmap(bitmapFirst!!, bmLeft!!.width.toFloat(), hSide.toFloat(), paint)

        canvasSecondNew!!.drawBitmap(bmRightFlipHor, bmLeft!!.width + w.toFloat(), hSide.toFloat(), paint)

        canvasSecondNew!!.drawBitmap(bmTopFlipVer, wSide.toFloat(), 0f, paint)

        canvasSecondNew!!.drawBitmap(bmBottomFlipVer, wSide.toFloat(), h.toFloat() + bmTop!!.height, paint)

        canvasSecondNew!!.drawBitmap(bmLeft1FlipVerHor, 0f, 0f, paint)


        canvasSecondNew!!.drawBitmap(bmLeft2FlipVerHor, 0f, h.toFloat() + bmTop!!.height, paint)

        canvasSecondNew!!.drawBitmap(bmRight1FlipVerHor, w + bmLeft!!.width.toFloat(), 0f, paint)

        canvasSecondNew!!.drawBitmap(bmRight2FlipVerHor, w + bmLeft!!.width.toFloat(), h.toFloat() + bmTop!!.height, paint)


        // Factors below 1 that fit the whole composite into the canvas; in the example 1000/1400
        // and 2000/2802 are both about 0.714.
        val scaleX = canvasTransition.width.toFloat() / canvasSecondNew!!.width
        val scaleY = canvasTransition.height.toFloat() / canvasSecondNew!!.height



        val matrFromPescantToStart = Matrix()
        // Translate first so the composite's centre lands on the canvas centre (by -200, -401 in
        // the example), then scale about that centre, which stays fixed; scaling first would
        // shrink around a point that the translation then moves.
        matrFromPescantToStart.setTranslate(
            pMidTransition!!.x - pMidSecondNew!!.x,
            pMidTransition!!.y - pMidSecondNew!!.y)



        matrFromPescantToStart.postScale(scaleX, scaleY,
            (canvasTransition.width / 2f), (canvasTransition.height / 2f))

        canvasTmp2!!.drawBitmap(bitmapSecondNew!!, matrFromPescantToStart, paint)

        // GPU setup comes last, so getBitmap can only be used after init has completed.
        initGpu(itemPhoto)

    }

    fun clearCanvas() {

        // CLEAR mode sets every pixel to fully transparent instead of blending; before init
        // canvasTmp is still null and the call is skipped.
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)


    }


    var gpuImage: GPUImage? = null
    var zoomBlurFilter: GPUImageZoomBlurFilter? = null

    fun initGpu(itemPhoto: ItemPhoto) {
        // The photo item's mainEditorActivity is passed as the context that GPUImage needs.
        gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        zoomBlurFilter = GPUImageZoomBlurFilter()
    }

    /**
     * Applies a zoom blur of the given strength to bitmap and returns the filtered result. The
     * safe calls are skipped if initGpu has not run, but the forced gpuImage on return then
     * throws.
     */
    fun getBitmap(blur: Float, bitmap: Bitmap): Bitmap? {
        zoomBlurFilter?.setBlurSize(blur)
        gpuImage?.setImage(bitmap)
        gpuImage?.setFilter(zoomBlurFilter)
        gpuImage?.requestRender()
        return gpuImage!!.bitmapWithFilterApplied
    }
}
