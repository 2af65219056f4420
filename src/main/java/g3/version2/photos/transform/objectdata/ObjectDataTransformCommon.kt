/*
 * Holds reusable drawing state for a photo or sticker transform: mutable start and end points, a
 * Path, a Paint, and a blank ARGB bitmap the size of the photo that canvasAnim draws into.
 * Initialising from a photo sets all of these; initialising from a sticker sets only the path and
 * the points.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.videoeditor.sticker.ItemSticker

class ObjectDataTransformCommon : BaseObjectTransformPhoto() {
    // Each read hands out the paint in its default state
    var paint: Paint? = null
        get() {
            field?.reset()
            return field
        }
        private set

    var bitmap9: Bitmap? = null

    var bitmapAnim: Bitmap? = null

    private var pointStart: PointF? = null
    private var pointEnd: PointF? = null

    /**
     * Reuses one PointF and overwrites it in place, so every caller holding the returned reference
     * sees the latest values; makePointEnd follows the same rule.
     */
    fun makePointStart(fl: Float, pY: Float): PointF {
        if (pointStart == null) pointStart = PointF(fl, pY)
        else {
            pointStart!!.x = fl
            pointStart!!.y = pY
        }
        return pointStart!!
    }

    fun makePointEnd(pX: Float, pY: Float): PointF {
        if (pointEnd == null) pointEnd = PointF(pX, pY)
        else {
            pointEnd!!.x = pX
            pointEnd!!.y = pY
        }
        return pointEnd!!
    }

    override fun init(itemPhoto: ItemPhoto) {
        makePoint()
        createBitmapAnim(itemPhoto)
        path = Path()

        createPaint()
    }

    private fun createPaint() {
        val newPaint = Paint()
        paint = newPaint
        newPaint.isAntiAlias = true
    }

    private fun makePoint() {
        makePointStart(0f, 0f)
        makePointEnd(0f, 0f)
    }

    /**
     * Returns without changes when the item or its bitmapDraw is null, which leaves any earlier
     * bitmapAnim and canvasAnim in place. Otherwise canvasAnim draws into a new blank bitmap the
     * size of the photo.
     */
    fun createBitmapAnim(itemPhoto: ItemPhoto?) {
        if (itemPhoto == null) return
        val photo = itemPhoto.bitmapDraw
        if (photo == null) return
        // Bitmap mới từ bitmap có sẵn
        bitmapAnim =
            Bitmap.createBitmap(photo.width, photo.height, Bitmap.Config.ARGB_8888)
        if (bitmapAnim != null) {
            canvasAnim = Canvas(bitmapAnim!!)
        }
    }

    override fun init(itemSticker: ItemSticker?) {
        path = Path()
        makePoint()
    }
}
