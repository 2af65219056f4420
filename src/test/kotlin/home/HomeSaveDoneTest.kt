/*
 * Starts the save-done activity with two JPEG paths and call-from value 2, then checks that the
 * preview shows the first of two photos and its path. It then registers one app that accepts
 * `ACTION_SEND` for the JPEG type and taps share. The test expects a chooser intent wrapping an
 * `ACTION_SEND` whose stream is the first file's Uri. The photos live in a `TemporaryFolder`,
 * which JUnit deletes after each test.
 */
package home

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.webkit.MimeTypeMap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import g3.videoeditor.R
import g3.videoeditor.activity.DirectSaveDoneActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The save-done screen previews the saved photos and shares the one shown. */
@RunWith(RobolectricTestRunner::class)
class HomeSaveDoneTest {
    /**
     * JUnit reads rules from a public getter or field, so the Kotlin annotation must target the
     * getter.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun photosArePreviewedAndTheShownOneShared() {
        val first = HomeMedia.jpg(File(tmp.root, "one.jpg"))
        val second = HomeMedia.jpg(File(tmp.root, "two.jpg"))
        // The photo paths and the call-from value travel as intent extras under these keys.
        val intent = Intent().putStringArrayListExtra("KEY_PATH_PHOTO", arrayListOf(first.absolutePath, second.absolutePath))
            .putExtra("KEY_CALL_FROM", 2)
        val screen = Robolectric.buildActivity(DirectSaveDoneActivity::class.java, intent).setup().visible().get()
        // Runs main-thread work posted within the next 1.1 s before the preview is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))

        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.uiSaveDoneLayoutPhotoPreview).visibility)
        // Reads position 1 of 2, because the first path is shown first.
        assertEquals("1/2", screen.findViewById<TextView>(R.id.uiSaveDoneTvCurrentPhoto).text.toString())
        assertEquals(first.absolutePath, screen.findViewById<TextView>(R.id.uiSaveDoneTvPathSave).text.toString())

        // a device with one app that takes shared photos
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg")
        // The resolve info matches `ACTION_SEND` with this MIME type, so the package manager
        // reports one app that can receive the share.
        shadowOf(screen.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_SEND).setType(type),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "share.target"; name = "ShareActivity" } })
        screen.findViewById<View>(R.id.btnShareMore).performClick()
        // Pops the most recent activity start recorded by the shadow activity.
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // `getParcelableExtra(String)` is deprecated from API 33, hence the suppression.
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        @Suppress("DEPRECATION")
        assertEquals(Uri.fromFile(first), share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }
}
