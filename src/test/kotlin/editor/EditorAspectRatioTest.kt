/*
 * Opens the editor on a 320x180 photo, which leaves the video wider than tall. It then picks 1:1
 * through the canvas panel and checks both the stored video size and the rendered preview.
 */
package editor

import android.graphics.Color
import android.widget.LinearLayout
import editor.EditorTestSupport.clipCount
import editor.EditorTestSupport.editorIntent
import editor.EditorTestSupport.makeJpg
import editor.EditorTestSupport.start
import editor.EditorTestSupport.tap
import editor.EditorTestSupport.waitUntil
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.customView.CustomViewMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Choosing 1:1 in the ratio panel makes the video square, and the preview follows. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorAspectRatioTest {
    @Test
    fun squareRatioMakesSquareFrames() {
        val photo = makeJpg("ratio.jpg", 320, 180, Color.RED)
        val activity = start(editorIntent(arrayListOf(photo), "")).get()
        assertTrue(waitUntil { clipCount(activity) == 1 })
        assertTrue(Video.widthHeightVideo.width > Video.widthHeightVideo.height)

        tap(activity.findViewById<LinearLayout>(R.id.btnCanvas))
        // The 1:1 button exists only once the panel is shown, so the test waits for it before
        // tapping.
        assertTrue(waitUntil { activity.findViewById<LinearLayout>(R.id.btnCanvas1_1) != null })
        tap(activity.findViewById<LinearLayout>(R.id.btnCanvas1_1))
        // The stored size is checked right after the tap, with no wait.
        assertEquals(Video.widthHeightVideo.width, Video.widthHeightVideo.height)
        val customViewMain = activity.findViewById<CustomViewMain>(R.id.customViewMain)
        assertTrue("preview frames are square", waitUntil {
            // update may return null while nothing is rendered yet. That counts as not square and
            // keeps the wait going.
            customViewMain.update(true, 0)?.let { it.width == it.height } == true
        })
    }
}
