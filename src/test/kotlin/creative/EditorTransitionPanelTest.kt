package creative

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import editor.PreviewSurface
import editor.EditorTestSupport.clipCount
import editor.EditorTestSupport.editorIntent
import editor.EditorTestSupport.exportThroughSaveButton
import editor.EditorTestSupport.makeJpg
import editor.EditorTestSupport.start
import editor.EditorTestSupport.tap
import editor.EditorTestSupport.waitUntil
import g3.localserver.LocalServer
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CameraGSurfaceView
import g3.videoeditor.customView.CustomViewMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The transition button between a red and a blue photo opens the panel of the served families. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorTransitionPanelTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val rootBefore: String? = System.getProperty(LocalServer.KEY_ROOT)
    private var surface: CameraGSurfaceView? = null

    @After
    fun stopRenderThread() = PreviewSurface.destroy(surface)

    @After
    fun restoreRoot() {
        if (rootBefore == null) System.clearProperty(LocalServer.KEY_ROOT)
        else System.setProperty(LocalServer.KEY_ROOT, rootBefore)
    }

    @Test
    @Config(qualifiers = "h1400dp")
    fun aFailedLoadOffersTryAgainThenTwoFamiliesMixThePhotosAtTheCut() {
        // First the server has no catalogue.
        System.setProperty(LocalServer.KEY_ROOT, tmp.newFolder("empty").absolutePath)
        LocalServer.start()
        val red = makeJpg("red.jpg", 320, 240, Color.RED)
        val blue = makeJpg("blue.jpg", 320, 240, Color.BLUE)
        val activity = start(editorIntent(arrayListOf(red, blue), "")).get()
        assertTrue("clips loaded", waitUntil { clipCount(activity) == 2 && CustomViewMain.totalFrame > 0 })
        // The preview draws the clip under the playhead, the one the panel works on.
        surface = PreviewSurface.create(activity)
        val first = activity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos!!.controllerPhotos!!.listItemPhoto[0]
        tap(first.btnTransition!!)
        val panel = activity.managerEditor!!.editorTransition!!
        val tryAgain = { panel.layout?.findViewById<View>(R.id.btnTryNow) }
        assertTrue("try again shown", waitUntil(15_000) { tryAgain()?.visibility == View.VISIBLE })

        // Served again, try again lists the families.
        restoreRoot()
        tap(tryAgain()!!)
        assertTrue("families listed", waitUntil(15_000) { panel.titleTransitionAdapter!!.itemCount == 9 })
        assertEquals(
            listOf("Trending", "Basic", "Mask", "Slide", "Effect", "Camera", "Film", "Slice", "Glitch"),
            panel.titleTransitionAdapter!!.listTitle
        )
        assertEquals(View.GONE, tryAgain()!!.visibility)

        // A family's title brings its items into view; one of them is picked, closed with Back and exported.
        val titles = panel.layout!!.findViewById<RecyclerView>(R.id.recyclerViewCate)
        val items = panel.layout!!.findViewById<RecyclerView>(R.id.recyclerViewListTransition)
        for ((family, name, type) in listOf(
            Triple(1, "Open vertical", "BASIC(typeTransition=OPEN_VERTICAL)"),
            Triple(2, "Circle", "MASK(typeTransition=CIRCLE)")
        )) {
            if (!panel.isShow()) tap(first.btnTransition!!)
            titles.scrollToPosition(family)
            assertTrue(waitUntil { titles.findViewHolderForAdapterPosition(family) != null })
            tap(titles.findViewHolderForAdapterPosition(family)!!.itemView)
            val item = { items.children.firstOrNull { it.findViewById<TextView>(R.id.txtTitle).text == name } }
            // The title stops the list just before its family; a swipe brings the item in.
            repeat(5) { if (item() == null) { items.scrollBy(items.width / 2, 0); waitUntil(300) { false } } }
            assertTrue(name, item() != null)
            item()!!.findViewById<View>(R.id.rootView).performClick()
            assertTrue(name, waitUntil { first.itemPhotoData.itemDataTransition?.typeTransition.toString() == type })
            tap(panel.btnBack!!)
            assertTrue(waitUntil { !panel.isShow() })

            // The transition's frames straddle the cut between the clips.
            val (from, to) = first.getIndexFrameTransition()
            val frames = export(activity)
            assertEquals(CustomViewMain.totalFrame, frames.size)
            assertEquals("$name starts on red", Triple(true, false, false), colours(frames.first()))
            assertEquals("$name ends on blue", Triple(false, false, true), colours(frames.last()))
            assertTrue("$name mixes red and blue at the cut", (from..to).any {
                colours(frames[it]).let { (r, _, b) -> r && b }
            })
        }
    }

    /** Saves the video through the editor's Save button and reads its frames back, 16x12 RGB each. */
    private fun export(activity: MainEditorActivity): List<ByteArray> {
        val path = exportThroughSaveButton(activity)
        val raw = ProcessBuilder("ffmpeg", "-v", "error", "-i", path, "-vf", "scale=16:12", "-f", "rawvideo", "-pix_fmt", "rgb24", "-")
            .start().inputStream.readBytes()
        return raw.toList().chunked(16 * 12 * 3).map { it.toByteArray() }
    }

    /** Whether the bottom half of a frame shows red, green, blue (the photos' white corner is at the top). */
    private fun colours(frame: ByteArray): Triple<Boolean, Boolean, Boolean> {
        val seen = BooleanArray(3)
        for (i in 16 * 6 * 3 until frame.size step 3) for (c in 0..2) {
            if ((frame[i + c].toInt() and 0xFF) > 150) seen[c] = true
        }
        return Triple(seen[0], seen[1], seen[2])
    }
}
