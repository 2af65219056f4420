package home

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import g3.localserver.LocalServer
import g3.moduleadsmanager.AppOpenManager
import g3.videoeditor.R
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.module.permissionutils.utils.PermissionConstants
import g3.videov2.module.uihome.utils.Constants
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** D1: the Discover tab lists the GIF-sticker categories from the server and downloads a picked sticker. */
@RunWith(RobolectricTestRunner::class)
class HomeDiscoverTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private var rootBefore: String? = null

    @After
    fun restoreRoot() {
        if (rootBefore == null) System.clearProperty(LocalServer.KEY_ROOT)
        else System.setProperty(LocalServer.KEY_ROOT, rootBefore!!)
    }

    private fun waitFor(ms: Long, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test
    fun discoverListsCategoriesAndDownloadsASticker() {
        // the server's folder: the catalogue and the sticker files it names
        val root = tmp.newFolder("server")
        rootBefore = System.getProperty(LocalServer.KEY_ROOT)
        System.setProperty(LocalServer.KEY_ROOT, root.absolutePath)
        val base = LocalServer.start()
        val sticker = HomeMedia.gif(File(root, "cdn.example/stickers/cats/2.gif"))
        HomeMedia.gif(File(root, "cdn.example/stickers/cats/1.gif"))
        val catalogue = File(root,
            "firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/API/g3.videoeditor/v1.0/library_sticker.json")
        catalogue.parentFile!!.mkdirs()
        catalogue.writeText("""{"start_url":"${base}cdn.example/","root_folder":"stickers/","list":[
            {"name":"Cats","name_vi":"Meo","folder":"cats","cover":"cover","index":0,"mode":"Gif","totalImage":2},
            {"name":"Dogs","name_vi":"Cho","folder":"dogs","cover":"cover","index":1,"mode":"Gif","totalImage":1},
            {"name":"Frames","name_vi":"Khung","folder":"frames","cover":"cover","index":2,"mode":"Image","totalImage":1}]}""")

        // a later launch: the loading bar, then the storage permission, then Discover
        Hawk.put("folderCacheTutorial", arrayListOf(true, true))
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*PermissionConstants.listPermissionsStorage)
        val home = Robolectric.buildActivity(DirectUiHomeActivity::class.java).setup().visible().get()
        // the loading bar ends once the ads set-up (after the ads-control request) is done
        waitFor(15000) { AppOpenManager.getInstance() != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        waitFor(5000) { home.manageDiscover != null }
        home.findViewById<View>(R.id.uiHomeLayoutDiscoverGifBottomBar).performClick()
        val titles = home.findViewById<RecyclerView>(R.id.recyclerViewTitleHomeSticker)
        waitFor(15000) { titles.adapter != null }
        // the "Image" page is left out
        assertEquals(2, titles.adapter!!.itemCount)

        // pick sticker 2 of the first page and download it
        home.manageDiscover!!.onItemSticker(2, "${base}cdn.example/stickers/cats/2.gif", true)
        assertEquals("1", home.findViewById<android.widget.TextView>(R.id.mgTvSelectStickerSize).text.toString())
        home.findViewById<View>(R.id.mgLayoutStickerDownload).performClick()
        val saved = File(Constants.pathFolderStickerDiscover, "cats_2.gif")
        waitFor(15000) { saved.exists() && saved.length() == sticker.length() }
        assertArrayEquals(sticker.readBytes(), saved.readBytes())
    }
}
