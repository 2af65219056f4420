/*
 * Makes blurred copies of the two transition bitmaps once, during init, and keeps them in bmBlurF
 * and bmBlurS.
 */
package g3.version2.photos.transition.objectdata.basic

import android.graphics.Bitmap
import android.graphics.Canvas

import com.google.android.renderscript.Toolkit

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition

class BlurBasic : BaseObjectDataTransition() {
    var bmBlurF: Bitmap? = null
    var bmBlurS: Bitmap? = null
    override fun init(
        itemPhoto: ItemPhoto,
        typeTransition: String,
        bitmapFirst: Bitmap?,
        bitmapSecond: Bitmap?,
        canvasTransition: Canvas?,
        isBitmapDrawChange: Boolean
    ) {
        // Both inputs must be non-null or the !! throws; 25 is the blur radius, and the null
        // restriction blurs the whole bitmap.
        bmBlurF = Toolkit.blur(bitmapFirst!!, 25, null)
        bmBlurS = Toolkit.blur(bitmapSecond!!, 25, null)
    }
}
