/*
 * Prepares a smoke overlay for a photo transition. init copies its arguments into the inherited
 * fields, then decodes the smoke drawable and resizes it from the canvas width. The resized
 * bitmap, its height and a starting top are kept in fields for the frames that follow.
 */
package g3.version2.photos.transition.objectdata.effect

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.R

import lib.mylibutils.UtilLibKotlin

class WhiteSmoke : BaseObjectDataTransition() {

    var bitmapTmp: Bitmap? = null
    var heightBitmapSmoke: Float = 0F
    var top: Int = 0
    var matrix = Matrix()

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        this.itemPhoto = itemPhoto
        this.typeTransition = typeTransition
        this.bitmapFirst = bitmapFirst
        this.bitmapSecond = bitmapSecond
        this.canvasTransition = canvasTransition
        this.isBitmapDrawChange = isBitmapDrawChange

        bitmapTmp =
            BitmapFactory.decodeResource(itemPhoto.mainEditorActivity!!.resources, R.drawable.ic_white_smoke)
        // Smoke image is stretched 500px wider than the canvas, keeping its aspect ratio
        val width = (canvasTransition!!.width + 500).toFloat()
        // radio is the height that matches the new width at the drawable's aspect ratio. For
        // example, a 1080-wide canvas and a 400x200 drawable give a width of 1580, a ratio of 2.0
        // and a radio of 790. A failed decode throws here, because the width and height are read
        // with !!.
        val radio: Float = width / (bitmapTmp?.width!!.toFloat() / bitmapTmp?.height!!)
        bitmapTmp = UtilLibKotlin.getResizedBitmap(bitmapTmp, radio.toInt(), width.toInt())
        // The height is read back from the resized bitmap, so it matches whatever size
        // getResizedBitmap actually returned.
        heightBitmapSmoke = bitmapTmp?.height!!.toFloat()
        // top starts at the canvas height, which is the canvas's bottom edge.
        top = canvasTransition.height
    }


}
