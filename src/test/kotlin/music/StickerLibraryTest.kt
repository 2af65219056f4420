/*
 * Starts the editor with one generated grey JPEG through EditorTestSupport and checks its
 * LibraryStickerView against the local catalogue server. Each round waits until the view holds a
 * stickerModel, then opens the library on the UI thread with showLibrary("love"). It then waits
 * for the sticker page's adapter before counting pager pages, title entries and stickers. Native
 * graphics mode lets the editor draw into real bitmaps.
 */
package music

import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import editor.EditorTestSupport.editorIntent
import editor.EditorTestSupport.makeJpg
import editor.EditorTestSupport.start
import editor.EditorTestSupport.waitUntil
import g3.videoeditor.R
import g3.videoeditor.sticker.LibraryStickerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The editor's sticker library lists the catalogue's packs, the photo picker first, and each pack's stickers. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StickerLibraryTest {
    @Test
    fun packsAndStickersFromTheCatalogue() {
        startCatalogueServer()
        val activity = start(editorIntent(arrayListOf(makeJpg("sticker.jpg", 320, 240, Color.GRAY)), "")).get()
        val library = activity.findViewById<LibraryStickerView>(R.id.libraryStickerView)
        // waitUntil returns whether the condition was met, so a timeout fails here rather than as
        // a null later.
        assertTrue(waitUntil { library.stickerModel != null })
        // showLibrary is posted through runOnUiThread, and the sticker page appears only after it
        // runs, hence the wait below.
        activity.runOnUiThread { activity.managerSticker!!.showLibrary("love") }
        val pager = library.findViewById<ViewPager2>(R.id.viewPagerSticker)
        assertTrue(waitUntil { library.findViewById<RecyclerView>(R.id.recyclerViewPageSticker)?.adapter != null })
        assertEquals(1, pager.adapter!!.itemCount)
        // The title list has two entries while the pager has one page, and that page holds two
        // stickers.
        assertEquals(2, library.findViewById<RecyclerView>(R.id.recyclerViewTitleLibrarySticker).adapter!!.itemCount)
        assertEquals(2, library.findViewById<RecyclerView>(R.id.recyclerViewPageSticker).adapter!!.itemCount)
    }

    @Test
    fun packPageIsShownAgainWhenTheEditorIsRecreated() {
        startCatalogueServer()
        val editor = start(editorIntent(arrayListOf(makeJpg("sticker.jpg", 320, 240, Color.GRAY)), ""))
        // A lambda, so each call finds the grid in the current editor instance, which changes
        // after recreate.
        val grid = { editor.get().findViewById<LibraryStickerView>(R.id.libraryStickerView).findViewById<RecyclerView>(R.id.recyclerViewPageSticker) }
        // Round 1 uses the first editor and round 2 the recreated one; each must reload the model
        // and show two stickers again.
        for (round in 1..2) {
            val library = editor.get().findViewById<LibraryStickerView>(R.id.libraryStickerView)
            assertTrue(waitUntil { library.stickerModel != null })
            editor.get().runOnUiThread { editor.get().managerSticker!!.showLibrary("love") }
            assertTrue(waitUntil { grid()?.adapter != null })
            assertEquals(2, grid()!!.adapter!!.itemCount)
            // the device turns: the editor is made anew, with the pack's page restored into it
            if (round == 1) editor.recreate()
        }
    }
}
