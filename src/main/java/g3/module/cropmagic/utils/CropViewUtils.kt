/*
 * Fades views in or out over 200 ms. Fade-out sets GONE only after the animation ends and then
 * calls back.
 */
package g3.module.cropmagic.utils

import android.view.View

class CropViewUtils {
    fun fadeInView(view: View) {
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(200).setListener(null).start()
    }

    /**
     * onEnd runs once the view is hidden.
     */
    fun fadeOutView(view: View, onEnd: () -> Unit) {
        view.animate().alpha(0f).setDuration(200).withEndAction {
            view.visibility = View.GONE
            onEnd()
        }.start()
    }
}
