/*
 * Covers the two tools whose work crosses into another screen. One replaces a video's sound with a
 * song picked through the music library; the other turns a trimmed part of a video into frames
 * sent back for the editor. Both start from a fresh 6 s clip made in setUp. The first fakes the
 * library's reply with receiveResult and feeds MediaPlayer the song's length. The second drags the
 * end handle and reads the frame paths from the result intent.
 */
package video

import android.app.Activity
import android.content.Intent
import android.view.View
import g3.videov2.direct.activity.tool.DirectReplaceAudioVideoActivity
import g3.videov2.direct.activity.tool.DirectVideoToGifActivity
import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.customview.CustomTimeLineImageTrimView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

/** The two video tools that hand over to the music library and to the editor. */
@RunWith(RobolectricTestRunner::class)
class VideoToolsLinkedTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var input: File

    @Before
    fun setUp() {
        Tool.prepare()
        // A 6 s clip with a tone at the default 320x240, made anew before each test.
        input = Media.video(tmp.newFile("in.mp4"), seconds = 6)
    }

    @Test
    fun replaceTheSoundWithASongFromTheDevice() {
        val song = tmp.newFile("song.mp3")
        // A 4 s 1 kHz tone saved as the song, shorter than the 6 s video.
        Media.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=1000:duration=4", song.absolutePath)
        // the device's MediaPlayer knows the song's length
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo((Media.duration(song) * 1000).toInt(), 0) }
        val intent = Intent(Tool.app, DirectReplaceAudioVideoActivity::class.java).putExtra("INTENT_VIDEO_PATH", input.absolutePath)
        val activity = Tool.start(DirectReplaceAudioVideoActivity::class.java, intent).get()
        Tool.waitUntil(what = "the video to load") { Tool.loaded(activity) }
        Tool.tap(activity.findViewById(R.id.replaceAudioVideoLayoutPickAudio))
        // The on-device choice starts the music library for a result, which the next lines answer.
        Tool.tap(ShadowDialog.getLatestDialog().findViewById(g3.videoeditor.R.id.viewPickOnDevice))
        // the music library sends back the song picked on the device
        val library = shadowOf(activity).nextStartedActivityForResult
        // The reply carries the song's name under two keys and its path under KEY_PATH_SAVE_MP3.
        shadowOf(activity).receiveResult(library.intent, Activity.RESULT_OK, Intent()
            .putExtra("KEY_DOWNLOAD_MP3", song.name).putExtra("KEY_PATH_SAVE_MP3", song.absolutePath).putExtra("KEY_PATH_NAME_MP3", song.name))
        // The audio row turns visible once the returned song is taken in.
        Tool.waitUntil(what = "the song") { activity.findViewById<View>(R.id.replaceAudioLayoutAudio).visibility == View.VISIBLE }
        Tool.tap(activity.findViewById(R.id.replaceAudioVideoLayoutSave))
        val out = Tool.resultPath(activity)
        // The output has both streams: the video's picture and the song's sound.
        assertEquals(listOf("video", "audio"), Media.streams(out))
        // the output ends with the shorter of the two: the 4 s song
        assertEquals(4.0, Media.duration(out), 0.5)
    }

    @Test
    fun videoToFramesForTheEditor() {
        val intent = Intent(Tool.app, DirectVideoToGifActivity::class.java)
            .putExtra("INTENT_VIDEO_PATH", input.absolutePath).putExtra("INTENT_VIDEO_PATH_ADD_EDIT", "INTENT_VIDEO_PATH_ADD_EDIT")
        val activity = Tool.start(DirectVideoToGifActivity::class.java, intent).get()
        val timeline = activity.findViewById<CustomTimeLineImageTrimView>(R.id.trimmerCustomTimeLineImageTrimView)
        // timeEnd reaching 6 means the whole 6 s clip is on the timeline before the drag.
        Tool.waitUntil(what = "the timeline") { timeline.width > 0 && timeline.timeEnd == 6 }
        // at most 5 s go to the editor: the end handle dragged to the middle
        Tool.drag(timeline, timeline.width - 10f, timeline.width / 2f)
        // Read after the drag, so the frame count follows wherever the handle landed.
        val seconds = timeline.timeEnd - timeline.timeStart
        Tool.tap(activity.findViewById(R.id.trimmerLayoutSave))
        Tool.waitUntil(120, "the frames") { activity.isFinishing }
        val frames = shadowOf(activity).resultIntent.getStringArrayListExtra("KEY_SELECT_TO_VIDEO")!!
        // 15 frames a second in the test video
        assertEquals(seconds * 15.0, frames.size.toDouble(), 3.0)
        // The paths come back already in sorted order.
        assertEquals(frames.sorted(), frames)
        assertTrue(frames.all { File(it).length() > 0 })
        // Frames keep the source's 320x240.
        assertEquals(320 to 240, Media.size(File(frames[0])))
    }
}
