/*
 * Drives the helpers requestPermissionsActivity and handleOnRequestPermissionResult, and the gif
 * module's permission class, on a plain Robolectric activity under a bare Application. Every
 * listener callback appends a word to calls, so each test asserts the exact order of outcomes. The
 * request listener also keeps the action it is handed in again, so the test can invoke it. The
 * shadow package manager's rationale flag and the shadow application's granted permissions set
 * what the user answered before.
 */
package shared

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import g3.gifphoto.view.apputils.G3GifModuleListPhotovideogifPermissionApp
import g3.videov2.module.permissionutils.utils.PermissionResultListener
import g3.videov2.module.permissionutils.utils.RequestPermissionListener
import g3.videov2.module.permissionutils.utils.handleOnRequestPermissionResult
import g3.videov2.module.permissionutils.utils.requestPermissionsActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The storage/record permission flow every tool screen starts with. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PermissionFlowTest {
    /**
     * Both storage permissions are passed together, so every request and result below covers the
     * pair.
     */
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private val granted = PackageManager.PERMISSION_GRANTED
    private val denied = PackageManager.PERMISSION_DENIED

    /**
     * Shared by both listeners; JUnit makes a new test instance per test, so each test starts with
     * an empty list.
     */
    private val calls = mutableListOf<String>()
    /**
     * The last action handed over: a new request after a rationale, or the settings opener after a
     * permanent denial.
     */
    private var again: (() -> Unit)? = null

    private val requestListener = object : RequestPermissionListener {
        override fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit) {
            calls += "rationale"; again = requestPermission
        }
        override fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit) {
            calls += "permanent"; again = openAppSetting
        }
        override fun onPermissionGranted() { calls += "granted" }
    }
    private val resultListener = object : PermissionResultListener {
        override fun onPermissionRationaleShouldBeShown() { calls += "rationale" }
        override fun onPermissionPermanentlyDenied() { calls += "permanent" }
        override fun onPermissionGranted() { calls += "granted" }
    }

    /** Whether the system would still ask (the user refused without "don't ask again"). */
    private fun rationale(activity: Activity, permission: String, show: Boolean) =
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(permission, show)

    /**
     * A new plain activity for each test, so requests and started activities from one test are not
     * seen by another.
     */
    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun requestAsksFirstThenExplainsThenSendsToSettings() {
        val activity = activity()
        val shadow = shadowOf(activity)

        // Nothing granted and no rationale flag: the first call sends the request with code 2001
        // and reports nothing to the listener.
        requestPermissionsActivity(activity, storage, 2001, requestListener)
        assertEquals(emptyList<String>(), calls)
        assertEquals(2001, shadow.lastRequestedPermission.requestCode)
        assertArrayEquals(storage, shadow.lastRequestedPermission.requestedPermissions)

        // Refused once: the system would ask again, so the app explains first.
        storage.forEach { rationale(activity, it, true) }
        requestPermissionsActivity(activity, storage, 2001, requestListener)
        assertEquals(listOf("rationale"), calls)

        // Refused with "don't ask again": the way out is the app settings, answered with 3001.
        storage.forEach { rationale(activity, it, false) }
        // This is the same not-granted, no-rationale state that gave a plain request at first, yet
        // now it gives permanent, so the helper's answer depends on the earlier calls.
        requestPermissionsActivity(activity, storage, 2001, requestListener)
        assertEquals(listOf("rationale", "permanent"), calls)
        // again now holds the settings opener, which starts an activity for result.
        again!!()
        assertEquals(3001, shadow.nextStartedActivityForResult.requestCode)

        // With both permissions granted, the next request reports granted.
        shadowOf(activity.application).grantPermissions(*storage)
        requestPermissionsActivity(activity, storage, 2001, requestListener)
        assertEquals(listOf("rationale", "permanent", "granted"), calls)
    }

    @Test
    fun resultIsSortedByItsAnswer() {
        val activity = activity()

        // The two codes differ, 2001 and 3003, so the result is ignored.
        handleOnRequestPermissionResult(activity, 2001, 3003, storage, intArrayOf(granted, granted), resultListener)
        assertEquals("other request codes are not ours", emptyList<String>(), calls)

        handleOnRequestPermissionResult(activity, 2001, 2001, storage, intArrayOf(granted, granted), resultListener)
        assertEquals(listOf("granted"), calls)

        rationale(activity, storage[1], true)
        // One denial with its rationale flag true gives rationale, even though the other
        // permission was granted.
        handleOnRequestPermissionResult(activity, 2001, 2001, storage, intArrayOf(granted, denied), resultListener)
        assertEquals(listOf("granted", "rationale"), calls)

        rationale(activity, storage[1], false)
        // The same denial with the flag false gives permanent.
        handleOnRequestPermissionResult(activity, 2001, 2001, storage, intArrayOf(granted, denied), resultListener)
        // A dismissed dialog (no answers) is no grant either.
        handleOnRequestPermissionResult(activity, 2001, 2001, emptyArray(), IntArray(0), resultListener)
        // The empty arrays give the second permanent, the fourth entry.
        assertEquals(listOf("granted", "rationale", "permanent", "permanent"), calls)
    }

    @Test
    fun gifListsStartOnlyWhenEveryPermissionIsGranted() {
        val activity = activity()
        // The callback is the only thing that records granted here; results use code 1000, which
        // the last call shows the class accepts.
        val lists = G3GifModuleListPhotovideogifPermissionApp(activity) { calls += "granted" }

        // A denial in either position keeps the callback from running.
        lists.onRequestPermissionsResult(1000, storage, intArrayOf(denied, granted), activity)
        lists.onRequestPermissionsResult(1000, storage, intArrayOf(granted, denied), activity)
        assertEquals(emptyList<String>(), calls)

        lists.onRequestPermissionsResult(1000, storage, intArrayOf(granted, granted), activity)
        assertEquals(listOf("granted"), calls)
    }
}
