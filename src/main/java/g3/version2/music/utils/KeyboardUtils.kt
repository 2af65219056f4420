/*
 * Dismisses the soft keyboard. hideKeyboard uses whatever view has focus and returns when none
 * has. forceCloseKeyboard first clears the EditText's focus, then hides the keyboard through the
 * EditText's window token.
 */
package g3.version2.music.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Hides the soft keyboard.
 */
class KeyboardUtils {
    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun forceCloseKeyboard(editText: EditText) {
        editText.clearFocus()
        (editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(editText.windowToken, 0)
    }
}
