package music

import android.os.Looper
import g3.localserver.LocalServer
import org.robolectric.Shadows.shadowOf

/** Serves the catalogues under stubs/g3/localserver/server (their https:// links lead back to it). */
fun startCatalogueServer() {
    LocalServer.start()
}

/** Runs the main looper until the condition holds or 20 s pass. */
fun idleUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20000
    while (!condition() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** The duration in seconds that ffprobe reads from a media file. */
fun probeDuration(path: String): Double {
    val p = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path)
        .redirectErrorStream(true).start()
    return p.inputStream.bufferedReader().readText().trim().toDouble().also { p.waitFor() }
}
