package editor

import android.graphics.Color
import editor.EditorTestSupport.clipCount
import editor.EditorTestSupport.editorIntent
import editor.EditorTestSupport.makeJpg
import editor.EditorTestSupport.start
import editor.EditorTestSupport.waitUntil
import g3.version2.saveproject.ManagerData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** E18: leaving the editor through the archive popup saves the project; opening it again gives the same clips. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorSaveProjectTest {
    @Test
    fun savedProjectReopensWithTheSameClips() {
        val paths = arrayListOf(
            makeJpg("p1.jpg", 320, 240, Color.RED),
            makeJpg("p2.jpg", 240, 320, Color.YELLOW),
            makeJpg("p3.jpg", 320, 320, Color.CYAN)
        )
        val activity = start(editorIntent(paths, "")).get()
        assertTrue(waitUntil { clipCount(activity) == 3 })

        EditorTestSupport.saveThroughArchivePopup(activity)

        val managerData = ManagerData(activity)
        val key = managerData.getManagerListKeyProjectFromCache()!!.listKeyProject.last()
        val videoData = managerData.getVideoData(key)
        assertNotNull(videoData)
        assertEquals(paths, ArrayList(videoData!!.editor.listItemPhotoData.map { it.pathBitmap }))

        val savedPaths = ArrayList(videoData.editor.listItemPhotoData.map { it.pathBitmap })
        val reopened = start(editorIntent(savedPaths, key)).get()
        assertTrue("reopened project has its clips", waitUntil { clipCount(reopened) == 3 })
    }
}
