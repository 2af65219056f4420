/*
 * Loads and sizes the white-smoke overlay. init stores the transition inputs on the base class and
 * decodes the smoke drawable. It then stretches the drawable to a square and records its height
 * along with a starting top equal to the canvas height.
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

class EffectWhiteSmoke : BaseObjectDataTransition() {

    var matrix = Matrix()
    var bitmapWhiteSmoke: Bitmap? = null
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
        // Throws at !! if the activity is null.
        bitmapWhiteSmoke = BitmapFactory.decodeResource(
            itemPhoto.mainEditorActivity!!.resources,
            R.drawable.ic_white_smoke
        )
        // Square of twice the canvas's larger side
        val bitS = if (canvasTransition!!.width > canvasTransition.height)
            canvasTransition.width
        else canvasTransition.height
        // A 1080x1920 canvas gives bitS 1920 and a 3840x3840 overlay. Both sides get the same
        // value, so the drawable's own aspect ratio is not kept.
        bitmapWhiteSmoke = UtilLibKotlin.getResizedBitmap(bitmapWhiteSmoke, bitS * 2, bitS * 2)
        // Read from the resized bitmap, so it is 3840 in the example above.
        heightBitmapSmoke = bitmapWhiteSmoke!!.height.toFloat()
        top = canvasTransition.height
    }

}
