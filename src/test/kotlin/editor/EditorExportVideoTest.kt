package editor

import android.graphics.Color
import editor.EditorTestSupport.clipCount
import editor.EditorTestSupport.editorIntent
import editor.EditorTestSupport.makeJpg
import editor.EditorTestSupport.probe
import editor.EditorTestSupport.start
import editor.EditorTestSupport.waitUntil
import g3.videoeditor.Video
import g3.videoeditor.activity.DirectSaveDoneActivity
import g3.videoeditor.customView.CustomViewMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** E20: saving renders every frame into an mp4 and goes on to the save-done screen with its path. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorExportVideoTest {
    @Test
    fun exportWritesEveryFrameAndOpensSaveDone() {
        val green = makeJpg("green.jpg", 320, 240, Color.GREEN)
        val controller = start(editorIntent(arrayListOf(green), ""))
        val activity = controller.get()
        assertTrue(waitUntil { clipCount(activity) == 1 && CustomViewMain.totalFrame > 0 })
        val totalFrame = CustomViewMain.totalFrame

        activity.runOnUiThread { activity.saveVideo() }
        var next: android.content.Intent? = null
        assertTrue("save-done screen started", waitUntil(120_000) {
            next = shadowOf(activity).nextStartedActivity
            next != null
        })
        assertEquals(DirectSaveDoneActivity::class.java.name, next!!.component!!.className)
        val path = next!!.getStringExtra("KEY_PATH_VIDEO")
        assertNotNull(path)
        assertTrue(File(path!!).length() > 0)

        val (frames, size, hasAudio) = probe(path)
        assertEquals(totalFrame, frames)
        assertEquals(Video.widthHeightVideo.width / 2 * 2, size.first)
        assertEquals(Video.widthHeightVideo.height / 2 * 2, size.second)
        assertFalse("no music on the timeline, no audio stream", hasAudio)
    }
}
