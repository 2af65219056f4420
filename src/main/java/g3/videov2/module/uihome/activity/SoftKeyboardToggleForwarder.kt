package g3.videov2.module.uihome.activity

import g3.videov2.module.uihome.utils.Constants
import g3.videov2.module.uihome.utils.KeyboardView

/**
 * Mirrors keyboard visibility into the shared Constants.isVisibleKeyboard flag.
 */
internal class SoftKeyboardToggleForwarder : KeyboardView.SoftKeyboardToggleListener {
    override fun onToggleSoftKeyboard(isVisible: Boolean) {
        Constants.isVisibleKeyboard = isVisible
    }
}
