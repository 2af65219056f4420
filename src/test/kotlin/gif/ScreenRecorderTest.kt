/*
 * Drives the screen recorder from its settings screen to the GIF converter. choose sets the four
 * setting dialogs, and the record button asks for screen-capture consent. A granted result starts
 * RecorderService, and stopping the service starts SplashActivity with the recording's path. The
 * test passes each started intent on by hand, from splash to home to
 * DirectConvertVideoToGifActivity, and checks the recording with ffprobe. The shortcut test covers
 * the same consent and service start from the shortcut activity.
 */
package gif

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import g3.bip.screenrecordermodule.R
import g3.bip.screenrecordermodule.services.RecorderService
import g3.videoeditor.activity.SplashActivity
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.direct.activity.tool.DirectConvertVideoToGifActivity
import g3.videov2.direct.activity.tool.DirectRecordScreenActivity
import g3.videov2.direct.activity.tool.DirectRecordShortcutScreenActivity
import gif.GifTestSupport.idle
import gif.GifTestSupport.probe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** Screen recorder: the four setting dialogs decide how RecorderService records; the recording goes on to the GIF converter. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp-xxhdpi")
class ScreenRecorderTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Opens a setting row's dialog, ticks the row labelled [label] and saves. */
    private fun choose(activity: Activity, row: Int, label: String) {
        activity.findViewById<View>(row).performClick()
        idle()
        // The dialog the row opened is the latest one Robolectric has shown.
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.appsRecyclerView)
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Binds every row into a fresh holder and keeps the first whose label matches. first
        // throws if no row has that label.
        val holder = (0 until adapter.itemCount).map { i ->
            adapter.onCreateViewHolder(list, 0).also { adapter.onBindViewHolder(it, i) }
        }.first { it.itemView.findViewById<TextView>(R.id.tvItemSetting).text.toString() == label }
        holder.itemView.performClick()
        // The row texts checked after choose are read only once the dialog has been saved.
        dialog.findViewById<View>(R.id.btnSaveDialog).performClick()
        idle()
    }

    @Test
    fun recordsWithTheChosenSettingsAndHandsTheVideoToTheGifConverter() {
        val activity = Robolectric.buildActivity(DirectRecordScreenActivity::class.java).setup().get()
        choose(activity, R.id.viewResolution, "720P")
        choose(activity, R.id.viewFramesPerSecond, "60")
        choose(activity, R.id.viewBitRate, "15 Mbps")
        choose(activity, R.id.viewOrientation, "Landscape")
        // The screen's rows must show each saved choice.
        assertEquals("720P", activity.findViewById<TextView>(R.id.tvContentResolution).text.toString())
        assertEquals("60", activity.findViewById<TextView>(R.id.tvContentFramesPerSecond).text.toString())
        assertEquals("15 Mbps", activity.findViewById<TextView>(R.id.tvContentBitRate).text.toString())
        assertEquals("Landscape", activity.findViewById<TextView>(R.id.tvContentOrientation).text.toString())

        // the H.264 encoder takes the size, so the record button asks for the screen capture; the consent comes back
        activity.findViewById<View>(R.id.btnRecordingNow).performClick()
        val ask = shadowOf(activity).nextStartedActivityForResult
        // The shortcut test expects the same request code 1003 for its capture request.
        assertEquals(1003, ask.requestCode)
        // RESULT_OK with an empty intent is returned as the user's consent.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, Intent())
        val start = shadowOf(app).nextStartedService
        assertEquals(RecorderService::class.java.name, start.component!!.className)
        // The service is told which activity to open when the recording ends.
        assertEquals(SplashActivity::class.java.name, start.getStringExtra("recorder_intent_home_app"))

        // The service is built from the exact intent the screen started, so it receives those
        // extras.
        val service = Robolectric.buildService(RecorderService::class.java, start).create().startCommand(0, 1).get()
        val recorder = shadowOf(service.mediaRecorder!!)
        assertEquals(60, recorder.videoFrameRate)
        // 15 Mbps is set as 15 * 1024 * 1024 = 15728640 bits per second.
        assertEquals(15728640, recorder.videoEncodingBitRate)
        // Landscape at 720P means a height of 720 and a larger width.
        assertEquals(720, recorder.videoHeight)
        assertTrue(recorder.videoWidth > 720)
        assertEquals(service.outputPath, recorder.outputPath)

        // Advances the main looper's clock by two seconds before stopping. The file is later
        // expected to last about 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // two seconds of recording
        // ACTION_STOP sent through onStartCommand ends the recording and starts SplashActivity
        // with its path.
        service.onStartCommand(Intent(app, RecorderService::class.java).setAction(RecorderService.ACTION_STOP), 0, 2)
        val launcher = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, launcher.component!!.className)
        assertEquals(service.outputPath, launcher.getStringExtra("SCREEN_RECORDING_CONST_KEY_PATH"))

        // the launcher and the home screen hand the recording to the GIF converter
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        // Splash forwards to the home screen, which receives the recording path and starts the
        // converter.
        val home = Robolectric.buildActivity(DirectUiHomeActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val converter = shadowOf(home).nextStartedActivity
        assertEquals(DirectConvertVideoToGifActivity::class.java.name, converter.component!!.className)
        val video = File(converter.getStringExtra("INTENT_VIDEO_PATH")!!)
        // ffprobe's width and height lines must match the size the recorder was set to.
        assertEquals("${recorder.videoWidth}\n${recorder.videoHeight}", probe(video, "stream=width,height"))
        assertEquals(2.0, probe(video, "format=duration").toDouble(), 0.1)
    }

    @Test
    fun theAppShortcutAsksForTheCaptureAndStartsRecording() {
        val activity = Robolectric.buildActivity(DirectRecordShortcutScreenActivity::class.java).setup().get()
        // The shortcut asks for capture during setup, without any tap.
        val ask = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1003, ask.requestCode)
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, Intent())
        val start = shadowOf(app).nextStartedService
        assertEquals(RecorderService.ACTION_START, start.action)
        assertEquals(SplashActivity::class.java.name, start.getStringExtra("recorder_intent_home_app"))
        // After starting the service, the shortcut activity finishes itself.
        assertTrue(activity.isFinishing)
    }
}
