/*
 * Crops from the bitmap made by makeBitmap9 a region that reaches BC left and up, and BD right and
 * down, from a centre at two thirds of the width and height. It caches that region with a pivot
 * and two offsets. init rebuilds bitmap9, resets path and clears the cache before checkBitmapCut
 * places the bitmap via moveNone and derives the pivot. getPairBitmapSwingTopLeft computes the cut
 * only while the cache is null.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto

import kotlin.Pair
import kotlin.math.sqrt

class ObjectDataTransformBitmap9SwingTopLeft : BaseObjectTransformPhoto() {

    var bitmap9: Bitmap? = null
    var pairBitmapCut: Pair<Pair<Bitmap, PointF>, Pair<Float, Float>>?= null

    override fun init(itemPhoto: ItemPhoto) {
        bitmap9 = makeBitmap9(itemPhoto)
        path = Path()
        pairBitmapCut = null
        checkBitmapCut(itemPhoto)

    }

    private fun checkBitmapCut(selectedPhoto: ItemPhoto?) {
        if (selectedPhoto == null) return
        if (selectedPhoto.canvasDraw == null) return
        if (bitmap9 == null) return
        pointCurrent = moveNone(bitmap9!!, selectedPhoto.canvasDraw!!)
        if (pointCurrent == null) return
        if (pairBitmapCut == null){
            var centerImageW = PointF((pointCurrent!!.x +  (bitmap9!!.width / 3f * 2f)),
                    (pointCurrent!!.y + (bitmap9!!.height / 3f * 2f)))

            pairBitmapCut = getPairBitmapSwingTopLeft(bitmap9!!, centerImageW)
        }
    }

    fun getPairBitmapSwingTopLeft(bitmap: Bitmap, pointRotate: PointF) : Pair<Pair<Bitmap, PointF>, Pair<Float, Float>>?{
        // Once the cache is set, it is returned whatever the arguments, until init clears it.
        if (pairBitmapCut == null){
            pairBitmapCut = getBitmapCut(bitmap, pointRotate)
        }
        return pairBitmapCut
    }
    private fun getBitmapCut(bitmap: Bitmap, pointRotate: PointF) : Pair<Pair<Bitmap, PointF>, Pair<Float, Float>>{
        // For a 600x900 bitmap: OB = 200, OC = 300, BC ≈ 360.56, centre (OD, OE) = (400, 600), and
        // BD = OB*OC/BC ≈ 166.41.
        val OB = bitmap.width/3f
        val OC = bitmap.height/3f

        val BC = sqrt(OB*OB + OC*OC) // A radius

        val OD = bitmap.width - (bitmap.width / 3.0f)
        val OE = bitmap.height - (bitmap.height / 3.0f)

        val BD = (OC*OB/ sqrt((OB*OB + OC*OC).toDouble()))

        var pointB = PointF(OD, (BD + OE).toFloat())
        var pointA = PointF((BD + OD).toFloat(), OE)
        var pointC = PointF(OD - BC, OE)
        var pointD = PointF(OD, OE - BC)

        val beginX: Int
        val beginY: Int

        // E and G copy the corner values before the clamping below, so the crop starts from
        // unclamped values. The example gives E (39.44, 239.44) and G (566.41, 766.41), a 526.97
        // square.
        val pointE: PointF = PointF(pointC.x, pointD.y)
        val pointG: PointF = PointF(pointA.x, pointB.y)

        val beginW = pointG.x - pointE.x
        val beginH = pointG.y - pointE.y


        if ( pointA.x > bitmap.width){
            pointA.x = bitmap.width.toFloat()
        }
        if ( pointB.y > bitmap.height){
            pointB.y = bitmap.height.toFloat()
        }
        if ( pointC.x < 0){
            pointC.x = 0.0f
        }
        if ( pointD.y < 0){
            pointD.y = 0.0f
        }

        beginX = pointE.x.toInt()
        beginY = pointE.y.toInt()


        var beginXResult = beginX
        var beginYResult = beginY

        // A start outside the bitmap falls back to 0, and the sizes are cut back so that x + width
        // and y + height stay within the bitmap, as createBitmap requires. The example crops
        // 526x526 at (39, 239).
        if (beginXResult < 0 || beginXResult > bitmap.width){
            beginXResult = 0
        }
        if (beginYResult < 0 || beginYResult > bitmap.height){
            beginYResult = 0
        }

        var endWResult = beginW.toInt()
        if (beginXResult + endWResult > bitmap.width){
            endWResult = bitmap.width - beginXResult
        }
        var endHResult = beginH
                if (beginYResult+ endHResult > bitmap.height){
            endHResult = (bitmap.height - beginYResult).toFloat()
        }

        val bitmapResult = Bitmap.createBitmap(bitmap,
                beginXResult, beginYResult, endWResult, endHResult.toInt())

        // These offsets use the clamped A and B. The example gives 300 - (766.41 - 526) ≈ 59.59
        // and 200 - (566.41 - 526) ≈ 159.59.
        val heightBitmap = (OC - (pointB.y - bitmapResult.height))
        val widthBitmap = (OB - (pointA.x - bitmapResult.width))


        // Only pointRotate.x is kept; the y slot carries BC.
        val pair = Pair(bitmapResult, PointF(pointRotate.x, BC)  )

        return Pair( pair, Pair(heightBitmap, widthBitmap))

    }

}
