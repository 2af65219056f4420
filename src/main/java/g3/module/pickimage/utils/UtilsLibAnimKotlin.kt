package g3.module.pickimage.utils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

import g3.module.pickimage.appinterface.OnCustomClickListener

object UtilsLibAnimKotlin {
    /**
     * Shrinks the view while pressed; a release inside the view restores it and calls the
     * listener, a release outside or a cancel only restores it.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setOnCustomTouchViewScaleNotOther(view: View, listener: OnCustomClickListener) {
        view.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    v.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).start()
                }
                MotionEvent.ACTION_UP -> {
                    v.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
                    if (event.x >= 0 && event.y >= 0 && event.x <= v.width && event.y <= v.height) {
                        listener.onCustomClick(v, event)
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    v.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
                }
            }
            true
        }
    }
}
