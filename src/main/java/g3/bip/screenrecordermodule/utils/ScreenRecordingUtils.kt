/*
 * Static helpers that read a stored value from Hawk with a fallback, and derive a frame height
 * from a width and the display's aspect ratio.
 */
package g3.bip.screenrecordermodule.utils

import android.util.DisplayMetrics
import com.orhanobut.hawk.Hawk

class ScreenRecordingUtils {

    companion object {

        @JvmStatic
        fun <T> getValue(key: String, value: T): T {
            return Hawk.get(key, value)
        }

        @JvmStatic
        fun getAspectRatio(metrics: DisplayMetrics): Float {
            val width = metrics.widthPixels.toFloat()
            val height = metrics.heightPixels.toFloat()
            return if (width > height) {
                width / height
            } else {
                height / width
            }
        }

        // Rounds the height down to a multiple of 16, unless it is smaller than 16.
        @JvmStatic
        fun calculateClosestHeight(width: Int, aspectRatio: Float): Int {
            // toInt truncates. For example, 720 * 2.1667 gives 1560, and 1560 / 16 = 97 in integer
            // division, so the result is 97 * 16 = 1552.
            val originalHeight = (width * aspectRatio).toInt()
            val multiple = originalHeight / 16
            if (multiple != 0) {
                return multiple * 16
            }
            return originalHeight
        }

    }

}
