/*
 * Holds scratch state for a clock-wipe slide transition. init allocates two ARGB_8888 offscreen
 * bitmaps sized to canvasTransition, each wrapped by its own canvas, plus a reusable Matrix and a
 * default Paint. clearCanvas erases both bitmaps so a frame starts from transparent pixels.
 */
package g3.version2.photos.transition.objectdata.slide

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.ease.Ease
import g3.videoeditor.ease.EasingInterpolator

/**
 * Hiệu ứng Clock wipe.
 */
class ObjectDataTransitionClockWipe : BaseObjectDataTransition() {
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null
    var bitmapTmp1: Bitmap? = null
    var canvasTmp1: Canvas? = null
    var matrixTmp: Matrix? = null
    var paintDefault: Paint? = null
    val easingInterpolator = EasingInterpolator(Ease.LINEAR)

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        // Khởi tạo các đối tượng cho hiệu ứng
        bitmapTmp = Bitmap.createBitmap(
            canvasTransition!!.width,
            canvasTransition.height, Bitmap.Config.ARGB_8888
        )
        // No second !! is needed here: after canvasTransition!! above, Kotlin smart-casts the
        // parameter to non-null.
        bitmapTmp1 = Bitmap.createBitmap(
            canvasTransition.width,
            canvasTransition.height, Bitmap.Config.ARGB_8888
        )
        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)
        matrixTmp = Matrix()
        paintDefault = Paint()
    }

    fun clearCanvas() {
        // PorterDuff CLEAR sets every pixel to zero alpha whatever color is passed, and the safe
        // calls skip any buffer that init has not yet created.
        canvasTmp1?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }
}
