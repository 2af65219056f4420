/*
 * Loads and sizes the smoke overlay for the black-smoke transition. init stores the transition
 * inputs on the base class and decodes the smoke drawable. It then rescales the drawable to the
 * canvas width plus 500 pixels with the matching height, and records that height along with a
 * starting top equal to the canvas height.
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

class EffectBlackSmoke : BaseObjectDataTransition() {

    var matrix = Matrix()
    var bitmapTmp: Bitmap? = null
    var heightBitmapSmoke = 0f
    var top = 0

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
        // Throws at !! if the activity is null or the resource cannot be decoded.
        bitmapTmp = BitmapFactory.decodeResource(
            itemPhoto.mainEditorActivity!!.resources,
            R.drawable.ic_smoke_transition
        )
        // Height keeping the smoke's aspect ratio at a width of canvas width + 500
        val bitS = (canvasTransition!!.width.toFloat() + 500).toFloat() / (bitmapTmp!!.width.toFloat() / bitmapTmp!!.height.toFloat())
        // A 1080-wide canvas and a 2000x1000 drawable give a ratio of 2, so bitS is 1580 / 2 =
        // 790, the target height.
        bitmapTmp = UtilLibKotlin.getResizedBitmap(bitmapTmp, bitS.toInt(), (canvasTransition.width + 500))
        // Read back from the resized bitmap rather than from bitS, so it matches what the resize
        // produced.
        heightBitmapSmoke = bitmapTmp!!.height.toFloat()
        top = canvasTransition.height
    }

}
