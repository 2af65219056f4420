/*
 * Prepares per-photo state for a transition that splits a photo into a left and a right half.
 * init(ItemPhoto) allocates a blank frame the size of the photo with a canvas, cuts the photo's
 * bitmapDraw into two strips, and creates one Matrix per strip. The matrix getters return those
 * same matrices reset to identity, so each frame starts from a clean transform. The start and end
 * points are single PointF objects that are reused across calls.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import g3.videoeditor.sticker.ItemSticker

class ObjectDataTransformCommonLeftRight : BaseObjectTransformPhoto() {

    private var matrixLeft : Matrix? = null
    private var matrixRight : Matrix? = null


    var paint: Paint? = null

    var bitmapLeft: Bitmap? = null
        set(bitmapLeft) {
            field = bitmapLeft
        }

    var bitmapRight: Bitmap? = null
        set(bitmapRight) {
            field = bitmapRight
        }

    private var pointStart: PointF? = null
    private var pointEnd: PointF? = null


    /**
     * Updates and returns the same PointF rather than allocating a new one, so any reference a
     * caller kept changes with each call.
     */
    fun makePointStart(fl: Float, pY: Float): PointF {
        if (pointStart == null) {
            pointStart = PointF(fl, pY)
        } else {
            pointStart!!.x = fl;
            pointStart!!.y = pY;
        }
        return pointStart!!
    }

    fun makePointEnd(pX: Float, pY: Float): PointF {
        if (pointEnd == null) {
            pointEnd = PointF(pX, pY)
        } else {
            pointEnd!!.x = pX;
            pointEnd!!.y = pY;
        }
        return pointEnd!!
    }


    /**
     * The points are zeroed first. If the photo has no bitmapDraw, the bitmap steps return early
     * and the strips keep their previous values, which are null on first use.
     */
    override fun init(itemPhoto: ItemPhoto) {
        makePoint()
        createBitmapAnim(itemPhoto)
        path = Path()
        paint = Paint()
        paint?.isAntiAlias = true
        createBitmapLeftRight(itemPhoto)
        initMatrixLeftRight()
    }

    private fun initMatrixLeftRight() {
        matrixLeft = Matrix()
        matrixRight = Matrix()
    }

    /**
     * Resets the shared matrix and returns it, or returns null if init(ItemPhoto) has not run.
     */
    fun getMatrixLeft1(): Matrix? {
        matrixLeft?.reset()
        return matrixLeft
    }

    fun getMatrixRight1(): Matrix? {
        matrixRight?.reset()
        return matrixRight
    }

    private fun makePoint() {
        makePointStart(0f, 0f)
        makePointEnd(0f, 0f)
    }

    var bitmapAnim: Bitmap? = null
    fun createBitmapAnim(itemPhoto: ItemPhoto?) {
        if (itemPhoto == null) return
        val bitmap = itemPhoto.bitmapDraw ?: return

        // Blank frame the size of the photo; drawing through canvasAnim fills this bitmap.
        bitmapAnim = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        if (bitmapAnim != null) canvasAnim = Canvas(bitmapAnim!!)
    }

    private fun createBitmapLeftRight(itemPhoto: ItemPhoto?) {
        if (itemPhoto == null) return
        val bitmap = itemPhoto.bitmapDraw ?: return
        val halfWidthTop = bitmap.width / 2 - 0
        // Integer division gives the left strip the smaller half when the width is odd. For 101
        // px, the left strip is 50 px wide and the right strip is 51 px wide, starting at x 50.
        bitmapLeft = Bitmap.createBitmap(bitmap, 0, 0, halfWidthTop, bitmap.height)
        bitmapRight = Bitmap.createBitmap(bitmap, halfWidthTop, 0, bitmap.width - halfWidthTop, bitmap.height)
    }

    /**
     * Sticker setup creates no bitmaps or matrices, so in this case the matrix getters return
     * null.
     */
    override fun init(itemSticker: ItemSticker?) {
        path = Path()
        makePoint()
    }
}
