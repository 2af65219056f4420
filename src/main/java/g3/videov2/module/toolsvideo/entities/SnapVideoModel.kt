/*
 * Holds a single bitmap, null until one is set.
 */
package g3.videov2.module.toolsvideo.entities

import android.graphics.Bitmap

class SnapVideoModel {
    var bitmap: Bitmap? = null
}
