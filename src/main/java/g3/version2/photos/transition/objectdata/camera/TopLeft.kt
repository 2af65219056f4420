/*
 * Builds two double-sized mosaics from the two photos, each made of the photo and its mirrored
 * copies laid out in a two-by-two grid. It also offers two ways to blur a bitmap: the RenderScript
 * toolkit, or a GPUImage zoom-blur filter. init must run first, because it sizes every buffer from
 * the transition canvas, fills the mosaics and then creates the GPU objects that getBitmap needs.
 * The mosaics stay in the fields for drawing code to read, while bitmapTmp is only allocated in
 * init and wiped by clearCanvas.
 */
package g3.version2.photos.transition.objectdata.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff

import com.google.android.renderscript.Toolkit

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

class TopLeft : BaseObjectDataTransition() {
    /**
     * Twice the canvas width and height, so each quadrant holds the photo or one of its mirrored
     * copies.
     */
    var bitmapFirstNew : Bitmap? = null
    var bitmapSecondNew : Bitmap? = null
    var canvasFirstNew : Canvas? = null
    var canvasSecondNew : Canvas? = null
    /**
     * One canvas-sized buffer per corner quadrant, with the F suffix for the first photo and S for
     * the second; each holds only one triangular half of a mirrored copy.
     */
    var bitmapRightTopF : Bitmap? = null
    var canvasRightTopF : Canvas? = null
    var bitmapLeftBottomF : Bitmap? = null
    var canvasLeftBottomF : Canvas? = null
    var bitmapRightTopS : Bitmap? = null
    var canvasRightTopS : Canvas? = null
    var bitmapLeftBottomS : Bitmap? = null
    var canvasLeftBottomS : Canvas? = null
    var bitmapTmp : Bitmap? = null
    var canvasTmp : Canvas? = null


    //Use it to blur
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
        // The transition canvas fixes every buffer size, so init throws if it is null; both photos
        // must also be at least this size, or the cropping createBitmap calls throw.
        val height = canvasTransition!!.height
        val width = canvasTransition.width
        bitmapTmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmapFirstNew = Bitmap.createBitmap(width*2, height*2, Bitmap.Config.ARGB_8888)
        bitmapSecondNew = Bitmap.createBitmap(width*2, height*2, Bitmap.Config.ARGB_8888)
        bitmapRightTopF = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmapLeftBottomF = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmapRightTopS = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmapLeftBottomS = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        canvasTmp = Canvas(bitmapTmp!!)
        canvasRightTopF = Canvas(bitmapRightTopF!!)
        canvasLeftBottomF = Canvas(bitmapLeftBottomF!!)
        canvasRightTopS = Canvas(bitmapRightTopS!!)
        canvasLeftBottomS = Canvas(bitmapLeftBottomS!!)
        canvasFirstNew = Canvas(bitmapFirstNew!!)
        canvasSecondNew = Canvas(bitmapSecondNew!!)

        // Each mirror matrix scales about the origin, and createBitmap shifts the result back so
        // the flipped copy still starts at (0,0).
        val matrix_X = Matrix()
        matrix_X.setScale(-1.0f, 1.0f)
        val matrix_Y = Matrix()
        matrix_Y.setScale(1.0f, -1.0f)
        val matrix_X_Y = Matrix()
        matrix_X_Y.setScale(-1.0f, -1.0f)
        val matrix = Matrix()
        val bitmapFirst_X = Bitmap.createBitmap(bitmapFirst!!, 0, 0, width, height, matrix_X, false)

        //Draw RightTop
        var path = Path()
        path.moveTo(0f,0f)
        path.lineTo(0f, height.toFloat())
        path.lineTo(width.toFloat(), height.toFloat())
        canvasRightTopF!!.clipPath(path)
        canvasRightTopF!!.drawBitmap(bitmapFirst_X, matrix, null)
        val bitmapFirst_Y = Bitmap.createBitmap(bitmapFirst, 0, 0, width, height, matrix_Y, false)

        //Draw LeftBottom
        path = Path()
        path.moveTo(0f,0f)
        path.lineTo(width.toFloat(), 0f)
        path.lineTo(width.toFloat(), height.toFloat())
        canvasLeftBottomF!!.clipPath(path)
        canvasLeftBottomF!!.drawBitmap(bitmapFirst_Y, matrix, null)
        val bitmapFirst_X_Y = Bitmap.createBitmap(bitmapFirst, 0, 0, width, height, matrix_X_Y, false)
        val bitmapSecond_Y = Bitmap.createBitmap(bitmapSecond!!, 0, 0, width, height, matrix_Y, false)

        //Draw RightTop
        path = Path()
        path.moveTo(0f,0f)
        path.lineTo(0f, height.toFloat())
        path.lineTo(width.toFloat(), height.toFloat())
        canvasRightTopS!!.clipPath(path)
        canvasRightTopS!!.drawBitmap(bitmapSecond_Y, matrix, null)
        val bitmapSecond_X = Bitmap.createBitmap(bitmapSecond, 0, 0, width, height, matrix_X, false)

        //Draw LeftBottom
        path = Path()
        path.moveTo(0f,0f)
        path.lineTo(width.toFloat(), 0f)
        path.lineTo(width.toFloat(), height.toFloat())
        canvasLeftBottomS!!.clipPath(path)
        canvasLeftBottomS!!.drawBitmap(bitmapSecond_X, matrix, null)
        val bitmapSecond_X_Y = Bitmap.createBitmap(bitmapSecond, 0, 0, width, height, matrix_X_Y, false)

        //Canvas First New
        canvasFirstNew!!.drawBitmap(bitmapFirst, 0f, 0f, Paint())
        canvasFirstNew!!.drawBitmap(bitmapRightTopF!!, width.toFloat(), 0f, Paint())
        canvasFirstNew!!.drawBitmap(bitmapLeftBottomF!!, 0f, height.toFloat(), Paint())
        canvasFirstNew!!.drawBitmap(bitmapFirst_X_Y!!, width.toFloat(), height.toFloat(), Paint())

        // Reversed layout: the double flip of the second photo goes top-left and the unflipped
        // second photo goes bottom-right.
        canvasSecondNew!!.drawBitmap(bitmapSecond_X_Y, 0f, 0f, Paint())
        canvasSecondNew!!.drawBitmap(bitmapRightTopS!!, width.toFloat(), 0f, Paint())
        canvasSecondNew!!.drawBitmap(bitmapLeftBottomS!!, 0f, height.toFloat(), Paint())
        canvasSecondNew!!.drawBitmap(bitmapSecond, width.toFloat(), height.toFloat(), Paint())

        // Creates the GPU objects that getBitmap depends on.
        initGpu(itemPhoto)
    }

    /**
     * Blurs the whole bitmap, since the restriction is null, and returns a new bitmap instead of
     * changing the input.
     */
    fun getBitmapBlur(bitmap: Bitmap, radius: Int): Bitmap {
        return Toolkit.blur(bitmap, radius, null)
    }

    fun initGpu(itemPhoto: ItemPhoto) {
        gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        zoomBlurFilter = GPUImageZoomBlurFilter()
    }

    /**
     * Sets the zoom-blur strength, loads the bitmap, attaches the filter and renders offscreen;
     * the null checks skip each step before initGpu, but the final return still needs gpuImage and
     * throws if init never ran.
     */
    fun getBitmap(blur: Float, bitmap: Bitmap): Bitmap? {
        if(zoomBlurFilter!=null) {
            zoomBlurFilter!!.setBlurSize(blur)
        }
        if(gpuImage!=null) {
            gpuImage!!.setImage(bitmap)
        }
        if(gpuImage!=null) {
            gpuImage!!.setFilter(zoomBlurFilter)
        }
        if(gpuImage!=null) {
            gpuImage!!.requestRender()
        }
        return gpuImage!!.getBitmapWithFilterApplied()
    }


    /**
     * Resets every pixel of bitmapTmp to transparent, and does nothing before init.
     */
    fun clearCanvas() {
        if(canvasTmp!=null) {
            canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }
    }


}
