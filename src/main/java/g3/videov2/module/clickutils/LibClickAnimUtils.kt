/*
 * Entry points that give a view press feedback and a click listener: it shrinks or fades while
 * held, and the press is ignored while another such view is held.
 */
package g3.videov2.module.clickutils

import android.view.View

/** Buttons with press feedback: they shrink (or fade) while held and click when released. */
class LibClickAnimUtils {
    companion object {
        @JvmStatic
        fun setOnCustomTouchViewScaleNotOther(view: View, listener: OnCustomClickListener) {
            PressTouch.attach(view, fade = false, exclusive = true) { v, e -> listener.onCustomClick(v, e) }
        }

        /**
         * Extension form of the same call; the JVM name keeps it apart from the static overload,
         * which has the same JVM signature.
         */
        @JvmStatic
        @JvmName("setOnCustomTouchViewScaleNotOtherOn")
        fun View.setOnCustomTouchViewScaleNotOther(listener: OnCustomClickListener) {
            setOnCustomTouchViewScaleNotOther(this, listener)
        }

        @JvmStatic
        fun setOnCustomTouchViewAlphaNotOther(view: View, listener: OnCustomClickListener) {
            PressTouch.attach(view, fade = true, exclusive = true) { v, e -> listener.onCustomClick(v, e) }
        }
    }
}
