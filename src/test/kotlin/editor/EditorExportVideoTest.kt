/*
 * Opens a red and a blue photo as a new project, exports it through Save at 480p, and checks the
 * mp4 with ffprobe and ffmpeg. The expected frame count comes from the clips' durations, the size
 * is rounded to even, there is no audio stream, and the first frame is red.
 */
package editor

import android.graphics.BitmapFactory
import android.graphics.Color
import editor.EditorTestSupport.clipCount
import editor.EditorTestSupport.editorIntent
import editor.EditorTestSupport.makeJpg
import editor.EditorTestSupport.probe
import editor.EditorTestSupport.start
import editor.EditorTestSupport.waitUntil
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.customView.CustomViewMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Save, a resolution, and the clips are rendered into an mp4 that the save-done screen opens. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorExportVideoTest {
    @Test
    fun saveButtonExportsTheClipsAndOpensSaveDone() {
        val paths = arrayListOf(makeJpg("red.jpg", 320, 240, Color.RED), makeJpg("blue.jpg", 320, 240, Color.BLUE))
        val activity = start(editorIntent(paths, "")).get()
        assertTrue(waitUntil { clipCount(activity) == 2 && CustomViewMain.totalFrame > 0 })
        val clips = activity.findViewById<CustomViewMain>(R.id.customViewMain).managerPhotos!!.controllerPhotos!!.listItemPhoto
        // Durations are in milliseconds; with two clips of 300 ms, for example, 600 * 30 / 1000
        // gives 18 expected frames, integer division dropping any remainder.
        val summedMs = clips.sumOf { it.itemPhotoData.duration }

        val path = EditorTestSupport.exportThroughSaveButton(activity)

        val (frames, size, hasAudio) = probe(path)
        assertEquals("30 frames a second for the clips' summed durations", summedMs * 30 / 1000, frames)
        // Width and height are expected rounded down to even, e.g. 721 becomes 720.
        assertEquals(Video.widthHeightVideo.width / 2 * 2, size.first)
        assertEquals(Video.widthHeightVideo.height / 2 * 2, size.second)
        assertFalse("no music on the timeline, no audio stream", hasAudio)
        val png = File(EditorTestSupport.folder, "first.png")
        // waitFor lets ffmpeg finish writing the PNG before it is decoded.
        ProcessBuilder("ffmpeg", "-y", "-v", "error", "-i", path, "-frames:v", "1", png.path).start().waitFor()
        val first = BitmapFactory.decodeFile(png.path)
        val centre = first.getPixel(first.width / 2, first.height / 2)
        // Loose thresholds allow for JPEG and video encoding shifting the colour.
        assertTrue("the first frame shows the red photo", Color.red(centre) > 180 && Color.blue(centre) < 80)
    }
}
