/*
 * Builds the buffers for a vertical camera transition between two photos, each joined to its own
 * upside-down copy. init must run first: it sizes every buffer from the transition canvas and
 * paints the two double-height strips once. It also prepares the GPU zoom-blur pipeline that
 * getBitmap reuses for each frame. A separate canvas-sized scratch canvas starts opaque black, and
 * clearCanvas wipes it to transparent.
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

class Down : BaseObjectDataTransition() {
    var canvasSecondNew: Canvas? = null
    var canvasFirstNew: Canvas? = null
    var reflectionImageF: Bitmap? = null
    var reflectionImageS: Bitmap? = null
    var canvasTmp: Canvas? = null
    var bitmapTmp: Bitmap? = null
    var gpuImage: GPUImage? = null
    var zoomBlurFilter: GPUImageZoomBlurFilter? = null
    var bmBlur: Bitmap? = null
    var bitmapFirstNew: Bitmap? = null
    var bitmapSecondNew: Bitmap? = null

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        // The canvas must be non-null, and every buffer takes its width and height. For example, a
        // 1080x1920 canvas gives 1080x1920 scratch and blur bitmaps and 1080x3840 strips.
        canvasTransition!!.let {
            bitmapTmp = Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
            bitmapTmp!!.let { bitTmp ->
                canvasTmp = Canvas(bitTmp)
            }
            bmBlur = Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
            // Twice the canvas height, so that two full frames fit stacked one above the other.
            bitmapFirstNew = Bitmap.createBitmap(
                it.width,
                it.height * 2,
                Bitmap.Config.ARGB_8888
            )
            bitmapFirstNew!!.let { bitFirstNew ->
                canvasFirstNew = Canvas(bitFirstNew)
            }
            bitmapSecondNew = Bitmap.createBitmap(
                it.width,
                it.height * 2,
                Bitmap.Config.ARGB_8888
            )
            bitmapSecondNew!!.let { bitSecondNew ->
                canvasSecondNew = Canvas(bitSecondNew)
            }

            // The scratch canvas stays opaque black until clearCanvas is called.
            canvasTmp!!.drawColor(Color.BLACK)
            val paint = Paint()

            initGpu(itemPhoto)
            val width = canvasTransition.width
            val height = canvasTransition.height
            // Vertical flip for the mirrored copies
            val matrix = Matrix()
            // Scaling by -1 on y turns the image upside down at the same size. Both source bitmaps
            // must be at least as large as the canvas, or createBitmap throws.
            matrix.setScale(1f, -1f)
            reflectionImageF =
                Bitmap.createBitmap(bitmapFirst!!, 0, 0, width, height, matrix, false)
            reflectionImageS =
                Bitmap.createBitmap(bitmapSecond!!, 0, 0, width, height, matrix, false)

            // The first strip is the flipped frame above the original, and the second strip is the
            // original above the flipped frame. In both, the two rows meeting at the join are the
            // same row of the photo.
            canvasFirstNew!!.drawBitmap(reflectionImageF!!, 0f, 0f, paint)
            canvasFirstNew!!.drawBitmap(bitmapFirst, 0f, height.toFloat(), paint)
            canvasSecondNew!!.drawBitmap(bitmapSecond, 0f, 0f, paint)
            canvasSecondNew!!.drawBitmap(reflectionImageS!!, 0f, height.toFloat(), paint)
        }
    }

    fun clearCanvas() {
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    fun initGpu(itemPhoto: ItemPhoto) {
        // getBitmap dereferences gpuImage, so this must run before any getBitmap call.
        gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        zoomBlurFilter = GPUImageZoomBlurFilter()
    }

    /**
     * The blur size and the filter object carry over between calls. Each call re-renders the given
     * bitmap and returns a new filtered bitmap.
     */
    fun getBitmap(blur: Float, bitmap: Bitmap): Bitmap? {
        zoomBlurFilter?.setBlurSize(blur)
        gpuImage?.setImage(bitmap)
        gpuImage?.setFilter(zoomBlurFilter)
        gpuImage?.requestRender()
        return gpuImage!!.bitmapWithFilterApplied
    }
}
