package g3.videov2.module.uihome.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Watches the activity's content for the soft keyboard: when the visible part of the window
 * shrinks by more than 15% of the screen the keyboard counts as shown. The listener hears each
 * change once.
 */
class KeyboardView(activity: Activity, private val listener: SoftKeyboardToggleListener) :
    ViewTreeObserver.OnGlobalLayoutListener {
    private val rootView: View = activity.findViewById(android.R.id.content)
    private var isVisible: Boolean? = null

    init {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val rect = Rect()
        rootView.getWindowVisibleDisplayFrame(rect)
        val screenHeight = rootView.rootView.height
        val keypadHeight = screenHeight - rect.bottom
        val visible = screenHeight > 0 && keypadHeight > screenHeight * 0.15
        if (isVisible != visible) {
            isVisible = visible
            listener.onToggleSoftKeyboard(visible)
        }
    }

    fun removeListener() {
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    interface SoftKeyboardToggleListener {
        fun onToggleSoftKeyboard(isVisible: Boolean)
    }
}
