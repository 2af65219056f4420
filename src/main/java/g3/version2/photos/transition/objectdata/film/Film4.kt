/*
 * Prepares a canvas-sized scratch bitmap with its canvas, plus a frame drawable stretched to the
 * canvas size, for a film-style transition. clear() resets the scratch canvas to transparent
 * between uses. init must run first and needs a non-null canvas.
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

class Film4 : BaseObjectDataTransition() {

    var canvasTmp: Canvas? = null
    var bitmapTmp: Bitmap? = null
    var widthCanvas: Int = 0
    var heightCanvas: Int = 0
    var imgFrame: Bitmap?=null

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        // canvasTransition!! throws if no canvas is given. The scratch bitmap and the frame both
        // take its size.
        widthCanvas = canvasTransition!!.width
        heightCanvas = canvasTransition.height
        bitmapTmp = Bitmap.createBitmap(
            canvasTransition.width,
            canvasTransition.height,
            Bitmap.Config.ARGB_8888
        )
        canvasTmp = Canvas(bitmapTmp!!)
        AppUtil.getPaintDefault()
        val img = BitmapFactory.decodeResource(
            itemPhoto.mainEditorActivity.resources,
            R.drawable.img_frame_film_4
        )
        // Stretching to exactly the canvas size can distort the frame's aspect ratio. A null
        // decode throws.
        imgFrame = Bitmap.createScaledBitmap(img!!, widthCanvas, heightCanvas, true)

    }
    /**
     * CLEAR mode empties every pixel whatever the colour. Before init, canvasTmp is null and this
     * does nothing.
     */
    fun clear() {
        canvasTmp?.drawColor(0, PorterDuff.Mode.CLEAR)
    }

}
