/*
 * Crops a bottom-right swing region out of the photo's bitmap9 and caches the crop with its rotate
 * point and two draw offsets. init creates bitmap9 and a fresh path and clears pairBitmapCut, then
 * checkBitmapCut computes the cut once. The cut is computed only if the result of moveNone, stored
 * in pointCurrent, is non-null. getPairBitmapSwingBottomRight returns the cached value whenever
 * one exists and ignores its arguments in that case. Only a new init forces a rebuild.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto

import kotlin.math.sqrt

class ObjectDataTransformBitmap9SwingBottomRight : BaseObjectTransformPhoto() {

    var bitmap9: Bitmap? = null
    /**
     * Holds the crop with its rotate point, then the (vertical, horizontal) draw offsets. It is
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
            // The pivot is one third across and one third down from pointCurrent, so (0,0) on a
            // 300x300 bitmap gives (100,100). Only its x is kept in the result.
            if ((pointCurrent != null) && (pairBitmapCut == null)) {
                val pointRotate  = PointF(pointCurrent!!.x + (it.width / 3f), pointCurrent!!.y + ((it.height / 3f)))
                pairBitmapCut = getPairBitmapSwingBottomRight(bitmap = it, pointRotate = pointRotate)
            }
        }
    }

    fun getPairBitmapSwingBottomRight(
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
        // This is the diagonal of a one-ninth cell, about 141.42 for 300x300. It is the reach
        // right and below the corner and the rotate point's y.
        val diagonalUnit = sqrt(((unitW * unitW)+(unitH * unitH))).toFloat()

        // The corner is at (w/3, h/3), and the left and top reach only half a cell diagonal,
        // 70.71. For 300x300 the box runs from (29.29, 29.29) to (241.42, 241.42).
        val pointTopLeft = PointF((bitmap9.width / 3f), (bitmap9.height / 3f))
        val pointRight = PointF(
            pointTopLeft.x + diagonalUnit,
            pointTopLeft.y)

        val pointBottom = PointF(
            pointTopLeft.x,
            pointTopLeft.y + diagonalUnit)

        val pointLeft = PointF(
            (pointTopLeft.x - sqrt(((unitW * unitW)+(unitW * unitW)).toDouble()) / 2).toFloat(),
            pointTopLeft.y)

        val pointTop = PointF(
            pointTopLeft.x,
            (pointTopLeft.y - sqrt(((unitW * unitW)+(unitW * unitW)).toDouble()) / 2).toFloat()
        )

        val pointTopLeftRect = PointF(pointLeft.x, pointTop.y)
        val pointBottomRightRect = PointF(pointRight.x, pointBottom.y)
        val widthRect = pointBottomRightRect.x - pointTopLeftRect.x
        val heightRect = pointBottomRightRect.y - pointTopLeftRect.y

        // The width and height were taken before these clamps, so the clamps affect only the
        // offsets.
        if (pointRight.x > bitmap9.width) pointRight.x = bitmap9.width.toFloat()
        if (pointBottom.y > bitmap9.height) pointBottom.y = bitmap9.height.toFloat()
        if (pointLeft.x < 0f) pointLeft.x = 0f
        if (pointTop.y < 0f) pointTop.y = 0f

        val x = pointTopLeftRect.x.toInt()
        val y = pointTopLeftRect.y.toInt()
        // A left or top beyond the bitmap falls back to 0. createBitmap throws on a region outside
        // the source.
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

        // For 300x300 the crop is (29, 29, 212, 212) and both offsets are 100 - 29.29 = 70.71.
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
            Pair(
                (pointLeft.y - pointTop.y),
                (pointTop.x - pointLeft.x))
        )
    }
}
