package lib.managerstorage

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Reads text from the network off the main thread and hands it back on the main thread.
 */
object ManagerStorage {
    private const val TIMEOUT_MS = 15000
    private var executor: ExecutorService? = null

    @JvmStatic
    fun init() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(2) { r -> Thread(r, "ManagerStorage").apply { isDaemon = true } }
        }
    }

    /**
     * HTTP GET of [url]. A 2xx answer goes to OnSuccessListener with the body (UTF-8); any other
     * status, an I/O error or a bad URL goes to OnFailListener.
     */
    @JvmStatic
    fun getStringFromUrl(context: Context?, url: String, listener: OnGetStringFromUrlListener) {
        init()
        val main = Handler(Looper.getMainLooper())
        executor!!.execute {
            val body: String? = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                try {
                    if (connection.responseCode in 200..299) {
                        connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
                    } else {
                        null
                    }
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                null
            }
            main.post {
                if (body != null) listener.OnSuccessListener(body) else listener.OnFailListener()
            }
        }
    }
}
