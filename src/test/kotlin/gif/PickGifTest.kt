/*
 * Tests PickGifActivity, the GIF list, where the code in CONSTANT_VALUE_GIF decides what a tapped
 * row leads to. A row can split the GIF into frames for the editor, hand the GIF to the crop tool,
 * or first warn about a large file. open builds the intent, registers the media rows and waits
 * until the list shows them, so every test starts from a loaded list. Results passed between
 * screens are delivered by hand through the activities' shadows.
 */
package gif

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import g3.gifphoto.modulelistphotovideogif.R
import g3.gifphoto.view.activity.gif.G3GifModuleListPhotovideogifGifToPhotoActivity
import g3.videoeditor.activity.MainEditorActivity
import g3.videov2.direct.activity.gif.PickGifActivity
import g3.videov2.direct.activity.tool.DirectCropGifActivity
import gif.GifTestSupport.clickRow
import gif.GifTestSupport.gif
import gif.GifTestSupport.serveImages
import gif.GifTestSupport.tap
import gif.GifTestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.RandomAccessFile

/** Pick a GIF, edit a GIF: the GIF list opened from the save-done and editor menus. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PickGifTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dir = File(app.cacheDir, "gifs")

    @Before
    fun grant() {
        // Runs before each test, ahead of building the list.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * extra lets a caller add more extras to the intent before the activity is built.
     */
    private fun open(code: Int, files: List<File>, extra: Intent.() -> Unit = {}): PickGifActivity {
        val intent = Intent(app, PickGifActivity::class.java)
            .putExtra("CONSTANT_VALUE_FRAG", 2).putExtra("CONSTANT_VALUE_GIF", code)
        intent.extra()
        val controller = Robolectric.buildActivity(PickGifActivity::class.java, intent)
        // Registered after the controller is built but before setup, so the list's first query
        // already returns these files.
        serveImages(files)
        val activity = controller.setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.g3FragmentGifRcvListGif)
        // The wait compares the row count with the file count. With no files it returns as soon as
        // the count is zero.
        waitUntil { (list.adapter?.itemCount ?: 0) == files.size }
        return activity
    }

    @Test
    fun editGifSplitsEveryFrameThenTheChosenFramesOpenInTheEditor() {
        val activity = open(5, listOf(gif(dir, "clip.gif", 12)))
        clickRow(activity.findViewById(R.id.g3FragmentGifRcvListGif), 0)
        // Splitting the GIF finishes in the background, and only then is the frame picker started
        // for a result.
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(G3GifModuleListPhotovideogifGifToPhotoActivity::class.java.name, picker.intent.component!!.className)
        assertEquals(8, picker.intent.getIntExtra("CONSTANT_IMAGE_MANAGER", 0))
        // All 12 frames are written into the folder named by path_edit_gif.
        assertEquals(12, File(picker.intent.getStringExtra("path_edit_gif")!!).listFiles()!!.size)

        val frames = Robolectric.buildActivity(G3GifModuleListPhotovideogifGifToPhotoActivity::class.java, picker.intent).setup().get()
        tap(frames.findViewById(R.id.llSelectAllItem))
        tap(frames.findViewById(R.id.g3GifToPhotoTvSaveGiftoPhotoEditGif))
        // The frame picker does not start the editor itself. It returns the chosen paths as its
        // result.
        val result = shadowOf(frames).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(frames).resultCode)
        assertEquals(12, result.getStringArrayListExtra("INTENT_EDIT_IMAGE_VALUE")!!.size)

        // The result is delivered to the list activity by hand, which then starts the editor with
        // all 12 paths.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, result)
        val editor = shadowOf(activity).nextStartedActivity
        assertEquals(MainEditorActivity::class.java.name, editor.component!!.className)
        assertEquals(12, editor.getStringArrayListExtra("KEY_LIST_PATH_FILE")!!.size)
    }

    @Test
    fun cropGifHandsTheGifItself() {
        val clip = gif(dir, "crop.gif", 4)
        val activity = open(21, listOf(clip))
        clickRow(activity.findViewById(R.id.g3FragmentGifRcvListGif), 0)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DirectCropGifActivity::class.java.name, next.component!!.className)
        assertEquals(clip.absolutePath, next.getStringExtra("INTENT_VIDEO_PATH"))
    }

    @Test
    fun aGifOver30MbAsksFirstAndCancelSplitsNothing() {
        dir.mkdirs()
        val big = File(dir, "big.gif")
        // setLength makes a 32 MiB file without writing GIF data. Only its size matters, since the
        // dialog must appear before anything is split.
        RandomAccessFile(big, "rw").use { it.setLength(32L * 1024 * 1024) }
        val activity = open(4, listOf(big))
        clickRow(activity.findViewById(R.id.g3FragmentGifRcvListGif), 0)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.dialogSizeGif).visibility)
        activity.findViewById<View>(R.id.g3DiaLogprocessingTvCancel).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.dialogSizeGif).visibility)
        // After cancel, nothing may be split into the Split folder and no screen may be started.
        assertNull(File(activity.filesDir, "Split").listFiles()?.firstOrNull())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun tryAgainAfterAnEmptyListShowsEachFolderOnce() {
        // With no GIFs served, the list shows its empty view.
        val activity = open(21, emptyList())
        waitUntil { activity.findViewById<View>(R.id.llViewNoGif).visibility == View.VISIBLE }
        // A new provider is registered before try again, so the reload finds one GIF.
        serveImages(listOf(gif(dir, "late.gif", 4)))
        tap(activity.findViewById(R.id.txtTryAgain))
        val list = activity.findViewById<RecyclerView>(R.id.g3FragmentGifRcvListGif)
        // Once the reload shows the GIF, the folder list must hold exactly two rows. A second load
        // must not add the folders again.
        waitUntil { (list.adapter?.itemCount ?: 0) == 1 }
        // "All GIF", then the GIF's own folder
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.g3BgAllFolderRcvAllFolderGif).adapter!!.itemCount)
    }
}
