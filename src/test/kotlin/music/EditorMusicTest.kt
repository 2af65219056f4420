/*
 * One end-to-end test of online music. The editor opens on a single blue photo, and the music
 * button leads through the picker dialog to the online library, whose start is checked. The
 * library's answer is played by a three-second ffmpeg tone, and the exported video must then
 * contain audio. The tone's length is registered with the shadow media player before the result is
 * delivered.
 */
package music

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import editor.EditorTestSupport
import editor.EditorTestSupport.clipCount
import editor.EditorTestSupport.editorIntent
import editor.EditorTestSupport.makeJpg
import editor.EditorTestSupport.probe
import editor.EditorTestSupport.start
import editor.EditorTestSupport.tap
import editor.EditorTestSupport.waitUntil
import g3.videoeditor.R
import g3.videoeditor.activity.LibraryMusicActivity
import g3.videoeditor.customView.CustomViewMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/** The music button opens the online library; the track it returns is mixed into the export. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorMusicTest {
    @Test
    fun onlineTrackIsAddedAndMixedIntoTheExport() {
        startCatalogueServer()
        val activity = start(editorIntent(arrayListOf(makeJpg("music.jpg", 320, 240, Color.BLUE)), "")).get()
        // Waits until the photo is a clip and the timeline has frames, before the music button is
        // used.
        assertTrue(waitUntil { clipCount(activity) == 1 && CustomViewMain.totalFrame > 0 })

        // with no music yet, the music button opens the source picker
        tap(activity.findViewById(R.id.btnMusic))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.viewPickOnlineMusic))
        assertTrue(waitUntil(5000) { shadowOf(activity).peekNextStartedActivityForResult() != null })
        // Taking the entry removes it from the shadow's queue of started activities.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LibraryMusicActivity::class.java.name, started.intent.component!!.className)
        assertEquals(LibraryMusicActivity.KEY_ONLINE, started.intent.getStringExtra(LibraryMusicActivity.KEY_SHOW_LIB))

        // the library returns a downloaded track (MusicLibraryTest covers the download)
        val mp3 = File(EditorTestSupport.folder, "tone.mp3")
        // A three-second stereo tone; waitFor makes sure it is complete before it is probed.
        ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=3", "-ac", "2", mp3.path)
            .start().waitFor()
        // the device's player knows the track's length; Robolectric's is told it, read with ffprobe
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.path), ShadowMediaPlayer.MediaInfo((probeDuration(mp3.path) * 1000).toInt(), 0))
        shadowOf(activity).receiveResult(
            started.intent, Activity.RESULT_OK,
            Intent().putExtra("KEY_DOWNLOAD_MP3", mp3.path).putExtra("KEY_PATH_SAVE_MP3", mp3.path)
                .putExtra("KEY_PATH_NAME_MP3", mp3.name)
        )
        // The wait ends once the music manager counts exactly one item.
        assertTrue(waitUntil { activity.managerMusic!!.totalItemMusic == 1 })

        val path = EditorTestSupport.exportThroughSaveButton(activity)
        // The third value of the probe result says whether the exported file has an audio stream.
        val (_, _, hasAudio) = probe(path)
        assertTrue("the mixed music is the video's audio", hasAudio)
    }
}
