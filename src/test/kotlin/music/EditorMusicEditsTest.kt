/*
 * Drives the editor's music panel only through its buttons, using media made with ffmpeg. A test
 * builds an editor of green JPEG photos and opens the source picker dialog. It answers the
 * activity the editor started with a generated file through receiveResult, then checks the music
 * lane's ItemViewData list. editor waits until clips, frames and the music lane exist;
 * editorWithTrack adds one track and selects it. Some tests go on to export or mix, then measure
 * the output's duration or loudness. CustomViewMain.indexFrame is static and shared, so the
 * playhead is reset for each editor.
 */
package music

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import editor.EditorTestSupport
import editor.EditorTestSupport.clipCount
import editor.EditorTestSupport.editorIntent
import editor.EditorTestSupport.makeJpg
import editor.EditorTestSupport.start
import editor.EditorTestSupport.tap
import editor.EditorTestSupport.waitUntil
import g3.gifphoto.view.customview.UIHomeCustomDurationView
import g3.version2.music.CustomViewItemMusic
import g3.version2.saveproject.itemData.ItemViewData
import g3.videoeditor.R
import g3.videoeditor.activity.LibraryMusicActivity
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.SoundEffectActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videov2.direct.activity.DirectPickVideoActivity
import g3.videov2.direct.activity.tool.DirectConvertVideoToMp3Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import video.Media
import java.io.File
import java.time.Duration

/** Music in the editor: the music panel's other sources and its track edits, each through the panel's buttons. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorMusicEditsTest {
    /** A tone made with ffmpeg. */
    private fun tone(name: String, seconds: Int, frequency: Int = 440): String {
        // The output is stereo (-ac 2); waitFor makes sure the file is complete before its path is
        // handed out, but the exit code is not checked.
        val file = File(EditorTestSupport.folder, name)
        ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=$frequency:duration=$seconds",
            "-ac", "2", file.path).start().waitFor()
        return file.path
    }

    /**
     * The wait covers three things that appear asynchronously: every photo as a clip, a positive
     * frame count, and the music lane's manager, which tracks() needs.
     */
    private fun editor(photos: Int = 1): MainEditorActivity {
        startCatalogueServer()
        val list = ArrayList((1..photos).map { makeJpg("edits$it.jpg", 320, 240, Color.GREEN) })
        val activity = start(editorIntent(list, "")).get()
        assertTrue(waitUntil { clipCount(activity) == photos && CustomViewMain.totalFrame > 0 && activity.managerMusic?.getManagerCustomViewItemInTimeLine() != null })
        // The playhead is static and may still hold a previous test's position; tracks added later
        // start from it.
        CustomViewMain.indexFrame = 0
        return activity
    }

    /**
     * The lane's tracks in list order; index 0 is the first one added.
     */
    private fun tracks(activity: MainEditorActivity): List<ItemViewData> =
        activity.managerMusic!!.getManagerCustomViewItemInTimeLine()!!.getListItemViewData()

    /** Taps a source in the picker dialog and returns the Intent the editor starts for its result. */
    private fun pickFrom(activity: MainEditorActivity, source: Int): Intent {
        // The latest dialog is the picker that the music button opened; source is the id of one of
        // its entries.
        tap(ShadowDialog.getLatestDialog().findViewById(source))
        assertTrue(waitUntil(5000) { shadowOf(activity).peekNextStartedActivityForResult() != null })
        // nextStartedActivityForResult removes the entry, so a later peek sees only activities
        // started after this one.
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    /** The library's answer: a track on the device. */
    private fun returnTrack(activity: MainEditorActivity, started: Intent, path: String) {
        // The same path goes under both path extras, with the file name as the display name.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, Intent().putExtra("KEY_DOWNLOAD_MP3", path)
            .putExtra("KEY_PATH_SAVE_MP3", path).putExtra("KEY_PATH_NAME_MP3", File(path).name))
    }

    /** An editor with one online track on its lane, the music panel open and the track selected. */
    private fun editorWithTrack(path: String, photos: Int = 1): MainEditorActivity {
        val activity = editor(photos)
        tap(activity.findViewById(R.id.btnMusic))
        returnTrack(activity, pickFrom(activity, R.id.viewPickOnlineMusic), path)
        // durationEnd > 0 shows the track's length was read, not just that a track was added.
        assertTrue(waitUntil { tracks(activity).size == 1 && tracks(activity)[0].durationEnd > 0 })
        // With a track on the lane the music button opens the panel instead of the picker.
        tap(activity.findViewById(R.id.btnMusic))
        select(activity, 0)
        return activity
    }

    private fun item(activity: MainEditorActivity, index: Int): CustomViewItemMusic {
        val lane = activity.managerMusic!!.getManagerCustomViewItemInTimeLine()!!
        // The lane's hashMap holds the view of each track under its keyInHasMap.
        return lane.hashMap[tracks(activity)[index].keyInHasMap] as CustomViewItemMusic
    }

    /** A tap on the track in the music lane selects it. */
    private fun select(activity: MainEditorActivity, index: Int) {
        // viewMaskForTouch is the item's touch target; a click on it is what selects the track.
        item(activity, index).viewMaskForTouch!!.performClick()
        // the item buttons light up once a track is selected
        assertTrue(waitUntil(2000) { activity.findViewById<View>(R.id.btnMusicSplit).alpha == 1f })
    }

    @Test
    fun songFromTheDeviceIsAdded() {
        val activity = editor()
        tap(activity.findViewById(R.id.btnMusic))
        val started = pickFrom(activity, R.id.viewPickOnDevice)
        // The device entry must start LibraryMusicActivity in offline mode.
        assertEquals(LibraryMusicActivity::class.java.name, started.component!!.className)
        assertEquals(LibraryMusicActivity.KEY_OFFLINE, started.getStringExtra(LibraryMusicActivity.KEY_SHOW_LIB))
        val song = tone("device.mp3", 2, 330)
        returnTrack(activity, started, song)
        assertTrue(waitUntil { tracks(activity).size == 1 })
        assertEquals(song, tracks(activity)[0].pathSaveFile)
        assertTrue("the player read the song's length", tracks(activity)[0].durationEnd > 0)
    }

    @Test
    fun soundEffectIsAdded() {
        val activity = editor()
        tap(activity.findViewById(R.id.btnMusic))
        val started = pickFrom(activity, R.id.viewPickSoundEffect)
        assertEquals(SoundEffectActivity::class.java.name, started.component!!.className)
        assertEquals(SoundEffectActivity.KEY_ONLINE, started.getStringExtra(SoundEffectActivity.KEY_SHOW_LIB))
        val effect = tone("effect.mp3", 1, 880)
        returnTrack(activity, started, effect)
        assertTrue(waitUntil { tracks(activity).size == 1 })
        assertEquals(effect, tracks(activity)[0].pathSaveFile)
    }

    @Test
    fun soundShorterThanASecondIsAdded() {
        val activity = editor()
        tap(activity.findViewById(R.id.btnMusic))
        val started = pickFrom(activity, R.id.viewPickSoundEffect)
        // A half-second file, written directly because tone takes whole seconds; the test then
        // expects a positive durationEnd.
        val click = File(EditorTestSupport.folder, "click.mp3").path
        ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=880:duration=0.5",
            "-ac", "2", click).start().waitFor()
        returnTrack(activity, started, click)
        assertTrue(waitUntil { tracks(activity).size == 1 && tracks(activity)[0].durationEnd > 0 })
    }

    @Test
    fun soundOfAnotherVideoIsAdded() {
        val activity = editor()
        val video = File(EditorTestSupport.folder, "other.mp4").path
        // -shortest ends the file when the shorter input ends; both inputs last two seconds here.
        ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=2",
            "-f", "lavfi", "-i", "sine=frequency=660:duration=2", "-shortest", "-c:v", "mpeg4", "-c:a", "aac", video).start().waitFor()
        tap(activity.findViewById(R.id.btnMusic))
        val pick = pickFrom(activity, R.id.viewPickAudioFromVideo)
        assertEquals(DirectPickVideoActivity::class.java.name, pick.component!!.className)
        // The video picker answers with a list of paths under KEY_SELECT_TO_VIDEO.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().putStringArrayListExtra("KEY_SELECT_TO_VIDEO", arrayListOf(video)))

        // the picked video goes to the video-to-mp3 tool; its answer (the video's sound) is added
        assertTrue(waitUntil(5000) { shadowOf(activity).peekNextStartedActivityForResult() != null })
        val convert = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(DirectConvertVideoToMp3Activity::class.java.name, convert.component!!.className)
        assertEquals(video, convert.getStringExtra("INTENT_VIDEO_PATH"))
        val sound = File(EditorTestSupport.folder, "other.mp3").path
        // Does the converter's job in its place: -vn drops the video stream and ffmpeg writes the
        // sound track as other.mp3.
        ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i", video, "-vn", sound).start().waitFor()
        // The converter's answer is read from INTENT_SUCCESS_VIDEO_PATH.
        shadowOf(activity).receiveResult(convert, Activity.RESULT_OK, Intent().putExtra("INTENT_SUCCESS_VIDEO_PATH", sound))
        assertTrue(waitUntil { tracks(activity).size == 1 })
        assertEquals(sound, tracks(activity)[0].pathSaveFile)
    }

    @Test
    fun voiceRecordingIsAdded() {
        // The permissions are granted up front so the recorder opens without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // a silent bed track (a 0 Hz tone), so the export is loud only where the voice is
        val bed = tone("bed.mp3", 3, frequency = 0)
        // photos enough that the recording ends inside the clips (past their end the recorder widens the timeline)
        val activity = editorWithTrack(bed, photos = 20)
        tap(activity.findViewById(R.id.btnMusicRecord))
        // The record button opens the recorder layout; the test waits until it is visible before
        // reaching its button.
        assertTrue(waitUntil(5000) { activity.managerMusic!!.getLayoutEditorRecorder()?.visibility == View.VISIBLE })
        val recorder = activity.managerMusic!!.getLayoutEditorRecorder()!!.findViewById<View>(R.id.btnRecorder)
        val timeline = activity.findViewById<View>(R.id.horizontalScrollView)
        // The timeline is scrolled a quarter of its width so the recording starts past frame 0,
        // leaving a stretch before it to check for silence.
        timeline.scrollTo(timeline.width / 4, 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val start = CustomViewMain.indexFrame

        // hold the button for two seconds while the recorder's timer scrolls the timeline, then let go
        val pressed = SystemClock.uptimeMillis()
        // The long click starts recording and must be handled, which the return value confirms.
        assertTrue(recorder.performLongClick())
        // Forty steps of 50 ms: idleFor moves the main looper's clock by 2 s in total and runs the
        // recorder's timer. Thread.sleep gives background threads real time.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        // SystemClock follows the main looper's clock, the one FfmpegMediaRecorder measures
        // between start and stop, so the file should last about held seconds.
        val time = SystemClock.uptimeMillis()
        // the recording lasts as long as the button was held on the editor's clock
        val held = (time - pressed) / 1000.0
        // The release at the current time ends the hold, and with it the recording.
        recorder.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0f, 0f, 0))
        assertTrue(waitUntil { tracks(activity).size == 2 })
        // Index 1 because the bed track was added first.
        val voice = tracks(activity)[1]
        assertTrue(voice.pathSaveFile, voice.pathSaveFile.contains("AudioRecording_") && File(voice.pathSaveFile).length() > 0)
        assertEquals(held, probeDuration(voice.pathSaveFile), 0.1)
        assertTrue(voice.durationEnd > 0)
        // the voice lies where the recording began, as long as the recording (30 frames a second)
        assertEquals(start, voice.startIndexFrame)
        // At 30 frames a second a 2.0 s hold spans 60 frames; 3 frames of slack absorb timer
        // steps.
        assertEquals(held * 30, (voice.endIndexFrame - voice.startIndexFrame).toDouble(), 3.0)

        // the export is silent before the voice and loud from its start
        val path = EditorTestSupport.exportThroughSaveButton(activity)
        // The start frame in seconds: frame 45 gives 1.5 s. Each window keeps 0.1 s away from that
        // point so the edge itself is not measured.
        val at = start / 30.0
        val before = Media.maxVolume(File(path), 0.0, at - 0.1)
        val after = Media.maxVolume(File(path), at + 0.1, at + 1.5)
        assertTrue("silent before the voice: $before dB, loud from it: $after dB", before < -50 && after > -30)
    }

    @Test
    fun trackKeepsItsLabelWhenItsViewIsAttachedAgain() {
        val activity = editorWithTrack(tone("again.mp3", 2))
        val root = item(activity, 0).viewRoot!!
        val lane = root.parent as ViewGroup
        val at = lane.indexOfChild(root)
        // the lane lets go of the track's view and takes it back: a second attach to the window
        lane.removeView(root); lane.addView(root, at)
        // Removing and re-adding the view at its old index detaches it from the window and
        // attaches it again.
        assertTrue("the track's name is on the lane", item(activity, 0).title!!.isAttachedToWindow)
    }

    @Test
    fun replaceSwapsTheSelectedTrack() {
        val first = tone("first.mp3", 3)
        val activity = editorWithTrack(first)
        // The start frame of the first track is kept to check the replacement lands in the same
        // place.
        val startFrame = tracks(activity)[0].startIndexFrame
        tap(activity.findViewById(R.id.btnMusicReplace))
        val started = pickFrom(activity, R.id.viewPickOnlineMusic)
        val second = tone("second.mp3", 2, 660)
        returnTrack(activity, started, second)
        // singleOrNull means exactly one track, and it is the new file, so the old one was swapped
        // rather than added to.
        assertTrue(waitUntil { tracks(activity).singleOrNull()?.pathSaveFile == second })
        assertEquals(startFrame, tracks(activity)[0].startIndexFrame)
    }

    @Test
    fun splitDuplicateAndDeleteChangeTheLane() {
        val activity = editorWithTrack(tone("lane.mp3", 3), photos = 10)
        // A clone, so the split's changes to the lane's objects can't alter the reference values.
        val whole = tracks(activity)[0].clone()
        // The playhead goes to the middle of the track, e.g. frames 0 to 90 give 45, where the
        // split cuts.
        CustomViewMain.indexFrame = (whole.startIndexFrame + whole.endIndexFrame) / 2

        tap(activity.findViewById(R.id.btnMusicSplit))
        assertTrue(waitUntil { tracks(activity).size == 2 })
        val (left, right) = tracks(activity)
        // The right part starts in the source where the left part stops.
        assertEquals(left.durationEnd, right.durationStart)
        assertTrue(left.endIndexFrame < right.startIndexFrame)
        // Each half is about half the whole: a 3000 ms track leaves the left part ending near 1500
        // ms, within 150 ms.
        assertEquals(whole.durationEnd.toDouble(), 2.0 * left.durationEnd, 150.0)

        // the right part is selected after the split: duplicate it, then delete the copy
        tap(activity.findViewById(R.id.btnMusicDuplicate))
        assertTrue(waitUntil { tracks(activity).size == 3 })
        val copy = tracks(activity)[2]
        // The copy keeps the right part's start frame and source offset, compared as one pair.
        assertEquals(right.startIndexFrame to right.durationStart, copy.startIndexFrame to copy.durationStart)
        assertEquals(right.pathSaveFile, copy.pathSaveFile)

        tap(activity.findViewById(R.id.btnMusicDelete))
        val popup = activity.findViewById<ViewGroup>(R.id.layoutParentForDetailFunction)
        // The confirm popup is found by its message among the popup container's children; last
        // picks the newest one that matches.
        val confirm = (0 until popup.childCount).map { popup.getChildAt(it) }
            .last { it.findViewById<TextView>(R.id.txtMessage)?.text == activity.getString(R.string.do_you_want_delete_this_music) }
        tap(confirm.findViewById(R.id.btnApply))
        assertTrue(waitUntil { tracks(activity).size == 2 })
        // Only the copy's key is gone; the two halves stay in their order.
        assertEquals(listOf(left.keyInHasMap, right.keyInHasMap), tracks(activity).map { it.keyInHasMap })
    }

    @Test
    fun speedReachesTheMix() {
        val activity = editorWithTrack(tone("fast.mp3", 3), photos = 10)
        val before = tracks(activity)[0].let { it.durationEnd - it.durationStart }
        tap(activity.findViewById(R.id.btnMusicSpeed))
        val ruler = activity.findViewById<UIHomeCustomDurationView>(R.id.seekBarDurationSpeed)
        // An exact 1000×160 size fixes the ruler's geometry, so the touch positions below map to
        // known stops.
        ruler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY))
        ruler.layout(0, 0, ruler.measuredWidth, ruler.measuredHeight)

        // drag the thumb from 1 x (stop 2 of 0..6) to the right end: 2 x
        val margin = 30 * activity.resources.displayMetrics.density
        val time = SystemClock.uptimeMillis()
        val y = ruler.height / 2f
        ruler.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, margin + (ruler.width - 2 * margin) / 3, y, 0))
        // The move goes to the ruler's right edge, the last stop.
        ruler.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, ruler.width.toFloat(), y, 0))
        ruler.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, ruler.width.toFloat(), y, 0))
        assertTrue(waitUntil(2000) { tracks(activity)[0].speedAudio == 2f })

        var mixed: String? = null
        // Success passes the mix's path; failure sets "", so the wait ends either way and the next
        // assertion tells them apart.
        activity.managerMusic!!.mergedMusic({ mixed = it }, { mixed = "" })
        assertTrue(waitUntil { mixed != null })
        assertTrue("the mix was made", mixed!!.isNotEmpty())
        // before is in milliseconds; at 2× a 3000 ms track should mix to about 1.5 s, within 0.2
        // s.
        assertEquals(before / 2000.0, probeDuration(mixed!!), 0.2)
    }
}
