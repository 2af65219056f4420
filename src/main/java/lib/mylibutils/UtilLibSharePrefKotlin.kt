package lib.mylibutils

import android.content.Context
import android.content.SharedPreferences

/** The app's shared preferences, opened once by init. */
object UtilLibSharePrefKotlin {
    private var preferences: SharedPreferences? = null

    @JvmStatic
    fun init(context: Context) {
        preferences = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    }
}
