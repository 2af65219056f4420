/*
 * Checks edge rules of the video tools on real clips made by ffmpeg. These are scaling under the
 * size cap for crop and join, slow motion on a silent clip, GIF width by quality, a cancelled
 * second rotate, refusing an unchanged format, the mp3 cut end, repeated mp3 exports and muting a
 * time range. Most tests go through open, which sends the paths, starts the tool and waits until
 * Tool.loaded holds. Outputs come back through Tool.resultPath, or from known files, and are
 * measured with ffprobe and ffmpeg through Media.
 */
package video

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.arthenica.mobileffmpeg.FFmpeg
import com.google.android.material.slider.Slider
import g3.videov2.direct.activity.tool.DirectConvertVideoToMp3Activity
import g3.videov2.direct.activity.tool.DirectCropVideoActivity
import g3.videov2.direct.activity.tool.DirectFASVideoActivity
import g3.videov2.direct.activity.tool.DirectFormatVideoActivity
import g3.videov2.direct.activity.tool.DirectMergeVideoActivity
import g3.videov2.direct.activity.tool.DirectRemoveAudioVideoActivity
import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.activity.ConvertVideoToGifActivity
import g3.videov2.module.toolsvideo.activity.ConvertVideoToMp3Activity
import g3.videov2.module.toolsvideo.activity.RotateVideoActivity
import g3.videov2.module.toolsvideo.customview.CropImageView
import g3.videov2.module.toolsvideo.dialog.DialogChoseQualityVideoToGif
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The rules the video tools rest on, each on the branch the job tests don't take. */
@RunWith(RobolectricTestRunner::class)
class VideoToolRulesTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Runs before each test, so every tool opens with storage granted and the save folders made.
     */
    @Before fun setUp() = Tool.prepare()

    /**
     * More than one file goes as the INTENT_LIST_VIDEO_PATH list, a single one as
     * INTENT_VIDEO_PATH; called with no files, paths[0] throws.
     */
    private fun <T : Activity> open(cls: Class<T>, vararg paths: File): T {
        val intent = if (paths.size > 1) Intent(Tool.app, cls).putStringArrayListExtra("INTENT_LIST_VIDEO_PATH", ArrayList(paths.map { it.absolutePath }))
            else Intent(Tool.app, cls).putExtra("INTENT_VIDEO_PATH", paths[0].absolutePath)
        // Returns only once the loaded check holds, so the taps that follow hit a screen that has
        // its video.
        return Tool.start(cls, intent).get().also { Tool.waitUntil(what = "the video to load") { Tool.loaded(it) } }
    }

    /**
     * Each call writes tall.mp4 through newFile, which throws if the name already exists, so each
     * test calls it once.
     */
    private fun portrait() = Media.video(tmp.newFile("tall.mp4"), seconds = 2, w = 480, h = 960)

    @Test
    fun cropOfATallVideoScalesItUnderTheCapFirst() {
        // 480x960 is fitted into 426x854 before the crop; the box drawn on the preview follows it
        val activity = open(DirectCropVideoActivity::class.java, portrait())
        val ratios = activity.findViewById<RecyclerView>(R.id.cropVideoRvRatios)
        val window = activity.findViewById<CropImageView>(R.id.toolsVideoCropImageView)
        // Position 1 holds the first fixed ratio, 1:1 in the list VideoToolsTest checks; the
        // preview drawable must exist before the crop box can be set.
        Tool.waitUntil(what = "the ratios") { ratios.findViewHolderForAdapterPosition(1) != null && window.drawable != null }
        Tool.tap(ratios.findViewHolderForAdapterPosition(1)!!.itemView)
        Tool.tap(activity.findViewById(R.id.cropVideoLayoutSave))
        // After fitting, the width is at most 426, so the largest centred square is 426 on a side.
        assertEquals(426 to 426, Media.size(Tool.resultPath(activity)))
    }

    @Test
    fun joinPinsTheTallestSideToTheCapWithEvenSides() {
        // widest 480, tallest 960: the height goes to 854, the width 427 down to 426
        val activity = open(DirectMergeVideoActivity::class.java, portrait(), Media.video(tmp.newFile("b.mp4"), seconds = 2))
        // The second clip is the default 320x240, so both the widest 480 and the tallest 960 come
        // from the portrait.
        Tool.tap(activity.findViewById(R.id.mergeLayoutSave))
        assertEquals(426 to 854, Media.size(Tool.resultPath(activity)))
    }

    @Test
    fun slowMotionOfASilentVideoStretchesThePictureOnly() {
        // With audio false the clip has a video stream only, the branch the job tests don't take.
        val activity = open(DirectFASVideoActivity::class.java, Media.video(tmp.newFile("s.mp4"), seconds = 3, audio = false))
        // at the normal speed there is nothing to save
        Tool.tap(activity.findViewById(R.id.fasVideoLayoutSave))
        assertEquals(activity.getString(R.string.tools_video_error_speed), ShadowToast.getTextOfLatestToast())
        // 0.5 halves the speed: the 3 s clip should last 6 s, within 0.4.
        activity.findViewById<Slider>(R.id.seekBarFastVideo).value = 0.5f
        Tool.tap(activity.findViewById(R.id.fasVideoLayoutSave))
        val out = Tool.resultPath(activity)
        assertEquals(6.0, Media.duration(out), 0.4)
        // The output has no audio stream, since the input had none to stretch.
        assertEquals(listOf("video"), Media.streams(out))
    }

    @Test
    fun gifQualityCapsTheWidth() {
        val wide = Media.video(tmp.newFile("wide.mp4"), seconds = 1, w = 640, h = 360)
        val sizes = listOf(DialogChoseQualityVideoToGif.TYPE_FAST, DialogChoseQualityVideoToGif.TYPE_SLOW).map { type ->
            val gif = File(tmp.root, "q$type.gif")
            // gifArguments is run straight through FFmpeg.execute, with no screen involved; 0 is
            // the success return code.
            assertEquals(0, FFmpeg.execute(ConvertVideoToGifActivity.gifArguments(wide.absolutePath, gif.absolutePath, type)))
            Media.size(gif)
        }
        // 640x360 becomes 320x180 for fast and 480x270 for slow; the height follows the width at
        // the same 16:9.
        assertEquals(listOf(320 to 180, 480 to 270), sizes)
    }

    @Test
    fun aCancelledSecondRotateKeepsTheFirstVideo() {
        // the plain rotate screen stays open after a save, so the user can save again
        val activity = open(RotateVideoActivity::class.java, Media.video(tmp.newFile("r.mp4"), seconds = 2))
        // A known output path, so the first render can be found after the second attempt.
        activity.mPathOut = File(tmp.root, "Rotate_1.mp4").absolutePath
        Tool.tap(activity.findViewById(R.id.rotateVideoLayout90))
        Tool.tap(activity.findViewById(R.id.rotateVideoLayoutSave))
        // Captured before the second save, which may change mPathOut.
        val first = File(activity.mPathOut)
        // Renders get up to 120 s; the dialog going hidden marks the first save as done.
        Tool.waitUntil(120, "the first video") { activity.mDialogRender?.isShowing == false }
        Tool.tap(activity.findViewById(R.id.rotateVideoLayoutSave))
        // backed out of the second render
        Tool.tap(activity.mDialogRender!!.findViewById(R.id.renderDialogSureBtnOk))
        Tool.waitUntil(what = "the cancel") { activity.mDialogRender?.isShowing == false }
        // 320x240 turned 90 degrees is 240x320; the first file is still whole after the cancel.
        assertEquals(240 to 320, Media.size(first))
    }

    @Test
    fun formatRefusesTheTypeTheVideoAlreadyHas() {
        // an .mp4 comes in with MP4 picked
        val activity = open(DirectFormatVideoActivity::class.java, Media.video(tmp.newFile("in.mp4"), seconds = 1))
        Tool.tap(activity.findViewById(R.id.formatVideoLayoutSave))
        assertEquals(activity.getString(R.string.tools_video_error_format), ShadowToast.getTextOfLatestToast())
        // The check needs a dialog that exists but is hidden; a null mDialogRender gives null, not
        // false, and fails it.
        assertTrue(activity.mDialogRender?.isShowing == false)
    }

    @Test
    fun mp3KeepsTheTailPastTheLastWholeSecond() {
        // the end handle sits on second 4 of 4.5: the cut runs to second 5
        val activity = open(DirectConvertVideoToMp3Activity::class.java, Media.video(tmp.newFile("t.mp4"), seconds = 4.5))
        // The export is only tapped once the tool reports the clip's audio track.
        Tool.waitUntil(what = "the audio track") { activity.hasAudio }
        Tool.tap(activity.findViewById(R.id.videoToMp3Export))
        // The 4.5 s clip comes out at 4.5 s within 0.2, so the half second past second 4 is kept.
        assertEquals(4.5, Media.duration(Tool.resultPath(activity)), 0.2)
    }

    @Test
    fun mp3ExportedTwiceKeepsBothFiles() {
        // The non-direct mp3 screen is used because it stays open between exports.
        val activity = open(ConvertVideoToMp3Activity::class.java, Media.video(tmp.newFile("e.mp4"), seconds = 2))
        Tool.waitUntil(what = "the audio track") { activity.hasAudio }
        activity.mPathOut = File(tmp.root, "Mp3_0.mp3").path
        val outs = (1..2).map {
            Tool.tap(activity.findViewById(R.id.videoToMp3Export))
            Tool.waitUntil(120, "export $it") { activity.mDialogRender?.isShowing == false }
            // mPathOut is read after each export, so a new name per export gives two distinct
            // files.
            File(activity.mPathOut)
        }
        // Two distinct paths, and both non-empty below, show that the second export did not
        // overwrite the first.
        assertEquals(2, outs.toSet().size)
        assertTrue(outs.all { it.length() > 0 })
    }

    @Test
    fun muteSilencesFromTheStartSecondToTheEndSecond() {
        val video = Media.video(tmp.newFile("m.mp4"), seconds = 6)
        val activity = open(DirectRemoveAudioVideoActivity::class.java, video)
        val out = File(tmp.root, "muted.mp4")
        var done = false
        // muteMp3 is called directly with seconds 2 and 4; the callback marks the job done.
        activity.muteMp3(video.absolutePath, out.absolutePath, 2, 4) { done = true }
        Tool.waitUntil(what = "the mute") { done }
        // The tone stays above -30 dB and silence below -80 (maxVolume gives -91 when it finds no
        // reading); each window keeps 0.3 s clear of the 2 s and 4 s edges.
        assertTrue(Media.maxVolume(out, 0.2, 1.7) > -30)
        assertTrue(Media.maxVolume(out, 2.3, 3.7) < -80)
        assertTrue(Media.maxVolume(out, 4.3, 5.5) > -30)
    }
}
