package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import kotlin.math.abs
import kotlin.math.sqrt

class ObjectDataTransformBitmap9SwingBottom : BaseObjectTransformPhoto() {

    // tạo bitmap 9 cho item photo
    var bitmap9: Bitmap? = null

    // cắt bitmap cho animation
    var pairBitmapCut: Pair<Pair<Bitmap, PointF>, Pair<Float, Float>>? = null


    override fun init(itemPhoto: ItemPhoto) {
        this.bitmap9 = makeBitmap9(itemPhoto)
        this.path = Path()
        // pairBitmapCut is cleared first so that checkBitmapCut rebuilds the cut for the new
        // bitmap9.
        this.pairBitmapCut = null
        checkBitmapCut(itemPhoto)
    }

    // kiểm tra bitmap cho animation (đổi vị trí ở góc 9)
    private fun checkBitmapCut(item: ItemPhoto?) {
        // Without a canvas or bitmap9, pairBitmapCut stays null after init.
        if (item?.canvasDraw == null || bitmap9 == null) return

        pointCurrent = moveNone(bitmap9!!, item.canvasDraw!!)
        if (pointCurrent != null) {
            if (pairBitmapCut == null) {
                // width / 2 and height / 3 are integer divisions before they are added to the
                // float coordinates.
                val x = pointCurrent!!.x + bitmap9!!.width / 2
                val y = pointCurrent!!.y + bitmap9!!.height / 3
                pairBitmapCut = getPairBitmapSwingBottom(bitmap9!!, PointF(x, y))
            }
        }
    }

    // tạo bitmap 9 cho animation (đổi vị trí ở vò trí 8 (góc 9))
    fun getPairBitmapSwingBottom(bitmap: Bitmap, pointRotate: PointF): Pair<Pair<Bitmap, PointF>, Pair<Float, Float>> {
        // The first result is cached. Later calls ignore both arguments until init clears the
        // field.
        if (pairBitmapCut == null) pairBitmapCut = getBitmapCut(bitmap, pointRotate)
        return pairBitmapCut!!
    }

    // tạo bitmap 9 cho animation (đổi vị trí ở vò trí 8 (góc 9))
    private fun getBitmapCut(
        bitmap9: Bitmap,
        pointRotate: PointF
    ): Pair<Pair<Bitmap, PointF>, Pair<Float, Float>> {
        // chia 1 ô ở vị trí 9 thành 3 phần
        // và 3 phàn này đươc chia tiếp 3 phần (3*3=9)
        val dist = bitmap9.width / 3f
        val dist2 = bitmap9.height / 3f

        // tính toán các tọa độ cho việc cắt bitmap
        // bán kính
        val radius = sqrt(dist2 * dist2 + (dist / 2) * (dist / 2))
        val x1 = bitmap9.width / 2f
        val x2 = 2 * dist
        val y1 = bitmap9.height / 3f
        val y2 = 3f / 2f * dist2

        val pointA = PointF(x1 + x2, y1)
        val pointB = PointF(x1, y1 + y2)
        val pointC = PointF(x1 - x2, y1)
        val pointD = PointF(x1, y1 - dist2)

        // These clamps run before pointE is built, so they shape the crop. At 300x300, pointA.x
        // goes from 350 to 300 and pointC.x from -50 to 0.
        if (pointA.x > bitmap9.width) pointA.x = bitmap9.width.toFloat()
        if (pointB.y > bitmap9.height) pointB.y = bitmap9.height.toFloat()
        if (pointC.x < 0) pointC.x = 0f
        if (pointD.y < 0) pointD.y = 0f

        val pointE = PointF(pointC.x, pointD.y)
        val x2Temp = (pointA.x - pointE.x)
        var startX = pointE.x.toInt()
        var startY = pointE.y.toInt()
        val x2Int = x2Temp.toInt()
        if (startX < 0 || startX > bitmap9.width) startX = 0
        if (startY < 0 || startY > bitmap9.height) startY = 0
        val width = if (startX + x2Int > bitmap9.width) bitmap9.width - pointE.x.toInt()
        else x2Int
        // height / 3 is integer division. At 300x300, heightTemp is (100 + 111.8).toInt() = 211.
        val heightTemp = (bitmap9.height / 3 + radius).toInt()
        val height = if (startY + heightTemp > bitmap9.height) bitmap9.height - startY
        else heightTemp
        // Bitmap.createBitmap throws if the rectangle leaves the source or has a size of zero or
        // less.
        val bitmapResult = Bitmap.createBitmap(bitmap9, startX, startY, width, height)

        // At 300x300, pointE is (0, 0), so length is 100.
        val length = abs(pointA.y - pointE.y)
        // Both divisions are integer. At 300x300, x3 is (300 - 100) / 2 = 100.
        val x3 = ((bitmapResult.width - bitmap9.width/3)/2).toFloat()

        // tâm xoay (x) và bán kính
        val start01 = PointF(pointRotate.x, radius)
        // vị trí bắt đầu animation (y, x)
        val start02 = Pair(length, x3)
        val pairResult = Pair(bitmapResult, start01)
        // dữ liệu info để chạy animation
        return Pair(pairResult, start02)
    }
}
