/*
 * Checks app start-up under Robolectric: first the GlobalApplication with Hawk built, then a plain
 * activity whose setup sends the start-up requests to the server. The first test polls until Hawk
 * holds the served control JSON and AdsManager's country code is VN. It then checks that the
 * parsed control and its waits reached InstanceConnectLibWithAds and that interstitial calls run
 * their continuation. The second test points AppConst.KEY_SERVER at a closed port and checks that
 * ads are still set up with default waits. All of this state is read from singletons and Hawk.
 */
package start

import android.app.Activity
import android.os.Looper
import com.orhanobut.hawk.Hawk
import g3.localserver.LocalServer
import g3.moduleadsmanager.AdsManager
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.AppConst
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket
import java.time.Duration

/** Start: GlobalApplication.onCreate, then the first activity sets up ads from the app's server. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * The Hawk key under which start-up stores the control response; both tests read it.
     */
    private val keyAdsControl = "KEY_SAVE_DATA_CONTROL_ADS_VIA_API_V23"

    @Test
    fun startFetchesAdsControlAndInterstitialGoesOn() {
        LocalServer.start()
        val app = RuntimeEnvironment.getApplication()
        assertEquals("g3.videoeditor.GlobalApplication", app.javaClass.name)
        assertTrue(Hawk.isBuilt())
        // Empty before any activity runs: creating the application alone does not store the
        // control.
        assertEquals("", Hawk.get(keyAdsControl, ""))

        // The first activity starts the ads-control request and the IP lookup.
        Robolectric.buildActivity(Activity::class.java).setup()
        val deadline = System.currentTimeMillis() + 15000
        // Both answers arrive on background threads, so the loop sleeps in real time and drains
        // the main looper, giving up after 15 s.
        while ((Hawk.get(keyAdsControl, "") == "" || AdsManager.getInstance1().countryCode != "VN")
            && System.currentTimeMillis() < deadline
        ) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // setupForAds runs now or after its 2 s wait for a country code
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        // The stored string must equal the served file's text exactly.
        val served = File(LocalServer.root, "api.example/ads/control_ads_v23.json").readText()
        assertEquals(served, Hawk.get(keyAdsControl, ""))
        assertEquals("VN", AdsManager.getInstance1().countryCode)
        val control = AdsManager.getInstance1().adsControl!!
        assertEquals("TAB_HOME", control.tabHomeVideo)
        // The native ids keep the order the served file gives them.
        assertEquals(listOf("admob-native-high", "admob-native-all-prices"), control.admob_id_native.map { it.idAds })
        // the waits of the served control reached InstanceConnectLibWithAds through setupForAds
        assertEquals(25000, InstanceConnectLibWithAds.time30s)
        // 25000 and 75000 come from the served control; without it the second test expects 30000.
        assertEquals(75000, InstanceConnectLibWithAds.time90s)

        assertTrue(AdsManager.getInstance1().callLoadInterstitialWithHouseAds != null)
        var next = 0
        // Each call runs its continuation once, so next ends at 2.
        InstanceConnectLibWithAds.showInterstitialWithTime({ next++ }, InstanceConnectLibWithAds.time30s)
        InstanceConnectLibWithAds.showInterstitial { next++ }
        assertEquals(2, next)
    }

    @Test
    fun noServerAnswerStillSetsUpAds() {
        // the setting points at a port nothing listens on
        val setting = AppConst.SERVER
        // Binds any free port and closes it at once, leaving a port with no listener.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty(AppConst.KEY_SERVER, "http://127.0.0.1:$closedPort/")
        // The finally block puts the server setting back even if the wait throws.
        try {
            Robolectric.buildActivity(Activity::class.java).setup()
            val deadline = System.currentTimeMillis() + 15000
            while (AdsManager.getInstance1().callLoadInterstitialWithHouseAds == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(50)
                // idleFor advances the paused clock 100 ms per poll, so delayed posts such as
                // setupForAds's wait for a country code run inside the loop.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            }
        } finally {
            System.setProperty(AppConst.KEY_SERVER, setting)
        }
        assertEquals("", Hawk.get(keyAdsControl, ""))
        // No control was parsed, so adsControl stays null.
        assertEquals(null, AdsManager.getInstance1().adsControl)
        // setupForAds ran on the failed request, with the ads manager's default waits
        assertTrue(AdsManager.getInstance1().callLoadInterstitialWithHouseAds != null)
        // 30000 is the default wait expected when no control arrives.
        assertEquals(30000, InstanceConnectLibWithAds.time30s)
        var next = 0
        // One call runs one continuation: next ends at 1.
        InstanceConnectLibWithAds.showInterstitial { next++ }
        assertEquals(1, next)
    }
}
