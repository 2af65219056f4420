/*
 * Prepares per-photo state for a transition that splits a photo into three vertical strips.
 * init(ItemPhoto) zeroes the reused start and end points, allocates a blank frame the size of the
 * photo with a canvas, cuts bitmapDraw into left, center and right strips, and creates the
 * matrices for them. Each matrix getter resets its matrix to identity before returning it, so
 * callers must set the transform after fetching it.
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

class ObjectDataTransformCommonLeftRightVertical : BaseObjectTransformPhoto() {

    private var matrixLeft : Matrix? = null
    private var matrixRight : Matrix? = null
    private var matrixCenter : Matrix? = null


    var paint: Paint? = null
    var bitmapLeftCenterVertical: Bitmap? = null
    var bitmapCenterVertical: Bitmap? = null
    var bitmapRightCenterVertical: Bitmap? = null


    private var pointStart: PointF? = null
    private var pointEnd: PointF? = null


    /**
     * Mutates and returns one shared PointF, so earlier returned references see the new
     * coordinates.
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
     * If bitmapDraw is null, the strips and the frame are not built, but the matrices still are.
     */
    override fun init(itemPhoto: ItemPhoto) {
        makePoint()
        createBitmapAnim(itemPhoto)
        path = Path()
        paint = Paint()
        paint?.isAntiAlias = true
        createBitmapLeftCenterRightVertical(itemPhoto)
        initMatrixLeftCenterRight()
        initMatrixLeftRight()
    }

    private fun initMatrixLeftRight() {
        matrixLeft = Matrix()
        matrixRight = Matrix()
    }

    private fun initMatrixLeftCenterRight() {
        matrixCenter = Matrix()
    }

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

        bitmapAnim = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        if (bitmapAnim != null) canvasAnim = Canvas(bitmapAnim!!)
    }

    private fun createBitmapLeftCenterRightVertical(itemPhoto: ItemPhoto?) {
        if (itemPhoto == null) return
        val bitmap = itemPhoto.bitmapDraw ?: return
        // The strip width is a third of the photo width, lowered to an even number. The left and
        // center strips both use it, and the right strip takes the rest.
        var halfWidthTop = bitmap.width / 3 - 0
        // Example: a width of 1000 gives 333, lowered to 332, so the strips start at x 0, 332 and
        // 664, and the right one is 336 wide.
        if (halfWidthTop % 2 != 0) halfWidthTop --
        bitmapLeftCenterVertical = Bitmap.createBitmap(bitmap, 0, 0, halfWidthTop, bitmap.height)
        bitmapCenterVertical = Bitmap.createBitmap(bitmap, halfWidthTop, 0, halfWidthTop, bitmap.height)
        // Starting at twice the strip width, this strip absorbs any remainder, so the three widths
        // always sum to the photo width.
        bitmapRightCenterVertical = Bitmap.createBitmap(bitmap, halfWidthTop*2, 0, bitmap.width - halfWidthTop*2, bitmap.height)
    }

    /**
     * Sticker setup builds only the path and the points; the bitmaps stay unset and the matrix
     * getters return null.
     */
    override fun init(itemSticker: ItemSticker?) {
        path = Path()
        makePoint()
    }

    /**
     * Follows the same reset-then-return contract as the left and right getters, so a transform
     * set on the center matrix by an earlier caller is discarded.
     */
    fun getmatrixCenter(): Matrix? {
        matrixCenter?.reset()
        return matrixCenter
    }

}
