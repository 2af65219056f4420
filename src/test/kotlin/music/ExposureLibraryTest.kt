/*
 * Drives LibraryExposureActivity under Robolectric against the local catalogue server and checks
 * what its category pager, title list and image page show. Each test starts the server and builds
 * the activity through setup and visible. It then pumps the main looper with idleUntil until
 * background requests have filled an adapter, and only then asserts. One test points
 * LocalServer.KEY_ROOT at an empty folder, so restoreRoot runs after every test to put the
 * property back and keep later tests on the real catalogue.
 */
package music

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.orhanobut.hawk.Hawk
import g3.localserver.LocalServer
import g3.videoeditor.R
import g3.videoeditor.activity.LibraryExposureActivity
import g3.videoeditor.database.APIFactory
import mylibsutil.util.UtilLib
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The exposure library shows the catalogue's categories and, per category, its images. */
@RunWith(RobolectricTestRunner::class)
class ExposureLibraryTest {
    @get:Rule
    val tmp = TemporaryFolder()
    /**
     * Read once when the test instance is made, before any test changes the property; null means
     * it was unset.
     */
    private val rootBefore: String? = System.getProperty(LocalServer.KEY_ROOT)

    @After
    fun restoreRoot() {
        // System.setProperty rejects a null value, so an originally unset root is restored by
        // clearing it instead.
        if (rootBefore == null) System.clearProperty(LocalServer.KEY_ROOT)
        else System.setProperty(LocalServer.KEY_ROOT, rootBefore)
    }

    @Test
    fun categoriesAndImagesFromTheCatalogue() {
        startCatalogueServer()
        val activity = Robolectric.buildActivity(LibraryExposureActivity::class.java).setup().visible().get()
        val pager = activity.findViewById<ViewPager2>(R.id.viewPagerExposure)
        // Waits for at least one category to arrive; the next line then requires exactly one.
        idleUntil { (pager.adapter?.itemCount ?: 0) > 0 }
        assertEquals(1, pager.adapter!!.itemCount)
        val titles = activity.findViewById<RecyclerView>(R.id.recyclerViewTitleLibraryExposure)
        // A RecyclerView makes no view holders until it is measured and laid out, so
        // findViewHolderForAdapterPosition would return null without this step.
        titles.measure(0, 0); titles.layout(0, 0, 1080, 120)
        val title = titles.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.txtTitle)
        assertEquals("Light", title.text.toString())
        // The image page sits inside the pager's page, so it is looked up again on each poll and
        // may not exist at first, hence the safe call.
        idleUntil { activity.findViewById<RecyclerView>(R.id.recyclerViewPageExposure)?.adapter != null }
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.recyclerViewPageExposure).adapter!!.itemCount)
    }

    @Test
    fun aFailedRefreshAfterTheCachedCatalogueKeepsTheScreenOpen() {
        startCatalogueServer()
        val first = Robolectric.buildActivity(LibraryExposureActivity::class.java).setup().visible().get()
        idleUntil { (first.findViewById<ViewPager2>(R.id.viewPagerExposure).adapter?.itemCount ?: 0) > 0 }
        // The next open is answered from the cache and also refreshes, which the empty server fails.
        val api = APIFactory(first)
        // The counter is keyed by the md5 of the exposure URL plus KEY_COUNT. It is set to one
        // below MAX_COUNT, and the test relies on that value to make the next open use the cache
        // and still send a refresh.
        Hawk.put(UtilLib.getInstance().md5(api.urlLibraryExposure + api.KEY_COUNT), api.MAX_COUNT - 1)
        // From here the server's root is an empty folder, so every request fails, the refresh
        // included.
        System.setProperty(LocalServer.KEY_ROOT, tmp.newFolder("empty").absolutePath)
        val second = Robolectric.buildActivity(LibraryExposureActivity::class.java).setup().visible().get()
        // No idling before this assert: the cached catalogue must already fill the pager during
        // setup.
        assertEquals(1, second.findViewById<ViewPager2>(R.id.viewPagerExposure).adapter!!.itemCount)
        // A request sent after the refresh fails too; by then the refresh has been answered.
        var failed = false
        // Only the failure callback matters; it flips failed, which the next line waits for.
        api.getListExposure({}, { failed = true })
        idleUntil { failed }
        // Ten more rounds of 50 ms sleep and looper idling give a late failure callback time to
        // reach the main thread before the screen is checked.
        repeat(10) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        assertFalse(second.isFinishing)
    }

    @Test
    fun imagePageIsShownAgainWhenTheLibraryIsRecreated() {
        startCatalogueServer()
        val library = Robolectric.buildActivity(LibraryExposureActivity::class.java).setup().visible()
        val page = { library.get().findViewById<RecyclerView>(R.id.recyclerViewPageExposure)?.adapter?.itemCount ?: 0 }
        idleUntil { page() > 0 }
        // the device turns: the library is made anew, with its page restored into it
        library.recreate()
        // recreate rebuilds the activity, and page() goes through library.get() on each call, so
        // it reads the new instance.
        idleUntil { page() > 0 }
        assertEquals(2, page())
    }
}
