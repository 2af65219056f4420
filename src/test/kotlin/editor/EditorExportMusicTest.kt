/*
 * Keeps a one-photo project, writes a music item straight into its stored video data, then reopens
 * the project by its key and exports it. The project is saved first so that ManagerData has a key
 * and stored data to edit. The editor only picks up the music after saveVideoData and a reopen.
 * The checks are that the music lane holds one item and that the exported mp4 keeps the timeline's
 * frame count while gaining an audio stream.
 */
package editor

import android.graphics.Color
import editor.EditorTestSupport.clipCount
import editor.EditorTestSupport.editorIntent
import editor.EditorTestSupport.makeJpg
import editor.EditorTestSupport.makeMp3
import editor.EditorTestSupport.probe
import editor.EditorTestSupport.start
import editor.EditorTestSupport.waitUntil
import g3.version2.saveproject.ManagerData
import g3.version2.saveproject.itemData.ItemViewData
import g3.videoeditor.R
import g3.videoeditor.customView.CustomViewMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Export with music: a project's music is mixed and put under the exported video. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorExportMusicTest {
    @Test
    fun projectMusicIsInTheExport() {
        val paths = arrayListOf(makeJpg("m1.jpg", 320, 240, Color.RED))
        val first = start(editorIntent(paths, "")).get()
        assertTrue(waitUntil { clipCount(first) == 1 })
        EditorTestSupport.saveThroughArchivePopup(first)

        val managerData = ManagerData(first)
        // The last key in the cached project list is taken as the project just kept.
        val key = managerData.getManagerListKeyProjectFromCache()!!.listKeyProject.last()
        val videoData = managerData.getVideoData(key)!!
        val tone = makeMp3("tone.mp3", 2)
        // the track's length, as the device's MediaPlayer reads it from the file
        val ms = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", tone)
            .start().inputStream.bufferedReader().readText().trim().toDouble() * 1000
        // Registers the tone's measured length with Robolectric's MediaPlayer shadow, so a player
        // opened on this path reports that duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tone), ShadowMediaPlayer.MediaInfo(ms.toInt(), 0))
        videoData.music.listItemMusicData = arrayListOf(ItemViewData().apply {
            pathSaveFile = tone
            nameMp3 = "tone"
            startIndexFrame = 0
            // Indices 0 to 59 are 60 frames, which at 30 frames a second cover the same 2000 ms as
            // durationStart to durationEnd.
            endIndexFrame = 59
            durationStart = 0
            durationEnd = 2000
        })
        managerData.saveVideoData(videoData, key)

        val activity = start(editorIntent(paths, key)).get()
        assertTrue(waitUntil { clipCount(activity) == 1 && CustomViewMain.totalFrame > 0 })
        // the first frame drawn loads the rest of the project (music included)
        activity.findViewById<CustomViewMain>(R.id.customViewMain).update(true, 0)
        assertTrue("music restored", waitUntil {
            (activity.managerMusic?.getManagerCustomViewItemInTimeLine()?.countTotalItemInList ?: 0) == 1
        })

        val path = EditorTestSupport.exportThroughSaveButton(activity)
        val (frames, _, hasAudio) = probe(path)
        // The music does not change the video's length: the export has exactly the timeline's
        // frames.
        assertEquals(CustomViewMain.totalFrame, frames)
        assertTrue("audio stream from the mixed music", hasAudio)
    }
}
