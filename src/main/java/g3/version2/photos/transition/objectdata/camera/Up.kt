/*
 * Prepares two tiles, each the canvas width and twice its height, that stack an image with its
 * upside-down copy, and runs a GPU zoom blur over any bitmap on request. init sizes everything
 * from the canvas, creates the GPU objects through initGpu, fills the scratch bitmap black and
 * draws both stacks. getBitmap needs initGpu to have run first.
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

class Up : BaseObjectDataTransition() {
    var gpuImage: GPUImage? = null
    var zoomBlurFilter: GPUImageZoomBlurFilter? = null
    var bitmapTmp: Bitmap? = null
    /**
     * The first tile has the image on top with its mirror below, and the second has the mirror on
     * top with the image below, so each image meets its own reflection along a shared edge row.
     */
    var bitmapFirstNew: Bitmap? = null
    var bitmapSecondNew: Bitmap? = null

    var reflectionImageF: Bitmap? = null
    var reflectionImageS: Bitmap? = null

    var canvasTmp: Canvas? = null
    var canvasFirstNew: Canvas? = null
    var canvasSecondNew: Canvas? = null


    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        // Precondition: canvasTransition, bitmapFirst and bitmapSecond are non-null, and each
        // bitmap is at least the canvas size, since createBitmap crops a width by height region.
        // Example: a 720x1280 canvas gives 720x2560 tiles.
        bitmapTmp =
            Bitmap.createBitmap(canvasTransition!!.width, canvasTransition!!.height, Bitmap.Config.ARGB_8888)
        canvasTmp = Canvas(bitmapTmp!!)
        bitmapFirstNew = Bitmap.createBitmap(
            canvasTransition!!.width,
            2 * canvasTransition!!.height,
            Bitmap.Config.ARGB_8888
        )
        canvasFirstNew = Canvas(bitmapFirstNew!!)
        bitmapSecondNew = Bitmap.createBitmap(
            canvasTransition!!.width,
            2 * canvasTransition!!.height,
            Bitmap.Config.ARGB_8888
        )
        canvasSecondNew = Canvas(bitmapSecondNew!!)

        initGpu(itemPhoto)

        // The scratch bitmap starts opaque black, and clearCanvas later makes it transparent.
        canvasTmp!!.drawColor(Color.BLACK)
        val paint = Paint()
        val width = canvasTransition!!.width
        val height = canvasTransition!!.height

        val matrixFlip: Matrix = Matrix()
        matrixFlip.setScale(1f, -1f)

        // Vertically mirrored copy of the first bitmap
        reflectionImageF = Bitmap.createBitmap(
            bitmapFirst!!, 0, 0,
            width, height,
            matrixFlip, false
        )

        // Vertically mirrored copy of the second bitmap
        reflectionImageS = Bitmap.createBitmap(
            bitmapSecond!!, 0, 0,
            width, height,
            matrixFlip, false
        )

        canvasFirstNew!!.drawBitmap(bitmapFirst!!, 0f, 0f, paint)
        canvasFirstNew!!.drawBitmap(reflectionImageF!!, 0f, height.toFloat(), paint)
        canvasSecondNew!!.drawBitmap(reflectionImageS!!, 0f, 0f, paint)
        canvasSecondNew!!.drawBitmap(bitmapSecond!!, 0f, height.toFloat(), paint)
    }

    fun clearCanvas() {
        canvasTmp?.drawColor(0, PorterDuff.Mode.CLEAR)
    }

    fun initGpu(itemPhoto: ItemPhoto) {
        // The editor activity from itemPhoto serves as the context for GPUImage.
        gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        zoomBlurFilter = GPUImageZoomBlurFilter()
    }

    /**
     * Sets the blur strength, loads bitmap, attaches the filter and returns what GPUImage
     * produces. The safe calls skip silently before initGpu, but the final !! then throws.
     */
    fun getBitmap(blur: Float, bitmap: Bitmap): Bitmap {
        zoomBlurFilter?.setBlurSize(blur)
        gpuImage?.setImage(bitmap)
        gpuImage?.setFilter(zoomBlurFilter)
        gpuImage?.requestRender()
        return gpuImage!!.bitmapWithFilterApplied
    }
}
