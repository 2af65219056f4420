/*
 * Cuts from the bitmap made by makeBitmap9 a rectangle around a circle of radius BC centred at
 * half the width and two thirds of the height, and caches it with a pivot and two offsets. init
 * rebuilds bitmap9, resets path and clears the cache, then checkBitmapCut places the bitmap with
 * moveNone and derives the pivot. getPairBitmapSpinUp1 computes the cut only while the cache is
 * null, so a new result needs a new init.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto

import kotlin.Pair
import kotlin.math.sqrt

class ObjectDataTransformBitmap9Wiper : BaseObjectTransformPhoto() {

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
            // Integer division is used here, so a 100x100 bitmap adds (50, 66) to pointCurrent.
            var centerImageW = PointF((pointCurrent!!.x + bitmap9!!.width / 2),
                    (pointCurrent!!.y + bitmap9!!.height / 3 * 2))

            pairBitmapCut = getPairBitmapSpinUp1(bitmap9!!, centerImageW)
        }
    }

    fun getPairBitmapSpinUp1(bitmap: Bitmap, pointRotate: PointF) : Pair<Pair<Bitmap, PointF>, Pair<Float, Float>>?{
        // Later calls return the cached pair and ignore their arguments.
        if (pairBitmapCut == null){
            pairBitmapCut = getBitmapWiper(bitmap, pointRotate)
        }
        return pairBitmapCut
    }
    private fun getBitmapWiper(bitmap: Bitmap, pointRotate: PointF) : Pair<Pair<Bitmap, PointF>, Pair<Float, Float>>{
        // For a 600x900 bitmap: OB = 100, OC = 300, BC ≈ 316.23, and the centre (OD, OE) is (300,
        // 600).
        val OB = bitmap.width/3f/2f
        val OC = bitmap.height/3f

        val BC = sqrt(OB*OB + OC*OC) // A radius
        val OD = bitmap.width / 2f
        val OE = bitmap.height - (bitmap.height / 3.0f)

        var pointA = PointF(OD+BC, OE)
        var pointB = PointF(OD, OB+OE)
        var pointC = PointF(OD-BC, OE)
        var pointD = PointF(OD, OE-BC)

        val beginX: Int
        val beginY: Int


        // In the example, A.x 616.23 is clamped to 600 and C.x -16.23 is clamped to 0.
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

        // E and G are built after clamping, so the crop starts at the clamped left and top points.
        // The example gives (0, 283) and a width of 600.
        val pointE: PointF = PointF(pointC.x, pointD.y)
        val pointG: PointF = PointF(pointA.x, pointB.y)

        val beginW = pointG.x - pointE.x

        beginX = pointE.x.toInt()
        beginY = pointE.y.toInt()

        var beginXResult = beginX
        var beginYResult = beginY

        // A start outside the bitmap falls back to 0.
        if (beginXResult < 0 || beginXResult > bitmap.width){
            beginXResult = 0
        }
        if (beginYResult < 0 || beginYResult > bitmap.height){
            beginYResult = 0
        }

        var endWResult = beginW.toInt()
        if (beginXResult + endWResult > bitmap.width){
            endWResult = bitmap.width - beginX
        }
        // The height is a sixth of the bitmap plus BC, 466 in the example, and it is cut back if
        // it would pass the bottom edge.
        var endHResult = (bitmap.height / 6 + BC).toInt()
        if (beginYResult + endHResult > bitmap.height){
            endHResult = bitmap.height - beginYResult
        }

        val bitmapResult = Bitmap.createBitmap(bitmap,
                beginXResult, beginYResult, endWResult, endHResult)

        // With integer division on the sizes, the example offsets are 316.23 - 300 = 16.23 and
        // (600 - 200) / 2 = 200.
        val heightBitmap = ((BC) - (bitmap.height/3))
        val widthBitmap = ((bitmapResult.width - (bitmap.width/3))/2).toFloat()

        // Only the x of pointRotate is kept; the y slot carries BC.
        val pair = Pair(bitmapResult, PointF(pointRotate.x, BC) )

        return Pair( pair, Pair(heightBitmap, widthBitmap))

    }
}
