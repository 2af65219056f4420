/*
 * Starts the local server on a temporary root, writes a font catalogue there, and asks
 * FontDataFactory to fetch it with a success and an error callback. The test then pumps the main
 * looper until one callback fires or 15 seconds pass. Finally it checks the parsed pack names and
 * counts.
 */
package creative

import android.os.Looper
import g3.localserver.LocalServer
import g3.version2.text.font.FontDataFactory
import g3.version2.text.font.FontResponseModel
import io.reactivex.disposables.CompositeDisposable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Online fonts: the font panel's list is read from the app's server through StickerAndTextDataClient. */
@RunWith(RobolectricTestRunner::class)
class OnlineFontListTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private var rootBefore: String? = null

    @After
    fun restoreRoot() {
        if (rootBefore == null) System.clearProperty(LocalServer.KEY_ROOT)
        else System.setProperty(LocalServer.KEY_ROOT, rootBefore!!)
    }

    @Test
    fun fontListComesFromTheServer() {
        val root = tmp.newFolder("server")
        // Read before the root is replaced, so restoreRoot can put the earlier value back or clear
        // it when there was none.
        rootBefore = System.getProperty(LocalServer.KEY_ROOT)
        System.setProperty(LocalServer.KEY_ROOT, root.absolutePath)
        val base = LocalServer.start()
        // The catalogue sits under the root at the path the request below names after the base
        // URL.
        File(root, "storage.example/fonts/font.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"start_link":"${base}cdn.example/Fonts/","fontPacks":[
               {"md5Code":"a1","nameZip":"Serif","stt":1,"totalFonts":4,"nameThumgFont":"serif.png"},
               {"md5Code":"b2","nameZip":"Hand","stt":2,"totalFonts":2,"nameThumgFont":"hand.png"}]}"""
        )
        var result: FontResponseModel? = null
        var error: Throwable? = null
        FontDataFactory().getDataFont(CompositeDisposable(), "${base}storage.example/fonts/", "font.json",
            { result = it }, { error = it })
        val deadline = System.currentTimeMillis() + 15000
        while (result == null && error == null && System.currentTimeMillis() < deadline) {
            // Robolectric runs the main looper only when idled, so each pass advances it 50 ms and
            // sleeps so background work can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertEquals(null, error)
        // The names keep the catalogue's order.
        assertEquals(listOf("Serif", "Hand"), result!!.arrayFont.map { it.nameZip })
        assertEquals(4, result!!.arrayFont[0].totalFonts)
    }
}
