package creative

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import editor.EditorTestSupport.addText
import editor.EditorTestSupport.clipCount
import editor.EditorTestSupport.editorIntent
import editor.EditorTestSupport.exportThroughSaveButton
import editor.EditorTestSupport.makeJpg
import editor.EditorTestSupport.start
import editor.EditorTestSupport.tap
import editor.EditorTestSupport.waitUntil
import editor.PreviewSurface
import g3.version2.BaseUI
import g3.version2.text.fragment.TextComboAnimationFragment
import g3.version2.text.fragment.TextShadowFragment
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CameraGSurfaceView
import g3.videoeditor.customView.CustomViewMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import kotlin.math.abs

/** Photo motion and text font and in-animation, picked in their panels, in the exported video. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorPanelsExportTest {
    private var surface: CameraGSurfaceView? = null

    @After
    fun stopRenderThread() = PreviewSurface.destroy(surface)

    private fun open(vararg colors: Int): MainEditorActivity {
        val paths = colors.mapIndexed { i, c -> makeJpg("photo$i.jpg", 320, 240, c) }
        val activity = start(editorIntent(ArrayList(paths), "")).get()
        assertTrue("clips loaded", waitUntil { clipCount(activity) == colors.size && CustomViewMain.totalFrame > 0 })
        return activity
    }

    /** Frame n of the video as RGB bytes, read with ffmpeg. */
    private fun rgb(path: String, n: Int): ByteArray = ProcessBuilder(
        "ffmpeg", "-v", "error", "-i", path, "-vf", "select=eq(n\\,$n)", "-vframes", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-"
    ).start().inputStream.readBytes()

    /** Pixels that differ clearly (more than coding noise) between two frames. */
    private fun changed(a: ByteArray, b: ByteArray): Int {
        assertTrue(a.size == b.size && a.isNotEmpty())
        return (a.indices step 3).count { i -> (0..2).any { abs((a[i + it].toInt() and 255) - (b[i + it].toInt() and 255)) > 48 } }
    }

    /** Taps the list's cell at this position once it is laid out. */
    private fun tapCell(list: () -> RecyclerView?, position: Int) {
        assertTrue("list filled", waitUntil { (list()?.adapter?.itemCount ?: 0) > position })
        list()!!.scrollToPosition(position)
        assertTrue("cell shown", waitUntil { list()!!.findViewHolderForAdapterPosition(position) != null })
        tap(list()!!.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.rootView))
    }

    private fun shown(panel: BaseUI?) = waitUntil { panel?.layout?.isAttachedToWindow == true && panel.layout?.visibility == View.VISIBLE }

    @Test
    fun photoMotionInOutAndComboFromTheirPanelsMoveTheExportedClips() {
        val activity = open(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW)
        val clips = activity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos!!.controllerPhotos!!.listItemPhoto.toList()
        val editor = activity.managerEditor!!
        val controller = activity.customTimelineVideo!!.managerPhotos!!.controllerPhotos!!
        // The preview's surface: its render thread follows the clip the timeline is on.
        surface = PreviewSurface.create(activity)
        val panels = listOf(
            Triple(R.id.btnEditorTransformIn, { editor.editorTransformIn }, 1),
            Triple(R.id.btnEditorTransformOut, { editor.editorTransformOut }, 1),
            Triple(R.id.btnEditorTransformCombo, { editor.editorTransformCombo }, 2))
        panels.forEachIndexed { i, (button, panel, position) ->
            // The clip's editor bar, Motion, then In, Out or Combo: a move from the left, blinds for the combo.
            tap(clips[i].layout!!)
            assertTrue("editor bar", waitUntil { editor.layoutButtonChildEditor?.isAttachedToWindow == true })
            assertTrue("clip $i selected", waitUntil { controller.itemPhotoCurrent === clips[i] })
            tap(editor.layoutButtonChildEditor!!.findViewById(R.id.btnEditorTransform))
            assertTrue("motion menu", waitUntil { editor.layoutButtonChildEditorTransform?.visibility == View.VISIBLE })
            tap(editor.layoutButtonChildEditorTransform!!.findViewById(button))
            assertTrue("motion panel", shown(panel()))
            tapCell({ panel()!!.layout?.findViewById(R.id.recyclerViewTransform) }, position)
            tap(panel()!!.btnBack!!)
        }
        PreviewSurface.destroy(surface)
        val path = exportThroughSaveButton(activity)
        // A still photo gives the same first and last frame; a moving one does not.
        val moved = clips.map { c -> changed(rgb(path, c.itemPhotoData.startIndexFrame), rgb(path, c.itemPhotoData.endIndexFrame - 1)) }
        assertTrue("in, out and combo move: $moved", moved.take(3).all { it > 1000 })
        assertEquals("the fourth clip stands still", 0, moved[3])
    }

    @Test
    @Config(qualifiers = EditorCreativeToolsTest.TALL)
    fun fontAndInAnimationFromTheTextPanelsReachTheExport() {
        val activity = open(Color.RED)
        assertTrue("text added", addText(activity))
        val last = CustomViewMain.totalFrame - 1
        val plain = exportThroughSaveButton(activity)

        // Font: the list's bundled font (after the online entry and the default one).
        tap(activity.findViewById(R.id.btnTextFont))
        val font = activity.managerText!!.popupTextFont
        assertTrue("font panel", shown(font))
        tapCell({ font!!.layout?.findViewById(R.id.recyclerViewListFontTextSticker) }, 2)
        tap(font!!.btnBack!!)
        // Animation, In page: the first animation, a slide in from the left.
        tap(activity.findViewById(R.id.btnTextAnimation))
        val animation = activity.managerText!!.popupTextAnimation
        assertTrue("animation panel", shown(animation))
        tapCell({ animation!!.layout?.findViewById<View>(R.id.viewpageAnimation)?.findViewById(R.id.rcViewAnimationText) }, 1)
        tap(animation!!.btnBack!!)
        val styled = exportThroughSaveButton(activity)

        assertTrue("another font", changed(rgb(plain, last), rgb(styled, last)) > 50)
        assertEquals("plain text stands still", 0, changed(rgb(plain, 0), rgb(plain, last)))
        assertTrue("the text slides in", changed(rgb(styled, 0), rgb(styled, last)) > 50)
    }

    @Test
    @Config(qualifiers = EditorCreativeToolsTest.TALL)
    fun fontListIsFilledWithALeftoverFileInTheFontFolder() {
        val activity = open(Color.RED)
        // A plain file beside the downloaded font folders, such as a leftover archive.
        java.io.File(activity.filesDir, "INTERNAL_FONT_FOLDER_UNZIP/Serif.zip").apply { parentFile!!.mkdirs() }.writeText("zip")
        assertTrue("text added", addText(activity))
        val button = activity.findViewById<View>(R.id.btnTextFont)
        assertTrue("font button", waitUntil { button.isShown && button.width > 0 })
        tap(button)
        val font = activity.managerText!!.popupTextFont
        assertTrue("font panel", shown(font))
        val list = font!!.layout!!.findViewById<RecyclerView>(R.id.recyclerViewListFontTextSticker)
        // The online entry, the default one and the bundled fonts.
        assertTrue("font list filled", waitUntil { (list.adapter?.itemCount ?: 0) > 2 })
    }

    @Test
    @Config(qualifiers = EditorCreativeToolsTest.TALL)
    fun textPanelPagesComeBackWhenTheEditorIsRecreated() {
        val editor = start(editorIntent(arrayListOf(makeJpg("photo0.jpg", 320, 240, Color.RED)), ""))
        assertTrue("clip loaded", waitUntil { clipCount(editor.get()) == 1 && CustomViewMain.totalFrame > 0 })
        assertTrue("text added", addText(editor.get()))
        // Adjust on its Shadow page, then Animation on its Combo page.
        tap(editor.get().findViewById(R.id.btnTextAdjust))
        val adjust = editor.get().managerText!!.popupTextManageAdjust
        assertTrue("adjust panel", shown(adjust))
        tapCell({ adjust!!.layout?.findViewById(R.id.rcViewManageAdjustment) }, 2)
        tap(adjust!!.btnBack!!)
        tap(editor.get().findViewById(R.id.btnTextAnimation))
        val animation = editor.get().managerText!!.popupTextAnimation
        assertTrue("animation panel", shown(animation))
        tapCell({ animation!!.layout?.findViewById(R.id.rcViewTitleAnimation) }, 2)
        // The device turns: the editor is made anew, with the panels' pages restored into it.
        editor.recreate()
        assertTrue("clip loaded again", waitUntil { clipCount(editor.get()) == 1 })
        assertFalse("the editor stays open", editor.get().isFinishing)
        val pages = editor.get().supportFragmentManager.fragments
        assertTrue(pages.any { it is TextShadowFragment } && pages.any { it is TextComboAnimationFragment })
    }
}
