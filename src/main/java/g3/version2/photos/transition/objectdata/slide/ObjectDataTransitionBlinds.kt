/*
 * Prepares state for a blinds slide transition: init copies every argument into the inherited
 * fields, then allocates an ARGB_8888 offscreen bitmap, with a canvas drawing into it, matching
 * canvasTransition's size.
 */
package g3.version2.photos.transition.objectdata.slide

import android.graphics.Bitmap
import android.graphics.Canvas

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

/**
 * Hiệu ứng mành rèm
 */
class ObjectDataTransitionBlinds : BaseObjectDataTransition() {
    var bitmapTmp: Bitmap? = null
    var canvasTmp: Canvas? = null

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        // Chuẩn bị các dữ liệu cần thiết
        this.itemPhoto = itemPhoto
        this.typeTransition = typeTransition
        this.bitmapFirst = bitmapFirst
        this.bitmapSecond = bitmapSecond
        this.canvasTransition = canvasTransition
        this.isBitmapDrawChange = isBitmapDrawChange

        // Khởi tạo các đối tượng cho hiệu ứng
        bitmapTmp = Bitmap.createBitmap(
            canvasTransition!!.width,
            canvasTransition.height, Bitmap.Config.ARGB_8888
        )
        // canvasTransition must be non-null; the !! above throws NullPointerException before any
        // buffer is created, after the inherited fields are already assigned.
        canvasTmp = Canvas(bitmapTmp!!)
    }
}
