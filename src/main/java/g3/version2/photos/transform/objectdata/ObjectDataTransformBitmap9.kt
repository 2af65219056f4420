/*
 * Prepares per-photo transform data: init stores the bitmap built by makeBitmap9 for the given
 * item and resets the path.
 */
package g3.version2.photos.transform.objectdata

import android.graphics.Bitmap
import android.graphics.Path

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transform.BaseObjectTransformPhoto

class ObjectDataTransformBitmap9 : BaseObjectTransformPhoto() {

    // tạo bitmap 9 cho item photo
    var bitmap9: Bitmap? = null

    override fun init(itemPhoto: ItemPhoto) {
        this.bitmap9 = makeBitmap9(itemPhoto)
        // A new empty Path on each init drops any shape left from a previous item.
        path = Path()
    }

}
