/*
 * Starts the editor with the module set to GIF_FILTER while a local catalogue server runs. It then
 * waits for the overlay panel to become visible and attached, with its adapter holding three
 * items.
 */
package editor

import android.graphics.Color
import android.view.View
import editor.EditorTestSupport.clipCount
import editor.EditorTestSupport.editorIntent
import editor.EditorTestSupport.makeJpg
import editor.EditorTestSupport.start
import editor.EditorTestSupport.waitUntil
import g3.localserver.LocalServer
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** A deep link to one tool (KEY_MODULE) opens that tool once the clips are loaded. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorDeepLinkTest {
    @Test
    fun filterModuleOpensTheOverlayPanel() {
        LocalServer.start() // serves the filter catalogue the panel loads
        val photo = makeJpg("deeplink.jpg", 320, 240, Color.MAGENTA)
        // The module goes through editorIntent. No tap follows, so the panel must open by itself
        // once the single clip has loaded.
        val activity = start(editorIntent(arrayListOf(photo), "", module = "GIF_FILTER")).get()
        assertTrue(waitUntil { clipCount(activity) == 1 })
        assertTrue("overlay panel shown with the catalogue's two filters after the original", waitUntil {
            activity.editorOverlay?.layoutEditorOverlay?.let { it.visibility == View.VISIBLE && it.parent != null } == true &&
                activity.editorOverlay?.editorOverlayAdapter?.itemCount == 3
        })
    }
}
