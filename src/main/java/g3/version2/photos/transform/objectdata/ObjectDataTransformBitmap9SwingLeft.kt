/*
 * Crops a left swing region out of the photo's bitmap9 and caches it with a rotate point and two
 * draw offsets. init builds bitmap9, makes a new path and clears pairBitmapCut, then
 * checkBitmapCut fills the cache once. checkBitmapCut computes the cut only when the result of
 * moveNone, stored in pointCurrent, is non-null. While a cached value exists,
 * getPairBitmapSwingLeft returns it unchanged. A fresh init is the only way to recompute it.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto

import kotlin.math.sqrt

class ObjectDataTransformBitmap9SwingLeft : BaseObjectTransformPhoto() {

    var bitmap9: Bitmap? = null
    /**
     * Holds the crop with its rotate point, then the (vertical, horizontal) draw offsets. It stays
     * null until computed.
     */
    var pairBitmapCut: Pair<Pair<Bitmap, PointF>, Pair<Float, Float>>? = null

    override fun init(itemPhoto: ItemPhoto) {
        bitmap9 = makeBitmap9(itemPhoto)
        path = Path()
        pairBitmapCut = null
        checkBitmapCut(itemPhoto)
    }

    private fun checkBitmapCut(itemPhoto: ItemPhoto?) {
        if ((itemPhoto == null) || (itemPhoto.canvasDraw == null)) return
        bitmap9?.let {
            pointCurrent = this.moveNone(it, itemPhoto.canvasDraw!!)
            // The pivot is two thirds across and halfway down from pointCurrent, so (0,0) on a
            // 300x300 bitmap gives (200,150). Only its x is used later.
            if ((pointCurrent != null) && (pairBitmapCut == null)) {
                val pointRotate  = PointF(
                    pointCurrent!!.x + ((it.width / 3) * 2f),
                    pointCurrent!!.y + ((it.height / 2f)))
                pairBitmapCut = getPairBitmapSwingLeft(bitmap = it, pointRotate = pointRotate)
            }
        }
    }

    fun getPairBitmapSwingLeft(
        bitmap: Bitmap,
        pointRotate: PointF
    ): Pair<Pair<Bitmap, PointF>, Pair<Float, Float>>? {

        if (pairBitmapCut == null) pairBitmapCut = getBitmapCut(
            bitmap9 = bitmap,
            pointRotate = pointRotate)
        return pairBitmapCut
    }

    // Crops the area around the swing pivot; returns the crop with its rotate point and the draw offsets.
    private fun getBitmapCut(
        bitmap9: Bitmap,
        pointRotate: PointF
    ): Pair<Pair<Bitmap, PointF>, Pair<Float, Float>> {

        val unitW = bitmap9.width / 3f
        val unitH = bitmap9.height / 3f

        // This uses half a cell height, so for 300x300 the value is sqrt(10000 + 2500), about
        // 111.80. It is the reach above and below the corner and the rotate point's y.
        val diagonalUnit = sqrt(((unitW * unitW)+((unitH / 2f) * (unitH / 2f)))).toFloat()
        val pointTopLeft = PointF((2f * (bitmap9.width / 3f)), (bitmap9.height / 2f))

        // The left edge is fixed at half a cell, 50 for 300x300. The right reaches 35.36 past the
        // corner at (200,150).
        val pointLeft = PointF(
            0.5f * unitW,
            pointTopLeft.y)

        val pointBottom = PointF(
            pointTopLeft.x,
            pointTopLeft.y + diagonalUnit)

        val pointRight = PointF(
            (pointTopLeft.x + sqrt((((unitH / 2f) * (unitH / 2f))+((unitH / 2f) * (unitH / 2f))).toDouble()) / 2).toFloat(),
            pointTopLeft.y)

        val pointTop = PointF(
            pointTopLeft.x,
            pointTopLeft.y - diagonalUnit
        )

        // The clamps run before the box is measured, so here they do shrink the crop.
        if (pointRight.x > bitmap9.width) pointRight.x = bitmap9.width.toFloat()
        if (pointBottom.y > bitmap9.height) pointBottom.y = bitmap9.height.toFloat()
        if (pointLeft.x < 0f) pointLeft.x = 0f
        if (pointTop.y < 0f) pointTop.y = 0f

        // For 300x300 the box runs from (50, 38.20) to (235.36, 261.80). createBitmap then gets
        // (50, 38, 185, 223).
        val pointTopLeftRect = PointF(pointLeft.x, pointTop.y)
        val pointBottomRightRect = PointF(pointRight.x, pointBottom.y)
        val widthRect = pointBottomRightRect.x - pointTopLeftRect.x
        val heightRect = pointBottomRightRect.y - pointTopLeftRect.y

        val x = pointTopLeftRect.x.toInt()
        val y = pointTopLeftRect.y.toInt()
        val finalX = if (x < 0 || x > bitmap9.width) 0 else x
        val finalY = if (y < 0 || y > bitmap9.height) 0 else y

        val finalW = if ((finalX + widthRect.toInt()) > bitmap9.width) {
            bitmap9.width - pointTopLeftRect.x.toInt()
        } else {
            widthRect.toInt()
        }
        val finalH = (if ((finalY.toFloat() + heightRect) > bitmap9.height) {
            bitmap9.height - finalY.toFloat()
        } else {
            heightRect
        }).toInt()

        // For 300x300 the offsets are |100 - 38.20| = 61.80 and 200 - 100 - 50 = 50.
        return Pair(
            Pair(
                Bitmap.createBitmap(
                    bitmap9,
                    finalX,
                    finalY,
                    finalW,
                    finalH),
                PointF(pointRotate.x, diagonalUnit)
            ),
            Pair((Math.abs(unitH - pointTop.y)), (pointBottom.x - unitW - pointLeft.x))
        )
    }
}
