package g3.version2.editor.customview.mask

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF

/**
 * The mask shape placed on the photo: its bitmap, its matrix on the view and the points the view
 * draws and hit-tests after mapping them through the matrix (mapPointsDst):
 * 0-7 the corners (left-top, right-top, right-bottom, left-bottom), 8-9 the centre,
 * 10-11 the change-height handle (bottom middle), 12-13 the change-width handle (right middle),
 * 14-15 the change-size handle (right-bottom).
 */
class StickerMaskView(var bitmap: Bitmap, var width: Int, var height: Int) {
    private val mMatrix = Matrix()
    val mapPointsSrc = FloatArray(16)
    val mapPointsDst = FloatArray(16)

    init {
        updatePointsSrc()
    }

    fun getmMatrix(): Matrix = mMatrix

    /** Takes a resized mask bitmap; the matrix is kept. */
    fun changeSticker(bitmap: Bitmap, width: Int, height: Int) {
        this.bitmap = bitmap
        this.width = width
        this.height = height
        updatePointsSrc()
    }

    /** The centre of the mask on the view, through the matrix. */
    fun getMappedCenterPoint(point: PointF, mappedPoints: FloatArray, srcPoints: FloatArray) {
        srcPoints[0] = width / 2f
        srcPoints[1] = height / 2f
        mMatrix.mapPoints(mappedPoints, srcPoints)
        point.set(mappedPoints[0], mappedPoints[1])
    }

    private fun updatePointsSrc() {
        val w = width.toFloat()
        val h = height.toFloat()
        val points = floatArrayOf(
            0f, 0f, w, 0f, w, h, 0f, h,
            w / 2f, h / 2f,
            w / 2f, h,
            w, h / 2f,
            w, h
        )
        points.copyInto(mapPointsSrc)
        mMatrix.mapPoints(mapPointsDst, mapPointsSrc)
    }
}
