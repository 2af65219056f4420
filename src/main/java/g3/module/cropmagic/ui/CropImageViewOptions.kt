package g3.module.cropmagic.ui

import android.util.Pair

/**
 * Settings handed to the crop view: the ratio (width, height) and whether it is enforced.
 */
class CropImageViewOptions {
    var aspectRatio: Pair<Int, Int> = Pair(1, 1)
    var fixAspectRatio: Boolean = false
    var showProgressBar: Boolean = false
}
