/*
 * Allocates a transparent ARGB_8888 bitmap of the transition canvas's size, with a Canvas over it,
 * as drawing space; init throws at the !! if the canvas is null.
 */
package g3.version2.photos.transition.objectdata.effect

import android.graphics.Bitmap
import android.graphics.Canvas

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class EffectGlare3 : BaseObjectDataTransition() {

    var canvasTmp: Canvas? = null
    var bitmapTmp: Bitmap? = null

    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        bitmapTmp = Bitmap.createBitmap(
            canvasTransition!!.width,
            canvasTransition.height,
            Bitmap.Config.ARGB_8888
        )
        canvasTmp = Canvas(bitmapTmp!!)
    }
}
