package g3.videoeditor

import android.app.Application
import java.net.ServerSocket

/**
 * App-wide settings: the one server address every online call starts from, and the editor's
 * fixed background swatches.
 */
object AppConst {
    /** System property holding the base URL of the app's server, e.g. "http://127.0.0.1:8123/". */
    const val KEY_SERVER = "videoeditor.server"

    /**
     * Base URL (ending in "/") that stands for every host the app talks to: a URL
     * "https://HOST/PATH" of the app is read as SERVER + "HOST/PATH". It comes from the system
     * property KEY_SERVER; when that is unset, a free port on 127.0.0.1 is taken once and written
     * into the property, so the server on this machine and every caller agree on it.
     */
    val SERVER: String
        get() = synchronized(this) {
            System.getProperty(KEY_SERVER) ?: ("http://127.0.0.1:" + ServerSocket(0).use { it.localPort } + "/")
                .also { System.setProperty(KEY_SERVER, it) }
        }

    /** The ads-control JSON read at start (AdsManager.setAdsControl). */
    val linkApiControlAds: String
        get() = SERVER + "api.example/ads/control_ads_v23.json"

    /** Background colours offered by the editor, as "#RRGGBB". */
    val COLLAGE_COLOR_BKG = arrayOf(
        "#FFFFFF", "#000000", "#9E9E9E", "#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5",
        "#2196F3", "#03A9F4", "#00BCD4", "#009688", "#4CAF50", "#8BC34A", "#CDDC39", "#FFEB3B",
        "#FFC107", "#FF9800", "#FF5722", "#795548", "#607D8B"
    )

    var packageName = ""
        private set

    fun init(context: Application) {
        packageName = context.packageName
    }
}
