package g3.version2.photos.transition.objectdata.effect

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuff.Mode.CLEAR
import android.graphics.PorterDuffXfermode

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

/**
 * Keeps a frame-sized scratch canvas and a strip three frames wide that holds both photos and the
 * mirrored blend between them.
 */
class HorizontalSlice : BaseObjectDataTransition() {

    var bitmapTmp: Bitmap? = null
    var bitmapTmp1: Bitmap? = null

    var canvasTmp: Canvas? = null
    var canvasTmp1: Canvas? = null

    /***
     * Khởi tạo đối tượng dùng chung trong transition này
     *
     * @param itemPhoto : ảnh đang xét
     * @param typeTransition: loại transition đang xét
     * @param bitmapFirst: ảnh đầu tiên
     * @param bitmapSecond: ảnh thứ 2
     * @param canvasTransition: canvas để vẽ ảnh kết quả
     * @param isBitmapDrawChange: có phải ảnh biến đổi đang được vẽ trên đó hay không?
     *
     */
    override fun init(itemPhoto: ItemPhoto,typeTransition:String,bitmapFirst: Bitmap?, bitmapSecond: Bitmap?, canvasTransition: Canvas?, isBitmapDrawChange: Boolean) {
        bitmapTmp = Bitmap.createBitmap(canvasTransition!!.width,canvasTransition.height,Bitmap.Config.ARGB_8888)
        // Three frame widths: e.g. width 1080 gives a 3240-wide strip, with the first photo at 0,
        // the mirrored pair at 1080 and the second photo at 2160.
        bitmapTmp1 = Bitmap.createBitmap(canvasTransition.width * 3 ,canvasTransition.height,Bitmap.Config.ARGB_8888)

        canvasTmp = Canvas(bitmapTmp!!)
        canvasTmp1 = Canvas(bitmapTmp1!!)

        val matrix = Matrix()
        matrix.preScale(-1f,1f)

        val paint = Paint()
        paint.alpha = 180
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.LIGHTEN)

        // Mirrors horizontally. Both photos must be at least the canvas size, or createBitmap
        // throws.
        val bitmapReverseHorizontalFirst = Bitmap.createBitmap(bitmapFirst!!,0, 0, canvasTransition.width, canvasTransition.height, matrix, false)
        val bitmapReverseHorizontalSecond = Bitmap.createBitmap(bitmapSecond!!,0, 0, canvasTransition.width, canvasTransition.height, matrix, false)

        canvasTmp1!!.drawBitmap(bitmapFirst, 0f, 0f, null)
        // Both mirrored images go into the middle slot, and LIGHTEN keeps the brighter pixel of
        // each.
        canvasTmp1!!.drawBitmap(bitmapReverseHorizontalFirst, canvasTransition.width.toFloat(), 0f, paint)
        canvasTmp1!!.drawBitmap(bitmapReverseHorizontalSecond, canvasTransition.width.toFloat(), 0f, paint)
        canvasTmp1!!.drawBitmap(bitmapSecond, canvasTransition.width.toFloat() * 2, 0f, null)
    }

    fun clearCanvas(){
        // Clears only the scratch canvas. The strip built in init stays in place.
        canvasTmp?.drawColor(Color.TRANSPARENT,CLEAR)
    }
}
