/*
 * Drives the home activity's Discover tab under Robolectric against the local server and checks
 * three things: the category titles, the bytes of a downloaded sticker, and that each title
 * selects its own pager page. Both tests start the same way. They store two `true` entries under
 * the tutorial key, grant storage permission and build the activity. They then wait for the ads
 * manager singleton, advance the main looper 11 s and wait for `manageDiscover`. `waitFor` polls
 * in real time because server replies and file writes finish off the main thread.
 */
package home

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.orhanobut.hawk.Hawk
import g3.localserver.LocalServer
import g3.moduleadsmanager.AppOpenManager
import g3.videoeditor.R
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.module.permissionutils.utils.PermissionConstants
import g3.videov2.module.uihome.utils.Constants
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The Discover tab lists the served GIF-sticker categories, downloads a picked sticker, then shows every page. */
@RunWith(RobolectricTestRunner::class)
class HomeDiscoverTest {
    /**
     * Polls `done` until it holds or `ms` of wall-clock time pass. Each round runs 100 ms of
     * paused-looper time, then sleeps 20 ms so background threads can progress. It returns quietly
     * on timeout, so the assertion that follows is what reports the failure.
     */
    private fun waitFor(ms: Long, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test
    fun discoverListsCategoriesAndDownloadsASticker() {
        // `base` is pasted directly in front of the served path to form the sticker URL; `sticker`
        // is the served file that the saved copy is compared with.
        val base = LocalServer.start()
        val sticker = File(LocalServer.root, "cdn.example/discover/cats/2.gif")

        // a later launch: the loading bar, then the storage permission, then Discover
        Hawk.put("folderCacheTutorial", arrayListOf(true, true))
        val app = RuntimeEnvironment.getApplication()
        // Without storage permission the launch stops at the permission step and never reaches
        // Discover.
        shadowOf(app).grantPermissions(*PermissionConstants.listPermissionsStorage)
        val home = Robolectric.buildActivity(DirectUiHomeActivity::class.java).setup().visible().get()
        // the loading bar ends once the ads set-up (after the ads-control request) is done
        waitFor(15000) { AppOpenManager.getInstance() != null }
        // Advances the looper clock 11 s in one step, running every task posted within that
        // window, so delayed launch steps fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        // `manageDiscover` stays null until the launch has finished; the `!!` calls below rely on
        // this wait.
        waitFor(5000) { home.manageDiscover != null }
        home.findViewById<View>(R.id.uiHomeLayoutDiscoverGifBottomBar).performClick()
        val titles = home.findViewById<RecyclerView>(R.id.recyclerViewTitleHomeSticker)
        waitFor(15000) { titles.adapter != null }
        // Two served categories and no saved sticker yet; after the save below the count becomes
        // 3.
        assertEquals(2, titles.adapter!!.itemCount)

        // pick sticker 2 of the first page and download it
        home.manageDiscover!!.onItemSticker(2, "${base}cdn.example/discover/cats/2.gif", true)
        // The counter shows how many stickers are picked, so one pick reads "1".
        assertEquals("1", home.findViewById<TextView>(R.id.mgTvSelectStickerSize).text.toString())
        home.findViewById<View>(R.id.mgLayoutStickerDownload).performClick()
        // The saved name joins category and index as `cats_2.gif`. Comparing lengths as well as
        // existence keeps the byte check from reading a partly written file.
        val saved = File(Constants.pathFolderStickerDiscover, "cats_2.gif")
        waitFor(15000) { saved.exists() && saved.length() == sticker.length() }
        assertArrayEquals(sticker.readBytes(), saved.readBytes())

        // "My Sticker" comes first, and each title still leads to its own page
        waitFor(5000) { titles.adapter!!.itemCount == 3 }
        val pager = home.findViewById<ViewPager2>(R.id.discoverGifViewPager)
        // For each position 0 to 2, tapping that title and running 500 ms of looper time must
        // leave the pager on the same index.
        for (page in 0 until 3) {
            titles.findViewHolderForAdapterPosition(page)!!.itemView.findViewById<View>(R.id.rootView).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            assertEquals(page, pager.currentItem)
        }
    }

    @Test
    fun aStickerThatFailsToDownloadStillEndsTheDownload() {
        // Same start sequence as the first test: a later launch with permission granted, then wait
        // for the ads set-up, the loading window and `manageDiscover`.
        val base = LocalServer.start()
        Hawk.put("folderCacheTutorial", arrayListOf(true, true))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionConstants.listPermissionsStorage)
        val home = Robolectric.buildActivity(DirectUiHomeActivity::class.java).setup().visible().get()
        waitFor(15000) { AppOpenManager.getInstance() != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        waitFor(5000) { home.manageDiscover != null }
        home.findViewById<View>(R.id.uiHomeLayoutDiscoverGifBottomBar).performClick()
        waitFor(15000) { home.findViewById<RecyclerView>(R.id.recyclerViewTitleHomeSticker).adapter != null }

        // one sticker is served, the other is missing (404): the download still ends and clears the picks
        home.manageDiscover!!.onItemSticker(2, "${base}cdn.example/discover/cats/2.gif", true)
        home.manageDiscover!!.onItemSticker(7, "${base}cdn.example/discover/cats/7.gif", true)
        // Two picks, so the counter reads "2" before the download.
        assertEquals("2", home.findViewById<TextView>(R.id.mgTvSelectStickerSize).text.toString())
        home.findViewById<View>(R.id.mgLayoutStickerDownload).performClick()
        val sizeText = home.findViewById<TextView>(R.id.mgTvSelectStickerSize)
        try {
            // `waitFor` does not fail on timeout, so the assertion that follows decides the
            // result.
            waitFor(15000) { sizeText.text.toString() == "0" }
            assertEquals("0", sizeText.text.toString())
            // The per-item progress view must be hidden once the download has ended, even though
            // one file failed.
            assertEquals(View.GONE, home.findViewById<View>(R.id.progressDownloadItem).visibility)
        } finally {
            // the saved sticker would add a "My Sticker" page to the other test's Discover
            File(Constants.pathFolderStickerDiscover, "cats_2.gif").delete()
        }
    }
}
