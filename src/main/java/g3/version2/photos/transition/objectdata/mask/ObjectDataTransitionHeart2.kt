/*
 * Allocates the surfaces for a second heart mask transition: two scratch bitmaps sized from the
 * first photo and a 500×500 heart bitmap. Unlike the canvas-sized heart variant, no shape is drawn
 * into the heart bitmap here.
 */
package g3.version2.photos.transition.objectdata.mask

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class ObjectDataTransitionHeart2 : BaseObjectDataTransition() {
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null
    var bitmapTmp1: Bitmap? = null
    var canvasTmp1: Canvas? = null
    var bitmapTmpHeart: Bitmap? = null
    var canvasHear: Canvas? = null


    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        // Sizes come from bitmapFirst, not canvasTransition, so bitmapFirst must be non-null or
        // the !! throws.
        bitmapTmp = Bitmap.createBitmap(bitmapFirst!!.width, bitmapFirst.height, Bitmap.Config.ARGB_8888)
        bitmapTmp1 = Bitmap.createBitmap(bitmapFirst.width, bitmapFirst.height, Bitmap.Config.ARGB_8888)
        bitmapTmpHeart = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)
        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        canvasHear = Canvas(bitmapTmpHeart!!)
    }

    /**
     * Erases only the two scratch canvases; a canvas still null before init is skipped.
     */
    fun clearCanvas() {
        if (canvasTmp != null) {
            canvasTmp!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }

        if (canvasTmp1 != null) {
            canvasTmp1!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }
    }
}
