/*
 * Crops a bottom-left swing region out of the photo's bitmap9 and caches the crop with its rotate
 * point and two draw offsets. init builds bitmap9, makes a fresh path and clears the cache before
 * checkBitmapCut runs, so every init rebuilds the cut. checkBitmapCut stores the result of
 * moveNone in pointCurrent and computes the cut only when that is non-null. The cut is built only
 * while pairBitmapCut is null, so changed inputs take effect only after another init.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto

import kotlin.math.sqrt

class ObjectDataTransformBitmap9SwingBottomLeft : BaseObjectTransformPhoto() {

    var bitmap9: Bitmap? = null
    /**
     * Holds the crop with its rotate point, then the (vertical, horizontal) draw offsets. It is
     * null until the cut is computed.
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
            // The pivot is two thirds across and one third down from pointCurrent, so (0,0) on a
            // 300x300 bitmap gives (200,100). Only its x reaches the result.
            if ((pointCurrent != null) && (pairBitmapCut == null)) {
                val pointRotate  = PointF(
                    pointCurrent!!.x + ((it.width / 3f) * 2f),
                    pointCurrent!!.y + ((it.height / 3f)))
                pairBitmapCut = getPairBitmapSwingBottomLeft(
                    bitmap = it,
                    pointRotate = pointRotate)
            }
        }
    }

    fun getPairBitmapSwingBottomLeft(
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

        // On a 300x300 bitmap, unitW = unitH = 100 and this is about 141.42. It is the reach below
        // and left of the corner, and it becomes the rotate point's y.
        val diagonalUnit = sqrt(((unitW * unitW)+(unitH * unitH))).toFloat()

        // The corner sits at (2w/3, h/3), and the right and top reach only 70.71 from it. For
        // 300x300 this gives a box from (58.58, 29.29) to (270.71, 241.42).
        val pointBottomRight = PointF(
            (bitmap9.width - bitmap9.width / 3f),
            (bitmap9.height / 3f))

        val pointRight = PointF(
            (pointBottomRight.x + sqrt(((unitW * unitW)+(unitW * unitW)).toDouble()) / 2).toFloat(),
            pointBottomRight.y)

        val pointBottom = PointF(
            pointBottomRight.x,
            pointBottomRight.y + diagonalUnit)

        val pointLeft = PointF(
            pointBottomRight.x - diagonalUnit,
            pointBottomRight.y)

        val pointTop = PointF(
            pointBottomRight.x,
            (pointBottomRight.y - sqrt(((unitW * unitW)+(unitW * unitW)).toDouble()) / 2).toFloat()
        )

        val pointTopLeft = PointF(pointLeft.x, pointTop.y)
        val pointBottomRightRect = PointF(pointRight.x, pointBottom.y)
        val widthRect = pointBottomRightRect.x - pointTopLeft.x
        val heightRect = pointBottomRightRect.y - pointTopLeft.y

        // The box size is already fixed, so these clamps change only the returned offsets.
        if (pointRight.x > bitmap9.width) pointRight.x = bitmap9.width.toFloat()
        if (pointBottom.y > bitmap9.height) pointBottom.y = bitmap9.height.toFloat()
        if (pointLeft.x < 0f) pointLeft.x = 0f
        if (pointTop.y < 0f) pointTop.y = 0f

        val x = pointTopLeft.x.toInt()
        val y = pointTopLeft.y.toInt()
        val finalX = if (x < 0 || x > bitmap9.width) 0 else x
        val finalY = if (y < 0 || y > bitmap9.height) 0 else y

        // createBitmap throws when the region leaves the source, so the size is cut back at the
        // bitmap edge. In the 300x300 case the crop stays (58, 29, 212, 212).
        val finalW = if ((finalX + widthRect.toInt()) > bitmap9.width) {
            bitmap9.width - finalX
        } else {
            widthRect.toInt()
        }
        val finalH = (if ((finalY.toFloat() + heightRect) > bitmap9.height) {
            bitmap9.height - finalY.toFloat()
        } else {
            heightRect
        }).toInt()

        val bitmap = Bitmap.createBitmap(
            bitmap9,
            finalX,
            finalY,
            finalW,
            finalH)

        // For 300x300 the offsets are 100 - 29.29 = 70.71 and 212 - 70.71 - 100 = 41.29.
        return Pair(
            Pair(
                bitmap,
                PointF(pointRotate.x, diagonalUnit)
            ),
            Pair(
                (pointLeft.y - pointTop.y) ,
                bitmap.width - (pointRight.x - pointTop.x) - unitW)
        )
    }
}
