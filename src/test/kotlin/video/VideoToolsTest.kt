package video

import android.content.Intent
import android.os.Looper
import g3.videov2.direct.activity.tool.DirectTrimmerActivity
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
import org.robolectric.annotation.Config
import java.io.File

/** Each video tool as the home screen opens it: a real video in, the saved file and result out. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FfmpegMediaMetadataRetriever::class, CallingBackMediaScanner::class])
class VideoToolsTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var input: File

    @Before
    fun setUp() {
        Tool.prepare()
        input = Media.video(tmp.newFile("in.mp4"), seconds = 6)
    }

    private fun videoIntent(cls: Class<*>) = Intent(Tool.app, cls).putExtra("INTENT_VIDEO_PATH", input.absolutePath)

    @Test
    fun trimKeepsThePartBetweenTheHandles() {
        val activity = Tool.start(DirectTrimmerActivity::class.java, videoIntent(DirectTrimmerActivity::class.java)).get()
        Tool.waitUntil(what = "the timeline") { activity.mDurationVideo == 6L && activity.mListImage.isNotEmpty() }
        val timeline = activity.findViewById<CustomTimeLineImageTrimView>(R.id.trimmerCustomTimeLineImageTrimView)
        // the end handle dragged to the middle
        val handle = timeline.width - 10f
        Tool.drag(timeline, handle, timeline.width / 2f)
        assertTrue(activity.mTrimEnd in 2..4)
        Tool.tap(activity.findViewById(R.id.trimmerLayoutSave))
        val out = Tool.resultPath(activity)
        assertEquals((activity.mTrimEnd - activity.mTrimStart).toDouble(), Media.duration(out), 0.35)
        assertEquals(listOf("video", "audio"), Media.streams(out))
    }
}
