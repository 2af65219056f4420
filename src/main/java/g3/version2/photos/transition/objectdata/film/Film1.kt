/*
 * Builds the bitmaps for a film-strip transition. init scales a frame drawable to the canvas size.
 * It then paints two strips three canvases wide, one from each photo, with the frame laid over
 * every copy. A canvas-sized scratch bitmap and canvas are also made, and clear() wipes them
 * between uses. init must run first, and the transition canvas and both photos must be non-null.
 */
package g3.version2.photos.transition.objectdata.film

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.R
import g3.videoeditor.util.AppUtil

class Film1 : BaseObjectDataTransition() {

    var bitmapFirstNew: Bitmap? = null
    var bitmapSecondNew: Bitmap? = null
    var widthCanvas: Int = 0
    var heightCanvas: Int = 0
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null
    var imgFrame: Bitmap? = null

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        // canvasTransition!! throws if no canvas is given. Every size below comes from this
        // canvas.
        widthCanvas = canvasTransition!!.width
        heightCanvas = canvasTransition.height

        val paint = AppUtil.getPaintDefault()
        val img = BitmapFactory.decodeResource(
            itemPhoto.mainEditorActivity.resources,
            R.drawable.image_frame_flim1
        )
        // The frame is stretched to exactly the canvas size, so its aspect ratio may change. A
        // null decode throws.
        imgFrame = Bitmap.createScaledBitmap(img!!, widthCanvas, heightCanvas, true)

        // Three framed copies side by side
        bitmapFirstNew = Bitmap.createBitmap(
            widthCanvas * 3,
            heightCanvas,
            Bitmap.Config.ARGB_8888
        )
        bitmapSecondNew = Bitmap.createBitmap(
            widthCanvas * 3,
            heightCanvas,
            Bitmap.Config.ARGB_8888
        )
        // Each copy is drawn at x = 0, w and 2w, with the photo first and then the frame on top.
        // With a 720x1280 canvas the strip is 2160x1280, which is about 11 MB in ARGB_8888. The
        // photo is drawn at its own size, so a photo larger than the canvas runs under the next
        // copy.
        bitmapFirstNew!!.apply {
            val canvas = Canvas(this)
            canvas.drawBitmap(bitmapFirst!!, 0f, 0f, paint)
            canvas.drawBitmap(imgFrame!!, 0f, 0f, paint)
            canvas.drawBitmap(bitmapFirst, widthCanvas.toFloat(), 0f, paint)
            canvas.drawBitmap(imgFrame!!, widthCanvas.toFloat(), 0f, paint)
            canvas.drawBitmap(bitmapFirst, widthCanvas * 2f, 0f, paint)
            canvas.drawBitmap(imgFrame!!, widthCanvas * 2f, 0f, paint)
        }

        // This strip has the same layout as the first, built from the second photo.
        bitmapSecondNew!!.apply {
            val canvas = Canvas(this)
            canvas.drawBitmap(bitmapSecond!!, 0f, 0f, paint)
            canvas.drawBitmap(imgFrame!!, 0f, 0f, paint)
            canvas.drawBitmap(bitmapSecond, widthCanvas.toFloat(), 0f, paint)
            canvas.drawBitmap(imgFrame!!, widthCanvas.toFloat(), 0f, paint)
            canvas.drawBitmap(bitmapSecond, widthCanvas * 2f, 0f, paint)
            canvas.drawBitmap(imgFrame!!, widthCanvas * 2f, 0f, paint)
        }

        bitmapTmp = Bitmap.createBitmap(
            widthCanvas,
            heightCanvas,
            Bitmap.Config.ARGB_8888
        )
        canvasTmp = Canvas(bitmapTmp!!)
    }

    /**
     * CLEAR mode makes every pixel transparent whatever the colour. Before init, canvasTmp is null
     * and the call does nothing.
     */
    fun clear() {
        canvasTmp?.drawColor(0, PorterDuff.Mode.CLEAR)
    }
}
