package g3.version2.photos.transition.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas

import g3.version2.photos.ItemPhoto

abstract class BaseObjectDataTransition {
    var bitmapFirst: Bitmap? = null
    var bitmapSecond: Bitmap? = null
    var canvasTransition: Canvas? = null
    var isBitmapDrawChange = false
    var typeTransition: String? = null
    var itemPhoto: ItemPhoto? = null
    /**
     * The bitmaps and the canvas are nullable, so an implementation may be handed null ones.
     */
    abstract fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    )
}
