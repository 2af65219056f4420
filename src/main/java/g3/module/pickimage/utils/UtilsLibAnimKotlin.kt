package g3.module.pickimage.utils

import android.view.View

import g3.module.pickimage.appinterface.OnCustomClickListener
import g3.videov2.module.clickutils.PressTouch

object UtilsLibAnimKotlin {
    /**
     * The press feedback of the app's other buttons: the view shrinks while held and the listener
     * gets the click on release.
     */
    fun setOnCustomTouchViewScaleNotOther(view: View, listener: OnCustomClickListener) {
        PressTouch.attach(view, fade = false, exclusive = true) { v, e -> listener.onCustomClick(v, e) }
    }
}
