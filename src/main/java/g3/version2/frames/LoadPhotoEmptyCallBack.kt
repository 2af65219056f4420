/*
 * A stateless bitmap callback that ignores the bitmap, null or not.
 */
package g3.version2.frames

import android.graphics.Bitmap

object LoadPhotoEmptyCallBack : (Bitmap?) -> Unit {
    override operator fun invoke(bitmapLoad: Bitmap?) {
    }
}
