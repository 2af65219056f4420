/*
 * Builds the frames for a camera-style transition: each photo is paired with its horizontal mirror
 * in a double-width strip, and scratch bitmaps are sized to the transition canvas. init allocates
 * every buffer and the GPU objects, so it must run before the other methods. getBitmap runs a
 * given bitmap through a GPU zoom blur and returns the result, and clearCanvas wipes the scratch
 * canvas.
 */
package g3.version2.photos.transition.objectdata.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

class Right : BaseObjectDataTransition() {
    var gpuImage: GPUImage? = null
    var zoomBlurFilter: GPUImageZoomBlurFilter? = null

    var canvasTmp: Canvas? = null
    var bitmapTmp: Bitmap? = null

    var reflectionImageF: Bitmap? = null

    var bitmapFirstNew: Bitmap? = null
    var canvasFirstNew: Canvas? = null

    var reflectionImageS: Bitmap? = null

    var bitmapSecondNew: Bitmap? = null
    var canvasSecondNew: Canvas? = null
    var bmBlur: Bitmap? = null

    override fun init(itemPhoto: ItemPhoto, typeTransition: String, bitmapFirst: Bitmap?, bitmapSecond: Bitmap?, canvasTransition: Canvas?, isBitmapDrawChange: Boolean) {
        // canvasTransition and both photos are force-unwrapped in init, so a null for any of them
        // throws.
        bitmapTmp = Bitmap.createBitmap(canvasTransition!!.width, canvasTransition.height, Bitmap.Config.ARGB_8888)
        canvasTmp = Canvas(bitmapTmp!!)

        bmBlur = Bitmap.createBitmap(canvasTransition.width, canvasTransition.height, Bitmap.Config.ARGB_8888)

        // The strip is twice the canvas width so the mirror and the original sit side by side,
        // e.g. a 1080-wide canvas gives a 2160-wide strip with its seam at x = 1080.
        bitmapFirstNew =
            Bitmap.createBitmap(canvasTransition.width * 2, canvasTransition.height, Bitmap.Config.ARGB_8888)
        canvasFirstNew = Canvas(bitmapFirstNew!!)

        bitmapSecondNew =
            Bitmap.createBitmap(canvasTransition.width * 2, canvasTransition.height, Bitmap.Config.ARGB_8888)
        canvasSecondNew = Canvas(bitmapSecondNew!!)

        initGpu(itemPhoto)

        canvasTmp!!.drawColor(Color.BLACK)

        val mPaint = Paint()
        val widthBitmapFirst = canvasTransition.width.toFloat()
        val heightBitmapFirst = canvasTransition.height.toFloat()
        // Horizontal mirror
        val m = Matrix()
        // A scale of -1 on x flips the image left to right.
        m.setScale(-1f, 1f)
        // The crop rectangle must fit inside the source, so a photo smaller than the canvas makes
        // createBitmap throw.
        reflectionImageF = Bitmap.createBitmap(bitmapFirst!!, 0, 0, widthBitmapFirst.toInt(), heightBitmapFirst.toInt(), m, false)
        val widthBitmapSecond = canvasTransition.width.toFloat()
        val heightBitmapSecond = canvasTransition.height.toFloat()
        reflectionImageS = Bitmap.createBitmap(bitmapSecond!!, 0, 0, widthBitmapSecond.toInt(), heightBitmapSecond.toInt(), m, false)

        // First strip: mirrored then original; second strip: original then mirrored
        canvasFirstNew!!.drawBitmap(reflectionImageF!!, 0f, 0f, mPaint)
        // With the mirror on the left, its right edge matches the original's left edge, so the
        // image runs on across the seam.
        canvasFirstNew!!.drawBitmap(bitmapFirst, canvasTransition.width.toFloat(), 0f, mPaint)
        canvasSecondNew!!.drawBitmap(bitmapSecond, 0f, 0f, mPaint)
        // The order is reversed here, so the seam joins the original's right edge to the mirror's
        // left edge.
        canvasSecondNew!!.drawBitmap(reflectionImageS!!, canvasTransition.width.toFloat(), 0f, mPaint)
    }

    fun clearCanvas() {
        if (canvasTmp != null) {
            // CLEAR sets every pixel, including alpha, to zero; drawing transparent in the default
            // mode would change nothing.
            canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }
    }

    fun initGpu(itemPhoto: ItemPhoto) {
        gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        zoomBlurFilter = GPUImageZoomBlurFilter()
    }

    fun getBitmap(blur: Float, bitmap: Bitmap): Bitmap? {
        if (zoomBlurFilter != null) {
            // The blur size must be set before rendering so that the render uses it.
            zoomBlurFilter!!.setBlurSize(blur)
        }
        if (gpuImage != null) {
            gpuImage!!.setImage(bitmap)
        }
        if (gpuImage != null) {
            gpuImage!!.setFilter(zoomBlurFilter)
        }
        if (gpuImage != null) {
            gpuImage!!.requestRender()
        }
        // gpuImage is force-unwrapped here, so init must have run first.
        return gpuImage!!.bitmapWithFilterApplied
    }
}
