/*
 * Follows the launcher intent through the splash screen to the home activity. On the first launch
 * it waits out the loading bar, steps through the 7 intro slides, then checks that each bottom tab
 * shows its own root layout. A second home built from the same intent shows the rate panel
 * instead, because the first launch stored its tutorial state. The other tests check that the
 * served home feed yields one row per entry in order. They also check that the loading view ends
 * when the home request fails (404) or is skipped (no network).
 */
package home

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.orhanobut.hawk.Hawk
import g3.localserver.LocalServer
import g3.videoeditor.R
import g3.videoeditor.activity.SplashActivity
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.module.permissionutils.utils.PermissionConstants
import g3.videov2.module.uihome.adapter.home.UIHomeAppAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files
import java.time.Duration

/** The launcher hands on to the home screen; the first launch shows the 7-slide intro, then the tabs. */
@RunWith(RobolectricTestRunner::class)
class HomeStartTest {
    /**
     * Advances the main looper clock by `ms`, running tasks posted within that window.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun launcherIntroRatePanelAndTabs() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*PermissionConstants.listPermissionsStorage)
        // Resolves the manifest's launcher intent; the `!!` fails if the package has no launcher
        // activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(DirectUiHomeActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        // Built from the exact intent the splash started, so home sees the same extras.
        val home = Robolectric.buildActivity(DirectUiHomeActivity::class.java, next).setup().visible().get()
        // first launch: 3 s loading bar, then the slides
        idle(3500)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.llViewSlide).visibility)
        val pager = home.findViewById<ViewPager2>(R.id.viewPagerIntro)
        assertEquals(7, pager.adapter!!.itemCount)
        // Each round waits 1.5 s, expects slide `page`, then taps Next. The seventh tap leaves the
        // intro.
        for (page in 0 until 7) {
            idle(1500)
            assertEquals(page, pager.currentItem)
            home.findViewById<View>(R.id.txtNextIntro).performClick()
        }
        idle(1500)
        assertEquals(View.GONE, home.findViewById<View>(R.id.rootViewTutorial).visibility)
        // After the first launch the stored list holds one entry; the second build below, reading
        // it, shows the rate panel.
        assertEquals(1, Hawk.get<ArrayList<Boolean>>("folderCacheTutorial").size)

        // the four tabs each show their own page
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.uiHomeMenuRootLayout).visibility)
        home.findViewById<View>(R.id.uiHomeLayoutMeBottomBar).performClick()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.uiHomeMeRootLayout).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.uiHomeMenuRootLayout).visibility)
        home.findViewById<View>(R.id.uiHomeLayoutDiscoverGifBottomBar).performClick()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.uiHomeDiscoverRootLayout).visibility)
        home.findViewById<View>(R.id.uiHomeLayoutGalleryBottomBar).performClick()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.uiHomeGalleryRootLayout).visibility)
        // The last tab tapped is recorded in `mTabSelect`.
        assertEquals("TAB_GALLERY", home.mTabSelect)

        // second launch: the rate panel instead of the slides
        val again = Robolectric.buildActivity(DirectUiHomeActivity::class.java, next).setup().visible().get()
        idle(500)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.llViewRateSplash).visibility)
        assertEquals(View.GONE, again.findViewById<View>(R.id.llViewSlide).visibility)
    }

    @Test
    fun homeFeedFromTheServer() {
        LocalServer.start()
        val home = Robolectric.buildActivity(DirectUiHomeActivity::class.java).setup().visible().get()
        val feed = home.findViewById<RecyclerView>(R.id.uiHomeRecyclerViewApp)
        val deadline = System.currentTimeMillis() + 10000
        // The adapter is set once the served feed arrives, so this loop waits up to 10 s of real
        // time, running queued tasks each round.
        while (feed.adapter == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // A further 100 ms of looper time before the loading view is checked.
        idle(100)
        assertEquals(View.GONE, home.findViewById<View>(R.id.uiHomeLayoutLoading).visibility)
        // the served home_gif.json, one row per entry in its order
        val adapter = feed.adapter!!
        // One row type per entry of the served file, in the file's order.
        assertEquals(listOf(UIHomeAppAdapter.VIEW_TYPE_BANNER, UIHomeAppAdapter.VIEW_TYPE_LIST, UIHomeAppAdapter.VIEW_TYPE_TOOL,
            UIHomeAppAdapter.VIEW_TYPE_VIP, UIHomeAppAdapter.VIEW_TYPE_ADS, UIHomeAppAdapter.VIEW_TYPE_RATE),
            (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        // Position 1 is the list row, titled "Effects" with two tiles.
        val list = feed.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Effects", list.findViewById<TextView>(R.id.txtTitleList).text.toString())
        assertEquals(2, list.findViewById<RecyclerView>(R.id.rvHomeItemList).adapter!!.itemCount)
    }

    @Test
    fun aFailedOrSkippedHomeRequestEndsTheLoading() {
        // Builds a fresh home and polls for up to 5 s while the loading view is visible. It
        // returns the final visibility, which is still `VISIBLE` if loading never ended.
        fun loadingAfterStart(): Int {
            val home = Robolectric.buildActivity(DirectUiHomeActivity::class.java).setup().visible().get()
            val loading = home.findViewById<View>(R.id.uiHomeLayoutLoading)
            val deadline = System.currentTimeMillis() + 5000
            while (loading.visibility == View.VISIBLE && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            return loading.visibility
        }
        // an empty folder served: the home data answers 404
        System.setProperty(LocalServer.KEY_ROOT, Files.createTempDirectory("empty").toString())
        try {
            LocalServer.start()
            assertEquals(View.GONE, loadingAfterStart())
        } finally {
            // Cleared in `finally` so later starts use the default root even when the assertion
            // fails.
            System.clearProperty(LocalServer.KEY_ROOT)
        }
        // no network: nothing is requested
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(View.GONE, loadingAfterStart())
    }
}
