/*
 * Small view helpers: fades that show or hide a view over 200 ms, conversion from dp to pixels
 * using the context's density, fixed pixel sizing of a view, and the system display metrics.
 */
package g3.videoeditor.util

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import java.util.Locale

/** View helpers of the text panels: fades, sizes in pixels and the screen's metrics. */
class StickerAppUtils {
    fun fadeInView(view: View) {
        view.alpha = 0f
        view.visibility = View.VISIBLE
        // setListener(null) clears any listener left on the view's shared ViewPropertyAnimator by
        // an earlier animation.
        view.animate().alpha(1f).setDuration(200).setListener(null).start()
    }

    fun fadeOutView(view: View) {
        // The view turns GONE only after the fade ends, so it keeps its place in the layout while
        // it fades.
        view.animate().alpha(0f).setDuration(200).withEndAction { view.visibility = View.GONE }.start()
    }

    fun getDisplayMetrics(): DisplayMetrics = Resources.getSystem().displayMetrics

    fun dpToPx(dp: Float, context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    fun resizeViewByPixel(view: View, widthPx: Int, heightPx: Int) {
        view.layoutParams.width = widthPx
        view.layoutParams.height = heightPx
        view.requestLayout()
    }

    /** Whether the app shows Vietnamese. */
    fun isLocaleVn(): Boolean = Locale.getDefault().language == "vi"
}
