package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import kotlin.math.sqrt

class ObjectDataTransformBitmap9SpinUpLeft : BaseObjectTransformPhoto() {

    // tạo bitmap 9 cho item photo
    var bitmap9: Bitmap? = null

    // cắt bitmap cho animation
    // chứa bitmap
    // chứa point để xoay (rotate)
    // chứa start animation y (1 ô 3 phần)
    // chứa start animation x (1 ô 3 phần)
    var pairBitmapCut: Pair<Pair<Bitmap, PointF>, Pair<Float, Float>>? = null


    override fun init(itemPhoto: ItemPhoto) {
        this.bitmap9 = makeBitmap9Type2(itemPhoto)
        this.path = Path()
        this.pairBitmapCut = null
        // pairBitmapCut is cleared first so that checkBitmapCut builds a new cut from the new
        // bitmap9 rather than keeping the old one.
        checkBitmapCut(itemPhoto)
    }

    // kiểm tra bitmap cho animation (đổi vị trí ở góc 9)
    private fun checkBitmapCut(item: ItemPhoto?) {
        // Without a canvas or bitmap9, pairBitmapCut stays null after init.
        if (item?.canvasDraw == null || bitmap9 == null) return

        this.pointCurrent = moveNone(bitmap9!!, item.canvasDraw!!)
        if (pointCurrent != null)
            if (pairBitmapCut == null) {
                // width / 3 is integer division before the * 2f. A width of 100 gives 66, not
                // 66.67.
                val x = pointCurrent!!.x + bitmap9!!.width / 3 * 2f
                val y = pointCurrent!!.y + bitmap9!!.height / 2f
                pairBitmapCut = getPairBitmapSpinUp2(this.bitmap9!!, PointF(x, y))
            }
    }

    // tạo bitmap 9 cho animation (đổi vị trí ở vò trí 5 (góc 9))
    fun getPairBitmapSpinUp2(bitmap: Bitmap, pointRotate: PointF): Pair<Pair<Bitmap, PointF>, Pair<Float, Float>> {
        // The first result is cached. Later calls ignore both arguments until init clears the
        // field.
        if (pairBitmapCut == null) pairBitmapCut = getBitmapCut(bitmap, pointRotate)
        return pairBitmapCut!!
    }

    // tạo bitmap 9 cho animation (đổi vị trí ở vò trí 5 (góc 9))
    private fun getBitmapCut(
        bitmap9: Bitmap,
        pointRotate: PointF
    ):
            Pair<Pair<Bitmap, PointF>, Pair<Float, Float>> {
        // chia 1 ô ở vị trí 9 thành 3 phần
        // và 3 phàn này đươc chia tiếp 3 phần (3*3=9)
        val dist = bitmap9.width / 3f
        val dist2 = bitmap9.height / 3f

        // tính toán các tọa độ cho việc cắt bitmap
        // bán kính
        val radius = sqrt(dist * dist + (dist2 / 2) * (dist2 / 2))
        val x2 = dist * 2f
        val y0105 = dist2 * 2.5f
        val pointA = PointF(dist * 3f, y0105)
        val pointB = PointF(x2, dist2 * 3f)

        // At 300x300, pointE is (88.2, 50) and pointF is (300, 300), so the crop is 211.8 by 250.
        val pointC = PointF(x2 - (radius), y0105)
        val pointD = PointF(x2, y0105 - dist2 * 2f)
        val pointE = PointF(pointC.x, pointD.y)
        val pointF = PointF(pointA.x, pointB.y)

        val x2Temp = (pointF.x - pointE.x)
        val y2Temp = (pointF.y - pointE.y)

        // These clamps run after x2Temp and y2Temp are taken, so they change only length and x3
        // below.
        if (pointA.x > bitmap9.width) pointA.x = bitmap9.width.toFloat()
        if (pointB.y > bitmap9.height) pointB.y = bitmap9.height.toFloat()
        if (pointC.x < 0) pointC.x = 0f
        if (pointD.y < 0) pointD.y = 0f

        var startX = pointE.x.toInt()
        var startY = pointE.y.toInt()
        val x2Int = x2Temp.toInt()
        if (startX < 0 || startX > bitmap9.width) startX = 0
        if (startY < 0 || startY > bitmap9.height) startY = 0
        // Bitmap.createBitmap throws if the rectangle leaves the source or has a size of zero or
        // less, so the crop is trimmed to end inside bitmap9.
        val width = if (startX + x2Int > bitmap9.width) bitmap9.width - startX
        else x2Int
        val height = (if (startY + y2Temp > bitmap9.height) bitmap9.height - startY.toFloat()
        else y2Temp).toInt()
        val bitmapResult = Bitmap.createBitmap(bitmap9, startX, startY, width, height)

        // At 300x300, length is 300 - 50 - 100 = 150 and x3 is 100 - (300 - 211) = 11.
        val length = pointB.y - pointD.y - dist2
        val x3 = dist - (pointA.x - bitmapResult.width)
        // tâm xoay (x) và bán kính
        val start01 = PointF(pointRotate.x, radius)
        // vị trí bắt đầu animation (y, x)
        val start02 = Pair(length, x3)
        val pairResult = Pair(bitmapResult, start01)
        // dữ liệu info để chạy animation
        return Pair(pairResult, start02)
    }
}
