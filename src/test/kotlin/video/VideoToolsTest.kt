/*
 * Runs each video tool end to end in Robolectric on a real 6 s 320x240 clip with a tone, made by
 * ffmpeg in setUp. A test opens the tool with the clip's path and waits until Tool.loaded holds,
 * then sets the tool's control and taps save. It then measures the returned file with ffprobe
 * through Media. Most tools send a path under INTENT_SUCCESS_VIDEO_PATH, read by Tool.resultPath;
 * snap sends photo paths, and the join takes a list of inputs. Durations and sizes are compared
 * within small tolerances.
 */
package video

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.slider.Slider
import g3.videov2.direct.activity.tool.DirectAdjustmentVideoActivity
import g3.videov2.direct.activity.tool.DirectConvertVideoToGifActivity
import g3.videov2.direct.activity.tool.DirectConvertVideoToMp3Activity
import g3.videov2.direct.activity.tool.DirectCropVideoActivity
import g3.videov2.direct.activity.tool.DirectFASVideoActivity
import g3.videov2.direct.activity.tool.DirectFilterVideoActivity
import g3.videov2.direct.activity.tool.DirectFormatVideoActivity
import g3.videov2.direct.activity.tool.DirectMergeVideoActivity
import g3.videov2.direct.activity.tool.DirectRemoveAudioVideoActivity
import g3.videov2.direct.activity.tool.DirectReverseVideoActivity
import g3.videov2.direct.activity.tool.DirectRotateVideoActivity
import g3.videov2.direct.activity.tool.DirectSnapVideoActivity
import g3.videov2.direct.activity.tool.DirectTrimmerActivity
import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.customview.CropImageView
import g3.videov2.module.toolsvideo.customview.CustomTimeLineImageTrimView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Each video tool as the home screen opens it: a real video in, the saved file and result out. */
@RunWith(RobolectricTestRunner::class)
class VideoToolsTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var input: File

    @Before
    fun setUp() {
        Tool.prepare()
        // A new input for every test, so no tool sees another test's output.
        input = Media.video(tmp.newFile("in.mp4"), seconds = 6)
    }

    /**
     * A single path under INTENT_VIDEO_PATH, the key each single-video tool is given here.
     */
    private fun videoIntent(cls: Class<*>) = Intent(Tool.app, cls).putExtra("INTENT_VIDEO_PATH", input.absolutePath)

    @Test
    fun trimKeepsThePartBetweenTheHandles() {
        val activity = Tool.start(DirectTrimmerActivity::class.java, videoIntent(DirectTrimmerActivity::class.java)).get()
        // The timeline is ready once the duration reads 6 and the thumbnails are in.
        Tool.waitUntil(what = "the timeline") { activity.mDurationVideo == 6L && activity.mListImage.isNotEmpty() }
        val timeline = activity.findViewById<CustomTimeLineImageTrimView>(R.id.trimmerCustomTimeLineImageTrimView)
        // the end handle dragged to the middle
        val handle = timeline.width - 10f
        Tool.drag(timeline, handle, timeline.width / 2f)
        // The middle of 6 s is 3; the range 2 to 4 allows for where the handle lands.
        assertTrue(activity.mTrimEnd in 2..4)
        Tool.tap(activity.findViewById(R.id.trimmerLayoutSave))
        val out = Tool.resultPath(activity)
        // The output length matches the handles' span within 0.35 s.
        assertEquals((activity.mTrimEnd - activity.mTrimStart).toDouble(), Media.duration(out), 0.35)
        assertEquals(listOf("video", "audio"), Media.streams(out))
    }

    /**
     * Defaults to the single-path intent; the join passes its own list.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = videoIntent(cls)): T =
        Tool.start(cls, intent).get().also { Tool.waitUntil(what = "the video to load") { Tool.loaded(it) } }

    @Test
    fun joinPutsTheVideosOneAfterTheOther() {
        // a portrait clip without sound after the landscape one
        val second = Media.video(tmp.newFile("b.mp4"), seconds = 3, w = 240, h = 320, audio = false)
        val intent = Intent(Tool.app, DirectMergeVideoActivity::class.java)
            .putStringArrayListExtra("INTENT_LIST_VIDEO_PATH", arrayListOf(input.absolutePath, second.absolutePath))
        val activity = open(DirectMergeVideoActivity::class.java, intent)
        Tool.tap(activity.findViewById(R.id.mergeLayoutSave))
        val out = Tool.resultPath(activity)
        // 6 s plus 3 s gives 9 s; the size check below takes the width 320 from the first clip and
        // the height 320 from the second.
        assertEquals(9.0, Media.duration(out), 0.5)
        // An audio stream is present even though the second clip had none.
        assertEquals(listOf("video", "audio"), Media.streams(out))
        // both fitted into the widest width and the tallest height, with bars
        assertEquals(320 to 320, Media.size(out))
    }

    @Test
    fun videoToMp3WritesTheSoundOnly() {
        val activity = open(DirectConvertVideoToMp3Activity::class.java)
        // Export is tapped only after the tool reports the audio track.
        Tool.waitUntil(what = "the audio track") { activity.hasAudio }
        Tool.tap(activity.findViewById(R.id.videoToMp3Export))
        val out = Tool.resultPath(activity)
        assertEquals(listOf("audio"), Media.streams(out))
        // The container is mp3, not just an audio stream inside mp4.
        assertEquals("mp3", Media.format(out))
        assertEquals(6.0, Media.duration(out), 0.5)
    }

    @Test
    fun cropToOneByOneGivesASquareVideo() {
        val activity = open(DirectCropVideoActivity::class.java)
        val ratios = activity.findViewById<RecyclerView>(R.id.cropVideoRvRatios)
        val window = activity.findViewById<CropImageView>(R.id.toolsVideoCropImageView)
        // More than one child means the fixed ratios past position 0 are bound.
        Tool.waitUntil(what = "the ratios") { ratios.childCount > 1 && window.drawable != null }
        // each fixed ratio gives the largest centred box of that ratio
        val expected = listOf(1 to 1, 9 to 16, 16 to 9, 3 to 2, 4 to 3, 3 to 4, 5 to 7, 7 to 5)
        // Walked from the last ratio to the first, so 1:1 is picked last and is the one the save
        // uses.
        for ((i, r) in expected.withIndex().reversed()) {
            // Scrolling brings the item into view so its holder exists before the tap.
            ratios.scrollToPosition(i + 1)
            Tool.waitUntil(what = "ratio ${i + 1}") { ratios.findViewHolderForAdapterPosition(i + 1) != null }
            Tool.tap(ratios.findViewHolderForAdapterPosition(i + 1)!!.itemView)
            val rect = window.cropRect
            assertEquals("ratio ${r.first}:${r.second}", r.first.toDouble() / r.second, rect.width().toDouble() / rect.height(), 0.02)
            // One side spanning the whole frame shows the box is the largest of its ratio.
            assertTrue(rect.width() == window.drawable.intrinsicWidth || rect.height() == window.drawable.intrinsicHeight)
            // Centred sideways: for 1:1 on 320x240, left 40 plus right 280 is 320.
            assertEquals(window.drawable.intrinsicWidth.toDouble(), (rect.left + rect.right).toDouble(), 1.0)
        }
        Tool.tap(activity.findViewById(R.id.cropVideoLayoutSave))
        val (w, h) = Media.size(Tool.resultPath(activity))
        // 1:1 on 320x240 gives a square of about 240.
        assertEquals(240.0, w.toDouble(), 4.0)
        assertEquals(w.toDouble(), h.toDouble(), 2.0)
    }

    @Test
    fun filterAndAdjustSaveTheVideo() {
        val filter = open(DirectFilterVideoActivity::class.java)
        val list = filter.findViewById<RecyclerView>(R.id.filterVideoRvGFilter)
        Tool.waitUntil(what = "the filters") { list.childCount > 2 }
        // More than two children were awaited, so index 2 exists.
        Tool.tap(list.getChildAt(2))
        Tool.tap(filter.findViewById(R.id.filterVideoLayoutSave))
        assertEquals(6.0, Media.duration(Tool.resultPath(filter)), 0.5)

        // A second tool in the same test, opened after the first has finished.
        val adjust = open(DirectAdjustmentVideoActivity::class.java)
        val brightness = adjust.findViewById<SeekBar>(R.id.filterVideoFilterSeekBar)
        // Dragged from the middle to 80% of the bar, so the value moves away from its centre.
        Tool.drag(brightness, brightness.width / 2f, brightness.width * 0.8f)
        Tool.tap(adjust.findViewById(R.id.filterVideoLayoutSave))
        assertEquals(6.0, Media.duration(Tool.resultPath(adjust)), 0.5)
    }

    @Test
    fun rotate90TurnsTheFrame() {
        val activity = open(DirectRotateVideoActivity::class.java)
        Tool.tap(activity.findViewById(R.id.rotateVideoLayout90))
        Tool.tap(activity.findViewById(R.id.rotateVideoLayoutSave))
        // 320x240 turned 90 degrees gives 240x320.
        assertEquals(240 to 320, Media.size(Tool.resultPath(activity)))
    }

    @Test
    fun changeFormatToMov() {
        val activity = open(DirectFormatVideoActivity::class.java)
        Tool.tap(activity.findViewById(R.id.formatVideoLayoutMov))
        Tool.tap(activity.findViewById(R.id.formatVideoLayoutSave))
        val out = Tool.resultPath(activity)
        // Both the file name and the container must say mov.
        assertTrue(out.name.endsWith(".mov"))
        assertTrue(Media.format(out).contains("mov"))
        assertEquals(6.0, Media.duration(out), 0.5)
    }

    @Test
    fun reverseKeepsTheLength() {
        val activity = open(DirectReverseVideoActivity::class.java)
        // Reverse starts the job from this tap; there is no separate save.
        Tool.tap(activity.findViewById(R.id.reverseVideoLayoutReverse))
        val out = Tool.resultPath(activity)
        assertEquals(6.0, Media.duration(out), 0.5)
        assertEquals(listOf("video", "audio"), Media.streams(out))
    }

    @Test
    fun doubleSpeedHalvesTheLength() {
        val activity = open(DirectFASVideoActivity::class.java)
        // Speed 2 halves the 6 s clip to 3 s.
        activity.findViewById<Slider>(R.id.seekBarFastVideo).value = 2f
        Tool.tap(activity.findViewById(R.id.fasVideoLayoutSave))
        assertEquals(3.0, Media.duration(Tool.resultPath(activity)), 0.4)
    }

    @Test
    fun snapSavesAPhotoOfTheFrame() {
        val activity = open(DirectSnapVideoActivity::class.java)
        Tool.tap(activity.findViewById(R.id.snapVideoBtnSnap))
        // The snap lands in listImageSnap before saving.
        Tool.waitUntil(what = "the snap") { activity.listImageSnap.isNotEmpty() }
        Tool.tap(activity.findViewById(R.id.baseVideoLayoutSave))
        Tool.waitUntil(120, "the photos") { activity.isFinishing }
        val photos = shadowOf(activity).resultIntent.getStringArrayListExtra("INTENT_SUCCESS_PHOTOS_PATH")!!
        assertEquals(1, photos.size)
        // The photo keeps the frame's 320x240.
        assertEquals(320 to 240, Media.size(File(photos[0])))
    }

    @Test
    fun muteSilencesOnlyThePickedPart() {
        val activity = open(DirectRemoveAudioVideoActivity::class.java)
        val timeline = activity.findViewById<CustomTimeLineImageTrimView>(R.id.nvRangeSeekbarViewRemoveAudio)
        Tool.waitUntil(what = "the timeline") { timeline.width > 0 && timeline.timeEnd == 6 }
        Tool.drag(timeline, timeline.width - 10f, timeline.width / 2f)
        Tool.tap(activity.findViewById(R.id.removeAudioVideoBtn))
        val out = Tool.resultPath(activity)
        assertEquals(6.0, Media.duration(out), 0.5)
        // timeEnd after the drag ends the muted range; each window keeps 0.4 s off it.
        val end = timeline.timeEnd.toDouble()
        // The muted part must sit below -80 dB and the rest stay above -30.
        assertTrue(Media.maxVolume(out, 0.2, end - 0.4) < -80)
        assertTrue(Media.maxVolume(out, end + 0.4, 5.5) > -30)
    }

    @Test
    fun videoToGifWithTheSlowQuality() {
        val activity = open(DirectConvertVideoToGifActivity::class.java)
        // Save opens the quality dialog instead of rendering straight away.
        Tool.tap(activity.findViewById(R.id.baseVideoLayoutSave))
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        Tool.tap(dialog.findViewById(R.id.btnSlow))
        Tool.tap(dialog.findViewById(R.id.nextVideoToGif))
        val out = Tool.resultPath(activity)
        assertEquals("gif", Media.format(out))
        // Slow caps the width at 480, so a 320 wide clip keeps 320x240.
        assertEquals(320 to 240, Media.size(out))
        assertEquals(6.0, Media.duration(out), 0.5)
    }
}
