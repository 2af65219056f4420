/*
 * Forwards debug and error lines to Android's Log under the caller's tag, unchanged.
 */
package lib.mylibutils

import android.util.Log

/** The app's log lines. */
object MyLog {
    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
