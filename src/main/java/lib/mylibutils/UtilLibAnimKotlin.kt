package lib.mylibutils

import android.view.View
import g3.videov2.module.clickutils.PressTouch

/** Buttons with press feedback: they shrink (or fade) while held and click when released. */
class UtilLibAnimKotlin {
    companion object {
        @JvmStatic
        fun setOnCustomTouchViewScaleNotOther(view: View, onCustomClickListener: OnCustomClickListener) {
            PressTouch.attach(view, fade = false, exclusive = true) { v, e -> onCustomClickListener.OnCustomClick(v, e) }
        }

        @JvmStatic
        @JvmName("setOnCustomTouchViewScaleNotOtherOn")
        fun View.setOnCustomTouchViewScaleNotOther(listener: OnCustomClickListener) {
            setOnCustomTouchViewScaleNotOther(this, listener)
        }

        @JvmStatic
        fun setOnCustomTouchViewAlphaNotOther(view: View, listener: OnCustomClickListener) {
            PressTouch.attach(view, fade = true, exclusive = true) { v, e -> listener.OnCustomClick(v, e) }
        }

        /** Like setOnCustomTouchViewScaleNotOther, but a press works while another view is held. */
        @JvmStatic
        fun setOnCustomTouchViewScale(view: View, listener: OnCustomClickListener) {
            PressTouch.attach(view, fade = false, exclusive = false) { v, e -> listener.OnCustomClick(v, e) }
        }
    }
}
