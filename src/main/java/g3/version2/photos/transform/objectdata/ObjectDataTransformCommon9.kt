/*
 * Transform data in which canvasAnim draws into bitmap9, produced by makeBitmap9, instead of into
 * the blank bitmapAnim. init resets the start and end points, builds bitmapAnim and a Path, then
 * creates bitmap9 and its canvas. moveNone is overridden to centre a bitmap on a canvas.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto

class ObjectDataTransformCommon9 : BaseObjectTransformPhoto() {

    var bitmap9: Bitmap? = null

    var bitmapAnim: Bitmap? = null

    private var pointStart: PointF? = null
    private var pointEnd: PointF? = null

    /**
     * Reuses the same PointF and writes the new coordinates into it, as makePointEnd does for the
     * end point.
     */
    private fun makePointStart(fl: Float, pY: Float): PointF {
        if (pointStart == null) pointStart = PointF(fl, pY)
        else {
            pointStart!!.x = fl
            pointStart!!.y = pY
        }
        return pointStart!!
    }

    private fun makePointEnd(pX: Float, pY: Float): PointF {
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

        bitmap9 = makeBitmap9(itemPhoto)
        // The canvas is built only when createBitmapAnim produced bitmapAnim, which needs the item
        // to have a bitmapDraw.
        if (bitmapAnim != null) {
            canvasAnim = Canvas(bitmap9!!)
        }
    }

    private fun makePoint() {
        makePointStart(0f, 0f)
        makePointEnd(0f, 0f)
    }

    fun createBitmapAnim(itemPhoto: ItemPhoto?) {
        if (itemPhoto == null) return
        val photo = itemPhoto.bitmapDraw
        if (photo == null) return
        // Bitmap mới từ bitmap có sẵn
        bitmapAnim =
            Bitmap.createBitmap(photo.width, photo.height, Bitmap.Config.ARGB_8888)
    }

    /**
     * Computes the offset that centres bitmap on canvas: a 1080x1920 canvas and an 800x600 bitmap
     * give (140, 660), and a bitmap larger than the canvas gives negative values. Unlike the start
     * and end points, a new PointF is stored in pointCurrent on each call.
     */
    override fun moveNone(bitmap: Bitmap, canvas: Canvas): PointF {
        val px = canvas.width / 2f - bitmap.width / 2f
        val py = canvas.height / 2f - bitmap.height / 2f
        pointCurrent = PointF(px, py)
        return pointCurrent!!
    }

}
