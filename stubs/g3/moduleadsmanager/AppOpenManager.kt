/* Stand-in for the ads manager module's AppOpenManager: no app-open ad ever loads; showing one hands on at once. */
package g3.moduleadsmanager

import android.app.Application

class AppOpenManager(val application: Application, val isShowAds: Boolean) {
    var typeEcpmOpenAds: Int = 0

    init {
        instance = this
    }

    fun isAdAvailable(): Boolean = false

    fun showAdIfAvailable(onDismiss: () -> Unit) {
        onDismiss()
    }

    companion object {
        private var instance: AppOpenManager? = null

        @JvmStatic
        fun getInstance(): AppOpenManager? = instance
    }
}
