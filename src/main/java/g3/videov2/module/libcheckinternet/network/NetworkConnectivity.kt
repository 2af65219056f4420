package g3.videov2.module.libcheckinternet.network

import android.content.Context
import android.net.ConnectivityManager

/**
 * Tells whether the device has a connected network. The answer is given on a background
 * thread (callers switch to the UI thread themselves).
 */
class NetworkConnectivity(private val appExecutors: AppExecutors, private val context: Context) {

    fun checkInternetConnection(callback: (Boolean) -> Unit) {
        appExecutors.networkIO.execute {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            callback(cm?.activeNetworkInfo?.isConnected == true)
        }
    }
}
