package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.PointF

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto
import kotlin.math.sqrt

class ObjectDataTransformBitmap9SpinUpRight : BaseObjectTransformPhoto() {

    // tạo bitmap 9 cho item photo
    var bitmap9: Bitmap? = null

    var pairBitmapCut: Pair<Pair<Bitmap, PointF>, Pair<Float, Float>>? = null

    override fun init(itemPhoto: ItemPhoto) {
        this.bitmap9 = makeBitmap9Type2(itemPhoto)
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
        if (pointCurrent != null)
            if (pairBitmapCut == null) {
                // width / 3 is integer division before the * 2f, so a width of 100 gives 66.
                val x = pointCurrent!!.x + bitmap9!!.width / 3 * 2f
                val y = pointCurrent!!.y + bitmap9!!.height / 2f
                pairBitmapCut = getPairBitmapSpinUp2(bitmap9!!, PointF(x, y))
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
        val x1 = dist*2.5f
        val y1 = dist2*2.5f
        val x2 = dist
        val y2 = dist2*3f

        val pointA = PointF(x1, y1)
        val pointB = PointF(x2, y2)
        // pointC lies radius to the left of x2. At 300x300 this is 100 - 111.8 = -11.8.
        val pointC = PointF(x2 - radius, y1)
        val pointD = PointF(x2, y1 - dist2*2f)
        val pointE = PointF(pointC.x, pointD.y)
        val pointF = PointF(pointA.x, pointB.y)

        val x2Temp = (pointF.x - pointE.x)
        val y2Temp = (pointF.y - pointE.y)

        // These clamps run after x2Temp and y2Temp are taken, so only length uses them.
        if (pointA.x > bitmap9.width) pointA.x = bitmap9.width.toFloat()
        if (pointB.y > bitmap9.height) pointB.y = bitmap9.height.toFloat()
        if (pointC.x < 0) pointC.x = 0f
        if (pointD.y < 0) pointD.y = 0f

        var startX = pointE.x.toInt()
        var startY = pointE.y.toInt()
        val x2Int = x2Temp.toInt()
        // At 300x300, pointE.x of -11.8 truncates to -11 and startX falls back to 0, while width
        // stays at x2Int, which is 261. The crop is (0, 50, 261, 250).
        if (startX < 0 || startX > bitmap9.width) startX = 0
        if (startY < 0 || startY > bitmap9.height) startY = 0
        val width = if (startX + x2Int > bitmap9.width) bitmap9.width - startX
        else x2Int
        val height = (if (startY + y2Temp > bitmap9.height) bitmap9.height - startY.toFloat()
        else y2Temp).toInt()
        val bitmapResult = Bitmap.createBitmap(bitmap9, startX, startY, width, height)

        // At 300x300, length is 300 - 50 - 100 = 150.
        val length = pointB.y - pointD.y - dist2
        // tâm xoay (x) và bán kính
        val start01 = PointF(pointRotate.x, radius)
        // vị trí bắt đầu animation (y, x)
        val start02 = Pair(length, dist)
        val pairResult = Pair(bitmapResult, start01)
        // dữ liệu info để chạy animation
        return Pair(pairResult, start02)
    }
}
