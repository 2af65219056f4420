package lib.mylibutils

import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import java.util.Locale

/** Network state, device country and bitmap resize helpers. */
object UtilLibKotlin {

    @JvmStatic
    fun isConnectedToNetwork(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return cm.activeNetworkInfo?.isConnected == true
    }

    /**
     * Upper-case ISO country of the device: the SIM's, else the mobile network's, else the
     * locale's.
     */
    @JvmStatic
    fun getCountryCode(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val code = listOf(tm?.simCountryIso, tm?.networkCountryIso, Locale.getDefault().country)
            .firstOrNull { !it.isNullOrEmpty() } ?: ""
        return code.uppercase(Locale.ROOT)
    }

    @JvmStatic
    fun getResizedBitmap(bitmap: Bitmap?, newHeight: Int, newWidth: Int): Bitmap? {
        if (bitmap == null) return null
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
    }
}
