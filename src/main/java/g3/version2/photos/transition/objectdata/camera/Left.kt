/*
 * Builds the buffers for a horizontal camera transition between two photos, each joined to its own
 * mirrored copy. init must run first: it sizes every buffer from the transition canvas and paints
 * two double-width strips once. It also sets up a GPU zoom-blur pipeline that getBitmap reuses. A
 * separate canvas-sized scratch canvas starts opaque black, and clearCanvas wipes it to
 * transparent.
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

class Left : BaseObjectDataTransition() {
    var canvasSecondNew: Canvas? = null
    var canvasFirstNew: Canvas? = null
    var bitmapSecondNew: Bitmap? = null
    var bitmapFirstNew: Bitmap? = null
    var canvasTmp: Canvas? = null
    var bitmapTmp: Bitmap? = null
    var reflectionImageF: Bitmap? = null
    var reflectionImageS: Bitmap? = null
    var gpuImage: GPUImage? = null
    var zoomBlurFilter: GPUImageZoomBlurFilter? = null
    var bmBlur: Bitmap? = null
    override fun init(itemPhoto: ItemPhoto, typeTransition: String, bitmapFirst: Bitmap?, bitmapSecond: Bitmap?, canvasTransition: Canvas?, isBitmapDrawChange: Boolean) {
        // The canvas must be non-null, because all buffer sizes come from it.
        canvasTransition!!.let {
            bitmapTmp = Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
            bitmapTmp!!.let { bitTmp ->
                canvasTmp = Canvas(bitTmp)

            }
            bmBlur = Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
            // Twice the canvas width, so two frames fit side by side. For example, a 1080-wide
            // canvas gives a 2160-wide strip.
            bitmapFirstNew = Bitmap.createBitmap(
                it.width * 2,
                it.height,
                Bitmap.Config.ARGB_8888
            )
            bitmapFirstNew!!.let { bitFirstNew ->
                canvasFirstNew = Canvas(bitFirstNew)
            }
            bitmapSecondNew = Bitmap.createBitmap(
                it.width * 2,
                it.height,
                Bitmap.Config.ARGB_8888
            )
            bitmapSecondNew!!.let { bitSecondNew ->
                canvasSecondNew = Canvas(bitSecondNew)
            }

            val paint = Paint()

            canvasTmp!!.drawColor(Color.BLACK)

            initGpu(itemPhoto)
            val width = canvasTransition.width
            val height = canvasTransition.height
            // Horizontal flip for the mirrored copies
            val matrix = Matrix()
            // Scaling by -1 on x mirrors the image left to right at the same size. Both sources
            // must cover the canvas size, or createBitmap throws.
            matrix.setScale(-1f, 1f)
            reflectionImageF =
                Bitmap.createBitmap(bitmapFirst!!, 0, 0, width, height, matrix, false)
            reflectionImageS =
                Bitmap.createBitmap(bitmapSecond!!, 0, 0, width, height, matrix, false)

            // The first strip holds the original, then its mirror. The second strip holds the
            // mirror, then the original. The right-hand copy starts at width - 2, so with a
            // 1080-wide canvas it begins at x=1078 and overlaps the left copy by two columns.
            canvasFirstNew!!.drawBitmap(bitmapFirst, 0f, 0f, paint)
            canvasFirstNew!!.drawBitmap(reflectionImageF!!, width.toFloat() - 2, 0f, paint)

            canvasSecondNew!!.drawBitmap(reflectionImageS!!, 0f, 0f, paint)
            canvasSecondNew!!.drawBitmap(bitmapSecond, width.toFloat() - 2, 0f, paint)
        }
    }

    fun clearCanvas() {
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    fun initGpu(itemPhoto: ItemPhoto) {
        // Must run before getBitmap, which dereferences gpuImage.
        gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        zoomBlurFilter = GPUImageZoomBlurFilter()
    }


    /**
     * Sets the blur size on the shared filter, renders the given bitmap through it, and returns
     * the filtered result.
     */
    fun getBitmap(blur: Float, bitmap: Bitmap): Bitmap? {
        zoomBlurFilter?.setBlurSize(blur)
        gpuImage?.setImage(bitmap)
        gpuImage?.setFilter(zoomBlurFilter)
        gpuImage?.requestRender()
        return gpuImage!!.bitmapWithFilterApplied
    }
}
