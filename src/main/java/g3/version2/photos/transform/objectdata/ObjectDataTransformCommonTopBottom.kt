/*
 * Prepares per-photo state for a transition that splits a photo into a top and a bottom half.
 * init(ItemPhoto) zeroes the reused start and end points, allocates a blank frame the size of the
 * photo wrapped by canvasAnim, slices bitmapDraw into two full-width strips, and creates one
 * Matrix per strip. getmatrixTop and getmatrixBottom return those same matrices reset to identity
 * on every call.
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

class ObjectDataTransformCommonTopBottom : BaseObjectTransformPhoto() {

    private var matrixTop : Matrix? = null
    private var matrixBottom : Matrix? = null


    var paint: Paint? = null
    var bitmapTop: Bitmap? = null
        set(bitmapTop) {
            field = bitmapTop
        }

    var bitmapBottom: Bitmap? = null
        set(bitmapBottom) {
            field = bitmapBottom
        }

    private var pointStart: PointF? = null
    private var pointEnd: PointF? = null


    /**
     * Mutates and returns one PointF, so earlier returned references see the new coordinates.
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
     * A null bitmapDraw skips only the bitmap steps; the path, the paint and both matrices are
     * still created.
     */
    override fun init(itemPhoto: ItemPhoto) {
        makePoint()
        createBitmapAnim(itemPhoto)
        path = Path()
        paint = Paint()
        paint?.isAntiAlias = true
        createBitmapTopBottom(itemPhoto)
        initMatrixTopBottom()
    }

    private fun initMatrixTopBottom() {
        matrixTop = Matrix()
        matrixBottom = Matrix()
    }

    private fun makePoint() {
        makePointStart(0f, 0f)
        makePointEnd(0f, 0f)
    }

    var bitmapAnim: Bitmap? = null
    fun createBitmapAnim(itemPhoto: ItemPhoto?) {
        if (itemPhoto == null) return
        val bitmap = itemPhoto.bitmapDraw ?: return

        // The frame matches the photo size so that the two strips can be redrawn into it through
        // canvasAnim.
        bitmapAnim = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        if (bitmapAnim != null) canvasAnim = Canvas(bitmapAnim!!)
    }

    private fun createBitmapTopBottom(itemPhoto: ItemPhoto?) {
        if (itemPhoto == null) return
        val bitmap = itemPhoto.bitmapDraw ?: return
        // A height of 101 gives a 50 px top strip, and the bottom strip starts at y 50 with the
        // remaining 51 px, so no row is lost on odd heights.
        val halfHeightLeft = bitmap.height / 2 - 0
        val halfHeightRight = bitmap.height - halfHeightLeft
        bitmapTop = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, halfHeightLeft)
        bitmapBottom = Bitmap.createBitmap(bitmap, 0, halfHeightLeft, bitmap.width, halfHeightRight)
    }

    /**
     * Sticker setup allocates no matrices, so both getters return null.
     */
    override fun init(itemSticker: ItemSticker?) {
        path = Path()
        makePoint()
    }

    /**
     * The reset discards whatever transform the previous caller set on this shared matrix.
     */
    fun getmatrixTop(): Matrix? {
        matrixTop?.reset()
        return matrixTop
    }

    fun getmatrixBottom(): Matrix? {
        matrixBottom?.reset()
        return matrixBottom
    }

}
