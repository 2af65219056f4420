/*
 * Converts between dp and pixels using the system screen density.
 */
package g3.videov2.module.uihome.autoimageslider.customindicatorview.utils

import android.content.res.Resources

object DensityUtils {
    /**
     * At density 2.75, 10 dp gives 27.
     */
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    fun pxToDp(px: Float): Int = (px / Resources.getSystem().displayMetrics.density).toInt()
}
