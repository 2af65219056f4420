/*
 * A process-wide holder for one source bitmap and its editable copy.
 */
package g3.videoeditor.myObject

import android.graphics.Bitmap

object ManagerBitmap {
    var bitmapOrigin: Bitmap? = null
    set(value) {
        bitmapOriginForAdjust = value!!.copy(value.config, true)
        field = value
    }
    var bitmapOriginForAdjust : Bitmap? = null
}
