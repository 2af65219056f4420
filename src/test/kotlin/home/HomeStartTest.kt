package home

import android.os.Looper
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.orhanobut.hawk.Hawk
import g3.videoeditor.R
import g3.videoeditor.activity.SplashActivity
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.module.permissionutils.utils.PermissionConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A1/A2: the launcher hands on to the home screen; the first launch shows the 7-slide intro, then the tabs. */
@RunWith(RobolectricTestRunner::class)
class HomeStartTest {
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun launcherIntroRatePanelAndTabs() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*PermissionConstants.listPermissionsStorage)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(DirectUiHomeActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val home = Robolectric.buildActivity(DirectUiHomeActivity::class.java, next).setup().visible().get()
        // first launch: 3 s loading bar, then the slides
        idle(3500)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.llViewSlide).visibility)
        val pager = home.findViewById<ViewPager2>(R.id.viewPagerIntro)
        assertEquals(7, pager.adapter!!.itemCount)
        for (page in 0 until 7) {
            idle(1500)
            assertEquals(page, pager.currentItem)
            home.findViewById<View>(R.id.txtNextIntro).performClick()
        }
        idle(1500)
        assertEquals(View.GONE, home.findViewById<View>(R.id.rootViewTutorial).visibility)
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
        assertEquals("TAB_GALLERY", home.mTabSelect)

        // second launch: the rate panel instead of the slides
        val again = Robolectric.buildActivity(DirectUiHomeActivity::class.java, next).setup().visible().get()
        idle(500)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.llViewRateSplash).visibility)
        assertEquals(View.GONE, again.findViewById<View>(R.id.llViewSlide).visibility)
    }
}
